/*
 * Forwards the extended parameters panel's events to the FjParamFragment passed in at
 * construction, reading and changing that fragment's public fields directly. The via button opens
 * the autocomplete picker. The carrier and vehicle buttons start activities for a result under
 * request codes equal to the fragment's own, so the results come back to the fragment. Changes to
 * the open state and to the panel's visibility update the fragment's views and refresh the panel
 * summary through updateExtParamsState.
 */
package cz.welnorex.jizdnirady.fragment;

import android.content.Intent;
import android.view.View;

import cz.welnorex.jizdnirady.activity.AgenciesActivity;
import cz.welnorex.jizdnirady.activity.VehiclesActivity;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.view.FjParamExtParams;

/**
 * The journey form's side of the extended parameters panel: the via picker, the carrier and
 * vehicle filters, and the panel's open state and text.
 */
public class ExtParamsCallbacks implements FjParamExtParams.ExtSettingsCallbacks {
    /** Request code of the carrier filter (FjParamFragment's REQUEST_CODE_SELECT_AGENCY). */
    private static final int REQUEST_CODE_SELECT_AGENCY = 1006;
    /** Request code of the vehicle filter (FjParamFragment's REQUEST_CODE_COMB_SEL). */
    private static final int REQUEST_CODE_COMB_SEL = 1003;

    private final FjParamFragment fragment;

    public ExtParamsCallbacks(FjParamFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onViaClicked() {
        // The current via name, rewritten with country and region shortcuts, goes to the
        // fragment's startAcActivity.
        fragment.startAcActivity(CrwsPlaces.CrwsObjectName.getNameWithCountryAndRegionShortcuts(fragment.extParams.via.getCompoundName()), null, false, 0, true);
    }

    @Override
    public void onAgenciesClicked() {
        // The current carrier selection and the timetable's combId go to the activity inside one
        // AgenciesActivityParam extra, keyed by the activity's class name.
        final Intent intent = new Intent(fragment.getActivity(), AgenciesActivity.class).putExtra(AgenciesActivity.class.getName(),
                new AgenciesActivity.AgenciesActivityParam(fragment.combId, fragment.extParams.getAgencies(false)));
        fragment.startActivityForResult(intent, REQUEST_CODE_SELECT_AGENCY);
    }

    @Override
    public void onChanged() {
        // Any setting change refreshes the summary, keeping the fragment's choice between short
        // and full text.
        fragment.updateExtParamsState(fragment.useShortExtParamsText);
    }

    @Override
    public void onVehiclesClicked() {
        fragment.startActivityForResult(VehiclesActivity.createIntent(fragment.getActivity(), fragment.combId, fragment.extParams.getVehicles(false)), REQUEST_CODE_COMB_SEL);
    }

    @Override
    public void onOpenChanged(boolean open, boolean animate) {
        // The panel's visibility follows the open flag at once. The animate flag is not used here.
        fragment.extParams.setVisibility(open ? View.VISIBLE : View.GONE);
        fragment.updateExtParamsState(fragment.useShortExtParamsText);
    }

    @Override
    public void onExtSettingsVisibilityChanged(boolean visible) {
        fragment.extParamsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        fragment.extParamsIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Hiding the controls also closes the panel without animation, so it is not left open
        // while its button is gone.
        if (!visible) {
            fragment.extParams.setOpen(false, false);
        }
    }
}
