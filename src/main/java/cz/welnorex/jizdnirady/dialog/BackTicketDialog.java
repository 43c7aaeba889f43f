/*
 * Shows a yes/no prompt offering a return ticket for a chosen ticket. newInstance packs the
 * ticket, an int handle and a combination ID into the fragment arguments, and build reads them
 * back to fill the dialog. Yes marks the shared session as buying a back ticket and opens
 * MainActivity with the ticket and combination ID. No opens PassengersActivity with the ticket,
 * the handle and any stored passenger list. Both listeners reach the session through getSession,
 * so they depend on build having set the field first.
 */
package cz.welnorex.jizdnirady.dialog;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.activity.PassengersActivity;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.common.SessionManager;
import cz.welnorex.jizdnirady.db.CommonDb;

import eu.inmite.android.lib.dialogs.a_2;
import font.TypefaceLoader;

import java.util.ArrayList;

public class BackTicketDialog extends a_2 {

    /**
     * Assigned from the singleton in build and read by the button listeners through getSession; it
     * stays null until build runs.
     */
    public SessionManager session;
    public static final String BACK_TICKET_DIALOG = BackTicketDialog.class.getName() + ".BACK_TICKET_DIALOG";
    public static final String BUNDLE_TITLE = BackTicketDialog.class.getName() + ".BUNDLE_TITLE";
    public static final String BUNDLE_HANDLE = BackTicketDialog.class.getName() + ".BUNDLE_HANDLE";
    public static final String BUNDLE_COMBID = BackTicketDialog.class.getName() + ".BUNDLE_COMBID";

    /**
     * The ticket goes under the BUNDLE_TITLE key, and build must read every value back with these
     * same keys.
     */
    public static BackTicketDialog newInstance(CommonDb.Ticket ticket, int handle, String combID) {

        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_TITLE, ticket);
        args.putInt(BUNDLE_HANDLE, handle);
        args.putString(BUNDLE_COMBID, combID);
        BackTicketDialog fragment = new BackTicketDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public a_2.a_3 build(a_2.a_3 builder, Bundle savedInstanceState) {

        builder.n(R.string.back_ticket);
        builder.p(CustomApplication.getDialogTitleColor());
        builder.d(CustomApplication.getDialogButtonColor());
        builder.e(CustomApplication.getDialogButtonPressedColor());

        session = SessionManager.getInstance();

        Bundle bundle = getArguments();
        final CommonDb.Ticket ticket = bundle.getParcelable(BUNDLE_TITLE);
        final int handle = bundle.getInt(BUNDLE_HANDLE);
        final String combID = bundle.getString(BUNDLE_COMBID);

        View root = LayoutInflater.from(getActivity()).inflate(R.layout.buy_back_ticket_dialog, null, false);

        TextView c = (TextView) root.findViewById(R.id.text);

        // Font family, weight and style come from the current theme, defaulting to 0, 4 and 0 when
        // unset. The TypedArray is recycled as soon as the three ints are copied out.
        TypedArray a = getActivity().obtainStyledAttributes(getTheme(), R.styleable.RobotoTextView);
        final int family = a.getInt(1, 0);
        final int weight = a.getInt(3, 4);
        final int style = a.getInt(2, 0);
        a.recycle();
        // Besides the accent colour, the overridden updateDrawState swaps the typeface at draw
        // time, using the captured font values.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getActivity().getResources().getColor(CustomApplication.getAccentColor())) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setTypeface(TypefaceLoader.getTypeface(getActivity(), family, weight, style));
            }
        };

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String left = getString(R.string.buy_back_ticket_part1);
        String right = getString(R.string.buy_back_ticket_part2);

        ssb.append(left);

        // Only the Czech text gets the highlighted second part and the question mark
        if (session.getLanguage().equals("cs")) {
            ssb.append(" ");
            ssb.append(right);

            // The span covers only the appended right part. For example, with left of length 10
            // and right of length 5, the builder reaches length 16 and the span runs from 11 to
            // 16. Because the span is exclusive at both ends, the "?" appended next stays
            // uncoloured.
            ssb.setSpan(foregroundColorSpan, ssb.length() - right.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("?");
        }

        c.setText(ssb);

        builder.q(root);

        builder.k(R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // The flag is set on the shared session before the intent is started.
                getSession(BackTicketDialog.this).setBuyingBackTicket(true);

                startActivity(MainActivity.createBackTicketIntent(getActivity(), ticket, combID));
            }
        });

        builder.j(R.string.no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // When the database holds no passenger selection, an empty list is passed instead
                // of null.
                startActivity(PassengersActivity.createIntent(getSession(BackTicketDialog.this).getContext(), ticket, false, handle, getSession(BackTicketDialog.this).getDb().getPassengerSelection() != null ? getSession(BackTicketDialog.this).getDb().getPassengerSelection().getPassengers() : new ArrayList<>()));
            }
        });

        return builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The screen view is recorded on every dialog creation, before the base class builds the
        // dialog.
        SessionManager.getInstance().getTracker().trackScreen(getActivity(), "BuyTicket");
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Returns null if build has not yet run on this instance.
     */
    public static SessionManager getSession(BackTicketDialog dialog) {
        return dialog.session;
    }
}
