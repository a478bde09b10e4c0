package com.drasavel.model;

import java.util.List;

/**
 * Mediation config: the server that selects and counts, how long the networks may load, and the
 * networks with their units.
 */
public class MediationConfig {

    /** Base URL for select, impression and click. */
    public String host;
    /** 1 turns on the request log. */
    public int debug;
    /** Seconds the networks may take to load before the selection. */
    public int cacheTimeout;
    public List<AdData> networks;

    /**
     * The units of a network, in the order they are tried; null for an unknown network.
     */
    public List<AdUnit> getUnits(Integer networkId) {
        for (AdData data : networks) {
            // networkId must not be null, since it is unboxed for this comparison.
            if (data.networkId == networkId) {
                return data.units;
            }
        }
        return null;
    }

    /**
     * The last attempt index, which takes each network's last unit: one attempt per unit of the
     * network that has the most.
     */
    public int getMaxAttempts() {
        int units = 0;
        for (AdData data : networks) {
            units = Math.max(units, data.units.size());
        }
        // networks and every units list must be set. Networks with 3 and 1 units give 2, and no
        // networks give -1.
        return units - 1;
    }
}
