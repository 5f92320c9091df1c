/*
 * Wires the placeholder holder's three text fields to the layout by id. No click handlers are
 * attached here, because the holder sets its own card listener in bind. unbind clears the fields
 * and throws if it is called twice.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carscards;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qihoo.dr.community.AppResources;

public class EmptyCarsCardsItemViewHolder_ViewBinding implements Unbinder {
  private EmptyCarsCardsItemViewHolder target;

  public EmptyCarsCardsItemViewHolder_ViewBinding(EmptyCarsCardsItemViewHolder target, View source) {
    this.target = target;
    // Each lookup throws if the id is missing or the view is not a TextView.
    target.mCarNumberTextView = Utils.findRequiredViewAsType(source, AppResources.ViewIds.car_number, "field 'mCarNumberTextView'", TextView.class);
    target.mModelTextView = Utils.findRequiredViewAsType(source, AppResources.ViewIds.car_model, "field 'mModelTextView'", TextView.class);
    target.mTagTextView = Utils.findRequiredViewAsType(source, AppResources.ViewIds.tag_text, "field 'mTagTextView'", TextView.class);
  }

  public void unbind() {
    EmptyCarsCardsItemViewHolder target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mCarNumberTextView = null;
    target.mModelTextView = null;
    target.mTagTextView = null;
  }
}
