package com.drasavel.internal;

import android.os.Handler;
import android.os.Message;

import ads.Ad;
import logging.Logger;

/**
 * This abstract class should be a part of each controller in case
 * with different type of ads. It is also defines basic flow of an ad.
 */

abstract class BaseAdController implements Ad, Handler.Callback {
    private static final AppExecutors SHARED_EXECUTORS = new AppExecutors();

    /**
     * All controllers share one AppExecutors, so they use the same single-thread and six-thread
     * pools.
     */
    protected AppExecutors executors = SHARED_EXECUTORS;

    private AdListener listener;

    private Logger logger = Logger.forClass(this.getClass());

    /**
     * The state is a plain field written from worker, main and network-callback threads without
     * synchronization.
     */
    private int state = AdState.IDLE;


    int getState() {
        return state;
    }

    void setState(int state) {
        logger.debug("setting state " + state);
        this.state = state;
    }

    boolean isCached() {
        return state == AdState.CACHED;
    }

    /**
     * Marks the ad as cached and notifies the listener.
     */
    protected Runnable cachedCallback() {
        // The state is set before the listener is notified, so a listener that calls isCached sees
        // true.
        return new Runnable() {
            @Override
            public void run() {
                state = AdState.CACHED;
                if (listener != null) {
                    listener.onAdCached();
                }
            }
        };
    }
    /**
     * This callback is invoked when there is no ad or an error occurred
     *
     * @param cause shows error.
     */
    protected Runnable failedCallback(final Throwable cause) {
        // The controller returns to IDLE, so a later cache call starts a fresh selection instead
        // of being ignored as CACHING.
        return new Runnable() {
            @Override
            public void run() {
                state = AdState.IDLE;
                logger.debug("IDLE");
                logger.event(51, "idle");
                if (listener != null) {
                    listener.onAdFailed(cause);
                }
            }
        };
    }
    /**
     * Marks the controller as ready and notifies the listener.
     */
    protected Runnable readyCallback() {
        // READY means adapters exist; it does not mean an ad is cached, so isAdLoaded stays false
        // in this state.
        return new Runnable() {
            @Override
            public void run() {
                state = AdState.READY;
                logger.event(52, "ready");
                if (listener != null) {
                    listener.onAdReady();
                }
            }
        };
    }

    protected Runnable openedCallback() {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        };
    }

    protected Runnable dismissedCallback() {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        };
    }

    protected Runnable closedCallback() {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        };
    }

    protected Runnable clickedCallback() {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        };
    }

    protected Runnable leftApplicationCallback() {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLeftApplication();
                }
            }
        };
    }

    boolean isReady() {
        return state == AdState.READY;
    }

    void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Returning false tells the Handler this callback did not consume the message.
     */
    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    /**
     * These are plain int constants; getState returns one of these values.
     */
    interface AdState {
        /**
         * Default state. Also means failed
         */
        int IDLE = 0;

        int READY = 1;

        /**
         * Caching something to show
         */
        int CACHING = 2;

        /**
         * Everything is cached and ready to show
         */
        int CACHED = 3;

        /**
         * Displayed but not dismissed
         */
        int SHOWING = 4;
    }
}
