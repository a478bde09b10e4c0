package com.telbevio.sdk;

import com.telbevio.sdk.ui.MessageHandler;

/**
 * Answer of registering for a flyer card: the coupon it gave (a CardResult) goes to the flyer's
 * handler as message 17 (shown redeemed), a failure as message -1 (error toast), as for
 * {@link CardDataCallback}.
 */
public final class RegisterCallback extends CardDataCallback {

    /**
     * Delivery to the handler is all CardDataCallback's; this class adds only its type.
     */
    public RegisterCallback(MessageHandler handler) {
        super(handler);
    }
}
