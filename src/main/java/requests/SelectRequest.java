package requests;

import java.util.List;

/**
 * Asks the mediation server which networks should show, given the units that have an ad ready.
 */
public class SelectRequest {

    public final List<Integer> units;

    public SelectRequest(List<Integer> units) {
        // The list is kept as passed, not copied, so the caller's later changes show through.
        this.units = units;
    }
}
