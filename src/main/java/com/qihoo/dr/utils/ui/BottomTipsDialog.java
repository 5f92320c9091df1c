/*
 * Shows a short rich-text message in a dialog pinned to the bottom centre of the screen, and can
 * hide it again after a delay. The constructor builds the dialog, finds its content container and
 * RichText view, and sizes the container for the current orientation. applyConfiguration can be
 * called again later to switch between the landscape and portrait width and bottom margin. showFor
 * shows the dialog and posts hideRunnable on a main-looper Handler, which calls onAutoHide. The
 * setters return this so calls can be chained.
 */
package com.qihoo.dr.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppResources;
import com.qihoo.dr.utils.view.RichText;

public class BottomTipsDialog {

    /**
     *
     * 在屏幕最下层显示的toast
     *
     */
	private Dialog dialog;
	private RichText richText;
	private Context context;
    /**
     * Pixel values written into contentContainer's layout params by applyConfiguration; which pair
     * is used depends only on orientation.
     */
    private int landscapeWidth, portraitWidth, landscapeBottomMargin, portraitBottomMargin;
    private View contentContainer;

	public BottomTipsDialog(Context context, int landscapeWidth, int portraitWidth, int landscapeBottomMargin, int portraitBottomMargin) {
		this.context = context;
        this.portraitWidth = portraitWidth;
        this.landscapeWidth = landscapeWidth;
        this.portraitBottomMargin = portraitBottomMargin;
        this.landscapeBottomMargin = landscapeBottomMargin;

		// layoutResId() is called here, during construction, so an override in a subclass runs
		// before that subclass's own fields are initialised.
		dialog = new Dialog(context, AppResources.StyleRes.TextLoading);
		dialog.setContentView(layoutResId());
		final Window window = dialog.getWindow();
		final View rootView = window.getDecorView();
		// Zeroing the decor view padding removes the window's default inset, so the content's
		// bottom margin is the only gap to the screen edge.
		rootView.setPadding(0, 0, 0, 0);
		final WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		window.setAttributes(wlp);
        // The layout returned by layoutResId() must contain both of these ids; if the text view is
        // missing, richText is null and the next line throws.
        contentContainer = findView(AppResources.ViewIds.contentLayout);
        richText = (RichText) findView(AppResources.ViewIds.text);
        richText.setUrlSpanDisplayUnderline(true);
        // Must run after contentContainer is assigned, because applyConfiguration reads its layout
        // params.
        initConfiguration();
	}

    protected int layoutResId() {
        return AppResources.LayoutRes.bottom_tips_dlg;
    }

    /**
     * Catches every Throwable so that a layout-params problem is logged and never aborts the
     * constructor.
     */
    private void initConfiguration() {
        try {
            applyConfiguration(context.getResources().getConfiguration());
        } catch (Throwable e) {
            AppLog.warnWithTrace("BottomTipsDialog", "initConfiguration", e);
        }
    }

    /**
     * Any orientation other than landscape (portrait, square or undefined) takes the portrait
     * values. The container's params must be MarginLayoutParams, otherwise the cast fails and the
     * error is only logged.
     */
    public void applyConfiguration(Configuration newConfig) {
        try {
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                param.width = landscapeWidth;
                param.bottomMargin = landscapeBottomMargin;
            } else {
                param.width = portraitWidth;
                param.bottomMargin = portraitBottomMargin;
            }
            contentContainer.setLayoutParams(param);
        } catch (Throwable e) {
            AppLog.warnWithTrace("BottomTipsDialog", "onConfigurationChanged", e);
        }
    }

	public View findView(int id) {
		return dialog.findViewById(id);
	}

    public void setOnUrlClickListener(RichText.OnUrlClickListener urlClick) {
        richText.setOnURLClickListener(urlClick);
    }

	/**
	 * A null or empty message hides the text view entirely (GONE), so no blank line is left in the
	 * dialog.
	 */
	public BottomTipsDialog setMessage(String message) {
		richText.setRichText(message);
        richText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		return this;
	}

	public BottomTipsDialog setMessageRes(int res) {
		return setMessage(context.getString(res));
	}

	/**
	 * Created lazily by the first showFor and bound to the main looper, so hideRunnable always
	 * runs on the UI thread whichever thread called showFor.
	 */
	private Handler handler = null;

	/**
	 * Removing its own callbacks also drops any other pending post of the same runnable. The hide
	 * is skipped if the dialog was already closed.
	 */
	private Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			if (handler != null) {
				handler.removeCallbacks(hideRunnable);
			}
			if (isShowing()) {
				BottomTipsDialog.this.onAutoHide();
			}
		}
	};

    public boolean isShowing() {
        final Dialog dlg = dialog;
        return (dlg != null ? dlg.isShowing() : false);
    }

	/**
	 * timeOut is in milliseconds, and each call restarts the timer. For example, showFor(3000)
	 * followed 500 ms later by showFor(1000) hides the dialog 1000 ms after the second call,
	 * because the first post is removed.
	 */
	public void showFor(long timeOut) {
		showDialog();
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		} else {
			handler.removeCallbacks(hideRunnable);
		}
		handler.postDelayed(hideRunnable, timeOut);
	}

	public void showDialog() {
		try {
			// An already-visible dialog is not shown again; any exception from show() is logged
			// rather than thrown.
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			AppLog.warnWithTrace("BottomTipsDialog", "show", e);
		}

	}

    /**
     * Does not cancel a pending hideRunnable; when that runnable fires later, isShowing() is false
     * and it does nothing.
     */
    public void hideDialog() {
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                AppLog.warnWithTrace("BottomTipsDialog", "hide()", e);
            }
        }
    }

	/**
	 * Called only by the timer. Subclasses can override it to react to the timeout differently
	 * from a manual hideDialog.
	 */
	public void onAutoHide() {
		hideDialog();
	}

    public BottomTipsDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public BottomTipsDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public BottomTipsDialog setOnCancelListener(final DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    public BottomTipsDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }
}
