/*
 * Drives a ticket purchase through the app's screens, with both servers' clocks set to a fixed
 * time tomorrow at 6:30. `detailWithPrice` searches the 7:00 connection directly, shows its detail
 * in `MainActivity` and waits until the price is shown. `toPayment` then taps through passengers,
 * summary and payment, entering the contact, until a payment URL exists. One test lets the browser
 * complete the gateway and checks the success dialog, the basket and the tickets tab. Another taps
 * stop payment and checks for the failure dialog and an empty basket. Every wait goes through
 * `waitFor`, which alternates sleeping, looper idling and `device.settle()`.
 */
package cz.welnorex.jizdnirady.host;

import static cz.welnorex.jizdnirady.lib.task.Tasks.task;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.activity.PassengersActivity;
import cz.welnorex.jizdnirady.activity.TicketPaymentActivity;
import cz.welnorex.jizdnirady.activity.TicketSummaryActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsContext;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.dialog.PaymentFailureDialog;
import cz.welnorex.jizdnirady.dialog.PaymentSuccessDialog;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.esws.EswsContext;
import cz.welnorex.jizdnirady.fragment.FjDetailFragment;
import cz.welnorex.jizdnirady.lib.task.TaskRunner;
import cz.welnorex.stub.crws.CrwsStubServer;
import cz.welnorex.stub.esws.EswsStubServer;
import time.DateTimeValue;

/**
 * The purchase from a found connection to a ticket in my tickets, through the app's screens, with the
 * CRWS and ESWS stand-ins: passengers, ticket summary, payment by card in the gateway (the host's
 * browser opens it), and a payment stopped in the gateway.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseTest {

    /**
     * The same combination is used in the search, in the detail's `FjParam` and in the price
     * request.
     */
    private static final String COMB = "CZ";
    /** Tomorrow early morning: the app checks departure against the device's own clock, so the journey must lie ahead. */
    private static final LocalDateTime NOW = LocalDate.now().plusDays(1).atTime(6, 30);

    private StartProgram device;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        device = new StartProgram();
        main = (MainActivity) device.launch();
        // Set after each launch. The search date, the `FjParam` and the detail's date all take
        // `NOW`'s day, so the 7:00 departure lies 30 minutes after the servers' time.
        CrwsStubServer.setNow(NOW);
        EswsStubServer.setNow(NOW);
    }

    @After
    public void stop() {
        device.stopServers();
    }

    /**
     * Polls for up to 30 seconds of wall time. Each pass sleeps 20 ms, idles the main looper for
     * 50 ms and settles the device. A final settle runs even if the condition held at once or time
     * ran out. A timeout does not fail here, so callers assert afterwards.
     */
    private void waitFor(Supplier<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.get() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            device.settle();
        }
        device.settle();
    }

    /** The connection detail of Kuřim - Olomouc at 7:00, once its price is shown. */
    private FjDetailFragment detailWithPrice() throws Exception {
        // The search is run directly on its parameter, not through `TaskRunner`, and must succeed;
        // its error becomes the failure message.
        CrwsConnections.CrwsSearchConnectionsResult found = (CrwsConnections.CrwsSearchConnectionsResult)
                new CrwsConnections.CrwsSearchConnectionsParam(COMB, new CrwsPlaces.CrwsObjectName("Kuřim", false),
                        new CrwsPlaces.CrwsObjectName("Olomouc, hlavní nádraží", false), CrwsPlaces.CrwsObjectName.DEFAULT,
                        new DateTimeValue(NOW.getYear(), NOW.getMonthValue(), NOW.getDayOfMonth(), 7, 0), true, 3, -1, -1, null, 0, null, 0)
                        .createResultUncached((CrwsContext) CommonApplication.getInstance(), task());
        assertTrue(String.valueOf(found.getError()), found.isValidResult());
        FjParamsDb.FjParam fjParam = new FjParamsDb.FjParam(COMB, 0, new CrwsPlaces.CrwsTimetableObjectInfo("Kuřim"),
                new CrwsPlaces.CrwsTimetableObjectInfo("Olomouc, hlavní nádraží"), null, new DateTimeValue(NOW.getYear(), NOW.getMonthValue(), NOW.getDayOfMonth(), 7, 0),
                false, null, new int[]{0, 0}, -1);
        // The detail asks for the price of the first found connection, using the search's handle.
        // The last date is midnight of `NOW`'s day.
        FjDetailFragment detail = FjDetailFragment.newInstanceForTicket(false, null, null, false, new FjDetailFragment.FjDetailActivityParam(
                new CrwsConnections.CrwsGetConnectionWithPriceRequestParam(COMB, found.getInfo().getHandle(),
                        found.getInfo().getConnInfo().getConnections().get(0).getId(), false, false, null, false),
                null, fjParam, null, false, new DateTimeValue(NOW.getYear(), NOW.getMonthValue(), NOW.getDayOfMonth(), 0, 0)));
        main.showFragment(detail);
        // Buying opens only once the price is shown: while the price request runs, the button ignores taps.
        waitFor(() -> detail.buyPriceText != null && detail.buyPriceText.getVisibility() == View.VISIBLE
                && detail.buyPriceText.length() > 0 && detail.buyProgressBar.getVisibility() != View.VISIBLE);
        return detail;
    }

    /** The connection detail's buy button, passengers and summary; the contact typed in. */
    private TicketPaymentActivity toPayment() throws Exception {
        // Passenger types are loaded asynchronously, so the wait also requires that list to be
        // non-empty before the screen is used.
        detailWithPrice().buyTicketLayout.performClick();
        waitFor(() -> device.top() instanceof PassengersActivity
                && !settings.AppSettings.getPassengerTypesAndReductions().isEmpty());

        PassengersActivity passengers = (PassengersActivity) device.top();
        // Exactly one passenger row is expected by default.
        assertEquals(1, passengers.passengersContainer.getChildCount());
        passengers.gotoSummaryLayout.performClick();
        waitFor(() -> device.top() instanceof TicketSummaryActivity);
        TicketSummaryActivity summary = (TicketSummaryActivity) device.top();
        assertTrue(summary.journeysLayout.getChildCount() > 0);

        summary.payLayout.performClick();
        // The payment screen counts as ready only once its payment types have loaded.
        waitFor(() -> device.top() instanceof TicketPaymentActivity && !((TicketPaymentActivity) device.top()).paymentTypes.isEmpty());
        TicketPaymentActivity payment = (TicketPaymentActivity) device.top();
        // The email and the agreement are set before tapping pay. The wait ends when the activity
        // records the gateway URL.
        payment.emailInput.setText("jan@example.org");
        payment.agreementCheckBox.setChecked(true);
        payment.payButtonLayout.performClick();
        waitFor(() -> payment.lastPaymentUrl != null);
        assertNotNull(payment.lastPaymentUrl);
        return payment;
    }

    private static Fragment dialog(TicketPaymentActivity payment, String tag) {
        Fragment fragment = payment.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that has the tag but is not added counts as absent, so polls wait until the
        // dialog is actually attached.
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    /** The tickets of the basket as the shop knows them. */
    private static List<?> basketTickets(String basketId) {
        // Reads the basket from the shop on the test thread and fails the test if the read is not
        // valid.
        EswsBasket.EswsGetBasketInfoResult basket = (EswsBasket.EswsGetBasketInfoResult) TaskRunner.createResult(
                (EswsContext) CommonApplication.getInstance(), task(), new EswsBasket.EswsGetBasketInfoParam(basketId, true), false);
        assertTrue(String.valueOf(basket.getError()), basket.isValidResult());
        return basket.getInfo().getTickets();
    }

    @Test
    public void theBuyButtonStillBuysWhenTheDetailIsDrawnAgain() throws Exception {
        FjDetailFragment detail = detailWithPrice();
        // Drawn again with the price at hand, as when a train's pager settles or the screen is restored.
        detail.renderContent();
        // The tap must still lead to the passengers screen after the content has been redrawn.
        detail.buyTicketLayout.performClick();
        waitFor(() -> device.top() instanceof PassengersActivity);
        assertTrue(String.valueOf(device.top()), device.top() instanceof PassengersActivity);
    }

    @Test
    public void aPaidConnectionIsListedInMyTickets() throws Exception {
        TicketPaymentActivity payment = toPayment();

        // The browser: the card gateway takes the payment and sends the browser back to the app.
        device.browser();
        waitFor(() -> dialog(payment, "PaymentSuccessDialog") != null);

        PaymentSuccessDialog success = (PaymentSuccessDialog) dialog(payment, "PaymentSuccessDialog");
        assertNotNull(success);
        // The id from the success dialog must match the basket's only ticket.
        String ticketId = success.ticketId;
        assertEquals(1, basketTickets(payment.basketId).size());
        assertEquals(ticketId, ((EswsBasket.EswsBasketTicketsInfo) basketTickets(payment.basketId).get(0)).getId());

        device.tap(payment.getString(R.string.payment_show_tickets));
        // Waits until the tickets tab's list holds the new ticket, because the list may load after
        // the screen switches.
        waitFor(() -> device.top() instanceof MainActivity && listedTickets((MainActivity) device.top()).contains(ticketId));
        MainActivity tickets = (MainActivity) device.top();
        assertEquals(MainActivity.TAB_TICKETS, tickets.currentTab);
        assertTrue(listedTickets(tickets).contains(ticketId));
    }

    @Test
    public void aStoppedPaymentLeavesNoTicketAndShowsTheFailure() throws Exception {
        TicketPaymentActivity payment = toPayment();

        // Stopping in the gateway must bring up the failure dialog, and the basket must then hold
        // no tickets.
        device.tap(payment.getString(R.string.payment_dialog_stop_payment));
        waitFor(() -> dialog(payment, "PaymentFailureDialog") != null);

        assertTrue(dialog(payment, "PaymentFailureDialog") instanceof PaymentFailureDialog);
        assertTrue(basketTickets(payment.basketId).isEmpty());
    }

    /** The ids of the tickets the tickets tab lists. */
    private static String listedTickets(MainActivity main) {
        // Reads the fragment's private `tickets` list by reflection and joins the ids, each
        // followed by a space; for example, ids A and B give "A B ". Any reflective or runtime
        // error, such as a null fragment or list, returns "", so `waitFor` keeps polling.
        try {
            Field field = main.ticketHistoryFragment.getClass().getDeclaredField("tickets");
            field.setAccessible(true);
            StringBuilder ids = new StringBuilder();
            for (Object ticket : (List<?>) field.get(main.ticketHistoryFragment)) {
                ids.append(((EswsBasket.EswsBasketTicketsInfo) ticket).getId()).append(' ');
            }
            return ids.toString();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }
}
