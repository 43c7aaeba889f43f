/*
 * Screen for choosing train seats on image-based vehicle schemas. It takes basket and price
 * identifiers, a seat cap and a schema from the intent, then shows a strip of vehicle buttons and
 * a pager with one page per vehicle. On Use it sends the chosen place numbers as
 * TASK_SET_TRAIN_PLACES and returns the basket info on success. Each settled page downloads a
 * background sheet, a selected-seat sheet and optional free and occupied sheets, then lays scaled
 * seat views over the background, each painted with a crop of the matching sheet. The fields
 * vehicles, selectedPlaces and vehiclePosition are shared by the pager listener, both adapters and
 * the seat tap handlers; showTrainSchema runs once the content layout has a width, and until then
 * the window ignores touches.
 */
package cz.welnorex.jizdnirady.activity;

import android.app.Activity;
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
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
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
import cz.welnorex.jizdnirady.common.AppComponent;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.dialog.DialogsFragmentHolder;
import cz.welnorex.jizdnirady.esws.EswsBase;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.view.PaddedLinearLayout;
import cz.welnorex.jizdnirady.view.ActionButton;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import app.util.DimensionUtils;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import collect.ImmutableList;

/**
 * Implements TaskCallback so the task fragment reports both the schema result and the set-places
 * result to onTaskCompleted; a missing required image or server URL instead ends the activity
 * through finishWithError with the same error result.
 */
public class PlacesBgActivity extends BaseActivityWithActionBar implements TaskCallback {

    /**
     * Intent payload written by createIntent and read back in onCreate. It carries the basket and
     * price identifiers that are sent back in the set-places request, the selection cap and the
     * initial schema.
     */
    public static class PlacesActivityParam extends ApiBase.ApiParcelable {
        private final String basketId;
        private final String priceHandle;
        private final int connectionTrain;
        private final boolean back;
        private final String classTrainSchema;
        private final int placeCount;
        private final int maxPlaces;
        private EswsBasket.EswsGetTrainSchemaInfo trainSchema;


        public PlacesActivityParam(String basketId, String priceHandle, int connectionTrain, boolean back, String classTrainSchema, int placeCount, int maxPlaces, EswsBasket.EswsGetTrainSchemaInfo trainSchema) {
            super();
            this.basketId = basketId;
            this.priceHandle = priceHandle;
            this.connectionTrain = connectionTrain;
            this.back = back;
            this.classTrainSchema = classTrainSchema;
            this.placeCount = placeCount;
            this.maxPlaces = maxPlaces;
            this.trainSchema = trainSchema;
        }

        /**
         * These static accessors take the param object explicitly. getMaxPlaces feeds the
         * SelectedPlaces cap and the completeness checks, and getClassTrainSchema is the fallback
         * class used when the schema's own class string is empty.
         */
        public static String getClassTrainSchema(PlacesActivityParam param) {
            return param.classTrainSchema;
        }

        public static int getMaxPlaces(PlacesActivityParam param) {
            return param.maxPlaces;
        }

        public static EswsBasket.EswsGetTrainSchemaInfo getTrainSchema(PlacesActivityParam param) {
            return param.trainSchema;
        }

        public String getPriceHandle() {
            return priceHandle;
        }

        public int getConnectionTrain() {
            return connectionTrain;
        }

        public boolean isBack() {
            return back;
        }

        public String getBasketId() {
            return basketId;
        }

        /**
         * Writes the fields in a fixed order that the ParcelReader constructor below reads back
         * one for one. Adding, removing or reordering a field here needs the same change there, or
         * every later field is read from the wrong slot.
         */
        @Override
        public void save(ApiDataWriter out, int flags) {
            out.write(basketId);
            out.write(priceHandle);
            out.write(connectionTrain);
            out.write(back);
            out.write(classTrainSchema);
            out.write(placeCount);
            out.write(maxPlaces);
            out.write(trainSchema, flags);
        }


        /**
         * Restores the fields in exactly the order save wrote them; the nested schema is rebuilt
         * through its own CREATOR.
         */
        public PlacesActivityParam(ParcelReader in) {
            basketId = in.readString();
            priceHandle = in.readString();
            connectionTrain = in.readInt();
            back = in.readBoolean();
            classTrainSchema = in.readString();
            placeCount = in.readInt();
            maxPlaces = in.readInt();
            trainSchema = in.readObject(EswsBasket.EswsGetTrainSchemaInfo.CREATOR);
        }

        /**
         * Creator that the parcel machinery uses to rebuild the param from the intent extra.
         */
        public static final ApiParcelCreator<PlacesActivityParam> CREATOR = new ApiParcelCreator<PlacesActivityParam>() {
            @Override
            public PlacesActivityParam readFrom(ParcelReader in) {
                return new PlacesActivityParam(in);
            }

            @Override
            public PlacesActivityParam[] newArray(int size) {
                return new PlacesActivityParam[size];
            }
        };

    }

    /**
     * Read from the intent in onCreate and then used as non-null: showTrainSchema, state restore
     * and the Use action all read maxPlaces or identifiers from it.
     */
    private PlacesActivityParam activityParam;
    private SchemaPagerAdapter schemaAdapter;
    private RecyclerView vehicleList;
    private VehicleAdapter vehicleAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private ViewPager schemaPager;
    /**
     * Page whose images were last loaded by onPageScrolled. It starts at -1 so that the first
     * settled page, including page 0, triggers a load.
     */
    private int lastPage = -1;
    /**
     * Captured in onCreateOptionsMenu and null until the menu exists, which is why the delayed
     * disable in showTrainSchema checks it for null.
     */
    private MenuItem useMenuItem;
    /**
     * Schema being shown: taken from saved state, else from the intent param, or replaced by a
     * valid TASK_GET_TRAIN_SCHEMA result.
     */
    private EswsBasket.EswsGetTrainSchemaInfo trainSchema;
    /**
     * The same list instance is handed to VehicleAdapter, and SchemaPagerAdapter reads it for its
     * page count. showTrainSchema appends to it rather than replacing it.
     */
    private List<EswsBasket.EswsBasketOffersVehicleBgSchemaInfo> vehicles;
    /**
     * Places the user has chosen, oldest first. It stays null until state restore or
     * showTrainSchema creates it.
     */
    private SelectedPlaces selectedPlaces;

    private final static String TAG = PlacesBgActivity.class.getName();

    /**
     * Index of the vehicle that the current selection belongs to, or -1 while undecided.
     * showTrainSchema resolves -1, and each seat tap sets it to the current page.
     */
    private int vehiclePosition = -1;
    /**
     * Vehicle button highlighted last. onPageSelected rebinds it to clear its active background
     * before storing the new page here.
     */
    private int previousVehicle = -1;

    private PaddedLinearLayout contentLayout;

    private View vehicleListBackground;
    private View vehicleListShadow;
    private View horizontalPlacePanel;
    /**
     * Both are set by measureVehicleItems and used by scrollListToItem to center a vehicle button.
     */
    private int screenWidth, vehicleWidth;
    private CommonApplication session;

    private DialogsFragmentHolder dialogs;
    /**
     * This activity itself, kept for inflaters and the layout manager.
     */
    private Context context;


    /**
     * The extra key is the class name, the same key onCreate passes to getParcelableExtra.
     */
    public static Intent createIntent(Context context, PlacesActivityParam param) {
        return new Intent(context, PlacesBgActivity.class).putExtra(PlacesBgActivity.class.getName(), param);
    }

    /**
     * Builds the UI for a schema. It seeds the selection from the schema's preset places when none
     * was restored, fills vehicles, shows the vehicle strip only when there is more than one
     * vehicle, picks the vehicle to open and attaches a fresh pager adapter. It ends by
     * re-enabling the touches that onCreate blocked.
     */
    private void showTrainSchema(EswsBasket.EswsGetTrainSchemaInfo trainSchema) {
        contentLayout.setVisibility(View.VISIBLE);
        // A selection restored in onCreate is kept; only a fresh start seeds it from the schema.
        if (selectedPlaces == null) {
            selectedPlaces = new SelectedPlaces(PlacesActivityParam.getMaxPlaces(activityParam));
            selectedPlaces.addAll(trainSchema.getPlaceDescs());
        }
        if (trainSchema.getVehicleBgSchema() != null && !trainSchema.getVehicleBgSchema().isEmpty()) {
            // With a single vehicle, the strip, its background, its shadow and the panel stay
            // hidden and no item width is measured.
            if (trainSchema.getVehicleBgSchema().size() == 1) {
                vehicles.add(trainSchema.getVehicleBgSchema().get(0));
            } else {
                vehicles.addAll(trainSchema.getVehicleBgSchema());
                vehicleList.setVisibility(View.VISIBLE);
                vehicleListBackground.setVisibility(View.VISIBLE);
                vehicleListShadow.setVisibility(View.VISIBLE);
                horizontalPlacePanel.setVisibility(View.VISIBLE);
                // Runs before any strip scroll, because scrollListToItem centers items using the
                // widths set here.
                measureVehicleItems(vehicles);
                // Collects the indexes of vehicles holding at least one preset place; the set
                // ignores repeats from the same vehicle.
                Set<Integer> selVeh = new HashSet<>();
                for (int i = 0; i < vehicles.size(); i++) {
                    for (EswsBasket.EswsBasketOffersPlacesDescInfo place : vehicles.get(i).getPlaceDescs()) {
                        if (selectedPlaces.contains(place)) {
                            selVeh.add(i);
                        }
                    }
                }
                // When the preset places span more than one vehicle, the Use item is disabled
                // after a short delay. The next seat tap enables it again.
                if (selVeh.size() > 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (useMenuItem != null) {
                                useMenuItem.setEnabled(false);
                            }
                        }
                    }, 500);

                }
            }
            if (vehiclePosition == -1) { // reload schema show first place from selected
                if(!selectedPlaces.isEmpty()) {
                    // Opens the vehicle of the oldest selected place. If no vehicle number
                    // matches, vehiclePosition stays -1 and previousVehicle becomes -1 too.
                    String vehicleNum = selectedPlaces.first().getVehicleNum();
                    for (int i = 0; i < vehicles.size(); i++) {
                        if (vehicles.get(i).getNum().equals(vehicleNum)) {
                            vehiclePosition = i;
                            break;
                        }
                    }
                    previousVehicle = vehiclePosition;
                }else { // else show biggest vehicle
                    // For each vehicle, counts the places whose flags are not exactly 1 and keeps
                    // the first vehicle with the highest count. Counts 10, 14, 14 give index 1;
                    // when no vehicle has such places, index 0 is used.
                    int maxPlaces = 0;
                    int posMax = 0;
                    int count = 0;
                    for (int index = 0; index < vehicles.size(); index++) {
                        for (EswsBasket.EswsBasketOffersPlacesDescInfo place : vehicles.get(index).getPlaceDescs()) {
                            if (place.getFlags() != 1) {
                                count++;
                            }
                        }
                        if(count > maxPlaces){
                            maxPlaces = count;
                            posMax = index;
                        }
                        count = 0;
                    }
                    vehiclePosition = posMax;
                    previousVehicle = posMax;
                }
            }
            // The adapter already holds this list, but the notify call inside makes the strip
            // rebind its buttons.
            vehicleAdapter.updateVehicles(vehicles);
            // A new pager adapter sizes its holder array from vehicles, so it has to be created
            // after the list is filled.
            schemaAdapter = new SchemaPagerAdapter(this);
            schemaPager.setAdapter(schemaAdapter);

            schemaPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Loads images only once a page has come to rest: positionOffsetPixels is 0 at
                // rest, and lastPage prevents repeated loads of the same page. All holders are
                // reset first, so only the settled page keeps bitmaps in memory.
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (lastPage != position && positionOffsetPixels == 0) {
                        EswsBasket.EswsBasketOffersVehicleBgSchemaInfo vehicle = vehicles.get(position);
                        SchemaPagerAdapter.PageHolder holder = schemaAdapter.getHolder(position);
                        {
                            schemaAdapter.recycleAll();
                            lastPage = position;
                            // Nothing is loaded when the pager has not instantiated the page yet,
                            // because its holder would have no views.
                            if (vehicle != null && holder != null) {
                                schemaAdapter.loadVehicle(vehicle, position);
                            }
                        }
                    }
                }

                // Turns off change animations so the two rebinds below swap the button backgrounds
                // without a cross-fade. bindItem marks a button active by comparing it with the
                // pager's current item, so rebinding the old and the new position moves the
                // highlight.
                @Override
                public void onPageSelected(int position) {
                    RecyclerView.ItemAnimator animator = vehicleList.getItemAnimator();
                    animator.setChangeDuration(0);
                    if (animator instanceof SimpleItemAnimator) {
                        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                    }
                    vehicleAdapter.notifyItemChanged(previousVehicle);
                    vehicleAdapter.notifyItemChanged(position);
                    previousVehicle = position;
                    scrollListToItem(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        setFocusable(true);
    }


    /**
     * Scrolls the strip so the item sits centered. With screenWidth 1080 and vehicleWidth 245, the
     * offset is 540 - 122 = 418 pixels from the left edge.
     */
    private void scrollListToItem(int position) {
        ((LinearLayoutManager) vehicleList.getLayoutManager()).setSmoothScrollbarEnabled(true);
        ((LinearLayoutManager) vehicleList.getLayoutManager()).scrollToPositionWithOffset(position, screenWidth / 2 - vehicleWidth / 2);
    }


    /**
     * Sets vehicleWidth so that a whole number of buttons plus 0.4 of another fill the screen
     * width, with the longest label setting the minimum width.
     */
    private void measureVehicleItems(List<EswsBasket.EswsBasketOffersVehicleBgSchemaInfo> vehicles) {
        // The item layout is inflated without a parent only to read the button's typeface, text
        // size and paddings.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.places_horizontal_recycleview_item, null, false);
        RobotoButton number = (RobotoButton) layout.findViewById(R.id.btn_vehicle_number);
        // find the longest stuff to print
        String biggestSymbol = "";
        int biggestSize = 0;
        // Each label is the list-item template with ^d^ replaced by the vehicle number. The
        // longest string by character count wins, and a tie keeps the earlier one.
        for (int index = 0; index < vehicles.size(); index++) {
            EswsBasket.EswsBasketOffersVehicleBgSchemaInfo vehicle = vehicles.get(index);
            String modified = getResources().getString(R.string.places_horizontal_list_item);
            modified = modified.replace("^d^", vehicle.getNum());
            if (biggestSize < modified.length()) {
                biggestSize = modified.length();
                biggestSymbol = modified;
            }
        }

        // measure the longest with the button's font
        Rect bounds = new Rect();
        // Measures the chosen label with the button's typeface and size, then adds both button
        // paddings twice plus the item layout's paddings.
        Paint paint = new Paint();
        paint.setTypeface(number.getTypeface());
        paint.setAntiAlias(true);
        paint.setTextSize(number.getTextSize());
        paint.getTextBounds(biggestSymbol, 0, biggestSize, bounds);
        vehicleWidth = bounds.width() + number.getPaddingLeft() * 2 + number.getPaddingRight() * 2
                + layout.getPaddingLeft() + layout.getPaddingRight();

        // calculate the item width from the screen width
        Display display = getWindowManager().getDefaultDisplay();
        // Example: a screen 1080 wide and a measured width of 250 give 1080/250 = 4 by integer
        // division, 4 + 0.4 = 4.4, and 1080 / 4.4 = 245. Four buttons and part of a fifth are then
        // visible.
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        vehicleWidth = (int) (size.x / (Math.floor(size.x / vehicleWidth) + 0.4));
    }

    /**
     * Selection list capped at maxSize through add: when an add pushes the size past the cap, the
     * oldest entry at index 0 is dropped. With a cap of 2, adding A, B and C leaves B and C.
     */
    public class SelectedPlaces extends ArrayList<EswsBasket.EswsBasketOffersPlacesDescInfo> {
        private int maxSize;

        public SelectedPlaces(int max) {
            super();
            maxSize = max;
        }

        /**
         * Oldest selected place. It throws on an empty list, so callers check isEmpty first.
         */
        public EswsBasket.EswsBasketOffersPlacesDescInfo first() {
            return this.get(0);
        }

        @Override
        public boolean add(EswsBasket.EswsBasketOffersPlacesDescInfo place) {
            boolean res = super.add(place);
            if (size() > maxSize) {
                this.remove(0);
            }
            return res;
        }
    }


    /**
     * Pager adapter with one page per vehicle. Pages are inflated on demand, but bitmaps are
     * loaded only for the page that onPageScrolled settles on. Each page's views, requests and
     * bitmaps live in a PageHolder stored in pageHolders by position.
     */
    public class SchemaPagerAdapter extends PagerAdapter {
        private Context context;
        /**
         * Disk cache shared by every Picasso this adapter builds; it is created on the first
         * buildPicasso call.
         */
        private Cache httpCache;
        /**
         * One slot per vehicle, filled lazily by instantiateItem and kept after destroyItem, so a
         * page that comes back reuses its holder and its Picasso instances.
         */
        PageHolder[] pageHolders;

        public SchemaPagerAdapter(Context context) {
            this.context = context;
            // The array length is fixed to the vehicle count at construction time.
            pageHolders = new PageHolder[vehicles.size()];
        }


        /**
         * Inflates a page and points the holder at the fresh views, so a reused holder drops its
         * references to the views of a destroyed page. No images are loaded here; that happens
         * when the page settles.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (pageHolders[position] == null) {
                pageHolders[position] = new PageHolder();
            }

            ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.vehicle_schema_item_bg, container, false);
            view.setTag(position + 5000);
            pageHolders[position].setScrollView((ScrollView) view.findViewById(R.id.scroll_view));
            pageHolders[position].setContainer((FrameLayout) view.findViewById(R.id.fl_container));
            pageHolders[position].setSeatsContainer((FrameLayout) view.findViewById(R.id.fl_seats));
            pageHolders[position].setBackgroundView((ImageView) view.findViewById(R.id.iv_background));
            pageHolders[position].setLoadingBar((ProgressBar) view.findViewById(R.id.pb_loading_bitmaps));
            pageHolders[position].setNotLoadedView((ImageView) view.findViewById(R.id.iv_bitmaps_not_loaded));
            pageHolders[position].setLeftArrow((ImageView) view.findViewById(R.id.left_arrow));
            pageHolders[position].setRightArrow((ImageView) view.findViewById(R.id.right_arrow));
            container.addView(view);
            return view;
        }

        /**
         * Cancels the page's requests and recycles its bitmaps before the view is removed. The
         * holder itself stays in the array.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            PageHolder holder = pageHolders[position];
            if (holder != null) {
                resetHolder(holder);
            }
            container.removeView((View) view);
        }

        /**
         * Cuts one seat out of a full sheet using the place's unscaled coordinates, which are in
         * the sheet's own pixel space. createBitmap throws IllegalArgumentException when the
         * rectangle leaves the bitmap or has a non-positive size; that case yields null, which
         * callers have to handle.
         */
        private Bitmap cropPlaceBitmap(Bitmap bitmap, PlaceTag tag) {
            try {
                return Bitmap.createBitmap(bitmap, (int) tag.place.getCoorX(), (int) tag.place.getCoorY(), (int) tag.place.getWidth(), (int) tag.place.getHeight());
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }

        /**
         * Called by each image callback. It does nothing until the background and selected sheets
         * are present and every optional sheet that was requested has arrived, so the last of up
         * to four downloads builds the page. The swipeRefresh spinner is stopped on every arrival.
         */
        private void onImageLoaded(final EswsBasket.EswsBasketOffersVehicleBgSchemaInfo vehicle, PageHolder holder, final int position) {
            swipeRefresh.setRefreshing(false);

            if (holder.getBackgroundBitmap() != null && holder.getSelectedBitmap() != null
                    && (holder.getFreeSeatsBitmap() != null || !holder.isFreeSeatsExpected())
                    && (holder.getOccupiedBitmap() != null || !holder.isOccupiedSeatsExpected())) {

                //Show direction of seats
                applySeatDirection(holder, vehicle);

                // Scales the schema to the container width and keeps the aspect ratio. A 1000 x
                // 600 background in an 800-wide container gives scale 0.8 and height 480. The
                // seats layer gets the same params so that seat positions line up with the
                // background.
                int width = holder.getBackgroundBitmap().getWidth();
                int height = holder.getBackgroundBitmap().getHeight();
                float scale = (float) holder.getContainer().getWidth() / (float) width;

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.getBackgroundView().getLayoutParams();
                params.width = holder.getContainer().getWidth();
                params.height = (int) (height * scale);
                holder.getBackgroundView().setLayoutParams(params);
                holder.getSeatsContainer().setLayoutParams(params);

                holder.getBackgroundView().setImageBitmap(holder.getBackgroundBitmap());
                holder.getLoadingBar().setVisibility(View.GONE);
                // buildPlaceViews returns null when the vehicle has no places, and the page then
                // shows only the background.
                List<ImageView> seats = buildPlaceViews(vehicle, scale);
                holder.setPlaceViews(seats);
                if (seats != null) {
                    attachPlaceViews(holder, position);
                }
            }
        }

        /**
         * Shows both arrows when flag bit 2 or bit 4 is set, choosing the icon by which bit is
         * set. Bit 2 is tested first, so it wins when both are set; with neither bit set the
         * arrows are hidden.
         */
        private void applySeatDirection(PageHolder holder, EswsBasket.EswsBasketOffersVehicleBgSchemaInfo vehicle) {
            if ((vehicle.getFlags() & 2) != 0) {//0010
                holder.getLeftArrow().setVisibility(View.VISIBLE);
                holder.getRightArrow().setVisibility(View.VISIBLE);
                holder.getLeftArrow().setImageResource(R.drawable.content_ic_seat_direction);
                holder.getRightArrow().setImageResource(R.drawable.content_ic_seat_direction);
            } else if ((vehicle.getFlags() & 4) != 0) {//0100
                holder.getLeftArrow().setVisibility(View.VISIBLE);
                holder.getRightArrow().setVisibility(View.VISIBLE);
                holder.getLeftArrow().setImageResource(R.drawable.content_ic_seat_direction_reverse);
                holder.getRightArrow().setImageResource(R.drawable.content_ic_seat_direction_reverse);
            } else {
                holder.getLeftArrow().setVisibility(View.GONE);
                holder.getRightArrow().setVisibility(View.GONE);
            }
        }

        /**
         * Starts the downloads for one vehicle page. Occupied places are dropped from the
         * selection first, but only for the vehicle the selection belongs to. The background and
         * selected sheets are required; the free and occupied sheets are optional, and their
         * expected flags tell onImageLoaded whether to wait for them.
         */
        private void loadVehicle(final EswsBasket.EswsBasketOffersVehicleBgSchemaInfo vehicle, final int position) {
            PageHolder holder = pageHolders[position];
            for (EswsBasket.EswsBasketOffersPlacesDescInfo place : vehicle.getPlaceDescs()) {
                //remove occupied places
                if (position == vehiclePosition) {
                    if ((place.getFlags() & 1) != 0)// first bit is occupied
                        if (selectedPlaces.contains(place)) {
                            selectedPlaces.remove(place);
                        }
                }
            }
            // A vehicle with no images ends the activity with the error result. This check also
            // keeps findImage from iterating a null list.
            if (vehicle.getImages() == null || vehicle.getImages().isEmpty()) {
                finishWithError();
                return;
            }
            loadSelectedSeats(vehicle, holder, position);
            loadBackground(vehicle, holder, position);
            // Each expected flag is set from the loader's return value, which is false when that
            // image type is absent.
            holder.setFreeSeatsExpected(loadFreeSeats(vehicle, holder, position));
            holder.setOccupiedSeatsExpected(loadOccupiedSeats(vehicle, holder, position));
            contentLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public int getCount() {
            // Reads the live vehicles list, while pageHolders keeps the length it had at
            // construction.
            return vehicles.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        /**
         * Returns RESULT_CANCELED with an error_dialog extra and closes the activity. This is the
         * same result that onTaskCompleted sends for an invalid schema response.
         */
        private void finishWithError() {
            Intent res = new Intent();
            res.putExtra("error_dialog", true);
            setResult(Activity.RESULT_CANCELED, res);
            finish();
        }

        /**
         * Adds the seat views to the page and paints each one from a cropped sheet: occupied when
         * its flags equal 1 and an occupied sheet exists, selected when the seat is in
         * selectedPlaces, and free otherwise. Crops are cached in the PlaceTag. It also installs
         * the tap handler and scrolls to the topmost selected seat.
         */
        private void attachPlaceViews(PageHolder holder, final int position) {
            for (final ImageView seat : holder.getPlaceViews()) {
                // A view that still has a parent is detached from the seats layer first. Any
                // failure while adding skips that seat.
                if (seat.getParent() != null) {
                    holder.getSeatsContainer().removeView(seat);
                }
                try {
                    holder.getSeatsContainer().addView(seat);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    continue;
                }
                final PlaceTag tag = (PlaceTag) seat.getTag();
                if (tag == null || tag.place == null) {
                    continue;
                }
                // The continue also skips the click listener below, so occupied seats cannot be
                // tapped into the selection.
                if (holder.getOccupiedBitmap() != null && tag.place.getFlags() == 1) {//if place is occupied
                    if (tag.occupiedBitmap == null)
                        tag.occupiedBitmap = cropPlaceBitmap(holder.getOccupiedBitmap(), tag);
                    if (tag.occupiedBitmap != null)
                        seat.setImageBitmap(tag.occupiedBitmap);
                    continue;

                }
                // Built once per seat and compared against selectedPlaces through the place-desc
                // type's equals. The click handler below captures this value.
                final EswsBasket.EswsBasketOffersPlacesDescInfo placeDesc = tag.place.convertPlaceToPlaceDesc(vehicles.get(position).getNum());
                if (selectedPlaces != null && selectedPlaces.contains(placeDesc)) {//if place is selected
                    {
                        // selectedView tracks the selected seat with the smallest Y, the one
                        // nearest the top, as the scroll target used at the end.
                        if (tag.selectedBitmap == null)
                            tag.selectedBitmap = cropPlaceBitmap(holder.getSelectedBitmap(), tag);
                        if (tag.selectedBitmap != null)
                            seat.setImageBitmap(tag.selectedBitmap);
                        if (holder.getSelectedView() == null) {
                            holder.setSelectedView(seat);
                        } else {
                            if (seat.getY() < holder.getSelectedView().getY()) {
                                holder.setSelectedView(seat);
                            }
                        }
                    }
                } else {
                    // Without a free-seat sheet, the seat view stays empty but is still clickable.
                    if (holder.getFreeSeatsBitmap() != null) {
                        if (tag.freeBitmap == null)
                            tag.freeBitmap = cropPlaceBitmap(holder.getFreeSeatsBitmap(), tag);
                        if (tag.freeBitmap != null)
                            seat.setImageBitmap(tag.freeBitmap);
                    }
                }

                // On a tap the handler ignores a seat that is already selected, paints every view
                // with the same place number as selected and shows the place info. It then makes
                // room in the selection, appends the place and moves vehiclePosition to the
                // current page.
                seat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any tap enables Use again, undoing the delayed disable from
                        // showTrainSchema.
                        useMenuItem.setEnabled(true);
                        ImageView view = ((ImageView) v);
                        PlaceTag tag = (PlaceTag) view.getTag();
                        // The contains check uses the placeDesc captured at attach time, not the
                        // one built further down in this method.
                        if (tag == null || tag.place == null || selectedPlaces.contains(placeDesc)) {
                            return;
                        }


                        if (tag.selectedBitmap == null)
                            tag.selectedBitmap = cropPlaceBitmap(holder.getSelectedBitmap(), tag);
                        if (tag.selectedBitmap != null)
                            view.setImageBitmap(tag.selectedBitmap);
                        //mark every view of this seat as selected
                        for (final ImageView anotherSeat : holder.getPlaceViews()) {
                            // Seats are matched by place number only, so every view on this page
                            // that shares the number changes together.
                            PlaceTag anotherTag = (PlaceTag) anotherSeat.getTag();
                            if (anotherTag != null && anotherTag.place != null) {
                                if (anotherTag.place.getNum() == placeDesc.getNum()) {
                                    if (holder.getSelectedBitmap() != null) {
                                        if (anotherTag.selectedBitmap == null)
                                            anotherTag.selectedBitmap = cropPlaceBitmap(holder.getSelectedBitmap(), anotherTag);
                                        anotherSeat.setImageBitmap(anotherTag.selectedBitmap);
                                    }
                                }
                            }
                        }

                        // An empty info string shows no toast.
                        if (!tag.place.getInfo().isEmpty()) {
                            //new custom toast
                            replaceToast(createToastFromText(PlacesBgActivity.this, tag.place.getInfo(), Toast.LENGTH_LONG));
                        }

                        // The selection is kept to one vehicle: a tap on another vehicle's page
                        // empties it. On the same vehicle, once the selection holds as many places
                        // as there are passengers or the maximum, the oldest place is removed and
                        // repainted as free. With 2 passengers and places 5 and 7 chosen, a tap on
                        // 9 leaves 7 and 9.
                        if (vehiclePosition != schemaPager.getCurrentItem()) {
                            selectedPlaces.clear();
                        } else if (!selectedPlaces.isEmpty() && (selectedPlaces.size() == trainSchema.getPassengers().size()
                                || selectedPlaces.size() == PlacesActivityParam.getMaxPlaces(activityParam))) {
                            //get the oldest selected place
                            EswsBasket.EswsBasketOffersPlacesDescInfo placeToRemove = selectedPlaces.first();

                            //find it through schema
                            for (PageHolder pageHolder : pageHolders) {
                                // Searches every page's seat views, but the free crop is always
                                // taken from the tapped page's holder.
                                if (pageHolder != null && pageHolder.getPlaceViews() != null) {
                                    for (final ImageView schemaPlace : pageHolder.getPlaceViews()) {
                                        PlaceTag previousTag = (PlaceTag) schemaPlace.getTag();
                                        if (previousTag != null && previousTag.place != null) {
                                            if (previousTag.place.getNum() == placeToRemove.getNum()) {
                                                //make it free again
                                                if (holder.getFreeSeatsBitmap() != null) {
                                                    // The free crop is made lazily and cached on the
                                                    // matching seat's tag.
                                                    if (previousTag.freeBitmap == null)
                                                        previousTag.freeBitmap = cropPlaceBitmap(holder.getFreeSeatsBitmap(), previousTag);
                                                    schemaPlace.setImageBitmap(previousTag.freeBitmap);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            selectedPlaces.remove(placeToRemove);
                        }
                        // The new entry carries the place number, the current vehicle's number,
                        // the class and the info, with zeros and empty strings for the remaining
                        // constructor fields.
                        EswsBasket.EswsBasketOffersPlacesDescInfo placeDesc = new EswsBasket.EswsBasketOffersPlacesDescInfo(tag.place.getNum(), 0, 0, "", "",
                                vehicles.get(schemaPager.getCurrentItem()).getNum(), tag.place.getClassPlaces(), tag.place.getInfo());
                        // SelectedPlaces.add also drops the oldest entry if the cap is exceeded.
                        selectedPlaces.add(placeDesc);

                        vehiclePosition = schemaPager.getCurrentItem();
                        if (holder.getSelectedView() == null) {
                            holder.setSelectedView(view);
                        } else {
                            if (view.getY() < holder.getSelectedView().getY()) {
                                holder.setSelectedView(view);
                            }
                        }
                    }
                });
            }
            // After layout, scrolls the page so that the topmost selected seat sits half its
            // height below the visible top.
            if (holder.getSelectedView() != null) {
                DimensionUtils.addOnGlobalLayoutListener(holder.getSelectedView(), new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        holder.getScrollView().smoothScrollTo(0,(int) (holder.getSelectedView().getY() - holder.getSelectedView().getHeight() / 2));
                    }
                });
            }
        }


        /**
         * Creates one ImageView per place at the scaled position and size, tagged with a PlaceTag
         * that will later hold its crops. A place at 200,120 sized 40 x 50 with scale 0.8 becomes
         * a view at 160,96 sized 32 x 40.
         */
        private List<ImageView> buildPlaceViews(EswsBasket.EswsBasketOffersVehicleBgSchemaInfo vehicle, float scale) {
            if (vehicle.getPlaces() == null || vehicle.getPlaces().isEmpty()) {
                return null;
            }
            List<ImageView> imageViews = new ArrayList<>();
            for (EswsBasket.EswsBasketOffersBgPlacesInfo place : vehicle.getPlaces()) {
                ImageView imageView = new ImageView(context);
                imageView.setX((int) (place.getCoorX() * scale));
                imageView.setY((int) (place.getCoorY() * scale));
                imageView.setTag(new PlaceTag(place));
                imageView.setLayoutParams(new FrameLayout.LayoutParams((int) (place.getWidth() * scale),
                        (int) (place.getHeight() * scale)));
                imageViews.add(imageView);
            }
            return imageViews;
        }


        /**
         * Requests the selected-seat sheet, image type 4. A missing image or a failed download
         * ends the activity with the error result. The Target is kept in the holder because
         * Picasso holds targets only weakly, and the context tag lets resetHolder cancel the
         * request.
         */
        private void loadSelectedSeats(final EswsBasket.EswsBasketOffersVehicleBgSchemaInfo vehicle, final PageHolder holder, final int position) {
            EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo selectedSeats = findImage(vehicle, 4);
            if (selectedSeats == null) {
                finishWithError();
                return;
            }
            String url = buildSchemaImageUrl(selectedSeats.getId());
            holder.setSelectedCallback(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    holder.setSelectedBitmap(bitmap);
                    onImageLoaded(vehicle, holder, position);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Log.e(TAG, "getSelectedSeatsBitmap ERROR" + e.getMessage());
                    finishWithError();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

            if (holder.getSelectedPicasso() == null)
                holder.setSelectedPicasso(buildPicasso());

            holder.getSelectedPicasso().load(url).tag(context).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.getSelectedCallback());
        }

        /**
         * Same pattern for the occupied sheet, type 8, except that a missing image is not an
         * error. It returns false so onImageLoaded does not wait for it, and attachPlaceViews then
         * paints no seat as occupied.
         */
        private boolean loadOccupiedSeats(final EswsBasket.EswsBasketOffersVehicleBgSchemaInfo vehicle, final PageHolder holder, final int position) {
            EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo occupiedSeats = findImage(vehicle, 8);
            if (occupiedSeats == null) {
                return false;
            }

            String url = buildSchemaImageUrl(occupiedSeats.getId());
            holder.setOccupiedCallback(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    holder.setOccupiedBitmap(bitmap);
                    onImageLoaded(vehicle, holder, position);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Log.e(TAG, "getOccupiedSeatsBitmap ERROR" + e.getMessage());
                    finishWithError();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

            if (holder.getOccupiedPicasso() == null)
                holder.setOccupiedPicasso(buildPicasso());

            holder.getOccupiedPicasso().load(url).tag(context).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.getOccupiedCallback());
            return true;
        }

        /**
         * Free-seat sheet, type 2. It returns false when the image is absent, which leaves free
         * seats without a picture.
         */
        private boolean loadFreeSeats(final EswsBasket.EswsBasketOffersVehicleBgSchemaInfo vehicle, final PageHolder holder, final int position) {
            EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo freeSeats = findImage(vehicle, 2);
            if (freeSeats == null) {
                return false;
            }

            String url = buildSchemaImageUrl(freeSeats.getId());
            holder.setFreeSeatsCallback(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    holder.setFreeSeatsBitmap(bitmap);
                    onImageLoaded(vehicle, holder, position);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Log.e(TAG, "getFreeSeatsBitmap ERROR" + e.getMessage());
                    finishWithError();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

            if (holder.getFreeSeatsPicasso() == null)
                holder.setFreeSeatsPicasso(buildPicasso());

            holder.getFreeSeatsPicasso().load(url).tag(context).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.getFreeSeatsCallback());
            return true;
        }

        /**
         * Background sheet, type 1, is required; its bitmap sets the page's scale in
         * onImageLoaded.
         */
        private void loadBackground(final EswsBasket.EswsBasketOffersVehicleBgSchemaInfo vehicle, final PageHolder holder, final int position) {
            EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo background = findImage(vehicle, 1);
            if (background == null) {
                finishWithError();
                return;
            }

            String url = buildSchemaImageUrl(background.getId());
            holder.setBackgroundCallback(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    holder.setBackgroundBitmap(bitmap);
                    onImageLoaded(vehicle, holder, position);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Log.e(TAG, "getBackgroundBitmap ERROR" + e.getMessage());
                    finishWithError();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

            if (holder.getBackgroundPicasso() == null)
                holder.setBackgroundPicasso(buildPicasso());

            holder.getBackgroundPicasso().load(url).tag(context).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.getBackgroundCallback());
        }

        /**
         * Linear search over the vehicle's images. If several images share the type the last one
         * wins, and null means none exists.
         */
        private EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo findImage(EswsBasket.EswsBasketOffersVehicleBgSchemaInfo vehicle, int type) {
            EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo resImage = null;
            for (EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo image : vehicle.getImages()) {
                if (image.getImageType() == type) {
                    resImage = image;
                }
            }
            return resImage;
        }

        /**
         * Each call builds a Picasso on its own OkHttp client, and all of them write to the
         * adapter's shared disk cache in vehicle_backgrounds under the app cache directory, capped
         * at 104857600 bytes. Every instance needs a shutdown, which shutdownPicassos performs
         * from onDestroy.
         */
        private Picasso buildPicasso() {
            File mCacheDirectory = new File(context.getCacheDir().getAbsolutePath() + "/vehicle_backgrounds");

            if (!mCacheDirectory.exists()) {
                mCacheDirectory.mkdirs();
            }
            if (httpCache == null) {
                httpCache = new Cache(mCacheDirectory, 104857600L);
            }

            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            // re-write response header to force use of cache
                            return originalResponse.newBuilder().header("Cache-Control", "max-age=86400").build();  // 1 day
                        }
                    })
                    .cache(httpCache).build();

            OkHttp3Downloader downloader = new OkHttp3Downloader(httpClient);

            return new Picasso.Builder(context).downloader(downloader).build();
        }

        /**
         * Composes server/JSON_SVC/USER_ID/schemaimage/id with userDesc and lang query parameters
         * taken from EswsParam. Without a server URL it finishes the activity and returns null.
         */
        private String buildSchemaImageUrl(String id) {
            String baseResult = null;
            if (EswsBase.EswsParam.getServerUrlForChange() != null) {
                baseResult = Uri.parse(EswsBase.EswsParam.getServerUrlForChange()).buildUpon()
                        .appendPath(EswsBase.EswsParam.JSON_SVC)
                        .appendPath(EswsBase.EswsParam.USER_ID)
                        .appendPath("schemaimage")
                        .appendPath(id)
                        .appendQueryParameter("userDesc",
                                EswsBase.EswsParam.getUserDesc(AppComponent.getInstance()))
                        .appendQueryParameter("lang", EswsBase.EswsParam.getCurrentLangId(AppComponent.getInstance()))
                        .build().toString();
            } else {
                finishWithError();
            }

            return baseResult;
        }

        /**
         * Resets every holder; null slots are skipped inside resetHolder.
         */
        public void recycleAll() {
            if (pageHolders != null && pageHolders.length > 0) {
                for (PageHolder holder : pageHolders) {
                    resetHolder(holder);
                }
            }
        }

        /**
         * Stops every Picasso instance. onDestroy calls it after recycleAll, so pending requests
         * are already cancelled.
         */
        private void shutdownPicassos() {
            for (PageHolder holder : pageHolders) {
                if (holder == null) {
                    continue;
                }
                if (holder.getBackgroundPicasso() != null) holder.getBackgroundPicasso().shutdown();
                if (holder.getFreeSeatsPicasso() != null) holder.getFreeSeatsPicasso().shutdown();
                if (holder.getSelectedPicasso() != null) holder.getSelectedPicasso().shutdown();
                if (holder.getOccupiedPicasso() != null) holder.getOccupiedPicasso().shutdown();
            }
        }

        /**
         * Returns a page to its loading state. It recycles the cached seat crops, cancels the
         * pending download for each image type, recycles the four sheets and clears the views. The
         * holder's views must already be set, which instantiateItem does whenever it creates a
         * holder.
         */
        private void resetHolder(PageHolder holder) {
            if (holder == null) {
                return;
            }
            if (holder.getPlaceViews() != null) {
                for (ImageView placeView : holder.getPlaceViews()) {
                    recycleTagBitmaps(placeView);
                }
            }
            // Dropping the list makes onImageLoaded build fresh seat views on the next load.
            holder.setPlaceViews(null);

            if (holder.getBackgroundPicasso() != null) {
                if (holder.getBackgroundCallback() != null) {
                    holder.getBackgroundPicasso().cancelRequest(holder.getBackgroundCallback());
                    holder.setBackgroundCallback(null);
                }
                // cancelTag also cancels any other request of this Picasso tagged with the
                // activity context.
                holder.getBackgroundPicasso().cancelTag(context);
            }

            if (holder.getFreeSeatsPicasso() != null) {
                if (holder.getFreeSeatsCallback() != null) {
                    holder.getFreeSeatsPicasso().cancelRequest(holder.getFreeSeatsCallback());
                    holder.setFreeSeatsCallback(null);
                }
                holder.getFreeSeatsPicasso().cancelTag(context);
            }

            if (holder.getSelectedPicasso() != null) {
                if (holder.getSelectedCallback() != null) {
                    holder.getSelectedPicasso().cancelRequest(holder.getSelectedCallback());
                    holder.setSelectedCallback(null);
                }
                holder.getSelectedPicasso().cancelTag(context);
            }

            if (holder.getOccupiedPicasso() != null) {
                if (holder.getOccupiedCallback() != null) {
                    holder.getOccupiedPicasso().cancelRequest(holder.getOccupiedCallback());
                    holder.setOccupiedCallback(null);
                }
                holder.getOccupiedPicasso().cancelTag(context);
            }

            // A recycled bitmap cannot be drawn again, so each field is set to null and the views
            // are cleared below.
            if (holder.getBackgroundBitmap() != null) {
                holder.getBackgroundBitmap().recycle();
                holder.setBackgroundBitmap(null);
            }
            if (holder.getFreeSeatsBitmap() != null) {
                holder.getFreeSeatsBitmap().recycle();
                holder.setFreeSeatsBitmap(null);
            }
            if (holder.getSelectedBitmap() != null) {
                holder.getSelectedBitmap().recycle();
                holder.setSelectedBitmap(null);
            }
            if (holder.getOccupiedBitmap() != null) {
                holder.getOccupiedBitmap().recycle();
                holder.setOccupiedBitmap(null);
            }

            holder.getBackgroundView().setImageBitmap(null);
            holder.getSeatsContainer().removeAllViews();
            holder.getLeftArrow().setVisibility(View.GONE);
            holder.getRightArrow().setVisibility(View.GONE);
            holder.getNotLoadedView().setVisibility(View.GONE);
            holder.getContainer().setVisibility(View.VISIBLE);
            holder.getLoadingBar().setVisibility(View.VISIBLE);
        }

        /**
         * The view is cleared first so that it no longer draws a crop that is about to be
         * recycled.
         */
        private void recycleTagBitmaps(ImageView placeView) {
            if (placeView != null) {
                placeView.setImageBitmap(null);
                PlaceTag tag = (PlaceTag) placeView.getTag();
                if (tag != null) {
                    if (tag.freeBitmap != null) {
                        tag.freeBitmap.recycle();
                        tag.freeBitmap = null;
                    }
                    if (tag.selectedBitmap != null) {
                        tag.selectedBitmap.recycle();
                        tag.selectedBitmap = null;
                    }
                    if (tag.occupiedBitmap != null) {
                        tag.occupiedBitmap.recycle();
                        tag.occupiedBitmap = null;
                    }
                }
            }
        }

        /**
         * Returns null for an empty array or an out-of-range position instead of throwing.
         */
        public PageHolder getHolder(int position) {
            if (pageHolders != null && pageHolders.length > 0) {
                try {
                    return pageHolders[position];
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }


        /**
         * Per-page state: the four requests, their Picasso instances, the downloaded sheets, the
         * seat views and the page's widgets. Keeping the Targets here keeps them reachable while
         * their downloads run.
         */
        public class PageHolder {
            private Target backgroundCallback;
            private Target freeSeatsCallback;
            private Target selectedCallback;
            private Target occupiedCallback;

            private Picasso backgroundPicasso;
            private Picasso freeSeatsPicasso;
            private Picasso selectedPicasso;
            private Picasso occupiedPicasso;

            private Bitmap backgroundBitmap;
            private Bitmap freeSeatsBitmap;
            private Bitmap selectedBitmap;
            private Bitmap occupiedBitmap;
            /**
             * Both are true by default, and loadVehicle sets them from whether the free and
             * occupied images exist.
             */
            private boolean freeSeatsExpected = true;
            private boolean occupiedSeatsExpected = true;
            /**
             * Seat views for the loaded vehicle; null until onImageLoaded builds them and null
             * again after resetHolder.
             */
            private List<ImageView> placeViews;
            private ImageView backgroundView;
            private ImageView leftArrow;
            private ImageView rightArrow;
            /**
             * Topmost selected seat, used as the scroll target.
             */
            private ImageView selectedView;
            private FrameLayout container;
            private FrameLayout seatsContainer;
            private ProgressBar loadingBar;
            private ImageView notLoadedView;
            private ScrollView scrollView;

            public FrameLayout getContainer() {
                return container;
            }

            public void setContainer(FrameLayout container) {
                this.container = container;
            }

            public Target getFreeSeatsCallback() {
                return freeSeatsCallback;
            }

            public void setFreeSeatsCallback(Target freeSeatsCallback) {
                this.freeSeatsCallback = freeSeatsCallback;
            }

            public Target getSelectedCallback() {
                return selectedCallback;
            }

            public void setSelectedCallback(Target selectedCallback) {
                this.selectedCallback = selectedCallback;
            }

            public Target getBackgroundCallback() {
                return backgroundCallback;
            }

            public void setBackgroundCallback(Target backgroundCallback) {
                this.backgroundCallback = backgroundCallback;
            }

            public Bitmap getBackgroundBitmap() {
                return backgroundBitmap;
            }

            public void setBackgroundBitmap(Bitmap backgroundBitmap) {
                this.backgroundBitmap = backgroundBitmap;
            }

            public Bitmap getFreeSeatsBitmap() {
                return freeSeatsBitmap;
            }

            public void setFreeSeatsBitmap(Bitmap freeSeatsBitmap) {
                this.freeSeatsBitmap = freeSeatsBitmap;
            }

            public Bitmap getSelectedBitmap() {
                return selectedBitmap;
            }

            public void setSelectedBitmap(Bitmap selectedBitmap) {
                this.selectedBitmap = selectedBitmap;
            }

            public List<ImageView> getPlaceViews() {
                return placeViews;
            }

            public void setPlaceViews(List<ImageView> placeViews) {
                this.placeViews = placeViews;
            }

            public ImageView getBackgroundView() {
                return backgroundView;
            }

            public void setBackgroundView(ImageView backgroundView) {
                this.backgroundView = backgroundView;
            }

            public ImageView getSelectedView() {
                return selectedView;
            }

            public void setSelectedView(ImageView selectedView) {
                this.selectedView = selectedView;
            }

            public Bitmap getOccupiedBitmap() {
                return occupiedBitmap;
            }

            public void setOccupiedBitmap(Bitmap occupiedBitmap) {
                this.occupiedBitmap = occupiedBitmap;
            }

            public Target getOccupiedCallback() {
                return occupiedCallback;
            }

            public void setOccupiedCallback(Target occupiedCallback) {
                this.occupiedCallback = occupiedCallback;
            }

            public Picasso getBackgroundPicasso() {
                return backgroundPicasso;
            }

            public void setBackgroundPicasso(Picasso backgroundPicasso) {
                this.backgroundPicasso = backgroundPicasso;
            }

            public Picasso getFreeSeatsPicasso() {
                return freeSeatsPicasso;
            }

            public void setFreeSeatsPicasso(Picasso freeSeatsPicasso) {
                this.freeSeatsPicasso = freeSeatsPicasso;
            }

            public Picasso getSelectedPicasso() {
                return selectedPicasso;
            }

            public void setSelectedPicasso(Picasso selectedPicasso) {
                this.selectedPicasso = selectedPicasso;
            }

            public Picasso getOccupiedPicasso() {
                return occupiedPicasso;
            }

            public void setOccupiedPicasso(Picasso occupiedPicasso) {
                this.occupiedPicasso = occupiedPicasso;
            }

            public ImageView getLeftArrow() {
                return leftArrow;
            }

            public void setLeftArrow(ImageView leftArrow) {
                this.leftArrow = leftArrow;
            }

            public ImageView getRightArrow() {
                return rightArrow;
            }

            public void setRightArrow(ImageView rightArrow) {
                this.rightArrow = rightArrow;
            }

            public FrameLayout getSeatsContainer() {
                return seatsContainer;
            }

            public void setSeatsContainer(FrameLayout seatsContainer) {
                this.seatsContainer = seatsContainer;
            }

            public ProgressBar getLoadingBar() {
                return loadingBar;
            }

            public void setLoadingBar(ProgressBar loadingBar) {
                this.loadingBar = loadingBar;
            }

            public ImageView getNotLoadedView() {
                return notLoadedView;
            }

            public void setNotLoadedView(ImageView notLoadedView) {
                this.notLoadedView = notLoadedView;
            }

            public ScrollView getScrollView() {
                return scrollView;
            }

            public void setScrollView(ScrollView scrollView) {
                this.scrollView = scrollView;
            }

            public boolean isFreeSeatsExpected() {
                return freeSeatsExpected;
            }

            public void setFreeSeatsExpected(boolean freeSeatsExpected) {
                this.freeSeatsExpected = freeSeatsExpected;
            }


            public boolean isOccupiedSeatsExpected() {
                return occupiedSeatsExpected;
            }

            public void setOccupiedSeatsExpected(boolean occupiedSeatsExpected) {
                this.occupiedSeatsExpected = occupiedSeatsExpected;
            }

        }
    }

    /**
     * Stored as each seat view's tag: the place data plus lazily cropped bitmaps for its free,
     * selected and occupied looks, which recycleTagBitmaps frees.
     */
    public class PlaceTag {
        public Bitmap freeBitmap;
        public Bitmap selectedBitmap;
        public Bitmap occupiedBitmap;
        public EswsBasket.EswsBasketOffersBgPlacesInfo place;

        public PlaceTag(EswsBasket.EswsBasketOffersBgPlacesInfo place) {
            this.place = place;
        }
    }


    @Keep
    public static class SavedState extends ApiBase.ApiParcelable {
        public final EswsBasket.EswsGetTrainSchemaInfo trainSchema;
        public final ImmutableList selectedPlaces;
        public final int vehiclePosition;
        public final int previousVehicle;


        public SavedState(EswsBasket.EswsGetTrainSchemaInfo trainSchema, ImmutableList places, int vehiclePosition, int previousVehicle) {
            this.trainSchema = trainSchema;
            this.selectedPlaces = places;
            this.vehiclePosition = vehiclePosition;
            this.previousVehicle = previousVehicle;
        }

        /**
         * Uses the same field order as the reading constructor, which rebuilds the list with the
         * place-desc CREATOR.
         */
        @Override
        public void save(ApiDataWriter out, int flags) {
            out.write(trainSchema, flags);
            out.write(selectedPlaces, flags);
            out.write(vehiclePosition);
            out.write(previousVehicle);
        }


        public SavedState(ParcelReader in) {
            trainSchema = in.readObject(EswsBasket.EswsGetTrainSchemaInfo.CREATOR);
            selectedPlaces = in.readImmutableList(EswsBasket.EswsBasketOffersPlacesDescInfo.CREATOR);
            vehiclePosition = in.readInt();
            previousVehicle = in.readInt();
        }

        public static final ApiParcelCreator<SavedState> CREATOR = new ApiParcelCreator<SavedState>() {
            @Override
            public SavedState readFrom(ParcelReader in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public String getScreenName() {
        return "ChoosePlaces";
    }

    /**
     * Inflates the layout, blocks touches, reads the intent param and wires the vehicle strip to
     * the pager. It then restores any saved state and shows the schema once the content layout has
     * a width.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_places);

        setTitle(getResources().getString(R.string.title_activity_places));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Touches stay blocked until showTrainSchema runs.
        setFocusable(false);

        activityParam = getIntent().getParcelableExtra(PlacesBgActivity.class.getName());
        context = this;
        session = CommonApplication.getInstance();
        dialogs = getDialogsFragment();
        vehicles = new ArrayList<>();
        schemaPager = (ViewPager) findViewById(R.id.viewpager);
        vehicleList = (RecyclerView) findViewById(R.id.recyclerview);
        horizontalPlacePanel = findViewById(R.id.view_hor_place);
        vehicleListBackground = findViewById(R.id.hor_lv_background);
        vehicleListShadow = findViewById(R.id.hor_lv_shadow);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        contentLayout = (PaddedLinearLayout) this.findViewById(R.id.gridLinLayout);

        swipeRefresh.setEnabled(false);
        applyNavigationBarInsetToView(swipeRefresh);

        // Tapping a vehicle button pages to it with a smooth scroll; the pager listener then loads
        // the page and highlights the button.
        vehicleAdapter = new VehicleAdapter(vehicles, new VehicleClickListener() {
            @Override
            public void onVehicleClick(View v, int position) {
                schemaPager.setCurrentItem(position, true);
            }
        });

        vehicleList.setAdapter(vehicleAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vehicleList.setLayoutManager(manager);

        // Over-scroll effects are turned off in landscape only.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            schemaPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // State is restored only when both the schema and the selection were saved, matching the
        // condition in onSaveInstanceState. Otherwise showTrainSchema seeds the selection later
        // from the schema.
        if (savedInstanceState != null && savedInstanceState.getParcelable(TAG) != null && ((SavedState) savedInstanceState.getParcelable(TAG)).trainSchema != null
                && ((SavedState) savedInstanceState.getParcelable(TAG)).selectedPlaces != null) {
            SavedState previouslySaved = savedInstanceState.getParcelable(TAG);
            trainSchema = previouslySaved.trainSchema;
            // The cap is read from the intent param again, since SavedState does not store it.
            selectedPlaces = new SelectedPlaces(PlacesActivityParam.getMaxPlaces(activityParam));
            selectedPlaces.addAll(previouslySaved.selectedPlaces);
            vehiclePosition = previouslySaved.vehiclePosition;
            previousVehicle = previouslySaved.previousVehicle;
        } else {
            trainSchema = PlacesActivityParam.getTrainSchema(activityParam);
        }

        // One page on each side stays instantiated, so at most three pages have views at once.
        schemaPager.setOffscreenPageLimit(1);

        if (trainSchema != null) {
            // A width of 0 means the layout has not been measured yet, the usual case in onCreate.
            // The listener then waits for the first layout and removes itself so the schema is
            // built once.
            if (contentLayout.getWidth() != 0) {
                showTrainSchema(trainSchema);
                schemaPager.setCurrentItem(vehiclePosition);
                if (previousVehicle != -1) {
                    scrollListToItem(previousVehicle);
                }
            } else {
                ViewTreeObserver vto = contentLayout.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver obs = contentLayout.getViewTreeObserver();
                        obs.removeGlobalOnLayoutListener(this);
                        showTrainSchema(trainSchema);
                        schemaPager.setCurrentItem(vehiclePosition);
                        if (previousVehicle != -1) {
                            scrollListToItem(previousVehicle);
                        }
                    }
                });
            }
        }
    }

    /**
     * Inflates the menu, tints the separator's icon and keeps the Use item so it can be enabled
     * and disabled later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        getMenuInflater().inflate(R.menu.places_activity_menu, menu);
        ActionButton infoButton = (ActionButton) MenuItemCompat.getActionView(menu.findItem(R.id.vert_line));
        infoButton.setMenuData(menu, R.id.vert_line);
        Drawable wrappedDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.actionbar_vert_line));
        DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.primary_normal_inactive));
        menu.findItem(R.id.vert_line).setIcon(wrappedDrawable);

        useMenuItem = menu.findItem(R.id.use);

        return true;
    }

    /**
     * Cancels and recycles all page resources, stops the Picasso instances and detaches both
     * adapters. Nothing is done when no schema was shown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (schemaAdapter != null) {
            schemaAdapter.recycleAll();
            schemaAdapter.shutdownPicassos();
            schemaPager.setAdapter(null);
            vehicleList.setAdapter(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.use: {
                // The request is sent when every place from the schema has a selection or
                // maxPlaces is reached. The message is shown when nothing is selected or both
                // counts differ.
                if (selectedPlaces.isEmpty() || (trainSchema.getPlaceDescs().size() != selectedPlaces.size() && selectedPlaces.size() != PlacesActivityParam.getMaxPlaces(activityParam))) {
                    dialogs.showMessageDialog(getString(R.string.places_need_all_places), false, CustomApplication.getDialogTitleColor(), CustomApplication.getDialogTextColor(),
                            CustomApplication.getDialogPositiveColor(), CustomApplication.getDialogNegativeColor());
                } else {
                    // Both known tasks are cancelled before the set-places request starts.
                    cancelTasks();
                    // Place numbers follow selection order, oldest first.
                    List<Integer> placeNums = new ArrayList<>();
                    for (EswsBasket.EswsBasketOffersPlacesDescInfo place : selectedPlaces) {
                        placeNums.add(place.getNum());
                    }
                    // The vehicle number comes from the first selected place, since the tap logic
                    // keeps all selected places in one vehicle. An empty class string in the
                    // schema falls back to the class from the intent param.
                    EswsBasket.EswsSetTrainPlacesParam mParam = new EswsBasket.EswsSetTrainPlacesParam(activityParam.getBasketId(), activityParam.getPriceHandle(),
                            activityParam.getConnectionTrain(), activityParam.isBack(), trainSchema.getClassTrainSchema().isEmpty()
                            ? PlacesActivityParam.getClassTrainSchema(activityParam) : trainSchema.getClassTrainSchema(),
                            selectedPlaces.get(0).getVehicleNum(), ImmutableList.o(placeNums),
                            trainSchema.getPassengers(), 3);
                    // The spinner runs until onTaskCompleted handles the result.
                    swipeRefresh.setRefreshing(true);
                    getTaskFragment().executeTask("TASK_SET_TRAIN_PLACES", mParam, null, true, null);
                    session.getEngineHolder().trackEvent(getScreenName(), getScreenName(), "OnTap:Action", "Apply", 0L);
                }
                return true;
            }
            // Goes back, then still falls through to the superclass call.
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Language mode 0 sends the user to the main screen whenever this activity resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (session.getLanguageMode() == 0) {
            openMainScreen();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before both a schema and a selection exist.
        if (trainSchema != null && selectedPlaces != null)
            outState.putParcelable(TAG, new SavedState(trainSchema, ImmutableList.o(selectedPlaces), vehiclePosition, previousVehicle));
    }


    /**
     * An invalid schema response closes the activity with the error result, and a valid one builds
     * the UI. A valid set-places response returns the basket info with RESULT_OK; a failed one
     * shows the error and stops the spinner so the user can try again. Other task names are
     * ignored.
     */
    @Override
    public void onTaskCompleted(String taskName, TaskResult result, Bundle taskExtras) {
        if (taskName.equals("TASK_GET_TRAIN_SCHEMA")) {
            //we have train schema
            if (!result.isValidResult()) {
                Intent res = new Intent();
                res.putExtra("error_dialog", true);
                setResult(Activity.RESULT_CANCELED, res);
                finish();
                return;
            } else {
                // The cast relies on a valid TASK_GET_TRAIN_SCHEMA result having this type.
                trainSchema = ((EswsBasket.EswsGetTrainSchema1Result) result).getInfo();
                if (trainSchema != null) {
                    showTrainSchema(trainSchema);
                    schemaPager.setOffscreenPageLimit(1);
                    schemaPager.setCurrentItem(vehiclePosition);
                }
            }
        } else {
            // loaded place and closing activity
            if (taskName.equals("TASK_SET_TRAIN_PLACES")) {
                if (result.isValidResult()) {
                    EswsBasket.EswsSetTrainPlacesResult trainPlaces = (EswsBasket.EswsSetTrainPlacesResult) result;
                    Intent res = new Intent();
                    res.putExtra("basketInfo", trainPlaces.getInfo());
                    setResult(Activity.RESULT_OK, res);
                    onBackPressed();
                } else {
                    showCustomToast(result.getError().getMsg(session), Toast.LENGTH_SHORT);
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Cancels both task names through the task fragment.
     */
    public void cancelTasks() {
        getTaskFragment().cancelTask("TASK_GET_TRAIN_SCHEMA", null);
        getTaskFragment().cancelTask("TASK_SET_TRAIN_PLACES", null);
    }


    public interface VehicleClickListener {
        void onVehicleClick(View view, int position);
    }

    /**
     * Strip of vehicle buttons. It shares the activity's vehicles list and reads the pager to
     * decide which button is active.
     */
    public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.ButtonHolder> {
        private List<EswsBasket.EswsBasketOffersVehicleBgSchemaInfo> vehicles;

        VehicleClickListener listener;

        public VehicleAdapter(List<EswsBasket.EswsBasketOffersVehicleBgSchemaInfo> vehicles, VehicleClickListener listener) {
            this.vehicles = vehicles;
            this.listener = listener;
        }

        public class ButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RobotoButton button;
            VehicleClickListener listener;

            public ButtonHolder(View itemView, VehicleClickListener listener) {
                super(itemView);
                this.button = (RobotoButton) itemView.findViewById(R.id.btn_vehicle_number);
                this.listener = listener;
                button.setOnClickListener(this);
            }

            public RobotoButton getButton() {
                return button;
            }

            /**
             * Passes the holder's current adapter position, read at click time, to the listener.
             */
            @Override
            public void onClick(View v) {
                listener.onVehicleClick(v, getAdapterPosition());
            }
        }

        @Override
        public ButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.places_horizontal_recycleview_item, parent, false);
            return new ButtonHolder(v, listener);
        }

        public void updateVehicles(List<EswsBasket.EswsBasketOffersVehicleBgSchemaInfo> newVehicles) {
            vehicles = newVehicles;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ButtonHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * The label uses the vehicle name when present, else its number, in the ^d^ template; the
         * active background marks the pager's current page.
         */
        public void bindItem(ButtonHolder holder, final int position) {
            EswsBasket.EswsBasketOffersVehicleBgSchemaInfo vehicle = vehicles.get(position);
            RobotoButton vehicleButton = holder.getButton();
            String number = vehicle.getName() != null && !vehicle.getName().isEmpty() ? vehicle.getName() : vehicle.getNum();
            vehicleButton.setText(getResources().getString(R.string.places_horizontal_list_item).replace("^d^", number));
            vehicleButton.setBackgroundResource(position == schemaPager.getCurrentItem()
                    ? R.drawable.btn_flat_active_round_corners : R.drawable.btn_flat_inactive_round_corners);


        }

        @Override
        public int getItemCount() {
            return vehicles.size();
        }
    }

    // Blocks touch input on the window until the schema is shown
    private void setFocusable(boolean focus) {
        // FLAG_NOT_TOUCHABLE makes the window ignore touches, and the mask argument limits the
        // change to that flag.
        if (focus) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
