/*
 * Shows a rotating one-line tip from a PublishTipsQueue and opens the tip that is on screen when
 * the panel is tapped. bind() sets visibility from the queue size, resets the queue and posts
 * rotateTask on the root view, which pulls nextTitle() into the TextSwitcher. The click handler
 * reads the queue's current item at tap time, so it follows whatever title rotateTask last showed.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.publishtipspanel;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.appmodel.ServiceUtils;
import com.qihoo.dr.community.v2.web.UrlOpener;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

public class PublishTipsPanelViewHolder {
    @BindView(AppResources.ViewIds.tip_txt_content)
    TextSwitcher mTextSwitcher;

    private View rootView;

    public PublishTipsPanelViewHolder(View rootView) {
        this.rootView = rootView;
        ButterKnife.bind(this, rootView);

        mTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(rootView.getContext());
                t.setSingleLine();
                t.setTextSize(12);
                t.setTextColor(Color.parseColor("#ffc000"));
                t.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                return t;
            }
        });
    }

    private PublishTipsQueue tips;
    /**
     * An empty queue hides the panel, but rotation is still started once and sets an empty title.
     */
    public void bind(final PublishTipsQueue queue) {
        if (queue.size() > 0) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind; it reports the current tip's unique id, then
        // opens its H5 URL with an empty title, its login flag and the force-browser choice from
        // its link open and deal types.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatAgentHelper.onEventWithParam(
                        rootView.getContext(),
                        "service_notice",
                        "ID",
                        queue.getCurrentUniqueId()
                );

                UrlOpener.InstanceHolder.instance.open(
                        rootView.getContext(),
                        queue.getCurrentH5Url(), "",
                        queue.isCurrentNeedLogin(), false,
                        ServiceUtils.isForceBrowser(queue.getCurrentLinkOpenType(), queue.getCurrentLinkDealType())
                );
            }
        });
        tips = queue;
        // Reset puts the index at -1 so the first nextTitle() shows the first tip rather than the
        // second.
        tips.reset();
        // Removing any pending run first keeps repeated bind() calls from running two chains that
        // would rotate twice as often.
        rootView.removeCallbacks(rotateTask);
        rootView.post(rotateTask);
    }

    // Shows the next tip and keeps rotating while there is more than one
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            mTextSwitcher.setText(tips.nextTitle());
            if (tips.size() > 1) {
                rootView.postDelayed(this, 3 * 1000);
            }
        }
    };

    /**
     * Only hides the root; a running rotation keeps posting until stopRotation() is called.
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void stopRotation() {
        rootView.removeCallbacks(rotateTask);
    }
}
