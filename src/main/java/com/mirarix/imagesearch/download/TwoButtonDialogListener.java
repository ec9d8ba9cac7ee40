/*
 * Dialog callback: onOk gets the checkbox state, onCancel gets nothing.
 */
package com.mirarix.imagesearch.download;

public interface TwoButtonDialogListener {
    void onOk(boolean checkboxChecked);

    void onCancel();
}
