/*
 * Paged list of offers that the user can narrow through OfferFilterActivity. The filter result
 * arrives in onActivityResult, and applyFilter copies it into the selected ids and id lists.
 * loadPage turns those fields into an OffersRequest of 10 items per page, whose
 * OffersResponseCallback is created with this activity. loadContent and onRefresh clear the
 * adapter and start again from page 0. The static accessors and static loadPage give code outside
 * the class access to the private adapter, dialog and paging.
 */
package com.telbevio.sdk.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.ListView;

import com.telbevio.sdk.FilterSelection;
import com.telbevio.sdk.FilterState;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.OfferInfo;
import com.telbevio.sdk.OfferItem;
import com.telbevio.sdk.OfferItemClickListener;
import com.telbevio.sdk.OffersAdapter;
import com.telbevio.sdk.OffersAdapterCallback;
import com.telbevio.sdk.OffersLoadCallback;
import com.telbevio.sdk.OffersRequest;
import com.telbevio.sdk.OffersResponseCallback;
import com.telbevio.sdk.RequestManager;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.SortOption;
import com.telbevio.sdk.ZeeApplication;
import com.telbevio.sdk.ui.MenuMode;
import com.telbevio.sdk.ui.MenuType;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity shows the list of featured offers.
 */
public class FeaturedOffersActivity extends AbstractActivity
{
    /**
     * Request code that ties onActivityResult to the filter screen started from onFilterClick.
     */
    private static final int FILTER_CODE = 1323;

    static final String FILTER_EXTRA = "filter";

    private ListView listView;

    /**
     * -1 means no selection; loadPage sends a value only when it differs from -1, and a game id is
     * sent only together with a category.
     */
    private int selectedCategoryId = -1;
    private int selectedGameId = -1;
    private int selectedSortId = -1;
    /**
     * null until a filter is applied; while null, loadPage leaves the matching request option
     * unset.
     */
    private List<Integer> categoryIds;
    private List<Integer> typeIds;
    private List<SortOption> sortOptions;
    private int imageWidth;
    private int imageHeight;
    private OffersAdapter adapter;
    private LoadingDialog loadingDialog;
    public FilterState offerFilter;

    public static OffersAdapter getAdapter( FeaturedOffersActivity activity ) {
        return activity.adapter;
    }

    public static LoadingDialog getLoadingDialog( FeaturedOffersActivity activity ) {
        return activity.loadingDialog;
    }

    @Override
    protected final int getLayoutResId() {
        return ResourceHelper.getResId( this, "layout", "featured_offers" );
    }

    @Override
    protected final void onPostInit() {
        super.onPostInit();
        // listen application settings load callback
        ZeeApplication.getSettings().addCallback( new OffersLoadCallback( this ) );
    }

    /**
     * Applies filter state.
     *
     * @param filter filter state to apply
     */
    public static void applyFilter( FeaturedOffersActivity activity, FilterState filter ) {
        activity.applyFilter( filter );
    }

    private void applyFilter( FilterState filter ) {
        if ( filter != null ) {
            FilterSelection filterState = filter.getFilterState();
            // Every field is overwritten, so a filter without a selected offer resets category and
            // game to -1; a null filter leaves the previous state in place.
            selectedSortId = filterState.selectedSort != null ? filterState.selectedSort.id : -1;
            sortOptions = filterState.sortOptions;
            categoryIds = toIdList( filter.getCategories() );
            typeIds = toIdList( filter.getTypes() );
            selectedCategoryId = -1;
            selectedGameId = -1;
            OfferInfo offerInfo = filterState.selectedOfferInfo;
            if ( offerInfo != null ) {
                selectedCategoryId = offerInfo.categoryId;
                selectedGameId = offerInfo.getGameId();
            }

        }
    }

    /**
     * Maps items to their ids in order and keeps duplicates, so items with ids 4, 9 and 4 give [4,
     * 9, 4]. A null list gives null, which leaves that request option unset; an empty list gives
     * an empty one.
     */
    private static List<Integer> toIdList( List<? extends OfferItem> items ) {
        List<Integer> result = null;
        if ( items != null ) {
            int size = items.size();
            result = new ArrayList<Integer>( size );
            for ( OfferItem item : items ) {
                Integer id = item.id;
                result.add( id );
            }
        }
        return result;
    }


    @Override
    protected final void initTopMenu() {
        super.initTopMenu();

        // init list view and adapter
        listView = (ListView)findViewById( ResourceHelper.getResId( this, "featuredList" ) );

        adapter = new OffersAdapter( this );
        listView.setAdapter( adapter );

        Resources resources = getResources();

        // Pixel sizes are read once here and sent with every page request.
        imageWidth = resources.getDimensionPixelSize( ResourceHelper.getResId( this, "dimen", "offer_large_image_width" ) );
        imageHeight = resources.getDimensionPixelSize( ResourceHelper.getResId( this, "dimen", "offer_large_image_height" ) );

        topMenu.setMenuType( MenuType.NON_LOGINED, MenuMode.FILTER );
    }

    @Override
    protected final void setupListeners() {
        super.setupListeners();

        adapter.setCallback( new OffersAdapterCallback( this ) );

        listView.setOnItemClickListener( new OfferItemClickListener( this ) );
    }

    @Override
    public final void onRefresh() {
        loadContent();
    }

    /**
     * The chosen filter comes back in the result (OfferFilterActivity.finish) into the public
     * offerFilter field, which onActivityResult applies on RESULT_OK.
     */
    @Override
    public final void onFilterClick() {
        Intent intent = new Intent( getApplicationContext(), OfferFilterActivity.class );
        startActivityForResult( intent, FILTER_CODE );
    }

    @Override
    protected final void loadContent() {
        adapter.clear();
        loadPage( 0 );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if ( requestCode == FILTER_CODE ) {
            if ( resultCode == RESULT_OK ) {
                // The chosen filter is read under FILTER_EXTRA and kept in offerFilter. The
                // adapter's load-more state is switched off before the list is cleared and
                // reloaded from page 0.
                offerFilter = (FilterState)data.getSerializableExtra( FILTER_EXTRA );
                applyFilter( offerFilter );
                // load fresh data
                adapter.setLoadMore( false );
                adapter.clear();
                loadPage( 0 );
            }
        }
    }

    public static void loadPage( FeaturedOffersActivity activity, Integer pageNumber ) {
        activity.loadPage( pageNumber );
    }

    private void loadPage( Integer pageNumber ) {
        // Page size is fixed at 10; pageNumber comes from the caller, 0 for a fresh load.
        OffersRequest request = new OffersRequest( 10, pageNumber );
        request.setImageSize( imageWidth, imageHeight );

        if ( sortOptions != null ) {
            request.setSortOptions( sortOptions );
        }

        if ( categoryIds != null ) {
            request.setCategoryIds( categoryIds );
        }

        if ( typeIds != null ) {
            request.setTypeIds( typeIds );
        }

        // Only the category is checked, so a category of 5 with a game id of -1 still sends both
        // values.
        if ( selectedCategoryId != -1 ) {
            request.setGameAndCategory( selectedGameId, selectedCategoryId );
        }

        if ( selectedSortId != -1 ) {
            request.setSortId( selectedSortId );
        }

        // show progress indicator
        loadingDialog = LoadingDialog.create( this );
        // A new dialog is made for each page request and stored where getLoadingDialog returns it;
        // it is cancelable, so the user can dismiss it before the response arrives.
        loadingDialog.setCancelable( true );

        OffersResponseCallback callback = new OffersResponseCallback( this );
        request.setCallback( callback );

        // send request
        RequestManager.getInstance().enqueue( request );
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the latest dialog is held, and the field is null if no page has been requested yet.
        if ( loadingDialog != null ) {
            loadingDialog.dismiss();
        }
    }

}
