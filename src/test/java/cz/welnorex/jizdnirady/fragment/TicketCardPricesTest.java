/*
 * Buys one regional offer ticket straight through the shop's requests, then checks that the "more"
 * button on that ticket's card opens a web page showing the ticket's first price. The purchase
 * runs in order: create a basket, add the offer, start a card payment, read the gateway's redirect
 * for the ticket id, then finish the payment. The test then opens the tickets tab and polls until
 * `card` finds the ticket's card in the view tree. `run` carries out each shop request
 * synchronously on the test thread.
 */
package cz.welnorex.jizdnirady.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import collect.ImmutableList;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.activity.WebActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.esws.EswsBase;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.esws.EswsContext;
import cz.welnorex.jizdnirady.esws.EswsPayment;
import cz.welnorex.jizdnirady.esws.EswsSpecialOffers;
import cz.welnorex.jizdnirady.host.StartProgram;
import cz.welnorex.jizdnirady.lib.task.Tasks;
import cz.welnorex.jizdnirady.lib.task.TaskRunner;
import cz.welnorex.jizdnirady.view.TicketCardView;

/**
 * "More ticket options" on a ticket's card in the tickets tab opens the page of the ticket's prices
 * (fare and price), as the ticket's detail does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TicketCardPricesTest {

    /**
     * A fresh `StartProgram` is built and launched before each test, and its servers are stopped
     * after it.
     */
    private StartProgram device;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        device = new StartProgram();
        // `launch` returns the started activity; the cast is needed because the test uses
        // `MainActivity` for its views and for the shadow's started intents.
        main = (MainActivity) device.launch();
    }

    @After
    public void stop() {
        // JUnit runs this after each test whether the test passed or failed.
        device.stopServers();
    }

    @Test
    public void aCardsMoreOptionsShowTheTicketsPrices() throws Exception {
        // One IDS JMK ticket of the shop's regional offers, paid by card in the gateway.
        String basket = ((EswsBasket.EswsCreateBasketResult) run(new EswsBasket.EswsCreateBasketParam(""))).getInfo().getData();
        // One standalone offer, quantity 1, is added to the new basket; the test stops here if the
        // shop rejects it.
        assertTrue(run(new EswsSpecialOffers.EswsAddToBasketSpecialParam(basket, ImmutableList.of(
                new EswsSpecialOffers.EswsStandaloneOfferRequest("JMK", "JMK-60", 1, null, 0)))).isValidResult());
        // The payment type passed as 7 is the one `TicketsTest` names `PAY_CARD`.
        EswsPayment.EswsPaymentStart2Result payment = run(new EswsPayment.EswsPaymentStart2Param(basket, "device-1", 7, null,
                "Petr", "Novák", "petr@example.org", "", "app-payment://done", true, false, 0));
        // The connection must not follow redirects, so that the gateway's own redirect can be read
        // from its `Location` header. If redirects were followed, the headers would come from the
        // redirect target instead.
        HttpURLConnection gateway = (HttpURLConnection) new URL(payment.getInfo().getPaymentUrl()).openConnection();
        gateway.setInstanceFollowRedirects(false);
        // The ticket id arrives only as the `ticketId` query parameter of the redirect target.
        String id = Uri.parse(gateway.getHeaderField("Location")).getQueryParameter("ticketId");
        gateway.disconnect();
        // The payment is finished only after the gateway has been contacted.
        assertTrue(run(new EswsPayment.EswsPaymentFinished2Param(basket, "")).isValidResult());

        main.findViewById(R.id.tab_tickets).performClick();
        // Polls for up to 30 seconds of wall time. Each pass sleeps 20 ms, then advances the main
        // looper by 50 ms so that posted UI work runs. The loop stops as soon as the card is
        // found.
        long end = System.currentTimeMillis() + 30000;
        while (card(main.getWindow().getDecorView(), id) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The card is searched for again because the loop may have ended on the timeout; in that
        // case the assertion below reports the missing ticket.
        TicketCardView card = card(main.getWindow().getDecorView(), id);
        assertNotNull("ticket " + id + " not listed", card);
        // `get(0)` requires the ticket to have at least one price.
        EswsBasket.EswsBasketOffersPricesInfo price = card.getTicket().getPrices().get(0);

        card.findViewById(R.id.btn_more).performClick();
        // Returns the intent the tap started, or null if the tap started nothing.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        String html = page.getStringExtra("html");
        // The price is divided by 100 with integer division. For example, 2550 gives 25, and the
        // page must contain "25" along with the fare type.
        assertTrue(html, html.contains(price.getFareType()) && html.contains(String.valueOf(price.getPrice() / 100)));
    }

    /**
     * Depth-first, pre-order search that returns the first card, in child order, whose ticket has
     * the given id. Cards that have no ticket yet are skipped. Views that are not `ViewGroup`s end
     * the loop at once.
     */
    private static TicketCardView card(View view, String id) {
        if (view instanceof TicketCardView && ((TicketCardView) view).getTicket() != null
                && id.equals(((TicketCardView) view).getTicket().getId())) {
            return (TicketCardView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TicketCardView found = card(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <R extends EswsBase.IEswsResult> R run(EswsBase.EswsParam param) {
        // Runs the request on the calling thread with the application as its shop context. The
        // cast to `R` is unchecked, so a wrong result type fails only where the caller uses the
        // value.
        return (R) TaskRunner.createResult((EswsContext) CommonApplication.getInstance(), Tasks.task(), param, false);
    }
}
