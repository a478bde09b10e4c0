/*
 * Runs a Flyer's network steps on the thread whose looper it was built on. setRequest stores the
 * request data before a REGISTER or EMAIL message is sent. REGISTER opens a loading dialog. The
 * error (-1), CARD_SUCCESS and PUSH_REWARD_SUCCESS messages close it, and the last two also switch
 * the Flyer to its redeemed layout.
 */
package com.telbevio.sdk.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telbevio.sdk.ApiClient;
import com.telbevio.sdk.ApiResponse;
import com.telbevio.sdk.CardDataCallback;
import com.telbevio.sdk.CardRequest;
import com.telbevio.sdk.CardResult;
import com.telbevio.sdk.EmailCallback;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.RegisterCallback;
import com.telbevio.sdk.RegisterRequest;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.TelbeVio;

public final class MessageHandler extends Handler {
    static final int REGISTER = 12;
    static final int EMAIL = 13;
    static final int CARD_REQUEST = 16;
    static final int CARD_SUCCESS = 17;
    static final int PUSH_REWARD_SUCCESS = 18;

    private LoadingDialog progressDialog;
    private Flyer flyer;
    private int cardId = -1;
    private String email;
    private String name;
    /**
     * Set from arg1 of a PUSH_REWARD_SUCCESS message and used as the coupon id of the next
     * CARD_REQUEST; it stays -1 until then.
     */
    private int rewardId = -1;

    MessageHandler(Flyer flyer) {
        this.flyer = flyer;
    }

    public final void setRequest(int cardId, String name, String email) {
        this.cardId = cardId;
        this.name = name;
        this.email = email;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            // -1 signals failure, and obj must hold the ApiResponse that the error toast is built
            // from.
            case -1:
                dismissProgress();
                ApiResponse response = (ApiResponse) message.obj;
                Toast toast = ResourceHelper.createErrorToast(flyer.getContext(), response);
                toast.show();
                break;
            case REGISTER:
                progressDialog = LoadingDialog.show(flyer.getContext());
                String ename = name;
                String email = this.email;
                // Reads the fields saved by setRequest, so setRequest has to come before REGISTER
                // is sent.
                RegisterRequest request = new RegisterRequest(cardId, TelbeVio.isAuthorized());
                request.setName(ename);
                request.setEmail(email);
                request.setCallback(new RegisterCallback(this));
                RequestManager.getInstance().sendRequest(request);
                break;
            case EMAIL:
                // name goes as the first argument and email as the second; no dialog is opened or
                // closed here.
                String mail =  name;
                String mail2 = this.email;
                ApiClient.getInstance().sendEmail(mail, mail2, new EmailCallback(this));
                break;
            case CARD_REQUEST:
                int cuponId = rewardId;
                CardRequest cardRequest = new CardRequest(cuponId);
                cardRequest.setCallback(new CardDataCallback(this));
                RequestManager.getInstance().sendRequest(cardRequest);
                break;
            case CARD_SUCCESS:
                dismissProgress();
                CardResult result = (CardResult) message.obj;
                flyer.showRedeemed();
                break;
            case PUSH_REWARD_SUCCESS:
                rewardId = message.arg1;
                dismissProgress();
                flyer.showRedeemed();
                break;
        }
    }

    /**
     * Clearing the field makes a second dismiss do nothing, for example when an error follows a
     * success.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
