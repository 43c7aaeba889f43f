/*
 * Runs the journey-search form of the main screen: the from and to places, the date and time, the
 * extended parameters, and the favourite, history and watched-journey lists, plus a banner ad.
 * Place fields are filled by picker activities (handled in onActivityResult), by location fixes
 * (onLocationResult) and by background suggestion tasks, and all of them go through setFromName
 * and setToName. runSearch checks the form and builds a connection-search param, and findJourneys
 * runs it on the shared TaskFragment. onTaskCompleted writes the resolved places back, stores the
 * search in history and opens FjResultFragment. onViewCreated must run before anything else,
 * because it fetches appState, taskFragment and locationManager. onFragmentResume and
 * onFragmentPause register and unregister the listeners in matching pairs.
 */
package cz.welnorex.jizdnirady.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.ads.ScrollToPosition;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.albedor.threeds.sdk.infrastructure.DataHelpers;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.AcActivity;
import cz.welnorex.jizdnirady.activity.AcMapActivity;
import cz.welnorex.jizdnirady.activity.AgenciesActivity;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.activity.PassengersActivity;
import cz.welnorex.jizdnirady.activity.SettingsActivity;
import cz.welnorex.jizdnirady.activity.VehiclesActivity;
import cz.welnorex.jizdnirady.activity.base.BaseActivity;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.db.ParamsDbItem;
import cz.welnorex.jizdnirady.db.WatchedJourneysDb;
import cz.welnorex.jizdnirady.dialog.AccountDialogsFragment;
import cz.welnorex.jizdnirady.dialog.ClearFavoritesOrHistoryDialog;
import cz.welnorex.jizdnirady.dialog.DialogsProvider;
import cz.welnorex.jizdnirady.dialog.WaitingForLocationDialog;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.Exceptions;
import cz.welnorex.jizdnirady.lib.location.LocBounds;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.location.LocPointEx;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskFragment;
import cz.welnorex.jizdnirady.lib.task.TaskFragmentProvider;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.view.CustomScrollView;
import cz.welnorex.jizdnirady.service.PrefsManagerService;
import cz.welnorex.jizdnirady.view.FjParamExtParams;
import cz.welnorex.jizdnirady.view.ParamsDbLine;

import java.util.ArrayList;

import org.json.JSONException;

import adapters.ParamsAdapter;
import animation.AnimationEndListener;
import collect.ImmutableList;
import java.util.Iterator;
import core.AppHolder;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import fragments.BaseFragment;
import layout.LayoutUtils;
import listeners.ParamChangeListener;
import location.LocationHelperProvider;
import location.LocationResult;
import location.LocationResultListener;
import location.SessionHelper;
import util.JourneyComparator;
import review.AppReviewHelper;
import text.StringUtils;
import time.DateTime;
import utils.DateFormatter;
import ui.TextColorUtil;
import time.DateConstants;
import app.util.ActivityResults;
import app.util.Logger;
import util.TagUtils;

/**
 * Callbacks arrive through the implemented interfaces: TaskFragment results come to
 * onTaskCompleted, location fixes come to onLocationResult, and progress-dialog cancels and
 * date-picker picks come to onFragmentResult.
 */
public class FjParamFragment extends BaseFragment implements TtsSelectorFragment.ScrollViewHost, TaskCompletionListener, LocationResultListener, FragmentResultListener {

    /**
     * One tag is used for showing the progress dialog in findJourneys and for finding it again in
     * onViewCreated, so a recreated fragment picks up the dialog that is already on screen.
     */
    public static final String PROGRESS_TAG = StringUtils.concat(FjParamFragment.class.getName(), ".progress");
    public ViewGroup favHistContainer;
    public RecyclerView favoritesList;
    public View favItemsView;
    public View histItemsView;
    public View watchedItemsView;
    public AdView adView;
    public FrameLayout adContainer;
    public TypedValue primaryColorValue;
    public TypedValue textColorValue;
    public AppState appState;
    public ParamsAdapter paramsAdapter;
    public CommonDb.Ticket ticket;
    public String ticketTtId;
    public WaitingForLocationDialog locationDialog;
    public FjParamsDb.FjParam pendingParam;
    public Menu menu;
    public TaskFragment taskFragment;
    public AccountDialogsFragment messageDialogs;
    public SessionHelper locationManager;
    public TtsSelectorFragment ttsSelector;
    public CustomScrollView scrollView;
    public View switchDirButton;
    public TextView fromButton;
    public TextView toButton;
    public ImageButton fromMapButton;
    public ImageButton toMapButton;
    public TextView dateTimeButton;
    public View clearDateTimeButton;
    public TextView extParamsButton;
    public ImageButton clearExtParamsButton;
    public ImageView extParamsIcon;
    public FjParamExtParams extParams;
    public View searchButton;

    /**
     * Created in onViewCreated. It goes with every executeTask, cancelTask and location request,
     * so results reach this instance and cancels only affect its own tasks.
     */
    public String taskOwnerId;
    /**
     * The timetable the form works in. It is null until onCombIdChanged, applyParam, back-ticket
     * setup or state restore sets it, and most actions return early while it is empty.
     */
    public String combId;
    public String pendingCombId;
    /**
     * True when the from field was filled automatically (from location, history or suggestions)
     * rather than picked. The auto-fill paths only overwrite a field that is empty or still a
     * suggestion, and setFromName draws suggested text in the secondary colour.
     */
    public boolean fromIsSuggestion = false;
    public CrwsPlaces.CrwsObjectName fromName = CrwsPlaces.CrwsObjectName.DEFAULT;
    public boolean toIsSuggestion = false;
    public CrwsPlaces.CrwsObjectName toName = CrwsPlaces.CrwsObjectName.DEFAULT;
    public boolean isDeparture = true;
    /**
     * DateConstants.EMPTY stands for "now". setDateTime shows it as the now string, and runSearch
     * sends it as it is.
     */
    public DateTime dateTime = DateConstants.EMPTY;
    /**
     * Set by updateMapButtons. It also gates the map option passed to the pickers and the
     * current-location entry in the suggestions.
     */
    public boolean mapButtonsVisible = true;
    /**
     * Nearby places from the last TASK_GET_SUGGESTION_FROM result. The list is created in
     * onViewCreated, so setFromName can read it before any suggestions exist.
     */
    public ArrayList<CppAcAlgClasses.CppAcSuggestion> suggestions;
    public boolean dateOnly = false;
    public boolean useShortExtParamsText = false;
    /**
     * Elapsed-realtime stamp of the last activity on the form. onFragmentResume clears the form
     * when more than an hour has passed since this stamp.
     */
    public long sessionStartMillis;
    /**
     * Set just before FjResultFragment is shown. The next resume scrolls to the top, and a state
     * saved meanwhile stores scroll position 0.
     */
    public boolean returningFromResult = false;
    /**
     * Set when a picker returns, so the following resume does not refill the places from history
     * or location over what the user just chose. The resume consumes it once.
     */
    public boolean skipAutoSearch = false;
    /**
     * openLastHistory and pendingSearch are cleared in onFragmentPause, so they only take effect
     * when set between a pause and the next resume.
     */
    public boolean openLastHistory = false;
    public boolean pendingSearch  = false;
    public FjParamsDb.FjParam savedParam;
    public boolean pendingResetAndSearch  = false;
    /**
     * Device coordinates used for any "my location" field. A value of 0 in either one means no fix
     * yet, which makes runSearch wait for a location.
     */
    public double fromLat = 0;
    public double fromLng = 0;
    /**
     * Copied from the host's backTicketMode in onViewCreated. It switches the title, the tracking
     * names and the default date, and it skips favourites when restoring places.
     */
    public boolean isBackTicket = false;
    /**
     * Kept so that a new animation, a pause or a form clear can end the running one first, and
     * translations do not pile up.
     */
    public AnimatorSet switchAnimator;
    public AnimatorSet extAnimator;
    public a8.ProgressMessageDialog progressDialog;
    public MenuItem passengersMenuItem;
    public long lastSearchMillis = 0;
    /**
     * Created on resume when favourites are refreshed. Its callbacks are removed in
     * onFragmentPause.
     */
    public Handler handler;
    public SearchRunnable searchRunnable;
    public boolean skipShortcutPrompt;

    /**
     * Each request code is passed to startActivityForResult and matched in onActivityResult.
     * REQUEST_CODE_COMB_SEL receives the vehicle-selection result and REQUEST_CODE_SELECT_AGENCY
     * the agency one.
     */
    private static final int REQUEST_CODE_SELECT_FROM = 1000;
    private static final int REQUEST_CODE_COMB_SEL = 1003;
    private static final int REQUEST_CODE_SELECT_ON_MAP = 1004;

    private static final int REQUEST_CODE_SELECT_AGENCY = 1006;

    /**
     * These helpers are created once per fragment and hold a reference back to it. stateObserver,
     * lineClickListener, paramClickHandler, refreshHelper and resumeHelper are registered in
     * onFragmentResume and unregistered in onFragmentPause.
     */
    public final StateObserver stateObserver = new StateObserver(this);
    public final LineClickListener lineClickListener = new LineClickListener(this);
    public final ParamClickHandler paramClickHandler = new ParamClickHandler(this);
    public final ParamsDbLineListener paramsLineListener = new ParamsDbLineListener(this);
    public final TrainRoutePagerAdapter routePagerAdapter = new TrainRoutePagerAdapter(this, 1);
    public final ParamViewConfig paramViewConfig = new ParamViewConfig(0);
    public final ResumeHelper resumeHelper = new ResumeHelper(this);
    public final RefreshHelper refreshHelper = new RefreshHelper(this);
    public final ParamChangeListener paramChangeListener = new ParamChangeListener(this, 10);
    public final TaskTracker taskTracker = new TaskTracker(this);

    /** The host while attached: as the app's main activity, as an activity and as a context. */
    public MainActivity hostActivity;
    public FragmentActivity activityHost;
    public Context hostContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
        activityHost = getActivity();
        // hostActivity is null unless the host is a MainActivity. onFragmentPause then returns
        // without doing anything.
        hostActivity = activityHost instanceof MainActivity ? (MainActivity) activityHost : null;
    }

    @Override
    public void onDetach() {
        // The host fields are cleared so that a pause delivered after detach returns early instead
        // of touching a gone activity.
        super.onDetach();
        hostContext = null;
        activityHost = null;
        hostActivity = null;
    }

    /**
     * The chosen timetable changed (also on the first resume, from none): the form takes it and
     * is cleared for it, keeping the date of an old one and mapping the places typed for it.
     */
    public final void onCombIdChanged(String newCombId) {
        // An empty id, the same id again, or a fragment that is not ready changes nothing, so
        // repeated notifications of one timetable do not wipe the form.
        if (TextUtils.isEmpty(newCombId) || newCombId.equals(combId) || !isReady()) {
            return;
        }
        // Read before combId is overwritten. It is passed as keepDate, so switching between
        // timetables keeps the date, while the very first timetable resets it to now.
        // waitForGps=true lets clearSearchForm map the old place names into the new timetable.
        final boolean hadCombId = combId != null;
        combId = newCombId;
        clearSearchForm(false, true, hadCombId, true);
        updateMapButtons();
    }

    /** Fills the favourite searches list, making its adapter the first time. */
    public final void updateFavorites() {
        // The adapter is built once, lazily, and favoritesList must already be bound by
        // onCreateView. The back-ticket mode is captured when the adapter is made and is not
        // updated later.
        if (paramsAdapter == null) {
            paramsAdapter = new ParamsAdapter(paramViewConfig, paramChangeListener, paramsLineListener, isBackTicketMode());
            favoritesList.setLayoutManager(new LinearLayoutManager(favoritesList.getContext()));
            favoritesList.setAdapter(paramsAdapter);
        }
        final ImmutableList favorites = appState.getFjParamsDb().getFavorites();
        paramsAdapter.setData(favorites);
        // The favourites heading is hidden when the list is empty.
        favItemsView.setVisibility(favorites.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * optJourneyAuxDesc is stored as null here. onViewCreated only applies a watched journey when
     * that id is non-empty, so instances from this factory start without one. The boolean
     * suppresses handleShortcutIntent on first creation.
     */
    public static FjParamFragment newInstance(boolean dontAskForIntentFromShortcut) {
        final Bundle args = new Bundle();
        args.putString("optJourneyAuxDesc", null);
        args.putBoolean("dontAskForIntentFromShortcut", dontAskForIntentFromShortcut);
        final FjParamFragment fr = new FjParamFragment();
        fr.setArguments(args);
        return fr;
    }

    /**
     * Collects the ids of vehicles that are enabled and not rail or metro, in list order, into the
     * builder used as the vehicle filter. An empty input gives an empty builder.
     */
    public static ImmutableList.ZoneListBuilder buildVehicleList(ImmutableList list) {
        final ImmutableList.ZoneListBuilder builder = ImmutableList.builder();
        final Iterator it = list.listIterator(0);
        while (it.hasNext()){
            final FjParamsDb.Vehicle vehicle = (FjParamsDb.Vehicle) it.next();
            if (vehicle.enabled && !vehicle.isRailOrMetro()) {
                builder.add(vehicle.id);
            }
        }
        return builder;
    }

    /**
     * Joins the agency names with ';' and puts '-' in front when the list is not checked. For
     * names [A, B]: checked gives "A;B". Unchecked gives "-" first, then at length 1 (not above 1)
     * "A" is appended without a separator, then ";B", so the result is "-A;B". A null or empty
     * agencies gives an empty builder.
     */
    public static StringBuilder buildAgenciesString(FjParamsDb.Agencies agencies){
        final StringBuilder agencyString = new StringBuilder();
        if( agencies != null && !agencies.names.isEmpty() ){
            final ImmutableList list = agencies.names;
            if(!agencies.checked)
                agencyString.append("-");
            final Iterator it = list.listIterator(0);
            while (it.hasNext()){
                final String agency = (String) it.next();
                if(agencyString.length() > (agencies.checked ? 0 : 1)){
                    agencyString.append(";");
                    agencyString.append(agency);
                }else{
                    agencyString.append(agency);
                }
            }
        }
        return agencyString;
    }

    /**
     * Strips the bracketed district and the space before it from the name unless the region is
     * needed. A district beginning with '*' keeps its country part (the text before '-') as
     * "[*XX]", except for an empty part or CZ. "Brno [BO]" becomes "Brno", "Nitra [*SK-NR]"
     * becomes "Nitra [*SK]", and "Praha [*CZ]" becomes "Praha".
     */
    public static String cleanPlaceName(CrwsPlaces.CrwsTimetableObjectInfo info) {
        String name = info.getItem().getName();
        if (!info.isRegionNeeded() && name != null) {
            int p1 = name.indexOf('[');
            // The search for ']' starts at '[', so a ']' standing before the '[' is not taken as
            // the closing bracket.
            int p2 = name.indexOf(']', p1);
            if (p1 >= 0 && p2 >= 0) {
                int p1c = p1 >= 1 && name.charAt(p1 - 1) == ' ' ? p1 - 1 : p1;
                String district = name.substring(p1 + 1, p2);
                if (district.startsWith("*")) {
                    int p = district.indexOf('-');
                    String state = p >= 0 ? district.substring(1, p) : district.substring(1);
                    if (!state.isEmpty() && !state.equalsIgnoreCase("CZ")) {
                        return name.substring(0, p1c) + " [*" + state + "]" + name.substring(p2 + 1);
                    }
                }

                return name.substring(0, p1c) + name.substring(p2 + 1);
            }
        }

        return name;
    }

    /**
     * Both map buttons are shown only when the data file has info for combId and bit 0x200 of its
     * flags is clear. Any missing piece hides them, and mapButtonsVisible records the outcome for
     * later checks.
     */
    public final void updateMapButtons() {
        final CppDataFileClasses.CppDataFile dataFile = appState.getDataFiles().getCurrent();
        final CppDataFileClasses.CppTtInfo ttInfo = (dataFile != null && combId!=null) ? dataFile.getTtInfo(combId) : null;

        if (ttInfo != null && (ttInfo.getFlags() & 0x200) == 0) {
            fromMapButton.setVisibility(View.VISIBLE);
            toMapButton.setVisibility(View.VISIBLE);
            mapButtonsVisible = true;
        } else {
            fromMapButton.setVisibility(View.GONE);
            toMapButton.setVisibility(View.GONE);
            mapButtonsVisible = false;
        }
    }

    /**
     * Opens the place picker for from, to or via, all under REQUEST_CODE_SELECT_FROM.
     * AcActivityData carries isVia and the search result flags through the picker, so
     * onActivityResult knows which field to fill and can continue handleSearchErrors. The to
     * picker also gets the current from name. Map use is offered only for timetable types 4 or 5
     * while the map buttons are visible. The timetable is taken from settings, not from combId.
     */
    public final void startAcActivity(final String text, final String message, boolean isFrom, int searchConnResFlags, boolean isVia) {
        final CppDataFileClasses.CppDataFile dataFile = appState.getDataFiles().getCurrent();
        final CppDataFileClasses.CppTtInfo ttInfo = dataFile == null ? null : dataFile.getTtInfo(appState.getSettings().getTtId());

        final AcActivity.AcActivityParam param = new AcActivity.AcActivityParam(
                new CppAcAlgClasses.CppAcAlgId(appState.getSettings().getTtId()),
                isFrom,
                false,
                isFrom ? getString(R.string.fj_param_from) : (isVia ? getString(R.string.fj_param_via) : getString(R.string.fj_param_to)),
                text,
                isFrom || isVia ? "" : fromName.getCompoundName(),
                new AcActivityData(isVia, searchConnResFlags),
                ttInfo != null && (ttInfo.getType() == 4 || ttInfo.getType() == 5) && mapButtonsVisible, message);

        final Intent intent = new Intent(appState.context, AcActivity.class).putExtra("cz.welnorex.jizdnirady.activity.AcActivity", param);
        startActivityForResult(intent, REQUEST_CODE_SELECT_FROM);
    }

    /**
     * Same as startAcActivity but for picking on a map. The result comes back under
     * REQUEST_CODE_SELECT_ON_MAP.
     */
    public final void startAcMapActivity(final String searchStr, final String combId, boolean isFrom) {
        final CppDataFileClasses.CppDataFile dataFile = appState.getDataFiles().getCurrent();
        final CppDataFileClasses.CppTtInfo ttInfo = dataFile == null ? null : dataFile.getTtInfo(appState.getSettings().getTtId());

        final AcMapActivity.AcMapActivityParam param = new AcMapActivity.AcMapActivityParam(
                new CppAcAlgClasses.CppAcAlgId(appState.getSettings().getTtId()),
                isFrom,
                false,
                searchStr,
                combId,
                ttInfo != null && (ttInfo.getType() == 4 || ttInfo.getType() == 5) && mapButtonsVisible);

        final Intent intent = new Intent(appState.context, AcMapActivity.class).putExtra("cz.welnorex.jizdnirady.activity.AcMapActivity", param);
        startActivityForResult(intent, REQUEST_CODE_SELECT_ON_MAP);
    }

    public final void requestLocation() {
        // Any earlier request with the same id and owner is stopped first, so repeated calls never
        // stack requests. Fixes arrive in onLocationResult.
        locationManager.stopLocationUpdates("GET_LOCATION_FOR_SUGGESTION", taskOwnerId);
        locationManager.requestLocationUpdates(hostActivity, "GET_LOCATION_FOR_SUGGESTION", taskOwnerId,
                AppState.LOCATION_REQUEST_MODE, 30000L, 120000L, 1000.0F, true);
    }

    /**
     * Prefills from and to from a past search of the current timetable. It returns unless a
     * timetable is set and each field is empty or only a suggestion. Candidates are checked in
     * order: favourites (not in back-ticket mode), then history, then watched journeys, and the
     * first fitting one wins. A favourite or history entry with a "#loc:" end fits only while the
     * last known location is valid. For timetable type 5 any entry's timetable counts.
     */
    public final void restoreLocationFromHistory() {
        final CppDataFileClasses.CppDataFile dataFile = appState.getDataFiles().getCurrent();
        final CppDataFileClasses.CppTtInfo ttInfo = dataFile == null ? null : dataFile.getTtInfo(combId);
        FjParamsDb.FjParam foundparam = null;
        if (TextUtils.isEmpty(combId) || (fromName.getCompoundName().length() != 0 && !fromIsSuggestion) || (toName.getCompoundName().length() != 0 && !toIsSuggestion)) {
            return;
        }
        LocPointEx locationEx = locationManager.getLastLocation(getActivity());
        if (!isBackTicket) {
            for (FjParamsDb.FjParam param : appState.getFjParamsDb().getFavorites()) {
                if ((ttInfo != null && ttInfo.getType() == 5 || JourneyComparator.equal(param.combId, combId))
                        && (!DataHelpers.nameStartsWith(param.from, "#loc:") && !DataHelpers.nameStartsWith(param.to, "#loc:")
                        || locationEx.locPoint.isValid())) {
                    foundparam = param;
                    break;
                }
            }
        }

        if (foundparam == null) {
            for (FjParamsDb.FjParam param : appState.getFjParamsDb().getHistory()) {
                if ((ttInfo != null && ttInfo.getType() == 5 || JourneyComparator.equal(param.combId, combId))
                        && (!DataHelpers.nameStartsWith(param.from, "#loc:") && !DataHelpers.nameStartsWith(param.to, "#loc:")
                        || locationEx.locPoint.isValid())) {
                    foundparam = param;
                    break;
                }
            }
        }

        if (foundparam == null) {
            for (WatchedJourneysDb.WatchedJourney watchedJourney : appState.getWatchedJourneys().getItems()) {
                if (ttInfo != null && ttInfo.getType() == 5 || JourneyComparator.equal(watchedJourney.getFjParam().combId, combId)) {
                    foundparam = watchedJourney.getFjParam();
                    break;
                }
            }
        }

        if (foundparam != null) {
            Logger.debug("LOCATION DATA", ("LOC6: " + foundparam.from.getItem().getName()));

            // In back-ticket mode the fields get the ticket's journey reversed (its to becomes
            // from), as picked places, not suggestions.
            if (isBackTicket) {
                setFromName(false, new CrwsPlaces.CrwsObjectName(ticket.getTo(), false), false);
                setToName(false, new CrwsPlaces.CrwsObjectName(ticket.getFrom(), false));
            } else if (!DataHelpers.nameStartsWith(foundparam.to, "#loc:")) {
                setFromName(true, new CrwsPlaces.CrwsObjectName(foundparam.from.getItem().getName(), false), false);
                setToName(true, new CrwsPlaces.CrwsObjectName(foundparam.to.getItem().getName(), false));
            } else {
                setFromName(true, new CrwsPlaces.CrwsObjectName(foundparam.to.getItem().getName(), false), false);
                setToName(true, new CrwsPlaces.CrwsObjectName(foundparam.from.getItem().getName(), false));
            }
        }
    }

    public final void switchDirection() {
        appState.analytics.trackEvent(getTrackingPrefix(), getTrackingPrefix(), "OnTap:Action", "SwitchDirection");

        if (switchAnimator != null) {
            switchAnimator.end();
            switchAnimator = null;
        }

        // Moves each button to the other's position over 200 ms. The running animation is ended
        // first, because a second start would begin from the shifted translations.
        final float dy = toButton.getY() - fromButton.getY();
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(fromButton, View.TRANSLATION_Y, dy),
                ObjectAnimator.ofFloat(toButton, View.TRANSLATION_Y, -dy));
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimationEndListener(this, 9));
        switchAnimator = animatorSet;
        animatorSet.start();
    }

    public final boolean validateArrivalTime(DateTime arrivalTime) {
        // The time passes when it is equal to or later than the ticket's arrival. Earlier times
        // show an info dialog and return false. The ticket must be set, which only happens in
        // back-ticket mode.
        if (arrivalTime.isEqual(ticket.connectionInfo.getArrDateTime()) || arrivalTime.isAfter(ticket.connectionInfo.getArrDateTime())) {
            return true;
        }

        (((MainActivity) getActivity()).getDialogs()).showInfo(getString(R.string.fj_param_err_departure_before_arrival),
                CustomApplication.getTextPrimaryColor(),
                CustomApplication.getDialogButtonColor(),
                CustomApplication.getDialogBackgroundColor(),
                CustomApplication.getSecondaryColor());
        return false;
    }

    @Override
    public final boolean onBackPressed() {
        // In back-ticket mode the press is consumed to leave that mode. Otherwise the ad is
        // destroyed and false lets the host handle the back press.
        if (isBackTicketMode()) {
            hostActivity.closeBackTicketMode();
            return true;
        } else {
            destroyAdView();
            return false;
        }
    }

    @Override
    public final int getTitleRes() {
        return isBackTicket ? R.string.title_journeys_for_back_ticket : R.string.title_journeys;
    }

    @Override
    public final void onFragmentPause() {
        super.onFragmentPause();

        // After onDetach, or with a host that is not a MainActivity, nothing here is torn down.
        if (hostContext == null || hostActivity == null)
            return;

        openLastHistory = false;
        pendingSearch = false;

        if (LayoutUtils.shouldShowAds(hostContext)) {
            TextColorUtil.pauseAd(adView, hostContext);
            resumeHelper.unregister(getActivity());
        }

        // The pause time becomes the session stamp, so a return more than an hour later clears the
        // form in onFragmentResume.
        sessionStartMillis = SystemClock.elapsedRealtime();
        stateObserver.unregister(getActivity());
        lineClickListener.unregister(getActivity());
        paramClickHandler.unregister(getActivity());
        refreshHelper.unregister(getActivity());

        if (handler != null) {
            // Removes a favourites-refresh runnable that is still queued, so it cannot run while
            // the fragment is in the background.
            handler.removeCallbacks(searchRunnable);
        }

        if (locationManager != null) {
            locationManager.stopLocationUpdates("GET_LOCATION_FOR_SUGGESTION", taskOwnerId);
        }
        // The parked search and the coordinates are dropped, so after returning a "my location"
        // search waits for a fresh fix instead of using a stale one.
        pendingParam = null;
        fromLat = 0;
        fromLng = 0;

        if (switchAnimator != null) {
            switchAnimator.end();
            switchAnimator = null;
        }

        if (extAnimator != null) {
            extAnimator.end();
            extAnimator = null;
        }
    }

    @Override
    public final void onFragmentResume() {
        super.onFragmentResume();

        if (!isReady() || getActivity() == null) {
            return;
        }

        final WindowManager.LayoutParams layoutParams = hostActivity.getWindow().getAttributes();
        // -1 is the platform value for no brightness override. The window attributes are only
        // written when another value is set.
        if (layoutParams.screenBrightness != -1) {
            layoutParams.screenBrightness = -1;
            hostActivity.getWindow().setAttributes(layoutParams);
        }

        if (LayoutUtils.shouldShowAds(hostContext)) {
            TextColorUtil.resumeAd(adView, hostContext);
            if (appState.getSettings().canLoadAds((BaseActivity) getActivity())&& adView != null) {
                adView.loadAd(new AdRequest.Builder().build());
            }
            if (resumeHelper.register(getActivity())) {
                resumeHelper.refresh();
            }
        }

        final AudienceEvent audEvent = new AudienceEvent(getActivity());
        audEvent.setScriptIdentifier("GEMIUS_SCRIPT_IDENTIFIER_PLACEHOLDER");
        audEvent.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
        audEvent.addExtraParameter("Screen", "546:Connections");
        audEvent.sendEvent();

        // More than 60*60*1000 ms (one hour) since the session stamp resets places, date and via,
        // without mapping places. The scroll to top is posted so it runs after layout. Example:
        // paused at 10 000 000 ms and resumed at 13 700 000 ms is 3 700 000 > 3 600 000, so the
        // form is cleared.
        if (Math.abs(SystemClock.elapsedRealtime() - sessionStartMillis) > 60 * 60 * 1000) {
            clearSearchForm(false, false, false, true);
            scrollView.post(new ScrollToPosition(this, 0, 9));
        }

        if (getActivity() != null && (getActivity() instanceof MainActivity) && appState.getSettings().hasPendingChange()) {
            appState.getSettings().clearPendingChange();
            ((MainActivity) getActivity()).applyPendingChange();
        }

        // Favourites are refreshed only outside back-ticket mode, once the adapter holds data,
        // when favourites exist and both favourite settings are non-zero. A new Handler is made on
        // each such resume and the runnable runs at once on this thread.
        if (!isBackTicket && paramsAdapter != null && paramsAdapter.data != null && !appState.getFjParamsDb().getFavorites().isEmpty() && appState.getSettings().favConnectionCount != 0 && appState.getSettings().favRefreshInterval != 0) {
            handler = new Handler();
            searchRunnable = new SearchRunnable(this, 2);
            searchRunnable.run();
        }

        // The listeners are registered in the same set that onFragmentPause unregisters. A helper
        // is refreshed only when its register call returns true.
        stateObserver.register(getActivity(), true);
        if (lineClickListener.register(getActivity())) {
            lineClickListener.refresh();
        }
        if (paramClickHandler.register(getActivity())) {
            paramClickHandler.refresh();
        }
        refreshHelper.register(getActivity(), true);

        CppDataFileClasses.CppTtInfo ttInfo = null;
        final CppDataFileClasses.CppDataFile dataFile = appState.getDataFiles().getCurrent();
        if ((dataFile != null) && (combId != null)) {
            ttInfo = dataFile.getTtInfo(combId);
        }

        // ttInfo stays null when there is no data file or timetable, and the extended-parameter
        // rows take their visibility from that.
        extParams.setupExtSettingsVisibilities(ttInfo);

        if (isReady() && extParams != null) {
            String ttId = appState.getSettings().getTtId();
            if (ttId != null) {
                // The walking checkbox follows the extended parameters stored per timetable under
                // the settings' timetable id.
                FjParamsDb.FjExtParam walkingBeginningEndParam = appState.getFjParamsDb().getExtParam(ttId);
                extParams.setWalkingBeginningEndChecked(walkingBeginningEndParam.walkingBeginningEnd);
            }
        }

        updateMapButtons();

        // Consumes the flag set when results were shown, and returns the form to the top after
        // layout.
        if (returningFromResult) {
            returningFromResult = false;
            scrollView.post(new ScrollToPosition(FjParamFragment.this, 0, 9));
        }

        // A picker result sets skipAutoSearch, so this refill and location request are skipped
        // exactly once.
        if (!skipAutoSearch) {
            restoreLocationFromHistory();
            requestLocation();
        }
        skipAutoSearch = false;

        if (appState.getSettings().isHintVisible(8)) {
            final CommonDb settings = appState.getSettings();
            int extFlags;
            // settings.flags is read under the settings lock, as the other reads of these flags in
            // this class are. The hint is dropped for good when all the masked bits are clear.
            synchronized (settings) {
                extFlags = settings.flags & 0x2a7fe0;
            }
            if (extFlags == 0)
                appState.getSettings().hideHint(8);
            else {
                // With fewer than 20 history entries the hint is left as it is. Default here means
                // no via, transfers allowed, 4 maximum changes, no flags, negative interchange
                // time, no vehicles or agencies, and walking at the ends on.
                if (appState.getFjParamsDb().getHistory().size() >= 20) {
                    // The hint is shown only when the last 20 searches all used default extended parameters
                    boolean allDefaultSettings = true;
                    for (int ii = 0; ii < 20; ii++) {
                        FjParamsDb.FjExtParam extparam = appState.getFjParamsDb().getHistory().get(ii).extParam;
                        if (!(JourneyComparator.equal(extparam.via, CrwsPlaces.CrwsObjectName.DEFAULT) && !extparam.directJourneysOnly && extparam.maxChanges == 4 && extparam.flags == 0 && extparam.minInterchangeTime < 0 && extparam.vehicles.isEmpty() && extparam.agencies.names.isEmpty() && extparam.agenciesString.isEmpty() && extparam.walkingBeginningEnd)) {
                            allDefaultSettings = false;
                            break;
                        }
                    }

                    if (allDefaultSettings) {
                        showHint(8, getActivity().getString(R.string.ext_params_inactive_hint), false, false);
                    } else if (((MainActivity) getActivity()).shownHintId == 8) {
                        hideHint();
                    }
                }
            }
        }
        String tag = "AppReviewSearch";
        int searchCount = AppHolder.instance.getSettings().searchCount;
        // A review is requested on every 30th search (30, 60, …). The count 0 is excluded because
        // 0 % 30 is also 0.
        if (searchCount != 0 && searchCount % 30 == 0)
            AppReviewHelper.requestReview(getActivity(), getScreenName(), tag);
        // These two hints use the same text and appear after 3 and 33 launches respectively, each
        // while it has not been hidden.
        if (appState.getSettings().isHintVisible(4096) && appState.getSettings().launchCount >= 3)
            showHint(4096, getActivity().getString(R.string.hint_location_on), false, false);
        if(appState.getSettings().isHintVisible(8192) && appState.getSettings().launchCount >= 33){
            showHint(8192, getActivity().getString(R.string.hint_location_on), false, false);
        }
        // Opens the newest history entry (index 0) in the results screen, or shows a message when
        // history is empty. The flag is cleared either way.
        if (openLastHistory) {
            Fragment resultFragment;
            if (appState.getFjParamsDb().getHistory().isEmpty()) {
                showMessage(1, getString(R.string.shortcuts_last_history_item_no_item));
            } else {
                resultFragment = FjResultFragment.newInstance(new FjResultFragment.FjResultActivityParam(appState.getFjParamsDb().getHistory().get(0)), true, false, ticket);
                if (activityHost != null) {
                    ((MainActivity) activityHost).showFragment(resultFragment);
                }
            }
            openLastHistory = false;
        }
        if (pendingSearch) {
            // savedParam is applied to the form, and the search then runs with a null savedParam,
            // so the result handler builds a new entry from the form.
            applyParam(savedParam, true, false);
            runSearch(null, null, null);
            pendingSearch = false;
        }

        updateMenuItems();
        if (pendingResetAndSearch) {
            // Re-runs a search with the places already in the fields and the timetable stored in
            // pendingCombId.
            resetAndSearch(fromName, toName, pendingCombId);
            pendingResetAndSearch = false;
        }
    }

    @Override
    public final boolean isBackTicketMode() {
        return isBackTicket;
    }

    public final void handleActivityResultIntent(int resultCode, Intent data) {
        // Routes by the type of the result parcelable instead of by request code. onActivityResult
        // calls this when the request code and the result type do not match. Each type is sent to
        // the code whose branch accepts it, so the call does not loop. A result of any other type
        // is ignored. data must not be null.
        if (data.getParcelableExtra(ActivityResults.RESULT_PARCELABLE_KEY) instanceof AcActivity.AcActivityResult) {
            onActivityResult(REQUEST_CODE_SELECT_FROM, resultCode, data);
        } else if (data.getParcelableExtra(ActivityResults.RESULT_PARCELABLE_KEY) instanceof VehiclesActivity.VehiclesActivityResult) {
            onActivityResult(REQUEST_CODE_COMB_SEL, resultCode, data);
        } else if (data.getParcelableExtra(ActivityResults.RESULT_PARCELABLE_KEY) instanceof AgenciesActivity.AgenciesActivityResult) {
            onActivityResult(REQUEST_CODE_SELECT_AGENCY, resultCode, data);
        } else if (data.getParcelableExtra(ActivityResults.RESULT_PARCELABLE_KEY) instanceof AcMapActivity.AcMapActivityResult) {
            onActivityResult(REQUEST_CODE_SELECT_ON_MAP, resultCode, data);
        }
    }

    @Override
    public final String getScreenName() {
        return isBackTicket ? "ReturnConnection" : "Connections";
    }

    /**
     * first goes to extParams.setupDefaultState. waitForGps asks to map the old place names into
     * the current timetable. keepDate keeps the date and time, and extParamsVia also resets the
     * via place.
     */
    public final void clearSearchForm(boolean first, boolean waitForGps, boolean keepDate, boolean extParamsVia) {
        appState.analytics.trackEvent(getTrackingPrefix(), getTrackingPrefix(), "OnTap:Action", "ClearSearchForm");

        final String oldFromName = fromName.getCompoundName();
        final String oldToName = toName.getCompoundName();

        // Mapping is attempted for a side only when waitForGps is set, a timetable is chosen and
        // that side had a name. The names were read above, before the fields are reset below.
        boolean fromVal = (waitForGps && !TextUtils.isEmpty(combId) && !TextUtils.isEmpty(oldFromName));
        boolean toVal = (waitForGps && !TextUtils.isEmpty(combId) && !TextUtils.isEmpty(oldToName));

        if (fromVal || toVal) {
            final CppAcAlgClasses.CppAcGetSimilarFromToParam param = new CppAcAlgClasses.CppAcGetSimilarFromToParam(new CppAcAlgClasses.CppAcAlgId(combId),
                    CrwsPlaces.CrwsObjectName.getNameWithCountryAndRegionShortcuts(oldFromName),
                    CrwsPlaces.CrwsObjectName.getNameWithCountryAndRegionShortcuts(oldToName),
                    null, fromIsSuggestion, toIsSuggestion, 1,
                    CrwsPlaces.CrwsObjectName.getCountryShortcut(oldFromName),
                    CrwsPlaces.CrwsObjectName.getDistrictShortcut(oldFromName),
                    CrwsPlaces.CrwsObjectName.getListId(oldFromName),
                    CrwsPlaces.CrwsObjectName.getCountryShortcut(oldToName),
                    CrwsPlaces.CrwsObjectName.getDistrictShortcut(oldToName),
                    CrwsPlaces.CrwsObjectName.getListId(oldToName));

            // A previous mapping task is cancelled, so only the newest one reports to
            // onTaskCompleted. There the found names are applied, or the code falls back to
            // history and location.
            taskFragment.cancelTask("TASK_KEEP_FROMTO", taskOwnerId);
            taskFragment.executeTask("TASK_KEEP_FROMTO", param, null, true, taskOwnerId);
        }
        sessionStartMillis = SystemClock.elapsedRealtime();

        setFromName(false, CrwsPlaces.CrwsObjectName.DEFAULT, !toVal);
        setToName(false, CrwsPlaces.CrwsObjectName.DEFAULT);

        if (extParamsVia) {
            extParams.setVia(CrwsPlaces.CrwsObjectName.DEFAULT);
        }

        if (!keepDate) {
            // Back-ticket searches default to departures one minute after the ticket's arrival.
            // Normal ones default to departing now (EMPTY).
            if (isBackTicket) {
                setDateTime(true, ticket.connectionInfo.getArrDateTime().plusMinutes(1), false);
            } else {
                setDateTime(true, DateConstants.EMPTY, false);
            }
        }

        if (extAnimator != null) {
            extAnimator.end();
            extAnimator = null;
        }

        final CppDataFileClasses.CppDataFile dataFile = appState.getDataFiles().getCurrent();
        CppDataFileClasses.CppTtInfo ttInfo = null;

        if ((dataFile != null) && !TextUtils.isEmpty(combId)) {
            ttInfo = dataFile.getTtInfo(combId);
        }

        extParams.setupDefaultState(combId, first);
        extParams.setupExtSettingsVisibilities(ttInfo);

        // The history and location refill runs only when no mapping task was started. Otherwise
        // that task's result decides what fills the fields.
        if (!fromVal && !toVal) {
            restoreLocationFromHistory();
            requestLocation();
        }
    }

    public final void destroyAdView(){
        // The ad is removed from its container, destroyed and nulled, so later calls from back
        // presses or onDestroy skip it.
        if (LayoutUtils.shouldShowAds(requireContext())) {
            if (adView != null && adContainer != null) {
                adContainer.removeView(adView);
                adView.destroy();
                adView = null;
            }
        }
    }

    /**
     * Refreshes one saved search's results for the favourites list. It returns when there is no
     * data, no timetable id or no timetable info, or when the search uses "#loc:" and the last fix
     * is invalid or less accurate than 200 m. A cached result of any age takes the paging path
     * below only when it is under 30 minutes old, non-empty, unchanged in place and still current.
     * Every other case starts a new search from now.
     */
    public final void searchSavedJourney(FjParamsDb.FjParam param) {
        if (appState.getDataFiles().getCurrent() == null || appState.getDataFiles().getCurrent().getTtInfos() == null) {
            return;
        }
        final String ttId = param.combId;
        final FjParamsDb.FjExtParam extparam = param.extParam;
        if (TextUtils.isEmpty(ttId)) {
            return;
        }
        final CppDataFileClasses.CppDataFile dataFile = appState.getDataFiles().getCurrent();
        final CppDataFileClasses.CppTtInfo ttInfo = (dataFile == null) ? null : dataFile.getTtInfo(param.combId);
        if (ttInfo == null) {
            return;
        }
        boolean containConnection = false;
        // 1800000 ms is 30 minutes. containConnection becomes true when firstTrainHasLeft(true,
        // false) is true for any cached connection, which rules out the paging path.
        if (param.result != null && (param.timeStamp + 1800000 > System.currentTimeMillis()) && !param.result.getInfo().getConnInfo().getConnections().isEmpty()) {
            final Iterator it = param.result.getInfo().getConnInfo().getConnections().listIterator(0);
            while (it.hasNext()){
                final CrwsConnections.CrwsConnectionInfo connection = (CrwsConnections.CrwsConnectionInfo) it.next();
                if (connection.firstTrainHasLeft(true, false)) {
                    containConnection = true;
                }
            }
        }
        boolean locationIsSet = DataHelpers.nameStartsWith(param.from, "#loc:") || DataHelpers.nameStartsWith(param.to, "#loc:");
        LocPointEx location = locationManager.getLastLocation(getActivity());
        if (!locationIsSet || location.locPoint.isValid() && (!(location.accuracy > 200))) {
            boolean niceDistance = true;
            if (locationIsSet) {
                String[] any;
                if (DataHelpers.nameStartsWith(param.from, "#loc:")){
                    // Parses the coordinates from a location name. For "#loc: 50.08; 14.42 (±20
                    // m)" the ';' is removed and ',' becomes '.', and splitting on whitespace
                    // gives ["#loc:", "50.08", "14.42", "(±20", "m)"]. So index 1 is the latitude
                    // and index 2 the longitude.
                    any = param.from.getItem().getName().replace(";", "").replace(",", ".").split("\\s");
                }else{
                    any = param.to.getItem().getName().replace(";", "").replace(",", ".").split("\\s");
                }
                double latitude = Double.valueOf(any[1]);
                double longitude = Double.valueOf(any[2]);
                latitude = latitude * Math.PI / 180;
                longitude = longitude * Math.PI / 180;
                double latitudeStart = location.locPoint.getLat();
                double longitudeStart = location.locPoint.getLng();

                latitudeStart = latitudeStart * Math.PI / 180;
                longitudeStart = longitudeStart * Math.PI / 180;
                // great-circle distance in metres
                double distance = Math.sin(latitude) * Math.sin(latitudeStart) + Math.cos(latitude) * Math.cos(latitudeStart) * Math.cos(longitude - longitudeStart);
                distance = Math.acos(distance);
                distance = distance * (180 / Math.PI);
                distance = distance * 60 * 1.1515;
                distance = distance * 1.609344;
                distance = distance * 1000;

                // Rounding can push the cosine just above 1 for identical points, and Math.acos
                // then returns NaN. That case is taken as zero distance.
                if (Double.isNaN(distance)) {
                    distance = 0;
                }
                // Beyond 100 m from the stored location the cached result no longer fits where the
                // user is, so a new search is forced.
                if (distance > 100)
                    niceDistance = false;
            }
            if ((param.result != null && (param.timeStamp + 1800000 > System.currentTimeMillis())) && !param.result.getInfo().getConnInfo().getConnections().isEmpty() && !containConnection && niceDistance) {
                // Continues the cached search by its handle, starting at the first cached
                // connection and asking for indexes 0 to favConnectionCount-1. The last argument
                // is taken from bit 0x100 of the timetable flags.
                final CrwsConnections.CrwsGetConnectionsPageParam getPageParam = new CrwsConnections.CrwsGetConnectionsPageParam(
                        ttId,
                        param.result.getInfo().getHandle(),
                        param.result.getInfo().getConnInfo().getConnections().get(0).getId(),
                        0,
                        appState.getSettings().favConnectionCount - 1,
                        (ttInfo.getFlags() & 0x100) != 0);
                getPageParam.setForFavoriteSearch(true);

                final Bundle bundle = new Bundle();
                // The saved search goes along in the bundle, so onTaskCompleted can find and
                // update it.
                bundle.putParcelable("BUNDLE_FJ_PARAM", param);

                appState.lastFavoritesSearchTime = new DateTime();
                taskFragment.executeTask("TASK_UPDATE_FAVORITES", getPageParam, bundle, true, taskOwnerId);
                return;
            }

            // The same conversion as runSearch, but it reads the stored extended parameters
            // instead of the form. Direct-only gives 0 changes and a -1 interchange limit, and a
            // maximum of 4 changes is sent as -1.
            int searchConnectionFlags = buildSearchFlags(ttInfo);

            final ImmutableList.ZoneListBuilder checkBuilder = buildVehicleList(extparam.vehicles);

            final CrwsPlaces.CrwsObjectName via = new CrwsPlaces.CrwsObjectName(extparam.via.getItem().getName(), false);
            final int searchLimitsMode = extparam.directJourneysOnly ? 0 : extparam.maxChanges;
            final int timeLimit = extparam.directJourneysOnly ? -1 : extparam.minInterchangeTime;
            final ImmutableList.ZoneListBuilder changes = ImmutableList.builder();
            changes.add(timeLimit);

            final StringBuilder agencyString = buildAgenciesString(extparam.agencies);

            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            final CrwsConnections.ConnectionParmsInfo connectionOpts = new CrwsConnections.ConnectionParmsInfo(searchLimitsMode != 4 ? searchLimitsMode : -1,
                    changes.build(),
                    checkBuilder.build(),
                    searchConnectionFlags,
                    agencyString.toString(),
                    appState.getSettings().getTripSortOrder() != 2 && extparam.walkingBeginningEnd,
                    mFirebaseRemoteConfig.getLong("maxArcLengthFrom"),
                    mFirebaseRemoteConfig.getLong("maxArcLengthTo"));

            final CrwsPlaces.CrwsObjectName from;
            // A "#loc:" end is replaced by the current fix rounded to six decimals. For example
            // 50.0875431 gives Math.round(50087543.1) = 50087543, then 50.087543. Both location
            // ends get the same point.
            if (DataHelpers.nameStartsWith(param.from, "#loc:")) {
                String locName = "#loc: " + ((double) Math.round(location.locPoint.getLat() * 1000000)) / 1000000
                        + " " + ((double) Math.round(location.locPoint.getLng() * 1000000)) / 1000000;
                from = new CrwsPlaces.CrwsObjectName(locName, false);
            } else {
                from = new CrwsPlaces.CrwsObjectName(param.from.getItem().getName(), false);
            }
            final CrwsPlaces.CrwsObjectName to;
            if (DataHelpers.nameStartsWith(param.to, "#loc:")) {
                String locName = "#loc: " + ((double) Math.round(location.locPoint.getLat() * 1000000)) / 1000000
                        + " " + ((double) Math.round(location.locPoint.getLng() * 1000000)) / 1000000;
                to = new CrwsPlaces.CrwsObjectName(locName, false);
            } else {
                to = new CrwsPlaces.CrwsObjectName(param.to.getItem().getName(), false);
            }

            final CrwsConnections.CrwsSearchConnectionsParam newParam = new CrwsConnections.CrwsSearchConnectionsParam(param.combId,
                    from,
                    to,
                    via,
                    new DateTime(),
                    !param.arrival,
                    appState.getSettings().favConnectionCount,
                    searchLimitsMode != 4 ? searchLimitsMode : -1,
                    timeLimit,
                    checkBuilder.build(),
                    searchConnectionFlags,
                    connectionOpts, 0);

            newParam.setForFavoriteSearch(true);

            final Bundle bundle = new Bundle();
            // BUNDLE_FAST_SEARCH_FAV sends the result to the favourite-update branch of
            // onTaskCompleted, not to the results screen.
            bundle.putBoolean("BUNDLE_FAST_SEARCH_FAV", true);
            bundle.putParcelable("BUNDLE_FJ_PARAM", param);
            appState.lastFavoritesSearchTime = new DateTime();
            taskFragment.executeTask("TASK_FIND_JOURNEYS", newParam, bundle, true, taskOwnerId);
        }
    }

    /**
     * Switches the settings to the given timetable when it is known, clears the form (first=true,
     * no mapping, date reset, via reset), sets both places as picked values, and searches.
     */
    public final void resetAndSearch(CrwsPlaces.CrwsObjectName from, CrwsPlaces.CrwsObjectName to, String combId) {
        CppDataFileClasses.CppDataFile dataFile = appState.getDataFiles().getCurrent();
        final CppDataFileClasses.CppTtInfo ttInfo = dataFile == null ? null : dataFile.getTtInfo(combId);
        if (ttInfo != null) {
            appState.getSettings().setTtId(combId, ttInfo.getType());
        }

        clearSearchForm(true, false, false, true);
        setFromName(false, from, false);
        setToName(false, to);
        runSearch(null, null, null);
    }

    @Override
    public final int onLocationResult(LocationResult result, int callbackType) {
        Logger.debug("LOCATION DATA", result.toString());

        // Only the suggestion request is expected. Any other request id throws.
        if (!result.getId().equals("GET_LOCATION_FOR_SUGGESTION"))
            throw new Exceptions.NotImplementedException();

        // Without a timetable nothing can be suggested. callbackType 2 returns 0 and every other
        // type returns 2.
        if (TextUtils.isEmpty(combId)) {
            if (callbackType == 2) {
                return 0;
            } else {
                return 2;
            }
        }

        LocPointEx locationEx = result.getLocation();
        Logger.debug("LOCATION DATA", (locationEx.toString() + ", callbackType: " + callbackType));

        // On callbackType 2 without a valid fix and with an empty from field, the last known
        // location is used instead.
        if (callbackType == 2 && !locationEx.locPoint.isValid() && (fromName.getCompoundName().length() == 0)) {
            locationEx = locationManager.getLastLocation(getActivity());
        }

        Logger.debug("LOCATION DATA", locationEx.toString());
        final LocPoint locPoint = locationEx.locPoint;

        CppDataFileClasses.CppDataFile dataFile = appState.getDataFiles().getCurrent();
        CppDataFileClasses.CppTtInfo ttInfo = dataFile == null ? null : dataFile.getTtInfo(appState.getSettings().getTtId());

        if (locPoint.isValid()) {
            // Stored coordinates make runSearch treat "my location" fields as resolved.
            fromLat = locPoint.getLat();
            fromLng = locPoint.getLng();

            // A search parked by runSearch waiting for a location is resumed once, on the first
            // valid fix. pendingParam is cleared first, so a second callback cannot start it
            // again. A search from the form parks a null pendingParam; its waiting dialog marks it.
            if (pendingParam != null || locationDialog != null && locationDialog.isAdded()) {
                FjParamsDb.FjParam param = pendingParam;
                pendingParam = null;
                if (locationDialog != null && locationDialog.isAdded()) {
                    locationDialog.dismissAllowingStateLoss();
                }
                locationDialog = null;
                runSearch(param, null, null);
                return 0;
            }
        }

        // Nearby suggestions are fetched only while the from field is empty or a suggestion, so a
        // place the user picked is never replaced.
        if (locPoint.isValid() && (fromName.getCompoundName().length() == 0 || fromIsSuggestion)) {
            float locAcc = locationEx.accuracy;

            // The from field is turned into a concrete location name only when it already shows
            // the "my location" text, coordinates are set and the accuracy is known (-1 means
            // unknown). The name holds the coordinates rounded to six decimals, a ';' between
            // them, and the accuracy cast to int.
            if (getFromText().startsWith(getResources().getString(R.string.fj_param_my_location)) && fromLat != 0 && fromLng != 0 && locAcc != -1) {
                String locName = StringUtils.appendWithSuffix(new StringBuilder("#loc: ").append(((double) Math.round(fromLat * 1000000)) / 1000000).append("; ")
                        .append(((double) Math.round(fromLng * 1000000)) / 1000000).append(" (±"), " m)", (int) locAcc);

                setFromName(fromIsSuggestion, new CrwsPlaces.CrwsObjectName(locName, false), false);
            }

            // Asks the suggestion algorithm of the current timetable for places around the fix.
            // The search type is 2 for timetable types 4 and 5 and 0 otherwise.
            final CppAcAlgClasses.CppAcGetSuggestionsParam param = new CppAcAlgClasses.CppAcGetSuggestionsParam(
                    new CppAcAlgClasses.CppAcAlgId(combId),
                    "",
                    ttInfo != null &&
                            (ttInfo.getType() == 5
                                    || ttInfo.getType() == 4) ? 2 : 0,
                    locationEx.locPoint,
                    10,
                    "",
                    "",
                    0);

            // A previous suggestion task is cancelled, so only the newest fix's suggestions
            // arrive.
            taskFragment.cancelTask("TASK_GET_SUGGESTION_FROM", taskOwnerId);
            taskFragment.executeTask("TASK_GET_SUGGESTION_FROM", param, null, true, taskOwnerId);
        }

        // Returns 0 for callbackType 2 or for a fix that isAccurateEnough(…, 5000, 60) accepts,
        // and 2 otherwise.
        if (callbackType == 2 || locationManager.isAccurateEnough(locationEx, 5000L, 60.0F)) {
            return 0;
        }

        return 2;
    }

    public final String getTrackingPrefix() {
        if (isBackTicket)
            return "ConnectionsForBackTicket";
        else
            return "Connections";
    }

    /**
     * Checks the form and starts a search. The optional arguments override the form's date and
     * direction, and savedParam ties the result to an existing entry. Without data files an info
     * dialog is shown. With an empty combId nothing happens. A "my location" field without
     * coordinates parks the search until a fix arrives. Empty places and an unknown timetable end
     * in dialogs.
     */
    public final void runSearch(FjParamsDb.FjParam savedParam, DateTime dateTime, Boolean departure) {
        if (appState.getDataFiles().getCurrent() == null || appState.getDataFiles().getCurrent().getTtInfos() == null)
            messageDialogs.showInfo(getString(R.string.tt_selector_no_timetable_dialog),
                    CustomApplication.getTextPrimaryColor(),
                    CustomApplication.getDialogButtonColor(),
                    CustomApplication.getDialogBackgroundColor(),
                    CustomApplication.getSecondaryColor());
        else if (!TextUtils.isEmpty(combId)) {

            String locationString = getResources().getString(R.string.fj_param_my_location);

            // The "my location" check looks at both the button texts and the stored names, so a
            // field restored from a saved "#loc:" name also counts.
            if (getFromText().startsWith(locationString) || (toButton != null ? toButton.getText().toString() : "").startsWith(locationString)
                    || fromName.getCompoundName().startsWith("#loc:") || toName.getCompoundName().startsWith("#loc:")) {
                if (fromLat == 0 || fromLng == 0) {
                    // The search is parked. onLocationResult takes pendingParam on the first valid
                    // fix and calls runSearch again. An added dialog is reused, so repeated taps
                    // do not stack dialogs.
                    pendingParam = savedParam;
                    if (locationDialog == null || !locationDialog.isAdded()) {
                        locationDialog = WaitingForLocationDialog.newInstance(null, savedParam, false);
                        final FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.add(locationDialog, "WaitingForLocationDialog");
                        ft.commitAllowingStateLoss();
                    }
                    requestLocation();
                    return;
                }
            }

            if (fromName.getCompoundName().length() == 0) {
                messageDialogs.showInfo(getString(R.string.fj_param_empty_from),
                        CustomApplication.getTextPrimaryColor(),
                        CustomApplication.getDialogButtonColor(),
                        CustomApplication.getDialogBackgroundColor(),
                        CustomApplication.getSecondaryColor());
                return;
            }

            if (toName.getCompoundName().length() == 0) {
                messageDialogs.showInfo(getString(R.string.fj_param_empty_to),
                        CustomApplication.getTextPrimaryColor(),
                        CustomApplication.getDialogButtonColor(),
                        CustomApplication.getDialogBackgroundColor(),
                        CustomApplication.getSecondaryColor());
                return;
            }

            final String combId = this.combId;
            final CppDataFileClasses.CppDataFile dataFile = appState.getDataFiles().getCurrent();
            final CppDataFileClasses.CppTtInfo ttInfo = dataFile == null ? null : dataFile.getTtInfo(combId);

            if (ttInfo == null) {
                showErrorDialog(R.string.err_timetable_not_found, 1);
                return;
            }

            int searchConnectionFlags = buildSearchFlags(ttInfo);

            final ImmutableList.ZoneListBuilder checkBuilder = buildVehicleList(extParams.getVehicles(true));

            CrwsPlaces.CrwsObjectName via = CrwsPlaces.CrwsObjectName.DEFAULT;
            // Via, and the minimum interchange time below, count only while their rows are
            // visible, which depends on what the timetable supports.
            if (extParams.viaRoot.getVisibility() == View.VISIBLE) {
                via = extParams.via;
            }

            int searchLimitsMode;
            int timeLimit;

            if (extParams.isDirectJourneysOnly(true)) {
                searchLimitsMode = 0;
                timeLimit = -1;
            } else {
                searchLimitsMode = extParams.getMaxChanges(true);
                timeLimit = -1;
                if (extParams.minInterchangeTimeRoot.getVisibility() == View.VISIBLE)
                    timeLimit = extParams.minInterchangeTime;
            }

            final ImmutableList.ZoneListBuilder changes = ImmutableList.builder();
            changes.add(timeLimit);

            // Both "my location" fields get the same device coordinates as "#loc: lat lng".
            // setName changes the stored name objects in place.
            if (fromLat != 0 && fromLng != 0) {
                if (fromButton.getText().toString().startsWith(getResources().getString(R.string.fj_param_my_location)))
                    fromName.setName("#loc: " + ((double) Math.round(fromLat * 1000000)) / 1000000 + " " + ((double) Math.round(fromLng * 1000000)) / 1000000);
                if (toButton.getText().toString().startsWith(getResources().getString(R.string.fj_param_my_location)))
                    toName.setName("#loc: " + ((double) Math.round(fromLat * 1000000)) / 1000000 + " " + ((double) Math.round(fromLng * 1000000)) / 1000000);
            }
            final StringBuilder agencyString = buildAgenciesString(extParams.getAgencies(true));
            // The agency string is also stored back into extParams.
            extParams.setAgenciesString(agencyString.toString());
            final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            final CrwsConnections.ConnectionParmsInfo connectionOpts = new CrwsConnections.ConnectionParmsInfo(searchLimitsMode != 4 ? searchLimitsMode : -1,
                    changes.build(),
                    checkBuilder.build(),
                    searchConnectionFlags,
                    agencyString.toString(),
                    extParams.isWalkingBeginningEnd(true),
                    mFirebaseRemoteConfig.getLong("maxArcLengthFrom"),
                    mFirebaseRemoteConfig.getLong("maxArcLengthTo"));

            // The count argument is 0 here. In back-ticket mode the search also carries the handle
            // stored in appState.backTicketHandle.
            final CrwsConnections.CrwsSearchConnectionsParam param = new CrwsConnections.CrwsSearchConnectionsParam(
                    appState.getSettings().getTtId(),
                    fromName,
                    toName,
                    via,
                    dateTime != null ? dateTime : this.dateTime,
                    departure != null ? departure : this.isDeparture,
                    0,
                    searchLimitsMode != 4 ? searchLimitsMode : -1,
                    timeLimit,
                    checkBuilder.build(),
                    searchConnectionFlags,
                    connectionOpts,
                    isBackTicket ? appState.backTicketHandle : 0
            );

            // With a location from-field, a fix that is invalid or coarser than 200 m opens the
            // waiting dialog, which holds the built param. Only the from side is checked here.
            if (fromName.getCompoundName().startsWith("#loc:")) {
                LocPointEx location = locationManager.getLastLocation(getActivity());

                if (!location.locPoint.isValid() || (location.accuracy > 200)) {
                    locationDialog = WaitingForLocationDialog.newInstance(param, savedParam, location.locPoint.isValid());
                    final FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.add(locationDialog, "WaitingForLocationDialog");
                    ft.commitAllowingStateLoss();
                    return;
                }
            }

            findJourneys(param, savedParam);
        }
    }

    /** Runs the journey search with this param; the waiting dialog's skip runs it with the less accurate fix. */
    public final void findJourneys(CrwsConnections.CrwsSearchConnectionsParam param, FjParamsDb.FjParam savedParam) {
        // savedParam may be null. The result handler then builds a new entry from the form.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_FJ_PARAM", savedParam);

        final FragmentManager fm = hostActivity.getSupportFragmentManager();
        // The dialog is kept in progressDialog so onTaskCompleted can dismiss it.
        progressDialog = a8.ProgressMessageDialog.show(fm, progressDialog, PROGRESS_TAG, PROGRESS_TAG,
                getString(R.string.fj_param_searching_journeys), true, appState.isLightTheme() ?
                        R.style.ProgressDialogStyleLight : R.style.ProgressDialogStyleDark);
        // Cancelling the dialog sends KEY_PROGRESS_DIALOG to onFragmentResult, which cancels this
        // task.
        hostActivity.getSupportFragmentManager().setFragmentResultListener("KEY_PROGRESS_DIALOG", hostActivity, this);

        taskFragment.executeTask("TASK_FIND_JOURNEYS", param, bundle, true, taskOwnerId);
    }

    /**
     * A user option counts only when the timetable flags advertise it. The 0x100 timetable bit
     * adds 0x10 without any option. Example: timetable flags 0x103 with barrierless and bikes
     * checked give 1 | 4 | 0x10 = 0x15. The first line may assign instead of OR because nothing is
     * set before it.
     */
    public final int buildSearchFlags(CppDataFileClasses.CppTtInfo ttInfo) {
        int searchConnectionFlags = 0;
        if ((ttInfo.getFlags() & 0x800) != 0 && extParams.isNoReservationRequired(true))
            searchConnectionFlags = 32;
        if ((ttInfo.getFlags() & 1) != 0 && extParams.isBarrierlessJourneys(true))
            searchConnectionFlags |= 1;
        if ((ttInfo.getFlags() & 0x10) != 0 && extParams.isLowFloorVehicles(true))
            searchConnectionFlags |= 2;
        if ((ttInfo.getFlags() & 2) != 0 && extParams.isBikes(true))
            searchConnectionFlags |= 4;
        if ((ttInfo.getFlags() & 4) != 0 && extParams.isChildren(true))
            searchConnectionFlags |= 8;
        if ((ttInfo.getFlags() & 0x100) != 0)
            searchConnectionFlags |= 0x10;
        return searchConnectionFlags;
    }

    public final String getFromText() {
        final TextView btn = fromButton;
        // Returns "" before the view exists.
        return (btn != null) ? btn.getText().toString() : "";
    }

    /**
     * index is the stage just finished: 0 after a search, and 1, 2 or 3 after the user re-picked
     * from, via or to. Only later fields are checked, and the first field with a problem opens its
     * picker with a "not unique" or "not existing" message. Example: result 0x840 at index 0 opens
     * the from picker (0x40, not unique). Back at index 1, the 0x800 bit opens the to picker. At
     * index 3 nothing is left, so the search reruns. A non-zero result with nothing matched at
     * index 0 returns false.
     */
    public final boolean handleSearchErrors(int index, int result) {
        if (result != 0) {
            String msg;
            if (index < 1 && (result & 0x60) != 0) {
                msg = getString((result & 0x40) != 0 ? R.string.fj_param_err_place_not_unique : R.string.fj_param_err_place_not_existing).replace("^d^", getString(R.string.fj_param_from));
                startAcActivity(CrwsPlaces.CrwsObjectName.getNameWithCountryAndRegionShortcuts(fromName.getCompoundName()), msg, true, result, false);
                return true;
            } else if (index < 2 && (result & 0x18000) != 0) {
                msg = getString((result & 0x10000) != 0 ? R.string.fj_param_err_place_not_unique : R.string.fj_param_err_place_not_existing).replace("^d^", getString(R.string.fj_param_via));
                startAcActivity(CrwsPlaces.CrwsObjectName.getNameWithCountryAndRegionShortcuts(extParams.via.getCompoundName()), msg, false, result, true);
                return true;
            } else if (index < 3 && (result & 0xc00) != 0) {
                msg = getString((result & 0x800) != 0 ? R.string.fj_param_err_place_not_unique : R.string.fj_param_err_place_not_existing).replace("^d^", getString(R.string.fj_param_to));
                startAcActivity(CrwsPlaces.CrwsObjectName.getNameWithCountryAndRegionShortcuts(toName.getCompoundName()), msg, false, result, false);
                return true;
            } else if (index >= 1) {
                runSearch(null, null, null);
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_FROM) {
            // Every picker result counts as activity on the form, and skipAutoSearch keeps the
            // next resume from overwriting the place with history or location.
            sessionStartMillis = SystemClock.elapsedRealtime();
            skipAutoSearch = true;

            if (resultCode == Activity.RESULT_OK && data != null) {
                // A result whose type does not match this request code is re-dispatched by its
                // type.
                if (!(data.getParcelableExtra(ActivityResults.RESULT_PARCELABLE_KEY) instanceof AcActivity.AcActivityResult)) {
                    handleActivityResultIntent(resultCode, data);
                    return;
                }
                final AcActivity.AcActivityResult result = data.getParcelableExtra(ActivityResults.RESULT_PARCELABLE_KEY);
                if (result != null) {
                    AcActivityData optData = (AcActivityData) result.param.optData;
                    if (result.param.isFrom) {
                        // Coordinates of 0 mean the picker gave none, and the stored fix is kept.
                        if (result.lat != 0 && result.lng != 0) {
                            fromLat = result.lat;
                            fromLng = result.lng;
                        }
                        // This runs before setFromName, because the check reads the "my location"
                        // text still on the button.
                        if (fromButton.getText().toString().startsWith(getResources().getString(R.string.fj_param_my_location))
                                && fromIsSuggestion && result.isFromNearbyObject && appState.getSettings().isHintVisible(512))
                            showHint(512, getActivity().getString(R.string.my_location_disable), false, false);
                        // clearTo=true lets setFromName suggest a matching destination. The error
                        // chain then continues after the from field.
                        setFromName(false, result.name, true);
                        handleSearchErrors(1, optData.searchConnResFlags);
                    } else {
                        if (optData.isVia) {
                            extParams.setVia(result.name);
                            handleSearchErrors(2, optData.searchConnResFlags);
                        } else {
                            setToName(false, result.name);
                            handleSearchErrors(3, optData.searchConnResFlags);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_COMB_SEL) {
            sessionStartMillis = SystemClock.elapsedRealtime();
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (!(data.getParcelableExtra(ActivityResults.RESULT_PARCELABLE_KEY) instanceof VehiclesActivity.VehiclesActivityResult)) {
                    handleActivityResultIntent(resultCode, data);
                    return;
                }
                final VehiclesActivity.VehiclesActivityResult result = data.getParcelableExtra(ActivityResults.RESULT_PARCELABLE_KEY);
                if (result != null) {
                    extParams.setVehicles(result.vehicles);
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_AGENCY) {
            sessionStartMillis = SystemClock.elapsedRealtime();

            if(resultCode == Activity.RESULT_OK && data != null){
                if (!(data.getParcelableExtra(ActivityResults.RESULT_PARCELABLE_KEY) instanceof AgenciesActivity.AgenciesActivityResult)) {
                    handleActivityResultIntent(resultCode, data);
                    return;
                }
                final AgenciesActivity.AgenciesActivityResult result = data.getParcelableExtra(ActivityResults.RESULT_PARCELABLE_KEY);
                if (result != null) {
                    extParams.setAgencies(result.agencies);
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_ON_MAP) {
            sessionStartMillis = SystemClock.elapsedRealtime();
            skipAutoSearch = true;

            if (resultCode == Activity.RESULT_OK && data != null) {
                if (!(data.getParcelableExtra(ActivityResults.RESULT_PARCELABLE_KEY) instanceof AcMapActivity.AcMapActivityResult)) {
                    handleActivityResultIntent(resultCode, data);
                    return;
                }
                final AcMapActivity.AcMapActivityResult result = data.getParcelableExtra(ActivityResults.RESULT_PARCELABLE_KEY);
                if (result != null) {
                    if (result.param.isFrom) {
                        if (result.lat != 0 && result.lng != 0) {
                            fromLat = result.lat;
                            fromLng = result.lng;
                        }
                        setFromName(false, result.name, true);
                    } else {
                        setToName(false, result.name);
                    }
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The menu is kept so updateMenuItems can change it later.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fj_param_fragment_menu, menu);
        this.menu = menu;
        updateMenuItems();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the views are bound here. Their listeners and data are set in onViewCreated.
        final View v = inflater.inflate(R.layout.fj_param_fragment, container, false);

        scrollView = v.findViewById(R.id.scroll_view);
        switchDirButton = v.findViewById(R.id.btn_switch_dir);
        ImageView swapIcon = v.findViewById(R.id.icon_swap);
        fromButton = v.findViewById(R.id.btn_from);
        toButton = v.findViewById(R.id.btn_to);
        toMapButton = v.findViewById(R.id.btn_to_map);
        fromMapButton = v.findViewById(R.id.btn_from_map);
        dateTimeButton = v.findViewById(R.id.btn_date_time);
        clearDateTimeButton = v.findViewById(R.id.btn_clear_date_time);
        extParams = v.findViewById(R.id.root_params_ext);
        extParamsButton = v.findViewById(R.id.btn_ext_params);
        clearExtParamsButton = v.findViewById(R.id.btn_clear_ext_params);
        extParamsIcon = v.findViewById(R.id.icon_ext_params);
        favHistContainer = v.findViewById(R.id.root_fav_hist_watched);
        favoritesList = v.findViewById(R.id.rv_fj_favorites);
        favItemsView = v.findViewById(R.id.txt_fav_items);
        histItemsView = v.findViewById(R.id.txt_hist_items);
        watchedItemsView = v.findViewById(R.id.txt_watched_items);
        searchButton = v.findViewById(R.id.btn_search);

        adView = v.findViewById(R.id.ad_view);
        adContainer = v.findViewById(R.id.frame_layout_adview_fj);

        return v;
    }

    @Override
    public final void onDestroy() {
        // The ad is destroyed before the superclass tears down the fragment.
        destroyAdView();
        super.onDestroy();
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        // Results that arrive while the fragment is hidden or detached are dropped.
        if (!isVisible() || !isAdded())
            return;
        if (requestKey.equals("KEY_PROGRESS_DIALOG")) {
            if ("KEY_PROGRESS_DIALOG".equals(requestKey)) {
                taskFragment.cancelTask("TASK_FIND_JOURNEYS", taskOwnerId);
            }
        } else if (requestKey.equals("KEY_DATETIME_PICKER_DIALOG")) {
            boolean cancelled = result.getBoolean("RESULT_BUNDLE_CANCELLED");
            DateTime dateTime;
            // Zero milliseconds stands for "now" (EMPTY). A cancelled picker leaves the date and
            // time as they were.
            if (result.getLong("RESULT_BUNDLE_DATETIME_MILLIS") == 0)
                dateTime = DateConstants.EMPTY;
            else dateTime = new DateTime(result.getLong("RESULT_BUNDLE_DATETIME_MILLIS"));
            boolean departure = result.getBoolean("RESULT_BUNDLE_DEPARTURE");
            if (!cancelled) {
                setDateTime(departure, dateTime, false);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The timetable list is hidden before any menu item is handled.
        ttsSelector.setListVisible(false, true);
        switch (item.getItemId()) {
            case R.id.passengers:
                startActivity(PassengersActivity.createNotForTicketIntent(getContext(), appState.getSettings().passengers != null ? appState.getSettings().passengers.items : new ArrayList<>()));
                return true;
            case R.id.clear_form: {
                // first=true, with no mapping, the date reset to now, and the via place kept.
                clearSearchForm(true, false, false, false);
                return true;
            }
            case R.id.switch_dir:
                switchDirection();
                return true;
            case R.id.clear_fav:
                // The dialog mode picks what is cleared: 0 favourites, 2 watched journeys, 1
                // history.
                ClearFavoritesOrHistoryDialog.newInstance(0).show(getActivity().getSupportFragmentManager(), "ClearSavedItemsDialog");
                return true;
            case R.id.remove_all_watched_journeys:
                ClearFavoritesOrHistoryDialog.newInstance(2).show(getActivity().getSupportFragmentManager(), "ClearSavedItemsDialog");
                return true;
            case R.id.clear_hist:
                ClearFavoritesOrHistoryDialog.newInstance(1).show(getActivity().getSupportFragmentManager(), "ClearSavedItemsDialog");
                return true;
            case R.id.ext_params_menu: {
                String source = MainActivity.class.getName();
                SettingsActivity.AdvancedSearchParametersDialog extParamsDialog = new SettingsActivity.AdvancedSearchParametersDialog();
                Bundle args = new Bundle();
                args.putString("source", source);
                extParamsDialog.setArguments(args);
                extParamsDialog.show(getActivity().getSupportFragmentManager(), "cz.welnorex.jizdnirady.activity.SettingsActivity$e");
                appState.analytics.trackEvent(getTrackingPrefix(), getTrackingPrefix(), "OnTap:Action", "AdvancedSearchParameters");
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving counts as activity, so the stamp saved below is the current time.
        sessionStartMillis = SystemClock.elapsedRealtime();
        // The arguments must follow the SavedState constructor's order. The scroll position is
        // saved as 0 after results were shown, so the restored form starts at the top.
        outState.putParcelable("cz.welnorex.jizdnirady.fragment.FjParamFragment", new SavedState(
                combId,
                fromIsSuggestion,
                fromName,
                toIsSuggestion,
                toName,
                isDeparture,
                dateTime,
                extParams.createSavedState(),
                sessionStartMillis,
                returningFromResult ? 0 : scrollView.getScrollY(),
                fromLat,
                fromLng));
    }

    @Override
    public final void onTaskCompleted(final String id, TaskResult taskResult, Bundle optData) {
        // Each branch handles one task id started by this class.
        if (id.equals("TASK_KEEP_FROMTO")) {
            if (taskResult.isValidResult()) {
                CppAcAlgClasses.CppAcGetSimilarFromToResult result = (CppAcAlgClasses.CppAcGetSimilarFromToResult) taskResult;
                CppAcAlgClasses.CppAcGetSimilarFromToParam param = result.getParam();
                // When a side that had a name found no counterpart in the timetable, the mapping
                // is given up, and the fields are filled from history and location, as
                // clearSearchForm does when nothing is mapped.
                if (!TextUtils.isEmpty(param.getFrom()) && result.getFromSuggestion() == null ||
                        !TextUtils.isEmpty(param.getTo()) && result.getToSuggestion() == null) {
                    taskFragment.cancelTask("TASK_KEEP_FROMTO", taskOwnerId);
                    restoreLocationFromHistory();
                    requestLocation();
                } else {
                    // The location request and the pending suggestion task are stopped so they
                    // cannot overwrite the mapped names. Each side keeps the suggestion state it
                    // had before.
                    locationManager.stopLocationUpdates("GET_LOCATION_FOR_SUGGESTION", taskOwnerId);
                    taskFragment.cancelTask("TASK_GET_SUGGESTION_FROM", taskOwnerId);
                    final CppAcAlgClasses.CppAcSuggestion newFrom = result.getFromSuggestion();
                    final CppAcAlgClasses.CppAcSuggestion newTo = result.getToSuggestion();
                    if (newFrom != null) {
                        Logger.debug("LOCATION DATA", "onTaskCompleted TASK_KEEP_FROMTO: " + newFrom.getName());
                        // The compound name holds the country when non-empty, the district only
                        // when its flags allow it and it is non-empty, and the list id. clearTo is
                        // set only when no destination was mapped.
                        setFromName(param.getFromIsSuggestion(), new CrwsPlaces.CrwsObjectName(CrwsPlaces.CrwsObjectName.createCompoundName(newFrom.getName(),
                                !newFrom.getCountry().isEmpty() ? newFrom.getCountry() : null,
                                CppAcAlgClasses.isDistrictShown(newFrom.getFlags()) && !newFrom.getDistrict().isEmpty() ? newFrom.getDistrict() : null,
                                String.valueOf(newFrom.getListId())), false),
                                newTo == null);
                    }
                    if (newTo != null) {
                        setToName(param.getToIsSuggestion(), new CrwsPlaces.CrwsObjectName(CrwsPlaces.CrwsObjectName.createCompoundName(newTo.getName(),
                                !newTo.getCountry().isEmpty() ? newTo.getCountry() : null,
                                CppAcAlgClasses.isDistrictShown(newTo.getFlags()) && !newTo.getDistrict().isEmpty() ? newTo.getDistrict() : null,
                                String.valueOf(newTo.getListId())), false));
                    }
                }
            }
        } else if (id.equals("TASK_GET_SUGGESTION_FROM")) {
            if (taskResult.isValidResult()) {
                CppAcAlgClasses.CppAcGetSuggestionsResult result = (CppAcAlgClasses.CppAcGetSuggestionsResult) taskResult;
                final CppDataFileClasses.CppDataFile dataFile = appState.getDataFiles().getCurrent();
                final CppDataFileClasses.CppTtInfo ttInfo = dataFile == null ? null : dataFile.getTtInfo(appState.getSettings().getTtId());
                // The from field was picked by the user in the meantime, so the suggestions are
                // not applied.
                if (fromName.getCompoundName().length() != 0 && !fromIsSuggestion)
                    return;
                if (result.getSuggestions().size() > 0) {
                    // A pseudo-suggestion for the current location, named "#loc: lat lng" with six
                    // decimals.
                    String locName = "#loc: " + ((double) Math.round(((CppAcAlgClasses.CppAcGetSuggestionsParam) taskResult.getParam()).getOptCurrLoc().getLat() * 1000000)) / 1000000 + " " + ((double) Math.round(((CppAcAlgClasses.CppAcGetSuggestionsParam) taskResult.getParam()).getOptCurrLoc().getLng() * 1000000)) / 1000000;
                    CppAcAlgClasses.CppAcSuggestion currentLocation = new CppAcAlgClasses.CppAcSuggestion(locName, ((CppAcAlgClasses.CppAcGetSuggestionsParam) taskResult.getParam()).getOptCurrLoc(), new LocBounds(new LocPoint(0, 0), new LocPoint(0, 0)), 0, 0, ((CppAcAlgClasses.CppAcGetSuggestionsParam) taskResult.getParam()).getSearchType(), 0, null, null, null);
                    suggestions.clear();
                    // The current-location entry is put first only for timetable types 4 and 5
                    // with the map buttons visible, and only while settings bit 0x40000 is clear.
                    if (ttInfo != null &&
                            (ttInfo.getType() == 4
                                    || ttInfo.getType() == 5)
                            && mapButtonsVisible) {
                        final CommonDb settings = appState.getSettings();
                        boolean showCurrentLocation;
                        synchronized (settings) {
                            showCurrentLocation = (settings.flags & 0x40000) == 0;
                        }
                        if (showCurrentLocation) {
                            suggestions.add(currentLocation);
                        }
                    }
                    suggestions.addAll(result.getSuggestions());

                    ArrayList<FjParamsDb.FjParam> watchedParams = new ArrayList<>();

                    Iterator it;

                    for (WatchedJourneysDb.WatchedJourney watchedJourney : appState.getWatchedJourneys().getItems()) {
                        watchedParams.add(watchedJourney.getFjParam());
                    }

                    FjParamsDb.FjParam savedParam = null;
                    boolean isBack = false;
                    ArrayList<ImmutableList> paramList = new ArrayList<>();
                    paramList.add(appState.getFjParamsDb().getFavorites());
                    paramList.add(appState.getFjParamsDb().getHistory());
                    paramList.add(ImmutableList.copyOf(watchedParams));
                    final String ttId = result.getParam().getAlgId().getTtId();
                    // The list order (favourites, history, watched) comes first and the suggestion
                    // order second. For each suggestion every entry of the list is tried as
                    // from-match, then as to-match, before the next suggestion. The first match
                    // ends all three loops.
                    loop:
                    for (ImmutableList list : paramList) {
                        for (CppAcAlgClasses.CppAcSuggestion suggestion : suggestions) {
                            it = list.listIterator(0);
                            while (it.hasNext()) {
                                FjParamsDb.FjParam param = (FjParamsDb.FjParam)it.next();
                                boolean fromMatch = false;
                                // For timetable type 5, a location suggestion matches a saved
                                // location end, and a named suggestion needs the same name without
                                // region and the same list id. matchesFrom is the fallback.
                                if (ttInfo != null && ttInfo.getType() == 5) {
                                    fromMatch = suggestion.getName().startsWith("#loc:") && DataHelpers.nameStartsWith(param.from, "#loc:")
                                            || JourneyComparator.equal(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(param.from.getItem().getName()
                                            ), suggestion.getName()) && CrwsPlaces.CrwsObjectName.getListId(param.from.getItem().getName()) == suggestion.getListId();
                                }
                                if (!fromMatch) {
                                    fromMatch = param.matchesFrom(suggestion.getListId(), ttId, suggestion.getName());
                                }

                                if (fromMatch) {
                                    boolean wrongTo = false;
                                    // An entry is rejected when its non-location end is itself one
                                    // of the nearby places, because it would propose a trip to
                                    // where the user already is.
                                    for (CppAcAlgClasses.CppAcSuggestion toSuggestion : suggestions) {
                                        if ((DataHelpers.nameStartsWith(param.from, "#loc:") && toSuggestion.getName().equals(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(param.to.getItem().getName())))
                                                || ((DataHelpers.nameStartsWith(param.to, "#loc:") && toSuggestion.getName().equals(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(param.from.getItem().getName()))))) {
                                            wrongTo = true;
                                        }
                                    }
                                    if (!wrongTo) {
                                        savedParam = param;
                                        break loop;
                                    }
                                }

                                boolean toMatch = false;
                                if (ttInfo != null && ttInfo.getType() == 5) {
                                    toMatch = suggestion.getName().startsWith("#loc:") && DataHelpers.nameStartsWith(param.to, "#loc:")
                                            || JourneyComparator.equal(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(param.to.getItem().getName()
                                            ), suggestion.getName()) && CrwsPlaces.CrwsObjectName.getListId(param.to.getItem().getName()) == suggestion.getListId();
                                }
                                if (!toMatch) {
                                    toMatch = param.matchesTo(suggestion.getListId(), ttId, suggestion.getName());
                                }

                                // A match on the saved destination is applied reversed (isBack),
                                // so the nearby place becomes the from field.
                                if (toMatch) {
                                    boolean wrongFrom = false;
                                    for (CppAcAlgClasses.CppAcSuggestion fromSuggestion : suggestions) {
                                        if ((DataHelpers.nameStartsWith(param.to, "#loc:") && fromSuggestion.getName().equals(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(param.from.getItem().getName())))
                                                || ((DataHelpers.nameStartsWith(param.from, "#loc:") && fromSuggestion.getName().equals(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(param.to.getItem().getName()))))) {
                                            wrongFrom = true;
                                        }
                                    }
                                    if (!wrongFrom) {
                                        savedParam = param;
                                        isBack = true;
                                        break loop;
                                    }
                                }
                            }
                        }
                    }

                    // Without a matching saved search the first suggestion becomes the from field,
                    // either as its raw "#loc:" name or as a compound name with country, district
                    // and list id. clearTo=true then lets setFromName propose a destination.
                    if (savedParam == null) {
                        final String placeName;

                        if (!fromIsSuggestion && fromName.getCompoundName().length() > 0) {
                            return;
                        } else {
                            placeName = suggestions.size() > 0 ? (suggestions.get(0).getName().startsWith("#loc:") ? suggestions.get(0)
                                    .getName()
                                    : CrwsPlaces.CrwsObjectName.createCompoundName(
                                            suggestions.get(0).getName(),
                                            !suggestions.get(0).getCountry().isEmpty() ? suggestions.get(0).getCountry() : null,
                                            !suggestions.get(0).getDistrict().isEmpty() ? suggestions.get(0).getDistrict() : null,
                                            String.valueOf(suggestions.get(0).getListId()))) : "";
                            Logger.debug("LOCATION DATA", "onTaskCompleted TASK_GET_SUGGESTION_FROM: " + placeName);
                            setFromName(true, new CrwsPlaces.CrwsObjectName(placeName, false), true);
                        }
                    } else {
                        // A saved search is applied only when both fields are empty or
                        // suggestions.
                        if ((!fromIsSuggestion && fromName.getCompoundName().length() > 0) ||
                                (!toIsSuggestion && toName.getCompoundName().length() > 0)) {
                            return;
                        }

                        final String from = isBack ? savedParam.to.getItem().getName() : savedParam.from.getItem().getName();
                        final String to = isBack ? savedParam.from.getItem().getName() : savedParam.to.getItem().getName();
                        Logger.debug("LOCATION DATA", "onTaskCompleted TASK_GET_SUGGESTION_FROM: " + from);
                        setFromName(true, new CrwsPlaces.CrwsObjectName(from, false), false);
                        setToName(true, new CrwsPlaces.CrwsObjectName(to, false));
                    }
                } else {
                    return;
                }
            } else if (getActivity() != null) {
                showErrorMessage(taskResult.getError().getMsg(appState), 0);
            }
        } else if (id.equals("TASK_UPDATE_FAVORITES")) {
            if (taskResult.isValidResult()) {
                CrwsConnections.CrwsGetConnectionsPageResult result = (CrwsConnections.CrwsGetConnectionsPageResult) taskResult;

                // The favourite sent along by searchSavedJourney is updated with its cached
                // result. Only the connection list is swapped for the newly fetched page, through
                // a chain of clones.
                FjParamsDb.FjParam savedParam = optData.getParcelable("BUNDLE_FJ_PARAM");
                if (savedParam == null || savedParam.result == null || savedParam.result.getInfo() == null) {
                    return;
                }
                appState.getFjParamsDb().updateParam(savedParam, false, savedParam.result.cloneWtSearchInfo(
                        savedParam.result.getInfo().cloneWtListInfo(((savedParam.result.getInfo()).getConnInfo()).cloneWtConnections(result.getInfo().getConnections()))),
                        null, null);

                // The first line showing this favourite redraws its results, and then the adapter
                // refreshes.
                if (paramsAdapter != null) {
                    for (int i = 0; i < paramsAdapter.lines.size(); i++) {
                        ParamsDbLine line = (ParamsDbLine) paramsAdapter.lines.get(i);
                        if (line.getParam().matches((ParamsDbItem) optData.getParcelable("BUNDLE_FJ_PARAM"))) {
                            line.fillResultViews();
                            break;
                        }
                    }
                    paramsAdapter.refresh();
                }
            }
        } else if (id.equals("TASK_FIND_JOURNEYS")) {
            // Background favourite refreshes skip the progress dialog and the results screen, and
            // only update the stored entry and its line.
            if (optData.getBoolean("BUNDLE_FAST_SEARCH_FAV")) {
                if (taskResult.isValidResult()) {
                    CrwsConnections.CrwsSearchConnectionsResult result = (CrwsConnections.CrwsSearchConnectionsResult) taskResult;
                    // For a "#loc:" end the stored place is cloned with the concrete coordinates
                    // used in this search as its current name, and null is passed for other ends.
                    final CrwsPlaces.CrwsTimetableObjectInfo fromCompareName = result.getParam().getFrom().getCompoundName().startsWith("#loc:") ?
                            ((FjParamsDb.FjParam) optData.getParcelable("BUNDLE_FJ_PARAM")).from.cloneWtCurrentItem(
                                    ((FjParamsDb.FjParam) optData.getParcelable("BUNDLE_FJ_PARAM")).from.getItem().
                                            cloneWtCurrentName(result.getParam().getFrom().getCompoundName())) : null;
                    final CrwsPlaces.CrwsTimetableObjectInfo toCompareName = result.getParam().getTo().getCompoundName().startsWith("#loc:") ?
                            ((FjParamsDb.FjParam) optData.getParcelable("BUNDLE_FJ_PARAM")).to.cloneWtCurrentItem(
                                    ((FjParamsDb.FjParam) optData.getParcelable("BUNDLE_FJ_PARAM")).to.getItem().
                                            cloneWtCurrentName(result.getParam().getTo().getCompoundName())) : null;
                    appState.getFjParamsDb().updateParam((FjParamsDb.FjParam) optData.getParcelable("BUNDLE_FJ_PARAM"), true, result, fromCompareName, toCompareName);

                    if (paramsAdapter != null && paramsAdapter.lines != null) {
                        for (int i = 0; i < paramsAdapter.lines.size(); i++) {
                            ParamsDbLine line = (ParamsDbLine) paramsAdapter.lines.get(i);
                            if (line.getParam().matches((ParamsDbItem) optData.getParcelable("BUNDLE_FJ_PARAM"))) {
                                line.fillResultViews();
                                break;
                            }
                        }
                    }
                }
            } else {
                // The progress dialog is dismissed for every outcome of a form search.
                final DialogFragment progress = progressDialog;
                if (progress != null) {
                    progress.dismiss();
                    progressDialog = null;
                }

                if (taskResult.isValidResult()) {
                    CrwsConnections.CrwsSearchConnectionsResult result = (CrwsConnections.CrwsSearchConnectionsResult) taskResult;

                    CrwsConnections.CrwsSearchConnectionsParam param = result.getParam();
                    String fromString = param.getFrom().getCompoundName();
                    CrwsPlaces.CrwsTimetableObjectInfo from;
                    CrwsPlaces.CrwsTimetableObjectInfo to;
                    CrwsPlaces.CrwsTimetableObjectInfo via;
                    // When the server resolved the from place, its first object's cleaned name and
                    // list id go back into the field as a picked value. A searched location name
                    // passes through StringUtils.withPrefix("#", …). Otherwise the info is built
                    // from the searched name. The to and via blocks below repeat this.
                    if (result.getInfo().getFromObjects().size() > 0) {
                        CrwsPlaces.CrwsTimetableObjectInfo crwsTimetableObjectInfo = result.getInfo().getFromObjects().get(0).getTimetableObject();
                        String sFrom = CrwsPlaces.CrwsObjectName.createCompoundName(
                                cleanPlaceName(crwsTimetableObjectInfo),
                                null,
                                null,
                                String.valueOf(crwsTimetableObjectInfo.getItem().getListId()));
                        from = new CrwsPlaces.CrwsTimetableObjectInfo(
                                new CrwsPlaces.CrwsGlobalListItemInfo(crwsTimetableObjectInfo.getItem().getListId(),
                                        crwsTimetableObjectInfo.getItem().getItem(),
                                        fromString.startsWith("#loc:") ? StringUtils.withPrefix("#", sFrom) : sFrom,
                                        crwsTimetableObjectInfo.getItem().getCoorX(),
                                        crwsTimetableObjectInfo.getItem().getCoorY()),
                                crwsTimetableObjectInfo.getLines(),
                                crwsTimetableObjectInfo.getTrTypeId(),
                                crwsTimetableObjectInfo.getStCount(),
                                crwsTimetableObjectInfo.getCoorX(),
                                crwsTimetableObjectInfo.getCoorY(),
                                crwsTimetableObjectInfo.getState(),
                                crwsTimetableObjectInfo.getRegion(),
                                crwsTimetableObjectInfo.isRegionNeeded(),
                                crwsTimetableObjectInfo.getType(),
                                crwsTimetableObjectInfo.getTrCategory(),
                                -1
                        );
                        Logger.debug("LOCATION DATA", "onTaskCompleted TASK_FIND_JOURNEYS: " + from.getItem().getName());
                        setFromName(false, new CrwsPlaces.CrwsObjectName(from.getItem().getName(), false), false);
                    } else {
                        from = new CrwsPlaces.CrwsTimetableObjectInfo(param.getFrom().getCompoundName());
                    }
                    String toString = param.getTo().getCompoundName();
                    if (result.getInfo().getToObjects().size() > 0) {
                        CrwsPlaces.CrwsTimetableObjectInfo crwsTimetableObjectInfo = result.getInfo().getToObjects().get(0).getTimetableObject();
                        String sTo = CrwsPlaces.CrwsObjectName.createCompoundName(
                                cleanPlaceName(crwsTimetableObjectInfo),
                                null,
                                null,
                                String.valueOf(crwsTimetableObjectInfo.getItem().getListId()));
                        to = new CrwsPlaces.CrwsTimetableObjectInfo(new CrwsPlaces.CrwsGlobalListItemInfo(crwsTimetableObjectInfo.getItem().getListId(),
                                crwsTimetableObjectInfo.getItem().getItem(),
                                toString.startsWith("#loc:") ? StringUtils.withPrefix("#", sTo) : sTo,
                                crwsTimetableObjectInfo.getItem().getCoorX(),
                                crwsTimetableObjectInfo.getItem().getCoorY()),
                                crwsTimetableObjectInfo.getLines(),
                                crwsTimetableObjectInfo.getTrTypeId(),
                                crwsTimetableObjectInfo.getStCount(),
                                crwsTimetableObjectInfo.getCoorX(),
                                crwsTimetableObjectInfo.getCoorY(),
                                crwsTimetableObjectInfo.getState(),
                                crwsTimetableObjectInfo.getRegion(),
                                crwsTimetableObjectInfo.isRegionNeeded(),
                                crwsTimetableObjectInfo.getType(),
                                crwsTimetableObjectInfo.getTrCategory(),
                                -1);
                        setToName(false, new CrwsPlaces.CrwsObjectName(to.getItem().getName(), false));
                    } else {
                        to = new CrwsPlaces.CrwsTimetableObjectInfo(param.getTo().getCompoundName());
                    }

                    String viaString = param.getVia().getCompoundName();
                    if (result.getInfo().getViaObjects().size() > 0) {
                        CrwsPlaces.CrwsTimetableObjectInfo crwsTimetableObjectInfo = result.getInfo().getViaObjects().get(0).getTimetableObject();
                        String sVia = CrwsPlaces.CrwsObjectName.createCompoundName(
                                cleanPlaceName(crwsTimetableObjectInfo),
                                null,
                                null,
                                String.valueOf(crwsTimetableObjectInfo.getItem().getListId()));
                        via = new CrwsPlaces.CrwsTimetableObjectInfo(
                                new CrwsPlaces.CrwsGlobalListItemInfo(crwsTimetableObjectInfo.getItem().getListId(),
                                        crwsTimetableObjectInfo.getItem().getItem(),
                                        viaString.startsWith("#loc:") ? StringUtils.withPrefix("#", sVia) : sVia,
                                        crwsTimetableObjectInfo.getItem().getCoorX(),
                                        crwsTimetableObjectInfo.getItem().getCoorY()),
                                crwsTimetableObjectInfo.getLines(),
                                crwsTimetableObjectInfo.getTrTypeId(),
                                crwsTimetableObjectInfo.getStCount(),
                                crwsTimetableObjectInfo.getCoorX(),
                                crwsTimetableObjectInfo.getCoorY(),
                                crwsTimetableObjectInfo.getState(),
                                crwsTimetableObjectInfo.getRegion(),
                                crwsTimetableObjectInfo.isRegionNeeded(),
                                crwsTimetableObjectInfo.getType(),
                                crwsTimetableObjectInfo.getTrCategory(),
                                -1
                        );
                        extParams.setVia(new CrwsPlaces.CrwsObjectName(via.getItem().
                                getName(), false));
                    } else {
                        via = new CrwsPlaces.CrwsTimetableObjectInfo(param.getVia().getCompoundName());
                    }

                    // A zero result code leads to the results screen. Any other code goes to the
                    // error handling below.
                    if (result.getInfo().getResult() == 0) {
                        CppDataFileClasses.CppDataFile dataFile = appState.getDataFiles().getCurrent();
                        CppDataFileClasses.CppTtInfo ttInfo = dataFile == null ? null : dataFile.getTtInfo(param.getCombId());

                        if (ttInfo == null) {
                            showErrorDialog(R.string.err_timetable_not_found, 1);
                            return;
                        }

                        FjParamsDb.FjParam savedParam = optData.getParcelable("BUNDLE_FJ_PARAM");
                        // A search started from a saved entry keeps that entry's places,
                        // parameters, search time and guid with the new result. A new entry takes
                        // them from the form: the search time becomes now when the date was EMPTY,
                        // and the guid is -1.
                        if (savedParam != null)
                            savedParam = new FjParamsDb.FjParam(
                                    savedParam.combId,
                                    savedParam.ttType,
                                    savedParam.from,
                                    savedParam.to,
                                    savedParam.extParam,
                                    savedParam.searchTime,
                                    savedParam.arrival,
                                    result,
                                    new int[]{0, 0},
                                    savedParam.guid);
                        else
                            savedParam = new FjParamsDb.FjParam(param.getCombId(), ttInfo.getType(), from, to, extParams.buildExtParam(via, ttInfo),
                                    DateConstants.EMPTY.equals(param.getDateTime()) ? new DateTime() : param.getDateTime(), !param.getIsDep(), result, new int[]{0, 0}, -1);

                        final CommonDb settings = appState.getSettings();
                        settings.searchCount++;
                        settings.save();
                        // The nudge counter grows only while it is non-negative.
                        if (appState.getSettings().nudgeSearchCount >= 0) {
                            final CommonDb nudgeSettings = appState.getSettings();
                            nudgeSettings.nudgeSearchCount++;
                            nudgeSettings.save();
                        }

                        // With an account set, the new history item is also handed to
                        // PrefsManagerService.
                        if (appState.getSettings().account != null){
                            final ArrayList<FjParamsDb.FjParam> paramsDbFavSearchItems = new ArrayList<>();
                            paramsDbFavSearchItems.add(savedParam);
                            final Intent sendParamsDb = new Intent(appState.context, PrefsManagerService.class);
                            sendParamsDb.putParcelableArrayListExtra("paramsDbHistItems", paramsDbFavSearchItems);
                            PrefsManagerService.startServiceSafely(getActivity(), sendParamsDb, "FjParamFragment", "putPrefsSearchItem");
                        }

                        // Set before showing the results, so the next resume and state save treat
                        // the form as returning from them.
                        returningFromResult = true;
                        final Fragment resultFragment = FjResultFragment.newInstance(new FjResultFragment.FjResultActivityParam(savedParam), false, isBackTicket, ticket);

                        if (activityHost != null) {
                            ((MainActivity) activityHost).showFragment(resultFragment);
                        }

                        appState.getFjParamsDb().addToHistory(savedParam);
                        return;
                    } else {
                        // Place problems are handed to the picker chain first. Otherwise the first
                        // matching bit picks the message, in the order 0x10, 2, 1 (with 0x1000000
                        // for the timeout variant), 0x100, 0x40000, 0x2000. Example: result 0x3
                        // gives the date-out-of-range message even though bit 1 is also set.
                        if (!handleSearchErrors(0, result.getInfo().getResult())) {
                            String message = (result.getInfo().getResult() & 0x10) != 0 ?
                                    getString(R.string.fj_param_err_from_to_overlap) : (result.getInfo().getResult() & 2) != 0 ?
                                    getString(R.string.fj_param_err_date_out_of_range) : (result.getInfo().getResult() & 1) != 0 ?
                                    (result.getInfo().getResult() & 0x1000000) != 0 ?
                                            getString(R.string.fj_param_err_not_found_timeout) :
                                            getString(R.string.fj_param_err_not_found_not_timeout) :
                                    (result.getInfo().getResult() & 0x100) != 0 ?
                                            getString(R.string.fj_param_err_no_stations_found).replace("^d^", getString(R.string.fj_param_from)) :
                                            (result.getInfo().getResult() & 0x40000) != 0 ?
                                                    getString(R.string.fj_param_err_no_stations_found).replace("^d^", getString(R.string.fj_param_via)) :
                                                    (result.getInfo().getResult() & 0x2000) != 0 ?
                                                            getString(R.string.fj_param_err_no_stations_found).replace("^d^", getString(R.string.fj_param_to)) :
                                                            getString(R.string.err_unknown_error);
                            messageDialogs.showError(message,
                                    CustomApplication.getTextPrimaryColor(),
                                    CustomApplication.getDialogButtonColor(),
                                    CustomApplication.getDialogBackgroundColor(),
                                    CustomApplication.getSecondaryColor());
                        }
                        return;
                    }
                } else {
                    // The task failed outright, and the dialogs helper shows its error.
                    messageDialogs.showTaskError(appState, taskResult, false,
                            CustomApplication.getTextPrimaryColor(),
                            CustomApplication.getDialogButtonColor(),
                            CustomApplication.getDialogBackgroundColor(),
                            CustomApplication.getSecondaryColor());
                }
            }

        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared services are fetched first, because most later calls need appState,
        // taskFragment or locationManager. The casts require a host that implements the provider
        // interfaces.
        taskOwnerId = TagUtils.createTag(this);
        appState = AppHolder.instance;
        taskFragment = ((TaskFragmentProvider) getActivity()).getTaskFragment();
        messageDialogs = ((DialogsProvider) getActivity()).getDialogs();
        locationManager = ((LocationHelperProvider) getActivity()).getLocationHelper();

        appState.getDataFiles();

        dateOnly = false;
        useShortExtParamsText = false;
        returningFromResult = false;
        if (LayoutUtils.shouldShowAds(hostContext)) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        suggestions = new ArrayList<>();
        // A progress dialog left from before recreation is found again by its tag.
        progressDialog = (a8.ProgressMessageDialog) getFragmentManager().findFragmentByTag(PROGRESS_TAG);

        MainActivity activity = (MainActivity) getActivity();

        if (!isReady())
            return;

        textColorValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.text_primary_color, textColorValue, true);

        primaryColorValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.primary_color, primaryColorValue, true);

        // The assignment stores the host's mode and tests it at once. In back-ticket mode the form
        // takes the ticket's timetable and arrival time and gets no options menu.
        if (isBackTicket = activity.backTicketMode) {
            ticket = activity.backTicket;
            if (ticket == null) {
                return;
            }
            ticketTtId = activity.backTicketCombId;
            dateTime = ticket.connectionInfo.getArrDateTime();
            if (combId == null || !combId.equals(ticketTtId)) {
                if (ticketTtId != null) {
                    combId = ticketTtId;
                    CppDataFileClasses.CppDataFile dataFile = appState.getDataFiles().getCurrent();
                    final CppDataFileClasses.CppTtInfo ttInfo = dataFile == null ? null : dataFile.getTtInfo(ticketTtId);

                    if (ttInfo != null) {
                        appState.getSettings().setTtId(ticketTtId, ttInfo.getType());
                    }
                }
            }

            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }

        // The timetable selector is added only when the child manager does not already hold it,
        // because a recreated fragment gets it back from that manager.
        ttsSelector = (TtsSelectorFragment) getChildFragmentManager().findFragmentByTag("TtsSelectorFragment");
        if (ttsSelector == null) {
            ttsSelector = new TtsSelectorFragment();
            getChildFragmentManager().beginTransaction().add(R.id.root_form, ttsSelector, "TtsSelectorFragment").commitAllowingStateLoss();
        }

        switchDirButton.setOnClickListener(new TrainRoutePagerAdapter(this, 0));
        fromButton.setOnClickListener(new ViewClickListener(this, 4));
        toButton.setOnClickListener(new ViewClickListener(this, 6));
        fromMapButton.setOnClickListener(new ViewClickListener(this, 7));
        toMapButton.setOnClickListener(new ViewClickListener(this, 8));
        dateTimeButton.setOnClickListener(new ViewClickListener(this, 9));
        app.util.DimensionUtils.addLineCountListener(dateTimeButton, new RoutePageChangeListener(this, 0));
        app.util.DimensionUtils.addLineCountListener(extParamsButton, new RoutePageChangeListener(this, 1));
        clearDateTimeButton.setOnClickListener(new ViewClickListener(this, 1));
        searchButton.setOnClickListener(new ViewClickListener(this, 2));
        extParamsButton.setOnClickListener(new ViewClickListener(this, 3));
        clearExtParamsButton.setOnClickListener(new ViewClickListener(this, 5));

        extParams.setupCallbacks(new ExtParamsCallbacks(this));

        if (LayoutUtils.shouldShowAds(requireContext())) {
            TextColorUtil.setupAd(adView, (BaseActivity) getActivity());
        }

        if (getArguments() != null){
            skipShortcutPrompt = getArguments().getBoolean("dontAskForIntentFromShortcut");
        }

        // A fresh start leaves combId null, so the first onCombIdChanged treats its timetable as
        // the first one. A watched-journey id in the arguments prefills the form with its places
        // and time now.
        if (savedInstanceState == null) {
            combId = null;
            sessionStartMillis = SystemClock.elapsedRealtime();
            String watchedId = getArguments().getString("optJourneyAuxDesc");
            if (!TextUtils.isEmpty(watchedId)) {
                WatchedJourneysDb.WatchedJourney watchedJourney = appState.getWatchedJourneys().getItem(watchedId);
                if (watchedJourney != null) {
                    applyParam(watchedJourney.getFjParam(), false, false);
                    setDateTime(true, DateConstants.EMPTY, false);
                }
            }
            if (!skipShortcutPrompt) {
                try {
                    // The shortcut handler runs only on first creation and only when not
                    // suppressed. A JSON failure is only logged.
                    activity.handleShortcutIntent();
                } catch (JSONException e) {
                    Logger.error("FjParamFragment", "Failed to create intent", e);
                }
            }
        } else {
            SavedState state = (SavedState) savedInstanceState.getParcelable("cz.welnorex.jizdnirady.fragment.FjParamFragment");
            // combId is restored before the names are set. The restored stamp keeps the one-hour
            // clear rule running across recreation, and the scroll is posted so it applies after
            // layout.
            combId = state.optCombId;
            setFromName(state.fromIsSuggestion, state.from, false);
            setToName(state.toIsSuggestion, state.to);
            setDateTime(state.isDeparture, state.dateTime, false);
            extParams.restoreState(state.fjExtState);
            sessionStartMillis = state.sessionTimeStamp;
            fromLat = state.lat;
            fromLng = state.lng;

            final int scrollPosition = state.scrollPosition;
            scrollView.post(new ScrollToPosition(FjParamFragment.this, scrollPosition, 9));
        }
    }

    /**
     * Extra data passed through the place picker in param.optData and handed back in its result.
     * save and the reading constructor must keep the same order: boolean first, then int.
     */
    public static class AcActivityData extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new AcActivityDataCreator();
        public final boolean isVia;
        public final int searchConnResFlags;

        public AcActivityData(boolean isVia, int searchConnResFlags) {
            this.isVia = isVia;
            this.searchConnResFlags = searchConnResFlags;
        }

        @Override
        public void save(ParcelWriter out, int flags) {
            out.write(this.isVia);
            out.write(this.searchConnResFlags);
        }

        public AcActivityData(ParcelReader in) {
            this.isVia = in.readBoolean();
            this.searchConnResFlags = in.readInt();
        }
    }

    /**
     * The form state kept across recreation. save and the reading constructor must list the fields
     * in the same order and with matching types. optCombId is written as an optional value so null
     * survives, and fjExtState is written with its name to pair with readParcelableWithName.
     */
    public static class SavedState extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new SavedStateCreator();
        public final String optCombId;
        public final boolean fromIsSuggestion;
        public final CrwsPlaces.CrwsObjectName from;
        public final boolean toIsSuggestion;
        public final CrwsPlaces.CrwsObjectName to;
        public final boolean isDeparture;
        public final DateTime dateTime;
        public final ApiBase.IApiParcelable fjExtState;
        public final long sessionTimeStamp;
        public final int scrollPosition;
        public final double lat;
        public final double lng;

        public SavedState(String optCombId, boolean fromIsSuggestion, CrwsPlaces.CrwsObjectName from, boolean toIsSuggestion, CrwsPlaces.CrwsObjectName to, boolean isDeparture, DateTime dateTime, ApiBase.IApiParcelable fjExtState, long sessionTimeStamp, int scrollPosition, double lat, double lng) {
            this.optCombId = optCombId;
            this.fromIsSuggestion = fromIsSuggestion;
            this.from = from;
            this.toIsSuggestion = toIsSuggestion;
            this.to = to;
            this.isDeparture = isDeparture;
            this.dateTime = dateTime;
            this.fjExtState = fjExtState;
            this.sessionTimeStamp = sessionTimeStamp;
            this.scrollPosition = scrollPosition;
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        public void save(ParcelWriter out, int flags) {
            out.writeOpt(this.optCombId);
            out.write(this.fromIsSuggestion);
            out.write(this.from, flags);
            out.write(this.toIsSuggestion);
            out.write(this.to, flags);
            out.write(this.isDeparture);
            out.write(this.dateTime);
            out.writeWithName(this.fjExtState, flags);
            out.write(this.sessionTimeStamp);
            out.write(this.scrollPosition);
            out.write(this.lat);
            out.write(this.lng);
        }

        public SavedState(ParcelReader in) {
            this.optCombId = in.readOptString();
            this.fromIsSuggestion = in.readBoolean();
            this.from = (CrwsPlaces.CrwsObjectName) in.readObject(CrwsPlaces.CrwsObjectName.CREATOR);
            this.toIsSuggestion = in.readBoolean();
            this.to = (CrwsPlaces.CrwsObjectName) in.readObject(CrwsPlaces.CrwsObjectName.CREATOR);
            this.isDeparture = in.readBoolean();
            this.dateTime = in.readDateTime();
            this.fjExtState = in.readParcelableWithName();
            this.sessionTimeStamp = in.readLong();
            this.scrollPosition = in.readInt();
            this.lat = in.readDouble();
            this.lng = in.readDouble();
        }
    }

    @Override
    public final CustomScrollView getScrollView() {
        return scrollView;
    }

    public final void updateFavHistLists() {
        // Every view after the history heading is removed before the lines are rebuilt, so
        // repeated calls do not add duplicates.
        final int histViewIndex = favHistContainer.indexOfChild(histItemsView);
        if (histViewIndex + 1 < favHistContainer.getChildCount()) {
            favHistContainer.removeViews(histViewIndex + 1, favHistContainer.getChildCount() - histViewIndex - 1);
        }

        ImmutableList list = appState.getFjParamsDb().getHistory();
        if (!list.isEmpty()) {
            histItemsView.setVisibility(View.VISIBLE);
            int idx = 0;
            final LayoutInflater inflater = LayoutInflater.from(histItemsView.getContext());
            final Iterator it = list.listIterator(0);
            while (it.hasNext()) {
                FjParamsDb.FjParam param = (FjParamsDb.FjParam)it.next();
                // idx++ >= 6 breaks on the seventh entry, so at most the six newest history lines
                // are shown.
                if (idx++ >= 6) {
                    break;
                }

                final ParamsDbLine line = (ParamsDbLine) inflater.inflate(R.layout.param_db_line, favHistContainer, false);
                favHistContainer.addView(line);
                line.setParam(param, false, isBackTicketMode(), paramViewConfig, paramChangeListener);
                line.setOnClickListener(paramsLineListener);
            }
        } else {
            histItemsView.setVisibility(View.GONE);
        }
    }

    public final void updateMenuItems() {
        // Nothing happens before the menu exists or while the fragment is hidden. Each clear item
        // is shown only when its list is non-empty.
        if (menu != null && isVisible()) {
            if (menu.findItem(R.id.remove_all_watched_journeys) != null) {
                menu.findItem(R.id.remove_all_watched_journeys).setVisible(appState.getWatchedJourneys().getItems().size() != 0);
            }
            if (menu.findItem(R.id.clear_fav) != null) {
                menu.findItem(R.id.clear_fav).setVisible(appState.getFjParamsDb().getFavorites().size() != 0);
            }
            if (menu.findItem(R.id.clear_hist) != null) {
                menu.findItem(R.id.clear_hist).setVisible(appState.getFjParamsDb().getHistory().size() != 0);
            }
            passengersMenuItem = menu.findItem(R.id.passengers);
            if(passengersMenuItem != null) {
                final View actionView = passengersMenuItem.getActionView();
                if(actionView != null){
                    actionView.setOnClickListener(new ViewClickListener(this, 0));
                    updatePassengerCount();
                }
            }
        }
    }

    public final void updatePassengerCount() {
        if (passengersMenuItem != null) {
            final View actionView = passengersMenuItem.getActionView();
            if(actionView != null) {
                TextView tv_passenger_count = actionView.findViewById(R.id.tv_passenger_count);
                // With no passengers configured, the count shows 1.
                tv_passenger_count.setText(String.valueOf(appState.getSettings().passengers != null && !appState.getSettings().passengers.items.isEmpty() ? appState.getSettings().passengers.items.size() : 1));
            }
        }
    }

    public final void setLocationFromString(String sourceString) {
        // Same parsing as in searchSavedJourney. "#loc: 50.08; 14.42 (±20 m)" gives fromLat 50.08
        // and fromLng 14.42.
        final String[] any = sourceString.replace(";", "").replace(",", ".").split("\\s");
        fromLat = Double.valueOf(any[1]);
        fromLng = Double.valueOf(any[2]);
    }

    public final void setFromName(boolean isSuggestion, CrwsPlaces.CrwsObjectName name, boolean clearTo) {
        Logger.debug("LOCATION DATA", "setFrom name: " + name.getCompoundName());

        this.fromIsSuggestion = isSuggestion;
        this.fromName = name;

        // Suggested names use the secondary text colour, and picked names use the theme's primary
        // text colour.
        fromButton.setTextColor(getResources().getColor(isSuggestion ? R.color.text_secondary_light : textColorValue.resourceId));
        LocPointEx location = locationManager.getLastLocation(getActivity());
        float accuracy = location.locPoint.isValid() ? location.accuracy : -1;
        // A "#loc:" name is shown as the "my location" text, with an accuracy taken from the
        // current last fix rather than from the name. Other names are shown without their region
        // part.
        fromButton.setText(name.getCompoundName().startsWith("#loc:") ? getResources().getString(R.string.fj_param_my_location) +
                (accuracy != -1 ? StringUtils.appendWithSuffix(new StringBuilder(" (±"), " m)", (int) accuracy) : "") : CrwsPlaces.CrwsObjectName.getNameWithoutRegion(name.getCompoundName()));
        Logger.debug("LOCATION DATA", "setFrom btnFrom text: " + fromButton.getText());
        // With clearTo, a known timetable, a non-empty name, and a destination that is empty or a
        // suggestion, a destination is proposed from favourites, history and watched journeys, in
        // that order. Searches from this place come first and offer their destination. Searches to
        // this place follow and offer their origin. An end that is a location is never proposed,
        // and the first fitting entry wins.
        if(clearTo && !TextUtils.isEmpty(combId) && name.getCompoundName().length() > 0 && ((toName.getCompoundName().length() == 0) || toIsSuggestion)){

            final ArrayList<FjParamsDb.FjParam> paramArrayList = new ArrayList<>();
            paramArrayList.addAll(appState.getFjParamsDb().getFavorites());
            paramArrayList.addAll(appState.getFjParamsDb().getHistory());
            for (WatchedJourneysDb.WatchedJourney watchedJourney : appState.getWatchedJourneys().getItems()) {
                paramArrayList.add(watchedJourney.getFjParam());
            }

            for(FjParamsDb.FjParam param : paramArrayList){
                if(param.matchesFrom(CrwsPlaces.CrwsObjectName.getListId(name.getCompoundName()),
                        combId, CrwsPlaces.CrwsObjectName.getNameWithoutRegion(name.getCompoundName()))){
                    boolean notRepeatLoc = false;
                    for (CppAcAlgClasses.CppAcSuggestion suggestion : suggestions) {
                        // Skips a location-based entry whose destination is one of the current
                        // nearby places.
                        if (DataHelpers.nameStartsWith(param.from, "#loc:") && suggestion.getName().equals(param.to.getItem().getName())) {
                            notRepeatLoc = true;
                        }
                    }
                    if (!notRepeatLoc && !DataHelpers.nameStartsWith(param.to, "#loc:")) {
                        setToName(true, new CrwsPlaces.CrwsObjectName(param.to.getItem().getName(), false));
                        return;
                    }
                }
            }

            for(FjParamsDb.FjParam param : paramArrayList){
                if(param.matchesTo(CrwsPlaces.CrwsObjectName.getListId(name.getCompoundName()),
                        combId, CrwsPlaces.CrwsObjectName.getNameWithoutRegion(name.getCompoundName()))){
                    boolean notRepeatLoc = false;
                    for (CppAcAlgClasses.CppAcSuggestion suggestion : suggestions) {
                        if (DataHelpers.nameStartsWith(param.to, "#loc:")&& suggestion.getName().equals(param.from.getItem().getName())) {
                            notRepeatLoc = true;
                        }
                    }
                    if (!notRepeatLoc && !DataHelpers.nameStartsWith(param.from, "#loc:")) {
                        setToName(true, new CrwsPlaces.CrwsObjectName(param.from.getItem().getName(), false));
                        return;
                    }
                }
            }
        }
    }

    public final void setToName(boolean isSuggestion, CrwsPlaces.CrwsObjectName name) {
        this.toIsSuggestion = isSuggestion;
        this.toName = name;

        toButton.setTextColor(getResources().getColor(isSuggestion ? R.color.text_secondary_light : textColorValue.resourceId));
        LocPointEx location = locationManager.getLastLocation(getActivity());
        float accuracy = location.locPoint.isValid() ? location.accuracy : -1;
        toButton.setText(name.getCompoundName().startsWith("#loc:") ? getResources().getString(R.string.fj_param_my_location) +
                (accuracy != -1 ? StringUtils.appendWithSuffix(new StringBuilder(" (±"), " m)", (int) accuracy) : "") : CrwsPlaces.CrwsObjectName.getNameWithoutRegion(name.getCompoundName()));
    }

    public final void setDateTime(boolean isDeparture, DateTime dateTime, boolean dateOnly) {
        // Compared before the fields are overwritten. The clear button appears for "now" only when
        // this call switched to arrival, and for any concrete time.
        boolean departureChanged = (this.isDeparture != isDeparture);
        this.isDeparture = isDeparture;
        this.dateTime = dateTime;
        this.dateOnly = dateOnly;

        StringBuilder dtString = new StringBuilder(getString(isDeparture ? R.string.departure : R.string.arrival));
        dtString.append(" ");
        if (JourneyComparator.equal(dateTime, DateConstants.EMPTY)) {
            dtString.append(getString(R.string.now));
            if(departureChanged && !isDeparture) clearDateTimeButton.setVisibility(View.VISIBLE);
            else clearDateTimeButton.setVisibility(View.GONE);
        } else {
            dtString.append(DateFormatter.format(dateTimeButton.getContext(), dateTime, !isDeparture, !dateOnly));
            clearDateTimeButton.setVisibility(View.VISIBLE);
        }
        dateTimeButton.setText(dtString.toString());
    }

    public final void applyParam(FjParamsDb.FjParam erParam, boolean applyToUI, boolean fromTo) {
        final CppDataFileClasses.CppDataFile dataFile = appState.getDataFiles().getCurrent();
        final CppDataFileClasses.CppTtInfo ttInfo = dataFile == null ? null : dataFile.getTtInfo(erParam.combId);

        // A param whose timetable is not in the current data file is ignored.
        if (ttInfo == null) return;

        // A different timetable switches settings and clears the form, keeping the date and the
        // via place.
        if (combId == null || !combId.equalsIgnoreCase(erParam.combId)) {
            combId = erParam.combId;
            appState.getSettings().setTtId(erParam.combId, erParam.ttType);
            clearSearchForm(false, false, true, false);
        }
        LocPointEx sourceLocationEx = locationManager.getLastLocation(getActivity());
        // For a location origin the coordinates come from the last fix, so runSearch need not
        // wait.
        if (DataHelpers.nameStartsWith(erParam.from, "#loc:")&& sourceLocationEx.locPoint.isValid()) {
            fromLat = sourceLocationEx.locPoint.getLat();
            fromLng = sourceLocationEx.locPoint.getLng();
        }
        Logger.debug("LOCATION DATA", "setFrom locPointEx: " + sourceLocationEx.locPoint);
        // fromTo swaps the ends, so the saved search is applied in the return direction.
        setFromName(false, new CrwsPlaces.CrwsObjectName(fromTo ? erParam.to.getItem().getName() : erParam.from.getItem().getName(), false), false);
        setToName(false, new CrwsPlaces.CrwsObjectName(fromTo ? erParam.from.getItem().getName() : erParam.to.getItem().getName(), false));

        if (applyToUI) {
            // The extended parameters are reset to the timetable defaults before the saved ones
            // are applied, so settings not present in the param do not carry over.
            extParams.setupDefaultState(combId, false);
            extParams.setupExtSettingsVisibilities(ttInfo);
            extParams.setupState(erParam.extParam);
        }
    }

    public final void updateExtParamsState(boolean updateText) {
        this.useShortExtParamsText = updateText;
        boolean open = extParams.getOpen();
        final FjParamExtParams ext = extParams;
        boolean extNotDefault;
        // Non-default means some visible control differs from its default, and hidden controls are
        // ignored. The walking box counts as default when it equals settings flag 4194304 being
        // clear, or when the sort order is 2. Agencies are looked at only when every other control
        // is at its default.
        if ((ext.viaRoot.getVisibility() != View.VISIBLE || JourneyComparator.equal(ext.viaRoot.getVisibility() == View.VISIBLE ? ext.via : CrwsPlaces.CrwsObjectName.DEFAULT,
                CrwsPlaces.CrwsObjectName.DEFAULT)) && (ext.directJourneysCheckBox.getVisibility() != View.VISIBLE || !ext.isDirectJourneysOnly(true))
                && (ext.appContext.getCommonDb().getTripSortOrder() == 2 || ext.walkingBeginningEndCheckBox.getVisibility() != View.VISIBLE || ext.appContext.getCommonDb().isFlagCleared(4194304) == ext.isWalkingBeginningEnd(true))
                && (ext.maxChangesRoot.getVisibility() != View.VISIBLE || ext.getMaxChanges(true) == 4)
                && (ext.minInterchangeTimeRoot.getVisibility() != View.VISIBLE || (ext.minInterchangeTimeRoot.getVisibility() == View.VISIBLE ? ext.minInterchangeTime : -1) < 0)
                && (ext.noReservationCheckBox.getVisibility() != View.VISIBLE || !ext.isNoReservationRequired(true)) && (ext.barrierlessCheckBox.getVisibility() != View.VISIBLE || !ext.isBarrierlessJourneys(true))
                && (ext.lowFloorCheckBox.getVisibility() != View.VISIBLE || !ext.isLowFloorVehicles(true)) && (ext.bikesCheckBox.getVisibility() != View.VISIBLE || !ext.isBikes(true))
                && (ext.childrenCheckBox.getVisibility() != View.VISIBLE || !ext.isChildren(true)) && (ext.vehiclesRoot.getVisibility() != View.VISIBLE || ext.getVehicles(true).size() <= 0)) {
            if (ext.agenciesRoot.getVisibility() == View.VISIBLE) {
                ext.getAgencies(true);
                extNotDefault = ext.getAgencies(true).names.size() > 0;
            } else {
                extNotDefault = false;
            }
        } else {
            extNotDefault = true;
        }

        int arrowOpenIcon = R.drawable.content_ic_arrow_up;
        int arrowCloseIcon = R.drawable.content_ic_arrow_down;

        if (extNotDefault) {
            arrowOpenIcon = R.drawable.content_ic_arrow_up_active;
            arrowCloseIcon = R.drawable.content_ic_arrow_down_active;
        }

        extParamsIcon.setImageResource(open ? arrowOpenIcon : arrowCloseIcon);
        if (extNotDefault) {
            // mutate() keeps the tint on this icon's drawable instead of on the state other views
            // share. The icon is red for non-default settings and the primary colour otherwise.
            extParamsIcon.getDrawable().mutate().setColorFilter(ContextCompat.getColor(appState.context, R.color.red_3), PorterDuff.Mode.SRC_IN);
        } else {
            extParamsIcon.getDrawable().mutate().setColorFilter(ContextCompat.getColor(appState.context, primaryColorValue.resourceId), PorterDuff.Mode.SRC_IN);
        }

        // Collapsed, the button names the single changed setting, with character 0xA0 (no-break
        // space) replaced and the text trimmed. Several changes show a "more" text, short when
        // updateText is set. Expanded, it shows the plain title.
        if (!open) {
            ArrayList<String> changedSettingsNames = extParams.getTitlesForNonDefaultExtSettings();

            if (changedSettingsNames.size() == 1) {
                extParamsButton.setText(changedSettingsNames.get(0).replace((char) 0xA0, ' ').trim());
            } else if (changedSettingsNames.size() > 1) {
                extParamsButton.setText(updateText ? R.string.fj_param_ext_params_more_short : R.string.fj_param_ext_params_more);
            } else {
                extParamsButton.setText(R.string.fj_param_ext_params);
            }
        } else {
            extParamsButton.setText(R.string.fj_param_ext_params);
        }

        if (extNotDefault) {
            clearExtParamsButton.setVisibility(View.VISIBLE);
        } else {
            clearExtParamsButton.setVisibility(View.GONE);
        }
    }
}
