/*
 * Shows one journey connection inside the main activity. Its trips appear as swipeable pagers of
 * alternative trains, followed by transfers, traffic restrictions, notes, carriers, fares,
 * emissions and a buy-ticket button with a live price. The fragment's state arrives as a
 * FjDetailState kept in StateIdStore and the view model. onViewCreated turns it back into fields,
 * and saveState writes it back when the fragment is hidden or saved. Network work runs as named
 * tasks on the activity's TaskFragment, and onTaskCompleted dispatches each result by task id into
 * connectionInfo, connectionParam or priceOffer before renderContent rebuilds the views. A Handler
 * tick, the swipe gesture and the menu refresh the connection, and a price request follows once a
 * connection is loaded.
 */
package cz.welnorex.jizdnirady.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Keep;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.DataChangeListener;
import parcel.ParcelReader;

import callbacks.FjDetailCallback;

import collect.ImmutableList;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.AddWatchedJourneyActivity;
import cz.welnorex.jizdnirady.activity.HelpActivity;
import cz.welnorex.jizdnirady.activity.JourneyMapActivity;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.activity.PassengersActivity;
import cz.welnorex.jizdnirady.activity.ShareDialogActivity;
import cz.welnorex.jizdnirady.activity.TransferDescriptionActivity;
import cz.welnorex.jizdnirady.activity.WebActivity;
import cz.welnorex.jizdnirady.activity.WebLocalActivity;
import cz.welnorex.jizdnirady.activity.base.BaseActivity;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.common.ShortcutHelper;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsDepartures;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.crws.CrwsRestrictions;
import cz.welnorex.jizdnirady.crws.CrwsTrains;
import cz.welnorex.jizdnirady.crws.CrwsTransportInfo;
import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.db.SavedJourney;
import cz.welnorex.jizdnirady.db.WatchedJourneysDb;
import cz.welnorex.jizdnirady.dialog.BatteryOptimizationDialog;
import cz.welnorex.jizdnirady.dialog.CannotBuyTicketDialog;
import cz.welnorex.jizdnirady.dialog.CannotBuyTicketRetryDialog;
import cz.welnorex.jizdnirady.dialog.ConnectionReleasedDialog;
import cz.welnorex.jizdnirady.dialog.DialogsFragmentHolder;
import cz.welnorex.jizdnirady.dialog.GymEmissionsDialog;
import cz.welnorex.jizdnirady.dialog.LegendDialog;
import cz.welnorex.jizdnirady.dialog.NotificationRationaleDialog;
import cz.welnorex.jizdnirady.dialog.TicketPartRouteDialog;
import cz.welnorex.jizdnirady.esws.EswsBase;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.esws.EswsPrefs;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskFragment;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.service.PrefsManagerService;
import cz.welnorex.jizdnirady.style.CustomHtml;
import cz.welnorex.jizdnirady.view.CustomViewPager;
import cz.welnorex.jizdnirady.view.DetailNote;
import cz.welnorex.jizdnirady.view.DotLineView;
import cz.welnorex.jizdnirady.view.FjDetailTrip;
import cz.welnorex.jizdnirady.view.GYMEmissionsLine;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

import app.util2.DetailNoteUtils;
import app.util2.IdosLinks;
import app.util2.RestrictionFormatter;
import app.util2.TextHelper;
import app.util2.TicketText;
import app.util2.TimeFormat;

import helper.EmissionsCalculator;
import layout.LayoutUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.navigation.BaseNavigationFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.state2.FjDetailState;
import app.state2.TransferDescriptionRequest;
import app.state2.TripDetailParam;

import store.StateIdStore;

import time.DateInterval;
import time.DateTime;

import app.util.DimensionUtils;
import app.util.Logger;
import app.util.SdkVersion;
import util.TagUtils;
import app.util.TimeConstants;

import app.state.TicketsViewModel;

public class FjDetailFragment
	extends BaseNavigationFragment
	implements TaskCallback, CannotBuyTicketDialog.OkListener, ConnectionReleasedDialog.ConnectionReleasedListener, CannotBuyTicketRetryDialog.RetryListener
{
	public static final String TAG = "FjDetailFragment";

	/**
	 * Task ids passed to taskFragment, on which onTaskCompleted dispatches. Every task is started
	 * with taskTag except the favourite deletion, which is started with a null tag.
	 */
	private static final String TASK_GET_CONNECTION_AUX_DESC = "TASK_GET_CONNECTION_AUX_DESC";
	private static final String TASK_MAP_CONNECTION_AUX_DESC = "TASK_MAP_CONNECTION_AUX_DESC";
	private static final String TASK_GET_CONNECTION = "TASK_GET_CONNECTION";
	private static final String TASK_GET_CONNECTION_WITH_PRICE_REQUEST = "TASK_GET_CONNECTION_WITH_PRICE_REQUEST";
	private static final String TASK_GET_TRAIN_ALTERNATIVES = "TASK_GET_TRAIN_ALTERNATIVES";
	private static final String TASK_ADD_TO_BASKET = "TASK_ADD_TO_BASKET";
	private static final String TASK_DELETE_PREFS_FAVORITE = "TASK_DELETE_PREFS_FAVORITE";

	/**
	 * Bundle flag that refreshConnection sets when it has to go through loadConnection. If the
	 * mapping then fails, the presence of this key makes onTaskCompleted report the error even
	 * though showErrorOnFail is false.
	 */
	public static final String BUNDLE_MANUAL_REFRESH = "BUNDLE_MANUAL_REFRESH";
	/**
	 * Bundle key with the pager index of a tapped trip. Once loadConnection has mapped the
	 * connection, onTaskCompleted reads it and opens that trip's detail.
	 */
	public static final String BUNDLE_TRIP_IND = "BUNDLE_TRIP_IND";
	/**
	 * Bundle flag that tells onTaskCompleted whether TASK_GET_CONNECTION came from the periodic
	 * tick. Failures of ticks are not reported, so a flaky network does not flood the user with
	 * messages.
	 */
	public static final String BUNDLE_AUTOMATIC_REFRESH = "automaticRefresh";

	@Keep
	public static class FjDetailActivityParam extends ApiBase.ApiParcelable
	{
		public final CrwsConnections.CrwsGetConnectionWithPriceRequestParam optParam;
		public final JourneyMapActivity.JourneyMapConnIdsList optConnIdsList;
		public final FjParamsDb.FjParam fjParam;
		public final String auxDesc;
		public final boolean isArr;
		public final DateTime normalIntervalStart;

		public FjDetailActivityParam(CrwsConnections.CrwsGetConnectionWithPriceRequestParam optParam, JourneyMapActivity.JourneyMapConnIdsList optConnIdsList, FjParamsDb.FjParam fjParam, String auxDesc, boolean isArr, DateTime normalIntervalStart)
		{
			this.optParam = optParam;
			this.optConnIdsList = optConnIdsList;
			this.fjParam = fjParam;
			this.auxDesc = auxDesc;
			this.isArr = isArr;
			this.normalIntervalStart = normalIntervalStart;
		}

		/**
		 * Writes the fields in exactly the order the ParcelReader constructor reads them. The
		 * three optional objects go through writeOpt, so null survives the round trip. A new field
		 * must be added at the same position on both sides, or every later field is read shifted.
		 */
		@Override
		public void save(ApiDataWriter wr, int flags)
		{
			wr.writeOpt(optParam, flags);
			wr.writeOpt(optConnIdsList, flags);
			wr.writeOpt(fjParam, flags);
			wr.write(auxDesc);
			wr.write(isArr);
			wr.write(normalIntervalStart);
		}

		/**
		 * Reads back in save order. readOptObject pairs with writeOpt and gives null wherever null
		 * was written, so optParam and optConnIdsList are null for a detail built only from stored
		 * journeys.
		 */
		public FjDetailActivityParam(ParcelReader pr)
		{
			this.optParam = pr.readOptObject(CrwsConnections.CrwsGetConnectionWithPriceRequestParam.CREATOR);
			this.optConnIdsList = pr.readOptObject(JourneyMapActivity.JourneyMapConnIdsList.CREATOR);
			this.fjParam = pr.readOptObject(FjParamsDb.FjParam.CREATOR);
			this.auxDesc = pr.readString();
			this.isArr = pr.readBoolean();
			this.normalIntervalStart = pr.readDateTime();
		}

		/**
		 * Creator handed to readers that rebuild the param from a parcel. readFrom delegates to
		 * the reading constructor, so both must change together.
		 */
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public FjDetailActivityParam readFrom(ParcelReader pr)
			{
				return new FjDetailActivityParam(pr);
			}

			@Override
			public FjDetailActivityParam[] newArray(int size)
			{
				return new FjDetailActivityParam[size];
			}
		};
	}

	/**
	 * Created by scheduleRefresh. The runnable calls autoRefreshTick, which posts itself again
	 * after the configured interval, and onFragmentHidden removes the pending callback. A
	 * successful mapping only starts the loop while the handler is still null, which keeps it from
	 * being started twice that way.
	 */
	public Handler refreshHandler;
	public Runnable refreshRunnable;

	/**
	 * Parts of the buy-ticket button. renderBuyPrice, showBuyLoading and showBuyDisabled switch
	 * their visibility and tint between the price, spinner, warning and disabled looks.
	 */
	public ImageView buyWarningIcon;
	public TextView buyPriceText;
	public ProgressBar buyProgressBar;
	public View buyPriceArea;
	public View buyDivider;
	public ImageView buyMoreIcon;
	/**
	 * Header and divider views of the static sections. The header text views mark where a
	 * section's inserted notes start, and the next section's divider marks where they end. The
	 * render methods remove and insert notes strictly between these markers.
	 */
	public View trafficDivider;
	public TextView trafficRestrictionsText;
	public View importantNotesDivider;
	public TextView importantNotesText;
	public View agenciesDivider;
	public TextView agenciesText;
	public View fareDivider;
	public View fareText;
	public ViewGroup fareRoot;
	public LinearLayout gymEmissionsRoot;
	public View fragmentRoot;

	/**
	 * Passengers priced by the current offer. onViewCreated builds them from CommonDb, and
	 * onFragmentShown compares them with CommonDb again to detect edits made on other screens.
	 */
	public List<CommonDb.Passenger> passengers;
	/**
	 * Parallel stacks kept by applyPassengers. Entry i of basketStack is the price offer that was
	 * loaded for the passenger list at entry i of passengerGroups, so both lists must always be
	 * pushed and removed at the same index.
	 */
	public List<EswsBasket.EswsBasketOffersInfo> basketStack;
	public List<List> passengerGroups;

	/**
	 * Shared task runner and the tag that scopes this fragment's tasks. Both are assigned at the
	 * start of onViewCreated, before any task is started or checked.
	 */
	public TaskFragment taskFragment;
	public String taskTag;
	/**
	 * Starts AddWatchedJourneyActivity from addToWatchedJourneys. The result is routed to
	 * onTripResult.
	 */
	public ActivityResultLauncher tripLauncher;
	public DialogsFragmentHolder dialogs;
	public FjDetailCallback fjDetailCallback;

	/**
	 * View model holding the FjDetailState. onViewCreated reads the state from it, and saveState
	 * writes the fields back into the same object and hands it to the view model.
	 */
	public TicketsViewModel viewModel;
	public FjDetailState state;

	public CommonApplication globalContext;
	public DialogsFragmentHolder errorDialogs;
	public CppDataFileClasses.CppDataFile cppDataFile;
	public FjDetailActivityParam activityParam;
	public WatchedJourneysDb.WatchedJourney watchedJourney;
	public SavedJourney savedJourney;
	public CrwsConnections.CrwsGetConnectionWithPriceRequestParam connectionParam;
	public JourneyMapActivity.JourneyMapConnIdsList connIdsList;
	public CrwsConnections.CrwsConnectionInfo connectionInfo;
	public String auxDesc;
	public String combId;
	public SwipeRefreshLayout swipeRefresh;
	public FjParamsDb.FjParam fjParam;
	public ImageView delayIndicator;
	/**
	 * Set by restoreFromStorage when no saved journey exists and a load is needed instead. A
	 * failed mapping then shows a message and closes the fragment, because there is nothing to
	 * display.
	 */
	public boolean showErrorOnFail;
	public TextView headerLeftText;
	/**
	 * True while the connection shown comes from a stored watched or saved journey rather than a
	 * live request. It blocks price requests and the buy button, and it turns off the freshness
	 * flag of trip pages. A successful mapping clears it.
	 */
	public boolean restoredFromStorage;
	/**
	 * Cached reference day for relative times. getNormalInterval fills it lazily, and a successful
	 * mapping sets it back to null so it is derived again from the new data.
	 */
	public DateInterval normalInterval;
	public TextView headerRightText;
	public View progressBar;
	public CommonDb.Ticket ticket;
	public ScrollView scrollView;
	public ViewGroup rootContent;
	public EswsBasket.EswsBasketOffersInfo priceOffer;
	public List<ViewPager> tripPagers;
	public ViewGroup buyTicketLayout;
	/**
	 * True while any trip pager is being dragged. canSwipeRefresh returns its negation, so
	 * pull-to-refresh does not start in the middle of a horizontal swipe.
	 */
	public boolean pagerScrolling;
	public View buyTicketWrapper;
	public TypedValue textColorValue;
	public ImageView basketIcon;
	public TypedValue primaryColorValue;
	public TextView buyLabel;
	public ImageView thereAndBackIcon;
	/**
	 * Aux descriptions of trips whose intermediate stops are expanded. Trip pages read it to open
	 * already expanded, and saveState copies it into a new set, so it must be non-null by then;
	 * onViewCreated guarantees this.
	 */
	public Set<String> auxDescSet;

	/**
	 * Centre-page trip views of the current render. renderContent replaces the list,
	 * instantiateItem adds each page at position 7, and collectAuxDescs reads the list.
	 */
	public ArrayList<FjDetailTrip> trips = new ArrayList<FjDetailTrip>();
	public boolean fromWatched = false;
	public boolean fromConnectionInfo = false;
	/**
	 * Set when connection data came from saved state or storage. onViewCreated then renders at
	 * once instead of waiting for a task to finish.
	 */
	public boolean stateRestored = false;
	public boolean returnTrip = false;
	/**
	 * Limits the alternative-connection hint to the first alternatives request of this fragment
	 * instance.
	 */
	public boolean alternativeHintShown = false;
	/**
	 * Elapsed-realtime stamp of the last accepted buy tap. onBuyDebounce compares against it to
	 * drop taps that come within one second.
	 */
	public long lastClickTime = 0;
	/**
	 * Currency value written into the price request JSON by requestPriceOffer.
	 */
	public int currency = 0;

	/**
	 * Registered in the constructor, because the Activity Result API requires registration before
	 * the fragment is created. The result goes to onPermissionResult.
	 */
	public ActivityResultLauncher permissionLauncher;
	/**
	 * These listeners are registered in onFragmentShown and unregistered in onFragmentHidden. The
	 * two database receivers invalidate the options menu, so the favourite and watched icons
	 * follow changes made elsewhere.
	 */
	public final DataChangeListener dataListener;
	public final FjParamsDb.ChangeReceiver paramsListener;
	public final WatchedJourneysDb.ActionReceiver journeysListener;

	/**
	 * Stores the full FjDetailState in StateIdStore and puts only its id into the arguments.
	 * onCreate passes these arguments to the view model factory, and onViewCreated then reads the
	 * state back from the view model.
	 */
	public static FjDetailFragment newInstance(String auxDesc, FjParamsDb.FjParam fjParam, boolean fromWatched, boolean fromConnectionInfo, boolean returnTrip, EswsBasket.EswsBasketOffersInfo body, CrwsConnections.CrwsConnectionInfo connInfo)
	{
		FjDetailState state = new FjDetailState(auxDesc, fjParam, fromWatched, fromConnectionInfo, returnTrip, body, connInfo);
		String stateId = StateIdStore.INSTANCE.put(state);
		FjDetailFragment frag = new FjDetailFragment();
		Bundle b = new Bundle();
		b.putString("state_id", stateId);
		frag.setArguments(b);
		return frag;
	}

	/**
	 * Same pattern as newInstance, but the state is built for a ticket flow from an existing
	 * activity parameter, the ticket and its offer.
	 */
	public static FjDetailFragment newInstanceForTicket(boolean returnTrip, CommonDb.Ticket ticket, EswsBasket.EswsBasketOffersInfo body, boolean isArr, FjDetailActivityParam activityParam)
	{
		FjDetailState state = new FjDetailState(activityParam, isArr, returnTrip, ticket, body);
		String stateId = StateIdStore.INSTANCE.put(state);
		FjDetailFragment frag = new FjDetailFragment();
		Bundle b = new Bundle();
		b.putString("state_id", stateId);
		frag.setArguments(b);
		return frag;
	}

	/**
	 * Creates the permission launcher and the three listeners, so the final fields are set before
	 * any lifecycle callback can register or use them.
	 */
	public FjDetailFragment()
	{
		permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> onPermissionResult(result));

		dataListener = new DataChangeListener()
		{
			@Override
			public void onDataChanged()
			{
				// On a data change the header and every trip page are drawn again, so relative
				// times and delays stay current. If the first train has departed meanwhile, the
				// buy button is switched off.
				renderHeader();
				notifyTripPagers();
				if (connectionInfo != null && connectionInfo.getBuyTicketType() != 0 && isDeparted())
				{
					showBuyDisabled();
				}
			}
		};

		paramsListener = new FjParamsDb.ChangeReceiver()
		{
			@Override
			public void onChanged()
			{
				mainActivity.supportInvalidateOptionsMenu();
			}
		};

		journeysListener = new WatchedJourneysDb.ActionReceiver()
		{
			@Override
			public void onAction()
			{
				mainActivity.supportInvalidateOptionsMenu();
			}
		};
	}

	/**
	 * Copies every restorable field into the shared state and marks it initialized, which makes
	 * the next onViewCreated take its full-restore branch. Nothing is saved while viewModel or
	 * state is still null, that is before onViewCreated has run.
	 */
	private void saveState()
	{
		if (viewModel != null && state != null)
		{
			state.setActivityParam(activityParam);
			state.setWatchedJourney(watchedJourney);
			state.setConnectionParam(connectionParam);
			state.setConnIdsList(connIdsList);
			state.setConnectionInfo(connectionInfo);
			state.setPriceOffer(priceOffer);
			state.setAuxDesc(auxDesc);
			state.setFjParam(fjParam);
			state.setFromWatched(fromWatched);
			state.setFromConnectionInfo(fromConnectionInfo);
			state.setExpandedAuxDescs(new HashSet<>(auxDescSet));
			// The scroll offset is stored so that onViewCreated can post restoreScroll once the
			// rebuilt layout is measured.
			state.setScrollY(scrollView != null ? scrollView.getScrollY() : 0);
			state.setRestoredFromStorage(restoredFromStorage);
			state.setReturnTrip(returnTrip);
			state.setTicket(ticket);
			state.setInitialized(true);
			viewModel.saveState(state);
		}
	}

	/**
	 * Stops the refresh spinner and cancels the connection, mapping, basket and price tasks under
	 * this fragment's tag. TASK_GET_TRAIN_ALTERNATIVES and TASK_DELETE_PREFS_FAVORITE keep
	 * running.
	 */
	private void cancelTasks()
	{
		swipeRefresh.setRefreshing(false);
		taskFragment.cancelTask(TASK_GET_CONNECTION, taskTag);
		taskFragment.cancelTask(TASK_GET_CONNECTION_AUX_DESC, taskTag);
		taskFragment.cancelTask(TASK_MAP_CONNECTION_AUX_DESC, taskTag);
		taskFragment.cancelTask(TASK_ADD_TO_BASKET, taskTag);
		taskFragment.cancelTask(TASK_GET_CONNECTION_WITH_PRICE_REQUEST, taskTag);
	}

	// appends the differing prices and tariffs of the other price variants to the given builders
	public static void appendPriceVariants(ImmutableList<CrwsConnections.CrwsPriceInfo> prices, int sectionIndex, int priceIndex, String price, String priceDest, StringBuilder priceVariants, StringBuilder destVariants)
	{
		// Variant 0 is the base shown in the row, so the comparison starts at 1. Example: variant
		// prices 100, 80 and 100 with base 100 give priceVariants " / 80". Equal values among the
		// later variants are each appended, so 80 and 80 would give " / 80 / 80".
		for (int i = 1; i < prices.size(); i++)
		{
			// A variant with fewer sections or subsections than the base is skipped rather than
			// indexed out of range.
			if (prices.get(i).getSections().size() > sectionIndex)
			{
				CrwsConnections.CrwsSectionPriceInfo section = prices.get(i).getSections().get(sectionIndex);
				if (section.getPrices().size() > priceIndex)
				{
					CrwsConnections.CrwsSubsectionPriceInfo subsection = section.getPrices().get(priceIndex);
					if (!TextUtils.equals(price, subsection.getPrice()))
					{
						priceVariants.append(" / ");
						priceVariants.append(subsection.getPrice());
					}
					// Tariff names are compared and appended independently of prices, so one
					// variant may add text to only one of the two builders.
					if (!TextUtils.equals(priceDest, subsection.getPriceDest()))
					{
						destVariants.append(" / ");
						destVariants.append(subsection.getPriceDest());
					}
				}
			}
		}
	}

	@Override
	public int getTitleResId()
	{
		return R.string.fj_detail_title;
	}

	/**
	 * Action id 32 first stops running tasks and then toggles the watched state, and id 1024 opens
	 * the help page. Other ids do nothing.
	 */
	public void handleAction(int actionId)
	{
		if (actionId == 32)
		{
			cancelTasks();
			toggleWatchedJourney();
			return;
		}
		if (actionId == 1024)
		{
			startActivity(HelpActivity.createIntent(context, "spojeni"));
		}
	}

	/**
	 * Removes the connection from watched journeys when it is already there; otherwise it adds it
	 * after permission, count and time checks. Adding needs auxDesc. When that is empty, it is
	 * fetched with TASK_GET_CONNECTION_AUX_DESC behind a progress dialog, and onTaskCompleted then
	 * calls addToWatchedJourneys.
	 */
	public void toggleWatchedJourney()
	{
		// When the navigation has item 32 selected, the navigation is reset and hint 32 is
		// recorded as shown.
		if (mainActivity.getSelectedMenuItemId() == 32)
		{
			resetNavigation();
			globalContext.getCommonDb().setHintShown(32);
		}

		// On Android 13 and later the notification permission comes first. The launcher's result
		// calls back into this method through onPermissionResult, so nothing else happens in this
		// pass.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED))
		{
			if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
			{
				NotificationRationaleDialog.newInstance().show(mainActivity.getSupportFragmentManager(), "PostNotificationRationaleDialog");
				return;
			}
			permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
			return;
		}

		if (connectionInfo != null)
		{
			WatchedJourneysDb.WatchedJourney existing = globalContext.getWatchedJourneysDb().find(connectionInfo);
			if (existing != null)
			{
				globalContext.getWatchedJourneysDb().remove(existing.getAuxDesc(), true);
				watchedJourney = null;
				mainActivity.supportInvalidateOptionsMenu();
				showMessage(getString(R.string.fj_detail_watched_journey_removed), Toast.LENGTH_SHORT);
				// The tracked value tells the outcomes apart: 0 for removal, and below 1 for add,
				// 2 for the limit reached and 3 for too late.
				globalContext.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "WatchJourney", 0L);
			}
			else
			{
				// At most six journeys can be watched. The ^d^ placeholder in the message is
				// replaced by that number.
				if (globalContext.getWatchedJourneysDb().getItems().size() >= 6)
				{
					dialogs.showError(getString(R.string.fj_detail_too_many_watched_journeys).replace("^d^", String.valueOf(6)), CustomApplication.getDialogAccentColor(), CustomApplication.getDialogTextColor(), CustomApplication.getDialogBackgroundColor(), CustomApplication.getDialogButtonColor());
					globalContext.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "WatchJourney", 2L);
				}
				else if (connectionInfo.getArrDateTime().plusMinutes(120).isBeforeNow())
				{
					dialogs.showError(getString(R.string.fj_detail_cant_add_watched_journey_after_arr), CustomApplication.getDialogAccentColor(), CustomApplication.getDialogTextColor(), CustomApplication.getDialogBackgroundColor(), CustomApplication.getDialogButtonColor());
					globalContext.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "WatchJourney", 3L);
				}
				else
				{
					if (TextUtils.isEmpty(auxDesc))
					{
						// A second tap while the aux-desc request runs starts nothing. A null
						// connectionParam leaves nothing to request from, so the tap is ignored.
						if (!taskFragment.isTaskRunning(TASK_GET_CONNECTION_AUX_DESC, taskTag) && connectionParam != null)
						{
							CrwsConnections.CrwsGetConnectionAuxDescParam param = new CrwsConnections.CrwsGetConnectionAuxDescParam(connectionParam.getCombId(), connectionParam.getHandle(), connectionParam.getConnId());
							dialogs.showProgress(getString(R.string.loading));
							taskFragment.startTask(TASK_GET_CONNECTION_AUX_DESC, param, null, true, taskTag);
						}
					}
					else
					{
						addToWatchedJourneys();
					}
				}
			}
		}
	}

	/**
	 * Starts the periodic refresh only for searches dated within one day either side of now, and
	 * only when the auto-refresh mode is not 0. For example, at 12:00 a search dated 20 hours
	 * ahead qualifies and one dated 30 hours ahead does not.
	 */
	public final void scheduleRefresh()
	{
		DateTime now = new DateTime();
		if (activityParam != null && activityParam.fjParam != null && activityParam.fjParam.getDateTime().isAfter(now.minusDays(1)) && activityParam.fjParam.getDateTime().isBefore(now.plusDays(1)) && globalContext.getCommonDb().getAutoRefreshMode() != 0)
		{
			refreshHandler = new Handler();
			refreshRunnable = () -> autoRefreshTick();
			// Running the runnable directly makes the first tick happen now. Each tick then posts
			// the next one itself.
			refreshRunnable.run();
		}
	}

	/**
	 * Ignored while TASK_GET_CONNECTION runs, and then no tracking event is sent either. With a
	 * known request the connection is fetched again. Without one, the aux description is mapped
	 * first through loadConnection, flagged as manual so that failures are shown.
	 */
	public final void refreshConnection(boolean isSwipe, boolean isTick)
	{
		if (!taskFragment.isTaskRunning(TASK_GET_CONNECTION, taskTag))
		{
			if (connectionParam != null)
			{
				swipeRefresh.setRefreshing(true);

				Bundle b = new Bundle();
				b.putBoolean(BUNDLE_AUTOMATIC_REFRESH, isTick);
				taskFragment.startTask(TASK_GET_CONNECTION, connectionParam, b, true, taskTag);
			}
			else
			{
				Bundle b = new Bundle();
				b.putBoolean(BUNDLE_MANUAL_REFRESH, true);
				loadConnection(b);
			}
			// Swipes are tracked as "Swipe"; menu refreshes and automatic ticks pass isSwipe false
			// and are tracked as taps.
			if (isSwipe)
			{
				globalContext.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "Swipe", "Update", 0L);
				return;
			}
			globalContext.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Update", 0L);
		}
	}

	/**
	 * Rebuilds everything that derives from connectionInfo. All views before buyTicketWrapper form
	 * the per-render trip area: transfer rows, no-follow markers and pagers, each inserted at the
	 * wrapper's index. They are removed first so repeated renders do not pile up copies. With no
	 * connection yet, only the progress bar shows.
	 */
	public final void renderContent()
	{
		if (isAdded() && getActivity() != null)
		{
			rootContent.removeViews(0, rootContent.indexOfChild(buyTicketWrapper));

			trips = new ArrayList<FjDetailTrip>();

			if (connectionInfo == null)
			{
				progressBar.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				swipeRefresh.setRefreshing(false);
				headerLeftText.setText("");
				headerRightText.setText("");
				return;
			}

			progressBar.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			// The spinner stays on only while a connection fetch or mapping is still running, for
			// example when stored data is drawn during a refresh.
			swipeRefresh.setRefreshing(taskFragment.isTaskRunning(TASK_GET_CONNECTION, taskTag) || taskFragment.isTaskRunning(TASK_MAP_CONNECTION_AUX_DESC, taskTag));

			CrwsConnections.CrwsConnectionInfo info = connectionInfo;

			// renderTrains comes first because it rebuilds tripPagers and decides the buy state.
			// Each section method that follows clears its own old notes before adding new ones.
			renderHeader();
			renderTrains(info);
			renderRestrictions(info);
			renderImportantNotes(info);
			renderAgencies(info);
			renderPrices(info);
			renderEmissions(info);
		}
	}

	public final void renderEmissions(CrwsConnections.CrwsConnectionInfo info)
	{
		if (!LayoutUtils.isGymEmissionsAvailable(context))
			return;
		// Emissions are shown while bit 0x100000 of the settings flags is clear (the Settings row),
		// never for Czech or Slovak.
		if (globalContext.getCommonDb().isFlagClear(0x100000) && !"cs".equals(Locale.getDefault().getLanguage()) && !"sk".equals(Locale.getDefault().getLanguage()))
		{
			// The first two children (title and divider) are fixed; the rides, dividers and the
			// summary of an earlier render are removed.
			gymEmissionsRoot.removeViews(2, gymEmissionsRoot.getChildCount() - 2);
			long totalEmissions = 0L;
			// Each ride's emissions come from its train data info id and its ride length in whole
			// minutes. For example, 10:05 to 10:50 gives 45 minutes. Rides that yield zero add
			// neither a line nor a divider.
			for (int trainIndex = 0; trainIndex < info.getTrains().size(); trainIndex++)
			{
				CrwsConnections.CrwsConnectionTrainInfo train = info.getTrains().get(trainIndex);
				long duration = train.getDateTime2().getMillis() - train.getDateTime1().getMillis();
				long emissions = EmissionsCalculator.calculate(train.getTrainData().getInfo().getId(), TimeUnit.MILLISECONDS.toMinutes(duration));
				if (emissions > 0L)
				{
					totalEmissions += emissions;
					GYMEmissionsLine line = (GYMEmissionsLine) getLayoutInflater().inflate(R.layout.gym_emissions_line, rootContent, false);
					line.setTrip(train);
					// A divider goes before each ride but the first train's.
					if (trainIndex > 0)
						gymEmissionsRoot.addView(inflateEmissionsDivider());
					gymEmissionsRoot.addView(line);
				}
			}
			// Without any ride's emissions the block stays hidden.
			if (totalEmissions == 0L)
			{
				gymEmissionsRoot.setVisibility(View.GONE);
				return;
			}
			// The summary note follows a final divider and shows the total. Its margins are set on
			// the layout params produced by inflating against rootContent.
			gymEmissionsRoot.setVisibility(View.VISIBLE);
			gymEmissionsRoot.addView(inflateEmissionsDivider());
			DetailNote note = (DetailNote) getLayoutInflater().inflate(R.layout.detail_note, rootContent, false);
			note.setIcon(R.drawable.content_ic_detail_bullet, false);
			note.getIcon().getDrawable().mutate().setColorFilter(ContextCompat.getColor(context, R.color.green_2), PorterDuff.Mode.SRC_IN);
			note.setText(getString(R.string.gym_emissions_summary, totalEmissions));
			((LinearLayout.LayoutParams) note.getLayoutParams()).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, getResources().getDisplayMetrics());
			((LinearLayout.LayoutParams) note.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.margin_vert_small_normal);
			gymEmissionsRoot.addView(note);
			return;
		}
		gymEmissionsRoot.setVisibility(View.GONE);
	}

	/**
	 * Inflates against gymEmissionsRoot without attaching, so the layout params exist and the
	 * margin cast works. The divider is indented by the column width and spaced like the notes.
	 */
	public final View inflateEmissionsDivider()
	{
		View divider = getLayoutInflater().inflate(R.layout.divider_hor_thin, gymEmissionsRoot, false);
		((ViewGroup.MarginLayoutParams) divider.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.column_width_small_normal);
		((ViewGroup.MarginLayoutParams) divider.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.margin_vert_small_normal);
		return divider;
	}

	/**
	 * Fills the header with the first train's relative departure and the journey length and
	 * distance, and it colours the delay dot. The delay is added only when the setting is on and
	 * the train has not yet left with it. Example: planned 10:00 with delay 5 shows 10:05 with the
	 * dot at 10:03; at 10:06 the train counts as departed, so 10:00 shows without the dot.
	 */
	public final void renderHeader()
	{
		if (connectionInfo != null && isAdded())
		{
			boolean delayLabel = false;
			DateTime depDateTime = connectionInfo.getTrains().get(0).getDateTime1().plusMinutes(globalContext.getCommonDb().isIncludeDelay() && connectionInfo.getTrains().get(0).hasDelay() ? connectionInfo.getTrains().get(0).getDelay() : 0);
			if (depDateTime.isBeforeNow())
			{
				delayLabel = true;
			}
			Spanned headerLeftStr = CustomHtml.fromHtml(context, TimeFormat.formatRelativeTime(context, connectionInfo.getTrains().get(0).getDateTime1().plusMinutes(globalContext.getCommonDb().isIncludeDelay() && connectionInfo.getTrains().get(0).hasDelay() && !delayLabel ? connectionInfo.getTrains().get(0).getDelay() : 0), false, getNormalInterval(), false, true));
			headerLeftText.setText(headerLeftStr);
			// The delay colour counts as fresh when the first train's timestamp is less than
			// 300000 ms (five minutes) old.
			int delayColor = CustomHtml.getDelayColor(context, connectionInfo.getTrains().get(0), connectionInfo.getTrains().get(0).getDelay(), connectionInfo.getTrains().get(0).getDelayText(), connectionInfo.getTrains().get(0).getTimestamp() + 300000L > System.currentTimeMillis(), globalContext.isDarkTheme());
			if (globalContext.getCommonDb().isIncludeDelay() && !delayLabel)
			{
				delayIndicator.setVisibility(View.VISIBLE);
				int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, getResources().getDisplayMetrics());
				headerLeftText.setPadding(paddingLeft, 0, headerLeftText.getPaddingRight(), 0);
				// A known delay (0 or more) or any delay text colours the dot; otherwise it is
				// grey.
				if (connectionInfo.getTrains().get(0).getDelay() > -1 || !connectionInfo.getTrains().get(0).getDelayText().isEmpty())
				{
					delayIndicator.getDrawable().mutate().setColorFilter(delayColor, PorterDuff.Mode.SRC_IN);
				}
				else
				{
					delayIndicator.getDrawable().mutate().setColorFilter(ContextCompat.getColor(context, R.color.text_secondary_light), PorterDuff.Mode.SRC_IN);
				}
			}
			else
			{
				delayIndicator.setVisibility(View.GONE);
				headerLeftText.setPadding(0, 0, headerLeftText.getPaddingRight(), 0);
			}

			// Tapping the left header flips the include-delay setting. The toast is chosen from
			// the value before the flip, so it names the new state, and then header and pages are
			// drawn again.
			fragmentRoot.findViewById(R.id.ll_header_left).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showMessage(globalContext.getCommonDb().isIncludeDelay() ? getString(R.string.hint_include_delay_off) : getString(R.string.hint_include_delay_on), Toast.LENGTH_LONG);

					globalContext.getCommonDb().setIncludeDelay(!globalContext.getCommonDb().isIncludeDelay());

					// notify all trips and header to re-render details with delay
					renderHeader();
					notifyTripPagers();
				}
			});

			// While some pager shows an alternative train, the right side is cleared.
			if (!connectionInfo.isSomeAlternativeTrainShown())
			{
				// The left text is replaced by plain shortened text only when it carries no spans,
				// so styled text keeps its styling.
				boolean shortened = headerLeftStr.getSpans(0, headerLeftStr.length() - 1, Object.class).length == 0;

				// Example: length "1 h 20 min" and distance "85 km" give "1 h 20 min, 85 km"; with
				// an empty length only the distance is shown, without a comma.
				StringBuilder sb = new StringBuilder(connectionInfo.getTimeLength());
				if (connectionInfo.getDistance().length() > 0)
					sb.append(connectionInfo.getTimeLength().length() > 0 ? ", " : "").append(connectionInfo.getDistance());
				headerRightText.setText(sb);

				final boolean shortened2 = shortened;
				// Runs before the next draw. If the laid-out text differs from the full string,
				// abbreviations are shortened, and if it still differs, units are shortened too;
				// then the listener removes itself. A null layout means the view is not measured
				// yet, so the listener waits for the next pre-draw.
				headerRightText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
				{
					@Override
					public boolean onPreDraw()
					{
						if (headerRightText.getLayout() == null)
							return true;

						if (!headerRightText.getLayout().getText().toString().equalsIgnoreCase(sb.toString()))
						{
							String shortenedRight = TimeFormat.shortenAbbrev(headerLeftStr.toString());
							String shortenedLeft = TimeFormat.shortenAbbrev(sb.toString());

							if (shortened2)
								headerLeftText.setText(shortenedRight);
							headerRightText.setText(shortenedLeft);

							if (headerRightText.getLayout() == null)
								return true;

							if (!headerRightText.getLayout().getText().toString().equalsIgnoreCase(shortenedLeft))
							{
								if (shortened2)
									headerLeftText.setText(TimeFormat.shortenUnits(shortenedRight));
								headerRightText.setText(TimeFormat.shortenUnits(shortenedLeft));
							}
						}

						headerRightText.getViewTreeObserver().removeOnPreDrawListener(this);
						return true;
					}
				});
			}
			else
			{
				headerRightText.setText("");
			}

			// Accessibility description for the header, built by replacing ^s^ and ^c^ with the
			// texts set at this point.
			fragmentRoot.findViewById(R.id.root_header).setContentDescription(getResources().getString(R.string.fj_result_header_description).replace("^s^", headerLeftText.getText().toString()).replace("^c^", headerRightText.getText().toString()));
		}
	}

	/**
	 * Paints icon, label, divider and more-icon with the theme's buy_btn_color and the outlined
	 * background. The body runs only while buyTicketLayout is disabled.
	 */
	public final void styleBuyButton()
	{
		if (!buyTicketLayout.isEnabled())
		{
			TypedValue tv = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.buy_btn_color, tv, true);

			int color = tv.data;

			basketIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			buyLabel.setTextColor(color);
			buyDivider.setBackgroundColor(color);
			buyMoreIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			buyTicketLayout.setBackgroundResource(R.drawable.btn_buy_ticket_outlined);
		}
	}

	/**
	 * Unregisters the listeners, stops the refresh loop and saves state, but only for a visible
	 * fragment that has context and search parameters. Otherwise it only logs a warning.
	 */
	@Override
	public void onFragmentHidden()
	{
		super.onFragmentHidden();
		if (isFragmentVisible() && getActivity() != null && context != null && globalContext != null && activityParam != null && activityParam.fjParam != null)
		{
			dataListener.unregister(context);
			paramsListener.unregister(context);
			journeysListener.unregister(context);
			if (refreshHandler != null)
			{
				refreshHandler.removeCallbacks(refreshRunnable);
			}
			saveState();
			return;
		}
		Logger.warn(TAG, "onFragmentHidden() called after fragment removed.");
	}

	/**
	 * Counterpart of onFragmentHidden: registers the listeners again, restarts the refresh,
	 * handles hint 32, reprices changed passengers and requests a missing offer. A return-trip
	 * detail whose global ticket handle is 0 sends the user back to the start instead.
	 */
	@Override
	public void onFragmentShown()
	{
		super.onFragmentShown();
		if (isFragmentVisible() && getActivity() != null && state != null && activityParam != null && activityParam.fjParam != null)
		{
			if (globalContext == null)
			{
				globalContext = CommonApplication.getInstance();
			}
			if (globalContext == null)
			{
				Logger.warn(TAG, "onFragmentShown() called with null GlobalContext.");
				return;
			}
			if (getActivity() instanceof BaseActivityWithActionBar)
			{
				((BaseActivityWithActionBar) getActivity()).setActionBarElevation(0);
			}
			if (returnTrip && globalContext.getTicketHandle() == 0)
			{
				BaseActivity activity = mainActivity;
				if (activity != null)
				{
					activity.returnToStart();
					return;
				}
			}
			if (isAdded())
			{
				dataListener.register(context, true);
				paramsListener.register(context, true);
				journeysListener.register(context, false);
				scheduleRefresh();
				// Hint 32 is shown only while no journey is watched. If some are already watched,
				// the hint is just recorded as shown.
				if (globalContext.getCommonDb().isHintPending(32))
				{
					if (!globalContext.getWatchedJourneysDb().getItems().isEmpty())
					{
						globalContext.getCommonDb().setHintShown(32);
					}
					else
					{
						showActionHint(32, getResources().getString(R.string.show_notif_hint), true, true);
					}
				}
				// Passenger edits made elsewhere are detected by a different count or by the first
				// element, in order, that is not equal. Any difference reprices through
				// applyPassengers.
				if (globalContext.getCommonDb().getPassengersData() != null)
				{
					if (globalContext.getCommonDb().getPassengersData().getPassengers().size() == passengers.size())
					{
						for (int i = 0; i < passengers.size(); i++)
						{
							if (!globalContext.getCommonDb().getPassengersData().getPassengers().get(i).equals(passengers.get(i)))
							{
								applyPassengers(globalContext.getCommonDb().getPassengersData().getPassengers());
								break;
							}
						}
					}
					else
					{
						applyPassengers(globalContext.getCommonDb().getPassengersData().getPassengers());
					}
				}
				// A connection with a known request but no offer, for example after
				// applyPassengers dropped it, gets a price request now.
				if (priceOffer == null && connectionParam != null)
				{
					requestPriceOffer();
				}
			}
			return;
		}
		Logger.warn(TAG, "onFragmentShown() called before fragment init (state missing).");
	}

	/**
	 * Shows the buy button for the connection combined with the given offer, and a departed
	 * connection is always shown disabled. A buyable offer shows its price. An offer that cannot
	 * be bought shows a warning, and all taps open the reason dialog. With no offer in the merged
	 * connection, taps open the cannot-sell dialog.
	 */
	public final void renderBuyPrice(EswsBasket.EswsBasketOffersInfo priceOffer)
	{
		if (this.connectionInfo == null || priceOffer == null)
			return;

		if (isDeparted())
		{
			showBuyDisabled();
			return;
		}

		buyProgressBar.setVisibility(View.GONE);

		// The local copy merges the offer into the connection. The click listeners capture this
		// copy, so a later reassignment of the connectionInfo field does not change what they buy.
		CrwsConnections.CrwsConnectionInfo connectionInfo = new CrwsConnections.CrwsConnectionInfo(this.connectionInfo, priceOffer);
		buyTicketLayout.setVisibility(View.VISIBLE);
		buyTicketLayout.setEnabled(true);

		styleBuyButton();

		if (connectionInfo.getPriceOffer() != null)
		{
			buyTicketLayout.setOnClickListener((view) -> onBuyClick(connectionInfo, view));
			if (connectionInfo.getBuyTicketType() != 0 && connectionInfo.getPriceOffer().getCanBuyTicketEsws(returnTrip))
			{
				thereAndBackIcon.setVisibility(returnTrip ? View.VISIBLE : View.GONE);
				// The currency comes from the first outbound part, else from the first return
				// part, and stays -1 when there are no parts.
				int currency = -1;
				if (!connectionInfo.getPriceOffer().getParts().isEmpty())
				{
					currency = ((EswsBasket.EswsBasketOffersPartsInfo) connectionInfo.getPriceOffer().getParts().get(0)).getCurrency();
				}
				else if (!connectionInfo.getPriceOffer().getPartsBack().isEmpty())
				{
					currency = ((EswsBasket.EswsBasketOffersPartsInfo) connectionInfo.getPriceOffer().getPartsBack().get(0)).getCurrency();
				}
				String price = TextHelper.formatPriceGrouped(connectionInfo.getPriceOffer().getPrice(), currency, context, true);

				if (connectionInfo.showTicketPartRouteDialog(returnTrip)) price += "*"; // star like reference next to price if part route dialog is displayed
				buyPriceText.setText(price);
				buyPriceText.setVisibility(View.VISIBLE);
				buyWarningIcon.setVisibility(View.GONE);
				buyPriceArea.setVisibility(View.VISIBLE);

				renderBuyMore(connectionInfo);
				return;
			}

			// Reached when an offer exists but buyTicketType is 0, or when getCanBuyTicketEsws
			// fails for this direction.
			buyWarningIcon.setVisibility(View.VISIBLE);
			buyPriceText.setVisibility(View.GONE);
			thereAndBackIcon.setVisibility(View.GONE);
			buyPriceArea.setVisibility(View.VISIBLE);

			// Buy Blocked
			View.OnClickListener blockedListener = (view) -> onBuyBlockedClick(connectionInfo, view);
			buyTicketLayout.setOnClickListener(blockedListener);
			buyDivider.setVisibility(View.VISIBLE);
			buyMoreIcon.setVisibility(View.VISIBLE);
			buyMoreIcon.setOnClickListener(blockedListener);
			buyWarningIcon.setOnClickListener(blockedListener);
			return;
		}

		View.OnClickListener disabledListener = (view) -> onBuyDisabledClick(view);
		buyTicketLayout.setOnClickListener(disabledListener);
		buyDivider.setVisibility(View.VISIBLE);
		buyMoreIcon.setVisibility(View.VISIBLE);
		buyMoreIcon.setOnClickListener(disabledListener);
		buyWarningIcon.setOnClickListener(disabledListener);
	}

	/**
	 * Greys out the button, label, divider and more-icon with primary_normal_disabled and hides
	 * price, spinner, warning and return icon. The button stays visible but disabled;
	 * applyPassengers checks that enabled state before requesting a price.
	 */
	public final void showBuyDisabled()
	{
		buyTicketLayout.setVisibility(View.VISIBLE);
		buyTicketLayout.setEnabled(false);
		buyMoreIcon.setEnabled(false);
		buyPriceArea.setVisibility(View.GONE);
		buyPriceText.setVisibility(View.GONE);
		buyProgressBar.setVisibility(View.GONE);
		buyWarningIcon.setVisibility(View.GONE);
		thereAndBackIcon.setVisibility(View.GONE);

		buyDivider.setVisibility(View.VISIBLE);
		buyMoreIcon.setVisibility(View.VISIBLE);

		int color = ContextCompat.getColor(context, R.color.primary_normal_disabled);
		basketIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		buyLabel.setTextColor(color);
		buyDivider.setBackgroundColor(color);
		buyMoreIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		buyTicketLayout.setBackgroundResource(R.drawable.btn_buy_ticket_outlined_disabled);
	}

	/**
	 * Swaps the price for the spinner while a price request runs. The price-task branch of
	 * onTaskCompleted hides the spinner for every outcome.
	 */
	public final void showBuyLoading()
	{
		buyPriceText.setVisibility(View.GONE);
		buyProgressBar.setVisibility(View.VISIBLE);
		buyWarningIcon.setVisibility(View.GONE);
		thereAndBackIcon.setVisibility(View.GONE);
		buyPriceArea.setVisibility(View.VISIBLE);
	}

	/**
	 * Collects remarks that have type bit 2 set and splits each text on "|" into separate notes,
	 * so "A|B" gives two bullet notes. The notes go between agenciesText and fareDivider after the
	 * old ones are removed, and transporter contacts are bound on each note.
	 */
	public final void renderAgencies(CrwsConnections.CrwsConnectionInfo info)
	{
		List<String> remarks = new ArrayList<String>();
		Iterator<CrwsTrains.CrwsRemarkInfo> iterator = info.getRemarks().getRemarks().unmodifiableIterator();
		while (iterator.hasNext())
		{
			CrwsTrains.CrwsRemarkInfo remark = iterator.next();
			if ((remark.getType() & 2) != 0)
			{
				Collections.addAll(remarks, remark.getText().split("\\|"));
			}
		}

		if (!remarks.isEmpty())
		{
			agenciesText.setVisibility(View.VISIBLE);
			agenciesDivider.setVisibility(View.VISIBLE);

			int indOfStart = rootContent.indexOfChild(agenciesText);
			// Removes everything strictly between the header and fareDivider. For example, with
			// the header at 10 and the divider at 13, children 11 and 12 go.
			rootContent.removeViews(indOfStart + 1, rootContent.indexOfChild(fareDivider) - indOfStart - 1);

			agenciesText.setText(R.string.agencies);
			for (int i = 0; i < remarks.size(); i++)
			{
				String rawRemark = remarks.get(i);
				DetailNote noteView = addDetailNote(R.drawable.content_ic_detail_bullet, CustomHtml.fromHtml(context, rawRemark), rootContent.indexOfChild(fareDivider), false, null);
				DetailNoteUtils.bindTransporterContacts(mainActivity, context, noteView);
			}
			return;
		}

		rootContent.removeViews(rootContent.indexOfChild(agenciesText) + 1, rootContent.indexOfChild(fareDivider) - rootContent.indexOfChild(agenciesText) - 1);
		agenciesText.setVisibility(View.GONE);
		agenciesDivider.setVisibility(View.GONE);
	}

	/**
	 * The more-menu is offered only when this is not a return trip; a return-trip detail hides it
	 * together with its divider.
	 */
	public final void renderBuyMore(final CrwsConnections.CrwsConnectionInfo connectionInfo)
	{
		if (!returnTrip && buyMoreIcon != null)
		{
			buyDivider.setVisibility(View.VISIBLE);
			buyMoreIcon.setVisibility(View.VISIBLE);
			buyMoreIcon.setOnClickListener((view) -> showBuyMenu(connectionInfo, view));
			return;
		}
		buyDivider.setVisibility(View.GONE);
		buyMoreIcon.setVisibility(View.GONE);
	}

	/**
	 * Remarks with type bit 0x10 become bullet notes between importantNotesText and
	 * agenciesDivider, replacing the notes of the previous render.
	 */
	public final void renderImportantNotes(CrwsConnections.CrwsConnectionInfo info)
	{
		List<String> remarks = new ArrayList<String>();
		Iterator<CrwsTrains.CrwsRemarkInfo> iterator = info.getRemarks().getRemarks().unmodifiableIterator();
		while (iterator.hasNext())
		{
			CrwsTrains.CrwsRemarkInfo remark = iterator.next();
			if ((remark.getType() & 0x10) != 0)
			{
				remarks.add(remark.getText());
			}
		}

		if (!remarks.isEmpty())
		{
			importantNotesDivider.setVisibility(View.VISIBLE);
			importantNotesText.setVisibility(View.VISIBLE);

			int indOfStart = rootContent.indexOfChild(importantNotesText);
			rootContent.removeViews(indOfStart + 1, rootContent.indexOfChild(agenciesDivider) - indOfStart - 1);

			for (int i = 0; i < remarks.size(); i++)
			{
				String rawRemark = remarks.get(i);
				// text in {} and «» is replaced by its formatted form
				for (int pos = -1; (pos = rawRemark.indexOf('{', pos + 1)) >= 0; )
				{
					// An opening brace without a later closing one is left in place, and the scan
					// goes on after it. Example: "a{b}c" becomes "a", then formatBraced of "b",
					// then "c".
					int end = rawRemark.indexOf('}', pos + 1);
					if (end > pos)
					{
						rawRemark = rawRemark.substring(0, pos) + CustomHtml.formatBraced(rawRemark.substring(pos + 1, end)) + rawRemark.substring(end + 1);
						pos = end + 1;
					}
				}

				for (int pos = -1; (pos = rawRemark.indexOf('\u00ab', pos + 1)) >= 0; )
				{
					int end = rawRemark.indexOf('\u00bb', pos + 1);
					if (end > pos)
					{
						rawRemark = rawRemark.substring(0, pos) + CustomHtml.formatQuoted(rawRemark.substring(pos + 1, end)) + rawRemark.substring(end + 1);
						pos = end + 1;
					}
				}

				Spanned str = CustomHtml.fromHtml(context, rawRemark);
				DetailNote noteView = addDetailNote(R.drawable.content_ic_detail_bullet, str, rootContent.indexOfChild(agenciesDivider), false, null);
				DetailNoteUtils.bindTransporterContacts(mainActivity, context, noteView);
			}
			return;
		}

		rootContent.removeViews(rootContent.indexOfChild(importantNotesText) + 1, rootContent.indexOfChild(agenciesDivider) - rootContent.indexOfChild(importantNotesText) - 1);
		importantNotesDivider.setVisibility(View.GONE);
		importantNotesText.setVisibility(View.GONE);
	}

	/**
	 * Adds a caption and value row to fareRoot. A section-start row gets extra top padding and a
	 * bullet icon; other rows keep the layout's icon.
	 */
	public final void addPriceRow(boolean sectionStart, int caption, String value)
	{
		View view = getLayoutInflater().inflate(R.layout.fj_detail_price_row, fareRoot, false);
		if (sectionStart)
		{
			view.setPadding(view.getPaddingLeft(), getResources().getDimensionPixelOffset(R.dimen.margin_vert_normal_large), view.getPaddingRight(), view.getPaddingBottom());
			((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.content_ic_detail_bullet);
		}
		((TextView) view.findViewById(R.id.txt_caption)).setText(caption);
		((TextView) view.findViewById(R.id.txt_value)).setText(value);
		fareRoot.addView(view);
	}

	/**
	 * Lists fares from the first price variant, section by section, with other variants appended
	 * after " / ". Nothing shows when prices are empty or complete purchase is available. A
	 * section is skipped when any of its trains is marked for internal sale, and if all sections
	 * are skipped the whole fare block hides.
	 */
	public final void renderPrices(CrwsConnections.CrwsConnectionInfo info)
	{
		fareRoot.removeAllViews();
		if (!info.getPrices().isEmpty() && !info.isCompletePurchaseAvailable())
		{
			boolean visible = false;
			for (int i = 0; i < info.getPrices().get(0).getSections().size(); i++)
			{
				CrwsConnections.CrwsSectionPriceInfo section = info.getPrices().get(0).getSections().get(i);
				boolean skip = false;
				Iterator<CrwsConnections.CrwsConnectionTrainInfo> trainIterator = findSectionTrains(section).unmodifiableIterator();
				while (trainIterator.hasNext())
				{
					if (trainIterator.next().getTrainData().isForInternalSale())
					{
						skip = true;
						break;
					}
				}

				if (!skip)
				{
					addPriceRow(true, R.string.fj_detail_price_section, section.getStation1() + " - " + section.getStation2());

					for (int j = 0; j < section.getPrices().size(); j++)
					{
						CrwsConnections.CrwsSubsectionPriceInfo price = section.getPrices().get(j);

						StringBuilder destVariants = new StringBuilder();
						StringBuilder priceVariants = new StringBuilder();

						appendPriceVariants(info.getPrices(), i, j, price.getPrice(), price.getPriceDest(), priceVariants, destVariants);

						// Example row pair when variant 1 differs in both values: tariff "Basic /
						// Discount" and price "100 / 80 (info)". The info text goes only on the
						// price row.
						String priceInfo = !TextUtils.isEmpty(price.getPriceInfo()) ? " (" + price.getPriceInfo() + ")" : "";
						addPriceRow(false, R.string.fj_detail_price_tariff, price.getPriceDest() + destVariants.toString());
						addPriceRow(false, R.string.fj_detail_price_price, price.getPrice() + priceVariants.toString() + priceInfo);
					}
					visible = true;
				}
			}

			fareText.setVisibility(visible ? View.VISIBLE : View.GONE);
			fareRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
			fareDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
			return;
		}

		fareText.setVisibility(View.GONE);
		fareRoot.setVisibility(View.GONE);
		fareDivider.setVisibility(View.GONE);
	}

	@Override
	public boolean hasBackStack()
	{
		return true;
	}

	/**
	 * Inflates a note, sets its icon, text and optional action text, and inserts it at index.
	 * Callers pass the current position of a section's end marker, so successive notes keep their
	 * order.
	 */
	public final DetailNote addDetailNote(int icon, CharSequence str, int index, boolean shrinkText, SpannableString actionButtonText)
	{
		DetailNote detailNote = (DetailNote) getLayoutInflater().inflate(R.layout.detail_note, rootContent, false);
		detailNote.setIcon(icon, shrinkText);
		detailNote.setText(str);
		detailNote.setActionButton(actionButtonText);
		rootContent.addView(detailNote, index);
		return detailNote;
	}

	/**
	 * Fills the traffic section between trafficRestrictionsText and importantNotesDivider, with
	 * beeper events first and then the connection's restrictions. With neither, the old notes are
	 * removed and the header and divider hidden.
	 */
	public final void renderRestrictions(CrwsConnections.CrwsConnectionInfo info)
	{
		List<CrwsTransportInfo> beepers = info.getBeeperEvents();
		boolean hasBeepers = (beepers != null) && !beepers.isEmpty();
		if (info.getRestrictions().isEmpty() && (!hasBeepers))
		{
			rootContent.removeViews(rootContent.indexOfChild(trafficRestrictionsText) + 1, rootContent.indexOfChild(importantNotesDivider) - rootContent.indexOfChild(trafficRestrictionsText) - 1);
			trafficRestrictionsText.setVisibility(View.GONE);
			trafficDivider.setVisibility(View.GONE);
			return;
		}

		trafficRestrictionsText.setVisibility(View.VISIBLE);
		trafficRestrictionsText.setText(hasBeepers ? R.string.traffic_restrictions_with_beeps : R.string.traffic_restrictions);

		trafficDivider.setVisibility(View.VISIBLE);
		int indOfStart = rootContent.indexOfChild(trafficRestrictionsText);
		rootContent.removeViews(indOfStart + 1, rootContent.indexOfChild(importantNotesDivider) - indOfStart - 1);

		if (hasBeepers)
		{
			for (final CrwsTransportInfo beeper : beepers)
			{
				String restriction = RestrictionFormatter.INSTANCE.format(context, beeper, true, null);
				int resId;
				// The icon follows the event kind: red warning for train, bus or metro, green info
				// for air, and blue info otherwise.
				if (beeper.isTrainBusOrMetro())
					resId = R.drawable.ic_warning_red;
				else if (beeper.isAir())
					resId = R.drawable.ic_info_green;
				else
					resId = R.drawable.ic_info_blue;
				Spanned str = CustomHtml.fromHtml(context, restriction);
				int index = rootContent.indexOfChild(importantNotesDivider);
				SpannableString actionText = null;
				// Only events with a non-empty URL get the "more" action text, and only those open
				// the URL in WebActivity on tap.
				if (beeper.getUrl() != null && !beeper.getUrl().isEmpty())
				{
					actionText = TextHelper.createActionText(getString(R.string.train_restrictions_exclusion_more));
				}
				final DetailNote restrictionView = addDetailNote(resId, str, index, true, actionText);

				if (beeper.getUrl() != null && !beeper.getUrl().isEmpty())
				{
					restrictionView.setClickable(true);
					restrictionView.setFocusable(true);
					DimensionUtils.setSelectorBackground(restrictionView, R.drawable.list_selector_holo_light);
					restrictionView.setOnClickListener((v) -> onBeeperClick(beeper, v));
				}
			}
		}

		for (int i = 0; i < info.getRestrictions().size(); i++)
		{
			final CrwsRestrictions.CrwsRestriction restriction = info.getRestrictions().get(i);

			Logger.debug(TAG, "Restriction: " + restriction);

			String restrictionSection = restriction.getSection();
			boolean enableJmkRestrictionDetail;
			// JMK restriction text is flattened to plain text. Paragraph ends and line breaks
			// become ". " first, so sentences stay apart once the tags are gone.
			if (restriction.isFromJmk())
			{
				String htmlSection = restrictionSection.replace("<p>", " ").replace("</p>", ". ").replace("<br>", ". ");
				String plainSection;
				if (SdkVersion.INSTANCE.isAtLeastN())
				{
					plainSection = Html.fromHtml(htmlSection, Html.FROM_HTML_MODE_LEGACY).toString();
				}
				else
				{
					plainSection = Html.fromHtml(htmlSection).toString();
				}
				// long texts are shortened to 150 characters at a word boundary
				if (plainSection.length() > 150)
				{
					String collapsed = plainSection.replaceAll("\\s*[\r\n]+\\s*", " ");
					int breakOnLimit = 150;
					// The cut is at the last whitespace at or before index 149, or at 150 when
					// there is none. Example: 200 characters with a space at 140 keep 140
					// characters plus the three-dots string. A text of at most 150 characters
					// after collapsing newlines is kept whole.
					for (int pos = 149; pos >= 0 && collapsed.length() > 150; pos--)
					{
						if (Character.isWhitespace(collapsed.charAt(pos)))
						{
							breakOnLimit = pos;
							break;
						}
					}
					plainSection = collapsed.length() > 150 ? collapsed.substring(0, breakOnLimit) + getString(R.string.text_three_dots) : collapsed;
				}
				// Local detail opening is enabled whenever the plain text's length differs from
				// the raw section, so dropping markup alone can enable it. Other restrictions
				// always open the web detail.
				enableJmkRestrictionDetail = plainSection.length() != restrictionSection.length();
				restrictionSection = plainSection;
			}
			else
			{
				enableJmkRestrictionDetail = false;
			}

			String prefixedSection = restriction.getPrefixedSection(globalContext, restrictionSection);

			Logger.debug(TAG, "enableJmkRestrictionDetail: " + enableJmkRestrictionDetail + " | result restriction text: " + prefixedSection);

			// Exceptions get a red icon and other restrictions a yellow one. Each restriction note
			// is clickable and carries the "more" action.
			int restrictionIconResId = restriction.isException() ? R.drawable.ic_warning_red : R.drawable.ic_warning_yellow;
			final DetailNote restrictionNote = addDetailNote(restrictionIconResId, CustomHtml.fromHtml(context, prefixedSection), rootContent.indexOfChild(importantNotesDivider), true, TextHelper.createActionText(getString(R.string.train_restrictions_exclusion_more)));
			restrictionNote.setClickable(true);
			restrictionNote.setFocusable(true);
			DimensionUtils.setSelectorBackground(restrictionNote, R.drawable.list_selector_holo_light);
			final boolean jmkRestrictionOpenLocalActivity = enableJmkRestrictionDetail;
			restrictionNote.setOnClickListener((v) -> onRestrictionClick(jmkRestrictionOpenLocalActivity, restriction, v));
		}
	}

	/**
	 * An API error takes the base detach path; otherwise the activity pops back to the search
	 * results.
	 */
	@Override
	public void notifyDetachedOverride(boolean apiError)
	{
		if (apiError)
		{
			notifyDetached();
			return;
		}
		mainActivity.popToFjResult();
	}

	/**
	 * Sends a one-item list to PrefsManagerService under the "paramsDbFavItems" extra to sync the
	 * new favourite.
	 */
	public void addToFavoritesPrefs(FjParamsDb.FjParam fjParam)
	{
		ArrayList<FjParamsDb.FjParam> items = new ArrayList<FjParamsDb.FjParam>();
		items.add(fjParam);
		Intent intent = new Intent(globalContext.getAppContext(), PrefsManagerService.class);
		intent.putParcelableArrayListExtra("paramsDbFavItems", items);
		PrefsManagerService.startServiceSafely(mainActivity, intent, TAG, "addToPrefsFavorite");
	}

	/**
	 * Builds the trip area: an optional walk from the origin, then for each train a transfer row,
	 * a no-follow marker and a pager of alternatives, and finally an optional walk to the
	 * destination. Everything is inserted at buyTicketWrapper's index, so items appear in order
	 * above it. Afterwards it decides the state of the buy button.
	 */
	public final void renderTrains(CrwsConnections.CrwsConnectionInfo info)
	{
		tripPagers.clear();

		if (info.getLinkDistStart() > 0)
		{
			addTransferRow(info.getLinkDistStart(), "", -1, CrwsPlaces.CrwsObjectName.getNameWithoutRegion(activityParam.fjParam.getFrom().getItem().getName()), null, null);
		}

		boolean selection = false;
		boolean followsAny = false;
		for (int i = 0; i < info.getTrains().size(); i++)
		{
			CrwsConnections.CrwsConnectionTrainInfo trainInfo = connectionInfo.getTrains().get(i);
			int follow = 0;
			// follow stays 0 for the first train. Later trains ask canFollow with the previous
			// train's arrival; values 1 and 2 colour the transfer red, and 1 also adds a no-follow
			// row.
			if (i > 0)
			{
				DateTime arrDateTime = connectionInfo.getTrains().get(i - 1).getDateTime2();
				follow = trainInfo.canFollow(arrDateTime);
			}

			if ((trainInfo.getLinkDist() > 0) || (trainInfo.getLinkHint() != null && !trainInfo.getLinkHint().getHint().isEmpty()))
			{
				int linkDist = trainInfo.getLinkDist();
				String linkDesc = trainInfo.getFormattedLinkDesc();

				CrwsConnections.CrwsLinkHintInfo hintInfo = null;
				// A transfer hint is passed only when there is no earlier pager, or when the
				// previous pager sits on its centre page 7 (selected index 0).
				if (tripPagers.isEmpty() || tripPagers.get(tripPagers.size() - 1).getCurrentItem() == 7)
				{
					hintInfo = trainInfo.getLinkHint();
				}
				addTransferRow(linkDist, linkDesc, follow, null, null, hintInfo);
			}

			if (follow == 1)
			{
				View view = getLayoutInflater().inflate(R.layout.ll_no_follow, rootContent, false);
				rootContent.addView(view, rootContent.indexOfChild(buyTicketWrapper));

				followsAny = true;
			}

			// Each pager has 15 pages centred on 7. The current item is the selected alternative
			// index plus 7, so index -2 opens page 5.
			CustomViewPager pager = (CustomViewPager) getLayoutInflater().inflate(R.layout.fj_result_trip_pager, rootContent, false);
			pager.setAdapter(new TripPagerAdapter(context, trainInfo, i));

			// ViewPager raises an offscreen limit below 1 to 1, so neighbouring pages are still
			// created.
			pager.setOffscreenPageLimit(0);
			pager.setCurrentItem(info.getTrains().get(i).getSelectedTrainIndex() + 7);

			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageScrollStateChanged(int state)
				{
					// The adapter's train is located in connectionInfo by train number and
					// departure station through findTrainIndex, and that index is used for the
					// alternatives lookup.
					CrwsConnections.CrwsConnectionTrainInfo trainInfo = ((TripPagerAdapter) pager.getAdapter()).trainInfo;

					int ind = findTrainIndex(trainInfo.getTrainData().getInfo().getTrain(), trainInfo.getTrainData().getRoute().get(trainInfo.getFrom()).getStation().getStation());

					// Starting a drag blocks swipe refresh and asks for alternatives, but only
					// while this train has no next trains loaded.
					if (state == ViewPager.SCROLL_STATE_DRAGGING)
					{
						pagerScrolling = true;
						if (connectionInfo.getTrains().get(ind).getNextTrains() == null || connectionInfo.getTrains().get(ind).getNextTrains().size() == 0)
						{
							// request alternatives
							requestAlternatives(((TripPagerAdapter) pager.getAdapter()).getPagerIndex());
						}
					}
					// When the swipe settles, the whole detail is drawn again, so header,
					// transfers and buy state follow the chosen train.
					if (state == ViewPager.SCROLL_STATE_IDLE)
					{
						pagerScrolling = false;
						renderContent();
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}

				@Override
				public void onPageSelected(int position)
				{
					CrwsConnections.CrwsConnectionTrainInfo info = ((TripPagerAdapter) pager.getAdapter()).trainInfo;
					int ind = findTrainIndex(info.getTrainData().getInfo().getTrain(), info.getTrainData().getRoute().get(info.getFrom()).getStation().getStation());

					CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfo = connectionInfo.getTrains().get(ind);

					// Worked bounds: with one previous train, page 6 (index -1) is valid, while
					// page 5 (index -2) gives 2 - 1 = 1 >= 1 and bounces to 6. With one next
					// train, page 8 is valid, while page 9 gives 9 - 8 = 1 >= 1 and bounces to 8.
					int index = position - 7;

					if (connectionTrainInfo.getPrevTrains() != null && !connectionTrainInfo.getPrevTrains().isEmpty() && index < 0)
					{
						if ((Math.abs(index) - 1) >= connectionTrainInfo.getPrevTrains().size())
						{
							pager.setCurrentItem(position + 1);
							return;
						}
					}
					else if (connectionTrainInfo.getNextTrains() != null && !connectionTrainInfo.getNextTrains().isEmpty() && index > 0)
					{
						if ((position - 8) >= connectionTrainInfo.getNextTrains().size())
						{
							pager.setCurrentItem(position - 1);
							return;
						}
					}

					info = ((TripPagerAdapter) pager.getAdapter()).trainInfo;
					ind = findTrainIndex(info.getTrainData().getInfo().getTrain(), info.getTrainData().getRoute().get(info.getFrom()).getStation().getStation());

					connectionInfo.getTrains().get(ind).setSelectedTrainIndex(index);

					renderHeader();

					// Only the centre page, the connection's own train, can be bought; any
					// alternative disables the button.
					if (position == 7)
					{
						renderBuyPrice(priceOffer);
						return;
					}

					showBuyDisabled();
				}
			});

			tripPagers.add(pager);

			rootContent.addView(pager, rootContent.indexOfChild(buyTicketWrapper));
		}
		if (info.getLinkDistEnd() > 0)
		{
			// add destination to walking transfer
			addTransferRow(info.getLinkDistEnd(), "", -1, null, CrwsPlaces.CrwsObjectName.getNameWithoutRegion(activityParam.fjParam.getTo().getItem().getName()), null);
		}

		// The default tap handler only debounces. renderBuyPrice replaces it once an offer is
		// shown.
		buyTicketLayout.setOnClickListener((view) -> onBuyDebounce(view));

		// The button needs a buyable connection that is not restored from storage. It is enabled
		// only when the connection has not departed, no train got follow value 1, and every pager
		// shows its original train. Then a cached offer is shown or a new one is requested.
		if (info.getBuyTicketType() != 0 && !restoredFromStorage)
		{
			buyTicketLayout.setVisibility(View.VISIBLE);
			Iterator<CrwsConnections.CrwsConnectionTrainInfo> iterator = connectionInfo.getTrains().unmodifiableIterator();
			while (iterator.hasNext())
			{
				if (iterator.next().getSelectedTrainIndex() != 0)
				{
					selection = true;
					break;
				}
			}

			if (isDeparted())
			{
				showBuyDisabled();
			}
			else if (!followsAny && !selection)
			{
				buyTicketLayout.setEnabled(true);
				buyMoreIcon.setEnabled(true);
				styleBuyButton();
				if (priceOffer != null)
				{
					renderBuyPrice(priceOffer);
				}
				else
				{
					requestPriceOffer();
				}
			}
			else
			{
				showBuyDisabled();
			}
		}
		else
		{
			buyTicketLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds one transfer row above buyTicketWrapper. A from-stop text describes the walk from the
	 * origin and adds top margin. A to-stop text describes the walk to the destination and hides
	 * the dotted line. Otherwise the row shows the linkDist text and an optional hint.
	 */
	public final void addTransferRow(int linkDist, String linkDesc, int follow, String advicedFromStopText, String advicedToStopText, CrwsConnections.CrwsLinkHintInfo hintInfo)
	{
		View view = getLayoutInflater().inflate(R.layout.fj_detail_transfer, rootContent, false);

		TextView transferIcon = (TextView) view.findViewById(R.id.txt_transfer_icon);
		transferIcon.setText(CustomHtml.fromHtml(context, CustomHtml.getTransferIconHtml()));
		transferIcon.setTextColor(ContextCompat.getColor(context, follow != 2 && follow != 1 ? R.color.text_secondary_light : R.color.red_3));

		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_transfer);
		TextView transferTime = (TextView) view.findViewById(R.id.txt_transfer);
		TextView transferHint = (TextView) view.findViewById(R.id.txt_transfer_hint);
		DotLineView dotLineView = (DotLineView) view.findViewById(R.id.dot_line_view);
		if (advicedFromStopText != null)
		{
			transferTime.setText(TextHelper.formatWalkTransfer(context, true, linkDist, advicedFromStopText));
			((LinearLayout.LayoutParams) rl.getLayoutParams()).topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, getResources().getDisplayMetrics());
		}
		else if (advicedToStopText != null)
		{
			transferTime.setText(TextHelper.formatWalkTransfer(context, false, linkDist, advicedToStopText));
		}
		else
		{
			transferTime.setVisibility(linkDist > 0 ? View.VISIBLE : View.GONE);
			if (linkDist > 0)
			{
				transferTime.setText(getString(R.string.transfer_cca, linkDist, linkDesc));
			}

			if (hintInfo != null)
			{
				transferHint.setVisibility(View.VISIBLE);
				transferHint.setText(hintInfo.getHint());
				transferHint.setTextColor(ContextCompat.getColor(context, hintInfo.shouldOpenTransferDescriptionActivity() ? primaryColorValue.resourceId : R.color.text_secondary_light));
			}
		}
		// Follow values 1 and 2 colour the time red. Otherwise a hint that opens the transfer
		// description uses the primary colour, and such a hint also makes the row clickable.
		transferTime.setTextColor(ContextCompat.getColor(context, follow != 2 && follow != 1 ?
				hintInfo != null && hintInfo.shouldOpenTransferDescriptionActivity() ? primaryColorValue.resourceId : R.color.text_secondary_light
				: R.color.red_3));

		if (hintInfo != null && hintInfo.shouldOpenTransferDescriptionActivity())
		{
			view.setOnClickListener((v) -> onTransferClick(hintInfo, v));
		}

		dotLineView.setBottomOverdraw(DimensionUtils.dpToPx(context, 14.0F));
		dotLineView.setVisibility(advicedToStopText != null ? View.GONE : View.VISIBLE);

		rootContent.addView(view, rootContent.indexOfChild(buyTicketWrapper));
	}

	/**
	 * Shown for error ids 22 and 1003 across tasks. The dialog is committed allowing state loss,
	 * so a result that arrives after onSaveInstanceState does not throw.
	 */
	public void showRetryDialog()
	{
		ConnectionReleasedDialog dialog = new ConnectionReleasedDialog();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(dialog, ConnectionReleasedDialog.CLASS_DIALOG_TAG);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Builds a WatchedJourney from the connection, auxDesc and search parameters with fixed
	 * initial values, and AddWatchedJourneyActivity completes it. The result returns through
	 * onTripResult. Nothing happens without auxDesc, which toggleWatchedJourney fetches first.
	 */
	public final void addToWatchedJourneys()
	{
		if (connectionInfo != null && !TextUtils.isEmpty(auxDesc))
		{
			WatchedJourneysDb.WatchedJourney watchedJourney = new WatchedJourneysDb.WatchedJourney(connectionInfo, auxDesc, activityParam.fjParam, activityParam.isArr, activityParam.normalIntervalStart, -1, -1, false, false, -1, 0L, true, 0, 0L, false, ImmutableList.of(), false);
			tripLauncher.launch(AddWatchedJourneyActivity.createIntent(context, watchedJourney));
			globalContext.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "WatchJourney", 1L);
		}
	}

	/**
	 * Shows the battery optimisation dialog at most once, because the flag is cleared before the
	 * dialog is shown.
	 */
	public void checkBatteryOptimization()
	{
		CommonDb db = globalContext.getCommonDb();
		if (db.shouldShowBatteryDialog())
		{
			db.setShowBatteryDialog(false);
			new BatteryOptimizationDialog().show(mainActivity.getSupportFragmentManager(), "BatteryOptimizationDialog");
		}
	}

	/**
	 * Needs a loaded connection, its request and the id list. Otherwise it returns false, so the
	 * menu handler first maps the connection with BUNDLE_SHOW_MAP, and onTaskCompleted then calls
	 * back here. Running tasks are cancelled before the map opens.
	 */
	public final boolean openJourneyMap()
	{
		if (connectionInfo == null || connectionParam == null || connIdsList == null)
			return false;

		cancelTasks();

		CrwsConnections.CrwsGetConnectionWithPriceRequestParam param = connectionParam;
		CppDataFileClasses.CppTtInfo ttInfo = null;
		// The last flag of the map request is bit 0x100 of the timetable info for the combination,
		// and false when no info is found.
		if (cppDataFile != null && param.getCombId() != null) ttInfo = cppDataFile.getTtInfo(param.getCombId());
		startActivity(JourneyMapActivity.createIntent(context, new JourneyMapActivity.JourneyMapActivityParam(new CrwsConnections.CrwsGetConnectionParam(param.getCombId(), param.getHandle(), param.getConnId(), param.getIsArr(), true, ttInfo != null && (ttInfo.getFlags() & 0x100) != 0), false, connIdsList), returnTrip, ticket, activityParam.fjParam.getFrom().getItem().getName(), activityParam.fjParam.getTo().getItem().getName(), activityParam.fjParam.getDateTime().getMillis()));
		globalContext.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Map", 0L);
		return true;
	}

	public final void notifyTripPagers()
	{
		// iterates over all children and notifies data change only for trip pagers
		for (int i = 0; i < rootContent.getChildCount(); i++)
		{
			if (rootContent.getChildAt(i) instanceof ViewPager)
			{
				((ViewPager) rootContent.getChildAt(i)).getAdapter().notifyDataSetChanged();
			}
		}
	}

	/**
	 * Opens the restriction's full section in a local page with a link to its web detail. It is
	 * ignored when there is no context or the fragment is not visible.
	 */
	public final void openLocalRestriction(CrwsRestrictions.CrwsRestriction restriction)
	{
		if (context != null && isFragmentVisible())
		{
			startActivity(WebLocalActivity.createIntent(context, getString(restriction.isException() ? R.string.train_exception : R.string.train_exclusion), restriction.getSection(), restriction.createDetailUrlIfCan(CommonApplication.getInstance()), getString(R.string.train_restrictions_exclusion_open), restriction.isException() ? "ConnectionExceptions" : "ConnectionRestriction"));
			globalContext.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "ShowRestrictionDetail", 0L);
		}
	}

	/**
	 * Departed means the first train's departure plus its delay lies before now; for example,
	 * 10:00 with delay 3 counts as departed from 10:03. No connection, or no trains, counts as not
	 * departed.
	 */
	public final boolean isDeparted()
	{
		if (connectionInfo != null && !connectionInfo.getTrains().isEmpty())
		{
			CrwsConnections.CrwsConnectionTrainInfo trainInfo = connectionInfo.getTrains().get(0);
			return trainInfo.getDateTime1().plusMinutes(trainInfo.getDelay()).isBefore(new DateTime());
		}
		return false;
	}

	public final void openRestrictionWeb(CrwsRestrictions.CrwsRestriction restriction)
	{
		if (context != null && isFragmentVisible())
		{
			startActivity(WebActivity.createIntent(context, restriction.createDetailUrlIfCan(CommonApplication.getInstance()), getString(restriction.isException() ? R.string.train_exception : R.string.train_exclusion), false, null, restriction.isException() ? "ConnectionExceptions" : "ConnectionRestriction"));
			globalContext.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "ShowRestrictionDetail", 0L);
		}
	}

	/**
	 * Rebuilds the expanded set from the centre trip views that show intermediate stops. With no
	 * trips yet, the previous set is kept.
	 */
	public final void collectAuxDescs()
	{
		if (!trips.isEmpty())
		{
			auxDescSet = new HashSet<String>();
			for (FjDetailTrip trip : trips)
			{
				if (trip.isIntermediateStopsShown(false) && trip.getTrip().getTrainData().getAuxDesc() != null)
					auxDescSet.add(trip.getTrip().getTrainData().getAuxDesc());
			}
		}
	}

	/**
	 * Opens TripDetailFragment for the pager at pagerIndex. It returns false without a request or
	 * connection, or for an index out of range, so onTripClick can load the connection first.
	 */
	public final boolean openTripDetail(int pagerIndex)
	{
		if (connectionParam == null || connectionInfo == null || pagerIndex >= connectionInfo.getTrains().size())
			return false;

		cancelTasks();

		CppDataFileClasses.CppTtInfo ttInfo = null;
		if (cppDataFile != null && connectionParam.getCombId() != null) ttInfo = cppDataFile.getTtInfo(connectionParam.getCombId());

		CrwsConnections.CrwsConnectionTrainInfo info = ((TripPagerAdapter) tripPagers.get(pagerIndex).getAdapter()).trainInfo;
		int ind = findTrainIndex(info.getTrainData().getInfo().getTrain(), info.getTrainData().getRoute().get(info.getFrom()).getStation().getStation());

		CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfo = connectionInfo.getTrains().get(ind);
		boolean alternativeTrain = connectionTrainInfo.getSelectedTrainIndex() != 0;

		// The original train is requested by connection handle and train index. A selected
		// alternative is requested by its aux description, departure station and time, and its
		// from-to route span.
		CrwsTrains.ICrwsGetTripDetailParam tripDetailParam = alternativeTrain
				? new CrwsDepartures.CrwsMapTrainDataAuxDescParam(connectionParam.getCombId(), connectionTrainInfo.getTrainData().getRoute().get(connectionTrainInfo.getFrom()).getStation().getStation(), connectionTrainInfo.getDateTime1(), false, connectionInfo.getTrains().get(pagerIndex).getDelayQuery(), false, ttInfo != null && (ttInfo.getFlags() & 0x100) != 0, connectionTrainInfo.getCurrentTrain().getTrainData().getAuxDesc(), connectionTrainInfo.getTo() - connectionTrainInfo.getFrom())
				: new CrwsConnections.CrwsGetConnectionTrainParam(connectionParam.getCombId(), connectionParam.getHandle(), connectionParam.getConnId(), pagerIndex, connectionInfo.getTrains().get(pagerIndex).getDelayQuery(), false, ttInfo != null && (ttInfo.getFlags() & 0x100) != 0);

		listener.showFragment(TripDetailFragment.newInstance(new TripDetailParam(tripDetailParam, activityParam.fjParam.getDateTime(), connectionTrainInfo, connectionTrainInfo.getCurrentTrain().getTrainData().getAuxDesc())));
		return true;
	}

	/**
	 * Maps an aux description to a fresh connection request through TASK_MAP_CONNECTION_AUX_DESC.
	 * It runs only while no request is known and no mapping runs. The source is, in order: a
	 * passed connection info, a watched journey, a saved journey, then the search params, and when
	 * none applies nothing starts. The combination falls back to CommonDb's default, and only
	 * return trips pass the ticket handle, others -1.
	 */
	public final void loadConnection(Bundle bundle)
	{
		if (connectionParam == null && !taskFragment.isTaskRunning(TASK_MAP_CONNECTION_AUX_DESC, taskTag))
		{
			CppDataFileClasses.CppTtInfo ttInfo = null;
			if (!fromConnectionInfo)
			{
				if (fromWatched && watchedJourney != null)
				{
					if (cppDataFile != null && watchedJourney.getFjParam().getCombId() != null)
					{
						ttInfo = cppDataFile.getTtInfo(watchedJourney.getFjParam().getCombId());
					}
					CrwsConnections.CrwsMapConnectionAuxDescParam param = new CrwsConnections.CrwsMapConnectionAuxDescParam(watchedJourney.getFjParam().getCombId() != null ? watchedJourney.getFjParam().getCombId() : globalContext.getCommonDb().getCombId(), watchedJourney.getAuxDesc(), false, ttInfo != null && (ttInfo.getFlags() & 0x100) != 0, returnTrip ? globalContext.getTicketHandle() : -1);
					swipeRefresh.setRefreshing(true);
					taskFragment.startTask(TASK_MAP_CONNECTION_AUX_DESC, param, bundle, true, taskTag);
					return;
				}
				if (savedJourney != null)
				{
					if (cppDataFile != null && savedJourney.getFjParam().getCombId() != null)
					{
						ttInfo = cppDataFile.getTtInfo(savedJourney.getFjParam().getCombId());
					}
					CrwsConnections.CrwsMapConnectionAuxDescParam param = new CrwsConnections.CrwsMapConnectionAuxDescParam(savedJourney.getFjParam().getCombId() != null ? savedJourney.getFjParam().getCombId() : globalContext.getCommonDb().getCombId(), savedJourney.getAuxDesc(), false, ttInfo != null && (ttInfo.getFlags() & 0x100) != 0, returnTrip ? globalContext.getTicketHandle() : -1);
					swipeRefresh.setRefreshing(true);
					taskFragment.startTask(TASK_MAP_CONNECTION_AUX_DESC, param, bundle, true, taskTag);
					return;
				}
				if (fjParam != null)
				{
					if (cppDataFile != null && fjParam.getCombId() != null)
					{
						ttInfo = cppDataFile.getTtInfo(fjParam.getCombId());
					}
					CrwsConnections.CrwsMapConnectionAuxDescParam param = new CrwsConnections.CrwsMapConnectionAuxDescParam(fjParam.getCombId() != null ? fjParam.getCombId() : globalContext.getCommonDb().getCombId(), auxDesc, false, ttInfo != null && (ttInfo.getFlags() & 0x100) != 0, returnTrip ? globalContext.getTicketHandle() : -1);
					swipeRefresh.setRefreshing(true);
					taskFragment.startTask(TASK_MAP_CONNECTION_AUX_DESC, param, bundle, true, taskTag);
				}
			}
			else
			{
				if (cppDataFile != null && combId != null)
				{
					ttInfo = cppDataFile.getTtInfo(combId);
				}
				CrwsConnections.CrwsMapConnectionAuxDescParam param = new CrwsConnections.CrwsMapConnectionAuxDescParam(combId == null ? globalContext.getCommonDb().getCombId() : combId, connectionInfo.getAuxDesc(), false, ttInfo != null && (ttInfo.getFlags() & 0x100) != 0, returnTrip ? globalContext.getTicketHandle() : -1);
				swipeRefresh.setRefreshing(true);
				taskFragment.startTask(TASK_MAP_CONNECTION_AUX_DESC, param, bundle, true, taskTag);
			}
		}
	}

	/**
	 * Requests a priced copy of the connection. It is skipped when the data is restored from
	 * storage, a price or connection fetch runs, the connection is missing or departed, some train
	 * cannot follow, or tickets cannot be bought. The request JSON holds the passengers and client
	 * info, and return trips add the outbound handle and id.
	 */
	public final void requestPriceOffer()
	{
		if (!restoredFromStorage && !taskFragment.isTaskRunning(TASK_GET_CONNECTION_WITH_PRICE_REQUEST, taskTag) && !taskFragment.isTaskRunning(TASK_GET_CONNECTION, taskTag) && connectionInfo != null
				&& !isDeparted() && connectionInfo.allTrainsCanFollow() && connectionInfo.getBuyTicketType() != 0)
		{
			showBuyLoading();
			JSONObject priceRequestInfo = new JSONObject();
			try
			{
				new ArrayList<>();
				priceRequestInfo.put("connMask", -1);
				priceRequestInfo.put("priceDetails", 34);
				priceRequestInfo.put("currency", currency);
				JSONArray passengersArray = new JSONArray();
				CommonDb.PassengerTypesAndReductions reductions = globalContext.getCommonDb().getPassengerTypesAndReductions();
				int maxPassengers;
				if (reductions != null)
				{
					maxPassengers = reductions.getMaxPassengers();
				}
				else
				{
					maxPassengers = 0;
				}
				// A maximum of 0, or no reduction data, means no limit. Otherwise the list is cut,
				// so three passengers with a maximum of 2 send only the first two.
				if (maxPassengers == 0)
				{
					maxPassengers = Integer.MAX_VALUE;
				}
				for (int i = 0; i < passengers.size() && i < maxPassengers; i++)
				{
					CommonDb.Passenger passenger = passengers.get(i);
					JSONObject passengerJson = new JSONObject();
					passengerJson.put("passengerId", passenger.getType().getId());
					JSONArray reductionIds = new JSONArray();
					Iterator<CommonDb.PassengerReduction> iterator = passenger.getReductions().unmodifiableIterator();
					while (iterator.hasNext())
					{
						reductionIds.put(iterator.next().getId());
					}
					if (reductionIds.length() > 0)
					{
						passengerJson.put("reductionId", reductionIds);
					}
					passengerJson.put("name", passenger.getProfile().getName());
					passengerJson.put("surname", passenger.getProfile().getSurname());
					passengerJson.put("birthdate", CrwsUtils.formatDate(passenger.getProfile().getBirthdate()));
					// The flags add up bit values: 1 for a special passenger and 2 for a card
					// holder, so both give 3.
					passengerJson.put("flags", (passenger.isSpecial() ? 1 : 0) + (passenger.hasCard() ? 2 : 0));
					passengersArray.put(passengerJson);
				}
				priceRequestInfo.put("passengers", passengersArray);
				priceRequestInfo.put("clientInfo", new CrwsConnections.CrwsClientInfo(EswsBase.EswsParam.USER_ID).createJSON());
				if (returnTrip)
				{
					priceRequestInfo.put("connHandleThere", globalContext.getTicketHandle());
					priceRequestInfo.put("connIdThere", ticket.getConnectionInfo().getId());
					priceRequestInfo.put("connMaskThere", -1);
				}
			}
			catch (JSONException e)
			{
				swipeRefresh.setRefreshing(false);
				Logger.error(TAG, e.getMessage(), e);
			}
			JSONObject request = new JSONObject();
			try
			{
				request.put("priceRequestInfo", priceRequestInfo);
			}
			catch (JSONException e)
			{
				swipeRefresh.setRefreshing(false);
				Logger.error(TAG, e.getMessage(), e);
			}
			// Cancelling also turns off the spinner, which is switched on again just before the
			// price task starts.
			cancelTasks();
			int handle;
			if (connectionParam != null)
			{
				handle = connectionParam.getHandle();
			}
			else
			{
				handle = 0;
			}
			// Without a connection handle no price can be requested; a generic error toast appears
			// and no task starts.
			if (handle == 0)
			{
				showMessage(getString(R.string.err_unknown_error), Toast.LENGTH_LONG);
				return;
			}
			CppDataFileClasses.CppTtInfo ttInfo;
			if (cppDataFile != null && connectionParam.getCombId() != null)
			{
				ttInfo = cppDataFile.getTtInfo(connectionParam.getCombId());
			}
			else
			{
				ttInfo = null;
			}
			CrwsConnections.CrwsGetConnectionWithPriceRequestParam param = new CrwsConnections.CrwsGetConnectionWithPriceRequestParam(connectionParam.getCombId(), handle, connectionInfo.getId(), false, false, request.toString(), ttInfo != null && (ttInfo.getFlags() & 0x100) != 0);
			swipeRefresh.setRefreshing(true);
			taskFragment.startTask(TASK_GET_CONNECTION_WITH_PRICE_REQUEST, param, null, true, taskTag);
		}
	}

	// returns the trains of the connection that belong to the given price section
	public ImmutableList<CrwsConnections.CrwsConnectionTrainInfo> findSectionTrains(CrwsConnections.CrwsSectionPriceInfo section)
	{
		int end = connectionInfo.getTrains().size() - 1;
		if (connectionInfo.getTrains().isEmpty())
		{
			return ImmutableList.of();
		}
		Iterator<CrwsConnections.CrwsConnectionTrainInfo> iterator = connectionInfo.getTrains().unmodifiableIterator();
		int start = 0;
		int index = 0;
		while (iterator.hasNext())
		{
			CrwsConnections.CrwsConnectionTrainInfo train = iterator.next();
			// Every route stop from departure to arrival is checked. A stop can mark a section
			// start unless it is the train's last stop, and an end unless it is its first.
			for (int from = train.getFrom(); from <= train.getTo(); from++)
			{
				String stationName = train.getTrainData().getRoute().get(from).getStation().getName();
				// A section starts where a train departs and ends where one arrives (a null station matches
				// every train); a later match overrides an earlier one, so the last such train wins.
				if (from < train.getTo() && (section.getStation1() == null || stationName == null || section.getStation1().equals(stationName)))
				{
					start = index;
				}
				if (from > train.getFrom() && (section.getStation2() == null || stationName == null || section.getStation2().equals(stationName)))
				{
					end = index;
				}
			}
			index++;
		}
		// end becomes an exclusive bound for subList. Example: trains A (X to Y) and B (Y to Z),
		// section Y to Z. B departs from Y, so start is 1; B arrives at Z, so end is 1. That gives
		// subList(1, 2) = [B]; section X to Y gives [A]. If end falls before start, the result is empty.
		if (++end < start)
		{
			return ImmutableList.of();
		}
		return connectionInfo.getTrains().subList(start, end);
	}

	/**
	 * Returns the index of the first stored group whose elements equal the list, in the same
	 * order; a different order counts as different. Null or no match gives -1.
	 */
	public final int findPassengerGroup(List list)
	{
		if (list != null)
		{
			for (int i = 0; i < passengerGroups.size(); i++)
			{
				if (passengerGroups.get(i).size() == list.size())
				{
					int j;
					for (j = 0; j < list.size(); j++)
					{
						if (!passengerGroups.get(i).get(j).equals(list.get(j)))
							break;
					}
					if (j == list.size())
						return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Sets new passengers. A price offer already loaded for the same passenger list is reused,
	 * otherwise a new price offer is requested.
	 */
	public final void applyPassengers(List passengers)
	{
		if (basketStack == null)
			basketStack = new ArrayList<EswsBasket.EswsBasketOffersInfo>();

		// The lookup runs before the push, so the list being replaced cannot match itself.
		// Example: A priced with O1, switch to B gives stacks [A] and [O1], and B is not found.
		// Switching back to A pushes B and O2, A is found at 0, and popping O1 and A leaves [B]
		// and [O2].
		int indOfNew = findPassengerGroup(passengers);
		passengerGroups.add(this.passengers);
		basketStack.add(priceOffer);

		if (indOfNew != -1)
		{
			priceOffer = basketStack.remove(indOfNew);

			this.passengers = passengerGroups.remove(indOfNew);
			renderBuyPrice(priceOffer);
			return;
		}

		this.passengers = new ArrayList<CommonDb.Passenger>();
		// New passengers are built only when CommonDb has passenger data; otherwise the list stays
		// empty.
		if (globalContext.getCommonDb().getPassengersData() != null)
		{
			for (CommonDb.Passenger passenger : (List<CommonDb.Passenger>) passengers)
			{
				this.passengers.add(new CommonDb.Passenger(passenger));
			}
		}
		this.priceOffer = null;
		// Only an enabled button triggers a price request; otherwise the offer stays null until
		// onFragmentShown or a render asks again.
		if (buyTicketLayout.isEnabled())
		{
			requestPriceOffer();
		}
	}

	@Override
	public void onConnectionReleaseChosen(boolean keep)
	{
	}

	/**
	 * Picks the reference day once, in this priority: a stored saved journey, one minute either
	 * side of a passed connection's departure, a watched journey, the activity param, the search
	 * date, and finally today.
	 */
	public final DateInterval getNormalInterval()
	{
		if (normalInterval == null)
		{
			if (restoredFromStorage && savedJourney != null)
			{
				normalInterval = new DateInterval(savedJourney.getNormalIntervalStart(), savedJourney.getNormalIntervalStart().plusDays(1));
			}
			if (normalInterval == null && fromConnectionInfo && connectionInfo != null && connectionInfo.getDepDateTime() != null)
			{
				normalInterval = new DateInterval(connectionInfo.getDepDateTime().minusMinutes(1), connectionInfo.getDepDateTime().plusMinutes(1));
			}
			if (normalInterval == null && watchedJourney != null)
			{
				normalInterval = new DateInterval(watchedJourney.getNormalIntervalStart(), watchedJourney.getNormalIntervalStart().plusDays(1));
			}
			if (normalInterval == null && activityParam != null)
			{
				DateTime normalIntervalStart = activityParam.normalIntervalStart;
				normalInterval = new DateInterval(normalIntervalStart, normalIntervalStart.plusDays(1));
			}
			if (normalInterval == null && fjParam != null && fjParam.getDateTime() != null)
			{
				// An EPOCH date stands for now. An arrival search at hour 0 uses the day before,
				// so an arrival at 00:30 on the 5th gives the 4th to the 5th.
				DateTime startDate = (TimeConstants.EPOCH.equals(fjParam.getDateTime()) ? new DateTime() : fjParam.getDateTime()).withTimeAtStartOfDay();

				if (fjParam.isArr() && fjParam.getDateTime().getHourOfDay() == 0)
					startDate = startDate.minusDays(1);

				normalInterval = new DateInterval(startDate, startDate.plusDays(1));
			}
			if (normalInterval == null)
			{
				DateTime startDate = new DateTime().withTimeAtStartOfDay();
				normalInterval = new DateInterval(startDate, startDate.plusDays(1));
			}
		}
		return normalInterval;
	}

	/**
	 * Collects, for the current theme, the colours of trains that have recommended coaches; the
	 * legend menu passes them to LegendDialog.
	 */
	public Set collectColors()
	{
		Set set = new HashSet<>();
		Iterator<CrwsConnections.CrwsConnectionTrainInfo> iterator = connectionInfo.getTrains().unmodifiableIterator();
		while (iterator.hasNext())
		{
			CrwsConnections.CrwsConnectionTrainInfo train = iterator.next();
			if (train.getRecommendedCoaches() != null && train.getRecommendedCoaches().getCount() > 0 && !train.getRecommendedCoaches().getCoaches().isEmpty())
			{
				set.add(train.getTrainData().getInfo().getColor(globalContext.isDarkTheme()));
			}
		}
		return set;
	}

	/**
	 * Finds the connection's train by train number and the station id at its departure stop. It
	 * returns -1 when there is none; the callers here use the result directly as a list index.
	 */
	public int findTrainIndex(int train, int station)
	{
		for (int i = 0; i < connectionInfo.getTrains().size(); i++)
		{
			CrwsConnections.CrwsConnectionTrainInfo info = connectionInfo.getTrains().get(i);
			if (info.getTrainData().getInfo().getTrain() == train && info.getTrainData().getRoute().get(info.getFrom()).getStation().getStation() == station)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Called at the end of onViewCreated. addToWatchedJourneys uses the launcher.
	 */
	public final void registerTripLauncher()
	{
		tripLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onTripResult(result));
	}

	public final void onTransferClick(CrwsConnections.CrwsLinkHintInfo hintInfo, View v)
	{
		startActivity(TransferDescriptionActivity.createIntent(v.getContext(), new TransferDescriptionRequest(hintInfo)));
	}

	/**
	 * The menu is refreshed in every case to update the watch icon. A successful add may also
	 * bring up the battery dialog.
	 */
	public final void onTripResult(ActivityResult activityResult)
	{
		mainActivity.supportInvalidateOptionsMenu();
		if (activityResult.getResultCode() == Activity.RESULT_OK)
		{
			checkBatteryOptimization();
		}
	}

	/**
	 * Enters toggleWatchedJourney again now that the permission is granted. A denial does nothing.
	 */
	public final void onPermissionResult(Boolean isGranted)
	{
		if (isGranted)
		{
			toggleWatchedJourney();
		}
	}

	/**
	 * Posted 300 ms after alternatives arrive. Rendering is skipped if another alternatives task
	 * has started meanwhile.
	 */
	public final void refreshAlternatives()
	{
		if (!taskFragment.isTaskRunning(TASK_GET_TRAIN_ALTERNATIVES, taskTag))
		{
			renderContent();
		}
	}

	public final void onSwipeRefresh()
	{
		refreshConnection(true, false);
	}

	/**
	 * SwipeRefreshLayout asks this before starting its animation.
	 */
	public final boolean canSwipeRefresh()
	{
		return !pagerScrolling;
	}

	public final void showInfoDialog(View v)
	{
		GymEmissionsDialog frag = GymEmissionsDialog.newInstance();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(frag, GymEmissionsDialog.infoDialogTag);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Posted from onViewCreated so it runs after layout, when the scroll view can reach the stored
	 * offset.
	 */
	public final void restoreScroll()
	{
		scrollView.setScrollY(state.getScrollY());
	}

	/**
	 * Refreshes only while every pager shows its original train (selected index 0), so a user
	 * browsing alternatives is not reset. The next tick is posted after the stored interval in
	 * every case.
	 */
	public final void autoRefreshTick()
	{
		if (connectionInfo != null)
		{
			boolean allSelected = true;
			Iterator<CrwsConnections.CrwsConnectionTrainInfo> iterator = connectionInfo.getTrains().unmodifiableIterator();
			while (iterator.hasNext())
			{
				if (iterator.next().getSelectedTrainIndex() != 0)
					allSelected = false;
			}
			if (allSelected)
			{
				refreshConnection(false, true);
			}
		}
		refreshHandler.postDelayed(refreshRunnable, globalContext.getCommonDb().getAutoRefreshInterval());
	}

	/**
	 * Builds or completes the ticket and starts buying. An outbound trip creates a new ticket and
	 * stores the connection handle globally, while a return trip attaches the connection to the
	 * existing ticket. The part-route dialog comes first when it applies and is not disabled.
	 * Buyable offers go to PassengersActivity, and all others show the first error in the retry
	 * dialog.
	 */
	public final void onBuyClick(final CrwsConnections.CrwsConnectionInfo connectionInfo, View view)
	{
		if (returnTrip)
		{
			ticket.setReturnConnectionInfo(connectionInfo);
		}
		else
		{
			ticket = new CommonDb.Ticket();
			ticket.setConnectionInfo(connectionInfo);
			ticket.setFrom(activityParam.fjParam.getFrom().getItem().getName());
			ticket.setTo(activityParam.fjParam.getTo().getItem().getName());
		}

		if (!returnTrip) globalContext.setTicketHandle(connectionParam.getHandle());
		if (connectionInfo.getPriceOffer().getCanBuyTicketEsws(returnTrip) && connectionInfo.showTicketPartRouteDialog(returnTrip) && !globalContext.getCommonDb().isPartRouteDialogDisabled())
		{
			TicketPartRouteDialog.newInstance(ticket, returnTrip, connectionParam.getHandle(), combId).show(mainActivity.getSupportFragmentManager(), "BuyTicketPartRouteDialog");
			return;
		}
		if (connectionInfo.getPriceOffer().getCanBuyTicketEsws(returnTrip))
		{
			startActivity(PassengersActivity.createIntent(globalContext.getAppContext(), ticket, returnTrip, connectionParam.getHandle(), globalContext.getCommonDb().getPassengersData() != null ? globalContext.getCommonDb().getPassengersData().getPassengers() : new ArrayList<>()));
			return;
		}
		CannotBuyTicketRetryDialog.newInstance(TicketText.firstErrorMessage(context, connectionInfo.getPriceOffer().getParts(), connectionInfo.getPriceOffer().getPartsBack())).show(mainActivity.getSupportFragmentManager(), "CannotBuyTicketWithRetry");
	}

	/**
	 * Hands the connection to the hosting callback, merged with the price offer when one exists,
	 * then closes the fragment. The event is consumed in every case.
	 */
	@Override
	public boolean onBackPressed()
	{
		if (mainActivity != null)
		{
			if (fjDetailCallback != null)
			{
				if (priceOffer != null && connectionInfo != null)
				{
					fjDetailCallback.onConnectionChanged(new CrwsConnections.CrwsConnectionInfo(connectionInfo, priceOffer));
				}
				else
				{
					fjDetailCallback.onConnectionChanged(connectionInfo);
				}
			}
			mainActivity.closeFragment();
		}
		return true;
	}

	/**
	 * The factory receives the arguments holding the state id, so the view model can resolve the
	 * FjDetailState stored by newInstance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SavedStateViewModelFactory factory = new SavedStateViewModelFactory(requireActivity().getApplication(), this, getArguments());
		viewModel = new ViewModelProvider(this, factory).get(TicketsViewModel.class);
	}

	/**
	 * The menu appears only once activityParam and a connection exist. Favourite and watch icons
	 * are tinted white when active and with the inactive colour otherwise, and the legend item
	 * hides when there are no legends.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		if (activityParam != null && connectionInfo != null)
		{
			inflater.inflate(R.menu.fj_detail_activity_menu, menu);
			if (!fromConnectionInfo)
			{
				boolean favorite = globalContext.getFjParamsDb().isFavorite(activityParam.fjParam);
				Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.actionbar_ic_favorite).mutate();
				DrawableCompat.setTint(drawable, ContextCompat.getColor(context, favorite ? R.color.white : R.color.primary_normal_inactive));
				MenuItem item = menu.findItem(R.id.favorites);
				item.setIcon(drawable);
				if (favorite)
				{
					item.setTitle(R.string.remove_from_fav);
				}
			}
			else
			{
				menu.findItem(R.id.favorites).setVisible(false);
			}
			if (connectionInfo == null || connectionInfo.getLegends().size() == 0)
			{
				menu.findItem(R.id.legend).setVisible(false);
			}
			MenuItem item = menu.findItem(R.id.watched_journey);
			boolean watched = globalContext.getWatchedJourneysDb().find(connectionInfo) != null;
			Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_notifications).mutate();
			DrawableCompat.setTint(drawable, ContextCompat.getColor(context, watched ? R.color.white : R.color.primary_normal_inactive));
			item.setIcon(drawable);
			item.setTitle(watched ? R.string.fj_detail_remove_watched_journey : R.string.fj_detail_add_watched_journey);
		}
	}

	/**
	 * Only binds views. All data setup happens in onViewCreated, which runs after this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fj_detail_fragment, container, false);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		delayIndicator = (ImageView) view.findViewById(R.id.iv_delay_indicator_header);
		headerLeftText = (TextView) view.findViewById(R.id.txt_header_left);
		headerRightText = (TextView) view.findViewById(R.id.txt_header_right);
		progressBar = view.findViewById(R.id.progress_bar);
		scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
		rootContent = (ViewGroup) view.findViewById(R.id.root_content);
		buyTicketLayout = (ViewGroup) view.findViewById(R.id.btn_buy_ticket_layout);
		buyTicketWrapper = view.findViewById(R.id.buy_ticket_wrapper);
		basketIcon = (ImageView) view.findViewById(R.id.iv_basket_icon);
		buyLabel = (TextView) view.findViewById(R.id.tv_buy_label);
		thereAndBackIcon = (ImageView) view.findViewById(R.id.there_and_back_icon);
		buyWarningIcon = (ImageView) view.findViewById(R.id.buy_btn_warning_icon);
		buyPriceText = (TextView) view.findViewById(R.id.tv_btn_price_value);
		buyProgressBar = (ProgressBar) view.findViewById(R.id.buy_btn_progress_bar);
		buyPriceArea = view.findViewById(R.id.buy_price_area);
		buyDivider = view.findViewById(R.id.buy_btn_divider);
		buyMoreIcon = (ImageView) view.findViewById(R.id.btn_buy_more);
		trafficDivider = view.findViewById(R.id.divider_traffic_restrictions);
		trafficRestrictionsText = (TextView) view.findViewById(R.id.txt_traffic_restrictions);
		importantNotesDivider = view.findViewById(R.id.divider_important_notes);
		importantNotesText = (TextView) view.findViewById(R.id.txt_important_notes);
		agenciesDivider = view.findViewById(R.id.divider_agencies);
		agenciesText = (TextView) view.findViewById(R.id.txt_agencies);
		fareDivider = view.findViewById(R.id.divider_fare);
		fareText = view.findViewById(R.id.txt_fare);
		fareRoot = (ViewGroup) view.findViewById(R.id.root_fare);
		gymEmissionsRoot = (LinearLayout) view.findViewById(R.id.ll_root_gym_emissions);
		fragmentRoot = view.findViewById(R.id.fragment_root);
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each menu item first cancels running tasks, including items that start no task.
		cancelTasks();
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				onBackPressed();
				return true;
			}
			case R.id.favorites:
			{
				// The stored equal param is used when one exists, so removal and favourite lookups
				// hit the stored entry.
				FjParamsDb.FjParam param = globalContext.getFjParamsDb().findEqual(activityParam.fjParam);
				if (param == null)
				{
					param = activityParam.fjParam;
				}
				if (globalContext.getFjParamsDb().isFavorite(param))
				{
					// Remote deletion runs only with sync on and a guid other than -1. The local
					// removal happens in either case.
					if (globalContext.getCommonDb().isPrefsSyncEnabled() && globalContext.getFjParamsDb().getFavorite(param).getGuid() != -1)
					{
						EswsPrefs.EswsDeletePrefsFavoriteParam deleteParam = new EswsPrefs.EswsDeletePrefsFavoriteParam(globalContext.getCommonDb().getAccount().getId(), globalContext.getFjParamsDb().getFavorite(param).getGuid());
						taskFragment.startTask(TASK_DELETE_PREFS_FAVORITE, deleteParam, null, true, null);
					}
					globalContext.getFjParamsDb().removeFavorite(param);
					globalContext.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Favorite", 0L);
				}
				else
				{
					globalContext.getFjParamsDb().addFavorite(param);
					if (globalContext.getCommonDb().isPrefsSyncEnabled())
					{
						addToFavoritesPrefs(param);
					}
					globalContext.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Favorite", 1L);
				}
				ShortcutHelper.getInstance().updateShortcuts(context, true);
				return true;
			}
			case R.id.legend:
			{
				Set colors = collectColors();
				if (connectionInfo != null && (!connectionInfo.getLegends().isEmpty() || !colors.isEmpty()))
				{
					LegendDialog.newInstance(new LegendDialog.LegendDialogParam(connectionInfo.getLegends(), colors)).show(mainActivity.getSupportFragmentManager(), LegendDialog.TAG);
					globalContext.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Legend", 0L);
				}
				return true;
			}
			case R.id.map:
			{
				if (!openJourneyMap())
				{
					Bundle b = new Bundle();
					b.putBoolean("BUNDLE_SHOW_MAP", true);
					loadConnection(b);
				}
				return true;
			}
			case R.id.passengers:
			{
				startActivity(PassengersActivity.createEditIntent(context, globalContext.getCommonDb().getPassengersData() != null ? globalContext.getCommonDb().getPassengersData().getPassengers() : new ArrayList<>()));
				return true;
			}
			case R.id.share:
			{
				// The share text puts the relative date before the first train, blank lines
				// between trains, walking transfers before their train, then each train's name
				// with departure and arrival times and stations. Restrictions come at the end.
				if (connectionInfo != null)
				{
					CrwsConnections.CrwsConnectionTrainInfo firstTrain = connectionInfo.getTrains().get(0);
					CrwsConnections.CrwsConnectionTrainInfo lastTrain = connectionInfo.getTrains().get(connectionInfo.getTrains().size() - 1);
					StringBuilder sb = new StringBuilder();
					Iterator<CrwsConnections.CrwsConnectionTrainInfo> iterator = connectionInfo.getTrains().unmodifiableIterator();
					while (iterator.hasNext())
					{
						CrwsConnections.CrwsConnectionTrainInfo train = iterator.next();
						if (sb.length() > 0)
						{
							sb.append("\n\n");
						}
						else
						{
							sb.append(TimeFormat.formatRelativeTime(context, train.getDateTime1(), false, null, true, false));
							sb.append("\n");
						}
						if (train.getLinkDist() > 0)
						{
							sb.append(getString(R.string.transfer_cca, train.getLinkDist(), train.getFormattedLinkDesc()));
							sb.append("\n\n");
						}
						CrwsTrains.CrwsTrainRouteInfo fromRoute = train.getTrainData().getRoute().get(train.getFrom());
						CrwsTrains.CrwsTrainRouteInfo toRoute = train.getTrainData().getRoute().get(train.getTo());
						sb.append(train.getTrip().getName());
						sb.append("\n");
						sb.append(TimeFormat.formatClockTime(context, train.getDateTime1(), false));
						sb.append(" ");
						sb.append(fromRoute.getStation().getName());
						sb.append("\n");
						sb.append(TimeFormat.formatClockTime(context, train.getDateTime2(), true));
						sb.append(" ");
						sb.append(toRoute.getStation().getName());
					}
					if (!connectionInfo.getRestrictions().isEmpty())
					{
						sb.append("\n\n");
						sb.append(TextHelper.formatRestrictions(context, connectionInfo.getRestrictions()));
					}
					String fromName = firstTrain.getTrainData().getRoute().get(firstTrain.getFrom()).getStation().getName();
					String toName = lastTrain.getTrainData().getRoute().get(lastTrain.getTo()).getStation().getName();
					String title = getString(R.string.share_journey_title) + " " + fromName + " - " + toName;
					String paramCombId;
					// Two combination ids go into the link: the search's, and the connection's own
					// with the search's as fallback.
					if (activityParam != null && activityParam.fjParam != null)
					{
						paramCombId = activityParam.fjParam.getCombId();
					}
					else
					{
						paramCombId = null;
					}
					String connectionCombId = null;
					if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getCombId()))
					{
						connectionCombId = connectionInfo.getCombId();
					}
					else if (activityParam != null && activityParam.fjParam != null)
					{
						connectionCombId = activityParam.fjParam.getCombId();
					}
					String shareLink = IdosLinks.buildOverviewUrl(paramCombId, connectionCombId, auxDesc);
					startActivity(ShareDialogActivity.createIntent(context, new ShareDialogActivity.ShareDialogActivityParam(title, sb.toString(), new ShareDialogActivity.CalendarData(title, sb.toString(), firstTrain.getDateTime1(), lastTrain.getDateTime2()), getPanelTag(), null, shareLink)));
					globalContext.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Share", 0L);
				}
				return true;
			}
			case R.id.update:
				refreshConnection(false, false);
				return true;
			case R.id.watched_journey:
				toggleWatchedJourney();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Saves state together with the base bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		saveState();
	}

	/**
	 * Dispatches task results by id. The connection and mapping branches replace connectionInfo,
	 * the price branch stores the offer, and the alternatives branch updates a single train.
	 */
	@Override
	public void onTaskCompleted(String taskId, TaskResult result, Bundle bundle)
	{
		if (taskId.equals(TASK_GET_CONNECTION))
		{
			if (result.isValidResult())
			{
				// Alternatives from an earlier fetch are cleared, so every pager starts on its
				// original train again.
				connectionInfo = ((CrwsConnections.CrwsGetConnectionWithPriceRequestResult) result).getInfo();
				connectionInfo.clearAllAlternatives();
				// The refreshed data is stored in the watched journey or the saved journey, or in
				// a newly created saved journey.
				if (!fromConnectionInfo)
				{
					if (fromWatched && watchedJourney != null)
					{
						watchedJourney = watchedJourney.cloneWtNewData(connectionInfo);
						globalContext.getWatchedJourneysDb().put(watchedJourney, true);
					}
					else if (savedJourney != null)
					{
						savedJourney = savedJourney.cloneWithNewData(connectionInfo);
						globalContext.getSavedJourneysDb().put(savedJourney, true);
					}
					else
					{
						savedJourney = new SavedJourney(connectionInfo, auxDesc, activityParam.fjParam, activityParam.isArr, activityParam.normalIntervalStart);
						globalContext.getSavedJourneysDb().put(savedJourney, true);
					}
				}
				renderContent();
				mainActivity.supportInvalidateOptionsMenu();
				if (priceOffer != null && connectionInfo != null)
				{
					renderBuyPrice(priceOffer);
					return;
				}
				requestPriceOffer();
				return;
			}
			// On failure, with nothing shown yet, a stored copy is preferred. Otherwise error ids
			// 22 and 1003 open the retry dialog, and other errors show a message and close the
			// fragment. Tick failures are not reported.
			swipeRefresh.setRefreshing(false);
			if (connectionInfo == null)
			{
				if (auxDesc != null && globalContext.getSavedJourneysDb().contains(auxDesc))
				{
					restoreFromStorage();
					renderContent();
					return;
				}
				if (!bundle.getBoolean(BUNDLE_AUTOMATIC_REFRESH))
				{
					if (result.getError().getId() != 22 && result.getError().getId() != 1003)
					{
						showErrorMessage(result.getError().getMsg(globalContext), Toast.LENGTH_SHORT);
						mainActivity.closeFragment();
						return;
					}
					showRetryDialog();
				}
			}
			else if (!bundle.getBoolean(BUNDLE_AUTOMATIC_REFRESH))
			{
				// With data already on screen, a failure that is not from a tick is reported, but
				// the fragment stays open.
				if (result.getError().getId() != 22 && result.getError().getId() != 1003)
				{
					showErrorMessage(result.getError().getMsg(globalContext), Toast.LENGTH_SHORT);
					return;
				}
				showRetryDialog();
			}
			return;
		}

		if (taskId.equals(TASK_GET_CONNECTION_AUX_DESC))
		{
			dialogs.hideProgress();
			if (result.isValidResult())
			{
				auxDesc = ((CrwsConnections.CrwsGetConnectionAuxDescResult) result).getAuxDesc();
				addToWatchedJourneys();
				return;
			}
			dialogs.showTaskError(globalContext, result, false, CustomApplication.getDialogAccentColor(), CustomApplication.getDialogTextColor(), CustomApplication.getDialogBackgroundColor(), CustomApplication.getDialogButtonColor());
			return;
		}

		if (taskId.equals(TASK_MAP_CONNECTION_AUX_DESC))
		{
			swipeRefresh.setRefreshing(false);
			if (result.isValidResult())
			{
				// The first connection becomes the current one, and a request param is built from
				// the returned handle. Later fetches, prices, maps and trip details depend on that
				// param.
				CrwsConnections.CrwsMapConnectionAuxDescResult mapResult = (CrwsConnections.CrwsMapConnectionAuxDescResult) result;
				connectionInfo = mapResult.getInfo().getConnections().get(0);
				CrwsConnections.CrwsMapConnectionAuxDescParam mapParam = mapResult.getParam();
				CppDataFileClasses.CppTtInfo ttInfo;
				if (cppDataFile != null && mapParam.getCombId() != null)
				{
					ttInfo = cppDataFile.getTtInfo(mapParam.getCombId());
				}
				else
				{
					ttInfo = null;
				}
				boolean isArr;
				if (activityParam != null)
				{
					isArr = activityParam.isArr;
				}
				else
				{
					isArr = fjParam != null ? fjParam.isArr() : false;
				}
				connectionParam = new CrwsConnections.CrwsGetConnectionWithPriceRequestParam(mapParam.getCombId(), mapResult.getHandle(), connectionInfo.getId(), isArr, false, null, ttInfo != null && (ttInfo.getFlags() & 0x100) != 0);
				connIdsList = new JourneyMapActivity.JourneyMapConnIdsList(ImmutableList.of(connectionInfo), 0, mapResult.getInfo().getAllowPrev(), mapResult.getInfo().getAllowNext());
				// Reset so that getNormalInterval derives the day again from the new data.
				normalInterval = null;
				if (!fromConnectionInfo)
				{
					if (fromWatched && watchedJourney != null)
					{
						watchedJourney = watchedJourney.cloneWtNewData(connectionInfo);
						globalContext.getWatchedJourneysDb().put(watchedJourney, true);
					}
					else if (savedJourney != null)
					{
						savedJourney = savedJourney.cloneWithNewData(connectionInfo);
						globalContext.getSavedJourneysDb().put(savedJourney, true);
					}
					else
					{
						// A new saved journey also gets a new activity param built from the search
						// params.
						savedJourney = new SavedJourney(connectionInfo, auxDesc, fjParam, fjParam.isArr(), getNormalInterval().getStart());
						savedJourney = savedJourney.cloneWithNewData(connectionInfo);
						globalContext.getSavedJourneysDb().put(savedJourney, true);
						activityParam = new FjDetailActivityParam(null, null, fjParam, auxDesc, fjParam.isArr(), getNormalInterval().getStart());
					}
				}
				restoredFromStorage = false;
				renderContent();
				mainActivity.supportInvalidateOptionsMenu();
				// A bundle means the mapping served a pending action: the map, a trip detail or a
				// manual refresh. Without a bundle, the refresh loop starts if it is not running
				// yet.
				if (bundle != null)
				{
					if (bundle.getBoolean("BUNDLE_SHOW_MAP", false))
					{
						openJourneyMap();
					}
					else
					{
						int tripInd = bundle.getInt(BUNDLE_TRIP_IND, -1);
						if (tripInd >= 0)
						{
							openTripDetail(tripInd);
						}
					}
				}
				else if (refreshHandler == null)
				{
					scheduleRefresh();
				}
			}
			else
			{
				// A load started because storage was empty closes the fragment with a message.
				// User-triggered loads report the error, and error id 33 gets its own message.
				if (showErrorOnFail)
				{
					if (result.getError().getId() == 33)
					{
						showMessageRes(R.string.fj_detail_aux_desc_error, Toast.LENGTH_SHORT);
					}
					else
					{
						showMessage(getString(R.string.err_connection_error_communication), Toast.LENGTH_SHORT);
					}
					mainActivity.closeFragment();
				}
				if (bundle != null && (bundle.containsKey(BUNDLE_MANUAL_REFRESH) || bundle.containsKey("BUNDLE_SHOW_MAP") || bundle.containsKey(BUNDLE_TRIP_IND)))
				{
					if (result.getError().getId() == 33)
					{
						showMessageRes(R.string.fj_detail_aux_desc_error, Toast.LENGTH_SHORT);
					}
					else
					{
						showErrorMessage(result.getError().getMsg(globalContext), Toast.LENGTH_SHORT);
					}
				}
			}
			// Always followed by a price request, which returns early when its conditions are not
			// met.
			requestPriceOffer();
			return;
		}

		if (taskId.equals(TASK_GET_CONNECTION_WITH_PRICE_REQUEST))
		{
			if (result.isValidResult())
			{
				// The offer is kept for saveState and for applyPassengers' stack, then rendered.
				priceOffer = ((CrwsConnections.CrwsGetConnectionWithPriceRequestResult) result).getInfo().getPriceOffer();
				renderBuyPrice(priceOffer);
			}
			else if (result.getError().getId() != 22 && result.getError().getId() != 1003)
			{
				errorDialogs.showTaskError(globalContext, result, false, CustomApplication.getDialogAccentColor(), CustomApplication.getDialogTextColor(), CustomApplication.getDialogBackgroundColor(), CustomApplication.getDialogButtonColor());
			}
			else
			{
				showRetryDialog();
			}
			// Tracking, hiding the spinner and stopping the refresh indicator happen for every
			// outcome.
			globalContext.getEngineHolder().trackEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "BuyTicket", 0L);
			buyProgressBar.setVisibility(View.GONE);
			swipeRefresh.setRefreshing(false);
			return;
		}

		if (taskId.equals(TASK_GET_TRAIN_ALTERNATIVES))
		{
			// On success the alternatives are stored on the train, the selection follows the page
			// the user is on, and rendering waits 300 ms. On failure the train is reset to its
			// original and drawn again.
			int pagerIndex = bundle.getInt("pager_index");
			if (result.isValidResult())
			{
				CrwsConnections.CrwsGetConnectionTrainAlternativesResult alternativesResult = (CrwsConnections.CrwsGetConnectionTrainAlternativesResult) result;
				CrwsConnections.CrwsConnectionTrainInfo info = ((TripPagerAdapter) tripPagers.get(pagerIndex).getAdapter()).trainInfo;
				int ind = findTrainIndex(info.getTrainData().getInfo().getTrain(), info.getTrainData().getRoute().get(info.getFrom()).getStation().getStation());
				connectionInfo.getTrains().get(ind).setPrevTrains(alternativesResult.getTrainInfo().getPrevTrains());
				connectionInfo.getTrains().get(ind).setNextTrains(alternativesResult.getTrainInfo().getNextTrains());
				connectionInfo.getTrains().get(ind).setSelectedTrainIndex(tripPagers.get(pagerIndex).getCurrentItem() - 7);
				new Handler().postDelayed(() -> refreshAlternatives(), 300L);
				return;
			}
			CrwsConnections.CrwsConnectionTrainInfo info = ((TripPagerAdapter) tripPagers.get(pagerIndex).getAdapter()).trainInfo;
			int ind = findTrainIndex(info.getTrainData().getInfo().getTrain(), info.getTrainData().getRoute().get(info.getFrom()).getStation().getStation());
			connectionInfo.getTrains().get(ind).setSelectedTrainIndex(0);
			renderContent();
			if (result.getError().getId() != 22 && result.getError().getId() != 1003)
			{
				showErrorMessage(result.getError().getMsg(globalContext), Toast.LENGTH_SHORT);
				return;
			}
			showRetryDialog();
		}
	}

	/**
	 * Setup order: task runner and dialogs, then the state from the view model, closing when it is
	 * missing, then common objects and passengers. Next comes either the full saved state or a
	 * fresh start from the param or the aux description. Finally the offer is rendered, a fetch or
	 * mapping starts, and restored data is drawn at once.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		taskTag = TagUtils.createTag(this);
		taskFragment = mainActivity.getTaskFragment();
		dialogs = mainActivity.getDialogs();
		tripPagers = new ArrayList<>();
		state = (FjDetailState) viewModel.getState();
		if (state == null)
		{
			Logger.warn(TAG, "Could not restore state. ViewModel returned null.");
			mainActivity.closeFragment();
			return;
		}
		restoredFromStorage = state.isRestoredFromStorage();
		returnTrip = state.isReturnTrip();
		ticket = state.getTicket();
		priceOffer = state.getPriceOffer();
		// auxDescSet is non-null from here on, which saveState relies on.
		auxDescSet = state.getExpandedAuxDescs() != null ? new HashSet<>(state.getExpandedAuxDescs()) : new HashSet<>();
		if (getActivity() instanceof FjDetailCallback)
		{
			fjDetailCallback = (FjDetailCallback) getActivity();
		}
		swipeRefresh.setOnRefreshListener(() -> onSwipeRefresh());
		swipeRefresh.setOnCanStartAnimListener(() -> canSwipeRefresh());
		globalContext = CommonApplication.getInstance();
		errorDialogs = mainActivity.getDialogs();
		textColorValue = new TypedValue();
		primaryColorValue = new TypedValue();
		mainActivity.getTheme().resolveAttribute(R.attr.text_primary_color, textColorValue, true);
		mainActivity.getTheme().resolveAttribute(R.attr.primary_color, primaryColorValue, true);
		cppDataFile = globalContext.getCppData().getDataFile();
		passengers = new ArrayList<>();
		if (globalContext.getCommonDb().getPassengersData() != null)
		{
			Iterator<CommonDb.Passenger> iterator = globalContext.getCommonDb().getPassengersData().getPassengers().unmodifiableIterator();
			while (iterator.hasNext())
			{
				passengers.add(new CommonDb.Passenger(iterator.next()));
			}
		}
		gymEmissionsRoot.setOnClickListener(v -> showInfoDialog(v));
		// An initialized state was written by saveState, so every field is taken from it and the
		// scroll offset is restored after layout.
		if (state.isInitialized())
		{
			activityParam = state.getActivityParam();
			watchedJourney = state.getWatchedJourney();
			connectionParam = state.getConnectionParam();
			connIdsList = state.getConnIdsList();
			connectionInfo = state.getConnectionInfo();
			priceOffer = state.getPriceOffer();
			auxDesc = state.getAuxDesc();
			fjParam = state.getFjParam();
			fromWatched = state.isFromWatched();
			fromConnectionInfo = state.isFromConnectionInfo();
			stateRestored = true;
			auxDescSet = state.getExpandedAuxDescs() != null ? new HashSet<>(state.getExpandedAuxDescs()) : new HashSet<>();
			scrollView.post(() -> restoreScroll());
		}
		else
		{
			// A fresh start with an activity param takes the optional request and id list from it,
			// so the connection can be fetched directly.
			FjDetailActivityParam param = state.getActivityParam();
			if (param != null)
			{
				activityParam = param;
				watchedJourney = null;
				savedJourney = null;
				connectionParam = param.optParam;
				connIdsList = param.optConnIdsList;
				connectionInfo = null;
				auxDesc = param.auxDesc;
			}
			else
			{
				auxDesc = state.getAuxDesc();
				fromWatched = state.isFromWatched();
				fromConnectionInfo = state.isFromConnectionInfo();
				fjParam = state.getFjParam();
				if (!fromConnectionInfo)
				{
					restoreFromStorage();
				}
				else
				{
					// Opened from a connection info: the base name of its combination id is kept
					// for later requests. When that timetable is known, a search param is built
					// from the connection's stops and the default via.
					CrwsConnections.CrwsConnectionInfo info = state.getConnectionInfo();
					connectionInfo = info;
					if (info == null)
					{
						Logger.warn(TAG, "Missing connection info in state.");
						mainActivity.closeFragment();
						return;
					}
					combId = CrwsUtils.getBaseName(info.getCombId());
					CppDataFileClasses.CppTtInfo ttInfo = cppDataFile.getTtInfo(combId);
					if (ttInfo != null)
					{
						fjParam = new FjParamsDb.FjParam(combId, ttInfo.getType(), new CrwsPlaces.CrwsTimetableObjectInfo(connectionInfo.getDepStop().getStation().getName()), new CrwsPlaces.CrwsTimetableObjectInfo(connectionInfo.getArrStop().getStation().getName()), globalContext.getFjParamsDb().getDefaultVia(combId), new DateTime(), false, null, new int[]{0, 0}, -1);
					}
					activityParam = new FjDetailActivityParam(null, null, fjParam, connectionInfo.getAuxDesc(), false, new DateTime());
					auxDesc = connectionInfo.getAuxDesc();
					// Shown as stored (no offer) until loadConnection has mapped it, as restoreFromStorage does.
					restoredFromStorage = true;
					stateRestored = true;
				}
			}
		}
		passengerGroups = new ArrayList<>();
		if (priceOffer != null)
		{
			// A skipped offer is dropped, so a new one is requested later.
			if (priceOffer.priceOfferSkipped())
			{
				priceOffer = null;
			}
			else
			{
				renderBuyPrice(priceOffer);
			}
		}
		// With a handle in the activity param the connection is fetched directly. Otherwise
		// loadConnection maps the aux description, and it returns at once if a request is already
		// known.
		if (connectionInfo == null && !taskFragment.isTaskRunning(TASK_GET_CONNECTION, taskTag) && !restoredFromStorage && activityParam != null && activityParam.optParam.getHandle() != 0)
		{
			Bundle b = new Bundle();
			b.putBoolean(BUNDLE_AUTOMATIC_REFRESH, false);
			taskFragment.startTask(TASK_GET_CONNECTION, activityParam.optParam, b, true, taskTag);
		}
		else
		{
			loadConnection(null);
		}
		if (stateRestored)
		{
			renderContent();
		}
		setHasOptionsMenu(true);
		registerTripLauncher();
	}

	@Override
	public void onOk()
	{
	}

	@Override
	public void onOk2()
	{
	}

	/**
	 * Opens the retry dialog with the first error of the outbound or return parts of the offer.
	 */
	public final void onBuyBlockedClick(final CrwsConnections.CrwsConnectionInfo connectionInfo, View view)
	{
		CannotBuyTicketRetryDialog.newInstance(TicketText.firstErrorMessage(context, connectionInfo.getPriceOffer().getParts(), connectionInfo.getPriceOffer().getPartsBack())).show(mainActivity.getSupportFragmentManager(), "CannotBuyTicketWithRetry");
	}

	public final void onBuyDisabledClick(View view)
	{
		CannotBuyTicketRetryDialog.newInstance(getString(R.string.tickets_error_dialog_cant_sell)).show(mainActivity.getSupportFragmentManager(), "CannotBuyTicketWithRetry");
	}

	/**
	 * Callback of the part-route dialog in the add-return-trip flow. It marks the app as opened
	 * from a ticket and starts the main activity with that ticket.
	 */
	public final void openMainWithTicket(CommonDb.Ticket ticket)
	{
		globalContext.setOpenedFromTicket(true);
		startActivity(MainActivity.createIntent(mainActivity, ticket, combId));
	}

	/**
	 * The add-return-trip item stores the handle, builds a one-way ticket and opens the main
	 * activity with it, through the part-route dialog when that applies. Other items are not
	 * handled.
	 */
	public final boolean onBuyMenuItem(CrwsConnections.CrwsConnectionInfo connectionInfo, MenuItem menuItem)
	{
		if (menuItem.getItemId() == R.id.menu_add_back_trip)
		{
			globalContext.setTicketHandle(connectionParam.getHandle());
			final CommonDb.Ticket ticket = new CommonDb.Ticket();
			ticket.setConnectionInfo(connectionInfo);
			ticket.setFrom(activityParam.fjParam.getFrom().getItem().getName());
			ticket.setTo(activityParam.fjParam.getTo().getItem().getName());
			if (connectionInfo.getPriceOffer() != null && connectionInfo.showTicketPartRouteDialog(false) && !globalContext.getCommonDb().isPartRouteDialogDisabled())
			{
				TicketPartRouteDialog dlg = TicketPartRouteDialog.newInstance(ticket, false, connectionParam.getHandle(), combId);
				dlg.setCallback(() -> openMainWithTicket(ticket));
				dlg.show(mainActivity.getSupportFragmentManager(), "BuyTicketPartRouteDialog");
			}
			else
			{
				globalContext.setOpenedFromTicket(true);
				startActivity(MainActivity.createIntent(mainActivity, ticket, combId));
			}
			return true;
		}
		return false;
	}

	/**
	 * The popup is anchored to the more-icon, whichever view was tapped.
	 */
	public final void showBuyMenu(final CrwsConnections.CrwsConnectionInfo connectionInfo, View view)
	{
		PopupMenu popupMenu = new PopupMenu(context, buyMoreIcon);
		popupMenu.getMenuInflater().inflate(R.menu.fj_buy_ticket_popup, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener((menuItem) -> onBuyMenuItem(connectionInfo, menuItem));
		popupMenu.show();
	}

	/**
	 * Retry from the cannot-buy dialog repeats the price request.
	 */
	@Override
	public void onTryAgain()
	{
		requestPriceOffer();
	}

	public final void onBeeperClick(CrwsTransportInfo beeper, View v)
	{
		startActivity(WebActivity.createIntent(context, beeper.getUrl(), getString(R.string.traffic_restrictions_with_beeps), false, null, "ConnectionRestrictionWithBeeps"));
	}

	public final void onRestrictionClick(boolean jmkRestrictionOpenLocalActivity, CrwsRestrictions.CrwsRestriction restriction, View v)
	{
		if (jmkRestrictionOpenLocalActivity)
		{
			openLocalRestriction(restriction);
			return;
		}
		openRestrictionWeb(restriction);
	}

	/**
	 * Accepts at most one tap per 1000 ms of elapsed realtime.
	 */
	public final void onBuyDebounce(View view)
	{
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)
		{
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
	}

	@Override
	public int getToolbarOffset(int type)
	{
		return -75;
	}

	/**
	 * Shows a stored copy: a watched journey by auxDesc when fromWatched, otherwise a saved
	 * journey. The request param is cleared, so loadConnection will map a fresh one. A missing
	 * watched journey detaches with an error, and a missing saved journey falls back to loading
	 * with showErrorOnFail set. An empty auxDesc throws.
	 */
	public final void restoreFromStorage()
	{
		if (TextUtils.isEmpty(auxDesc))
		{
			throw new IllegalStateException("FjDetailActivity: neither activityParam, neither auxDesc was set in activity intent");
		}

		connectionParam = null;
		connIdsList = null;

		restoredFromStorage = true;

		if (fromWatched)
		{
			watchedJourney = globalContext.getWatchedJourneysDb().get(auxDesc);
			if (watchedJourney == null)
			{
				showMessage(getString(R.string.err_unknown_error), Toast.LENGTH_SHORT);
				notifyDetached();
				return;
			}

			activityParam = new FjDetailActivityParam(null, null, watchedJourney.getFjParam(), watchedJourney.getAuxDesc(), watchedJourney.getIsArr(), watchedJourney.getNormalIntervalStart());
			connectionInfo = watchedJourney.getInfo();
			stateRestored = true;
			return;
		}

		savedJourney = globalContext.getSavedJourneysDb().get(auxDesc);
		if (savedJourney == null)
		{
			showErrorOnFail = true;
			loadConnection(null);
			return;
		}

		activityParam = new FjDetailActivityParam(null, null, savedJourney.getFjParam(), savedJourney.getAuxDesc(), savedJourney.getIsArr(), savedJourney.getNormalIntervalStart());
		connectionInfo = savedJourney.getInfo();
		stateRestored = true;
	}

	/**
	 * Fetches earlier and later trains for the train at ind, after running tasks are cancelled.
	 * The param reuses the connection's handle and id and that train's delay query.
	 */
	public final void requestAlternatives(int ind)
	{
		if (connectionParam != null && connectionInfo != null && ind < connectionInfo.getTrains().size())
		{
			if (!alternativeHintShown)
			{
				showTransientHint(1024, getString(R.string.hint_alternative_connection));
				alternativeHintShown = true;
			}

			cancelTasks();

			CrwsConnections.CrwsGetConnectionTrainAlternativesParam param = new CrwsConnections.CrwsGetConnectionTrainAlternativesParam(connectionParam.getCombId(), connectionParam.getHandle(), connectionParam.getConnId(), ind, connectionInfo.getTrains().get(ind).getDelayQuery(), false, connectionParam.isCanShowIdsLine(), true);

			Bundle b = new Bundle();
			b.putInt("pager_index", ind);
			taskFragment.startTask(TASK_GET_TRAIN_ALTERNATIVES, param, b, false, taskTag);
		}
	}

	@Override
	public String getPanelTag()
	{
		return "ConnectionDetail";
	}

	/**
	 * Pager adapter for one train: 15 pages, where page 7 is the connection's own train and the
	 * other pages come from getCurrentTrain(position). findTrainIndex maps the adapter's train
	 * back to connectionInfo on every page.
	 */
	public class TripPagerAdapter extends PagerAdapter
	{
		public int pageCount = 15;
		public LayoutInflater layoutInflater;
		public CrwsConnections.CrwsConnectionTrainInfo trainInfo;
		public int tripIndex;

		public TripPagerAdapter(Context context, CrwsConnections.CrwsConnectionTrainInfo trainInfo, int trainIndex)
		{
			FjDetailFragment.this.context = context;
			layoutInflater = LayoutInflater.from(context);
			this.trainInfo = trainInfo;
			tripIndex = trainIndex;
		}

		public int getPagerIndex()
		{
			return tripIndex;
		}

		/**
		 * Records which trips are expanded before showing hint 2, so later renders keep them open.
		 */
		public final void showIntermediateHint()
		{
			if (isAdded())
			{
				collectAuxDescs();
				showTransientHint(2, getResources().getString(R.string.intermediate_stops_hint));
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		/**
		 * Opens the trip detail, or first maps the connection with BUNDLE_TRIP_IND so the detail
		 * opens when the mapping completes.
		 */
		public final void onTripClick(int tripPosition, View view)
		{
			if (!openTripDetail(tripPosition))
			{
				Bundle b = new Bundle();
				b.putInt(BUNDLE_TRIP_IND, tripPosition);
				loadConnection(b);
			}
		}

		@Override
		public int getCount()
		{
			return pageCount;
		}

		/**
		 * POSITION_NONE makes notifyDataSetChanged, called from notifyTripPagers, rebuild every
		 * page.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			FjDetailTrip.ExpandListener expandListener = () -> showIntermediateHint();

			FjDetailTrip trip = (FjDetailTrip) layoutInflater.inflate(R.layout.fj_detail_trip, container, false);
			CrwsConnections.CrwsConnectionTrainInfo info = trainInfo;
			int ind = findTrainIndex(info.getTrainData().getInfo().getTrain(), info.getTrainData().getRoute().get(info.getFrom()).getStation().getStation());

			// Until next trains are loaded, only the centre page has data, and the other pages get
			// a trip view without a train. A page counts as fresh when the data is not restored
			// and its timestamp is less than five minutes old.
			if (position != 7 && (connectionInfo.getTrains().get(ind).getNextTrains() == null || connectionInfo.getTrains().get(ind).getNextTrains().size() == 0))
			{
				trip.setTrip(null, tripIndex == 0, tripIndex + 1 >= connectionInfo.getTrains().size(), !restoredFromStorage && connectionInfo.getTrains().get(ind).getCurrentTrain(position).getTimestamp() + 300000L > System.currentTimeMillis(), expandListener, true, position, auxDescSet.contains(trainInfo.getTrainData().getAuxDesc()), connectionInfo.getLinkDistEnd() > 0);
			}
			else
			{
				CrwsConnections.CrwsConnectionTrainInfo currentTrain = connectionInfo.getTrains().get(ind).getCurrentTrain(position);
				if (currentTrain != null)
				{
					trip.setTrip(currentTrain, tripIndex == 0, tripIndex + 1 >= connectionInfo.getTrains().size(), !restoredFromStorage && currentTrain.getTimestamp() + 300000L > System.currentTimeMillis(), expandListener, false, position, auxDescSet.contains(trainInfo.getTrainData().getAuxDesc()), connectionInfo.getLinkDistEnd() > 0);
				}
				else
				{
					// A page past the loaded alternatives stays invisible.
					trip.setVisibility(View.INVISIBLE);
				}
			}

			final int tripPositionFinal = tripIndex;
			trip.setOnClickListener((view) -> onTripClick(tripPositionFinal, view));

			trip.setVerticalGravity(Gravity.TOP);

			container.addView(trip);

			// Only centre pages join trips, which collectAuxDescs reads.
			if (position == 7)
				trips.add(trip);

			return trip;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		/**
		 * The pager measures itself by the primary page, except for pages that have no data yet.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			super.setPrimaryItem(container, position, object);
			CrwsConnections.CrwsConnectionTrainInfo info = trainInfo;
			int ind = findTrainIndex(info.getTrainData().getInfo().getTrain(), info.getTrainData().getRoute().get(info.getFrom()).getStation().getStation());
			if (position != 7 && (connectionInfo.getTrains().get(ind).getNextTrains() == null || connectionInfo.getTrains().get(ind).getNextTrains().size() == 0))
				return;

			((CustomViewPager) container).setMeasuredChild((FjDetailTrip) object);
		}
	}
}
