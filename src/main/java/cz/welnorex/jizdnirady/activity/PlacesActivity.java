/*
 * Lets the user pick seats in a train for an existing order and send them to the shop service. The
 * train schema and order keys come in as a PlacesActivityParam intent extra, or, after recreation,
 * from a SavedState bundle entry holding the schema, the chosen places and the vehicle indexes.
 * showTrainSchema fills the shared vehicleSchemas list, which feeds both a horizontal vehicle
 * strip (RecyclerView) and a ViewPager of vehicle pages. The "use" action sends the chosen seat
 * numbers as TASK_SET_TRAIN_PLACES, and onTaskCompleted returns RESULT_OK to the caller. Touches
 * are blocked from onCreate until showTrainSchema has run.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bellenor.roboto.RobotoButton;

import core.AppHolder;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity2;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.dialog.AccountDialogsFragment;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.dialog.DialogsFragment;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.view.PaddedLinearLayout;
import cz.welnorex.jizdnirady.view.ActionButton;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PlacesActivity extends BaseActivity2 implements TaskCompletionListener{

    public PlacesActivityParam placesParam;
    public AppState session;

    public AccountDialogsFragment dialogsFragment;
    public EswsBasket.EswsGetTrainSchemaInfo trainSchema;
    public SelectedPlacesList selectedPlaces;
    /**
     * The same list object is handed to placesAdapter and later set as its items, so the strip and
     * the "use" action index the same vehicles.
     */
    public ArrayList vehicleSchemas;
    /**
     * Index into vehicleSchemas of the chosen vehicle; -1 means none is chosen yet, and the "use"
     * action refuses to send while it stays -1.
     */
    public int vehiclePosition = -1;
    public int previousVehicle = -1;

    public ViewPager viewPager;
    public RecyclerView recyclerView;
    public PlacesAdapter placesAdapter;
    public View viewHorPlace;
    public View horBackgroundView;
    public View horShadowView;
    /**
     * Both widths are set only when the train has more than one vehicle; scrollToVehicle uses them
     * to centre an item in the strip.
     */
    public int screenWidth;
    public int vehicleItemWidth;

    public SwipeRefreshLayout swipeRefreshLayout;
    public PaddedLinearLayout gridLayout;
    public int unusedWidth;

    public MenuItem useMenuItem;

    /**
     * Carries the order keys and the schema from the calling screen under this class's name as the
     * extra key. save and the ParcelReader constructor must keep the same field order: orderId,
     * orderCode, customerType, roundTrip, trainSchema.
     */
    public static class PlacesActivityParam extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new PlacesActivityParamCreator();

        public final String orderId;
        public final String orderCode;
        public final int customerType;
        public final boolean roundTrip;
        public final EswsBasket.EswsGetTrainSchemaInfo trainSchema;

        public PlacesActivityParam(String orderId, String orderCode, int customerType, boolean roundTrip, EswsBasket.EswsGetTrainSchemaInfo trainSchema) {
            this.orderId = orderId;
            this.orderCode = orderCode;
            this.customerType = customerType;
            this.roundTrip = roundTrip;
            this.trainSchema = trainSchema;
        }

        @Override
        public final void save(ParcelWriter pw, int flags) {
            pw.write(orderId);
            pw.write(orderCode);
            pw.write(customerType);
            pw.write(roundTrip);
            pw.write(trainSchema, flags);
        }

        public PlacesActivityParam(ParcelReader pr) {
            orderId = pr.readString();
            orderCode = pr.readString();
            customerType = pr.readInt();
            roundTrip = pr.readBoolean();
            trainSchema = (EswsBasket.EswsGetTrainSchemaInfo) pr.readObject(EswsBasket.EswsGetTrainSchemaInfo.CREATOR);
        }
    }


    @Override
    public final String getScreenName() {
        return "ChoosePlaces";
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);
        setTitle(getResources().getString(R.string.title_activity_places));
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // touches stay blocked until the train schema is shown
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        this.placesParam = getIntent().getParcelableExtra(PlacesActivity.class.getName());
        this.session = AppHolder.appState;
        this.dialogsFragment = getDialogsFragment();
        this.vehicleSchemas = new ArrayList();
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        viewHorPlace = findViewById(R.id.view_hor_place);
        horBackgroundView = findViewById(R.id.hor_lv_background);
        horShadowView = findViewById(R.id.hor_lv_shadow);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        gridLayout = (PaddedLinearLayout) findViewById(R.id.gridLinLayout);
        swipeRefreshLayout.setEnabled(false);
        setupContentView(swipeRefreshLayout);

        // The adapter gets the shared list while it is still empty; showTrainSchema fills it and
        // then notifies the adapter.
        placesAdapter = new PlacesAdapter(this, vehicleSchemas, new androidx.core.view.inputmethod.ShowVehiclePageListener(this, 23));

        recyclerView.setAdapter(placesAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        SavedState savedState = savedInstanceState != null ? (SavedState) savedInstanceState.getParcelable(PlacesActivity.class.getName()) : null;

        // Restoring needs both the schema and the places, the same pair onSaveInstanceState
        // requires before writing, so a partial state falls back to the intent param.
        if (savedState != null && savedState.trainSchema != null && savedState.selectedPlaces != null) {
            this.trainSchema = savedState.trainSchema;
            // The list is rebuilt from the saved places before the schema is shown, so
            // showTrainSchema sees a non-null list and keeps the user's choice instead of
            // resetting it to the schema's default places.
            this.selectedPlaces = new SelectedPlacesList(trainSchema.getPlaceDescs().size());
            for (t5.e it = savedState.selectedPlaces.listIterator(0); it.hasNext(); ) {
                EswsBasket.EswsBasketOffersPlacesDescInfo placesDescInfo = (EswsBasket.EswsBasketOffersPlacesDescInfo) it.next();
                selectedPlaces.add(placesDescInfo);
            }
            vehiclePosition = savedState.vehiclePosition;
            previousVehicle = savedState.previousVehicle;

            if(trainSchema!=null) {
                // During onCreate the grid has usually not been laid out, so its width is 0, and
                // the work is handed to a global layout listener instead of being done now.
                if(gridLayout.getWidth()!=0){
                    showTrainSchema(trainSchema);
                    // A restore reopens the vehicle that was last viewed (previousVehicle), both
                    // in the pager and in the strip.
                    viewPager.setCurrentItem(previousVehicle);
                    this.scrollToVehicle(previousVehicle);
                } else {
                    gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new SchemaLayoutListener(this, 0));
                }
            }
        } else {
            this.trainSchema = placesParam.trainSchema;
            // Without a schema there is nothing to choose from, so the caller gets RESULT_CANCELED
            // with "error_dialog" set to true.
            if (trainSchema == null) {
                Logger.log("PlacesActivity", "setTrainSchemaFromParam: missing train schema - finishing activity.");
                Intent result = new Intent();
                result.putExtra("error_dialog", true);
                setResult(RESULT_CANCELED, result);
                finish();
                return;
            }

            if (gridLayout.getWidth()!=0) {
                showTrainSchema(trainSchema);
                // Every vehicle page is kept alive at once, so switching vehicles never rebuilds a
                // page.
                viewPager.setOffscreenPageLimit(trainSchema.getVehicleSchema().size());
                viewPager.setCurrentItem(vehiclePosition);
            } else {
                gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new SchemaLayoutListener(this, 1));
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.places_activity_menu, menu);

        ActionButton gmailBtn = (ActionButton) MenuItemCompat.getActionView(menu.findItem(R.id.vert_line));
        gmailBtn.setMenuData(menu, R.id.vert_line);
        // The separator icon is wrapped before tinting so that the tint applies to this menu's
        // copy of the drawable.
        Drawable drawable = getResources().getDrawable(R.drawable.actionbar_vert_line);
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.primary_normal_inactive));
        menu.findItem(R.id.vert_line).setIcon(drawable);

        useMenuItem = menu.findItem(R.id.use);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.use:
                    // Seats can only be sent once a vehicle is chosen and the count of chosen
                    // places equals the count of place descriptions; for two passengers, both
                    // lists must hold two entries, otherwise an error dialog asks for all places.
                    if (vehiclePosition > -1 && trainSchema.getPlaceDescs().size() == selectedPlaces.size()) {
                        getTaskFragment().cancelTask("TASK_SET_TRAIN_PLACES", null);
                        ArrayList<Integer> selectedPlacesList = new ArrayList<>();
                        for (Iterator it = selectedPlaces.iterator(); it.hasNext(); ) {
                            EswsBasket.EswsBasketOffersPlacesDescInfo place = (EswsBasket.EswsBasketOffersPlacesDescInfo) it.next();
                            selectedPlacesList.add(place.getNum());
                        }
                        // Only the seat numbers and the number of the vehicle at vehiclePosition
                        // are sent, together with the order keys from the intent param.
                        EswsBasket.EswsSetTrainPlacesParam param = new EswsBasket.EswsSetTrainPlacesParam(placesParam.orderId,
                                placesParam.orderCode, placesParam.customerType, placesParam.roundTrip,
                                null, ((EswsBasket.EswsBasketOffersVehicleSchemaInfo) vehicleSchemas.get(vehiclePosition)).getNum(),
                                collect.ImmutableList.k(selectedPlacesList), null, 1);
                        swipeRefreshLayout.setRefreshing(true);
                        getTaskFragment().executeTask("TASK_SET_TRAIN_PLACES", param, null, true, null);
                        session.analytics.sendEvent("ChoosePlaces", "ChoosePlaces", "OnTap:Action", "Apply");
                        return true;
                    } else {
                        dialogsFragment.showDialog(DialogsFragment.ErrorMsgDialog.newInstance(getString(R.string.places_need_all_places), false,
                                                                                CustomApplication.getTextPrimaryColor(),
                                                                                CustomApplication.getDialogButtonColor(),
                                                                                CustomApplication.getDialogBackgroundColor(),
                                                                                CustomApplication.getSecondaryColor()));
                        return true;
                    }
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Language mode 0 is the same check LogoutActivity treats as app state that has not been
        // started, and the app is restarted instead of showing seats.
        if (session.getLanguageMode() == 0) {
            restartApp();
        }
   }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a schema and a places list exist, which matches the restore
        // condition in onCreate.
        if (trainSchema != null && selectedPlaces != null) {
            outState.putParcelable(PlacesActivity.class.getName(), new SavedState(trainSchema,collect.ImmutableList.k(selectedPlaces),  vehiclePosition, previousVehicle));
        }
    }


    @Override
    public final void onTaskCompleted(String taskName, TaskResult result, Bundle extras) {
        // The spinner is stopped for any finished task before the task name is checked.
        swipeRefreshLayout.setRefreshing(false);
        if (taskName.equals("TASK_SET_TRAIN_PLACES")) {
            if (result.isValidResult()) {
                EswsBasket.EswsSetTrainPlacesResult r= (EswsBasket.EswsSetTrainPlacesResult) result;
                Intent resultIntent = new Intent();
                // On success the caller gets RESULT_OK with an empty intent, and onBackPressed
                // then closes the screen.
                setResult(RESULT_OK, resultIntent);
                onBackPressed();
            } else {
                showErrorMsg(result.getError().getMsg(session), 0);
            }
        }
    }

    /**
     * The offset puts the item's centre in the middle of the screen: with screen 1080 and item
     * 240, offset 420 places the item from 420 to 660, centred on 540.
     */
    public final void scrollToVehicle(int vehicle){
        ((LinearLayoutManager) recyclerView.getLayoutManager()).setSmoothScrollbarEnabled(true);
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(vehicle, screenWidth/2-vehicleItemWidth/2);
    }

    public final void showTrainSchema(EswsBasket.EswsGetTrainSchemaInfo info) {
        gridLayout.setVisibility(View.VISIBLE);
        // Null only on a fresh start, where the schema's own place descriptions become the initial
        // choice; after a restore the saved choice is already in place.
        if (selectedPlaces == null) {
            selectedPlaces = new SelectedPlacesList(info.getPlaceDescs().size());
            for (t5.e it = info.getPlaceDescs().listIterator(0); it.hasNext(); ) {
                EswsBasket.EswsBasketOffersPlacesDescInfo place = (EswsBasket.EswsBasketOffersPlacesDescInfo) it.next();
                selectedPlaces.add(place);
            }
        }
        if(info.getVehicleSchema()!=null&&!info.getVehicleSchema().isEmpty()) {
            // A single vehicle gets no strip; the strip views are made visible only for two or
            // more vehicles.
            if(info.getVehicleSchema().size()==1){
                vehicleSchemas.add(info.getVehicleSchema().get(0));
            } else {
                for (int j = 0; j < info.getVehicleSchema().size(); j++) {
                    EswsBasket.EswsBasketOffersVehicleSchemaInfo vehicleSchemaInfo = info.getVehicleSchema().get(j);
                    vehicleSchemas.add(vehicleSchemaInfo);
                }
                recyclerView.setVisibility(View.VISIBLE);
                horBackgroundView.setVisibility(View.VISIBLE);
                horShadowView.setVisibility(View.VISIBLE);
                viewHorPlace.setVisibility(View.VISIBLE);

                // A single item view is inflated but never attached, only to read the button's
                // font, text size and paddings for measuring.
                RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.places_horizontal_recycleview_item, null, false);
                RobotoButton vehicleNum = (RobotoButton) relativeLayout.findViewById(R.id.btn_vehicle_number);

                Collection<EswsBasket.EswsBasketOffersVehicleSchemaInfo> vehicles = vehicleSchemas;
                String maxNumber = "";
                int length = 0;
                int buttonWidth = 0;
                // Picks the label with the most characters, "^d^" replaced by each vehicle number,
                // as the widest label.
                for (Iterator<EswsBasket.EswsBasketOffersVehicleSchemaInfo> it = vehicles.iterator(); it.hasNext(); ) {
                    EswsBasket.EswsBasketOffersVehicleSchemaInfo vehicle = it.next();
                    String temp = getResources().getString(R.string.places_horizontal_list_item).replace("^d^", vehicle.getNum());
                    if (length < temp.length()) {
                        maxNumber = temp;
                        length = temp.length();
                    }
                }

                Rect bounds = new Rect();
                Paint textPaint = new Paint();
                textPaint.setTypeface(vehicleNum.getTypeface());
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(vehicleNum.getTextSize());
                textPaint.getTextBounds(maxNumber, 0, length, bounds);
                // Item width is the measured text width plus twice the button's left and right
                // padding plus the item's own paddings.
                buttonWidth += bounds.width() + vehicleNum.getPaddingLeft() * 2 + vehicleNum.getPaddingRight() * 2 + relativeLayout.getPaddingLeft() + relativeLayout.getPaddingRight();

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                screenWidth = size.x;
                vehicleItemWidth = buttonWidth;
                // Fits a whole count of items and then adds 0.4, so the screen holds that many
                // items plus part of one more. Example: screen 1080 and measured width 250 give
                // 1080/250 = 4, then 4.4, and 1080/4.4 sets the width to 245.
                double numberOfWaggons = Math.floor(size.x / buttonWidth) + 0.4;
                buttonWidth = (int) (size.x / numberOfWaggons);

                vehicleItemWidth = buttonWidth;
            }

            // The default vehicle is worked out only when none was restored; it uses the vehicle
            // number and seat number of the first chosen place, and previousVehicle starts out the
            // same.
            if(vehiclePosition == -1){
                vehiclePosition = com.android.billingclient.api.ViewHelpers.vehiclePosition(vehicleSchemas, new VehicleNumberComparator(0), new VehicleNumberComparator(1), new VehicleNumberProvider(0), selectedPlaces.get(0).getVehicleNum(), selectedPlaces.get(0).getNum());
                previousVehicle = vehiclePosition;
            }
            placesAdapter.items = vehicleSchemas;
            placesAdapter.notifyDataSetChanged();

            VehiclePagerAdapter pageradapter=new VehiclePagerAdapter(this, this);
            viewPager.setAdapter(pageradapter);
            viewPager.addOnPageChangeListener(new VehiclePageChangeListener(this, info));
        }
        // Cleared even when the schema has no vehicles, so the screen does not stay locked.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Holds the screen's choice across recreation; save and the ParcelReader constructor must keep
     * the same order: schema, places, vehiclePosition, previousVehicle.
     */
    public static class SavedState extends ApiBase.ApiParcelable {

        public static final ParcelCreator CREATOR = new SavedStateCreator();


        public final EswsBasket.EswsGetTrainSchemaInfo trainSchema;
        public final collect.ImmutableList selectedPlaces;
        public final int vehiclePosition;
        public final int previousVehicle;


        public SavedState(EswsBasket.EswsGetTrainSchemaInfo trainSchema,  collect.ImmutableList selectedPlaces,
                          int vehiclePosition, int previousVehicle) {
            this.trainSchema = trainSchema;
            this.selectedPlaces = selectedPlaces;
            this.vehiclePosition = vehiclePosition;
            this.previousVehicle = previousVehicle;
        }

        @Override
        public void save(ParcelWriter pw, int flags) {
            pw.write(trainSchema, flags);
            pw.write(selectedPlaces, flags);
            pw.write(vehiclePosition);
            pw.write(previousVehicle);
        }

        public SavedState(ParcelReader pr) {
            trainSchema = (EswsBasket.EswsGetTrainSchemaInfo) pr.readObject(EswsBasket.EswsGetTrainSchemaInfo.CREATOR);
            selectedPlaces = pr.readImmutableList(EswsBasket.EswsBasketOffersPlacesDescInfo.CREATOR);
            vehiclePosition = pr.readInt();
            previousVehicle = pr.readInt();
        }
    }
}
