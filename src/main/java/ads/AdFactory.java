package ads;

import com.drasavel.model.AdResponse;

/**
 * Builds the ad controller for a config from the mediation server.
 */
public interface AdFactory {

    /**
     * Called once per init, and only with a config that is not null.
     */
    Ad create(AdResponse adResponse);
}
