/*
 * Shows the seat maps of a train's vehicles: one ViewPager page per vehicle and, when there is
 * more than one vehicle, a horizontal RecyclerView strip of vehicle buttons above it. For the page
 * the pager settles on, four schema images are downloaded through Picasso: a background, free
 * seats, selected seats and occupied seats. Each seat is then drawn as an ImageView placed over
 * the scaled background and filled with a piece cut from the matching seat image. The state
 * travels as a StateIdStore id in the intent, is read back through a SearchViewModel and is saved
 * again in onPause. A refresh task's result runs showSchema again and keeps the vehicle the user
 * was looking at, matched by its number. Both adapters and the page listener read the shared
 * vehicleSchemas list, and showSchema rebuilds all of them together.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellenor.roboto.RobotoButton;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.MemoryPolicy;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.esws.EswsBase.EswsParam;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsGetTicketTrainSchemaResult;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsTicketBgPlacesInfo;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsTicketPlacesDescInfo;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsTicketTrainSchemaInfo;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsTicketVehicleBgSchemaImageInfo;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsTicketVehicleBgSchemaInfo;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.view.PaddedLinearLayout;
import cz.welnorex.jizdnirady.model.TicketTrainSchemaRequest;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

import app.state.SearchViewModel;
import app.state2.ShowPlacesBgParam;
import app.state2.ShowPlacesBgState;
import app.util.DimensionUtils;
import app.util.Logger;
import app.util2.TicketSchemaHelper;
import app.util2.ViewUtils;

import collection.SelectedPlaces;
import store.StateIdStore;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements TaskCallback so that the schema task started in refreshSchema reports back through
 * onTaskCompleted.
 */
public class ShowPlacesBgActivity extends BaseActivityWithActionBar implements TaskCallback {
    /**
     * Receives taps on the strip's vehicle buttons together with the adapter position of the
     * tapped row. onCreate routes it to onPlaceSelected.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static final String LOG_TAG = "ShowPlacesBgActivity";

    /**
     * Holds EswsTicketVehicleBgSchemaInfo objects, one per pager page and per strip button. The
     * same list instance is given to PlacesAdapter, and VehiclePagerAdapter reads it directly, so
     * showSchema clears and refills it in place instead of replacing it.
     */
    public List vehicleSchemas;
    public PlacesAdapter placesAdapter;
    public VehiclePagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public RecyclerView recyclerView;
    public View horPlaceView;
    public View horBackground;
    public View horShadow;

    public SwipeRefreshLayout swipeRefresh;
    public PaddedLinearLayout gridLayout;

    public SearchViewModel viewModel;
    public ShowPlacesBgState state;

    public Context context;
    public CommonApplication appInstance;

    /**
     * Set only by measureItemWidth, which runs only when there are at least two vehicles. With a
     * single vehicle both widths stay 0, and scrollToPositionCentered then uses an offset of 0.
     */
    public int screenWidth;
    public int itemWidth;

    /**
     * Index of the page whose images were last requested. showSchema resets it to -1 so that the
     * first page to settle always starts a load.
     */
    public int currentPage = -1;

    /**
     * Only the id returned by StateIdStore goes into the intent, as the state_id extra. onCreate
     * hands the intent extras to the SavedStateViewModelFactory that backs the SearchViewModel.
     */
    public static Intent createIntent(Context context, ShowPlacesBgParam inputParam) {
        ShowPlacesBgState state = new ShowPlacesBgState(inputParam.getTrainSchemaInfo(),  inputParam.getRefreshRequest());

        String stateId = StateIdStore.INSTANCE.save(state);

        Intent result = new Intent(context, ShowPlacesBgActivity.class);
        result.putExtra("state_id", stateId);
        return result;
    }
    /**
     * Places the button at position so that its left edge sits at screenWidth/2 - itemWidth/2,
     * which centres it on screen. For example, a screen width of 1080 and an item width of 300
     * give an offset of 390, so the button spans pixels 390 to 690.
     */
    private void scrollToPositionCentered(final int position) {
        ((LinearLayoutManager)recyclerView.getLayoutManager()).setSmoothScrollbarEnabled(true);
        ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, screenWidth / 2 - itemWidth / 2);
    }

    @Override
    public String getScreenName() {
        return "ShowPlaces";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_places);
        setTitle(getResources().getString(R.string.show_places_title_activity));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The intent extras, including state_id, are passed as the factory's default arguments, so
        // the ViewModel can look up the state that createIntent stored.
        SavedStateViewModelFactory factory = new SavedStateViewModelFactory(getApplication(), this, getIntent().getExtras());
        viewModel = new ViewModelProvider(this, factory).get(SearchViewModel.class);

        state = (ShowPlacesBgState) viewModel.getState();
        // A null state leaves nothing to show. The return after finish() stops the rest of
        // onCreate from dereferencing state.
        if (state == null) {
            Logger.logError(LOG_TAG, "Could not restore state. ViewModel returned null.");
            finish();
            return;
        }

        Logger.logDebug(LOG_TAG, "Input state: " + state);

        // Later used as the inflation context for measureItemWidth and for the item
        // LinearLayoutManager.
        context = this;
        appInstance = CommonApplication.getInstance();

        vehicleSchemas = new ArrayList<EswsTicketVehicleBgSchemaInfo>();

        viewPager = findViewById(R.id.viewpager);
        recyclerView = findViewById(R.id.recyclerview);
        horPlaceView = findViewById(R.id.view_hor_place);
        horBackground = findViewById(R.id.hor_lv_background);
        horShadow = findViewById(R.id.hor_lv_shadow);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        gridLayout = findViewById(R.id.gridLinLayout);
        // Pull-to-refresh is turned off. The layout is used only as a busy indicator, through
        // setRefreshing in refreshSchema, onTaskCompleted and loadContent.
        swipeRefresh.setEnabled(false);
        styleSwipeRefresh(swipeRefresh);

        // A tap only moves the pager. The page-change listener added in showSchema then updates
        // the highlight, the saved positions and the strip scroll.
        placesAdapter = new PlacesAdapter(vehicleSchemas, (view, position) -> onPlaceSelected(view, position));
        recyclerView.setAdapter(placesAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        }

        // Only the pages next to the current one are instantiated. Those pages get holders but no
        // images, because images are requested only for the page that has settled.
        viewPager.setOffscreenPageLimit(1);

        // Before the first layout pass the grid's width is 0. In that case the first showSchema is
        // postponed to a one-shot global layout callback; otherwise it runs straight away with the
        // same steps.
        if (gridLayout.getWidth() == 0) {
            gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Remove the observer so this runs only once.
                    gridLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // The layout has been measured now.
                    showSchema(state.getTrainSchemaInfo(), null, false);

                    // This must come after showSchema, because showSchema sets the pager adapter
                    // and may choose selectedVehiclePosition.
                    viewPager.setCurrentItem(state.getSelectedVehiclePosition());

                    // -1 means no strip position has been recorded, so the strip is left where it
                    // is.
                    if (state.getPreviousVehiclePosition() != -1) {
                        scrollToPositionCentered(state.getPreviousVehiclePosition());
                    }
                }
            });


        } else {
            // Same sequence as in the layout callback, used when the grid already has a width.
            showSchema(state.getTrainSchemaInfo(), null, false);

            viewPager.setCurrentItem(state.getSelectedVehiclePosition());

            if (state.getPreviousVehiclePosition() != -1) {
                scrollToPositionCentered(state.getPreviousVehiclePosition());
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_places_activity_menu, menu);
        MenuItem refreshItem = menu.findItem(R.id.refresh);
        if (refreshItem != null) {
            // Refresh is offered only when the state carries a request that refreshSchema can
            // resend.
            refreshItem.setVisible(state.getRefreshRequest() != null);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pagerAdapter exists only once showSchema has found at least one vehicle. releaseAll must
        // come before shutdownPicasso, because releasing cancels requests through the Picasso
        // instances that shutdown then discards.
        if (pagerAdapter != null) {
            pagerAdapter.releaseAll();
            pagerAdapter.shutdownPicasso();
            viewPager.setAdapter(null);
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.refresh) {
            refreshSchema();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both can be null when onCreate ended early because no state was found.
        if (viewModel != null && state != null) {
            viewModel.saveState(state);
        }
    }

    @Override
    public void onTaskCompleted(String taskId, final TaskResult res, Bundle extraParams) {
        // Only the schema task is handled. The busy indicator is stopped for every outcome:
        // success, empty data or error.
        if ("TASK_GET_TICKET_TRAIN_SCHEMA".equals(taskId)) {
            swipeRefresh.setRefreshing(false);
            if (res.isValidResult()) {
                EswsGetTicketTrainSchemaResult result = (EswsGetTicketTrainSchemaResult) res;
                if (result.getInfo() != null) {

                    // The server reply is normalized against the request that produced it before
                    // it is checked or stored.
                    EswsTicketTrainSchemaInfo normalizedInfo = TicketSchemaHelper.normalizeTrainSchemaInfo(result.getInfo(), state.getRefreshRequest());

                    // Empty vehicle bg schema cases - show error
                    if (!TicketSchemaHelper.hasVehicleBgSchema(normalizedInfo)) {
                        Logger.logError(LOG_TAG, "onTaskCompleted: TASK_GET_TICKET_TRAIN_SCHEMA" +
                                ": empty data or unsupported schema");
                        showErrorMessage(getString(R.string.show_places_bg_empty_error_placeholder), Toast.LENGTH_LONG);

                    } else {
                        // Must be read before showSchema clears vehicleSchemas, since it looks up
                        // the vehicle at the pager's current index. showSchema then finds the same
                        // vehicle again by number in the new data.
                        String selectedVehicleNum = getSelectedVehicleNum();
                        state.setTrainSchemaInfo(normalizedInfo);
                        // forceRefresh true rebuilds the selected places from the new data instead
                        // of keeping the ones held in state.
                        showSchema(normalizedInfo, selectedVehicleNum, true);
                        viewPager.setCurrentItem(state.getSelectedVehiclePosition());

                        if (state.getPreviousVehiclePosition() != -1) {
                            scrollToPositionCentered(state.getPreviousVehiclePosition());
                        }
                    }

                } else {
                    Logger.logError(LOG_TAG, "onTaskCompleted: TASK_GET_TICKET_TRAIN_SCHEMA: empty data");
                    showErrorMessage(getString(R.string.show_places_bg_empty_error_placeholder), Toast.LENGTH_LONG);
                }

            } else {
                Logger.logError(LOG_TAG, "onTaskCompleted: TASK_GET_TICKET_TRAIN_SCHEMA" +
                        " failed with: " + res.getError());

                // A failed result without an error object falls back to the generic empty-data
                // message.
                if (res.getError() == null) {
                    showErrorMessage(getString(R.string.show_places_bg_empty_error_placeholder), Toast.LENGTH_LONG);

                } else {
                    showErrorMessage(res.getError().getMsg(appInstance), Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Returns null when the pager index lies outside the list, for example while the list is
     * empty. showSchema then skips the number-based match.
     */
    public String getSelectedVehicleNum() {
        int selectedVehicleIdx = viewPager.getCurrentItem();
        if (selectedVehicleIdx < 0 || selectedVehicleIdx >= vehicleSchemas.size()) {
            return null;
        }
        return ((EswsTicketVehicleBgSchemaInfo) vehicleSchemas.get(selectedVehicleIdx)).getNum();
    }

    public void onPlaceSelected(View view, int position) {
        viewPager.setCurrentItem(position, true);
    }

    /**
     * Does nothing when the state holds no refresh request. The result arrives in onTaskCompleted
     * under the same task id, which also stops the indicator turned on here.
     */
    public void refreshSchema() {
        TicketTrainSchemaRequest refreshRequest = state.getRefreshRequest();
        if (refreshRequest == null) {
            return;
        }

        swipeRefresh.setRefreshing(true);

        getTaskManager().startTask(
                "TASK_GET_TICKET_TRAIN_SCHEMA",
                TicketSchemaHelper.createTrainSchemaParam(this, refreshRequest),
                null,
                false,
                null);
    }

    /**
     * Tears down the current pager adapter, page listener and strip, then rebuilds them from
     * schemaInfo. The selected vehicle is chosen in this order: the vehicle whose number equals
     * currentSelectedVehicle, then the vehicle of the first selected place, then the vehicle with
     * the most free places. Any position already held in state is kept when currentSelectedVehicle
     * is null.
     */
    public void showSchema(EswsTicketTrainSchemaInfo schemaInfo, String currentSelectedVehicle, boolean forceRefresh) {
        gridLayout.setVisibility(View.VISIBLE);

        // Frees the old pages' bitmaps and image clients before the list they index is cleared.
        if (pagerAdapter != null) {
            pagerAdapter.releaseAll();
            pagerAdapter.shutdownPicasso();
        }

        // The old listener and adapter are detached before the list shrinks, so neither can look
        // up an index that no longer exists.
        viewPager.clearOnPageChangeListeners();
        viewPager.setAdapter(null);

        vehicleSchemas.clear();
        currentPage = -1;

        // The strip and its decorations stay hidden unless at least two vehicles are found below.
        recyclerView.setVisibility(View.GONE);
        horBackground.setVisibility(View.GONE);
        horShadow.setVisibility(View.GONE);
        horPlaceView.setVisibility(View.GONE);

        // On a first show after a restore, the selection saved in state is kept. A refresh, or a
        // state with no selection, rebuilds it from the schema's placeDescs.
        if (forceRefresh || state.getSelectedPlaces() == null) {
            state.setSelectedPlaces(new SelectedPlaces(schemaInfo.getPlaceDescs().size()));
            state.getSelectedPlaces().addAll(schemaInfo.getPlaceDescs());
        }

        // With a null or empty vehicle list the method stops here, leaving the pager without an
        // adapter and the strip hidden.
        if (schemaInfo.getVehicleBgSchema() != null && !schemaInfo.getVehicleBgSchema().isEmpty()) {
            // A single vehicle gets a page but no strip, and measureItemWidth is skipped.
            if (schemaInfo.getVehicleBgSchema().size() != 1) {
                vehicleSchemas.addAll(schemaInfo.getVehicleBgSchema());
                recyclerView.setVisibility(View.VISIBLE);
                horBackground.setVisibility(View.VISIBLE);
                horShadow.setVisibility(View.VISIBLE);
                horPlaceView.setVisibility(View.VISIBLE);

                measureItemWidth(vehicleSchemas);

            } else {
                vehicleSchemas.add(schemaInfo.getVehicleBgSchema().get(0));
            }

            // The position is reset first, so if no vehicle carries that number the fallbacks
            // below choose one instead.
            if (currentSelectedVehicle != null) {
                state.setSelectedVehiclePosition(-1);
                for (int i = 0; i < vehicleSchemas.size(); i++) {
                    EswsTicketVehicleBgSchemaInfo vehicleInfo =
                            (EswsTicketVehicleBgSchemaInfo) vehicleSchemas.get(i);
                    if (currentSelectedVehicle.equals(vehicleInfo.getNum())) {
                        state.setSelectedVehiclePosition(i);
                        state.setPreviousVehiclePosition(i);
                        break;
                    }
                }
            }

            // -1 means nothing has chosen a vehicle yet. A position restored from state skips both
            // fallbacks.
            if (state.getSelectedVehiclePosition() == -1) {
                if (!state.getSelectedPlaces().isEmpty()) {
                    // Uses the vehicle of the first selected place. If no vehicle number matches,
                    // the position stays -1 and the previous position is set to -1 as well.
                    String vehicleNum = state.getSelectedPlaces().first().getVehicleNum();

                    for (int i = 0; i < vehicleSchemas.size(); i++) {
                        EswsTicketVehicleBgSchemaInfo vehicleInfo =
                                (EswsTicketVehicleBgSchemaInfo) vehicleSchemas.get(i);
                        if (vehicleInfo.getNum().equals(vehicleNum)) {
                            state.setSelectedVehiclePosition(i);
                            break;
                        }
                    }

                    state.setPreviousVehiclePosition(state.getSelectedVehiclePosition());

                } else {
                    // Picks the vehicle with the most places whose flags are not 1. A vehicle
                    // replaces the current pick only when its count is strictly higher, so ties
                    // keep the earlier one and all-zero counts keep index 0. For example, counts
                    // of 3, 7 and 7 select index 1.
                    int selectedVehicleIdx = 0;
                    int freePlacesCount = 0;
                    for (int i = 0; i < vehicleSchemas.size(); i++) {
                        EswsTicketVehicleBgSchemaInfo vehicleInfo =
                                (EswsTicketVehicleBgSchemaInfo) vehicleSchemas.get(i);

                        int currenFreePlacesCount = 0;
                        for (EswsTicketPlacesDescInfo place : vehicleInfo.getPlaceDescs()) {
                            if (place.getFlags() != 1) {
                                currenFreePlacesCount++;
                            }
                        }

                        if (currenFreePlacesCount > freePlacesCount) {
                            selectedVehicleIdx = i;
                            freePlacesCount = currenFreePlacesCount;
                        }
                    }
                    state.setSelectedVehiclePosition(selectedVehicleIdx);
                    state.setPreviousVehiclePosition(state.getSelectedVehiclePosition());
                }
            }

            // The same list instance is passed again. The call exists to trigger
            // notifyDataSetChanged.
            placesAdapter.setItems(vehicleSchemas);

            // A new adapter is created on every rebuild, because its holders array is sized from
            // the list length at construction.
            pagerAdapter = new VehiclePagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int selectedVehicle, float positionOffset,
                                           int positionOffsetPixels) {
                    // Image loading optimizations - load images for next page only if the page is fully scrolled
                    if (currentPage != selectedVehicle && positionOffsetPixels == 0) {
                        EswsTicketVehicleBgSchemaInfo adapterVehicle =
                                (EswsTicketVehicleBgSchemaInfo) vehicleSchemas.get(selectedVehicle);
                        VehiclePagerAdapter.VehicleHolder vehicleHolder =
                                pagerAdapter.getVehicleHolder(selectedVehicle);
                            pagerAdapter.releaseAll();
                            currentPage = selectedVehicle;
                            // The holder is null when the page has not been instantiated yet, and
                            // then no request is made for it.
                            if ((adapterVehicle != null) && (vehicleHolder != null)) {
                                pagerAdapter.onPageReady(adapterVehicle, selectedVehicle);
                        }
                    }
                }

                @Override
                public void onPageSelected(final int selectedVehicle) {
                    // Switching off change animations lets the two rebinds below swap button
                    // backgrounds directly, without the default change animation.
                    RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                    animator.setChangeDuration(0);
                    if (animator instanceof SimpleItemAnimator) {
                        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                    }
                    // Rebinds the previously highlighted button and the new one. bindView decides
                    // the highlight from viewPager.getCurrentItem(), which already equals
                    // selectedVehicle here.
                    placesAdapter.notifyItemChanged(state.getPreviousVehiclePosition());
                    placesAdapter.notifyItemChanged(selectedVehicle);
                    // Both saved positions are updated so that onPause stores the page now shown.
                    state.setSelectedVehiclePosition(selectedVehicle);
                    state.setPreviousVehiclePosition(selectedVehicle);
                    scrollToPositionCentered(selectedVehicle);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }
    }

    /**
     * Inflates a detached strip item to read the button's typeface, text size and padding, then
     * measures the longest label. Labels are built from vehicle numbers, and the longest is the
     * one with the most characters. The method also records the screen width used by
     * scrollToPositionCentered.
     */
    private void measureItemWidth(List vehicleSchemas) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.places_horizontal_recycleview_item, null, false);
        RobotoButton button = view.findViewById(R.id.btn_vehicle_number);
        String longestNameString = "";
        int longestLength = 0;

        for (int i = 0; i < vehicleSchemas.size(); i++) {
            EswsTicketVehicleBgSchemaInfo vehicleInfo = (EswsTicketVehicleBgSchemaInfo) vehicleSchemas.get(i);
            String item = getResources().getString(R.string.show_places_horizontal_list_item,
                    vehicleInfo.getNum());

            // The comparison is strict, so among labels of equal length the first one found is
            // measured.
            if (longestLength < item.length()) {
                longestNameString = item;
                longestLength = item.length();
            }
        }

        Rect bounds = new Rect();
        Paint txtPainter = new Paint();
        txtPainter.setTypeface(button.getTypeface());
        txtPainter.setAntiAlias(true);
        txtPainter.setTextSize(button.getTextSize());
        txtPainter.getTextBounds(longestNameString, 0, longestLength, bounds);

        // The button's left and right padding are each counted twice, and the item view's padding
        // once, around the measured text width.
        itemWidth = button.getPaddingLeft()*2 + button.getPaddingRight()*2 + view.getPaddingLeft() +
                view.getPaddingRight() + bounds.width();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Display.getSize reports the app window's usable size in pixels.
        screenWidth = size.x;

        // Stretch the items so that the screen holds a whole number of them plus 0.4 of the next one
        itemWidth = (int) (screenWidth / (Math.floor(screenWidth / itemWidth) + 0.4));
    }

    /**
     * Backs the vehicle strip. It reads the shared vehicleSchemas list and compares each row with
     * the pager's current item to choose its background.
     */
    public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder> {
        public List items;
        public final OnItemClickListener listener;

        public PlacesAdapter(List items, OnItemClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @androidx.annotation.NonNull
        @Override
        public PlaceViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.places_horizontal_recycleview_item, parent, false);
            return new PlaceViewHolder(v, listener);
        }

        /**
         * Listens on the inner button instead of the whole row, so only taps on the button change
         * the vehicle.
         */
        public class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final RobotoButton button;
            public final OnItemClickListener listener;
            public PlaceViewHolder(final View itemView, final OnItemClickListener listener) {
                super(itemView);
                button = itemView.findViewById(R.id.btn_vehicle_number);
                this.listener = listener;
                button.setOnClickListener(this);
            }

            public RobotoButton getButton() {
                return button;
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the adapter is
                // updating. The value is passed on unchanged.
                listener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull PlaceViewHolder holder, int position) {
            bindView(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Returns an empty string for an empty list, an index out of range or a null entry.
         * Otherwise it returns the vehicle's name, which may itself be null.
         */
        public String getItemName(int position) {
            if (items.isEmpty() || position > items.size() - 1 || position < 0) {
                return "";
            }
            EswsTicketVehicleBgSchemaInfo vehicleInfo = (EswsTicketVehicleBgSchemaInfo) this.items.get(position);
            if(vehicleInfo == null){
                return "";
            }
            return vehicleInfo.getName();
        }

        /**
         * The label shows the vehicle name, or the vehicle number when the name is null or empty.
         * Both go through the same format resource that measureItemWidth uses, although
         * measureItemWidth always formats the number.
         */
        public void bindView(PlaceViewHolder holder, int position) {
            EswsTicketVehicleBgSchemaInfo vehicleInfo = (EswsTicketVehicleBgSchemaInfo) items.get(position);
            RobotoButton button = holder.getButton();

            String name = (vehicleInfo.getName() != null && !vehicleInfo.getName().isEmpty()) ?
                            vehicleInfo.getName() : vehicleInfo.getNum();
            String item = getResources().getString(R.string.show_places_horizontal_list_item,
                    name);
            button.setText(item);

            int backgroundRes = position == viewPager.getCurrentItem() ?
                    R.drawable.btn_flat_active_round_corners :
                    R.drawable.btn_flat_inactive_round_corners;
            button.setBackgroundResource(backgroundRes);
        }
    }

    /**
     * Attached as the tag of each seat ImageView. It keeps the seat's geometry and the crops made
     * for it, so a crop is cut at most once until recycleImage frees it.
     */
    public class PlaceTag {
        public EswsTicketBgPlacesInfo placeInfo;
        public Bitmap occupiedCrop;
        public Bitmap selectedCrop;
        public Bitmap freeSeatsCrop;

        public PlaceTag(EswsTicketBgPlacesInfo placeInfo) {
            this.placeInfo = placeInfo;
        }
    }

    /**
     * Creates pages for the shared vehicle list. It keeps one VehicleHolder per position and runs
     * the image pipeline: onPageReady starts the downloads, each finished download calls
     * loadContent, and once every required bitmap is present loadContent draws the seats.
     */
    public class VehiclePagerAdapter extends PagerAdapter {
        public final VehicleHolder[] holders;
        public Context context;
        public Cache cache;
        /**
         * Static, so a new toast cancels the one shown by any adapter instance, including one that
         * an earlier showSchema replaced.
         */
        public static Toast currentToast;
        /**
         * Set by getVehicleHolder and read by checkAllPlacesShown to know which vehicle's places
         * are being checked.
         */
        public int selectedPosition = -1;

        public VehiclePagerAdapter(Context context) {
            this.context = context;
            // The length is fixed here. showSchema builds a new adapter whenever the list changes,
            // so positions always fit.
            this.holders = new VehicleHolder[vehicleSchemas.size()];
        }

        @Override
        public int getCount() {
            return vehicleSchemas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is returned by instantiateItem as the page's key object.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * A holder is created only the first time a position is instantiated. On later
         * instantiation its view fields are pointed at the newly inflated view, so the holder
         * always refers to the latest page view.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (holders[position] == null) {
                holders[position] = new VehicleHolder();
            }

            // inflating layout
            ViewGroup view = (ViewGroup) LayoutInflater.from(context).
                    inflate(R.layout.vehicle_schema_item_bg, container, false);
            view.setTag(position + 5000);

            holders[position].scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
            holders[position].container = (FrameLayout) view.findViewById(R.id.fl_container);
            holders[position].seatsLayout = (FrameLayout) view.findViewById(R.id.fl_seats);
            holders[position].backgroundView = (ImageView) view.findViewById(R.id.iv_background);
            holders[position].loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading_bitmaps);
            holders[position].notLoadedIcon = (ImageView) view.findViewById(R.id.iv_bitmaps_not_loaded);
            holders[position].leftArrow = (ImageView) view.findViewById(R.id.left_arrow);
            holders[position].rightArrow = (ImageView) view.findViewById(R.id.right_arrow);

            // adding view to viewPager
            container.addView(view);

            // return the page view
            return view;
        }

        /**
         * Releases bitmaps and cancels requests for the page but keeps the holder object, which
         * instantiateItem reuses if the page comes back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            VehicleHolder holder = holders[position];
            if (holder != null) {
                releaseHolder(holder);
            }

            // removing view from viewPager
            container.removeView((View)object);
        }

        /**
         * Groups one page's views, its Picasso instances and targets, its downloaded bitmaps and
         * its seat views. The target fields keep the Target objects referenced while their
         * requests are running and let releaseHolder cancel them.
         */
        public class VehicleHolder {
            public ScrollView scrollView;
            public FrameLayout container;
            public FrameLayout seatsLayout;
            public ImageView backgroundView;
            public ProgressBar loadingBar;
            public ImageView notLoadedIcon;
            public Target backgroundTarget;
            public Target freeSeatsTarget;
            public Target selectedTarget;
            public Target occupiedTarget;
            public ImageView selectedPlace;

            public List placeViews;
            public Bitmap selectedBitmap;
            public Bitmap freeSeatsBitmap;
            public Bitmap occupiedBitmap;
            public Bitmap backgroundBitmap;
            public Picasso backgroundPicasso;
            public Picasso freeSeatsPicasso;
            public Picasso selectedPicasso;
            public Picasso occupiedPicasso;
            public ImageView leftArrow;
            public ImageView rightArrow;

            /**
             * Both start true, so loadContent waits for the optional seat images until onPageReady
             * records whether they exist.
             */
            public boolean hasFreeSeats;
            public boolean hasOccupiedSeats;

            public VehicleHolder() {
                hasFreeSeats = true;
                hasOccupiedSeats = true;
            }
        }

        /**
         * Each call builds a new Picasso on its own OkHttp client, but all clients of one adapter
         * share a single 100 MB disk Cache in cacheDir/vehicle_backgrounds. The interceptor
         * replaces the response's Cache-Control with max-age=86400, which is one day in seconds,
         * so images are stored for a day whatever the server sends.
         */
        private Picasso createPicasso() {
            // The directory is created on first use. The Cache is created once per adapter and
            // shared by all the Picasso instances it builds.
            File picassoCacheDir = new File(context.getCacheDir().getAbsolutePath() + "/vehicle_backgrounds");
            if (!picassoCacheDir.exists()) {
                picassoCacheDir.mkdirs();
            }
            long diskCacheMaxSize = 100 * 1024 * 1024; // 100 MB
            // shutdownPicasso closes and clears the cache, so a later call here creates a fresh
            // one in the same directory.
            if (cache == null) {
                cache = new Cache(picassoCacheDir, diskCacheMaxSize);
            }
            OkHttpClient picassoClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Response response = chain.proceed(chain.request());
                            return response.newBuilder()
                                    .header("Cache-Control", "max-age=" + (60 * 60 * 24))
                                    .build();
                        }
                    })
                    .cache(cache)
                    .build();
            OkHttp3Downloader downloader = new OkHttp3Downloader(picassoClient);
            return new Picasso.Builder(context)
                    .downloader(downloader)
                    .build();
        }

        /**
         * Builds server/JSON_SVC/USER_ID/schemaimage/imageId with userDesc and lang query
         * parameters. When no server URL is available, the activity is finished with an error and
         * null is returned.
         */
        private String buildSchemaImageUrl(String imageId) {
            String serverUrl = EswsParam.getServerUrlForChange();
            if (serverUrl == null) {
                finishWithError();
                return null;
            }
            Uri.Builder buildUri = Uri.parse(serverUrl).buildUpon()
                    .appendPath(EswsParam.JSON_SVC)
                    .appendPath(EswsParam.USER_ID)
                    .appendPath("schemaimage")
                    .appendPath(imageId)
                    .appendQueryParameter("userDesc", EswsParam.getUserDesc(CommonApplication.getInstance()))
                    .appendQueryParameter("lang", EswsParam.getCurrentLangId(CommonApplication.getInstance()));
            return buildUri.build().toString();
        }

        /**
         * Closes the activity with RESULT_CANCELED and an error_dialog extra set to true, for the
         * calling screen to read.
         */
        private void finishWithError() {
            Intent retIntent = new Intent();
            retIntent.putExtra("error_dialog", true);
            setResult(RESULT_CANCELED, retIntent);
            finish();
        }

        /**
         * Clears the drawable before recycling, so the view never draws a recycled bitmap. The
         * crops are then recycled and set to null, so attachPlaceViews would cut new ones.
         */
        private void recycleImage(ImageView v) {
            if (v == null) {
                return;
            }

            v.setImageBitmap(null);
            PlaceTag tag = (PlaceTag) v.getTag();
            if (tag != null) {
                if (tag.freeSeatsCrop != null) {
                    tag.freeSeatsCrop.recycle();
                    tag.freeSeatsCrop = null;
                }

                if (tag.selectedCrop != null) {
                    tag.selectedCrop.recycle();
                    tag.selectedCrop = null;
                }

                if (tag.occupiedCrop != null) {
                    tag.occupiedCrop.recycle();
                    tag.occupiedCrop = null;
                }
            }
        }

        /**
         * Called only after releaseAll, because releaseHolder cancels requests through these
         * instances. Setting them to null makes the load methods create new clients if loading
         * happens again.
         */
        private void shutdownPicasso() {
            for (VehicleHolder holder : holders) {
                if (holder == null) {
                    continue;
                }
                if (holder.backgroundPicasso != null) holder.backgroundPicasso.shutdown();
                if (holder.freeSeatsPicasso != null) holder.freeSeatsPicasso.shutdown();
                if (holder.selectedPicasso != null) holder.selectedPicasso.shutdown();
                if (holder.occupiedPicasso != null) holder.occupiedPicasso.shutdown();
                holder.backgroundPicasso = null;
                holder.freeSeatsPicasso = null;
                holder.selectedPicasso = null;
                holder.occupiedPicasso = null;
            }
            if (cache != null) {
                try {
                    cache.close();
                } catch (IOException e) {
                    Logger.logError(LOG_TAG, "cache close error: " + e.getMessage());
                }
                cache = null;
            }
        }

        /**
         * Null entries, meaning positions never instantiated, are passed on and ignored by
         * releaseHolder.
         */
        public void releaseAll() {
            if (holders != null && holders.length > 0) {
                for (VehicleHolder holder : holders) {
                    releaseHolder(holder);
                }
            }
        }

        /**
         * Returns a holder to its loading state: seat views freed, pending requests cancelled,
         * bitmaps recycled, overlays hidden and the progress bar shown. A non-null holder always
         * has its view fields set, since holders are created only in instantiateItem.
         */
        public void releaseHolder(VehicleHolder holder) {
            if (holder == null) {
                return;
            }

            if (holder.placeViews != null) {
                for (int i=0; i<holder.placeViews.size(); i++) {
                    ImageView placeView = (ImageView) holder.placeViews.get(i);
                    recycleImage(placeView);
                }
            }

            holder.placeViews = null;
            holder.selectedPlace = null;

            if (holder.backgroundPicasso != null) {
                if (holder.backgroundTarget != null) {
                    holder.backgroundPicasso.cancelRequest(holder.backgroundTarget);
                    holder.backgroundTarget = null;
                }
                // Every request in this adapter is tagged with context, so this cancels anything
                // still queued on that instance besides the target above.
                holder.backgroundPicasso.cancelTag(context);
            }

            if (holder.freeSeatsPicasso != null) {
                if (holder.freeSeatsTarget != null) {
                    holder.freeSeatsPicasso.cancelRequest(holder.freeSeatsTarget);
                    holder.freeSeatsTarget = null;
                }
                holder.freeSeatsPicasso.cancelTag(context);
            }


            if (holder.selectedPicasso != null) {
                if (holder.selectedTarget != null) {
                    holder.selectedPicasso.cancelRequest(holder.selectedTarget);
                    holder.selectedTarget = null;
                }
                holder.selectedPicasso.cancelTag(context);
            }

            if (holder.occupiedPicasso != null) {
                if (holder.occupiedTarget != null) {
                    holder.occupiedPicasso.cancelRequest(holder.occupiedTarget);
                    holder.occupiedTarget = null;
                }
                holder.occupiedPicasso.cancelTag(context);
            }

            // The loads use MemoryPolicy.NO_CACHE, so Picasso's memory cache holds no reference to
            // these bitmaps when they are recycled.
            if (holder.backgroundBitmap != null) {
                holder.backgroundBitmap.recycle();
                holder.backgroundBitmap = null;
            }
            if (holder.freeSeatsBitmap != null) {
                holder.freeSeatsBitmap.recycle();
                holder.freeSeatsBitmap = null;
            }
            if (holder.selectedBitmap != null) {
                holder.selectedBitmap.recycle();
                holder.selectedBitmap = null;
            }

            if (holder.occupiedBitmap != null) {
                holder.occupiedBitmap.recycle();
                holder.occupiedBitmap = null;
            }

            holder.backgroundView.setImageBitmap(null);
            holder.seatsLayout.removeAllViews();
            holder.leftArrow.setVisibility(View.GONE);
            holder.rightArrow.setVisibility(View.GONE);
            holder.notLoadedIcon.setVisibility(View.GONE);
            holder.container.setVisibility(View.VISIBLE);
            holder.loadingBar.setVisibility(View.VISIBLE);
        }

        /**
         * Records position as selectedPosition even when the lookup fails. An index out of range
         * throws ArrayIndexOutOfBoundsException, a subclass of the caught exception, and null is
         * returned.
         */
        public VehicleHolder getVehicleHolder(int position) {
            selectedPosition = position;
            if (holders != null && holders.length > 0) {
                try {
                    return holders[position];
                } catch (IndexOutOfBoundsException e) {
                    Logger.logError(LOG_TAG, "getVehiclePageHolder error: " + e.getMessage());
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Scans every image and keeps the last one of the given type. It returns null when none
         * match. getImages must be non-null, which onPageReady checks before any load.
         */
        public EswsTicketVehicleBgSchemaImageInfo findImageByType(
                EswsTicketVehicleBgSchemaInfo adapterVehicle, int imageSchemaType) {
            EswsTicketVehicleBgSchemaImageInfo image = null;
            for (EswsTicketVehicleBgSchemaImageInfo loopImage: adapterVehicle.getImages()) {
                if (loopImage.getImageType() == imageSchemaType) {
                    image = loopImage;
                }
            }
            return image;
        }

        /**
         * Image type 1 is required as the background. Without it, the activity finishes with an
         * error.
         */
        public void loadBackgroundImage(final EswsTicketVehicleBgSchemaInfo adapterVehicle,
                                         final VehicleHolder holder) {
            EswsTicketVehicleBgSchemaImageInfo imageInfo = findImageByType(adapterVehicle, 1);
            if (imageInfo == null) {
                finishWithError();
                return;
            }

            String url = buildSchemaImageUrl(imageInfo.getId());

            // Setup picasso target
            holder.backgroundTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    holder.backgroundBitmap = bitmap;
                    // loadContent returns early until every required bitmap has arrived, so
                    // whichever download finishes last draws the page.
                    loadContent(adapterVehicle, holder);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Logger.logError(LOG_TAG, "getBackgroundBitmap ERROR" + e.getMessage());
                    finishWithError();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // Load background bitmap with picasso
            if(holder.backgroundPicasso == null){
                // The Picasso instance is kept on the holder so releaseHolder can cancel through
                // it and shutdownPicasso can shut it down.
                holder.backgroundPicasso = createPicasso();
            }
            holder.backgroundPicasso
                    .load(url)
                    .tag(context)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.backgroundTarget);
        }

        /**
         * Image type 2 is optional. Returning false sets hasFreeSeats to false in onPageReady, so
         * loadContent stops waiting for it.
         */
        public boolean loadFreeSeatsImage(final EswsTicketVehicleBgSchemaInfo adapterVehicle,
                                  final VehicleHolder holder) {
            // Load seat bitmap image
            EswsTicketVehicleBgSchemaImageInfo imageInfo = findImageByType(adapterVehicle, 2);
            if (imageInfo == null) {
                return false;
            }

            String url = buildSchemaImageUrl(imageInfo.getId());

            // Setup picasso target
            holder.freeSeatsTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    holder.freeSeatsBitmap = bitmap;
                    loadContent(adapterVehicle, holder);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Logger.logError(LOG_TAG, "getFreeSeatsBitmap ERROR" + e.getMessage());
                    finishWithError();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // Load freeSeats bitmap with picasso
            if (holder.freeSeatsPicasso == null) {
                holder.freeSeatsPicasso = createPicasso();
            }
            holder.freeSeatsPicasso
                    .load(url)
                    .tag(context)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.freeSeatsTarget);

            return true;
        }

        /**
         * Image type 8 is optional in the same way. Its return value sets hasOccupiedSeats.
         */
        public boolean loadOccupiedSeatsImage(final EswsTicketVehicleBgSchemaInfo adapterVehicle,
                                      final VehicleHolder holder) {
            // Load seat bitmap image
            EswsTicketVehicleBgSchemaImageInfo imageInfo = findImageByType(adapterVehicle, 8);
            if (imageInfo == null) {
                return false;
            }

            String url = buildSchemaImageUrl(imageInfo.getId());

            // Setup picasso target
            holder.occupiedTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    holder.occupiedBitmap = bitmap;
                    loadContent(adapterVehicle, holder);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Logger.logError(LOG_TAG, "getOccupiedSeatsBitmap ERROR" + e.getMessage());
                    finishWithError();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // Load occupied seats bitmap with picasso
            if (holder.occupiedPicasso == null) {
                holder.occupiedPicasso = createPicasso();
            }
            holder.occupiedPicasso
                    .load(url)
                    .tag(context)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.occupiedTarget);

            return true;
        }

        /**
         * Image type 4 is required. Without it the activity finishes, and loadContent always waits
         * for selectedBitmap.
         */
        public void loadSelectedSeatsImage(
                final EswsTicketVehicleBgSchemaInfo adapterVehicle,
                final VehicleHolder holder) {
            // Load seat bitmap image
            EswsTicketVehicleBgSchemaImageInfo imageInfo = findImageByType(adapterVehicle, 4);

            if (imageInfo == null) {
                finishWithError();
                return;
            }

            String url = buildSchemaImageUrl(imageInfo.getId());

            // Setup picasso target
            holder.selectedTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    holder.selectedBitmap = bitmap;
                    loadContent(adapterVehicle, holder);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Logger.logError(LOG_TAG, "getSelectedSeatsBitmap ERROR" + e.getMessage());
                    finishWithError();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // Load selectedSeats bitmap with picasso
            if (holder.selectedPicasso == null) {
                holder.selectedPicasso = createPicasso();
            }
            holder.selectedPicasso
                    .load(url)
                    .tag(context)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.selectedTarget);
        }

        /**
         * Bit 2 shows both arrows with the normal icon, bit 4 shows the reverse icon, and neither
         * hides them. Bit 2 is tested first, so flags of 6 show the normal icon.
         */
        public void setSeatDirection(VehicleHolder holder, int schemaFlags) {
            if ((schemaFlags & 2) != 0) {
                holder.leftArrow.setVisibility(View.VISIBLE);
                holder.rightArrow.setVisibility(View.VISIBLE);
                holder.leftArrow.setImageResource(R.drawable.content_ic_seat_direction);
                holder.rightArrow.setImageResource(R.drawable.content_ic_seat_direction);
            } else if ((schemaFlags & 4) != 0) {
                holder.leftArrow.setVisibility(View.VISIBLE);
                holder.rightArrow.setVisibility(View.VISIBLE);
                holder.leftArrow.setImageResource(R.drawable.content_ic_seat_direction_reverse);
                holder.rightArrow.setImageResource(R.drawable.content_ic_seat_direction_reverse);
            } else {
                holder.leftArrow.setVisibility(View.GONE);
                holder.rightArrow.setVisibility(View.GONE);
            }
        }

        /**
         * missingPlaces holds the selected places that attachPlaceViews could not find on this
         * page. A toast appears once at most, for the first leftover place whose vehicle number
         * equals the selected vehicle's name or number.
         */
        public void checkAllPlacesShown(List<EswsTicketPlacesDescInfo> missingPlaces) {
            if (missingPlaces.isEmpty()) {
                return;
            }
            for (EswsTicketPlacesDescInfo place : missingPlaces) {

                // Only one toast is shown per page load, and only for a leftover place whose
                // vehicle number equals the current item's number or name.
                if (place.getVehicleNum().equals(placesAdapter.getItemName(selectedPosition)) ||
                        place.getVehicleNum().equals(((EswsTicketVehicleBgSchemaInfo) vehicleSchemas.get(selectedPosition)).getNum())) {
                    showToast(context, R.string.show_places_not_all_places_shown, Toast.LENGTH_LONG);
                    return;
                }
            }
        }
        /**
         * Returns null when the vehicle has no places, and loadContent then skips attaching seats.
         * Schema coordinates and sizes are multiplied by scale. For example, a seat at (100, 40)
         * of size 30 by 20 with scale 1.5 becomes a 45 by 30 view at (150, 60).
         */
        public List buildPlaceViews(EswsTicketVehicleBgSchemaInfo vehicleInfo, float scale) {
            List views = null;
            if (vehicleInfo.getPlaces() != null && !vehicleInfo.getPlaces().isEmpty()) {
                views =  new ArrayList();
                for (EswsTicketBgPlacesInfo place : vehicleInfo.getPlaces()) {
                    ImageView v = new ImageView(context);

                    int x = (int) (place.getCoorX() * scale);
                    int y = (int) (place.getCoorY() * scale);

                    v.setX(x);
                    v.setY(y);

                    PlaceTag tag = new PlaceTag(place);
                    v.setTag(tag);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            (int) (place.getWidth() * scale),
                            (int) (place.getHeight() * scale)
                    );

                    v.setLayoutParams(params);
                    views.add(v);
                }
            }
            return views;
        }

        /**
         * Cuts the seat rectangle from the source bitmap at unscaled schema coordinates. The
         * ImageView's layout size handles the on-screen scaling. A rectangle that reaches outside
         * the bitmap makes createBitmap throw IllegalArgumentException, and null is returned.
         */
        public Bitmap cropBitmap(Bitmap background, PlaceTag tag) {
            Bitmap cropped = null;
            try {
                cropped = Bitmap.createBitmap(background,
                        (int)tag.placeInfo.getCoorX(),
                        (int)tag.placeInfo.getCoorY(),
                        (int)tag.placeInfo.getWidth(),
                        (int)tag.placeInfo.getHeight());
            } catch (IllegalArgumentException e) {
            }

            return cropped;
        }

        /**
         * Adds each seat view to the seat layer and fills it with one of three crops: selected if
         * the seat matches a selected place of this vehicle, occupied if its flags equal 1, and
         * otherwise free. Each selected place that is drawn is removed from missingPlaces.
         * Afterwards the scroll view moves to the topmost selected seat.
         */
        public void attachPlaceViews(VehicleHolder holder, String vehicleName, String vehicleNum, List<EswsTicketPlacesDescInfo> missingPlaces) {
            for(int i = 0; i < holder.placeViews.size(); i++) {
                ImageView placeView = (ImageView) holder.placeViews.get(i);
                // addView throws for a view that already has a parent, so the view is detached
                // first.
                if (placeView.getParent() != null) {
                    holder.seatsLayout.removeView(placeView);
                }

                try {
                    holder.seatsLayout.addView(placeView);
                } catch (Exception e) {
                    Logger.logError(LOG_TAG, e.toString());
                    continue;
                }

                PlaceTag tag = (PlaceTag) placeView.getTag();
                if (tag != null && tag.placeInfo != null) {

                    if (state.getSelectedPlaces() != null) {
                        boolean skip = false;
                        for (EswsTicketPlacesDescInfo selectedPlace : state.getSelectedPlaces()) {
                            // A seat matches when the place number equals the seat's desc, or when
                            // vehicle number plus place number, joined as text, equals the seat's
                            // name. For example, vehicle "5" and number 12 give "512".
                            if (selectedPlace.getNum() == tag.placeInfo.getDesc() ||
                                    (selectedPlace.getVehicleNum() + selectedPlace.getNum())
                                            .equals(tag.placeInfo.getName())) {
                                // The selected place must also belong to this page's vehicle, by
                                // number or by name.
                                if (selectedPlace.getVehicleNum().equals(vehicleNum) ||
                                    selectedPlace.getVehicleNum().equals(vehicleName)) {

                                    if (tag.selectedCrop == null) {
                                        tag.selectedCrop = cropBitmap(holder.selectedBitmap, tag);
                                    }
                                    if (tag.selectedCrop != null) {
                                        placeView.setImageBitmap(tag.selectedCrop);
                                    }

                                    // Keeps the selected seat with the smallest Y, the one nearest
                                    // the top, as the scroll target.
                                    if (holder.selectedPlace == null) {
                                        holder.selectedPlace = placeView;
                                    } else if(placeView.getY() < holder.selectedPlace.getY()) {
                                        holder.selectedPlace = placeView;
                                    }
                                    // Removal relies on equals of the place objects, which are
                                    // shared with the copied list made in loadContent.
                                    missingPlaces.remove(selectedPlace);
                                    skip = true;
                                    break;
                                }
                            }
                        }
                        if (skip) {
                            continue;
                        }
                    }

                    // Flags equal to 1 mean the occupied crop is used, which matches the
                    // free-place count in showSchema. Other seats get the free crop only if that
                    // image was loaded; otherwise they stay empty.
                    if (tag.placeInfo.getFlags() == 1) {
                        if (tag.occupiedCrop == null) {
                            tag.occupiedCrop = cropBitmap(holder.occupiedBitmap, tag);
                        }
                        if (tag.occupiedCrop != null) {
                            placeView.setImageBitmap(tag.occupiedCrop);
                        }
                    } else if (holder.freeSeatsBitmap != null) {
                        if (tag.freeSeatsCrop == null) {
                            tag.freeSeatsCrop = cropBitmap(holder.freeSeatsBitmap, tag);
                        }
                        if (tag.freeSeatsCrop != null) {
                            placeView.setImageBitmap(tag.freeSeatsCrop);
                        }
                    }
                }
            }

            // Waits for the selected seat to be laid out before reading its position. For example,
            // Y = 800 and height 40 scroll the view to 780.
            if (holder.selectedPlace != null) {
                DimensionUtils.whenLaidOut(holder.selectedPlace, () -> holder.scrollView.smoothScrollTo(0, (int)(holder.selectedPlace.getY() - holder.selectedPlace.getHeight()/ 2)));
            }
        }

        /**
         * Called from each image callback. It returns until the background and selected images,
         * plus every optional image that exists, are all present, then scales the background to
         * the container width and lays out the seats.
         */
        public void loadContent(final EswsTicketVehicleBgSchemaInfo vehicleInfo, VehicleHolder holder) {
            swipeRefresh.setRefreshing(false);

            if (holder.backgroundBitmap == null ||
                    holder.selectedBitmap == null ||
                    (holder.freeSeatsBitmap == null && holder.hasFreeSeats) ||
                    (holder.occupiedBitmap == null && holder.hasOccupiedSeats)) {
                return;
            }

            setSeatDirection(holder, vehicleInfo.getFlags());

            int imageHeight = holder.backgroundBitmap.getHeight();
            int imageWidth = holder.backgroundBitmap.getWidth();

            // For example, a container 1080 wide and an image 720 wide give a scale of 1.5, so an
            // image 2000 tall is shown 3000 tall.
            float scale = (float) holder.container.getWidth() / imageWidth;

            // Adjust image layouts
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.backgroundView.getLayoutParams();
            params.width = holder.container.getWidth();
            params.height = (int) (imageHeight * scale);

            holder.backgroundView.setLayoutParams(params);
            // The seat layer shares the background's params object, so both have exactly the same
            // size and the seat coordinates line up with the image.
            holder.seatsLayout.setLayoutParams(params);

            // Show the background image
            holder.backgroundView.setImageBitmap(holder.backgroundBitmap);

            holder.loadingBar.setVisibility(View.GONE);
            holder.placeViews = buildPlaceViews(vehicleInfo, scale);
            if (holder.placeViews != null) {
                // A copy, so that removing drawn places does not change the selection held in
                // state.
                List<EswsTicketPlacesDescInfo> missingPlaces = new ArrayList(state.getSelectedPlaces());
                attachPlaceViews(holder, vehicleInfo.getName(), vehicleInfo.getNum(), missingPlaces);
                checkAllPlacesShown(missingPlaces);
            }
        }

        /**
         * Starts the selected and background downloads, which are required, then the optional
         * free-seat and occupied-seat downloads, whose return values set the flags loadContent
         * checks. A vehicle without images closes the activity with an error.
         */
        public void onPageReady(final EswsTicketVehicleBgSchemaInfo vehicleHolder, int position) {
            VehicleHolder holder = holders[position];
            if (vehicleHolder.getImages() != null &&
                !vehicleHolder.getImages().isEmpty()) {
                loadSelectedSeatsImage(vehicleHolder, holder);
                loadBackgroundImage(vehicleHolder, holder);
                holder.hasFreeSeats = loadFreeSeatsImage(vehicleHolder, holder);
                holder.hasOccupiedSeats = loadOccupiedSeatsImage(vehicleHolder, holder);
                gridLayout.setVisibility(View.VISIBLE);

            } else {
                finishWithError();
            }
        }

        /**
         * Cancels the previous toast from the static field before showing a new one, so these
         * toasts never stack up.
         */
        public void showToast(Context activity, int messageId, final int duration) {
            if (currentToast != null) {
                currentToast.cancel();
            }

            currentToast = ViewUtils.createResToast(activity, messageId, duration,ShowPlacesBgActivity.this);
            currentToast.show();
        }
    }
}
