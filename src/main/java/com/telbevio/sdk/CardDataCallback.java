package com.telbevio.sdk;

import com.telbevio.sdk.ui.MessageHandler;

/**
 * Answer of the flyer's coupon request: the CardResult goes to the flyer's handler as message 17
 * (shown redeemed), a failure as message -1 (error toast). Registering for a flyer card is
 * answered the same way ({@link RegisterCallback}).
 */
public class CardDataCallback implements ApiCallback {

    private MessageHandler handler;

    public CardDataCallback(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // Only the parsed data of the answer goes with message 17. The error path below passes the
        // whole ApiResponse instead.
        handler.sendMessage(handler.obtainMessage(17, response.getData()));
    }

    @Override
    public final void onError(ApiResponse response) {
        // Message -1 carries the whole ApiResponse, not its data.
        handler.sendMessage(handler.obtainMessage(-1, response));
    }

}
