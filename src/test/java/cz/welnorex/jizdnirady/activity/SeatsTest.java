package cz.welnorex.jizdnirady.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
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
 * Seats of a connection Kuřim - Olomouc (Os, then R), as the start command joins the screens: a seat
 * chosen in the Os train's rows (PlacesActivity) is the summary's chosen seat in its coach whichever coach
 * is shown, one picked in another coach is the new choice, and the bought ticket shows it on its seat map;
 * a finger's tap at a seat of the R train's coach picture (PlacesBgActivity) chooses it; a class changed on
 * the ticket summary leaves no train of the part seated in a coach of the other class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SeatsTest {

    /** A point of the screen (pixels, as the start command's shot draws it) on the picture's second row. */
    private static final int X = 497;
    private static final int Y = 452;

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

    /** The ticket summary of tomorrow's first connection. */
    private TicketSummaryActivity toSummary() throws Exception {
        device.command("tap btn_from");
        device.command("type edit_text Kuřim");
        device.tapWhenShown("Kuřim, nádraží");
        device.command("tap btn_to");
        device.tapWhenShown("Olomouc, hlavní nádraží");
        device.command("tap btn_date_time");
        device.command("tap btn_plus_date");
        device.command("tap OK");
        device.command("tap btn_search");
        device.tapWhenShown("root_header");
        device.tapWhenShown("btn_buy_ticket_layout");
        device.tapWhenShown("rl_goto_summary");
        device.waitFor(() -> device.top() instanceof TicketSummaryActivity && device.find("txt_reservation_button", false) != null);
        return (TicketSummaryActivity) device.top();
    }

    /** The reservation of the summary's train (its CHANGE button) set to a seat to choose: the shop offers one. */
    private void reserveSeat(TicketSummaryActivity summary, String button, int train) throws Exception {
        device.command("tap " + button);
        device.tapWhenShown("Výběr místa");
        device.command("tap OK");
        device.waitFor(() -> !train(summary, train).getPlaces().isEmpty());
    }

    private static EswsBasket.EswsBasketOffersTrainsInfo train(TicketSummaryActivity summary, int i) {
        return (EswsBasket.EswsBasketOffersTrainsInfo) ((EswsBasket.EswsBasketOffersPartsInfo) summary.param.offersInfo.getParts().get(0)).getTrains().get(i);
    }

    private String text(String what) {
        View view = device.find(what, false);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The seat of the coach picture shown at this point of the window. */
    private static ImageView seatAt(View view, int x, int y) {
        Rect shown = new Rect();
        if (view instanceof ImageView && view.getTag() instanceof PlacesBgActivity.PlaceTag && view.isShown()
                && view.getGlobalVisibleRect(shown) && shown.contains(x, y)) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView seat = seatAt(((ViewGroup) view).getChildAt(i), x, y);
            if (seat != null) {
                return seat;
            }
        }
        return null;
    }

    @Test
    public void aSeatChosenInTheRowsIsTheChosenSeatAndTheTicketShowsIt() throws Exception {
        TicketSummaryActivity summary = toSummary();
        reserveSeat(summary, "txt_reservation_button", 0);
        device.command("tap txt_place_button");
        device.waitFor(() -> device.top() instanceof PlacesActivity && device.find("27", false) != null);
        // coach 2, the one shown (coach 1 has 24 seats)
        device.command("tap 27");
        // the coach shown when Use is pressed is not the chosen seat's
        device.command("tap Coach 3");
        device.command("tap use");
        device.waitFor(() -> device.top() == summary && "2/27".equals(text("txt_place_value")));
        assertEquals("Výběr místa", text("txt_reservation_value"));
        // a seat picked in another coach than the chosen one's is the new choice, in its coach
        device.command("tap txt_place_button");
        device.tapWhenShown("Coach 3");
        device.command("wait 1000");
        device.command("tap 30");
        device.command("tap use");
        device.waitFor(() -> device.top() == summary && "3/30".equals(text("txt_place_value")));

        device.tapWhenShown("rl_pay");
        device.command("type et_user_email jan@example.org");
        device.command("tap chb_agreement");
        device.command("tap rl_pay");
        device.waitFor(() -> device.top() instanceof TicketPaymentActivity);
        device.command("browser");
        device.tapWhenShown("Show tickets");
        device.tapWhenShown("card");
        device.tapWhenShown("Show place");
        device.waitFor(() -> device.top() instanceof ShowPlacesBgActivity && "3".equals(((ShowPlacesBgActivity) device.top()).getSelectedVehicleNum()));
    }

    @Test
    public void aSeatTappedOnTheCoachPictureIsTheSummarysSeat() throws Exception {
        toSummary();

        // the R train's seat reservation with a choice of seat (the only reservation): the shop gives it a seat first
        device.command("tap txt_reservation_button#2");
        device.command("tap Výběr místa");
        device.command("tap OK");
        device.waitFor(() -> text("txt_place_value") != null);
        String given = text("txt_place_value");
        device.command("tap txt_place_button");
        // the window takes touches once the picture is shown
        device.waitFor(() -> device.top() instanceof PlacesBgActivity && seatAt(device.top().getWindow().getDecorView(), X, Y) != null
                && (device.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        // the pager settles on the coach (a touch while it moves is the pager's, as on a phone)
        device.command("wait 1000");

        ImageView seat = seatAt(device.top().getWindow().getDecorView(), X, Y);
        assertNotNull(seat);
        String tapped = "/" + ((PlacesBgActivity.PlaceTag) seat.getTag()).place.getNum();
        assertNotEquals(tapped, given.substring(given.indexOf('/')));
        device.command("tap " + X + "," + Y);
        device.command("tap use");
        device.waitFor(() -> device.top() instanceof TicketSummaryActivity && text("txt_place_value") != null
                && text("txt_place_value").endsWith(tapped));
    }

    @Test
    public void aClassChangeLeavesNoSeatInACoachOfTheOtherClass() throws Exception {
        TicketSummaryActivity summary = toSummary();
        reserveSeat(summary, "txt_reservation_button", 0);
        reserveSeat(summary, "txt_reservation_button#2", 1);
        device.command("tap txt_class_button");
        device.tapWhenShown("1");
        device.command("tap OK");
        device.waitFor(() -> "1".equals(((EswsBasket.EswsBasketOffersPartsInfo) summary.param.offersInfo.getParts().get(0)).getCurrentClass()));
        // coach 1 is the shop's only coach of class 1
        assertEquals("1", train(summary, 0).getVehicleNum());
        assertEquals("1", train(summary, 1).getVehicleNum());
    }
}
