package cz.welnorex.jizdnirady.activity;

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

import cz.welnorex.jizdnirady.host.StartProgram;

/**
 * The seat choice on a coach picture (an R train's, PlacesBgActivity), as the start command joins the
 * screens: the ticket summary opens the picture, a finger's tap at a seat's point chooses it, and the
 * summary shows that seat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SeatPictureTest {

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
    public void aSeatTappedOnTheCoachPictureIsTheSummarysSeat() throws Exception {
        device.command("tap btn_from");
        device.command("deny");
        device.command("type edit_text Kuřim");
        device.waitFor(() -> device.find("Kuřim, nádraží", false) != null);
        device.command("tap Kuřim, nádraží");
        device.command("tap btn_to");
        device.waitFor(() -> device.find("Olomouc, hlavní nádraží", false) != null);
        device.command("tap Olomouc, hlavní nádraží");
        // tomorrow at this time, so that the connection leaves well ahead of the device's clock
        device.command("tap btn_date_time");
        device.command("tap btn_plus_date");
        device.command("tap OK");
        device.command("tap btn_search");
        device.waitFor(() -> device.find("R 8", false) != null);
        device.command("tap root_header");
        device.waitFor(() -> text("tv_btn_price_value") != null && !text("tv_btn_price_value").isEmpty());
        device.command("tap btn_buy_ticket_layout");
        device.waitFor(() -> device.top() instanceof PassengersActivity && !settings.AppSettings.getPassengerTypesAndReductions().isEmpty());
        device.command("tap rl_goto_summary");
        device.waitFor(() -> device.top() instanceof TicketSummaryActivity && device.find("txt_reservation_button#2", false) != null);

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
}
