/*
 * Static factories for the app's modal dialogs: a chain of id-based overloads ending in
 * layoutDialog, a set of string-based ones ending in buildMessageDialog, and a single-choice list
 * dialog. Each builder inflates a layout and looks up the title, message, OK and Cancel views by
 * shared ids, then fills or wires the ones present. It then sets the content view and lets an
 * outside touch cancel the dialog. Most also narrow the window to 20 density units from each side
 * through applyWidth. The shorter overloads only supply defaults, passing 0 for ids and null for
 * titles or listeners to mean unset, and no method here calls show.
 */
package com.qihoo.dr.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.dr.adapter.SingleChoiceAdapter;
import com.qihoo.dr.utils.AppResources.LayoutRes;
import com.qihoo.dr.utils.AppResources.StyleRes;
import com.qihoo.dr.utils.AppResources.ViewIds;

public class DialogUtils {

    /**
     * 创建带确定和取消按钮的dialog. 确定和取消按钮的文字都使用默认文字.如果需要自定义按钮的文字， 请使用
     * twoButtonDialog方法.
     *
     * @param context  不能为<code>null</code>
     * @param layoutId dialog的layout
     * @param okListener
     * @param cancelListener
     * @return
     * @throws NullPointerException 如果{@code context}是<code>null</code>
     */
    public static Dialog twoButtonDialog(Context context, int layoutId,
            OnClickListener okListener, OnClickListener cancelListener) {
        // Passes 0 for messageId and okTextId, so the message view and the OK label keep whatever
        // the layout defines.
        return buttonTextDialog(context, layoutId, 0, okListener, cancelListener, 0);
    }

    /**
     * 创建带消息, 确定和取消按钮的dialog. 确定和取消按钮的文字都使用默认文字.如果需要自定义按钮的文字， 请使用
     * twoButtonDialog方法.
     */
    public static Dialog twoButtonDialogWithTitle(Context context, int layoutId, int messageId,
            OnClickListener okListener, OnClickListener cancelListener) {
        // messageId goes to the message view. Further down the chain titleId is passed as 0, so
        // any title view is hidden.
        return buttonTextDialog(context, layoutId, messageId, okListener, cancelListener, 0);
    }

    /**
     * 创建简单对话框 确定和取消按钮的文字都使用默认文字 或者指定其中一个
     *
     * @param context        不能为<code>null</code>
     * @param layoutId       dialog的layout
     * @param messageId      消息id
     * @param okListener
     * @param cancelListener
     * @param okTextId
     * @return
     * @throws NullPointerException 如果{@code context}是<code>null</code>
     */
    public static Dialog buttonTextDialog(Context context, int layoutId, int messageId,
            OnClickListener okListener, OnClickListener cancelListener, int okTextId) {
        // titleId is fixed to 0 here, which makes layoutDialog hide the title view.
        return layoutDialogWithButtonText(context, layoutId, 0, messageId, okListener,
                cancelListener, okTextId);
    }

    /**
     * 创建简单对话框 确定和取消按钮的文字都使用默认文字 或者指定其中一个
     *
     * @param context        不能为<code>null</code>
     * @param layoutId       dialog的layout
     * @param messageId      消息id
     * @param okListener
     * @param cancelListener
     * @param okTextId
     * @return
     * @throws NullPointerException 如果{@code context}是<code>null</code>
     */
    public static Dialog layoutDialogWithButtonText(Context context, int layoutId, int titleId,
            int messageId, OnClickListener okListener, OnClickListener cancelListener,
            int okTextId) {
        // cancelTextId 0 leaves the Cancel label as defined in the layout.
        return layoutDialog(context, layoutId, titleId, messageId, okListener, cancelListener,
                okTextId, 0);
    }

    /**
     * 弹出对话框，指定layout，确定或取消按钮的文字
     *
     * @param context        不为null
     * @param layoutId       layout资源id
     * @param titleId        标题id
     * @param messageId      消息id
     * @param okListener
     * @param cancelListener
     * @param okTextId
     * @param cancelTextId
     * @return
     */
    public static Dialog layoutDialog(Context context, int layoutId, int titleId, int messageId,
            OnClickListener okListener, OnClickListener cancelListener, int okTextId,
            int cancelTextId) {
        Dialog dialog = new Dialog(context, StyleRes.dialog);
        View accountView = LayoutInflater.from(context).inflate(layoutId, null);

        TextView vTitle = (TextView) accountView.findViewById(ViewIds.common_dialogTitle);
        if (vTitle != null) {
            // A positive titleId shows the title. Otherwise the title view is set to GONE.
            if (titleId > 0) {
                vTitle.setText(titleId);
                vTitle.setVisibility(View.VISIBLE);
            } else {
                vTitle.setVisibility(View.GONE);
            }
        }

        TextView vMessage = (TextView) accountView.findViewById(ViewIds.textMessage);
        // With messageId 0 the message view keeps the text the layout defines.
        if (vMessage != null && messageId > 0) {
            vMessage.setText(messageId);
        }

        View vOk = accountView.findViewById(ViewIds.btnOK);
        if (vOk != null) {
            // The OK click does not dismiss the dialog. The listener gets ViewIds.btnOK as its
            // which argument.
            vOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (okListener != null) {
                        okListener.onClick(dialog, ViewIds.btnOK);
                    }
                }
            });
            if (vOk instanceof TextView && okTextId > 0) {
                ((TextView) vOk).setText(okTextId);
            }
        }

        View vCancel = accountView.findViewById(ViewIds.btnCancel);
        if (vCancel != null) {
            vCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog, ViewIds.btnCancel);
                    }
                    // Dismiss follows the optional listener, so Cancel always closes the dialog.
                    dialog.dismiss();
                }
            });
            if (vCancel instanceof TextView && cancelTextId > 0) {
                ((TextView) vCancel).setText(cancelTextId);
            }
        }
        dialog.setContentView(accountView);
        // Cancelling by an outside touch skips cancelListener, because that listener is only
        // called from the Cancel button's click.
        dialog.setCanceledOnTouchOutside(true);

        float density = getDensity(context);

        // Uses 20 units per side. On a 1080 px screen at density 2.75 each margin is (int) 55.0 =
        // 55 px, which leaves 970 px.
        applyWidth(dialog, density, 20, 20);

        return dialog;
    }

    /**
     * Shared by every builder here to convert margin units to pixels.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 创建一个带标题和消息内容的模态dialog.
     *
     * @param context         不能为<code>null</code>
     * @param layoutId        dialog的layout
     * @param title           标题的栏的文字. 如果为空，则标题栏不显示
     * @param msg             消息的主体的文字
     * @param okListener      确定按钮的点击事件，为空时使用默认行为
     * @param cancelListener  取消按钮的点击事件，为空时使用默认行为
     * @param okTextId        确定按钮的文字的id
     * @param cancelTextId    取消按钮的文字的id
     * @return
     * @throws NullPointerException 如果{@code context}是<code>null</code>
     */
    public static Dialog messageDialogWithButtonIds(Context context,
            int layoutId,
            String title,
            String msg,
            OnClickListener okListener,
            OnClickListener cancelListener,
            int okTextId,
            int cancelTextId) {
        // Of the wrappers here, this is the only one that forwards a custom cancelTextId. The
        // normal theme is always used.
        return buildMessageDialog(context,
                layoutId,
                title,
                msg,
                okListener,
                cancelListener,
                okTextId,
                cancelTextId,
                false);
    }

    public static Dialog messageDialogWithFlag(Context context,
            int layoutId,
            String title,
            String msg,
            OnClickListener okListener,
            OnClickListener cancelListener,
            int okTextId, boolean fullscreen) {
        // Lets the caller choose the fullscreen theme. The Cancel label stays as defined in the
        // layout.
        return buildMessageDialog(context,
                layoutId,
                title,
                msg,
                okListener,
                cancelListener,
                okTextId,
                0,
                fullscreen);
    }

    /**
     * 创建一个带标题和消息内容的模态dialog，使用默认取消按钮文字.
     *
     * @param context        不能为<code>null</code>
     * @param layoutId       dialog的layout
     * @param title          标题的栏的文字. 如果为空，则标题栏不显示
     * @param msg            消息的主体的文字
     * @param okListener     确定按钮的点击事件，为空时使用默认行为
     * @param cancelListener 取消按钮的点击事件，为空时使用默认行为
     * @param okTextId       确定按钮的文字的id
     * @return
     * @throws NullPointerException 如果{@code context}是<code>null</code>
     */
    public static Dialog messageDialogWithButtonText(Context context,
            int layoutId,
            String title,
            String msg,
            OnClickListener okListener,
            OnClickListener cancelListener,
            int okTextId) {
        // Same as messageDialogWithButtonIds, with cancelTextId fixed to 0.
        return buildMessageDialog(context,
                layoutId,
                title,
                msg,
                okListener,
                cancelListener,
                okTextId,
                0,
                false);
    }

    /**
     * 创建一个带标题和消息内容的模态dialog，fullscreen为true时使用全屏样式
     */
    public static Dialog buildMessageDialog(Context context,
            int layoutId,
            String title,
            String msg,
            OnClickListener okListener,
            OnClickListener cancelListener,
            int okTextId,
            int cancelTextId,
            boolean fullscreen) {

        int theme;
        // The theme is fixed when the Dialog is constructed, so it has to be chosen before
        // construction.
        if (fullscreen) {
            theme = StyleRes.fullscreen_dialog;
        } else {
            theme = StyleRes.dialog;
        }
        Dialog dialog = new Dialog(context, theme);
        View accountView = LayoutInflater.from(context).inflate(layoutId, null);

        TextView vTitle = (TextView) accountView.findViewById(ViewIds.common_dialogTitle);
        if (vTitle != null) {
            // TextUtils.isEmpty treats null as empty, so a null or empty title hides the title
            // view, as confirmWithMessage relies on.
            if (!TextUtils.isEmpty(title)) {
                vTitle.setText(title);
                vTitle.setVisibility(View.VISIBLE);
            } else {
                vTitle.setVisibility(View.GONE);
            }
        }

        TextView vMessage = (TextView) accountView.findViewById(ViewIds.textMessage);
        // The message view is dereferenced without a check, so any layout passed in must contain
        // ViewIds.textMessage.
        vMessage.setText(msg);

        View vOk = accountView.findViewById(ViewIds.btnOK);
        if (vOk != null) {
            // The OK click does not dismiss the dialog; the listener decides.
            vOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (okListener != null) {
                        okListener.onClick(dialog, ViewIds.btnOK);
                    }
                }
            });
            if (vOk instanceof TextView && okTextId > 0) {
                ((TextView) vOk).setText(okTextId);
            }
        }

        View vCancel = accountView.findViewById(ViewIds.btnCancel);
        if (vCancel != null) {
            vCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog, ViewIds.btnCancel);
                    }
                    // The Cancel click closes the dialog after the optional listener has run.
                    dialog.dismiss();
                }
            });
            if (vCancel instanceof TextView && cancelTextId > 0) {
                ((TextView) vCancel).setText(cancelTextId);
            }
        }
        dialog.setContentView(accountView);
        dialog.setCanceledOnTouchOutside(true);

        // Only the normal theme is narrowed. Fullscreen dialogs keep the width their theme gives.
        if (!fullscreen) {
            applyWidth(dialog, getDensity(context), 20, 20);

        } else {
            // Making the status bar transparent is best-effort: any Throwable is logged with its
            // trace, and the dialog is still returned.
            try {
                // 使弹窗沉浸
                CommonUtils.setStatusBarBgTransparent(dialog.getWindow(), null, false);
            } catch (Throwable e) {
                AppLog.warnWithTrace("DialogUtils", "buildConfirmDialog", e);
            }
        }
        return dialog;
    }

    /**
     * 创建一个带消息内容的模态dialog，使用默认布局，默认确定和取消按钮文字.
     *
     * @param context  不能为<code>null</code>
     * @param okListener 确定按钮的点击事件
     * @return
     * @throws NullPointerException 如果{@code context}是<code>null</code>
     */
    public static Dialog confirm(Context context, int msgId, OnClickListener okListener) {
        // Uses the shared confirm layout with no title and no cancel callback. The Cancel button
        // still dismisses the dialog.
        return twoButtonDialogWithTitle(context, LayoutRes.common_dialog_confirm, msgId, okListener, null);
    }

    /**
     * 创建一个带消息内容的模态dialog，使用默认布局，默认确定和取消按钮文字.
     *
     * @param context  不能为<code>null</code>
     * @param msg 消息的主体的文字
     * @param okListener 确定按钮的点击事件
     * @return
     * @throws NullPointerException 如果{@code context}是<code>null</code>
     */
    public static Dialog confirmWithMessage(Context context, String msg, OnClickListener okListener) {
        // String-based counterpart of confirm. The null title hides the title bar, and both button
        // labels come from the layout.
        return buildMessageDialog(context, LayoutRes.common_dialog_confirm, null, msg, okListener, null, 0, 0, false);
    }

    public static Dialog singleChoiceDialog(Context context, final SingleChoiceAdapter adapter, OnClickListener okListener) {
        // Without an item listener, a tap only moves the adapter's selected index.
        return buildSingleChoiceDialog(context, adapter, null, okListener);
    }

    /**
     * @param adapter      列表的适配器
     * @param itemListener 选中事件的监听器。此监听器负责更新UI。如果为<code>null</code>，默认调用{@link SingleChoiceAdapter#setSelectedIndex(int)}来更新UI
     * @param okListener   确定事件的监听器
     * @return
     */
    public static Dialog buildSingleChoiceDialog(Context context, final SingleChoiceAdapter adapter, OnItemClickListener itemListener, OnClickListener okListener) {
        final Dialog dialog = new Dialog(context, StyleRes.dialog);
        View accountView = LayoutInflater.from(context).inflate(LayoutRes.dialog_single_selection, null);

        // The fixed single-selection layout must contain a ListView under ViewIds.listView, which
        // is used without a check.
        ListView listView = (ListView) accountView.findViewById(ViewIds.listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A supplied itemListener replaces the default. setSelectedIndex is then not
                // called, so that listener has to update the selection itself.
                if (itemListener != null) {
                    itemListener.onItemClick(parent, view, position, id);
                } else {
                    adapter.setSelectedIndex(position);
                }
            }
        });

        View vOk = accountView.findViewById(ViewIds.btnOK);
        if (vOk != null) {
            vOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // okListener is called without a null check, so it must be supplied. It gets
                    // DialogInterface.BUTTON_POSITIVE rather than ViewIds.btnOK, and the dialog
                    // stays open unless the listener dismisses it.
                    okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
        }
        // No Cancel button is wired here. The dialog closes by an outside touch, the back key, or
        // the OK listener.
        dialog.setContentView(accountView);
        dialog.setCanceledOnTouchOutside(true);

        applyWidth(dialog, getDensity(context), 20, 20);

        return dialog;
    }

    public static Dialog applyWidth(Dialog dialog, float density, int left, int right) {
        // A null dialog is returned unchanged.
        if (dialog != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The left and right margins are scaled and truncated separately, then subtracted from
            // the window context's screen width in pixels.
            lp.width = (dialog.getWindow().getContext().getResources().getDisplayMetrics().widthPixels - (int) (left * density) - (int) (right * density));
            dialog.getWindow().setAttributes(lp);
        }

        return dialog;
    }

}
