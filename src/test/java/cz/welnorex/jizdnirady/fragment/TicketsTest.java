package cz.welnorex.jizdnirady.fragment;

import static cz.welnorex.jizdnirady.lib.task.Tasks.task;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.activity.RegionalTicketsActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.esws.EswsBase;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.esws.EswsContext;
import cz.welnorex.jizdnirady.esws.EswsCustomer;
import cz.welnorex.jizdnirady.esws.EswsPayment;
import cz.welnorex.jizdnirady.esws.EswsSpecialOffers;
import cz.welnorex.jizdnirady.esws.EswsTicket;
import cz.welnorex.jizdnirady.host.StartProgram;
import cz.welnorex.jizdnirady.lib.task.TaskRunner;
import cz.welnorex.jizdnirady.view.TicketCardView;
import cz.welnorex.stub.crws.CrwsStubServer;
import cz.welnorex.stub.esws.EswsStubServer;
import collect.ImmutableList;
import app.util2.TextHelper;
import time.DateTimeValue;

/**
 * My tickets through the app's screens, with the CRWS and ESWS stand-ins: a ticket bought (without
 * login) is listed on the tickets tab and is refunded from its detail; a regional (IDS JMK) ticket
 * past its expiry shows dimmed in the list and as expired in its detail, and one bought for manual activation is activated from
 * its detail; past its validity an IDS OK ticket leaves its ticket view (no day of grace as IDS
 * JMK has), and a DUK ticket shows its inspection images while valid, its inactive view after; an
 * IDPK ticket that starts within its activation protection counts down to its start; the regional
 * tickets screen keeps the activation mode chosen there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TicketsTest {

    private static final int PAY_CARD = 7;

    private StartProgram device;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        device = new StartProgram();
        main = (MainActivity) device.launch();
    }

    @After
    public void stop() {
        device.stopServers();
    }

    @Test
    public void aBoughtTicketIsListedAndRefundedFromItsDetail() throws Exception {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        String id = buy(tomorrow.atTime(6, 30));

        TicketCardView card = openTicketsTab(id);
        assertEquals(1.0f, card.getAlpha(), 0f);

        card.findViewById(R.id.card).performClick();
        waitFor(() -> refundButton() != null && refundButton().getVisibility() == View.VISIBLE);
        assertTrue(main.getVisibleFragment() instanceof TicketsFragment);
        refundButton().performClick();
        waitFor(() -> dialogShown("RefundTicketStartDialog"));
        assertFalse(shopTicket(id).isRefunded());
        device("tap", main.getString(R.string.yes));
        waitFor(() -> dialogShown("RefundTicketFinishDialog"));
        assertTrue(shopTicket(id).isRefunded());

        // Its OK goes back to the tickets tab, where the ticket is listed as refunded.
        device("tap", main.getString(R.string.passengers_dialog_ok));
        waitFor(() -> card(main.getWindow().getDecorView(), id) != null && card(main.getWindow().getDecorView(), id).getTicket().isRefunded());
        assertEquals(MainActivity.TAB_TICKETS, main.currentTab);
        assertTrue(card(main.getWindow().getDecorView(), id).getTicket().isRefunded());
    }

    @Test
    public void anExpiredRegionalTicketShowsAsExpired() throws Exception {
        // Activated on purchase three hours ago, valid for 60 minutes: expired an hour and a half ago.
        String id = buyRegional(LocalDateTime.now().minusHours(3), 0);

        TicketCardView card = openTicketsTab(id);
        assertEquals(0.5f, card.getAlpha(), 0f);

        card.findViewById(R.id.card).performClick();
        waitFor(() -> detail(id) != null && detail(id).idsJmkDetailView.getVisibility() == View.VISIBLE);
        android.widget.TextView bottom = detail(id).idsJmkDetailView.findViewById(R.id.tv_ticket_bottom);
        assertTrue(String.valueOf(bottom.getText()), bottom.getText().toString().startsWith(
                main.getString(R.string.tickets_expired_at, "").replaceAll("<[^>]*>", "")));
    }

    @Test
    public void aRegionalTicketIsActivatedFromItsDetail() throws Exception {
        String id = buyRegional(LocalDateTime.now().withNano(0), 1);
        assertFalse(shopTicket(id).isActivated());

        TicketCardView card = openTicketsTab(id);
        assertEquals(View.VISIBLE, card.activateButton.getVisibility());
        card.findViewById(R.id.card).performClick();
        waitFor(() -> main.findViewById(R.id.ll_ids_activate_ticket) != null && main.findViewById(R.id.ll_ids_activate_ticket).isShown());
        device("tap", "ll_ids_activate_ticket");
        waitFor(() -> dialogShown(cz.welnorex.jizdnirady.dialog.ActivateTicketDialog.activationTypeDialogTag));
        device("tap", main.getString(R.string.activate_ticket_dialog_btn_positive));

        // Back on the tickets tab, the card shows the validity the activation started.
        waitFor(() -> card(main.getWindow().getDecorView(), id) != null && card(main.getWindow().getDecorView(), id).getTicket().isActivated());
        assertTrue(shopTicket(id).isActivated());
        assertEquals(MainActivity.TAB_TICKETS, main.currentTab);
        assertEquals(View.GONE, card(main.getWindow().getDecorView(), id).activateButton.getVisibility());
    }

    @Test
    public void theActivationModeChosenOnTheRegionalTicketsScreenStays() throws Exception {
        device.command("deny");
        device.command("start .RegionalTicketsActivity");
        device.waitFor(() -> device.top() instanceof RegionalTicketsActivity && ((RegionalTicketsActivity) device.top()).selectedRegion != null);
        device.command("tap OK");
        // IDS JMK allows all four modes, plain automatic as well
        device.command("tap ll_activation");
        device.command("tap " + main.getString(R.string.regional_tickets_activation_automatic_individually));
        device.command("tap OK");
        assertEquals(3, ((RegionalTicketsActivity) device.top()).getActivationMode());
    }

    @Test
    public void otherRegionsTicketViewsFollowTheirValidity() throws Exception {
        // A DUK ticket activated now; an IDS OK and a DUK one activated three hours ago, their 60 and
        // 90 minutes long over.
        String valid = buyRegional(LocalDateTime.now().withNano(0), "DUK", "DUK-90", 0);
        LocalDateTime paid = LocalDateTime.now().minusHours(3);
        String ok = buyRegional(paid, "IDSOK", "OK-60", 0), duk = buyRegional(paid, "DUK", "DUK-90", 0);

        // IDS OK has no day of grace after its validity, as IDS JMK has: its ticket view goes.
        TicketDetailFragment detail = openDetail(ok, () -> detail(ok).idsOkTicket != null);
        assertTrue(detail.idsOkTicket.isAfterValidity());
        assertEquals(View.GONE, detail.idsOkDetailView.getVisibility());
        // DUK shows its inspection images while valid, its inactive view after.
        detail = openDetail(duk, () -> detail(duk).dukInactiveView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.dukDetailView.getVisibility());
        detail = openDetail(valid, () -> detail(valid).dukDetailView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.dukInactiveView.getVisibility());
    }

    @Test
    public void aDukTicketKeepsTheIssuerNameOfItsJson() throws Exception {
        org.json.JSONObject json = new org.json.JSONObject("{\"tid\":1,\"issuerName\":\"DUK\",\"product\":{}}");
        assertEquals("DUK", new cz.welnorex.jizdnirady.ids.duk.models.DukTicket(json).getIssuerName());
    }

    @Test
    public void anIdpkTicketCountsDownToItsStartWithinItsProtection() throws Exception {
        // Paid for two minutes from now, inside its 300-second activation protection.
        String id = buyRegional(LocalDateTime.now().withNano(0).plusMinutes(2), "IDPK", "PK-30", 0);

        TicketDetailFragment detail = openDetail(id, () -> detail(id).idpkDetailView.getVisibility() == View.VISIBLE);
        android.widget.ProgressBar bar = detail.idpkDetailView.findViewById(R.id.pb_ticket);
        waitFor(() -> bar.getProgress() > 0);
        assertTrue("progress " + bar.getProgress(), bar.getProgress() > 0);
    }

    @Test
    public void aRefundedRegionalTicketsDetailShowsItsPriceLessTheRefund() throws Exception {
        // An IDPK ticket (20 Kč) for manual activation, refunded before it is activated.
        String id = buyRegional(LocalDateTime.now().withNano(0), "IDPK", "PK-30", 1);
        EswsTicket.EswsRefundTicketStartResult refund = run(new EswsTicket.EswsRefundTicketStartParam(id, "anonymous", 1));
        assertTrue(refund.isValidResult());
        assertTrue(run(new EswsTicket.EswsRefundTicketFinishParam(refund.getInfo().getRefundHandle())).isValidResult());
        int refunded = shopTicket(id).getRefundInfo().getRefundPrice();

        openTicketsTab(id).findViewById(R.id.card).performClick();
        waitFor(() -> device.find("tv_refund_price_reduction_value", false) != null);
        assertEquals(TextHelper.formatPrice(2000 - refunded, 0, main), String.valueOf(((android.widget.TextView) device.find("tv_refund_price_reduction_value", false)).getText()));
    }

    /** The ticket's detail opened from its card on the tickets tab, once shown is true. */
    private TicketDetailFragment openDetail(String id, Supplier<Boolean> shown) throws Exception {
        openTicketsTab(id).findViewById(R.id.card).performClick();
        waitFor(() -> detail(id) != null && shown.get());
        assertNotNull("no detail of " + id, detail(id));
        assertTrue("detail of " + id, shown.get());
        return detail(id);
    }

    private TicketDetailFragment detail(String id) {
        if (!(main.getVisibleFragment() instanceof TicketsFragment)) {
            return null;
        }
        for (androidx.fragment.app.Fragment fragment : ((TicketsFragment) main.getVisibleFragment()).getChildFragmentManager().getFragments()) {
            if (fragment instanceof TicketDetailFragment && fragment.isResumed() && ((TicketDetailFragment) fragment).ticket != null
                    && id.equals(((TicketDetailFragment) fragment).ticket.getId())) {
                return (TicketDetailFragment) fragment;
            }
        }
        return null;
    }

    /** One 60-minute IDS JMK ticket of the regional offers (activation type 0 automatic, 1 manual), paid at time now; its id. */
    private String buyRegional(LocalDateTime now, int activationType) throws Exception {
        return buyRegional(now, "JMK", "JMK-60", activationType);
    }

    /** One ticket of a region's offer, paid at time now; its id. */
    private String buyRegional(LocalDateTime now, String region, String offer, int activationType) throws Exception {
        EswsStubServer.setNow(now);
        String basket = ((EswsBasket.EswsCreateBasketResult) run(new EswsBasket.EswsCreateBasketParam(""))).getInfo().getData();
        assertTrue(run(new EswsSpecialOffers.EswsAddToBasketSpecialParam(basket, ImmutableList.of(
                new EswsSpecialOffers.EswsStandaloneOfferRequest(region, offer, 1, null, activationType)))).isValidResult());
        return pay(basket);
    }

    /** A connection Kuřim - Olomouc at 7:00 of that day, paid by card at time now; the ticket's id. */
    private String buy(LocalDateTime now) throws Exception {
        CrwsStubServer.setNow(now);
        EswsStubServer.setNow(now);
        CrwsConnections.CrwsSearchConnectionsResult found = run(new CrwsConnections.CrwsSearchConnectionsParam("CZ",
                new CrwsPlaces.CrwsObjectName("Kuřim", false), new CrwsPlaces.CrwsObjectName("Olomouc, hlavní nádraží", false),
                CrwsPlaces.CrwsObjectName.DEFAULT, new DateTimeValue(now.getYear(), now.getMonthValue(), now.getDayOfMonth(), 7, 0),
                true, 3, -1, -1, null, 0, null, 0));
        assertTrue(String.valueOf(found.getError()), found.isValidResult());
        CrwsConnections.CrwsConnectionInfo conn = found.getInfo().getConnInfo().getConnections().get(0);
        String basket = ((EswsBasket.EswsCreateBasketResult) run(new EswsBasket.EswsCreateBasketParam(""))).getInfo().getData();
        assertTrue(run(new EswsBasket.EswsAddToBasketParam(basket, conn.getPriceOffer().getPriceHandle(),
                found.getInfo().getHandle(), conn.getId(), -1, -1)).isValidResult());
        assertTrue(run(new EswsBasket.EswsSetPassengersParam(basket)).isValidResult());
        return pay(basket);
    }

    /** The basket paid by card in the gateway; the first ticket's id. */
    private String pay(String basket) throws Exception {
        EswsPayment.EswsPaymentStart2Result payment = run(new EswsPayment.EswsPaymentStart2Param(basket, "device-1", PAY_CARD, null,
                "Petr", "Novák", "petr@example.org", "", "app-payment://done", true, false, 0));
        assertTrue(payment.isValidResult());
        HttpURLConnection gateway = (HttpURLConnection) new URL(payment.getInfo().getPaymentUrl()).openConnection();
        gateway.setInstanceFollowRedirects(false);
        Uri back = Uri.parse(gateway.getHeaderField("Location"));
        gateway.disconnect();
        assertTrue(run(new EswsPayment.EswsPaymentFinished2Param(basket, "")).isValidResult());
        return back.getQueryParameter("ticketId");
    }

    /** The tickets tab chosen in the bottom bar; the card of the ticket once listed. */
    private TicketCardView openTicketsTab(String id) throws Exception {
        main.findViewById(R.id.tab_tickets).performClick();
        waitFor(() -> card(main.getWindow().getDecorView(), id) != null);
        assertEquals(MainActivity.TAB_TICKETS, main.currentTab);
        TicketCardView card = card(main.getWindow().getDecorView(), id);
        assertNotNull("ticket " + id + " not listed", card);
        return card;
    }

    private static TicketCardView card(View view, String id) {
        if (view instanceof TicketCardView && ((TicketCardView) view).getTicket() != null
                && id.equals(((TicketCardView) view).getTicket().getId())) {
            return (TicketCardView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TicketCardView found = card(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View refundButton() {
        return main.findViewById(R.id.btn_refund_ticket);
    }

    /** The ticket as the shop lists it now. */
    private EswsBasket.EswsBasketTicketsInfo shopTicket(String id) {
        EswsCustomer.EswsGetTicketsResult tickets = run(new EswsCustomer.EswsGetTicketsParam("anonymous", "device-1", false, true));
        assertTrue(tickets.isValidResult());
        for (EswsBasket.EswsBasketTicketsInfo ticket : tickets.getInfo().getTickets()) {
            if (ticket.getId().equals(id)) {
                return ticket;
            }
        }
        throw new AssertionError("no ticket " + id);
    }

    private void waitFor(Supplier<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.get() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            device("settle");
        }
        device("settle");
    }

    private boolean dialogShown(String tag) {
        androidx.fragment.app.Fragment dialog = main.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.isAdded();
    }

    /** A command of the start command: settle (the looper run, the activity stack followed) or tap TEXT. */
    private void device(String command, String... text) throws Exception {
        java.lang.reflect.Method method = text.length == 0 ? StartProgram.class.getDeclaredMethod(command)
                : StartProgram.class.getDeclaredMethod(command, String.class);
        method.setAccessible(true);
        method.invoke(device, (Object[]) text);
    }

    @SuppressWarnings("unchecked")
    private static <R extends EswsBase.IEswsResult> R run(EswsBase.EswsParam param) {
        return (R) TaskRunner.createResult((EswsContext) CommonApplication.getInstance(), task(), param, false);
    }

    @SuppressWarnings("unchecked")
    private static <R> R run(CrwsConnections.CrwsSearchConnectionsParam param) {
        return (R) TaskRunner.createResult((cz.welnorex.jizdnirady.crws.CrwsContext) CommonApplication.getInstance(), task(), param, false);
    }
}
