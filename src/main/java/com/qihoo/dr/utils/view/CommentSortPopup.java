/*
 * Shows a dropdown PopupWindow that lists two comment sort choices, built once in the constructor
 * as a padded ListView of pre-inflated rows. The caller sets an anchor view and a listener.
 * setSelectedIndex records which row to mark as selected and then shows the popup 12 dp left of
 * the anchor. A row click reports its position to the listener and dismisses the popup 100 ms
 * later, and the Menu key dismisses it at once.
 */
package com.qihoo.dr.utils.view;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.dr.utils.AppResources;
import com.qihoo.dr.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentSortPopup {

    private Context context;
    private PopupWindow popupWindow;
    private View anchorView;
    /**
     * Holds one inflated row per entry of sortTextIds, in the same order, so a list position is
     * also an index into sortTextIds.
     */
    private List<View> itemViews = new ArrayList<View>();
    /**
     * Position of the row drawn as selected; a value outside 0..1 leaves no row selected, because
     * getView compares it against each position.
     */
    private int selectedIndex;
    private OnSortSelectedListener listener;
    private static final int[] SORT_TEXT_IDS =
            new int[] {
                    AppResources.StringRes.photo_detail_comment_sort_hot,
                    AppResources.StringRes.photo_detail_comment_sort_time
            };
    /**
     * Row labels. Index 0 is photo_detail_comment_sort_hot and index 1 is
     * photo_detail_comment_sort_time, and these indexes are the positions passed to the listener.
     */
    private int[] sortTextIds = SORT_TEXT_IDS;

    public CommentSortPopup(Context context) {
        this.context = context;
        initView();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * The index is stored before showing, so getView marks the right row when the list lays out.
     */
    public void setSelectedIndex(int selectIndex) {
        selectedIndex = selectIndex;
        showAt(12f, 0f);
    }

    /**
     * Both offsets are negated after dp2px, so positive values move the popup left and up from its
     * drop-down spot below the anchor. Nothing is shown before setAnchorView, and any exception
     * from showing is caught and dropped.
     */
    public void showAt(float adjustX, float adjustY) {
        try {
            if (popupWindow != null && anchorView != null) {
                int translateX = -(int)DensityUtils.dp2px(this.context, adjustX);
                int translateY = -(int)DensityUtils.dp2px(this.context, adjustY);
                popupWindow.showAsDropDown(anchorView, translateX, translateY);
            }
        } catch (Exception e) {
        }
    }

    public void setAnchorView(View view) {
        this.anchorView = view;
    }

    public void setOnSortSelectedListener(OnSortSelectedListener listener) {
        this.listener = listener;
    }

    private void initView() {
        ListView listView = new ListView(context);
        listView.setDivider(null);

        // setup items
        for (int i = 0; i < sortTextIds.length; i++) {
            View itemView = LayoutInflater.from(context)
                    .inflate(AppResources.LayoutRes.comment_sort_type_select_item, listView, false);
            TextView textView = (TextView)itemView.findViewById(AppResources.IdRes.text);
            textView.setText(sortTextIds[i]);
            itemViews.add(itemView);
        }

        // setup adapter
        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return itemViews == null ? 0 : itemViews.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = itemViews.get(position);
                View textView = v.findViewById(AppResources.IdRes.text);
                if (position == selectedIndex) {
                    textView.setSelected(true);
                } else {
                    textView.setSelected(false);
                }
                return v;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(position);
            }
        });

        listView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Menu is consumed; other keys return false and go on to
                // default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // Left, top and bottom padding are 10.3 dp and right padding is 9.6 dp. The width is fixed
        // at 78 dp, the height wraps the rows, and the popup is focusable, so key events reach the
        // list.
        int popupPadding = (int)DensityUtils.dp2px(this.context, 10.3f);
        listView.setPadding(popupPadding, popupPadding,
                (int)DensityUtils.dp2px(this.context, 9.6f), popupPadding);
        popupWindow = new PopupWindow(listView,
                (int)DensityUtils.dp2px(this.context, 78f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(this.context.getResources().getDrawable(
                AppResources.ImageResources.comment_sort_type_select_bg));
    }

    /**
     * The listener is called first. The delayed dismiss goes through a Handler bound to the
     * calling thread's Looper, which here is the thread that delivers clicks.
     */
    private void onItemSelected(int position) {
        if (listener != null) {
            listener.onSortSelected(position);
        }
        // dismiss after a short delay
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismiss();
            }
        }, 100);
    }

    /**
     * popupWindow exists from construction on, so this always takes effect, and a later call
     * replaces the earlier listener.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(onDismissListener);
        }
    }

    public interface OnSortSelectedListener {
        void onSortSelected(int position);
    }
}
