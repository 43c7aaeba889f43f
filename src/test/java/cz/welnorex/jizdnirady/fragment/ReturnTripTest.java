package cz.welnorex.jizdnirady.fragment;

import static cz.welnorex.jizdnirady.lib.task.Tasks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.activity.PassengersActivity;
import cz.welnorex.jizdnirady.activity.TicketSummaryActivity;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.host.StartProgram;

/**
 * The way back, as a user adds it: a connection's detail, "Add the way back" from its buy menu, the
 * search form for the way back, the detail of one of its connections and its ticket summary. The searches are for now
 * (the stand-in's clock and the device's are the same), so the connections have not left.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnTripTest {

    private final StartProgram device = new StartProgram();

    @After
    public void stop() {
        device.stopServers();
    }

    /** Searches with the form shown and opens the first connection's detail, waiting for its offer. */
    private static FjDetailFragment searchAndOpenFirst(MainActivity main, FjParamFragment form) throws Exception {
        form.searchButton.performClick();
        waitFor(() -> main.getVisibleFragment() instanceof FjResultFragment
                && ((FjResultFragment) main.getVisibleFragment()).listView.getChildCount() > 0);
        FjResultFragment results = (FjResultFragment) main.getVisibleFragment();
        results.listView.performItemClick(results.listView.getChildAt(0), 0, 0);
        waitFor(() -> main.getVisibleFragment() instanceof FjDetailFragment
                && ((FjDetailFragment) main.getVisibleFragment()).buyPriceText.getVisibility() == View.VISIBLE);
        return (FjDetailFragment) main.getVisibleFragment();
    }

    @Test
    public void addTheWayBackOpensItsSearchAndItsDetailOffersTheBackTicket() throws Exception {
        MainActivity main = (MainActivity) device.launch();
        FjParamFragment form = (FjParamFragment) main.findTab(MainActivity.TAB_JOURNEYS);
        form.setFromName(false, new CrwsPlaces.CrwsObjectName("Kuřim, nádraží", false), false);
        form.setToName(false, new CrwsPlaces.CrwsObjectName("Olomouc, hlavní nádraží", false));
        FjDetailFragment there = searchAndOpenFirst(main, form);

        there.buyMoreIcon.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_add_back_trip));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is singleTop and on top: the intent comes to it again.
        main.onNewIntent(intent);
        waitFor(() -> main.getVisibleFragment() instanceof FjParamFragment);

        FjParamFragment back = (FjParamFragment) main.getVisibleFragment();
        assertNotSame(form, back);
        assertTrue(back.isBackTicketMode());
        assertEquals(View.GONE, main.tabs.getVisibility());
        assertEquals("Olomouc, hlavní nádraží", CrwsPlaces.CrwsObjectName.getNameWithoutRegion(back.fromName.getCompoundName()));

        FjDetailFragment wayBack = searchAndOpenFirst(main, back);
        assertTrue(wayBack.returnTrip);
        assertEquals(View.VISIBLE, wayBack.thereAndBackIcon.getVisibility());

        // buying it: the basket holds the way back with its trains, at the price offered
        String price = wayBack.buyPriceText.getText().toString();
        wayBack.buyTicketLayout.performClick();
        device.waitFor(() -> device.top() instanceof PassengersActivity && !settings.AppSettings.getPassengerTypesAndReductions().isEmpty());
        ((PassengersActivity) device.top()).gotoSummaryLayout.performClick();
        device.waitFor(() -> device.top() instanceof TicketSummaryActivity);
        TicketSummaryActivity summary = (TicketSummaryActivity) device.top();
        assertFalse(summary.param.offersInfo.getPartsBack().isEmpty());
        assertTrue(summary.journeysLayout.getChildCount() > 0);
        assertEquals(price, ((TextView) device.find("tv_price", false)).getText().toString());
    }
}
