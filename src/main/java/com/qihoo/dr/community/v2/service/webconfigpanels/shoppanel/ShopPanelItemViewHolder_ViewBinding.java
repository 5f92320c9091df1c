/*
 * Connects ShopPanelItemViewHolder to an inflated grid cell: the constructor finds the title,
 * description, image, right border and both new markers by id and stores them in the holder,
 * failing if any is absent. unbind() nulls every field and drops the target, so a second call
 * throws.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.dr.community.AppResources;

public class ShopPanelItemViewHolder_ViewBinding implements Unbinder {
  private ShopPanelItemViewHolder target;

  public ShopPanelItemViewHolder_ViewBinding(ShopPanelItemViewHolder target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, AppResources.ViewIds.cell_title, "field 'titleTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, AppResources.ViewIds.cell_description, "field 'descriptionTextView'", TextView.class);
    target.iconImageView = Utils.findRequiredViewAsType(source, AppResources.ViewIds.cell_image, "field 'iconImageView'", SimpleDraweeView.class);
    // The border and both markers are fetched as plain views, with no type check.
    target.righBorder = Utils.findRequiredView(source, AppResources.ViewIds.right_border, "field 'righBorder'");
    target.newTag = Utils.findRequiredView(source, AppResources.ViewIds.new_red_tag, "field 'newTag'");
    target.newRedPoint = Utils.findRequiredView(source, AppResources.ViewIds.new_red_point, "field 'newRedPoint'");
  }

  @Override
  public void unbind() {
    ShopPanelItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.descriptionTextView = null;
    target.iconImageView = null;
    target.righBorder = null;
    target.newTag = null;
    target.newRedPoint = null;
  }
}
