/*
 * Callback pair for a choice that the user either confirms or cancels.
 */
package com.qihoo.drive;

public interface ActionListener {

    void onConfirm();

    void onCancel();
}
