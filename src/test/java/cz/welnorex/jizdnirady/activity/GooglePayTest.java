package cz.welnorex.jizdnirady.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cz.welnorex.jizdnirady.host.StartProgram;

/**
 * Paying with Google Pay from the start, as the start command joins the screens: the payment types
 * come with the shop's logos, Google Pay is chosen, the Google Pay sheet is cancelled (there is no
 * Google Pay here) and the app stops the payment with the shop, which refuses it as cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GooglePayTest {

    private StartProgram device;

    @Before
    public void start() throws Exception {
        device = new StartProgram();
        device.launch();
    }

    @After
    public void stop() {
        device.stopServers();
    }

    @Test
    public void aCancelledGooglePayStopsThePayment() throws Exception {
        device.command("tap btn_from");
        device.command("type edit_text Kuřim");
        device.tapWhenShown("Kuřim, nádraží");
        device.command("tap btn_to");
        device.tapWhenShown("Olomouc, hlavní nádraží");
        device.command("tap btn_search");
        device.tapWhenShown("root_header");
        device.tapWhenShown("btn_buy_ticket_layout");
        device.tapWhenShown("rl_goto_summary");
        device.tapWhenShown("rl_pay");
        device.waitFor(() -> device.top() instanceof TicketPaymentActivity && !((TicketPaymentActivity) device.top()).paymentTypes.isEmpty());
        TicketPaymentActivity payment = (TicketPaymentActivity) device.top();

        // the second button, Google Pay, is shown only with its logo from the shop
        device.command("tap ll_second");
        assertEquals(12, payment.chosenPaymentType.getPaymentType());
        device.command("type et_user_email jan@example.org");
        device.command("tap chb_agreement");
        device.command("tap rl_pay");
        device.waitFor(() -> payment.getSupportFragmentManager().findFragmentByTag("PaymentFailureDialog") != null);
    }
}
