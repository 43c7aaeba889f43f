/*
 * Lists the SMS tickets of the chosen timetable under a header per city, and opens the SMS
 * composer, prefilled, when a row is tapped. TicketLoader starts TASK_GET_SMS_TICKET,
 * onTaskCompleted stores the reply in smsResult, and renderTickets rebuilds the list from it; a
 * reply restored in onCreate is rendered without a new request. onResume also requests the
 * special-offers config, whose regions decide through RefreshController whether the regional
 * tickets button shows. The button shrinks while the list scrolls, scrolling restarts a delayed
 * task on uiHandler, and layout listeners keep the list's bottom padding as tall as the button
 * container.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity2;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.cpp.CppSMSTickets;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.esws.EswsSpecialOffers;
import cz.welnorex.jizdnirady.fragment.TtsSelectorFragment.ScrollViewHost;
import cz.welnorex.jizdnirady.fragment.TtsSelectorFragment;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.view.CustomScrollView;
import cz.welnorex.jizdnirady.view.ParamsSmsLine;
import regions.RegionsStore;
import location.SessionHelper;
import app.util.Logger;
import core.AppHolder;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import tasks.DelayedRefreshTask;

public class SmsTicketActivity extends BaseActivity2 implements ScrollViewHost, TaskCompletionListener {
    private static final int DEFAULT_FLAGS = 0;

    /**
     * Snapshot written in onSaveInstanceState and read back in onCreate, with the class name as
     * its Bundle key.
     */
    public static class SavedState extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new SavedStateCreator();
        public final CppSMSTickets.CppGetTtSMSTicketsResult smsResult;
        public final collect.ImmutableList smsCheckState;
        public final int scrollPosition;

        public SavedState(CppSMSTickets.CppGetTtSMSTicketsResult smsResult, collect.ImmutableList smsCheckState, int scrollPosition) {
            this.smsResult = smsResult;
            this.smsCheckState = smsCheckState;
            this.scrollPosition = scrollPosition;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int flags) {
            // The order here (optional result, boolean list, scroll offset) must match the
            // ParcelReader constructor below, or each later field is read from the wrong place;
            // writeOpt lets a null result, saved before any reply arrived, round-trip.
            parcelWriter.writeOpt(smsResult, flags);
            parcelWriter.writeBooleans(smsCheckState);
            parcelWriter.write(scrollPosition);
        }

        public SavedState(ParcelReader parcelReader) {
            smsResult = (CppSMSTickets.CppGetTtSMSTicketsResult) parcelReader.readOptObject(CppSMSTickets.CppGetTtSMSTicketsResult.CREATOR);
            smsCheckState = parcelReader.readBooleans();
            scrollPosition = parcelReader.readInt();
        }
    }

    public final RefreshController refreshController;
    public final Handler uiHandler;
    /**
     * Starts true, so scheduleDelayedRefresh posts nothing until onResume clears it, and onResume
     * does that only while the regional tickets button is visible.
     */
    public boolean isPaused = true;
    public AppState appContext;
    public SessionHelper sessionHelper;
    public ViewGroup smsContainer;
    /**
     * True only when a non-null result came back from saved state; onCreate then renders it
     * instead of starting a load, and a fresh valid reply sets it false.
     */
    public boolean restoring = false;
    public TextView noTimetableText;
    public CppSMSTickets.CppGetTtSMSTicketsResult smsResult;
    public CustomScrollView scrollView;
    /**
     * Set by dispatchTouchEvent for the whole gesture, so onDelayedRefresh can hold off while a
     * finger is still down.
     */
    public boolean touchDown;
    public View regionalTicketsFabContainer;
    public ExtendedFloatingActionButton regionalTicketsFab;
    /**
     * Theme attribute resolved in onCreate; renderTickets uses its resourceId as the color of the
     * last row before each new city header.
     */
    public TypedValue backgroundColorAttr;

    /**
     * One listener instance shared by every ticket row that renderTickets adds.
     */
    public final com.google.android.material.datepicker.AppClickListener ticketClickListener = new com.google.android.material.datepicker.AppClickListener(this, 7);
    public final TicketLoader ticketLoader = new TicketLoader(this);

    public SmsTicketActivity() {
        uiHandler = new Handler(Looper.getMainLooper());
        refreshController = new RefreshController(this);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, SmsTicketActivity.class);
    }

    @Override
    public final String getScreenName() {
        return "SMSTicket";
    }

    @Override
    public final boolean isNavigationEnabled() {
        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: touchDown = true; break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: touchDown = false; break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void scheduleDelayedRefresh() {
        // Dropping every pending message on uiHandler first makes each call restart the 3000 ms
        // wait, so during a scroll the task runs only once scroll events have stopped for 3 s;
        // while paused the wait is just cancelled.
        uiHandler.removeCallbacksAndMessages(null);
        if (isPaused) return;
        uiHandler.postDelayed(new DelayedRefreshTask(this, 14), 3000);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = AppHolder.appState;
        sessionHelper = getLocationHelper();
        this.setContentView(R.layout.sms_ticket_activity);
        setTitle(getResources().getString(R.string.title_sms_ticket));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        backgroundColorAttr = new TypedValue();
        getTheme().resolveAttribute(R.attr.background_color, backgroundColorAttr, true);

        scrollView = findViewById(R.id.scroll_view);
        regionalTicketsFabContainer = findViewById(R.id.fl_regional_tickets_fab);
        regionalTicketsFab = findViewById(R.id.fab_regional_tickets);
        // 2 dp in pixels, added to both the top and the bottom padding; at density 3.0 that is 6
        // px each.
        int fabPaddingTopPx = (int) (2 * getResources().getDisplayMetrics().density);
        regionalTicketsFab.setPadding(
                regionalTicketsFab.getPaddingLeft(),
                regionalTicketsFab.getPaddingTop() + fabPaddingTopPx,
                regionalTicketsFab.getPaddingRight(),
                regionalTicketsFab.getPaddingBottom() + fabPaddingTopPx);
        regionalTicketsFab.setOnClickListener(new com.google.android.material.textfield.AppButtonClickListener(this, 8));
        // Any change in the button container's size or visibility recomputes the list's bottom
        // padding; the list itself gets the same listener further down.
        regionalTicketsFabContainer.addOnLayoutChangeListener(new LayoutChangeListener2(this, 1));
        scrollView.setOnScrollChangeListener(new ScrollChangeListener(this));

        if (savedInstanceState != null) {
            // The key matches the one used in onSaveInstanceState; a bundle without that entry
            // leaves everything to a fresh load.
            SavedState s = savedInstanceState.getParcelable(SmsTicketActivity.class.getName());
            if (s != null) {
                this.smsResult = s.smsResult;
                // Posted rather than run now, so the offset is applied after onCreate returns,
                // when the restored rows are already in place.
                scrollView.post(new FocusScrollRunnable(this, s, DEFAULT_FLAGS));
                this.restoring = (smsResult != null);
            }
        }

        this.smsContainer = findViewById(R.id.root_sms);
        // After recreation the fragment manager brings the fragment back itself, so a new one is
        // added only when none is found under its tag; adding it unconditionally would put a
        // second selector into root_form.
        TtsSelectorFragment prefs = (TtsSelectorFragment) getSupportFragmentManager().findFragmentByTag("TtsSelectorFragment");
        if (prefs == null) {
            prefs = new TtsSelectorFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.root_form, prefs, "TtsSelectorFragment").commit();
        }

        this.noTimetableText = findViewById(R.id.noTimetableSms);
        smsContainer.addOnLayoutChangeListener(new LayoutChangeListener2(this, 0));

        // A null id makes the loader use the timetable chosen now.
        if (!restoring) {
            ticketLoader.load(null);
        } else {
            renderTickets();
        }
    }

    @Override
    public final void onPause() {
        // Unregistering first means timetable changes made while the screen is hidden start no
        // loads; onResume registers again.
        ticketLoader.detach(this);
        super.onPause();
        // Also cancels a pending delayed task so it cannot fire while the screen is paused.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onResume() {
        ticketLoader.attach(this, false);
        super.onResume();

        // Skipped while a request is already running; the request carries the stored regions'
        // version timestamp, and its reply is handled in onTaskCompleted.
        if (!getTaskManager().isTaskRunning("TASK_GET_SPECIAL_OFFERS_CONFIG", null)) {
            EswsSpecialOffers.EswsGetSpecialOffersConfigParam configParam = new EswsSpecialOffers.EswsGetSpecialOffersConfigParam(appContext.getRegionsStore().getVersionTimestamp());
            getTaskManager().startTask("TASK_GET_SPECIAL_OFFERS_CONFIG", configParam, null, true, null);
        }

        // With the button hidden, the delayed timer is never armed and isPaused keeps its value.
        if (regionalTicketsFabContainer.getVisibility() != View.VISIBLE) return;
        isPaused = false;
        scheduleDelayedRefresh();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        t5.d b = collect.ImmutableList.i();
        // Only the reply and the vertical scroll offset are kept; the row views are rebuilt from
        // the reply on restore.
        outState.putParcelable(SmsTicketActivity.class.getName(), new SavedState(this.smsResult, b.f(), scrollView.getScrollY()));
    }

    @Override
    public final void onStart() {
        super.onStart();
        RefreshController r = this.refreshController;
        // shouldRefresh marks the controller attached, so refresh works between onStart and
        // onStop, and then sets the button's visibility from the stored regions.
        if (r.shouldRefresh(this)) {
            r.refresh();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        RefreshController r = this.refreshController;
        // After this, a config reply arriving while stopped still updates the stored regions but
        // not the button.
        r.detach(this);
    }

    @Override
    public final void onTaskCompleted(String tag, TaskResult result, Bundle extras) {
        // Results are dispatched by task tag; TASK_PUT_PREFS_COMBINATION only gets a log line
        // here.
        if (tag.equals("TASK_GET_SMS_TICKET")) {
            if (result.isValidResult()) {
                smsResult = (CppSMSTickets.CppGetTtSMSTicketsResult) result;
                restoring = false;
                this.renderTickets();
            } else {
                // An invalid reply leaves smsResult and the shown list as they were and only
                // reports the error, using the app's theme colors.
                getErrorHandler().showError(appContext, result, true, CustomApplication.getTextPrimaryColor(), CustomApplication.getDialogButtonColor(), CustomApplication.getDialogBackgroundColor(), CustomApplication.getSecondaryColor());
            }
        } else if (tag.equals("TASK_PUT_PREFS_COMBINATION")) {
            Logger.info("SmsTicketActivity", "onTaskCompleted - TASK_PUT_PREFS_COMBINATION: incoming response");
        } else if (tag.equals("TASK_GET_SPECIAL_OFFERS_CONFIG") && result.isValidResult()) {
            EswsSpecialOffers.EswsGetSpecialOffersConfigResult r = (EswsSpecialOffers.EswsGetSpecialOffersConfigResult) result;
            // Invalid config replies are ignored altogether; a not-modified reply keeps the stored
            // regions, otherwise the new timestamp and regions are saved and the button visibility
            // is recomputed.
            if (r.isNotModified()) {
                appContext.getRegionsStore().markUnchanged();
            } else {
                RegionsStore store = appContext.getRegionsStore();
                collect.ImmutableList regions = r.getRegions();
                store.save(r.getVersionTimestamp(), regions);
                refreshController.refresh();
            }
        }
    }

    public final void renderTickets() {
        // A missing result and a null ticket list both count as empty and show the no-timetable
        // text.
        collect.ImmutableList smsTickets = this.smsResult != null && this.smsResult.getSMSTickets() != null ?
                this.smsResult.getSMSTickets() : collect.ImmutableList.e;
        if (!smsTickets.isEmpty()) {
            this.noTimetableText.setVisibility(View.GONE);
            this.smsContainer.setVisibility(View.VISIBLE);
            // Rebuilt from scratch on every call, so a second reply or a restore never duplicates
            // rows.
            this.smsContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this.smsContainer.getContext());
            t5.e it = smsTickets.listIterator(0);
            String city = "";

            while (it.hasNext()) {
                CppSMSTickets.CppSMSTicket ticket = (CppSMSTickets.CppSMSTicket) it.next();
                // A header is added whenever the city differs from the previous ticket's, so rows
                // group correctly only if the list comes ordered by city: tickets for A, A, B give
                // headers A and B with five children in all, while A, B, A give three headers.
                if (!ticket.getCity().equals(city)) {
                    RelativeLayout expand = (RelativeLayout) inflater.inflate(R.layout.expandlist_city, this.smsContainer, false);
                    ((TextView) expand.findViewById(R.id.list_header_title)).setText(ticket.getCity());
                    if (this.smsContainer.getChildCount() > 0) {
                        // Before a new city header, the last row of the previous group gets the
                        // background color, e.g. the second A row above; the first header finds no
                        // children and recolors nothing.
                        this.smsContainer.getChildAt(this.smsContainer.getChildCount() - 1).setBackgroundColor(ContextCompat.getColor(this, backgroundColorAttr.resourceId));
                    }
                    this.smsContainer.addView(expand);
                }

                ParamsSmsLine smsLine = (ParamsSmsLine) inflater.inflate(R.layout.expandlist_complex, this.smsContainer, false);
                smsLine.setParam(ticket);
                smsLine.setOnClickListener(this.ticketClickListener);
                this.smsContainer.addView(smsLine);
                city = ticket.getCity();
            }
        } else {
            this.noTimetableText.setVisibility(View.VISIBLE);
            this.smsContainer.setVisibility(View.GONE);
        }
    }

    public final void updateScrollPadding() {
        // Padding equals the container's current height while it is visible and 0 otherwise, e.g.
        // a 168 px tall container gives 168 px, so the last rows can scroll out from under the
        // button.
        int bottomPadding = 0;
        if (regionalTicketsFabContainer.getVisibility() == View.VISIBLE) {
            bottomPadding = regionalTicketsFabContainer.getHeight();
        }
        // setPadding requests a new layout, which fires the layout listeners and calls back here;
        // applying it only on change ends that cycle once the value settles.
        if (scrollView.getPaddingBottom() != bottomPadding) {
            scrollView.setPadding(
                    scrollView.getPaddingLeft(),
                    scrollView.getPaddingTop(),
                    scrollView.getPaddingRight(),
                    bottomPadding);
        }
    }

    @Override
    public final CustomScrollView getScrollView() {
        return scrollView;
    }

    /** A ticket row: the SMS composer with the ticket's number and text. */
    public final void onTicketClicked(View view) {
        CppSMSTickets.CppSMSTicket ticket = ((ParamsSmsLine) view).getParam();
        // smsto: opens a composer addressed to the ticket's number, and sms_body prefills the
        // text; the clicked view must be a ParamsSmsLine carrying a ticket.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + ticket.getSmsNumber()))
                .putExtra("sms_body", ticket.getSmsBody());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn("SmsTicketActivity", "no SMS application");
            showMessage(ticket.getSmsNumber() + ": " + ticket.getSmsBody(), Toast.LENGTH_LONG);
        }
    }

    public final void onRegionalTicketsClicked() {
        startActivity(RegionalTicketsActivity.createIntent(this));
    }

    /** After scrolling has stopped for a while the regional tickets button shows its text again. */
    public final void onDelayedRefresh() {
        // While a finger is down the wait starts over, instead of extending the button
        // mid-gesture.
        if (touchDown) {
            scheduleDelayedRefresh();
        } else {
            regionalTicketsFab.extend();
        }
    }

    /**
     * Loads the SMS tickets of the chosen timetable (city), and again whenever the choice changes
     * while the screen is shown.
     */
    public static class TicketLoader extends CommonDb.CombIdReceiver {
        public final SmsTicketActivity activity;

        public TicketLoader(SmsTicketActivity activity) {
            this.activity = activity;
        }

        /** A null ttId means the timetable chosen now. */
        public void load(String ttId) {
            // ttId is null on the first load from onCreate and a combination id when
            // onCombIdReceived reports a change; the request also carries the app's language code,
            // and its reply is handled under TASK_GET_SMS_TICKET in onTaskCompleted.
            String id = ttId != null ? ttId : activity.appContext.getCommonDb().getTtId();
            activity.getTaskManager().startTask("TASK_GET_SMS_TICKET",
                    new CppSMSTickets.CppGetTtSMSTicketsParam(id, activity.appContext.getLanguageCode()), null, true, null);
        }

        public void attach(SmsTicketActivity host, boolean forceRefresh) {
            // forceRefresh is passed on to register; onResume passes false.
            register(host, forceRefresh);
        }

        public void detach(SmsTicketActivity host) {
            unregister(host);
        }

        @Override
        public void onCombIdReceived(String combId) {
            load(combId);
        }
    }

    /** Shows the regional tickets button while special-offer regions are known. */
    public static class RefreshController {
        public final SmsTicketActivity activity;
        public boolean attached;

        public RefreshController(SmsTicketActivity activity) {
            this.activity = activity;
        }

        public boolean shouldRefresh(SmsTicketActivity host) {
            // Called from onStart, which is what turns refresh on; it returns true once onCreate
            // has found the button container.
            attached = true;
            return host.regionalTicketsFabContainer != null;
        }

        public void refresh() {
            if (!attached) {
                return;
            }
            // An empty regions list hides the button container (GONE); any region shows it.
            boolean hasRegions = !activity.appContext.getRegionsStore().getRegions().isEmpty();
            activity.regionalTicketsFabContainer.setVisibility(hasRegions ? View.VISIBLE : View.GONE);
        }

        public void detach(SmsTicketActivity host) {
            attached = false;
        }
    }

    /** Both the list and the button container: keep the list's bottom padding clear of the button. */
    public static class LayoutChangeListener2 implements View.OnLayoutChangeListener {
        public final SmsTicketActivity activity;
        public final int id;

        public LayoutChangeListener2(SmsTicketActivity activity, int id) {
            this.activity = activity;
            this.id = id;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            activity.updateScrollPadding();
        }
    }

    /** Scrolling folds the regional tickets button to its icon until scrolling stops. */
    public static class ScrollChangeListener implements View.OnScrollChangeListener {
        public final SmsTicketActivity activity;

        public ScrollChangeListener(SmsTicketActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Only a change of vertical offset folds the button, and only if it is extended; every
            // callback restarts the delayed wait.
            if (scrollY != oldScrollY && activity.regionalTicketsFab.isExtended()) {
                activity.regionalTicketsFab.shrink();
            }
            activity.scheduleDelayedRefresh();
        }
    }

    /** Restores the saved scroll offset once the list is laid out. */
    public static class FocusScrollRunnable implements Runnable {
        public final SmsTicketActivity activity;
        public final SavedState state;
        public final int flags;

        public FocusScrollRunnable(SmsTicketActivity activity, SavedState state, int flags) {
            this.activity = activity;
            this.state = state;
            this.flags = flags;
        }

        @Override
        public void run() {
            // The horizontal offset is always 0; the vertical one comes from the saved state.
            activity.scrollView.scrollTo(0, state.scrollPosition);
        }
    }
}
