/*
 * Shows the tickets from the session's billing state in a horizontally paged ViewPager2, with one
 * TicketDetailFragment per page supplied by TicketsAdapter, and opens on the index passed to
 * newInstance. The options menu pages back and forth, shares the current ticket, and copies its
 * code. updateMenuState runs on every page change and again after the menu is inflated, so the
 * menu stays in step whichever of the two happens first. Sharing builds a plain-text summary with
 * a support link, may save the first attachment image to MediaStore, and opens
 * ShareDialogActivity. Refund and direction dialog callbacks go to the detail fragment of the
 * current page.
 */
package cz.welnorex.jizdnirady.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.navigation.BaseNavigationFragment;
import app.util.DeviceInfo;
import app.util.IconCache;
import app.util.Logger;
import app.util2.TicketTextBuilder;
import app.util2.TimeFormat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.ShareDialogActivity;
import cz.welnorex.jizdnirady.common.AppComponent;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.dialog.RefundDirectionDialog;
import cz.welnorex.jizdnirady.dialog.RefundDirectionDialog2;
import cz.welnorex.jizdnirady.dialog.RefundTicketDialog;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.view.ColumnDividerDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import adapter.TicketsAdapter;

public class TicketsFragment extends BaseNavigationFragment implements RefundTicketDialog.RefundTicketListener, RefundDirectionDialog2.RefundDirectionListener, RefundDirectionDialog.RefundDirectionListener {
    private static final String TAG = "TicketsFragment";
    /**
     * Argument key for the page to open first; onViewCreated reads it with a default of 0 when no
     * arguments are set.
     */
    public static final String CURRENT_TICKET_POSITION = "currentTicketIndex";

    public AppComponent session;
    /**
     * Copy of the session billing state made in onViewCreated; it stays null when that state is
     * null or empty, and then the fragment detaches itself.
     */
    public List<EswsBasket.EswsBasketTicketsInfo> tickets;
    public ViewPager2 viewPager;
    public TicketsAdapter ticketsAdapter;

    /**
     * These four items are null until onCreateOptionsMenu runs, and updateMenuState does nothing
     * while any of them is null.
     */
    public MenuItem shareMenuItem;
    public MenuItem nextMenuItem;
    public MenuItem prevMenuItem;
    public MenuItem copyCodeMenuItem;

    /**
     * The start index goes into the arguments Bundle rather than a field, so the framework
     * restores it when it recreates the fragment.
     */
    public static TicketsFragment newInstance(int currentTicketIndex) {
        Logger.logDebug(TAG, "newInstance, current item: " + currentTicketIndex);

        Bundle bundle = new Bundle();
        bundle.putInt(CURRENT_TICKET_POSITION, currentTicketIndex);

        TicketsFragment frag = new TicketsFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public int getTitleResId() {
        return R.string.tickets_activity_ticket_title;
    }

    @Override
    public boolean hasBackStack() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tickets, container, false);
        viewPager = v.findViewById(R.id.tickets_viewpager);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        session = AppComponent.getInstance();

        // The list is copied, so later additions or removals in the session list do not change the
        // list the pager shows; the ticket objects themselves are shared.
        if (session.getBillingState() != null && !session.getBillingState().isEmpty()) {
            tickets = new ArrayList<>(session.getBillingState());
        }

        int activeTicket = 0;
        if (getArguments() != null) {
            activeTicket = getArguments().getInt(CURRENT_TICKET_POSITION, 0);
        }
        Logger.logDebug(TAG, "onViewCreated, current item: " + activeTicket);

        // A missing or empty billing state ends here, before any adapter is created, so
        // ticketsAdapter stays null and getCurrentTicket returns null.
        if (tickets == null) {
            showMessageRes(R.string.ticket_detail_cannot_show_ticket, Toast.LENGTH_LONG);
            notifyDetached();
            return;
        }

        ticketsAdapter = new TicketsAdapter(this, tickets);

        viewPager.setAdapter(ticketsAdapter);
        // The default limit leaves caching of neighbouring pages to the RecyclerView inside
        // ViewPager2 instead of keeping a fixed number of extra pages alive.
        viewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);

        TypedValue typedValue = new TypedValue();
        // Only typedValue.resourceId is used below, so the theme attribute must point to a color
        // resource and not to an inline color value.
        requireContext().getTheme().resolveAttribute(R.attr.tickets_separator, typedValue, true);

        viewPager.addItemDecoration(new ColumnDividerDecoration(
                getResources().getDimensionPixelSize(R.dimen.divider_width_thin),
                ContextCompat.getColor(requireContext(), typedValue.resourceId)
        ));

        // The callback is registered before setCurrentItem, so jumping to a nonzero start index
        // also runs it and sets the menu state and scroll position.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Logger.logVerbose(TAG, "TicketsViewPagerAdapter, onPageSelected: " + position);

                updateMenuState();

                // Each newly selected ticket starts scrolled to its top. The null check covers
                // positions for which the adapter has no fragment yet.
                TicketDetailFragment scrollableView = getTicketsAdapter(TicketsFragment.this).getFragment(position);
                if (scrollableView != null) {
                    scrollableView.scrollToTop();
                }
            }
        });
        viewPager.setCurrentItem(activeTicket, false);

        // Called last, so the menu callbacks find tickets and the adapter already set up.
        setHasOptionsMenu(true);
    }

    /**
     * Static accessor that the anonymous page callback uses to reach the adapter.
     */
    public static TicketsAdapter getTicketsAdapter(TicketsFragment ticketsFragment) {
        return ticketsFragment.ticketsAdapter;
    }

    @Override
    public boolean onBackPressed() {
        mainActivity.navigateBack();
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.tickets_activity_menu, menu);
        prevMenuItem = menu.findItem(R.id.prev);
        nextMenuItem = menu.findItem(R.id.next);

        // The arrows appear only with two or more tickets. In that case share moves to the
        // overflow menu to make room, and otherwise it always shows in the toolbar.
        prevMenuItem.setVisible(tickets != null && tickets.size() > 1);
        nextMenuItem.setVisible(tickets != null && tickets.size() > 1);

        shareMenuItem = menu.findItem(R.id.share);
        shareMenuItem.setShowAsAction(tickets != null && tickets.size() > 1 ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_ALWAYS);

        copyCodeMenuItem = menu.findItem(R.id.copy_check_in_code);

        // The page callback may have run before these items existed, so the state is applied once
        // more here.
        updateMenuState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.prev:
                showPreviousTicket();
                return true;
            case R.id.next:
                showNextTicket();
                return true;
            case R.id.share:
                EswsBasket.EswsBasketTicketsInfo currentTicket = getCurrentTicket();
                if (currentTicket != null) {
                    // A ticket with no attachments is shared at once. With attachments, a false
                    // result from checkStoragePermission means a request is pending, and sharing
                    // resumes in onRequestPermissionsResult.
                    if (currentTicket.getAttachments().isEmpty() || (!currentTicket.getAttachments().isEmpty() && checkStoragePermission())) {
                        shareCurrentTicket();
                    }
                }
                return true;
            case R.id.copy_check_in_code:
                currentTicket = getCurrentTicket();
                if (currentTicket == null) {
                    // Returning false leaves the item unhandled when there is no current ticket.
                    return false;
                }
                // The ticket code is copied whichever title updateMenuState gave this item.
                DeviceInfo.copyToClipboard(session.getAppContext(), currentTicket.getTicketCode());
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    // Saving the ticket image to the gallery needs the storage permission below Android 10
    public final boolean checkStoragePermission() {
        // From Android 10 no permission is requested and sharing goes ahead at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }

        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 801 is matched in onRequestPermissionsResult. Returning false makes the
            // caller wait for that result instead of sharing now.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 801);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 801) {
            // Only the first result is checked because only one permission was requested. A denial
            // does nothing, so nothing is shared.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareCurrentTicket();
            }
        }
    }

    public final EswsBasket.EswsBasketTicketsInfo getCurrentTicket() {
        // Uses the adapter's ticket at the pager position, and returns null before the adapter
        // exists or when the view was never created.
        if (ticketsAdapter != null && viewPager != null) {
            return ticketsAdapter.getTicket(viewPager.getCurrentItem());
        }
        return null;
    }

    public String getCurrentTicketId() {
        // Unlike getCurrentTicket, this reads the fragment's own tickets list and also requires
        // the fragment to be attached and ready.
        if (isAttachedAndReady() && tickets != null && viewPager != null) {
            EswsBasket.EswsBasketTicketsInfo ticket = tickets.get(viewPager.getCurrentItem());
            return ticket.getId();
        }
        return null;
    }

    public final void showNextTicket() {
        if (viewPager != null && ticketsAdapter != null) {
            int currentItemPosition = viewPager.getCurrentItem();
            // Stops at the last page. With 3 tickets, position 1 moves to 2 with animation, and
            // position 2 stays where it is.
            if (currentItemPosition < ticketsAdapter.getItemCount() - 1) {
                viewPager.setCurrentItem(currentItemPosition + 1, true);
            }
        }
    }

    public final void showPreviousTicket() {
        if (viewPager != null && ticketsAdapter != null) {
            int currentItemPosition = viewPager.getCurrentItem();
            // At position 0 nothing happens. Otherwise the pager moves one page back with
            // animation.
            if (currentItemPosition > 0) {
                viewPager.setCurrentItem(currentItemPosition - 1, true);
            }
        }
    }

    public void updateMenuState() {
        if (viewPager != null && prevMenuItem != null && nextMenuItem != null && copyCodeMenuItem != null && shareMenuItem != null) {
            // The icon alpha follows the enabled state, 255 when usable and 130 at either end.
            // With 3 tickets, position 0 dims prev and leaves next opaque, and position 2 does the
            // reverse.
            int currentItem = viewPager.getCurrentItem();
            prevMenuItem.setEnabled(currentItem > 0);

            Drawable icon = prevMenuItem.getIcon();
            if (icon != null) {
                icon.setAlpha(currentItem > 0 ? 255 : 130);
            }

            nextMenuItem.setEnabled(tickets != null && currentItem < tickets.size() - 1);
            icon = nextMenuItem.getIcon();
            if (icon != null) {
                icon.setAlpha(tickets != null && currentItem < tickets.size() - 1 ? 255 : 130);
            }


            EswsBasket.EswsBasketTicketsInfo currentTicket = ticketsAdapter.getTicket(currentItem);
            // Tickets that have any of the four flags get the check-ticket-number title, and all
            // others get the check-in code title. Share is hidden only for isDuk tickets.
            copyCodeMenuItem.setTitle((currentTicket.isDuk() || currentTicket.isIdsOk() || currentTicket.isIdzk() || currentTicket.isIdpk()) ? R.string.tickets_history_copy_check_ticket_number : R.string.tickets_history_copy_check_in_code);
            shareMenuItem.setVisible(!currentTicket.isDuk());
        }
    }

    public final void shareCurrentTicket() {
        // Stays null unless a ticket image is saved below, and is passed on to the share activity
        // either way.
        String shareUriString = null;
        StringBuilder text = new StringBuilder();

        EswsBasket.EswsBasketTicketsInfo ticket = getCurrentTicket();
        if (ticket == null) {
            return;
        }

        String subject;
        text.append(getString(R.string.tickets_share_title));
        text.append("\n");
        text.append(getString(R.string.tickets_share_code_for_check, ticket.getTicketCode()));
        text.append("\n");
        // At most one refund status line is added, checked in the order refunded, in process,
        // declined.
        if (ticket.isRefunded()) {
            text.append(getString(R.string.tickets_history_refunded));
            text.append("\n");
        } else if (ticket.isRefundInProcess()) {
            text.append(getString(R.string.tickets_history_refund_in_process));
            text.append("\n");
        } else if (ticket.isRefundDeclined()) {
            text.append(getString(R.string.tickets_history_refund_declined));
            text.append("\n");
        }

        // A direction value of 3 writes separate there and back sections. Every other value writes
        // only the there leg and puts a date in the subject.
        if (ticket.getDirection() == 3) {
            subject = getString(R.string.tickets_share_subject_both, ticket.getThere().getFrom(), ticket.getThere().getTo());

            // Vehicles go into sets, so duplicates collapse and order is lost. Places go into
            // lists, so they keep their order and duplicates.
            Set<String> vehicleList = new HashSet<>();
            List<String> placeList = new ArrayList<>();
            Set<String> vehicleList2 = new HashSet<>();
            List<String> placeList2 = new ArrayList<>();

            text.append(getString(R.string.tickets_share_both_there));
            text.append("\n");
            List<CrwsConnections.CrwsConnectionTrainInfo> trains1 = new ArrayList<>();
            // Each ticket train entry selects a train of the connection by getConnIndex, in ticket
            // order. When the connection has no trains nothing is collected, and the from and to
            // lines are skipped.
            List<CrwsConnections.CrwsConnectionTrainInfo> trains = ticket.getThere().getConn().getTrains();
            if (trains != null && !trains.isEmpty()) {
                for (EswsBasket.EswsBasketTicketsTrainsInfo train : ticket.getThere().getTrains()) {
                    trains1.add(trains.get(train.getConnIndex()));
                    placeList.addAll(train.getPlace());
                    vehicleList.add(train.getVehicle());
                }
            }
            if (!trains1.isEmpty()) {
                // The from line uses the first route station of the first train with its departure
                // time, and the to line uses the last route station of the last train with its
                // arrival time. For trains A to B and B to C, the text reads from A and to C.
                text.append(getString(R.string.tickets_share_from, trains1.get(0).getTrainData().getRoute().get(0).getStation().getName(), TimeFormat.formatTime(session.getAppContext(), trains1.get(0).getDateTime1(), false, true)));
                text.append("\n");
                text.append(getString(R.string.tickets_share_to, trains1.get(trains1.size() - 1).getTrainData().getRoute().get(trains1.get(trains1.size() - 1).getTrainData().getRoute().size() - 1).getStation().getName(), TimeFormat.formatTime(session.getAppContext(), trains1.get(trains1.size() - 1).getDateTime2(), true, true)));
                text.append("\n");
            }
            if (!vehicleList.isEmpty()) {
                text.append(getString(R.string.tickets_share_vehicles, TextUtils.join(", ", vehicleList)));
                text.append("\n");
            }
            if (!placeList.isEmpty()) {
                text.append(getString(R.string.tickets_share_places, TextUtils.join(", ", placeList)));
                text.append("\n");
            }

            // The back leg repeats the same steps with its own collections, so its vehicles and
            // places never mix with the there leg.
            text.append(getString(R.string.tickets_share_both_back));
            text.append("\n");
            List<CrwsConnections.CrwsConnectionTrainInfo> trains2 = new ArrayList<>();
            trains = ticket.getBack().getConn().getTrains();
            if (trains != null && !trains.isEmpty()) {
                for (EswsBasket.EswsBasketTicketsTrainsInfo train : ticket.getBack().getTrains()) {
                    trains2.add(trains.get(train.getConnIndex()));
                    placeList2.addAll(train.getPlace());
                    vehicleList2.add(train.getVehicle());
                }
            }
            if (!trains2.isEmpty()) {
                text.append(getString(R.string.tickets_share_from, trains2.get(0).getTrainData().getRoute().get(0).getStation().getName(), TimeFormat.formatTime(session.getAppContext(), trains2.get(0).getDateTime1(), false, true)));
                text.append("\n");
                text.append(getString(R.string.tickets_share_to, trains2.get(trains2.size() - 1).getTrainData().getRoute().get(trains2.get(trains2.size() - 1).getTrainData().getRoute().size() - 1).getStation().getName(), TimeFormat.formatTime(session.getAppContext(), trains2.get(trains2.size() - 1).getDateTime2(), true, true)));
                text.append("\n");
            }
            if (!vehicleList2.isEmpty()) {
                text.append(getString(R.string.tickets_share_vehicles, TextUtils.join(", ", vehicleList2)));
                text.append("\n");
            }
            if (!placeList2.isEmpty()) {
                text.append(getString(R.string.tickets_share_places, TextUtils.join(", ", placeList2)));
                text.append("\n");
            }
        } else {
            // The single-leg subject adds a formatted date taken from the ticket's reference time
            // next to the there leg's endpoints.
            subject = getString(R.string.tickets_share_subject_single, ticket.getThere().getFrom(), ticket.getThere().getTo(), TimeFormat.formatDate(ticket.getRefTime().B()));

            List<CrwsConnections.CrwsConnectionTrainInfo> trains1 = new ArrayList<>();
            List<CrwsConnections.CrwsConnectionTrainInfo> trains = ticket.getThere().getConn().getTrains();
            Set<String> vehicleList = new HashSet<>();
            List<String> placeList = new ArrayList<>();

            if (trains != null && !trains.isEmpty()) {
                for (EswsBasket.EswsBasketTicketsTrainsInfo train : ticket.getThere().getTrains()) {
                    trains1.add(trains.get(train.getConnIndex()));
                    placeList.addAll(train.getPlace());
                    vehicleList.add(train.getVehicle());
                }
            }
            if (!trains1.isEmpty()) {
                text.append(getString(R.string.tickets_share_from, trains1.get(0).getTrainData().getRoute().get(0).getStation().getName(), TimeFormat.formatTime(session.getAppContext(), trains1.get(0).getDateTime1(), false, true)));
                text.append("\n");
                text.append(getString(R.string.tickets_share_to, trains1.get(trains1.size() - 1).getTrainData().getRoute().get(trains1.get(trains1.size() - 1).getTrainData().getRoute().size() - 1).getStation().getName(), TimeFormat.formatTime(session.getAppContext(), trains1.get(trains1.size() - 1).getDateTime2(), true, true)));
                text.append("\n");
            }
            if (!vehicleList.isEmpty()) {
                text.append(getString(R.string.tickets_share_vehicles, TextUtils.join(", ", vehicleList)));
                text.append("\n");
            }
            if (!placeList.isEmpty()) {
                text.append(getString(R.string.tickets_share_places, TextUtils.join(", ", placeList)));
                text.append("\n");
            }
        }

        // One tariff line for each price entry on the ticket.
        for (EswsBasket.EswsBasketOffersPricesInfo price : ticket.getPrices()) {
	        text.append(getString(R.string.tickets_share_tariff, price.getFareType()));
            text.append("\n");
        }
        text.append(getString(R.string.tickets_share_ticket_id, ticket.getId()));
        text.append("\n");
        text.append(getString(R.string.tickets_share_no_need_to_print));
        text.append("\n\n");
        text.append(getString(R.string.tickets_share_transport_cond));
        text.append("\n");

        StringBuilder builder = new StringBuilder();
        // Refund conditions for each fare are appended one after another, and no separator is
        // added here between fares.
        for (EswsBasket.EswsBasketOffersPricesInfo fare : ticket.getPrices()) {
            builder.append(TicketTextBuilder.buildRefundConditionsList(context, fare.getFareType(), fare.getWarning(), fare.getTarInfo(), fare.getAnnul()));
        }
        text.append(builder);
        text.append(getString(R.string.tickets_share_refund_info));
        text.append("\n\n");

        // Uri.Builder encodes each query value, so names and addresses with spaces or special
        // characters stay valid in the link.
        Uri.Builder uriBuilder = Uri.parse("https://support.example/IDOS").buildUpon();

        String lang = AppComponent.getInstance().getLanguageCode();
        uriBuilder.appendQueryParameter("lang", lang);

        String name = "";
        String email = "";
        String id = "";

        // The name comes from the stored customer if there is one, otherwise from the first
        // passenger, otherwise it stays empty. The email comes from the customer or else from the
        // ticket.
        if (session.getCommonDb().getCustomer() != null) {
            name = session.getCommonDb().getCustomer().getName();
        } else if (ticket.getPassengers() != null && !ticket.getPassengers().isEmpty()) {
            name = ticket.getPassengers().get(0).getName();
        }

        if (session.getCommonDb().getCustomer() != null) {
            email = session.getCommonDb().getCustomer().getEmail();
        } else {
            email = ticket.getMail();
        }

        id = ticket.getId();

        // Empty values are left out of the link instead of being sent as empty parameters.
        if (!name.isEmpty()) {
            uriBuilder.appendQueryParameter("name", name);
        }

        if (!email.isEmpty()) {
            uriBuilder.appendQueryParameter("email", email);
        }

        if (!id.isEmpty()) {
            uriBuilder.appendQueryParameter("trnkod", id);
        }

        uriBuilder.appendQueryParameter("custom", "403");

        text.append(getString(R.string.tickets_share_support));
        text.append("\n");
        text.append(uriBuilder.build().toString());

        // The calendar data reuses the share subject and text, and takes its two times from the
        // ticket's reference time.
        ShareDialogActivity.CalendarData calendarData = new ShareDialogActivity.CalendarData(subject, text.toString(), ticket.getRefTime(), ticket.getRefTime().c0(1));

        // Only the first attachment is decoded from base64, and only for tickets with none of the
        // four flags. insertImage returns the stored image's URI string, or null when the insert
        // fails.
        if (!ticket.getAttachments().isEmpty() && !ticket.isDuk() && !ticket.isIdsOk() && !ticket.isIdzk() && !ticket.isIdpk()) {
            Bitmap bitmap = IconCache.decodeBase64Bitmap(ticket.getAttachments().get(0).getContent());
            shareUriString = MediaStore.Images.Media.insertImage(mainActivity.getContentResolver(), bitmap, getString(R.string.tickets_share_ticket_file_name, TimeFormat.formatDate(ticket.getRefTime().B())), null);
        }

        // The panel tag goes along with the text, calendar data and optional image URI into the
        // share activity's parameters.
        Intent shareIntent = ShareDialogActivity.createIntent(context, new ShareDialogActivity.ShareDialogActivityParam(subject, text.toString(), calendarData, getPanelTag(), shareUriString));
        startActivity(shareIntent);
    }

    /**
     * Dialog callbacks in this and the following methods go to the detail fragment of the current
     * page, and are dropped when the adapter is not set or that page has no fragment.
     */
    @Override
    public void onDirectionChosen(boolean b) {
        if (ticketsAdapter != null && viewPager != null) {
            TicketDetailFragment currentScrollableView = ticketsAdapter.getFragment(viewPager.getCurrentItem());
            if (currentScrollableView != null) {
                currentScrollableView.onDirectionChosen(b);
            }
        }
    }

    /**
     * Forwards the refund confirmation flag unchanged to the current page.
     */
    @Override
    public void onRefundConfirmed(boolean b) {
        if (ticketsAdapter != null && viewPager != null) {
            TicketDetailFragment currentScrollableView = ticketsAdapter.getFragment(viewPager.getCurrentItem());
            if (currentScrollableView != null) {
                currentScrollableView.onRefundConfirmed(b);
            }
        }
    }

    /**
     * Forwards the choice to refund both directions to the current page.
     */
    @Override
    public void onRefundBothDirections() {
        if (ticketsAdapter != null && viewPager != null) {
            TicketDetailFragment currentScrollableView = ticketsAdapter.getFragment(viewPager.getCurrentItem());
            if (currentScrollableView != null) {
                currentScrollableView.onRefundBothDirections();
            }
        }
    }

    /**
     * Forwards a cancel from the refund dialog to the current page.
     */
    @Override
    public void onRefundCancelled() {
        if (ticketsAdapter != null && viewPager != null) {
            TicketDetailFragment currentScrollableView = ticketsAdapter.getFragment(viewPager.getCurrentItem());
            if (currentScrollableView != null) {
                currentScrollableView.onRefundCancelled();
            }
        }
    }

    /**
     * Forwards the second cancel callback to the current page's matching method.
     */
    @Override
    public void onRefundCancelled2() {
        if (ticketsAdapter != null && viewPager != null) {
            TicketDetailFragment currentScrollableView = ticketsAdapter.getFragment(viewPager.getCurrentItem());
            if (currentScrollableView != null) {
                currentScrollableView.onRefundCancelled2();
            }
        }
    }
}
