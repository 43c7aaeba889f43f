package cz.welnorex.jizdnirady.esws;

import static cz.welnorex.jizdnirady.host.Tasks.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.lib.task.TaskRunner;
import cz.welnorex.stub.crws.CrwsStubServer;
import cz.welnorex.stub.esws.EswsStubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import time.DateTimeValue;

/**
 * The shop client's params against the ESWS stand-in, reached through the app's server-URL
 * settings: account, purchase of a connection priced by the CRWS stand-in, the ticket list and a
 * refund.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class EswsShopTest {

    private static final int PAY_CARD = 7;
    private static final LocalDateTime NOW = LocalDateTime.of(2025, 3, 3, 6, 30);

    private EswsContext ctx;

    @Before
    public void setUp() throws Exception {
        CrwsStubServer.start(0, null);
        CrwsStubServer.setNow(NOW);
        EswsStubServer.start(0, CrwsStubServer.getUrl());
        EswsStubServer.setNow(NOW);
        // As the server-URL settings screen does.
        CommonApplication app = CommonApplication.getInstance();
        CommonDb db = app.getCommonDb();
        db.setServerUrl(CrwsStubServer.getUrl());
        db.setEswsServerUrl(EswsStubServer.getUrl());
        db.applyServerUrls();
        ctx = app;
    }

    @After
    public void tearDown() {
        EswsStubServer.stop();
        CrwsStubServer.stop();
    }

    @Test
    public void registerThenLogInAndWrongPasswordIsRefused() {
        String id = register("jana@example.org", "Jana");

        EswsCustomer.EswsLoginResult login = run(new EswsCustomer.EswsLoginParam("jana@example.org", "Heslo123"));
        assertTrue(login.isValidResult());
        assertEquals(id, login.getInfo().getId());
        assertEquals("Jana", login.getInfo().getName());

        // The server's error fields are read under hidden names, so the refusal shows as a response
        // the login result cannot parse.
        EswsCustomer.EswsLoginResult refused = run(new EswsCustomer.EswsLoginParam("jana@example.org", "heslo123"));
        assertFalse(refused.isValidResult());
        assertNull(refused.getInfo());
    }

    @Test
    public void purchaseIssuesTicketAndRefundMarksItRefunded() throws Exception {
        String customer = register("petr@example.org", "Petr");
        assertTrue(run(new EswsCustomer.EswsLoginParam("petr@example.org", "Heslo123")).isValidResult());

        // The connection and its price handle come from a timetable search, as on the search screen.
        CrwsConnections.CrwsSearchConnectionsResult found = (CrwsConnections.CrwsSearchConnectionsResult) TaskRunner.createResult(ctx, task(),
                new CrwsConnections.CrwsSearchConnectionsParam("CZ", new CrwsPlaces.CrwsObjectName("Kuřim", false), new CrwsPlaces.CrwsObjectName("Olomouc, hlavní nádraží", false),
                        CrwsPlaces.CrwsObjectName.DEFAULT, new DateTimeValue(2025, 3, 3, 7, 0), true, 3, -1, -1, null, 0, null, 0), false);
        CrwsConnections.CrwsConnectionInfo conn = found.getInfo().getConnInfo().getConnections().get(0);
        String priceHandle = conn.getPriceOffer().getPriceHandle();

        EswsBasket.EswsCreateBasketResult created = run(new EswsBasket.EswsCreateBasketParam(customer));
        String basket = created.getInfo().getData();
        EswsBasket.EswsAddToBasketResult added = run(new EswsBasket.EswsAddToBasketParam(basket, priceHandle, found.getInfo().getHandle(), conn.getId(), -1, -1));
        assertTrue(added.isValidResult());
        assertEquals(1, added.getInfo().getOffers().size());
        assertTrue(run(new EswsBasket.EswsSetPassengersParam(basket)).isValidResult());

        EswsPayment.EswsPaymentStart2Result start = run(new EswsPayment.EswsPaymentStart2Param(basket, "device-1", PAY_CARD, null,
                "Petr", "Novák", "petr@example.org", "", "app-payment://done", true, false, 0));
        assertTrue(start.isValidResult());
        // The device's part: the card gateway page pays and sends the browser back to the app.
        HttpURLConnection gateway = (HttpURLConnection) new URL(start.getInfo().getPaymentUrl()).openConnection();
        gateway.setInstanceFollowRedirects(false);
        Uri back = Uri.parse(gateway.getHeaderField("Location"));
        gateway.disconnect();
        assertEquals("0", back.getQueryParameter("errCode"));
        assertTrue(run(new EswsPayment.EswsPaymentFinished2Param(basket, "")).isValidResult());

        EswsBasket.EswsBasketTicketsInfo ticket = onlyTicket(customer);
        assertEquals(back.getQueryParameter("ticketId"), ticket.getId());
        assertEquals(start.getInfo().getPrice(), ticket.getPrice());
        assertFalse(ticket.isRefunded());

        EswsTicket.EswsGetReturnOperationMaskResult mask = run(new EswsTicket.EswsGetReturnOperationMaskParam(ticket.getId(), customer));
        int operation = Integer.lowestOneBit(mask.getInfo().getData());
        EswsTicket.EswsRefundTicketStartResult refundStart = run(new EswsTicket.EswsRefundTicketStartParam(ticket.getId(), customer, operation));
        assertTrue(refundStart.isValidResult());
        assertTrue(run(new EswsTicket.EswsRefundTicketFinishParam(refundStart.getInfo().getRefundHandle())).isValidResult());

        assertTrue(onlyTicket(customer).isRefunded());
    }

    private String register(String mail, String name) {
        EswsCustomer.EswsRegisterCustomerResult registered = run(new EswsCustomer.EswsRegisterCustomerParam("0", mail, "Heslo123", name, "Nováková"));
        assertTrue(registered.isValidResult());
        return registered.getInfo().getData();
    }

    private EswsBasket.EswsBasketTicketsInfo onlyTicket(String customer) {
        EswsCustomer.EswsGetTicketsResult tickets = run(new EswsCustomer.EswsGetTicketsParam(customer, "device-1", false, true));
        assertTrue(tickets.isValidResult());
        assertEquals(1, tickets.getInfo().getTickets().size());
        return tickets.getInfo().getTickets().get(0);
    }

    /** Runs a param on this thread as the app's task runner does. */
    @SuppressWarnings("unchecked")
    private <R extends EswsBase.IEswsResult> R run(EswsBase.EswsParam param) {
        return (R) TaskRunner.createResult(ctx, task(), param, false);
    }
}
