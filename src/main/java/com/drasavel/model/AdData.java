package com.drasavel.model;

import java.util.List;

/**
 * One ad network of the config and its units.
 */
public class AdData {

    /**
     * MediationConfig.getUnits matches this id against the selected network ids.
     */
    public int networkId;
    public String appId;
    public String publisherId;
    public String consentFlag;
    public List<AdUnit> units;
}
