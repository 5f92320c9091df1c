/*
 * Connects ShopPanelBannerItemViewHolder to an inflated banner page: the constructor finds the
 * image view by id, checks its type and stores it, failing if absent. unbind() nulls the field and
 * drops the target, so a second call throws.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.dr.community.AppResources;

public class ShopPanelBannerItemViewHolder_ViewBinding implements Unbinder {
  private ShopPanelBannerItemViewHolder target;

  public ShopPanelBannerItemViewHolder_ViewBinding(ShopPanelBannerItemViewHolder target,
      View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, AppResources.ViewIds.img_view, "field 'mImageView'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    ShopPanelBannerItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
  }
}
