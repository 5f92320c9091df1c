/*
 * Shows a modal progress dialog with a bar, megabyte counts, a bold percentage, a message and a
 * byte-size line. Values set before the dialog is created are held in pending fields and applied
 * at the end of onCreate. After that, each change updates the bar and posts a redraw through a
 * Handler, which reads the bar's progress and max to rebuild the texts. Closing by the cancel
 * button or the Back key dismisses the dialog and calls the cancel listener with BUTTON_POSITIVE.
 */
package com.qihoo.drive;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class ProgressDialog extends Dialog implements DialogInterface.OnKeyListener {

    private String tag = "DrProgressDialog";

    /**
     * total file size, in bytes
     */
    private long totalSize = 0;

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first Back press acts, not auto-repeats. Returning false leaves the event
        // unconsumed, so the dialog's own key handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(getDialogInterface(), DialogInterface.BUTTON_POSITIVE);
            }
        }
        return false;
    }

    /**
     * get back dialog
     */
    private DialogInterface getDialogInterface() {
        return this;
    }

    /**
     * Creates a dialog
     *
     * @param context   the context
     * @param totalSize total file size, in bytes
     */
    public ProgressDialog(Context context, long totalSize) {
        super(context, R.style.dialog);
        this.totalSize = totalSize;
        initFormats();
    }

    public void setStyle(int style) {
    }

    private NumberFormat percentFormat;
    private String progressFormat;
    private ProgressBar progressBar;
    /**
     * 显示文件大小进度
     */
    private TextView progressText;
    private TextView numberText;
    private TextView percentText;
    private TextView messageText;
    private DialogInterface.OnClickListener cancelListener;

    private Handler handler;
    /**
     * True between onStart and onStop; setProgress touches the bar only while this is set.
     */
    private boolean shown;
    /**
     * Last value passed to setProgress. onCreate applies it when positive, and the redraw uses it
     * as the numerator of the percent text.
     */
    private double pendingProgress;
    private int pendingMax;
    private CharSequence pendingMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dr_progress_dialog);
        progressBar = (ProgressBar) this.findViewById(R.id.progress);
        numberText = (TextView) this.findViewById(R.id.progress_number);
        percentText = (TextView) this.findViewById(R.id.progress_percent);
        messageText = (TextView) this.findViewById(R.id.progress_message);
        progressText = (TextView) this.findViewById(R.id.progress_text);
        Button cancelButton = (Button) this.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(getDialogInterface(), DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        this.setOnKeyListener(this);
        // Created on the thread running onCreate, so redraw messages are handled there.
        // requestUpdate therefore needs onCreate to have run, since handler is null before that.
        this.handler = new Handler() {
            @SuppressLint("DefaultLocale")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int progress = progressBar.getProgress();
                int max = progressBar.getMax();

                // Scales the bar position to bytes: progress 50 of max 200 with totalSize 10485760
                // gives 2621440 bytes, shown as 2.5MB/10.0MB.
                if (totalSize > 0 && max > 0) {
                    long sizeProgress = (long) (((float) progress) / ((float) max) * totalSize);
                    updateSizeText(sizeProgress, totalSize);
                }

                // Divides the raw bar values by 1048576, so the number line reads correctly only
                // when progress and max are byte counts: 5242880 of 10485760 shows 5.00M/10.00M.
                double x = (double) progress / (1024.0 * 1024.0);
                double y = (double) max / (1024.0 * 1024.0);

                if (progressFormat != null) {
                    numberText.setText(String.format(progressFormat, x, y));
                } else {
                    numberText.setText("");
                }
                if (percentFormat != null) {
                    // Uses pendingProgress rather than the bar's int progress, so the fraction is
                    // kept: 50 of 200 is 0.25, shown with two decimals as 25.00% in the default
                    // locale's percent style.
                    double percent = pendingProgress / (double) max;
                    SpannableString tmp = new SpannableString(percentFormat.format(percent));
                    tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    percentText.setText(tmp);
                } else {
                    percentText.setText("");
                }
            }
        };
        // The redraw is only queued here and runs after onCreate returns, so it sees the pending
        // values applied below.
        this.requestUpdate();
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        // Max is applied before progress because the bar clamps progress to its current max. With
        // pending max 1000 and progress 500, setting progress first would clamp it to the bar's
        // default max.
        if (pendingMax > 0) {
            setMax(pendingMax);
        }
        if (pendingProgress > 0) {
            progressBar.setProgress((int) pendingProgress);
        }
    }

    private void initFormats() {
        this.progressFormat = "%1.2fM/%2.2fM";
        this.percentFormat = NumberFormat.getPercentInstance();
        this.percentFormat.setMinimumFractionDigits(2);
        this.percentFormat.setMaximumFractionDigits(2);
    }

    private void requestUpdate() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Sets the format pattern used for formatting progress numbers
     *
     * @param format
     */
    public void setProgressFormat(String format) {
        progressFormat = format;
    }

    /**
     * Before onCreate the bar does not exist, so the value is stored and applied later; afterwards
     * the bar is updated and a redraw is queued.
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            this.requestUpdate();
        } else {
            this.pendingMax = max;
        }
    }

    /**
     * The double is truncated to int for the bar but kept whole in pendingProgress for the percent
     * text. Calls made while the dialog is not shown only store the value, which onCreate applies
     * if it is positive.
     */
    public void setProgress(double progress) {
        if (shown) {
            this.pendingProgress = progress;
            progressBar.setProgress((int) progress);
            this.requestUpdate();
        } else {
            this.pendingProgress = progress;
        }
    }

    public void setOnCancelListener(CharSequence text, OnClickListener l) {
        this.cancelListener = l;
    }

    public void setMessage(CharSequence message) {
        if (messageText != null) {
            messageText.setText(message);
        } else {
            this.pendingMessage = message;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.shown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.shown = false;
    }

    /**
     * update progress size text
     *
     * @param currentSize current file size
     * @param totalSize   total file size
     */
    @SuppressLint("DefaultLocale")
    private void updateSizeText(long currentSize, long totalSize) {
        // Clamps current to total so the line never shows more than the total, then converts both
        // to MB with one decimal and US symbols, which gives a point separator in every locale:
        // 1572864 of 10485760 prints 1.5MB/10.0MB.
        float progress = currentSize > totalSize ? totalSize : currentSize;
        progress /= 1024 * 1024f;
        float total = totalSize / (1024 * 1024f);
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat("0.0", decimalFormatSymbols);
        String progressValue = df.format(progress);
        String totalValue = df.format(total);
        String progressTxt = progressValue + "MB/" + totalValue + "MB";
        // 更新文件大小
        progressText.setText(progressTxt);
    }

    /**
     * post size update
     *
     * @param currentSize current file size
     * @param totalSize   total file size
     */
    public void postSizeUpdate(final long currentSize, final long totalSize) {
        // Posting to the view runs the update on the UI thread, so this can be called from a
        // download thread. Before onCreate, progressText is null and the update is dropped. The
        // totalSize parameter is shown, not the field.
        if (progressText != null) {
            progressText.post(new Runnable() {
                @Override
                public void run() {
                    updateSizeText(currentSize, totalSize);
                }
            });
        }
    }

}
