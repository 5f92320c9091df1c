/*
 * Connects ShopPanelViewHolder to its layout: the constructor finds the grid and the banner by id,
 * checks their types and stores them, failing if either is absent. unbind() nulls both fields and
 * drops the target, so a second call throws.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel;

import android.support.v7.widget.GridLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.convenientbanner.ConvenientBanner;

public class ShopPanelViewHolder_ViewBinding implements Unbinder {
  private ShopPanelViewHolder target;

  public ShopPanelViewHolder_ViewBinding(ShopPanelViewHolder target, View source) {
    this.target = target;

    target.mGridLayout = Utils.findRequiredViewAsType(source, AppResources.ViewIds.grid, "field 'mGridLayout'", GridLayout.class);
    target.mShopBanner = Utils.findRequiredViewAsType(source, AppResources.ViewIds.shop_banner, "field 'mShopBanner'", ConvenientBanner.class);
  }

  @Override
  public void unbind() {
    ShopPanelViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridLayout = null;
    target.mShopBanner = null;
  }
}
