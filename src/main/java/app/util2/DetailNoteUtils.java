/*
 * Makes detail-note views tappable and decides which train routes are hidden.
 * bindTransporterContacts makes a note clickable only when its text yields contact links, and a
 * click opens a contact dialog hosted by the given activity. isRouteFiltered only tests a route's
 * flag bits against an optional discount setting, and the two methods share no state.
 */
package app.util2;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import app.util.DimensionUtils;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity;
import cz.welnorex.jizdnirady.crws.CrwsTrains;
import cz.welnorex.jizdnirady.dialog.TransporterContactDialog;
import cz.welnorex.jizdnirady.view.DetailNote;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class DetailNoteUtils {

    public static void bindTransporterContacts(final BaseActivity activity, final Context context, DetailNote noteDetail) {
        // Links are collected into a set, so a repeated contact appears once; an empty set leaves
        // the note unchanged and not clickable.
        final HashSet<Uri> phones = TextHelper.extractContactLinks(context, noteDetail.getTextValue());
        if (!phones.isEmpty()) {
            noteDetail.setClickable(true);
            noteDetail.setFocusable(true);
            DimensionUtils.setBackgroundSelector(noteDetail, R.drawable.list_selector_holo_light);
            noteDetail.setOnClickListener(view -> {
                try {
                    // The set is copied into a list for the dialog, and any failure creating or
                    // showing it becomes an unknown-error toast instead of an exception.
                    TransporterContactDialog contactDialog = TransporterContactDialog.newInstance(new ArrayList<>(phones));
                    contactDialog.show(activity.getSupportFragmentManager(), "TransporterContactDialog");
                } catch (Exception e) {
                    activity.showCustomToast(context.getString(R.string.err_unknown_error), Toast.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * Bit 0x80 filters whatever the setting is, and a null setting checks only that bit. With
     * true, flags 0x800 are filtered but 0xC00 are not, because 0x400 is also set; with false, any
     * route with 0x400 is filtered.
     */
    public static boolean isRouteFiltered(CrwsTrains.CrwsTrainRouteInfo routeInfo, Boolean displayDiscounts) {
        boolean isFiltered = false;

        // Always filtered
        if ((routeInfo.getFlags() & 0x80) != 0) {
            isFiltered = true;
        }

        if (displayDiscounts != null && displayDiscounts
                && (routeInfo.getFlags() & 0x800) != 0 && (routeInfo.getFlags() & 0x400) == 0) {
            isFiltered = true;
        }

        if (displayDiscounts != null && !displayDiscounts && (routeInfo.getFlags() & 0x400) != 0) {
            isFiltered = true;
        }

        return isFiltered;
    }
}
