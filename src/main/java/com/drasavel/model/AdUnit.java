package com.drasavel.model;

/**
 * One placement of a network: the mediation's own id and the network's id for it.
 */
public class AdUnit {

    public String id;
    public String name;
    public String unitId;
}
