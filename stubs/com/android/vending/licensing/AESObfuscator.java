// Stand-in for the Android licensing client (com.android.vending.licensing): the obfuscator a policy is
// built with. The stand-in's policy stores no licence answer, so there is nothing to obfuscate.
package com.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
