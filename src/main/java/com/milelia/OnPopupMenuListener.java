/*
 * Callbacks from PopupMenu for dismissal and for the position of a tapped item.
 */
package com.milelia;

public interface OnPopupMenuListener {

    void onDismiss();

    void onItemSelected(PopupMenu menu, int position);
}
