package com.drasavel.model;

import java.util.List;

/**
 * The networks the server picked to show, best first.
 */
public class SelectedNetworks {

    /**
     * Each id is looked up with MediationConfig.getUnits, and an unknown id gives null.
     */
    public List<Integer> networkIds;
}
