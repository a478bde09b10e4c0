package com.telbevio.sdk;

import com.telbevio.sdk.ui.MessageHandler;

/**
 * Answer of sending the flyer's name and e-mail address: on success the flyer's handler shows the
 * card redeemed (message 17, no coupon with it), a failure goes to it as message -1 (error toast).
 */
public final class EmailCallback implements ApiCallback {

    private MessageHandler handler;

    public EmailCallback(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // Unlike CardDataCallback, no object goes with 17 here, so the handler must accept a null
        // obj.
        handler.sendEmptyMessage(17);
    }

    @Override
    public final void onError(ApiResponse response) {
        handler.sendMessage(handler.obtainMessage(-1, response));
    }

}
