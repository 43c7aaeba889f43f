/*
 * Lets the user enable or disable each vehicle of one timetable for the journey search. onCreate
 * reads the current list from the intent and starts loading the timetable's vehicles.
 * onTaskCompleted merges the loaded vehicles with that list and adds one check box row per
 * vehicle. OK pairs vehicles and checkBoxes by index to return a new list, while Cancel and Back
 * leave the preset canceled result.
 */
package cz.welnorex.jizdnirady.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import app.util.ActivityResults;
import apidata.ApiParcelCreator;
import collect.ImmutableList;
import core.AppHolder;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.cpp.CppVehicles;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * The vehicle filter of the journey search: one check box per vehicle of the timetable, loaded
 * from the offline engine as the carrier filter loads its list, checked as in the list it is given
 * (a vehicle not in it, as with no filter, is checked); OK returns the list with the checked ones
 * enabled. It uses the carrier filter's layouts.
 */
public class VehiclesActivity extends BaseActivity implements TaskCompletionListener {
    private static final String EXTRA_TT_ID = "ttId";

    /**
     * Wraps the vehicle list in both directions, since the intent's input and the OK result use
     * this same parcelable.
     */
    public static class VehiclesActivityResult extends ApiBase.ApiParcelable {
        public static final ApiParcelCreator<VehiclesActivityResult> CREATOR = new ApiParcelCreator<VehiclesActivityResult>() {
            @Override
            public VehiclesActivityResult readFrom(ParcelReader reader) {
                return new VehiclesActivityResult(reader);
            }

            @Override
            public VehiclesActivityResult[] newArray(int size) {
                return new VehiclesActivityResult[size];
            }
        };

        public final ImmutableList vehicles;

        public VehiclesActivityResult(ImmutableList vehicles) {
            this.vehicles = vehicles;
        }

        public VehiclesActivityResult(ParcelReader reader) {
            // Reads the list that save writes, so the two sides must stay in step.
            this.vehicles = reader.readImmutableList(FjParamsDb.Vehicle.CREATOR);
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(vehicles, flags);
        }
    }

    public static Intent createIntent(Context context, String ttId, ImmutableList vehicles) {
        // The extra key is the class name, which is the same key onCreate reads back.
        return new Intent(context, VehiclesActivity.class).putExtra(EXTRA_TT_ID, ttId)
                .putExtra(VehiclesActivity.class.getName(), new VehiclesActivityResult(vehicles));
    }

    /**
     * oldVehicles keeps the caller's enabled flags. vehicles is the merged list on screen and
     * stays empty until the load completes. checkBoxes holds one box per entry of vehicles, in the
     * same order.
     */
    public ImmutableList oldVehicles;
    public ImmutableList vehicles = ImmutableList.empty();
    public final ArrayList<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    public String getScreenName() {
        return "Vehicles";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agencies_activity);
        setTitle(R.string.vehicles_title);
        final VehiclesActivityResult param = getIntent().getParcelableExtra(VehiclesActivity.class.getName());
        if (param == null) {
            finish();
            return;
        }
        oldVehicles = param.vehicles;
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            final ImmutableList.Builder<FjParamsDb.Vehicle> result = ImmutableList.builder();
            // Index i of vehicles and of checkBoxes refers to the same vehicle because
            // onTaskCompleted fills both in one loop. If OK is pressed before the load completes,
            // it returns an empty list.
            for (int i = 0; i < vehicles.size(); i++) {
                result.add(((FjParamsDb.Vehicle) vehicles.get(i)).withEnabled(checkBoxes.get(i).isChecked()));
            }
            ActivityResults.finishWithParcelable(this, Activity.RESULT_OK, new VehiclesActivityResult(result.build()));
            finish();
        });
        // Presets the result so that leaving by Cancel or Back reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        // The load starts only when the task fragment holds no task under this id, and its result
        // arrives in onTaskCompleted.
        if (!getTaskFragment().containsTask("TASK_GET_VEHICLES", null)) {
            getTaskFragment().executeTask("TASK_GET_VEHICLES",
                    new CppVehicles.CppGetTtVehiclesParam(getIntent().getStringExtra(EXTRA_TT_ID)), null, true, null);
        }
    }

    @Override
    public void onTaskCompleted(String taskId, TaskResult taskResult, Bundle sharedTaskBundle) {
        // On a failed load the error dialog is shown and the list stays empty, so OK would return
        // no vehicles.
        if (!taskResult.isValidResult()) {
            getDialogs().showErrorForResult(AppHolder.appState, taskResult, true, CustomApplication.getTextPrimaryColor(),
                    CustomApplication.getDialogButtonColor(), CustomApplication.getDialogBackgroundColor(), CustomApplication.getSecondaryColor());
            return;
        }
        final ImmutableList.Builder<FjParamsDb.Vehicle> list = ImmutableList.builder();
        for (Object item : ((CppVehicles.CppGetTtVehiclesResult) taskResult).getVehicles()) {
            final CppVehicles.CppVehicle vehicle = (CppVehicles.CppVehicle) item;
            // A vehicle missing from the old list starts enabled. If the old list holds its id
            // more than once, the last match decides, because the loop never stops early.
            boolean enabled = true;
            for (Object old : oldVehicles) {
                if (((FjParamsDb.Vehicle) old).getId() == vehicle.getId()) {
                    enabled = ((FjParamsDb.Vehicle) old).isEnabled();
                }
            }
            list.add(new FjParamsDb.Vehicle(vehicle.getId(), vehicle.getName(), enabled, FjParamsDb.Vehicle.TYPE_UNKNOWN));
        }
        vehicles = list.build();
        final ViewGroup container = findViewById(R.id.root_content);
        for (Object item : vehicles) {
            final FjParamsDb.Vehicle vehicle = (FjParamsDb.Vehicle) item;
            final View row = getLayoutInflater().inflate(R.layout.agencies_item, container, false);
            ((TextView) row.findViewById(R.id.text)).setText(vehicle.getLocalizedName(this));
            final CheckBox checkBox = row.findViewById(R.id.checkbox);
            checkBox.setChecked(vehicle.isEnabled());
            // Tapping anywhere on the row toggles its box.
            row.setOnClickListener(v -> checkBox.toggle());
            container.addView(row);
            checkBoxes.add(checkBox);
        }
    }
}
