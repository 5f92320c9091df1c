/*
 * Connects PublishTipsPanelViewHolder to its layout: the constructor finds the tip text view by
 * id, checks that it is a TextSwitcher and stores it in the holder, failing if it is absent.
 * unbind() nulls that field and drops the target, so a second call throws.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.publishtipspanel;

import android.view.View;
import android.widget.TextSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qihoo.dr.community.AppResources;

public class PublishTipsPanelViewHolder_ViewBinding implements Unbinder {
  private PublishTipsPanelViewHolder target;

  public PublishTipsPanelViewHolder_ViewBinding(PublishTipsPanelViewHolder target, View source) {
    this.target = target;

    target.mTextSwitcher = Utils.findRequiredViewAsType(source, AppResources.ViewIds.tip_txt_content, "field 'mTextSwitcher'", TextSwitcher.class);
  }

  @Override
  public void unbind() {
    PublishTipsPanelViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextSwitcher = null;
  }
}
