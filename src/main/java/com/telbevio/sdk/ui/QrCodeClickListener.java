/*
 * Receives the QR image URL when a loaded QR image is clicked.
 */
package com.telbevio.sdk.ui;

public interface QrCodeClickListener {

    void onCodeClick(String code);

}
