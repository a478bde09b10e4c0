package com.jalrorel.sdk;

/**
 * Runs the SDK's actions by code: startAction on a thread of its own, action on the caller's.
 * <ul>
 * <li>1 server device accounts: the tree holds no account sync, so the action only ends the
 * synchronization state that initYourCraftProfile set.</li>
 * <li>4 a YourCraft server call, data = {profile, Integer action, params, callback data}.</li>
 * <li>6, 11 defence actions (HCLib.dfnc_FakeCheck, HCLib.init on Android): like the other
 * defence hooks of this SDK they have no body here.</li>
 * <li>8 autologin with the last saved YourCraft login.</li>
 * <li>9 session authorization of the logged-in profile just activated.</li>
 * <li>10 download of the server-side properties.</li>
 * </ul>
 */
final class ActionThread extends Thread {

    private final byte code;
    private final Object data;

    private ActionThread(byte code, Object data) {
        this.code = code;
        this.data = data;
    }

    static final void startAction(byte code, Object data) {
        new ActionThread(code, data).start();
        // yield only gives the new thread a chance to start first; it guarantees no order.
        Thread.yield();
    }

    static final void action(byte code, Object data) {
        switch (code) {
            case 1:
                YourCraftProfile.bServerDeviceAccountsSynchronization = false;
                break;
            case 4: {
                // For code 4, data must be an Object[4] in the documented order; any other shape
                // throws ClassCastException, which run catches but direct callers of action get.
                final Object[] args = (Object[]) data;
                ((YourCraftProfile) args[0]).callServerFunction(((Integer) args[1]).intValue(), args[2], args[3]);
                break;
            }
            case 8:
                YourCraftProfile.autologin();
                break;
            case 9:
                YourCraftProfile.autoauth();
                break;
            case 10:
                HCLib.downloadServerParams();
                break;
            // Codes 6 and 11, and any unknown code, do nothing.
            default:
                break;
        }
    }

    public void run() {
        try {
            action(code, data);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
