package com.drasavel.internal.adapter;

import com.drasavel.model.AdData;

/**
 * The app has no code for the Yandex network, so every load reports a failure and
 * the round goes on with the other networks.
 */
public class YandexAdapter extends BaseAdAdapter {

    public YandexAdapter(AdData config, AdAdapterListener listener) {
        super(config, listener);
    }

    @Override
    protected void loadAd(String code) {
        // Fails at once from loadAd with code 0, so show and destroy have nothing to act on.
        notifyFailed(0);
    }

    @Override
    public void show() {
    }

    @Override
    public void destroy() {
    }
}
