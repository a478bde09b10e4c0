/*
 * Turns every AdResponse into a new MediationAd and logs each call. It holds no other state, so
 * every create call yields a separate controller.
 */
package com.drasavel.internal;

import ads.Ad;
import ads.AdFactory;
import logging.Logger;

import com.drasavel.model.AdResponse;

/**
 * Java default implementation of {@link AdFactory}
 */

public class DefaultAdFactory implements AdFactory {

    Logger logger = Logger.forClass(this.getClass());

    @Override
    public Ad create(AdResponse adResponse) {
        logger.debug("Factory Implementation");
        return new MediationAd(adResponse);
    }
}
