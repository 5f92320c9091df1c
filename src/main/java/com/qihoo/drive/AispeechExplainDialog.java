/*
 * Full-screen dialog that lists explanation entries. The caller passes a JSON array through
 * setData before the dialog is created. onCreate parses it with Gson into Explain objects, and the
 * ListView's adapter renders each entry as a title, a description and a shadowed gradient
 * background. The backgrounds come from three ShadowDrawables built once in initColors and reused
 * in rotation by row position. When the JSON is empty or yields no items, the dialog dismisses
 * itself and the adapter reports zero rows.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.dr.camera.Explain;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.ui.ShadowDrawable;

import java.util.ArrayList;
import java.util.List;

public class AispeechExplainDialog extends Dialog {
    /**
     * Raw JSON array, read only in onCreate, so setData has to be called before the dialog is
     * first shown.
     */
    private String explainJson;
    /**
     * Parsed entries; stays null when explainJson is empty, which getCount treats as zero rows.
     */
    private List<Explain> explainItems;
    /**
     * Filled once by initColors in onCreate; getColorDrawable indexes it by row position modulo
     * its size.
     */
    private List<ShadowDrawable> colorDrawables = new ArrayList<>();

    public AispeechExplainDialog(Context context) {
        super(context, R.style.fullscreen_dialog);
    }

    /**
     * Only stores the text: a call made after onCreate has run neither re-parses it nor refreshes
     * the list.
     */
    public void setData(String data) {
        explainJson = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removing the decor padding and stretching the window to both dimensions lets the layout
        // cover the whole display behind a transparent status bar.
        Window window = getWindow();
        // set padding to 0
        window.getDecorView().setPadding(0, 0, 0, 0);
        // set layout params width and height
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        CommonUtils.setStatusBarBgTransparent(window, null, true);

        setContentView(R.layout.activity_aispeech_explain);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.textTitle);
        titleView.setText(R.string.activity_title_aispeech_explain);
        AppLog.warn("DialogAispeechExplain", "onCreate data = " + explainJson);
        if (!TextUtils.isEmpty(explainJson)) {
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the generic List<Explain> type at runtime, so Gson
            // builds Explain objects rather than generic maps.
            explainItems = gson.fromJson(explainJson, new TypeToken<List<Explain>>() { }.getType());
        }
        // Both an empty array and a JSON null leave nothing to show, so the dialog closes; the
        // setup below still runs, and the adapter then has zero rows.
        if (explainItems == null || explainItems.size() <= 0) {
            dismissSafely();
        }

        initColors();
        ListView listView = (ListView) findViewById(R.id.listView);
        ExplainAdapter adapter = new ExplainAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void show() {
        // Any Throwable from Dialog.show is logged and swallowed, so a caller never sees a failure
        // to display.
        try {
            super.show();
        } catch (Throwable e) {
            AppLog.warnWithTrace("DialogAispeechExplain", "show", e);
        }
    }

    /**
     * Like show, a failure while dismissing is logged rather than thrown into the click handler or
     * onCreate.
     */
    private void dismissSafely() {
        try {
            dismiss();
        } catch (Throwable e) {
            AppLog.warnWithTrace("DialogAispeechExplain", "finish", e);
        }
    }

    /**
     * Three gradient backgrounds that rows use in this order: row 0 gets the first, row 1 the
     * second, row 2 the third, and row 3 the first again.
     */
    private void initColors() {
        colorDrawables.add(createColorDrawable(Color.parseColor("#0CFFDD78"), Color.parseColor("#99FFDD78")));
        colorDrawables.add(createColorDrawable(Color.parseColor("#0CABABAB"), Color.parseColor("#B2ABABAB")));
        colorDrawables.add(createColorDrawable(Color.parseColor("#0C9BCCFF"), Color.parseColor("#999BCCFF")));
    }

    /**
     * Every size is given in dp and converted to pixels for the current display, so the corners,
     * shadow spread, padding and downward shadow offset scale with screen density; only the two
     * gradient colours differ between drawables.
     */
    private ShadowDrawable createColorDrawable(int startColor, int endColor) {
        return new ShadowDrawable.Builder().setColors(new int[]{startColor, endColor})
                .setCornerRadius((int)DensityUtils.dp2px(getContext(), 10.6f))
                .setShadowColor(Color.parseColor("#21000000"))
                .setShadowRadius((int)DensityUtils.dp2px(getContext(), 4.3f))
                .setPadding((int)DensityUtils.dp2px(getContext(), 8.3f))
                .setOffsetX(0)
                .setOffsetY((int)DensityUtils.dp2px(getContext(), 1.66f))
                .build();
    }

    /**
     * Cycles through the drawables by position. With three drawables, position 4 gives 4 % 3 = 1,
     * the second one. A negative position or an empty list returns null.
     */
    private ShadowDrawable getColorDrawable(int position) {
        if (colorDrawables != null && colorDrawables.size() > 0 && position >= 0) {
            int count = colorDrawables.size();
            int newPosition = position >= count ? position % count : position;
            return colorDrawables.get(newPosition);
        }

        return null;
    }

    public class ExplainAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // no items when the data was empty or could not be parsed
            return explainItems == null ? 0 : explainItems.size();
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
            ExplainViewHolder viewHolder = null;
            // A recycled row brings its cached holder in the tag, so findViewById runs only once
            // per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_aispeech_explain, parent, false);
                viewHolder = new ExplainViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ExplainViewHolder) convertView.getTag();
            }

            Explain explain = explainItems.get(position);
            viewHolder.bind(explain, position);

            return convertView;
        }

        public class ExplainViewHolder {
            public TextView titleView;
            public TextView descView;
            public View bgView;

            public ExplainViewHolder(View convertView) {
                titleView = (TextView)convertView.findViewById(R.id.title);
                descView = (TextView)convertView.findViewById(R.id.desc);
                bgView = convertView.findViewById(R.id.bg);
                bgView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            /**
             * Returns without touching the views for a null entry. Otherwise an empty or null text
             * is set to an empty string rather than skipped, so a reused row never keeps the
             * previous row's title or description.
             */
            public void bind(Explain data, int position) {
                if (data == null) {
                    return;
                }

                ShadowDrawable.applyShadowBackground(bgView, getColorDrawable(position));

                if (!TextUtils.isEmpty(data.title)) {
                    titleView.setText(data.title);
                } else {
                    titleView.setText("");
                }
                if (!TextUtils.isEmpty(data.desc)) {
                    descView.setText(data.desc);
                } else {
                    descView.setText("");
                }
            }
        }
    }
}
