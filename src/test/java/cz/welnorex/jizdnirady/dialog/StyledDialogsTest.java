/*
 * Shows dialogs in a bare activity and checks their texts and buttons through Robolectric's
 * ShadowDialog. RemoveTicketPartDialog reports a confirmed removal to the host activity through
 * PartRemovalListener, which HostActivity records. Cancelling must dismiss the dialog without any
 * call to the listener. PaymentFailureDialog is checked for how it shows a failure message for a
 * ticket whose connection is nearly empty.
 */
package cz.welnorex.jizdnirady.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import collect.ImmutableList;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.esws.EswsBasket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Dialogs built through the styled-dialogs library show their title, message and buttons, and a
 * pressed button reaches the dialog's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class StyledDialogsTest {

    /**
     * Host that records each onPartRemoved call: a counter, and the last isBack flag, which stays
     * null until the first call.
     */
    public static class HostActivity extends FragmentActivity implements RemoveTicketPartDialog.PartRemovalListener {
        int removals;
        Boolean removedBack;

        @Override
        public void onPartRemoved(EswsBasket.EswsBasketOffersTrainsInfo train, boolean isBack) {
            removals++;
            removedBack = isBack;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmReachesTheListenerAndCancelDoesNot() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The message is passed as a SpannableStringBuilder, while the title and button captions
        // come from string resources and are compared with them.
        RemoveTicketPartDialog.newInstance(null, true, new SpannableStringBuilder("Remove the return part?"))
                .show(activity.getSupportFragmentManager(), "remove");
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tickets_summary_remove_part_title),
                ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        assertEquals("Remove the return part?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Button confirm = dialog.findViewById(android.R.id.button1);
        Button cancel = dialog.findViewById(android.R.id.button2);
        assertEquals(activity.getString(R.string.tickets_summary_remove_part_confirm), confirm.getText().toString());
        assertEquals(activity.getString(R.string.tickets_summary_remove_part_cancel), cancel.getText().toString());

        // Cancel must dismiss the dialog without calling the listener.
        cancel.performClick();
        idle();
        assertEquals(0, activity.removals);
        assertFalse(dialog.isShowing());

        // A new dialog is shown because cancel dismissed the first one.
        RemoveTicketPartDialog.newInstance(null, true, new SpannableStringBuilder("Remove the return part?"))
                .show(activity.getSupportFragmentManager(), "remove");
        idle();
        ((Button) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).performClick();
        idle();
        // Exactly one call must arrive, with isBack true.
        assertEquals(1, activity.removals);
        assertTrue(activity.removedBack);
    }

    @Test
    public void aReturnPlaceholderInTheFailureOfAOneWayTicketIsLeftOut() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // A ticket whose connection has only an id and empty lists, enough for the dialog to read.
        CommonDb.Ticket ticket = new CommonDb.Ticket();
        ticket.setConnectionInfo(new CrwsConnections.CrwsConnectionInfo("ABCD", 1, "", "", "", ImmutableList.emptyList(), null,
                ImmutableList.emptyList(), ImmutableList.emptyList(), ImmutableList.emptyList(), 0, null));
        // The bracketed token at the end of the message must be removed from the text shown,
        // leaving the sentence with its full stop.
        PaymentFailureDialog.newInstance(4302, "No seats left[B:0].", false, ticket)
                .show(activity.getSupportFragmentManager(), "PaymentFailureDialog");
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No seats left.", ((TextView) dialog.findViewById(R.id.tv_error_message)).getText().toString());
    }
}
