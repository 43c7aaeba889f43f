package cz.welnorex.jizdnirady.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.host.StartProgram;

/**
 * Seats of a connection Kuřim - Olomouc (Os, then R), as the start command joins the screens: a class
 * changed on the ticket summary leaves no train of the part seated in a coach of the other class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SeatsTest {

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

    private void tapWhenShown(String what) throws Exception {
        device.waitFor(() -> device.find(what, false) != null);
        device.command("tap " + what);
    }

    /** The ticket summary of tomorrow's first connection. */
    private TicketSummaryActivity toSummary() throws Exception {
        device.command("tap btn_from");
        device.command("type edit_text Kuřim");
        tapWhenShown("Kuřim, nádraží");
        device.command("tap btn_to");
        tapWhenShown("Olomouc, hlavní nádraží");
        device.command("tap btn_date_time");
        device.command("tap btn_plus_date");
        device.command("tap OK");
        device.command("tap btn_search");
        tapWhenShown("root_header");
        tapWhenShown("btn_buy_ticket_layout");
        tapWhenShown("rl_goto_summary");
        device.waitFor(() -> device.top() instanceof TicketSummaryActivity && device.find("txt_reservation_button", false) != null);
        return (TicketSummaryActivity) device.top();
    }

    /** The reservation of the summary's train (its CHANGE button) set to a seat to choose: the shop offers one. */
    private void reserveSeat(TicketSummaryActivity summary, String button, int train) throws Exception {
        device.command("tap " + button);
        tapWhenShown("Výběr místa");
        device.command("tap OK");
        device.waitFor(() -> !train(summary, train).getPlaces().isEmpty());
    }

    private static EswsBasket.EswsBasketOffersTrainsInfo train(TicketSummaryActivity summary, int i) {
        return (EswsBasket.EswsBasketOffersTrainsInfo) ((EswsBasket.EswsBasketOffersPartsInfo) summary.param.offersInfo.getParts().get(0)).getTrains().get(i);
    }

    @Test
    public void aClassChangeLeavesNoSeatInACoachOfTheOtherClass() throws Exception {
        TicketSummaryActivity summary = toSummary();
        reserveSeat(summary, "txt_reservation_button", 0);
        reserveSeat(summary, "txt_reservation_button#2", 1);
        device.command("tap txt_class_button");
        tapWhenShown("1");
        device.command("tap OK");
        device.waitFor(() -> "1".equals(((EswsBasket.EswsBasketOffersPartsInfo) summary.param.offersInfo.getParts().get(0)).getCurrentClass()));
        // coach 1 is the shop's only coach of class 1
        assertEquals("1", train(summary, 0).getVehicleNum());
        assertEquals("1", train(summary, 1).getVehicleNum());
    }
}
