package requests;

/**
 * Tells the mediation server that the ad of a unit was clicked.
 */
public class ClickRequest {

    /**
     * A click carries only the unit; unlike an impression, it names no network.
     */
    public final int unitId;

    public ClickRequest(int unitId) {
        this.unitId = unitId;
    }
}
