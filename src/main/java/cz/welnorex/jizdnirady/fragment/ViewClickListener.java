/*
 * Routes a click on one of the journey form's buttons to FjParamFragment, chosen by the number
 * fixed at construction. Each case reads the form's fields or calls its methods. The cases that
 * call getString or requireActivity need the form to be attached to its activity.
 */
package cz.welnorex.jizdnirady.fragment;

import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.dialog.DateTimePickerDialog;

import app.util.DialogKeys;
import time.DateConstants;

/**
 * The journey form's button clicks; the number picks the button: 0 passengers (menu action view),
 * 1 clear date/time, 2 search, 3 open/close the extended parameters, 4 from, 5 clear the extended
 * parameters, 6 to, 7 from on the map, 8 to on the map, 9 date/time.
 */
public class ViewClickListener implements View.OnClickListener {
    private final FjParamFragment fragment;
    private final int id;

    public ViewClickListener(FjParamFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        final FjParamFragment f = fragment;
        switch (id) {
            case 0:
                // Forwards to the options-menu handler with the passengers item, so a click on the
                // action view acts like a tap on that menu item.
                f.onOptionsItemSelected(f.passengersMenuItem);
                break;
            case 1:
                // Resets to "now" as a departure; the last argument false asks for the long text,
                // where RoutePageChangeListener passes true for the short one.
                f.setDateTime(true, DateConstants.EMPTY, false);
                break;
            case 2:
                // The tap is tracked before the search starts.
                f.appState.analytics.trackEvent(f.getTrackingPrefix(), f.getTrackingPrefix(), "OnTap:Action", "Search");
                // Passes all-null arguments, whereas a saved line (ParamsDbLineListener) passes
                // its stored param.
                f.runSearch(null, null, null);
                break;
            case 3:
                // Toggles the panel from whatever state it is in now.
                f.extParams.setOpen(!f.extParams.getOpen(), true);
                break;
            case 4:
                // The from name is handed over with its country and region shortcuts; true marks
                // the from field, as case 6 passes false for to.
                f.startAcActivity(CrwsPlaces.CrwsObjectName.getNameWithCountryAndRegionShortcuts(f.fromName.getCompoundName()), null, true, 0, false);
                break;
            case 5:
                f.extParams.setupDefaultState(f.combId, true);
                break;
            case 6:
                f.startAcActivity(CrwsPlaces.CrwsObjectName.getNameWithCountryAndRegionShortcuts(f.toName.getCompoundName()), null, false, 0, false);
                break;
            case 7:
                f.startAcMapActivity(f.getString(R.string.fj_param_from), f.fromName.getCompoundName(), true);
                break;
            case 8:
                f.startAcMapActivity(f.getString(R.string.fj_param_to), f.toName.getCompoundName(), false);
                break;
            case 9: {
                // The picked value comes back in onFragmentResult; EMPTY ("now") is passed as no
                // default.
                DateTimePickerDialog dialog = DateTimePickerDialog.newInstance(f.getString(R.string.date_and_time),
                        DateConstants.EMPTY.equals(f.dateTime) ? null : f.dateTime, f.isDeparture, true);
                // The result listener is registered before the dialog is shown, under
                // DATETIME_PICKER_DIALOG_KEY and tied to the activity's lifecycle, so the picked
                // value reaches the form.
                f.requireActivity().getSupportFragmentManager().setFragmentResultListener(DialogKeys.DATETIME_PICKER_DIALOG_KEY, f.requireActivity(), f);
                dialog.show(f.requireActivity().getSupportFragmentManager(), DateTimePickerDialog.TAG);
                break;
            }
            // Any number outside 0 to 9 does nothing.
            default:
                break;
        }
    }
}
