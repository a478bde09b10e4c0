// Stand-in for the Android licensing client (com.android.vending.licensing, the app's own six-argument
// variant): the policy handed to the checker. The licence server can't be reached and the stand-in's
// checker always refuses, so the policy is never asked for a decision.
package com.android.vending.licensing;

import android.content.Context;

import java.util.Hashtable;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator, Hashtable table,
            byte[] key, byte[] value, byte[] resultKey) {
    }
}
