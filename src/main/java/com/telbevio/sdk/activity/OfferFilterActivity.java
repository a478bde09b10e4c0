/*
 * Shows the offer filter screen, where the user picks a category and a location from single-choice
 * lists, brands and offer types from multi-choice lists, and a sort direction for each sort
 * option. initTopMenu finds the five list views, and onPostInit asks the stored settings to load
 * the filter through a callback that holds this activity. Each bind method gives one list its
 * adapter, marks the current choice and attaches that list's listener. The chosen FilterState sits
 * in the filter field, which setFilter fills and finish hands back to the caller.
 */
package com.telbevio.sdk.activity;

import android.content.Intent;
import android.view.Menu;

import com.telbevio.sdk.CategoryAdapter;
import com.telbevio.sdk.FilterState;
import com.telbevio.sdk.LocationAdapter;
import com.telbevio.sdk.OfferBrandListener;
import com.telbevio.sdk.OfferCategory;
import com.telbevio.sdk.OfferCategoryListener;
import com.telbevio.sdk.OfferFilterLoadCallback;
import com.telbevio.sdk.OfferInfo;
import com.telbevio.sdk.OfferLocationListener;
import com.telbevio.sdk.OfferType;
import com.telbevio.sdk.OfferTypeListener;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.SortConfig;
import com.telbevio.sdk.SortOption;
import com.telbevio.sdk.ZeeApplication;
import com.telbevio.sdk.ui.CheckedListView;
import com.telbevio.sdk.ui.CompoundListView;
import com.telbevio.sdk.ui.DualCheckedListView;
import com.telbevio.sdk.ui.MenuMode;
import com.telbevio.sdk.ui.MenuType;
import com.telbevio.sdk.ui.RadioListView;

import java.util.Collections;
import java.util.List;

public class OfferFilterActivity extends AbstractActivity {

    /**
     * Null until setFilter is called; finish sends a result only when it is set.
     */
    private FilterState filter;
    private CheckedListView brandList;
    private CheckedListView typeList;
    private RadioListView locationList;
    private RadioListView categoryList;
    private DualCheckedListView sortingList;

    /**
     * The four item listeners are built once with this activity and reused each time a list is
     * bound again.
     */
    private CompoundListView.OnItemClickListener locationListener = new OfferLocationListener(this);
    private CompoundListView.OnItemClickListener categoryListener = new OfferCategoryListener(this);
    private CompoundListView.OnItemClickListener brandListener = new OfferBrandListener(this);
    private CompoundListView.OnItemClickListener typeListener = new OfferTypeListener(this);

    @Override
    protected final int getLayoutResId() {
        // Resources are found by name at runtime through ResourceHelper, so a layout named
        // offer_filter must exist under that name.
        return ResourceHelper.getResourceId(this, "layout", "offer_filter");
    }

    @Override
    protected final void initTopMenu() {
        super.initTopMenu();
        // The bind methods read these fields, so initTopMenu must run before any of them; each
        // cast fails if the layout holds a view of another type under that id.
        brandList    = (CheckedListView) findViewById(ResourceHelper.getId(this, "offerFilterBrand"));
        typeList     = (CheckedListView) findViewById(ResourceHelper.getId(this, "offerFilterType"));
        locationList = (RadioListView) findViewById(ResourceHelper.getId(this, "offerFilterLocation"));
        categoryList = (RadioListView) findViewById(ResourceHelper.getId(this, "offerFilterCategory"));
        sortingList  = (DualCheckedListView) findViewById(ResourceHelper.getId(this, "offerFilterSorting"));
        // Registers the radio group and its down and up button ids with the sorting list;
        // OfferFilterSortAdapter looks up the same three names in each row.
        sortingList.setCheckedItemIds(
                ResourceHelper.getId(this, "offerFilterSortGroup"),
                ResourceHelper.getId(this, "offerFilterSortDown"),
                ResourceHelper.getId(this, "offerFilterSortUp"));
        this.topMenu.setMenuType(MenuType.NON_LOGINED, MenuMode.NO_POINTS);
    }

    @Override
    protected final void onPostInit() {
        ZeeApplication.getSettings().loadOfferFilter(new OfferFilterLoadCallback(this));
    }

    /**
     * Both menu callbacks return false, so Android shows no options menu on this screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Leaving the screen hands the chosen filter back to the offers list.
     */
    @Override
    public void finish() {
        // Without a filter no result is set, and the caller gets the default RESULT_CANCELED with
        // no data.
        if (filter != null) {
            setResult(RESULT_OK, new Intent().putExtra(FeaturedOffersActivity.FILTER_EXTRA, filter));
        }
        super.finish();
    }

    /**
     * Static accessors let other classes read and replace the private filter of a given activity.
     */
    public static FilterState getFilter(final OfferFilterActivity fa) {
        return fa.filter;
    }

    public static void setFilter(final OfferFilterActivity fa, final FilterState filter) {
        fa.filter = filter;
    }

    public final void bindCategories(final List<OfferCategory> categories, final OfferCategory selectedCategory) {
        CategoryAdapter categoryAdapter = new CategoryAdapter(this, this, 0, categories);
        this.categoryList.setAdapter(categoryAdapter);
        // binarySearch needs categories sorted by the natural order of OfferCategory; for [A, B,
        // C] with B selected pos is 1, and a category missing from the list gives a negative pos,
        // such as -1 when it would sort first.
        int pos = Collections.binarySearch(categories, selectedCategory);
        this.categoryList.setItemChecked(pos, true);
        this.categoryList.setOnItemClickListener(this.categoryListener);
    }

    public final void bindLocations(final List<OfferInfo> locations, final OfferInfo selectedLocation) {
        LocationAdapter locationAdapter = new LocationAdapter(this, this, 0, locations);
        this.locationList.setAdapter(locationAdapter);
        // Same rule as for categories: locations must be sorted by the natural order of OfferInfo,
        // and a missing selection gives a negative pos.
        int pos = Collections.binarySearch(locations, selectedLocation);
        this.locationList.setItemChecked(pos, true);
        this.locationList.setOnItemClickListener(this.locationListener);
    }

    public final void bindTypes(final List<OfferType> types, List<OfferType> selectedTypes) {
        // The checked types go to the adapter before it is attached, so the first rendering
        // already shows them.
        OfferFilterTypeAdapter typeAdapter = new OfferFilterTypeAdapter(this, this, 0, types);
        typeAdapter.setCheckedItems(selectedTypes);
        this.typeList.setAdapter(typeAdapter);
        this.typeList.setOnItemClickListener(this.typeListener);
    }

    public static void bindBrands(final OfferFilterActivity fa, final List brands, final List selectedBrands) {
        // Unlike the other bind methods, this one is static and takes the activity as a parameter;
        // the raw brand lists are read as OfferBrand by the adapter.
        OfferFilterBrandAdapter brandAdapter = new OfferFilterBrandAdapter(fa, fa, 0, brands);
        brandAdapter.setCheckedItems(selectedBrands);
        fa.brandList.setAdapter(brandAdapter);
        fa.brandList.setOnItemClickListener(fa.brandListener);
    }

    public static void bindSorting(final OfferFilterActivity fa, final SortConfig state) {
        // The options list is changed in place: before the adapter renders it, each option's title
        // is replaced with the string resource named by its titleKey.
        List<SortOption> sortOptions = state.options;
        // Поиск описания
        for (SortOption sort : sortOptions) {
            sort.title = ResourceHelper.getString(fa, sort.titleKey);
        }
        OfferFilterSortAdapter brandAdapter = new OfferFilterSortAdapter(fa, fa, 0, sortOptions);
        fa.sortingList.setAdapter(brandAdapter);
    }

}
