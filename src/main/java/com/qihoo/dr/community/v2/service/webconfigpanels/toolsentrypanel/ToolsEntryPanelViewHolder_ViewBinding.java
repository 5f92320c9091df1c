/*
 * Finds the four buttons and their image and text views in the source view and stores them on the
 * holder's fields. It wires each button's clicks to the matching onClickToolsEntryBtn method and
 * keeps its own reference to each button. unbind then detaches those listeners and drops the
 * references. unbind nulls the button fields, so it can run only once without a
 * NullPointerException.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.toolsentrypanel;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.dr.community.AppResources;

public class ToolsEntryPanelViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields this fills; set to null in unbind.
     */
    private ToolsEntryPanelViewHolder target;

    /**
     * Button references kept so unbind can remove their click listeners.
     */
    private View button1View;
    private View button2View;
    private View button3View;
    private View button4View;

    public ToolsEntryPanelViewHolder_ViewBinding(
            final ToolsEntryPanelViewHolder target, View source) {
        this.target = target;

        // findRequiredView throws when the id is absent from source, and the description string
        // names the field and method in that error. The chained assignment makes the holder field
        // and button1View the same view.
        button1View = target.mToolsEntryButton1 = Utils.findRequiredView(source,
                AppResources.ViewIds.v2_toolsentrybar_btn_1,
                "field 'mToolsEntryButton1' and method 'onClickToolsEntryBtn1'");
        // DebouncingOnClickListener ignores a click that closely follows another, so a burst of
        // taps reaches the holder once. handleEntryClick also runs its own double-click check.
        button1View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickToolsEntryBtn1();
            }
        });

        // Also checks the view's class, failing if the id resolves to something other than a
        // SimpleDraweeView.
        target.mToolsEntryButton1ImageView = Utils.findRequiredViewAsType(source,
                AppResources.ViewIds.v2_toolsentrybar_btn_1_imageview, "field 'mToolsEntryButton1ImageView'",
                SimpleDraweeView.class);
        target.mToolsEntryButton1TextView = Utils.findRequiredViewAsType(source,
                AppResources.ViewIds.v2_toolsentrybar_btn_1_textview, "field 'mToolsEntryButton1TextView'",
                TextView.class);

        // Slots 2 to 4 repeat slot 1's pattern with their own ids and click methods.
        button2View = target.mToolsEntryButton2 = Utils.findRequiredView(source,
                AppResources.ViewIds.v2_toolsentrybar_btn_2,
                "field 'mToolsEntryButton2' and method 'onClickToolsEntryBtn2'");
        button2View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickToolsEntryBtn2();
            }
        });

        target.mToolsEntryButton2ImageView = Utils.findRequiredViewAsType(source,
                AppResources.ViewIds.v2_toolsentrybar_btn_2_imageview, "field 'mToolsEntryButton2ImageView'",
                SimpleDraweeView.class);
        target.mToolsEntryButton2TextView = Utils.findRequiredViewAsType(source,
                AppResources.ViewIds.v2_toolsentrybar_btn_2_textview, "field 'mToolsEntryButton2TextView'",
                TextView.class);

        button3View = target.mToolsEntryButton3 = Utils.findRequiredView(source,
                AppResources.ViewIds.v2_toolsentrybar_btn_3,
                "field 'mToolsEntryButton3' and method 'onClickToolsEntryBtn3'");
        button3View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickToolsEntryBtn3();
            }
        });

        target.mToolsEntryButton3ImageView = Utils.findRequiredViewAsType(source,
                AppResources.ViewIds.v2_toolsentrybar_btn_3_imageview, "field 'mToolsEntryButton3ImageView'",
                SimpleDraweeView.class);
        target.mToolsEntryButton3TextView = Utils.findRequiredViewAsType(source,
                AppResources.ViewIds.v2_toolsentrybar_btn_3_textview, "field 'mToolsEntryButton3TextView'",
                TextView.class);

        button4View = target.mToolsEntryButton4 = Utils.findRequiredView(source,
                AppResources.ViewIds.v2_toolsentrybar_btn_4,
                "field 'mToolsEntryButton4' and method 'onClickToolsEntryBtn4'");
        button4View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickToolsEntryBtn4();
            }
        });

        target.mToolsEntryButton4ImageView = Utils.findRequiredViewAsType(source,
                AppResources.ViewIds.v2_toolsentrybar_btn_4_imageview, "field 'mToolsEntryButton4ImageView'",
                SimpleDraweeView.class);
        target.mToolsEntryButton4TextView = Utils.findRequiredViewAsType(source,
                AppResources.ViewIds.v2_toolsentrybar_btn_4_textview, "field 'mToolsEntryButton4TextView'",
                TextView.class);
    }

    /**
     * Clears the target, then detaches each button's listener before dropping its reference. The
     * holder's own view fields are left set.
     */
    @Override
    public void unbind() {
        this.target = null;
        button1View.setOnClickListener(null);
        button1View = null;
        button2View.setOnClickListener(null);
        button2View = null;
        button3View.setOnClickListener(null);
        button3View = null;
        button4View.setOnClickListener(null);
        button4View = null;
    }
}
