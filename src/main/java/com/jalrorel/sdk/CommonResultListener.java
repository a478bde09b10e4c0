/*
 * Records the result given to onResult and then, per the action chosen at construction, does
 * nothing, passes the Integer result to Utils.processRateMe, or calls notifyAuthorized on the
 * profile result if that profile is still the active one. The action runs on the caller's thread
 * or on a new one, and waitResult polls until onResult has been called.
 */
package com.jalrorel.sdk;

class CommonResultListener implements OnResultListener, Runnable {
    public static final int RESULT_ACTION_NONE = 0;
    public static final int RESULT_ACTION_RATE_ME = 1;
    public static final int RESULT_ACTION_AUTH_NOTIFY = 2;

    private int resultAction;
    private boolean separateThread = false;
    /**
     * Volatile and set only after oResult is written, so a thread that sees it true also sees the
     * stored result.
     */
    private volatile boolean bOnResultCalled = false;
    private Object oResult = null;

    public CommonResultListener() {
        super();
        resultAction = RESULT_ACTION_NONE;
    }

    public CommonResultListener(int action, boolean separate) {
        super();
        this.resultAction = action;
        this.separateThread = separate;
    }

    public void onResult(Object result) {
        oResult = result;
        if (resultAction != RESULT_ACTION_NONE) {
            if (separateThread) {
                new Thread(this).start();
                Thread.yield();
            } else {
                run();
            }
        }
        // With a synchronous action the flag is set after the action finishes; with a separate
        // thread it may be set before the action has run.
        bOnResultCalled = true;
    }

    public boolean hasResult() {
        return bOnResultCalled;
    }

    public Object getResult() {
        return oResult;
    }

    public Object waitResult(long dTimeout) {
        // A timeout of -1 waits without limit; a timeout such as 500 polls with Utils.sleep(10)
        // between checks and gives up after about 500 ms, returning whatever is stored, which is
        // null if onResult never came.
        long dStart = dTimeout == -1 ? -1 : System.currentTimeMillis();
        while (hasResult() == false && (dTimeout == -1 || Math.abs(System.currentTimeMillis() - dStart) < dTimeout)) {
            Utils.sleep(10);
        }
        return getResult();
    }

    public Object waitResult() {
        return waitResult(-1);
    }

    public void run() {
        switch (resultAction) {
        case RESULT_ACTION_RATE_ME:
            if (oResult != null) {
                try {
                    Utils.processRateMe(((Integer) oResult).intValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        case RESULT_ACTION_AUTH_NOTIFY:
            if (oResult != null) {
                YourCraftProfile prof = (YourCraftProfile) oResult;
                // Holding the PROFILES lock keeps the active-profile check and the notify together
                // with respect to other code locking the same object.
                synchronized (ProfileManager.PROFILES) {
                    if (prof == ProfileManager.getActiveProfile()) {
                        prof.notifyAuthorized();
                    }
                }
            }
            break;
        }
    }
}
