package com.telbevio.sdk;

import com.telbevio.sdk.ui.AbstractBar;

/**
 * Shows the freshly loaded name and score on the bar.
 */
public final class ScoreCallback implements ApiCallback {

    private AbstractBar bar;

    public ScoreCallback(AbstractBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        BarInfo barInfo = (BarInfo) response.getData();
        // Without data the bar keeps its old score and text.
        if (barInfo != null) {
            bar.score = barInfo.getScore();
            bar.bindBarInfo(barInfo);
        }
    }

}
