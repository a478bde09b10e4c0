package requests;

/**
 * Tells the mediation server that a network showed the ad of a unit.
 */
public class ImpressionRequest {

    public final int unitId;
    /**
     * The network that showed the ad, alongside the unit it was shown for.
     */
    public final int networkId;

    public ImpressionRequest(int unitId, int networkId) {
        this.unitId = unitId;
        this.networkId = networkId;
    }
}
