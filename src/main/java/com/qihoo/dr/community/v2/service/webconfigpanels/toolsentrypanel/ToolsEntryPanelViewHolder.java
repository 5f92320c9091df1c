/*
 * Drives a bar of four tool buttons, each with an image and a title. The constructor binds the
 * button, image and text views inside the root view. bindEntryGroup or bindEntries then copies
 * each item's title and icon into its slot and remembers the item. A tap on a button takes that
 * remembered item, logs an analytics event with its id and opens it through WebConfigEntryHandler,
 * so a slot that was never bound ignores taps.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.toolsentrypanel;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.webentry.WebConfigEntryHandler;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

public class ToolsEntryPanelViewHolder {

    /**
     * Kept so click handling has a Context for analytics and for opening entries.
     */
    private View rootView;

    /**
     * Items last bound to slots 1 to 4; each stays null until a non-null item reaches its slot,
     * and a later null argument keeps the previous item.
     */
    private ToolsEntryItem2 item1;

    private ToolsEntryItem2 item2;

    private ToolsEntryItem2 item3;

    private ToolsEntryItem2 item4;

    /**
     * Button containers whose clicks route to onClickToolsEntryBtn1 to 4; each has an image and a
     * text view bound below it.
     */
    @BindView(AppResources.ViewIds.v2_toolsentrybar_btn_1)
    View mToolsEntryButton1;
    @BindView(AppResources.ViewIds.v2_toolsentrybar_btn_1_imageview)
    SimpleDraweeView mToolsEntryButton1ImageView;
    @BindView(AppResources.ViewIds.v2_toolsentrybar_btn_1_textview)
    TextView mToolsEntryButton1TextView;

    @BindView(AppResources.ViewIds.v2_toolsentrybar_btn_2)
    View mToolsEntryButton2;
    @BindView(AppResources.ViewIds.v2_toolsentrybar_btn_2_imageview)
    SimpleDraweeView mToolsEntryButton2ImageView;
    @BindView(AppResources.ViewIds.v2_toolsentrybar_btn_2_textview)
    TextView mToolsEntryButton2TextView;

    @BindView(AppResources.ViewIds.v2_toolsentrybar_btn_3)
    View mToolsEntryButton3;
    @BindView(AppResources.ViewIds.v2_toolsentrybar_btn_3_imageview)
    SimpleDraweeView mToolsEntryButton3ImageView;
    @BindView(AppResources.ViewIds.v2_toolsentrybar_btn_3_textview)
    TextView mToolsEntryButton3TextView;

    @BindView(AppResources.ViewIds.v2_toolsentrybar_btn_4)
    View mToolsEntryButton4;
    @BindView(AppResources.ViewIds.v2_toolsentrybar_btn_4_imageview)
    SimpleDraweeView mToolsEntryButton4ImageView;
    @BindView(AppResources.ViewIds.v2_toolsentrybar_btn_4_textview)
    TextView mToolsEntryButton4TextView;

    public ToolsEntryPanelViewHolder(View rootView) {
        this.rootView = rootView;
        ButterKnife.bind(this, rootView);
    }

    /**
     * Accepts only a group of exactly four items; a null group, a null list, or a list of three or
     * five items leaves every slot as it was.
     */
    public void bindEntryGroup(ToolsEntryGroup toolsEntryGroup) {
        if (toolsEntryGroup == null
                || toolsEntryGroup.getItems() == null
                || toolsEntryGroup.getItems().size() != 4) {
            return;
        }
        bindEntries(
                toolsEntryGroup.getItems().get(0),
                toolsEntryGroup.getItems().get(1),
                toolsEntryGroup.getItems().get(2),
                toolsEntryGroup.getItems().get(3)
        );
    }

    /**
     * Each non-null argument replaces its slot's title, icon and remembered item, while a null
     * argument leaves that slot untouched. The icon comes from the local resource when isLocalIcon
     * is true or there is no icon URI; otherwise Fresco loads the URI.
     */
    public void bindEntries(ToolsEntryItem2 e1, ToolsEntryItem2 e2, ToolsEntryItem2 e3, ToolsEntryItem2 e4) {
        if (e1 != null) {
            item1 = e1;
            mToolsEntryButton1TextView.setText(e1.getTitle());
            // Example: an empty icon URL with a nonzero iconRes shows the resource, and an entry
            // with a URI and a URL goes to Fresco.
            if (e1.isLocalIcon() || e1.getIconUri() == null) {
                mToolsEntryButton1ImageView.setImageResource(e1.getIconRes());
            } else {
                // SMALL puts the image in Fresco's small-image cache. Passing the current
                // controller lets Fresco reuse it when the view is rebound.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(e1.getIconUri())
                                .setImageType(ImageRequest.ImageType.SMALL)
                                .build())
                        .setOldController(mToolsEntryButton1ImageView.getController())
                        .build();
                mToolsEntryButton1ImageView.setController(controller);
            }
        }

        if (e2 != null) {
            item2 = e2;
            mToolsEntryButton2TextView.setText(e2.getTitle());
            if (e2.isLocalIcon() || e2.getIconUri() == null) {
                mToolsEntryButton2ImageView.setImageResource(e2.getIconRes());
            } else {
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(e2.getIconUri())
                                .setImageType(ImageRequest.ImageType.SMALL)
                                .build())
                        .setOldController(mToolsEntryButton2ImageView.getController())
                        .build();
                mToolsEntryButton2ImageView.setController(controller);
            }

        }

        if (e3 != null) {
            item3 = e3;
            mToolsEntryButton3TextView.setText(e3.getTitle());
            if (e3.isLocalIcon() || e3.getIconUri() == null) {
                mToolsEntryButton3ImageView.setImageResource(e3.getIconRes());
            } else {
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(e3.getIconUri())
                                .setImageType(ImageRequest.ImageType.SMALL)
                                .build())
                        .setOldController(mToolsEntryButton3ImageView.getController())
                        .build();
                mToolsEntryButton3ImageView.setController(controller);
            }

        }

        if (e4 != null) {
            item4 = e4;
            mToolsEntryButton4TextView.setText(e4.getTitle());
            if (e4.isLocalIcon() || e4.getIconUri() == null) {
                mToolsEntryButton4ImageView.setImageResource(e4.getIconRes());
            } else {
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(e4.getIconUri())
                                .setImageType(ImageRequest.ImageType.SMALL)
                                .build())
                        .setOldController(mToolsEntryButton4ImageView.getController())
                        .build();
                mToolsEntryButton4ImageView.setController(controller);

            }

        }
    }

    /**
     * The four click methods differ only in which remembered item they pass on.
     */
    @OnClick(AppResources.ViewIds.v2_toolsentrybar_btn_1)
    public void onClickToolsEntryBtn1() {
        handleEntryClick(item1);
    }

    @OnClick(AppResources.ViewIds.v2_toolsentrybar_btn_2)
    public void onClickToolsEntryBtn2() {
        handleEntryClick(item2);
    }

    @OnClick(AppResources.ViewIds.v2_toolsentrybar_btn_3)
    public void onClickToolsEntryBtn3() {
        handleEntryClick(item3);
    }

    @OnClick(AppResources.ViewIds.v2_toolsentrybar_btn_4)
    public void onClickToolsEntryBtn4() {
        handleEntryClick(item4);
    }

    /**
     * Drops taps that CommonUtils.isDoubleClick reports as repeats and ignores unbound slots.
     * Otherwise it records a "service_daily" event whose "ID" parameter is the item's uniqid, then
     * hands the wrapped ToolsEntryInfo to the shared WebConfigEntryHandler instance.
     */
    private void handleEntryClick(final ToolsEntryItem2 entry) {
        if (CommonUtils.isDoubleClick())
            return;
        if (entry != null) {
            StatAgentHelper.onEventWithParam(
                    rootView.getContext(), "service_daily", "ID", entry.getUniqid());
            WebConfigEntryHandler.SingletonHolder.INSTANCE.openEntry(rootView.getContext(), entry.getEntry());
        }

    }

}
