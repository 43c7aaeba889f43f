package cz.welnorex.jizdnirady.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.host.StartProgram;

/**
 * Buying a connection of two carriers, one of which offers fares to choose from, as the start command
 * joins the screens: the passengers screen opens the fare choice, the chosen fare prices the ticket
 * summary, and a part of the journey removed there leaves the price of the rest and, bought, the validity of the rest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlternativeOfferTest {

    private StartProgram device;

    @Before
    public void start() throws Exception {
        device = new StartProgram();
        device.launch();
        device.command("deny");
    }

    @After
    public void stop() {
        device.stopServers();
    }

    private boolean hasText(String id) {
        View view = device.find(id, false);
        return view instanceof TextView && ((TextView) view).length() > 0;
    }

    @Test
    public void aChosenFarePricesTheSummaryAndARemovedPartLeavesTheRest() throws Exception {
        device.command("tap btn_from");
        device.command("type edit_text Blansko");
        device.tapWhenShown("Blansko, nádraží");
        device.command("tap btn_to");
        device.tapWhenShown("Olomouc, hlavní nádraží");
        // tomorrow at this time, so that the connection leaves well ahead of the device's clock
        device.command("tap btn_date_time");
        device.command("tap btn_plus_date");
        device.command("tap OK");
        device.command("tap btn_search");
        device.tapWhenShown("Bus 310");
        device.waitFor(() -> hasText("tv_btn_price_value"));
        device.command("tap btn_buy_ticket_layout");
        device.waitFor(() -> device.top() instanceof PassengersActivity && !settings.AppSettings.getPassengerTypesAndReductions().isEmpty());
        device.command("tap rl_goto_summary");
        device.waitFor(() -> device.top() instanceof AlternativeOffersActivity);

        AlternativeOffersActivity fares = (AlternativeOffersActivity) device.top();
        assertEquals(2, fares.activityParam.getAlternativeOffers().size());
        EswsBasket.EswsAlternativeOffer other = (EswsBasket.EswsAlternativeOffer) fares.activityParam.getAlternativeOffers().get(1);
        device.command("tap ll_choose_offer");
        device.waitFor(() -> device.top() instanceof TicketSummaryActivity);

        TicketSummaryActivity summary = (TicketSummaryActivity) device.top();
        assertEquals(other.getPrice(), summary.param.offersInfo.getPrice());
        assertEquals(2, summary.param.offersInfo.getParts().size());
        int rest = ((EswsBasket.EswsBasketOffersPartsInfo) summary.param.offersInfo.getParts().get(1)).getPrice();
        device.command("tap btn_header_remove");
        device.command("tap Remove");
        device.waitFor(() -> summary.param.offersInfo.getParts().size() == 1);
        assertEquals(rest, summary.param.offersInfo.getPrice());

        // bought so, the ticket is valid from the departure of the train sold to its arrival
        // (the summary aligns hours below ten with a figure space, which the validity leaves out)
        String departure = ((TextView) device.find("txt_dep_time", false)).getText().toString().replace("\u2007", "");
        String arrival = ((TextView) device.find("txt_arr_time", false)).getText().toString().replace("\u2007", "");
        device.command("tap rl_pay");
        device.waitFor(() -> device.top() instanceof TicketPaymentActivity && !((TicketPaymentActivity) device.top()).paymentTypes.isEmpty());
        device.command("type et_user_email jan@example.org");
        device.command("tap chb_agreement");
        device.command("tap rl_pay");
        device.waitFor(() -> ((TicketPaymentActivity) device.top()).lastPaymentUrl != null);
        device.command("browser");
        device.tapWhenShown("Show tickets");
        device.waitFor(() -> hasText("tv_validity"));
        String validity = ((TextView) device.find("tv_validity", false)).getText().toString();
        assertTrue(validity, validity.contains(" " + departure + " ") && validity.endsWith(" " + arrival));
    }
}
