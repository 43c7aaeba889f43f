/*
 * Shows a panel of extended journey-search settings and stores each change in FjParamsDb under the
 * current optCombId key. onFinishInflate binds the child views and attaches listeners. Every
 * setter updates both the field and the widget, then calls saveExtParam. saveExtParam builds an
 * FjExtParam through buildExtParam and notifies ExtSettingsCallbacks.onChanged. runAndSave groups
 * a batch of setter calls so that only one database write happens at the end.
 * setupExtSettingsVisibilities shows or hides each control from CommonDb flags and the timetable's
 * CppTtInfo, and the getters use that visibility when asked for visible-only values. Inflation
 * must finish before any setter or getter runs, because appContext and all views are assigned in
 * onFinishInflate.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.AppComponent;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.lib.base.ApiBase;

import java.util.ArrayList;
import java.util.Iterator;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import collect.ImmutableList;

import app.util.DimensionUtils;
import app.util.ObjectUtils;

import app.util2.TextHelper;

/**
 * The layout is expected to contain every id looked up in onFinishInflate. Each of those views is
 * cast without a check, so a layout without one of them fails as soon as that view is used.
 */
public class FjParamExtParams extends LinearLayout {

    /**
     * Parcelable snapshot of the panel used across view-state save and restore. The field order on
     * the parcel is defined by save and by the ParcelReader constructor, not by the field
     * declarations below.
     */
    @Keep
    public static class SavedState extends ApiBase.ApiParcelable {
        /**
         * Rebuilds SavedState through the ParcelReader constructor, so both sides rely on the
         * exact write order in save.
         */
        public static final ApiParcelCreator<SavedState> CREATOR = new ApiParcelCreator<SavedState>() {
            @Override
            public SavedState readFrom(ParcelReader parcelReader) {
                return new SavedState(parcelReader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        /**
         * Timetable combination key that was active when the state was captured. It may be null,
         * which is why it is written with writeOpt.
         */
        public final String optCombId;
        public final boolean open;
        public final CrwsPlaces.CrwsObjectName via;
        public final int maxChanges;
        /**
         * True when the max-changes popup was open. restoreState reopens it after layout.
         */
        public final boolean popupMaxChangesShown;
        public final int minInterchangeTime;
        /**
         * True when the minimum-interchange popup was open. restoreState reopens it the same way.
         */
        public final boolean popupMinInterchangeTimeShown;
        public final ImmutableList vehicles;
        public final FjParamsDb.Agencies agencies;
        /**
         * Captured and parceled, but restoreState does not apply it back to the view.
         */
        public final boolean anyExtSettingVisible;

        public SavedState(String optCombId, boolean open, CrwsPlaces.CrwsObjectName via, int maxChanges, boolean popupMaxChangesShown, int minInterchangeTime, boolean popupMinInterchangeTimeShown, ImmutableList vehicles, FjParamsDb.Agencies agencies, boolean anyExtSettingVisible) {
            this.optCombId = optCombId;
            this.open = open;
            this.via = via;
            this.maxChanges = maxChanges;
            this.popupMaxChangesShown = popupMaxChangesShown;
            this.minInterchangeTime = minInterchangeTime;
            this.popupMinInterchangeTimeShown = popupMinInterchangeTimeShown;
            this.vehicles = vehicles;
            this.agencies = agencies;
            this.anyExtSettingVisible = anyExtSettingVisible;
        }

        @Override
        public void save(ApiDataWriter apiDataWriter, int i) {
            apiDataWriter.writeOpt(this.optCombId);
            apiDataWriter.write(this.open);
            apiDataWriter.write(this.via, i);
            apiDataWriter.write(this.maxChanges);
            apiDataWriter.write(this.popupMaxChangesShown);
            apiDataWriter.write(this.minInterchangeTime);
            apiDataWriter.write(this.popupMinInterchangeTimeShown);
            apiDataWriter.write(this.vehicles, i);
            apiDataWriter.write(this.anyExtSettingVisible);
            apiDataWriter.write(this.agencies, i);
        }

        /**
         * Reads the values in exactly the order save wrote them. Swapping any two reads would
         * misalign every value after them on the parcel.
         */
        public SavedState(ParcelReader parcelReader) {
            this.optCombId = parcelReader.readOptString();
            this.open = parcelReader.readBoolean();
            this.via = (CrwsPlaces.CrwsObjectName) parcelReader.readObject(CrwsPlaces.CrwsObjectName.CREATOR);
            this.maxChanges = parcelReader.readInt();
            this.popupMaxChangesShown = parcelReader.readBoolean();
            this.minInterchangeTime = parcelReader.readInt();
            this.popupMinInterchangeTimeShown = parcelReader.readBoolean();
            this.vehicles = parcelReader.readImmutableList(FjParamsDb.Vehicle.CREATOR);
            this.anyExtSettingVisible = parcelReader.readBoolean();
            this.agencies = (FjParamsDb.Agencies) parcelReader.readObject(FjParamsDb.Agencies.CREATOR);
        }
    }

    /**
     * The widget references below are null until onFinishInflate runs, and they stay null in
     * layout edit mode.
     */
    public CheckBox childrenCheckBox;
    public AppComponent appContext;
    public FjParamsDb.Agencies agencies;
    public ExtSettingsCallbacks extSettingsCallbacks;
    public View viaRoot;
    /**
     * Resolved theme color attribute. Its resourceId tints the dropdown arrows and colors the via
     * text once a via is set.
     */
    public TypedValue primaryColorValue;
    public TextView viaButton;
    public View clearViaButton;
    public View viaDivider;
    public View vehiclesRoot;
    public View agenciesRoot;
    public TextView vehiclesText;
    public TextView agenciesText;
    public View clearVehiclesButton;
    public View clearAgenciesButton;
    public CheckBox directJourneysCheckBox;
    public CheckBox walkingBeginningEndCheckBox;
    public View maxChangesRoot;
    public TextView maxChangesLabel;
    public TextView maxChangesValue;
    public View minInterchangeTimeRoot;
    public TextView minInterchangeTimeLabel;
    public TextView minInterchangeTimeValue;
    public View checkboxesRoot;
    public CheckBox noReservationCheckBox;
    public CheckBox barrierlessCheckBox;
    public CheckBox lowFloorCheckBox;
    public CheckBox bikesCheckBox;
    /**
     * Key under which saveExtParam stores settings and from which timetable info is looked up.
     * When it is null or empty, saveExtParam still notifies listeners but writes nothing.
     */
    public String optCombId = null;
    public boolean open = false;
    /**
     * DEFAULT means no via stop. hasAnyExtSetting and getTitlesForNonDefaultExtSettings treat any
     * other value as a non-default setting.
     */
    public CrwsPlaces.CrwsObjectName via = CrwsPlaces.CrwsObjectName.DEFAULT;
    /**
     * Set by showMaxChangesMenu and cleared by the popup's dismiss listener, so it is true only
     * while the popup is on screen.
     */
    public boolean maxChangesPopupShown = false;
    /**
     * -1 means the standard interchange time. Zero or more is a minute count chosen from the
     * popup.
     */
    public int minInterchangeTime = -1;
    public boolean minInterchangePopupShown = false;
    /**
     * Last vehicle selection. setVehicles compares against it to skip redundant updates.
     */
    public ImmutableList vehicles = ImmutableList.empty();
    public String agenciesString = "";
    /**
     * Starts true, so the first setupExtSettingsVisibilities call fires
     * onExtSettingsVisibilityChanged only if nothing turns out to be visible.
     */
    public boolean anyExtSettingVisible = true;
    /**
     * Chooses the short or long label for the standard interchange time. The line-count listener
     * sets it when the long label wraps.
     */
    public boolean minInterchangeShort = false;
    /**
     * True only while runAndSave runs its Runnable. During that time saveExtParam sets pendingSave
     * instead of writing.
     */
    public boolean saving = false;
    /**
     * Records that a save was requested during runAndSave, so one write can happen at the end.
     */
    public boolean pendingSave = false;

    /**
     * Host hooks. The click methods leave picking via, vehicles and agencies to the host.
     * onChanged follows every save attempt. onOpenChanged receives setOpen's new state and animate
     * flag. onExtSettingsVisibilityChanged fires when the overall visibility flips.
     */
    public interface ExtSettingsCallbacks {

        void onViaClicked();

        void onAgenciesClicked();

        void onChanged();

        void onVehiclesClicked();

        void onOpenChanged(boolean z, boolean z2);

        void onExtSettingsVisibilityChanged(boolean z);
    }

    public FjParamExtParams(Context context) {
        super(context);
    }

    public FjParamExtParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Stores a new interchange value and label form, and refreshes the shown text. Only a value
     * change triggers saveExtParam. A label-form change alone just rewrites the text. Example: the
     * current value is -1 and the long label wraps. The call (-1, true) sets the short standard
     * label and logs the event, but does not save. The call (20, false) shows the plural "20 min"
     * text and saves.
     */
    public final void applyMinInterchangeTimeFlag(int minInterchangeValue, boolean newMinInterchangeShort) {
        // Compares against the raw field (onlyIfVisible false), so a hidden control still counts
        // as changed when the stored value differs.
        boolean save = getMinInterchangeTime(false) != minInterchangeValue;
        if (save || this.minInterchangeShort != newMinInterchangeShort) {
            this.appContext.getEngineHolder().logEvent(getOptTrackScreenName(), getOptTrackScreenName(), "OnTap:Action", "Set minimalTransferTime", 0L);
            this.minInterchangeTime = minInterchangeValue;
            this.minInterchangeShort = newMinInterchangeShort;
            // Negative values show one of the two standard-time strings. Other values use the
            // minute_short plural with the number, so 1 and 5 can take different plural forms.
            String str = minInterchangeValue < 0 ? getResources().getString(newMinInterchangeShort ? R.string.fj_param_min_interchange_time_std_short : R.string.fj_param_min_interchange_time_std_long) : getResources().getQuantityString(R.plurals.minute_short, minInterchangeValue, new Object[]{Integer.valueOf(minInterchangeValue)});
            this.minInterchangeTimeValue.setText(str);
            if (save) {
                saveExtParam();
            }
        }
    }

    /**
     * Runs the given changes with saving postponed, then saves once if any change asked for it.
     */
    public final void runAndSave(Runnable runnable) {
        // Nesting is refused because the inner call would reset saving to false before the outer
        // batch ends, and that would allow writes in the middle of the batch.
        if (this.saving) {
            throw new IllegalStateException("FjParamExtParams - saveWhenFinishedIfNeeded: can't nest call to saveWhenFinishedIfNeeded!");
        }
        this.saving = true;
        // Setters called inside the Runnable reach saveExtParam while saving is true. They only
        // mark pendingSave, and each of them still fires onChanged.
        runnable.run();
        this.saving = false;
        // At most one database write follows the batch. If no setter asked for a save, listeners
        // still get one onChanged, so the host always refreshes after a batch.
        if (this.pendingSave) {
            saveExtParam();
        } else if (this.extSettingsCallbacks != null) {
            this.extSettingsCallbacks.onChanged();
        }
    }

    /**
     * Shows the view or removes it from layout (GONE, not INVISIBLE) and returns the flag, so
     * callers can OR the results into a running "anything visible" value.
     */
    public static boolean setVisibilityFlag(boolean newVisible, View view) {
        view.setVisibility(newVisible ? View.VISIBLE : View.GONE);
        return newVisible;
    }

    /**
     * Same as setVisibilityFlag, but also applies the state to an optional divider. Pass null when
     * the row has no divider.
     */
    public static boolean setVisibilityPair(boolean newVisible, View root, View divider) {
        int visibility = View.VISIBLE;
        root.setVisibility(newVisible ? View.VISIBLE : View.GONE);
        if (divider != null) {
            if (!newVisible) {
                visibility = View.GONE;
            }
            divider.setVisibility(visibility);
        }
        return newVisible;
    }

    /**
     * Persists the current settings, or defers the write while runAndSave is active. Listeners are
     * notified in both branches, and also when optCombId is empty and nothing is written.
     */
    public final void saveExtParam() {
        if (!this.saving) {
            // Clearing the flag here means the save at the end of runAndSave also consumes the
            // deferred request.
            this.pendingSave = false;
            if (!TextUtils.isEmpty(this.optCombId)) {
                // Timetable info is looked up only so buildExtParam can copy its 256 flag into bit
                // 16 of the stored flags. Without a data file, ttInfo stays null and that bit is
                // 0.
                CppDataFileClasses.CppDataFile timetable = this.appContext.getCppEngine().getDataFile();
                CppDataFileClasses.CppTtInfo ttInfo = null;
                if (!(timetable == null || TextUtils.isEmpty(this.optCombId))) {
                    ttInfo = timetable.getTtInfo(this.optCombId);
                }
                // buildExtParam receives null for the timetable object, so it builds one from the
                // current via name.
                this.appContext.getFjParamsDb().putExtParam(this.optCombId, buildExtParam(null, ttInfo));
            }
        } else {
            this.pendingSave = true;
        }
        if (this.extSettingsCallbacks != null) {
            this.extSettingsCallbacks.onChanged();
        }
    }

    /**
     * Offers 0 to 10 changes. Item titles are plain digits, and the click handler parses them back
     * with Integer.valueOf. Titles must therefore stay numeric.
     */
    public final void showMaxChangesMenu() {
        PopupMenu popupMenu = new PopupMenu(this.maxChangesRoot.getContext(), this.maxChangesValue);
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i <= 10; i++) {
            menu.add(String.valueOf(i));
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Routes through setMaxChanges, which logs and saves only when the value differs
                // from the shown one.
                FjParamExtParams.this.setMaxChanges(Integer.valueOf(menuItem.getTitle().toString()).intValue());
                return true;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                FjParamExtParams.this.maxChangesPopupShown = false;
            }
        });
        popupMenu.show();
        // Set after show(). The dismiss listener resets it, so createSavedState records whether
        // the popup is currently open.
        this.maxChangesPopupShown = true;
    }

    /**
     * Builds the interchange popup with item ids that equal the minute values: 0 to 5, then 10,
     * 20, 30 and 60. Id 1000 marks the standard-time entry and maps back to -1.
     */
    public final void showMinInterchangeMenu() {
        PopupMenu popupMenu = new PopupMenu(this.minInterchangeTimeRoot.getContext(), this.minInterchangeTimeValue);
        Menu menu = popupMenu.getMenu();
        menu.add(0, 1000, 0, getResources().getString(R.string.fj_param_min_interchange_time_std_long));
        Resources resources = getResources();
        for (int i = 0; i <= 5; i++) {
            menu.add(0, i, 0, resources.getQuantityString(R.plurals.minute_short, i, new Object[]{Integer.valueOf(i)}));
        }
        menu.add(0, 10, 0, resources.getQuantityString(R.plurals.minute_short, 10, new Object[]{Integer.valueOf(10)}));
        menu.add(0, 20, 0, resources.getQuantityString(R.plurals.minute_short, 20, new Object[]{Integer.valueOf(20)}));
        menu.add(0, 30, 0, resources.getQuantityString(R.plurals.minute_short, 30, new Object[]{Integer.valueOf(30)}));
        menu.add(0, 60, 0, resources.getQuantityString(R.plurals.minute_short, 60, new Object[]{Integer.valueOf(60)}));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Picking from the menu always asks for the long label form. If that wraps again,
                // the line-count listener switches back to short.
                FjParamExtParams.this.applyMinInterchangeTimeFlag(menuItem.getItemId() == 1000 ? -1 : menuItem.getItemId(), false);
                return true;
            }
        });
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                FjParamExtParams.this.minInterchangePopupShown = false;
            }
        });
        popupMenu.show();
        this.minInterchangePopupShown = true;
    }

    public boolean getOpen() {
        return this.open;
    }

    public String getOptTrackScreenName() {
        // Screen name passed twice to every logEvent call in this class.
        return "Connections";
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            this.appContext = AppComponent.getInstance();
            this.primaryColorValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.primary_color, this.primaryColorValue, true);
            this.viaRoot = findViewById(R.id.root_via);
            this.viaButton = (TextView) findViewById(R.id.btn_via);
            this.clearViaButton = findViewById(R.id.btn_clear_via);
            this.viaDivider = findViewById(R.id.divider_via);
            this.vehiclesRoot = findViewById(R.id.root_vehicles);
            this.agenciesRoot = findViewById(R.id.root_agencies);
            this.vehiclesText = (TextView) findViewById(R.id.btn_vehicles);
            this.agenciesText = (TextView) findViewById(R.id.btn_agencies);
            this.clearVehiclesButton = findViewById(R.id.btn_clear_vehicles);
            this.clearAgenciesButton = findViewById(R.id.btn_clear_agencies);
            this.directJourneysCheckBox = (CheckBox) findViewById(R.id.chb_direct_journeys_only);
            this.walkingBeginningEndCheckBox = (CheckBox) findViewById(R.id.chb_walking_beginning_end);
            this.maxChangesRoot = findViewById(R.id.root_max_changes);
            this.maxChangesLabel = (TextView) findViewById(R.id.txt_max_changes_label);
            this.maxChangesValue = (TextView) findViewById(R.id.txt_max_changes_value);
            this.minInterchangeTimeRoot = findViewById(R.id.root_min_interchange_time);
            this.minInterchangeTimeLabel = (TextView) findViewById(R.id.txt_min_interchange_time_label);
            this.minInterchangeTimeValue = (TextView) findViewById(R.id.txt_min_interchange_time_value);
            this.checkboxesRoot = findViewById(R.id.root_checkboxes);
            this.noReservationCheckBox = (CheckBox) findViewById(R.id.chb_no_reservation_required);
            this.barrierlessCheckBox = (CheckBox) findViewById(R.id.chb_barrierless_journeys);
            this.lowFloorCheckBox = (CheckBox) findViewById(R.id.chb_low_floor_vehicles);
            this.bikesCheckBox = (CheckBox) findViewById(R.id.chb_bikes);
            this.childrenCheckBox = (CheckBox) findViewById(R.id.chb_children);
            // A single drawable instance serves both value fields. mutate() gives it its own
            // state, so the SRC_IN tint does not change other users of the same resource.
            Drawable drawable = getResources().getDrawable(R.drawable.content_ic_arrow_down);
            drawable.mutate().setColorFilter(ContextCompat.getColor(getContext(), this.primaryColorValue.resourceId), PorterDuff.Mode.SRC_IN);
            this.maxChangesValue.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
            this.minInterchangeTimeValue.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
            this.viaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FjParamExtParams.this.extSettingsCallbacks != null) {
                        FjParamExtParams.this.extSettingsCallbacks.onViaClicked();
                    }
                }
            });
            this.viaButton.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // The clear button follows the via text. It appears as soon as setVia writes a
                    // non-empty name and hides when the text becomes empty.
                    FjParamExtParams.this.clearViaButton.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
            });
            this.clearViaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resetting to DEFAULT goes through setVia, so the change is saved like any
                    // other.
                    FjParamExtParams.this.setVia(CrwsPlaces.CrwsObjectName.DEFAULT);
                }
            });
            // Direct-only journeys disable the max-changes and interchange rows, including label
            // and value, and enable them again when unchecked. The saved values stay as they were.
            this.directJourneysCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean z) {
                    FjParamExtParams.this.maxChangesRoot.setEnabled(!z);
                    FjParamExtParams.this.maxChangesLabel.setEnabled(!z);
                    FjParamExtParams.this.maxChangesValue.setEnabled(!z);
                    FjParamExtParams.this.minInterchangeTimeRoot.setEnabled(!z);
                    FjParamExtParams.this.minInterchangeTimeLabel.setEnabled(!z);
                    FjParamExtParams.this.minInterchangeTimeValue.setEnabled(!z);
                    FjParamExtParams.this.saveExtParam();
                }
            });
            this.walkingBeginningEndCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean z) {
                    FjParamExtParams.this.saveExtParam();
                }
            });
            this.maxChangesRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FjParamExtParams.this.showMaxChangesMenu();
                }
            });
            this.minInterchangeTimeRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FjParamExtParams.this.showMinInterchangeMenu();
                }
            });
            // Switch to the short default label when the long one wraps.
            DimensionUtils.addLineCountListener(this.minInterchangeTimeValue, new DimensionUtils.TextViewLinesListener() {
                @Override
                public void onLineCountChanged(TextView textView, int lines) {
                    if (lines > 1 && !FjParamExtParams.this.minInterchangeShort) {
                        FjParamExtParams.this.applyMinInterchangeTimeFlag(FjParamExtParams.this.minInterchangeTime, true);
                    }
                }
            });
            this.noReservationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean z) {
                    FjParamExtParams.this.saveExtParam();
                }
            });
            // Barrierless and low-floor exclude each other. Checking one while the other is
            // checked unchecks the other and returns early. The other box's own listener then runs
            // with false and performs the single save.
            this.barrierlessCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean z) {
                    if (z && FjParamExtParams.this.lowFloorCheckBox.isChecked()) {
                        FjParamExtParams.this.lowFloorCheckBox.setChecked(false);
                        return;
                    }
                    FjParamExtParams.this.saveExtParam();
                }
            });
            this.lowFloorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean z) {
                    if (z && FjParamExtParams.this.barrierlessCheckBox.isChecked()) {
                        FjParamExtParams.this.barrierlessCheckBox.setChecked(false);
                        return;
                    }
                    FjParamExtParams.this.saveExtParam();
                }
            });
            this.bikesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean z) {
                    FjParamExtParams.this.saveExtParam();
                }
            });
            this.childrenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean z) {
                    FjParamExtParams.this.saveExtParam();
                }
            });
            this.vehiclesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FjParamExtParams.this.extSettingsCallbacks != null) {
                        FjParamExtParams.this.extSettingsCallbacks.onVehiclesClicked();
                    }
                }
            });
            this.clearVehiclesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FjParamExtParams.this.setVehicles(ImmutableList.empty());
                }
            });
            this.agenciesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FjParamExtParams.this.extSettingsCallbacks != null) {
                        FjParamExtParams.this.extSettingsCallbacks.onAgenciesClicked();
                    }
                }
            });
            this.clearAgenciesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing agencies stores an unchecked empty set and an empty summary string.
                    // Each call saves separately unless it runs inside runAndSave.
                    FjParamExtParams.this.setAgencies(new FjParamsDb.Agencies(false, ImmutableList.empty()));
                    FjParamExtParams.this.setAgenciesString("");
                }
            });
            setVisibility(View.GONE);
        }
    }

    /**
     * Builds the agency summary text and toggles the clear button. With an unchecked set, one or
     * two names get the fj_param_vehicles_off prefix and are capitalized, while three or more show
     * agencies_others_checked. With a checked set, one or two names are joined and three or more
     * use the agency_plurals count. Example: checked {A, B} gives "A, B", and checked {A, B, C}
     * gives the plural for 3. Saves every time, without an equality check.
     */
    public void setAgencies(FjParamsDb.Agencies agencies) {
        this.agencies = agencies;
        // A null or empty set clears the text. The clear button below is hidden in that case too.
        if (agencies == null || agencies.getNames().size() == 0) {
            this.agenciesText.setText("");
        } else {
            StringBuilder stringBuilder;
            if (!agencies.isChecked()) {
                stringBuilder = new StringBuilder();
                Iterator iterator = agencies.getNames().itemIterator();
                int count = 0;
                while (iterator.hasNext()) {
                    String name = (String) iterator.next();
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(", ");
                        stringBuilder.append(name);
                    } else {
                        stringBuilder.append(name);
                    }
                    count++;
                }
                if (count <= 2) {
                    // Inserted at position 0 after the loop, so the prefix goes before the joined
                    // names.
                    stringBuilder.insert(0, getResources().getString(R.string.fj_param_vehicles_off) + " ");
                    this.agenciesText.setText(TextHelper.capitalize(stringBuilder.toString()));
                } else {
                    this.agenciesText.setText(getResources().getString(R.string.agencies_others_checked));
                }
            } else {
                stringBuilder = new StringBuilder();
                int count = 0;
                for (int i = 0; i < agencies.getNames().size(); i++) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(", ");
                        stringBuilder.append(agencies.getNames().get(i));
                    } else {
                        stringBuilder.append(agencies.getNames().get(i));
                    }
                    count++;
                }
                // This branch is reached only with at least one name, so here the plural is used
                // only for counts above 2.
                if (count <= 0 || count > 2) {
                    this.agenciesText.setText(TextHelper.capitalize(getResources().getQuantityString(R.plurals.agency_plurals, count, new Object[]{Integer.valueOf(count)})));
                } else {
                    this.agenciesText.setText(stringBuilder.toString());
                }
            }
        }
        this.clearAgenciesButton.setVisibility(agencies == null || agencies.getNames().size() <= 0 ? View.GONE : View.VISIBLE);
        saveExtParam();
    }

    /**
     * When onlyIfVisible is true and the agencies row is hidden, or when no set was ever given,
     * returns a fresh unchecked empty set. Callers therefore never get null.
     */
    public FjParamsDb.Agencies getAgencies(boolean onlyIfVisible) {
        if (!onlyIfVisible || this.agenciesRoot.getVisibility() == View.VISIBLE) {
            if (this.agencies != null) {
                return this.agencies;
            }
        }
        return new FjParamsDb.Agencies(false, ImmutableList.empty());
    }

    public void setAgenciesString(String str) {
        this.agenciesString = str;
        saveExtParam();
    }

    /**
     * Returns "" while the agencies row is hidden and only visible values are wanted. Otherwise
     * returns the last stored summary.
     */
    public String getAgenciesString(boolean onlyIfVisible) {
        if (onlyIfVisible && this.agenciesRoot.getVisibility() != View.VISIBLE) {
            return "";
        }
        return this.agenciesString;
    }

    /**
     * The checkbox setters below share one pattern: they do nothing when the state matches,
     * otherwise they change the box and save. setChecked also fires the box's listener, which
     * saves too. Outside runAndSave, that means two writes.
     */
    public void setBarrierlessJourneysChecked(boolean checked) {
        if (isBarrierlessJourneys(false) != checked) {
            this.barrierlessCheckBox.setChecked(checked);
            saveExtParam();
        }
    }

    /**
     * The checkbox getters below report true only when the box is checked and, if onlyIfVisible is
     * set, also visible (VISIBLE, not GONE).
     */
    public boolean isBarrierlessJourneys(boolean onlyIfVisible) {
        return (!onlyIfVisible || this.barrierlessCheckBox.getVisibility() == View.VISIBLE) && this.barrierlessCheckBox.isChecked();
    }

    public void setBikesChecked(boolean checked) {
        if (isBikes(false) != checked) {
            this.bikesCheckBox.setChecked(checked);
            saveExtParam();
        }
    }

    public boolean isBikes(boolean onlyIfVisible) {
        return (!onlyIfVisible || this.bikesCheckBox.getVisibility() == View.VISIBLE) && this.bikesCheckBox.isChecked();
    }

    public void setChildrenChecked(boolean checked) {
        if (isChildren(false) != checked) {
            this.childrenCheckBox.setChecked(checked);
            saveExtParam();
        }
    }

    public boolean isChildren(boolean onlyIfVisible) {
        return (!onlyIfVisible || this.childrenCheckBox.getVisibility() == View.VISIBLE) && this.childrenCheckBox.isChecked();
    }

    /**
     * Logs the action only on an actual change, then checks the box. That fires the listener,
     * which enables or disables the change-related rows.
     */
    public void setDirectJourneysOnly(boolean directJourneysOnly) {
        if (isDirectJourneysOnly(false) != directJourneysOnly) {
            this.appContext.getEngineHolder().logEvent(getOptTrackScreenName(), getOptTrackScreenName(), "OnTap:Action", "Set DirectConnection", 0L);
            this.directJourneysCheckBox.setChecked(directJourneysOnly);
            saveExtParam();
        }
    }

    public boolean isDirectJourneysOnly(boolean onlyIfVisible) {
        return (!onlyIfVisible || this.directJourneysCheckBox.getVisibility() == View.VISIBLE) && this.directJourneysCheckBox.isChecked();
    }

    public void setLowFloorVehiclesChecked(boolean checked) {
        if (isLowFloorVehicles(false) != checked) {
            this.lowFloorCheckBox.setChecked(checked);
            saveExtParam();
        }
    }

    public boolean isLowFloorVehicles(boolean onlyIfVisible) {
        return (!onlyIfVisible || this.lowFloorCheckBox.getVisibility() == View.VISIBLE) && this.lowFloorCheckBox.isChecked();
    }

    /**
     * A negative value is normalized to 4. 4 is also the value getMaxChanges reports for a hidden
     * row and the value hasAnyExtSetting treats as default. Example: -1 becomes 4, and if 4 is
     * already shown, nothing is logged or saved.
     */
    public void setMaxChanges(int i) {
        if (i < 0) {
            i = 4;
        }
        if (getMaxChanges(false) != i) {
            this.appContext.getEngineHolder().logEvent(getOptTrackScreenName(), getOptTrackScreenName(), "OnTap:Action", "Set MaxTransfers", 0L);
            this.maxChangesValue.setText(String.valueOf(i));
            saveExtParam();
        }
    }

    /**
     * The value lives only in the TextView text, which is parsed on each call. The text must hold
     * an integer first, set by setMaxChanges.
     */
    public int getMaxChanges(boolean onlyIfVisible) {
        if (onlyIfVisible && this.maxChangesRoot.getVisibility() != View.VISIBLE) {
            return 4;
        }
        return Integer.parseInt(this.maxChangesValue.getText().toString());
    }

    /**
     * Always asks for the long label form. The line-count listener may switch it to short
     * afterwards.
     */
    public void setMinInterchangeTime(int i) {
        applyMinInterchangeTimeFlag(i, false);
    }

    /**
     * A hidden row reports -1, the standard time, when onlyIfVisible is true.
     */
    public int getMinInterchangeTime(boolean onlyIfVisible) {
        if (onlyIfVisible && this.minInterchangeTimeRoot.getVisibility() != View.VISIBLE) {
            return -1;
        }
        return this.minInterchangeTime;
    }

    public void setNoReservationRequiredChecked(boolean checked) {
        if (isNoReservationRequired(false) != checked) {
            this.noReservationCheckBox.setChecked(checked);
            saveExtParam();
        }
    }

    public boolean isNoReservationRequired(boolean onlyIfVisible) {
        return (!onlyIfVisible || this.noReservationCheckBox.getVisibility() == View.VISIBLE) && this.noReservationCheckBox.isChecked();
    }

    /**
     * Notifies the host before saving. That order lets the host start its expand or collapse
     * animation with the animate flag before onChanged arrives.
     */
    public void setOpen(boolean newOpen, boolean animate) {
        if (this.open != newOpen) {
            this.open = newOpen;
            if (this.extSettingsCallbacks != null) {
                this.extSettingsCallbacks.onOpenChanged(newOpen, animate);
            }
            saveExtParam();
        }
    }

    public void setVehicles(ImmutableList items) {
        // An equal list returns before anything changes. So the first
        // setVehicles(ImmutableList.empty()) leaves the text and the clear button as they were, because
        // the field already starts empty.
        if (!ObjectUtils.listsEqual(getVehicles(false), items)) {
            // The field is replaced only after the equality check, so repeated identical lists
            // cause no relabel and no save.
            this.vehicles = items;
            if (items.size() == 0) {
                this.vehiclesText.setText("");
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                StringBuilder stringBuilder2 = new StringBuilder(getResources().getString(R.string.fj_param_vehicles_off) + " ");
                Iterator iterator = items.itemIterator();
                int enabledCount = 0;
                int disabledCount = 0;
                boolean showTram = false;
                boolean first = true;
                while (iterator.hasNext()) {
                    FjParamsDb.Vehicle vehicle = (FjParamsDb.Vehicle) iterator.next();
                    boolean show;
                    // Filter for summary entries. A rail-or-bus entry is shown only if it is
                    // TYPE_RAIL, and it sets showTram to the opposite of that. A tram entry is
                    // shown only if the latest rail-or-bus entry before it was not rail. Other
                    // entries are always shown. Example: [bus, tram] shows both, and [rail, tram]
                    // hides the tram.
                    if (vehicle.isRailOrBus()) {
                        show = vehicle.getType() == FjParamsDb.Vehicle.TYPE_RAIL;
                        showTram = !show;
                    } else {
                        show = !(vehicle.getType() == FjParamsDb.Vehicle.TYPE_TRAM && !showTram);
                    }
                    if (show) {
                        // Enabled names go into the plain list. Disabled names go after the
                        // fj_param_vehicles_off prefix. first tracks separators for the disabled
                        // list because that builder already contains the prefix.
                        if (vehicle.isEnabled()) {
                            if (stringBuilder.length() > 0) {
                                stringBuilder.append(", ");
                            }
                            stringBuilder.append(vehicle.getLocalizedName(getContext()));
                            enabledCount++;
                        } else {
                            if (!first) {
                                stringBuilder2.append(", ");
                            }
                            stringBuilder2.append(vehicle.getLocalizedName(getContext()));
                            disabledCount++;
                            first = false;
                        }
                    }
                }
                // Summary priority: one or two enabled names, otherwise one or two disabled names
                // with the prefix, otherwise the vehicle plural with the enabled count. Example: 3
                // enabled and 1 disabled shows the disabled line. 3 enabled and 0 disabled shows
                // the plural for 3.
                if (enabledCount > 0 && enabledCount <= 2) {
                    this.vehiclesText.setText(TextHelper.capitalize(stringBuilder.toString()));
                } else if (disabledCount > 0 && disabledCount <= 2) {
                    this.vehiclesText.setText(TextHelper.capitalize(stringBuilder2.toString()));
                } else {
                    this.vehiclesText.setText(TextHelper.capitalize(getResources().getQuantityString(R.plurals.vehicle, enabledCount, new Object[]{Integer.valueOf(enabledCount)})));
                }
            }
            this.clearVehiclesButton.setVisibility(items.size() <= 0 ? View.GONE : View.VISIBLE);
            saveExtParam();
        }
    }

    /**
     * A hidden vehicles row yields an empty list when onlyIfVisible is true. The stored list is
     * kept.
     */
    public ImmutableList getVehicles(boolean onlyIfVisible) {
        if (onlyIfVisible && this.vehiclesRoot.getVisibility() != View.VISIBLE) {
            return ImmutableList.empty();
        }
        return this.vehicles;
    }

    /**
     * The text color switches to the primary color on every actual change, including a reset to
     * DEFAULT. The shown name has its region part removed by getNameWithoutRegion.
     */
    public void setVia(CrwsPlaces.CrwsObjectName newVia) {
        // Compares against the raw field. Setting the current via again does nothing, so the
        // clear-button listener never triggers an extra save.
        if (!ObjectUtils.equalsNullSafe(getVia(false), newVia)) {
            this.viaButton.setTextColor(getResources().getColor(this.primaryColorValue.resourceId));
            this.via = newVia;
            this.viaButton.setText(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(newVia.getCompoundName()));
            saveExtParam();
        }
    }

    public CrwsPlaces.CrwsObjectName getVia(boolean onlyIfVisible) {
        if (onlyIfVisible && this.viaRoot.getVisibility() != View.VISIBLE) {
            return CrwsPlaces.CrwsObjectName.DEFAULT;
        }
        return this.via;
    }

    public void setWalkingBeginningEndChecked(boolean walkingBeginningEnd) {
        if (isWalkingBeginningEnd(false) != walkingBeginningEnd) {
            this.walkingBeginningEndCheckBox.setChecked(walkingBeginningEnd);
            saveExtParam();
        }
    }

    /**
     * Always false when the trip sort order is 2. Otherwise true when the box is GONE and CommonDb
     * flag 4194304 is cleared, or when the box is checked and, for onlyIfVisible, visible. A
     * hidden box therefore takes its value from that CommonDb flag, not from its own checked
     * state.
     */
    public boolean isWalkingBeginningEnd(boolean onlyIfVisible) {
        return this.appContext.getCommonDb().getTripSortOrder() != 2
                && (this.walkingBeginningEndCheckBox.getVisibility() == View.GONE && this.appContext.getCommonDb().isFlagCleared(4194304)
                || (!onlyIfVisible || this.walkingBeginningEndCheckBox.getVisibility() == View.VISIBLE) && this.walkingBeginningEndCheckBox.isChecked());
    }

    /**
     * Changes only the checkbox's visibility. It does not save and does not update
     * anyExtSettingVisible.
     */
    public void setWalkingBeginningEndVisibility(boolean newVisible) {
        this.walkingBeginningEndCheckBox.setVisibility(newVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces any earlier listener. Passing null is allowed, because every callback site checks
     * for null.
     */
    public void setupCallbacks(ExtSettingsCallbacks callbacks) {
        this.extSettingsCallbacks = callbacks;
    }

    /**
     * optCombId is assigned first inside the batch, so the single save at the end targets the
     * restored key. Checkbox states are not part of SavedState and are not set here.
     */
    public void restoreState(ApiBase.IApiParcelable apiParcelable) {
        final SavedState savedState = (SavedState) apiParcelable;
        runAndSave(new Runnable() {
            @Override
            public void run() {
                FjParamExtParams.this.optCombId = savedState.optCombId;
                FjParamExtParams.this.setOpen(savedState.open, false);
                FjParamExtParams.this.setVia(savedState.via);
                FjParamExtParams.this.setMaxChanges(savedState.maxChanges);
                FjParamExtParams.this.applyMinInterchangeTimeFlag(savedState.minInterchangeTime, false);
                FjParamExtParams.this.setVehicles(savedState.vehicles);
                FjParamExtParams.this.setAgencies(savedState.agencies);
            }
        });
        // Reopening is posted so it runs after the view is laid out. The window-token check skips
        // it if the view is no longer attached, since a popup needs a window to anchor to.
        if (savedState.popupMaxChangesShown) {
            this.maxChangesRoot.post(new Runnable() {
                @Override
                public void run() {
                    if (FjParamExtParams.this.maxChangesRoot.getWindowToken() != null) {
                        FjParamExtParams.this.showMaxChangesMenu();
                    }
                }
            });
        }
        if (savedState.popupMinInterchangeTimeShown) {
            this.minInterchangeTimeRoot.post(new Runnable() {
                @Override
                public void run() {
                    if (FjParamExtParams.this.minInterchangeTimeRoot.getWindowToken() != null) {
                        FjParamExtParams.this.showMinInterchangeMenu();
                    }
                }
            });
        }
    }

    /**
     * When z is true or the key is empty, factory defaults are loaded. Otherwise the settings
     * stored for this key are loaded. optCombId is set before the batch, so the closing save
     * writes back under the same key.
     */
    public void setupDefaultState(String str, boolean z) {
        this.optCombId = str;
        final FjParamsDb.FjExtParam extParam = !z && !TextUtils.isEmpty(str) ? this.appContext.getFjParamsDb().getExtParam(str) : FjParamsDb.FjExtParam.createDefault();
        runAndSave(new Runnable() {
            @Override
            public void run() {
                // The via stop is always reset here and never taken from the stored settings.
                FjParamExtParams.this.setVia(CrwsPlaces.CrwsObjectName.DEFAULT);
                FjParamExtParams.this.setDirectJourneysOnly(extParam.isDirectJourneysOnly());
                FjParamExtParams.this.setWalkingBeginningEndChecked(extParam.isWalkingBeginningEnd());
                FjParamExtParams.this.setMaxChanges(extParam.getMaxChanges());
                FjParamExtParams.this.applyMinInterchangeTimeFlag(extParam.getMinInterchangeTime(), false);
                // These boxes are set directly rather than through their setters. Each change
                // still fires its listener, which only marks pendingSave inside the batch. The bit
                // values match the ones buildExtParam writes: 32, 1, 2, 4 and 8.
                FjParamExtParams.this.noReservationCheckBox.setChecked((extParam.getFlags() & 32) != 0);
                FjParamExtParams.this.barrierlessCheckBox.setChecked((extParam.getFlags() & 1) != 0);
                FjParamExtParams.this.lowFloorCheckBox.setChecked((extParam.getFlags() & 2) != 0);
                FjParamExtParams.this.bikesCheckBox.setChecked((extParam.getFlags() & 4) != 0);
                FjParamExtParams.this.childrenCheckBox.setChecked((extParam.getFlags() & 8) != 0);
                FjParamExtParams.this.setVehicles(extParam.getVehicles());
                FjParamExtParams.this.setAgencies(extParam.getAgencies());
            }
        });
    }

    /**
     * Applies a complete stored parameter set, via included, as one batch with a single closing
     * save. Every setter returns early for values that are already current.
     */
    public void setupState(final FjParamsDb.FjExtParam fjExtParam) {
        runAndSave(new Runnable() {
            @Override
            public void run() {
                // Only the item name of the stored via is reused. The second argument is always
                // false, whatever the stored object held.
                FjParamExtParams.this.setVia(new CrwsPlaces.CrwsObjectName(fjExtParam.getVia().getItem().getName(), false));
                FjParamExtParams.this.setDirectJourneysOnly(fjExtParam.isDirectJourneysOnly());
                FjParamExtParams.this.setWalkingBeginningEndChecked(fjExtParam.isWalkingBeginningEnd());
                FjParamExtParams.this.setMaxChanges(fjExtParam.getMaxChanges());
                FjParamExtParams.this.setMinInterchangeTime(fjExtParam.getMinInterchangeTime());
                FjParamExtParams.this.setNoReservationRequiredChecked((fjExtParam.getFlags() & 32) != 0);
                FjParamExtParams.this.setBarrierlessJourneysChecked((fjExtParam.getFlags() & 1) != 0);
                FjParamExtParams.this.setLowFloorVehiclesChecked((fjExtParam.getFlags() & 2) != 0);
                FjParamExtParams.this.setBikesChecked((fjExtParam.getFlags() & 4) != 0);
                FjParamExtParams.this.setChildrenChecked((fjExtParam.getFlags() & 8) != 0);
                FjParamExtParams.this.setVehicles(fjExtParam.getVehicles());
                FjParamExtParams.this.setAgencies(fjExtParam.getAgencies());
            }
        });
    }

    /**
     * Builds the stored parameters from raw values (onlyIfVisible false everywhere), so hidden
     * settings keep their values. Example: barrierless and bikes checked give flags 1|4 = 5. If
     * cppTtInfo also has bit 256, the result is 21.
     */
    public FjParamsDb.FjExtParam buildExtParam(CrwsPlaces.CrwsTimetableObjectInfo crwsTimetableObjectInfo, CppDataFileClasses.CppTtInfo cppTtInfo) {
        if (crwsTimetableObjectInfo == null) {
            // A null timetable object is replaced by one built from the current via's compound
            // name.
            crwsTimetableObjectInfo = new CrwsPlaces.CrwsTimetableObjectInfo(getVia(false).getCompoundName());
        }
        int flags = (isBarrierlessJourneys(false) ? 1 : 0) | (isLowFloorVehicles(false) ? 2 : 0) | (isBikes(false) ? 4 : 0) | (isChildren(false) ? 8 : 0) | (isNoReservationRequired(false) ? 32 : 0)
                | (cppTtInfo != null && (cppTtInfo.getFlags() & 256) != 0 ? 16 : 0);
        return new FjParamsDb.FjExtParam(crwsTimetableObjectInfo, isDirectJourneysOnly(false), getMaxChanges(false), flags, getMinInterchangeTime(false), getVehicles(false), getAgencies(false), getAgenciesString(false), isWalkingBeginningEnd(false));
    }

    /**
     * Recomputes which controls are shown and whether any of them is. The via, direct-journeys,
     * walking, max-changes and interchange rows depend only on CommonDb flags. The vehicles,
     * agencies and checkbox rows also need cppTtInfo, and all of them are hidden when it is null.
     */
    public void setupExtSettingsVisibilities(CppDataFileClasses.CppTtInfo cppTtInfo) {
        CommonDb commonDb = this.appContext.getCommonDb();
        boolean wasVisible = this.anyExtSettingVisible;
        // The first assignment resets the running value. Each later row ORs into it, so the result
        // is true when at least one row is shown.
        this.anyExtSettingVisible = setVisibilityPair(commonDb.hasFlag(32), this.viaRoot, this.viaDivider);
        this.anyExtSettingVisible |= setVisibilityPair(commonDb.hasFlag(16384), this.directJourneysCheckBox, null);
        this.anyExtSettingVisible |= setVisibilityPair(this.appContext.getCommonDb().getTripSortOrder() != 2 && commonDb.hasFlag(2097152), this.walkingBeginningEndCheckBox, null);
        this.anyExtSettingVisible |= setVisibilityPair(commonDb.hasFlag(64), this.maxChangesRoot, null);
        this.anyExtSettingVisible |= setVisibilityPair(commonDb.hasFlag(128), this.minInterchangeTimeRoot, null);
        if (cppTtInfo != null) {
            // The non-short-circuit & still yields a boolean. Both the timetable capability and
            // the CommonDb flag must be true.
            this.anyExtSettingVisible |= setVisibilityPair(cppTtInfo.getCanDisableVehicles() & commonDb.hasFlag(8192), this.vehiclesRoot, null);
            this.anyExtSettingVisible |= setVisibilityPair(cppTtInfo.getCanDisableAgencies() & commonDb.hasFlag(131072), this.agenciesRoot, null);
            int flags = cppTtInfo.getFlags();
            boolean typeCity = cppTtInfo.getType() == 4;
            boolean typeAll = cppTtInfo.getType() == 5;
            boolean anyCheckboxVisible = setVisibilityFlag((flags & 1) != 0 && commonDb.hasFlag(256), this.barrierlessCheckBox);
            // Low-floor availability has two routes. In a type-5 timetable either CommonDb flag
            // 512 or 1024 is enough. Otherwise the flag for the type is used: 512 for type 4, 1024
            // for any other type. Example: a type 4 timetable with only 512 set passes the second
            // route.
            boolean lowFloorForAll = typeAll && (commonDb.hasFlag(512) || commonDb.hasFlag(1024));
            boolean lowFloorForType = commonDb.hasFlag(typeCity ? 512 : 1024);
            anyCheckboxVisible |= setVisibilityFlag((flags & 0x800) != 0 && commonDb.hasFlag(524288), this.noReservationCheckBox);
            anyCheckboxVisible |= setVisibilityFlag((flags & 16) != 0 && (lowFloorForAll || lowFloorForType), this.lowFloorCheckBox);
            anyCheckboxVisible |= setVisibilityFlag((flags & 2) != 0 && commonDb.hasFlag(2048), this.bikesCheckBox);
            anyCheckboxVisible |= setVisibilityFlag((flags & 4) != 0 && commonDb.hasFlag(4096), this.childrenCheckBox);
            // The checkbox container is shown only when at least one of its boxes is visible, and
            // it contributes to the overall flag only through that.
            this.anyExtSettingVisible |= setVisibilityFlag(anyCheckboxVisible, this.checkboxesRoot);
            // The low-floor caption follows the same type test as the availability check above.
            this.lowFloorCheckBox.setText(typeAll ? R.string.fj_param_low_floor_vehicles_all_timetables : typeCity ? R.string.fj_param_low_floor_vehicles_city : R.string.fj_param_low_floor_vehicles_train_bus);
        } else {
            this.vehiclesRoot.setVisibility(View.GONE);
            this.agenciesRoot.setVisibility(View.GONE);
            this.noReservationCheckBox.setVisibility(View.GONE);
            this.barrierlessCheckBox.setVisibility(View.GONE);
            this.lowFloorCheckBox.setVisibility(View.GONE);
            this.bikesCheckBox.setVisibility(View.GONE);
            this.childrenCheckBox.setVisibility(View.GONE);
            this.checkboxesRoot.setVisibility(View.GONE);
        }
        // onChanged fires on every call. onExtSettingsVisibilityChanged fires only when the
        // overall visibility differs from before this call.
        if (this.extSettingsCallbacks != null) {
            this.extSettingsCallbacks.onChanged();
        }
        if (this.anyExtSettingVisible != wasVisible && this.extSettingsCallbacks != null) {
            this.extSettingsCallbacks.onExtSettingsVisibilityChanged(this.anyExtSettingVisible);
        }
    }

    /**
     * True when any visible control holds a non-default value. Defaults are: via DEFAULT, max
     * changes 4, interchange time -1, empty vehicle and agency lists, unchecked boxes. For the
     * walking box, the default is the state of CommonDb flag 4194304.
     */
    public boolean hasAnyExtSetting() {
        return this.viaRoot.getVisibility() == View.VISIBLE && !ObjectUtils.equalsNullSafe(getVia(true), CrwsPlaces.CrwsObjectName.DEFAULT)
                || this.directJourneysCheckBox.getVisibility() == View.VISIBLE && isDirectJourneysOnly(true)
                || this.appContext.getCommonDb().getTripSortOrder() != 2 && this.walkingBeginningEndCheckBox.getVisibility() == View.VISIBLE && this.appContext.getCommonDb().isFlagCleared(4194304) != isWalkingBeginningEnd(true)
                || this.maxChangesRoot.getVisibility() == View.VISIBLE && getMaxChanges(true) != 4
                || this.minInterchangeTimeRoot.getVisibility() == View.VISIBLE && getMinInterchangeTime(true) >= 0
                || this.noReservationCheckBox.getVisibility() == View.VISIBLE && isNoReservationRequired(true)
                || this.barrierlessCheckBox.getVisibility() == View.VISIBLE && isBarrierlessJourneys(true)
                || this.lowFloorCheckBox.getVisibility() == View.VISIBLE && isLowFloorVehicles(true)
                || this.bikesCheckBox.getVisibility() == View.VISIBLE && isBikes(true)
                || this.childrenCheckBox.getVisibility() == View.VISIBLE && isChildren(true)
                || this.vehiclesRoot.getVisibility() == View.VISIBLE && getVehicles(true).size() > 0
                || this.agenciesRoot.getVisibility() == View.VISIBLE && getAgencies(true) != null && getAgencies(true).getNames().size() > 0;
    }

    /**
     * Max changes is read back from the shown text. The other values are copied from fields.
     * Checkbox states are not included.
     */
    public ApiBase.IApiParcelable createSavedState() {
        return new SavedState(this.optCombId, this.open, this.via, getMaxChanges(false), this.maxChangesPopupShown, this.minInterchangeTime, this.minInterchangePopupShown, this.vehicles, this.agencies, this.anyExtSettingVisible);
    }

    /**
     * Builds readable lines for each visible non-default setting, in a fixed order. The order and
     * defaults match hasAnyExtSetting, so the list is empty exactly when that method returns
     * false.
     */
    public ArrayList<String> getTitlesForNonDefaultExtSettings() {
        ArrayList<String> arrayList = new ArrayList<>();
        CppDataFileClasses.CppTtInfo cppTtInfo = null;
        CppDataFileClasses.CppDataFile timetable = this.appContext.getCppEngine().getDataFile();
        if (!(timetable == null || TextUtils.isEmpty(this.optCombId))) {
            cppTtInfo = timetable.getTtInfo(this.optCombId);
        }
        // The timetable type is looked up again here only to pick the same low-floor caption that
        // setupExtSettingsVisibilities chose.
        boolean z2 = cppTtInfo != null && cppTtInfo.getType() == 4;
        boolean z3 = cppTtInfo != null && cppTtInfo.getType() == 5;
        if (this.viaRoot.getVisibility() == View.VISIBLE && !ObjectUtils.equalsNullSafe(getVia(true), CrwsPlaces.CrwsObjectName.DEFAULT)) {
            arrayList.add(getResources().getString(R.string.fj_param_via) + ": " + CrwsPlaces.CrwsObjectName.getNameWithoutRegion(getVia(false).getCompoundName()));
        }
        // While direct-only journeys is shown and checked, the max-changes and interchange lines
        // are left out, matching the rows that the checkbox listener disables.
        if (this.directJourneysCheckBox.getVisibility() == View.VISIBLE && isDirectJourneysOnly(true)) {
            arrayList.add(getResources().getString(R.string.fj_param_direct_journeys_only));
        } else {
            if (this.maxChangesRoot.getVisibility() == View.VISIBLE && getMaxChanges(true) != 4) {
                arrayList.add(getResources().getString(R.string.fj_param_max_changes) + ": " + getMaxChanges(false));
            }
            if (this.minInterchangeTimeRoot.getVisibility() == View.VISIBLE && getMinInterchangeTime(true) >= 0) {
                // The minute count is written with a fixed " min" suffix, not the minute_short
                // plural used in the widget.
                arrayList.add(getResources().getString(R.string.fj_param_min_interchange_time) + ": " + getMinInterchangeTime(false) + " min");
            }
        }
        if (this.appContext.getCommonDb().getTripSortOrder() != 2 && this.walkingBeginningEndCheckBox.getVisibility() == View.VISIBLE && this.appContext.getCommonDb().isFlagCleared(4194304) != isWalkingBeginningEnd(true)) {
            // Reports the walking setting in terms of the CommonDb flag. When the flag is cleared,
            // the difference must be an unchecked state, so the "off" text is used.
            if (this.appContext.getCommonDb().isFlagCleared(4194304)) {
                arrayList.add(getResources().getString(R.string.fj_param_walking_beginning_end_off));
            } else {
                arrayList.add(getResources().getString(R.string.fj_param_walking_beginning_end));
            }
        }
        if (this.noReservationCheckBox.getVisibility() == View.VISIBLE && isNoReservationRequired(true)) {
            arrayList.add(getResources().getString(R.string.fj_param_no_reservation_required));
        }
        if (this.barrierlessCheckBox.getVisibility() == View.VISIBLE && isBarrierlessJourneys(true)) {
            arrayList.add(getResources().getString(R.string.fj_param_barrierless_journeys));
        }
        if (this.lowFloorCheckBox.getVisibility() == View.VISIBLE && isLowFloorVehicles(true)) {
            arrayList.add(z3 ? getResources().getString(R.string.fj_param_low_floor_vehicles_all_timetables) : getResources().getString(z2 ? R.string.fj_param_low_floor_vehicles_city : R.string.fj_param_low_floor_vehicles_train_bus));
        }
        if (this.bikesCheckBox.getVisibility() == View.VISIBLE && isBikes(true)) {
            arrayList.add(getResources().getString(R.string.fj_param_bikes));
        }
        if (this.childrenCheckBox.getVisibility() == View.VISIBLE && isChildren(true)) {
            arrayList.add(getResources().getString(R.string.fj_param_children));
        }
        if (this.vehiclesRoot.getVisibility() == View.VISIBLE && getVehicles(true).size() > 0) {
            // Vehicle and agency lines reuse the summaries already built by setVehicles and
            // setAgencies, so they follow the same one-or-two-names rules.
            arrayList.add(this.vehiclesText.getText().toString());
        }
        if (this.agenciesRoot.getVisibility() == View.VISIBLE && getAgencies(true) != null && getAgencies(true).getNames().size() > 0) {
            arrayList.add(this.agenciesText.getText().toString());
        }
        return arrayList;
    }
}
