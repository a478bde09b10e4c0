package com.telbevio.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * The single choices of the offer filter: sort option (with the directions of all options), and
 * location.
 */
public class FilterSelection implements Serializable {

    private static final long serialVersionUID = 1L;

    public SortOption selectedSort;
    /**
     * FilterState.fromJson sets this to the same list the sort configuration holds, not to a copy.
     */
    public List<SortOption> sortOptions;
    public OfferInfo selectedOfferInfo;
}
