package com.telbevio.sdk;

import com.telbevio.sdk.activity.OfferFilterActivity;

import java.util.List;

/**
 * Shows the loaded offer filter catalogue with what is chosen of it. A filter the screen already
 * holds (chosen before) is kept; otherwise the loaded one, with nothing chosen, becomes the
 * screen's filter.
 */
public final class OfferFilterLoadCallback implements ApiCallback {

    private OfferFilterActivity activity;

    public OfferFilterLoadCallback(OfferFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // Only the first load sets the filter. On later loads the held filter and its choices win,
        // and the loaded data is not used.
        if (OfferFilterActivity.getFilter(activity) == null) {
            OfferFilterActivity.setFilter(activity, (FilterState) response.getData());
        }
        FilterState filter = OfferFilterActivity.getFilter(activity);
        FilterSelection selection = filter.getFilterState();

        // id -1 stands for "none chosen": it is in no list, so no row is checked
        List<OfferCategory> categories = filter.getCategories();
        activity.bindCategories(filter.getCategoryList(),
                categories.isEmpty() ? new OfferCategory(-1, "") : categories.get(0));
        // An OfferInfo with id -1 stands for no chosen location, so no row is checked.
        activity.bindLocations(filter.getLocationList(),
                selection.selectedOfferInfo != null ? selection.selectedOfferInfo : new OfferInfo(-1, "", -1, -1));
        activity.bindTypes(filter.getTypeList(), filter.getTypes());
        OfferFilterActivity.bindBrands(activity, filter.getBrandList(), filter.getBrands());
        OfferFilterActivity.bindSorting(activity, filter.getSortConfig());
    }

    @Override
    public final void onError(ApiResponse response) {
        // On error nothing is bound, and the held filter stays as it was.
        ResourceHelper.createErrorToast(activity, response).show();
    }

}
