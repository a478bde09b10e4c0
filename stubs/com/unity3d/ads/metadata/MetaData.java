package com.unity3d.ads.metadata;

import android.content.Context;

/** Stand-in for the Unity Ads SDK (plain ad service standin.PlainAdService, no real ads): settings such as consent. */
public class MetaData {

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
    }

    /**
     * Does nothing here; Unity Ads applies the set values on commit.
     */
    public void commit() {
    }
}
