/*
 * Shows the departures or arrivals found for one stop as a list, starting from the
 * FdResultActivityParam in the fragment arguments, or from a SavedState when the view is
 * recreated. Swipe refresh, the update menu item, the type spinner, the row filter callbacks and
 * the timed auto refresh all go through updateDepartures, which restarts TASK_UPDATE_DEPARTURES.
 * onTaskCompleted then stores the new result through applyDeparturesResult and rebuilds
 * currentParam and activityParam. The favorite toggle edits FdParamsDb and, when logged in, syncs
 * the change to prefs. detachFromActivity writes the final param back over originalParam in the db
 * and stops listeners and auto refresh.
 */
package cz.welnorex.jizdnirady.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import app.navigation.BaseNavigationFragment;
import app.state2.TripDetailParam;
import app.util.DialogFragmentHelper;
import app.util.Logger;
import app.util.ObjectUtils;
import app.util.TimeConstants;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.DataChangeListener;
import parcel.ParcelReader;

import time.DateTime;
import sc.o_2;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.ShortcutHelper;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsDepartures;
import cz.welnorex.jizdnirady.crws.CrwsEnums;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.FdParamsDb;
import cz.welnorex.jizdnirady.dialog.LegendDialog;
import cz.welnorex.jizdnirady.esws.EswsPrefs;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskCompletionListener;
import cz.welnorex.jizdnirady.lib.task.TaskFragment;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.view.CustomListView;
import cz.welnorex.jizdnirady.service.PrefsManagerService;
import cz.welnorex.jizdnirady.view.FdResultTrip;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

import java.util.ArrayList;

/** Fragment displaying results of Find Departures search. */
public class FdResultFragment extends BaseNavigationFragment implements FdResultTrip.FdResultTripCallbacks, TaskCompletionListener, AdapterView.OnItemClickListener {
	/**
	 * Used as the log tag and as the caller tag for PrefsManagerService.startServiceSafely.
	 */
	public static final String TAG = FdResultFragment.class.getSimpleName();
	/**
	 * One key serves two bundles: the fragment arguments, where it holds an FdResultActivityParam,
	 * and the saved instance state, where it holds a SavedState.
	 */
	public static final String ARG_PARAM_KEY = "cz.welnorex.jizdnirady.fragment.FdResultFragment";

	/**
	 * Snapshot taken in onSaveInstanceState: the shown result, currentParam, the index among the
	 * list's visible children whose popup menu was open (-1 when none), and the scroll position.
	 * save and the ParcelReader constructor must handle the fields in the same order.
	 */
	@Keep
	public static class SavedState extends ApiBase.ApiParcelable {
		public static final ApiParcelCreator<SavedState> CREATOR = new ApiParcelCreator<SavedState>() {
			@Override
			public SavedState readFrom(ParcelReader source) {
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		public final CrwsDepartures.CrwsSearchDepartureTableResult result;
		public final FdParamsDb.FdParam fdParam;
		public final int tripIndWithPopupMenuShown;
		public final int firstVisiblePosition;
		public final int firstVisiblePositionOffset;

		public SavedState(CrwsDepartures.CrwsSearchDepartureTableResult result, FdParamsDb.FdParam fdParam,
						  int tripWithPopupMenuShown, int firstVisiblePosition, int firstVisiblePositionOffset) {
			this.result = result;
			this.fdParam = fdParam;
			this.tripIndWithPopupMenuShown = tripWithPopupMenuShown;
			this.firstVisiblePosition = firstVisiblePosition;
			this.firstVisiblePositionOffset = firstVisiblePositionOffset;
		}

		/**
		 * Reads in exactly the order save writes: result, fdParam, then the three ints.
		 */
		public SavedState(ParcelReader source) {
			result = source.readObject(CrwsDepartures.CrwsSearchDepartureTableResult.CREATOR);
			fdParam = source.readObject(FdParamsDb.FdParam.CREATOR);
			tripIndWithPopupMenuShown = source.readInt();
			firstVisiblePosition = source.readInt();
			firstVisiblePositionOffset = source.readInt();
		}

		@Override
		public void save(ApiDataWriter data, int flags) {
			data.write(result, flags);
			data.write(fdParam, flags);
			data.write(tripIndWithPopupMenuShown);
			data.write(firstVisiblePosition);
			data.write(firstVisiblePositionOffset);
		}
	}

	/**
	 * Posted to listView from onViewCreated, so it runs after the adapter is set. It restores the
	 * scroll position, then reopens a popup only when one was recorded.
	 */
	private static class SavedStateRestorer implements Runnable {
		private final FdResultFragment fragment;
		private final SavedState state;

		public SavedStateRestorer(FdResultFragment fragment, SavedState state) {
			this.fragment = fragment;
			this.state = state;
		}

		@Override
		public void run() {
			fragment.listView.setSelectionFromTop(state.firstVisiblePosition, state.firstVisiblePositionOffset);
			if (state.tripIndWithPopupMenuShown >= 0) {
				fragment.listView.post(new PopupTripRunnable(this));
			}
		}

		/** Shows the popup menu again on the trip that had it open; posted once more so the list
		 * has laid out its children after the scroll position was restored.
		 */
		public static class PopupTripRunnable implements Runnable {
			private final SavedStateRestorer restorer;

			public PopupTripRunnable(SavedStateRestorer savedStateRestorer) {
				this.restorer = savedStateRestorer;
			}

			@Override
			public void run() {
				// The stored index counts visible children, not adapter positions. If fewer
				// children are visible now, nothing happens: for example, index 5 with only 4
				// children shown skips the popup.
				if (restorer.fragment.listView.getChildCount() > restorer.state.tripIndWithPopupMenuShown) {
					View child = restorer.fragment.listView.getChildAt(restorer.state.tripIndWithPopupMenuShown);
					if (child instanceof FdResultTrip) {
						((FdResultTrip) child).showPopupMenu();
					}
				}
			}
		}

	}

	/**
	 * Fragment argument holding the search param. canFilterStops is copied once into
	 * filterStopsEnabled, which sets row flag bit 1. The class is immutable, so every change to
	 * the param builds a new instance.
	 */
	@Keep
	public static class FdResultActivityParam extends ApiBase.ApiParcelable {
		public static final ApiParcelCreator<FdResultActivityParam> CREATOR = new ApiParcelCreator<FdResultActivityParam>() {

			@Override
			public FdResultActivityParam readFrom(ParcelReader source) {
				return new FdResultActivityParam(source);
			}

			@Override
			public FdResultActivityParam[] newArray(int size) {
				return new FdResultActivityParam[size];
			}
		};

		public final boolean canFilterStops;
		public final FdParamsDb.FdParam fdParam;

		public FdResultActivityParam(boolean canFilterStops, FdParamsDb.FdParam fdParam) {
			this.canFilterStops = canFilterStops;
			this.fdParam = fdParam;
		}

		/**
		 * Reads in the order save writes: the boolean, then the param.
		 */
		public FdResultActivityParam(ParcelReader source) {
			canFilterStops = source.readBoolean();
			fdParam = source.readObject(FdParamsDb.FdParam.CREATOR);
		}
		@Override
		public void save(ApiDataWriter data, int flags) {
			data.write(canFilterStops);
			data.write(fdParam, flags);
		}
	}

	/**
	 * Context captured in onViewCreated and used to register and unregister both listeners.
	 */
	public Context context2;
	public CommonApplication app;

	/**
	 * Read from the arguments, defaulting to true when the key is absent. Set to false after the
	 * first successful update.
	 */
	public boolean fromHistory;
	public boolean filterStopsEnabled;
	public Spinner typeSpinner;
	public CustomListView listView;
	public SwipeRefreshLayout swipeRefresh;
    public TextView stopNameText;

	/**
	 * Working param. It is replaced when a result arrives, when favorites are toggled and on
	 * detach, and refresh and item clicks read from it.
	 */
	public FdResultActivityParam activityParam;
	/**
	 * Param checked for favorite status in the options menu and written to SavedState.
	 */
	public FdParamsDb.FdParam currentParam;
	/**
	 * Result the adapter reads directly; only applyDeparturesResult assigns it.
	 */
	public CrwsDepartures.CrwsSearchDepartureTableResult departures;
	public DepartureAdapter departuresAdapter;
	/**
	 * Recomputed in applyDeparturesResult from the result's time and handed to every row.
	 */
	public o_2 dateRange;

	/**
	 * Binds TASK_UPDATE_DEPARTURES runs to this fragment, so cancelTask and isTaskRunning affect
	 * only its own task.
	 */
	public String taskTag;
	public TaskFragment taskFragment;

	/**
	 * Param as received in the arguments; detachFromActivity replaces it in the db with the final
	 * param.
	 */
	public FdParamsDb.FdParam originalParam;

	/**
	 * Created only when attachToActivity enables auto refresh, and null otherwise, which is why
	 * detach checks it.
	 */
	public Handler refreshHandler;
	public Runnable refreshRunnable;
	public long openedAtMillis;

	/**
	 * Packs the param and the fromHistory flag into the arguments read by onViewCreated.
	 */
	public static FdResultFragment newInstance(FdResultActivityParam param, boolean fromHistory) {
		Bundle args = new Bundle();
		args.putBoolean("fromHistory", fromHistory);
		args.putParcelable(ARG_PARAM_KEY, param);

		FdResultFragment fragment = new FdResultFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Cleared in attachToActivity and set only at the end of onViewCreated.
	 */
	public boolean viewReady = false;

	/**
	 * Rebuilds the options menu so the favorite icon and title follow changes in the params db.
	 */
	public final FdParamsDb.DataChangeReceiver favoritesListener = new FdParamsDb.DataChangeReceiver() {
		@Override
		public void onDataChanged() {
			mainActivity.supportInvalidateOptionsMenu();
		}
	};

	/**
	 * Redraws the rows when shared data changes, without reloading the departures.
	 */
	public final DataChangeListener dataListener = new DataChangeListener() {
		@Override
		public void onDataChanged() {
			departuresAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * When everything the write-back needs is present, it takes over a guid the db has assigned
	 * since, stores the current scroll position, and replaces originalParam in the db. It then
	 * unregisters both listeners and stops the auto refresh loop. Otherwise it only logs an error.
	 */
	@Override
	public void detachFromActivity() {
		super.detachFromActivity();
		if (!isAttachedAndReady() || getActivity() == null || context2 == null || app == null || activityParam == null || activityParam.fdParam == null) {
			Logger.logError(TAG, "onFragmentHidden() called after fragment removed.");
		} else {
			FdParamsDb.FdParam fdParam = app.getFdParamsDb().find(activityParam.fdParam);

			// Take over the guid the param got in the fd params db meanwhile
			if (activityParam.fdParam.getGuid() == -1L && fdParam != null && fdParam.getGuid() != -1) {
				activityParam = new FdResultActivityParam(false, activityParam.fdParam.cloneWithGuid((fdParam.getGuid())));
			}

			// Update saved scroll position in activityParam
			activityParam = new FdResultActivityParam(false, activityParam.fdParam.cloneWithScrollPosition(
					new int[] {listView.getFirstVisiblePosition(), listView.getFirstVisiblePositionOffset()}));

			// Replace the original param in the db with the current one
			if (originalParam != null && app != null) {
				app.getFdParamsDb().replace(originalParam, activityParam.fdParam);
			}

			favoritesListener.unregister(context2);
			dataListener.unregister(context2);
			// Without removeCallbacks, the self-reposting refresh would keep firing after detach.
			if (refreshHandler != null) {
				refreshHandler.removeCallbacks(refreshRunnable);
			}
		}
	}

	@Override
	public String getPanelTag() {
		return "DeparturesResults";
	}

	@Override
	public boolean hasBackStack() {
		return true;
	}

	@Override
	public int getTitleResId() {
		return R.string.title_empty;
	}

	@Override
	public View getHeaderView() {
		return typeSpinner;
	}

	/**
	 * Needs activityParam and app, which onViewCreated sets. Auto refresh also requires a nonzero
	 * auto refresh setting. The first refresh runs at once, and refreshDepartures then reposts
	 * itself.
	 */
	@Override
	public void attachToActivity() {
		super.attachToActivity();
		favoritesListener.runIfRegistered(context2, true);
		dataListener.register(context2, true);
		viewReady = false;

		DateTime now = new DateTime();
		// Refresh periodically only when the searched time is close to now
		if (activityParam.fdParam.getDateTime().s(now.S(1))
                && activityParam.fdParam.getDateTime().l(now.b0(1))
                && app.getCommonDb().getAutoRefresh() != 0) {
			refreshHandler = new Handler();
			refreshRunnable = new Runnable() {
				@Override
				public void run() {
					refreshDepartures();
				}
			};
			refreshRunnable.run();
		}
	}

	/**
	 * Reloads with the shown result's param, so the type, station and line filters are kept. It
	 * schedules the next run after the configured interval, which forms a loop until detach
	 * removes the callback.
	 */
	private void refreshDepartures() {
		updateDepartures(departures.getParam());
		refreshHandler.postDelayed(refreshRunnable, app.getCommonDb().getAutoRefreshInterval());
	}

	@Override
	public boolean onBackPressed() {
		mainActivity.navigateBack();
		return true;
	}

	/**
	 * Only inflates the layout and looks up views. All setup is in onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fd_result_activity, container, false);
		swipeRefresh = (SwipeRefreshLayout) result.findViewById(R.id.swipe_refresh_layout);
		stopNameText = (TextView) result.findViewById(R.id.txt_stop);
		listView = (CustomListView) result.findViewById(R.id.list);
		return result;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		taskTag = DialogFragmentHelper.createTag(this);

		context2 = getContext();
		taskFragment = mainActivity.getTaskFragment();
		app = CommonApplication.getInstance();

		Bundle fragArgs = getArguments();
		if (fragArgs != null) {
			activityParam = fragArgs.getParcelable(ARG_PARAM_KEY);
			originalParam = activityParam.fdParam;
			openedAtMillis = System.currentTimeMillis();
			fromHistory = fragArgs.getBoolean("fromHistory", true);
		}
		// The copy also rebuilds the embedded search param with the fdParam's date and time,
		// keeping the result's error and info.
		if (fromHistory) {
			// Copy the param with a fresh search param, so later updates don't touch the originally saved one
			FdParamsDb.FdParam fdParam2 = new FdParamsDb.FdParam(activityParam.fdParam.getCombId(), activityParam.fdParam.getSearchKind(), activityParam.fdParam.getFrom(),
					-1L, activityParam.fdParam.getFilterKind(), activityParam.fdParam.getFilterValue(), activityParam.fdParam.getDateTime(),
					activityParam.fdParam.isArr(), new CrwsDepartures.CrwsSearchDepartureTableResult(new CrwsDepartures.CrwsSearchDepartureTableParam(
					activityParam.fdParam.getResult().getParam().getCombId(), activityParam.fdParam.getResult().getParam().getFrom(), activityParam.fdParam.getResult().getParam().getStationKey(),
					activityParam.fdParam.getResult().getParam().getIsDep(), activityParam.fdParam.getDateTime(), activityParam.fdParam.getResult().getParam().getLine(), activityParam.fdParam.getResult().getParam().getListFrom()),
					activityParam.fdParam.getResult().getError(), activityParam.fdParam.getResult().getInfo()), activityParam.fdParam.getScrollPosition(), activityParam.fdParam.getGuid());
			activityParam = new FdResultActivityParam(activityParam.canFilterStops, fdParam2);
		}

		filterStopsEnabled = activityParam.canFilterStops;
		departuresAdapter = new DepartureAdapter();

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (activityParam.fdParam.getResult() != null) {
					updateDepartures(activityParam.fdParam.getResult().getParam());
					app.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Update", 0L);
				}
			}
		});

		// Header shows the stop name without its region. Names starting with the location prefix
		// show the localized "my location" text instead.
		String headerText = CrwsPlaces.CrwsObjectName.getNameWithoutRegion(this.activityParam.fdParam.getFrom().getItem().getName());
		if (headerText.startsWith(CrwsEnums.hashLocPrefix)) {
			headerText = getResources().getString(R.string.fj_param_my_location);
		}
		stopNameText.setText(headerText);

		// After recreation, the saved result and param take precedence over the arguments.
		// Restoring the scroll position is deferred until the list has laid out.
		if (savedInstanceState != null) {
			SavedState saved = savedInstanceState.getParcelable(ARG_PARAM_KEY);
			applyDeparturesResult(saved.result);
			currentParam = saved.fdParam;
			listView.post(new SavedStateRestorer(this, saved));
		} else {
			applyDeparturesResult(activityParam.fdParam.getResult());
			currentParam = activityParam.fdParam;
		}

		// Set after applyDeparturesResult, because getCount dereferences departures.
		listView.setAdapter(departuresAdapter);
		listView.setOnItemClickListener(this);

		// Reuse the spinner already in the toolbar, otherwise add it
		Toolbar toolbar = mainActivity.getToolbar();
		if (toolbar.findViewById(R.id.toolbar_spinner) != null) {
			typeSpinner = (Spinner) toolbar.findViewById(R.id.toolbar_spinner);
		} else {
			View spinnerContainer = getLayoutInflater().inflate(R.layout.toolbar_spinner, toolbar, false);
			typeSpinner = (Spinner) spinnerContainer.findViewById(R.id.toolbar_spinner);
			toolbar.addView(spinnerContainer);

		}

		// Position 0 is departures and position 1 is arrivals, matching the getIsDep test used
		// with setSelection.
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
				context2, R.layout.toolbar_spinner_item_actionbar, android.R.id.text1, new String[]{
				getString(R.string.title_departures), getString(R.string.title_arrivals)
		});
		spinnerAdapter.setDropDownViewResource(R.layout.toolbar_spinner_item_dropdown);
		typeSpinner.setAdapter(spinnerAdapter);
		typeSpinner.setSelection(departures.getParam().getIsDep() ? 0 : 1);
		// This also fires after programmatic setSelection calls. Comparing with the current
		// direction means a request is sent only on a real change.
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				boolean newIsDep = (position == 0);
				if (departures.getParam().getIsDep() != newIsDep) {
					updateDepartures(departures.getParam().cloneWithIsDep(newIsDep));
					app.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Type", position == 0 ? 0L : 1L);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Shows the refresh indicator if an update started before the view was recreated is still
		// running.
		swipeRefresh.setRefreshing(taskFragment.isTaskRunning("TASK_UPDATE_DEPARTURES", taskTag));
		viewReady = true;
		setHasOptionsMenu(true);
	}

	/**
	 * Records only the first visible child with an open popup, then stores it with the current
	 * result and scroll position.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		int tripIndWithPopupMenuShown = -1;
		for (int i = 0, childCount = listView.getChildCount(); i < childCount; i++) {
			View child = listView.getChildAt(i);
			if (child instanceof FdResultTrip && ((FdResultTrip) child).isPopupMenuShown()) {
				tripIndWithPopupMenuShown = i;
				break;
			}
		}
		state.putParcelable(ARG_PARAM_KEY, new SavedState(departures, currentParam, tripIndWithPopupMenuShown,
				listView.getFirstVisiblePosition(), listView.getFirstVisiblePositionOffset()));
	}

	/**
	 * The favorite icon is tinted white when currentParam is a favorite and inactive otherwise.
	 * The legend item is hidden when there is no result or the result has no legends.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fd_result_activity_menu, menu);

		boolean isFav = app.getFdParamsDb().isFavorite(currentParam);

		Drawable tintedDraw = DrawableCompat.wrap(getResources().getDrawable(R.drawable.actionbar_ic_favorite));
		DrawableCompat.setTint(tintedDraw, getResources().getColor(isFav ? R.color.white : R.color.primary_normal_inactive));
		MenuItem item = menu.findItem(R.id.favorites);
		item.setIcon(tintedDraw);
		if (isFav) {
			item.setTitle(R.string.remove_from_fav);
		}
		if (departures != null && departures.getInfo().getLegends().size() != 0) {
			// visible
		} else {
			menu.findItem(R.id.legend).setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Uses the search param stored in activityParam. After a successful update this is the
		// latest result's param.
		if (id == R.id.update) {
			updateDepartures(activityParam.fdParam.getResult().getParam());
			app.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Update", 0L);
			return true;
		} else if (id == R.id.favorites) {
			// Use the up-to-date FdParam from the db, if there is one
			FdParamsDb.FdParam fp = app.getFdParamsDb().find(activityParam.fdParam);
			if (fp == null) {
				fp = activityParam.fdParam;
			}
			activityParam = new FdResultActivityParam(activityParam.canFilterStops, fp);

			if (app.getFdParamsDb().isFavorite(fp)) {
				// Delete prefs favorite if it has a guid and user is logged in
				if (app.getCommonDb().isLoggedIn() && (app.getFdParamsDb().getFavorite(fp).getGuid() != -1)) {
					EswsPrefs.EswsDeletePrefsFavoriteParam param = new EswsPrefs.EswsDeletePrefsFavoriteParam(
							app.getCommonDb().getAccount().getId(),
							app.getFdParamsDb().getFavorite(fp).getGuid());
					taskFragment.executeTask("TASK_DELETE_PREFS_FAVORITE", param, null, true, null);
				}

				app.getFdParamsDb().removeFavorite(fp);
				app.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Favorite", 0L);
			} else {
				app.getFdParamsDb().addFavorite(fp);

				// Save favorite to prefs if user is logged in
				if (app.getCommonDb().isLoggedIn()) {
					saveFavoriteToPrefs(fp);
				}

				app.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Favorite", 1L);
			}
			// Refreshes the launcher shortcuts after either change.
			ShortcutHelper.getInstance().updateShortcuts(context2, true);
			return true;
		} else if (id == R.id.legend) {
			if (departures != null && departures.getInfo().getLegends().size() > 0) {
				LegendDialog.newInstance(new LegendDialog.LegendDialogParam(departures.getInfo().getLegends(), null))
						.show(mainActivity.getSupportFragmentManager(), LegendDialog.TAG);
				app.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Legend", 0L);
	        }
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends a one-element list under "paramsDbFavItems" to PrefsManagerService, which is started
	 * with this fragment's tag.
	 */
	public void saveFavoriteToPrefs(FdParamsDb.FdParam favoriteToAdd) {
		// Add favorite
		ArrayList<FdParamsDb.FdParam> favsToAdd = new ArrayList<>();
		favsToAdd.add(favoriteToAdd);
		Intent addIntent = new Intent(app.getAppContext(), PrefsManagerService.class);
		addIntent.putParcelableArrayListExtra("paramsDbFavItems",
				favsToAdd);
		PrefsManagerService.startServiceSafely(mainActivity, addIntent, TAG, "addToPrefsFavorite");
	}

	/**
	 * true filters by the given stationKey. false passes Long.MIN_VALUE, which clears the station
	 * filter.
	 */
	@Override
	public void onFilterByStation(boolean favorite, long stationKey) {
		updateDepartures(departures.getParam().cloneWithStationKey(favorite ? stationKey : Long.MIN_VALUE));
		app.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "OnTap:Action", favorite ? "DeparturesWithSpot" : "RemoveSpot", 0L);
	}

	@Override
	public void onTripChanged() {
		departuresAdapter.notifyDataSetChanged();
	}

	/**
	 * An empty line string clears the line filter.
	 */
	@Override
	public void onFilterByLine(boolean filter, String line) {
		updateDepartures(departures.getParam().cloneWithLine(filter ? line : ""));
		app.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "OnTap:Action", filter ? "DeparturesWithLine" : "RemoveLine", 0L);
	}

	/**
	 * Cancels any running update first, so only the latest request's result reaches
	 * onTaskCompleted.
	 */
	public final void updateDepartures(CrwsDepartures.CrwsSearchDepartureTableParam param) {
		taskFragment.cancelTask("TASK_UPDATE_DEPARTURES", taskTag);
		swipeRefresh.setRefreshing(true);
		taskFragment.executeTask("TASK_UPDATE_DEPARTURES", param, null, true, taskTag);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows give a negative index and are ignored. Position 2 with one header opens
		// record 1.
		int tripInd = position - listView.getHeaderViewsCount();
		if (tripInd >= 0) {
			final CrwsDepartures.CrwsDepartureTrain trip = departures.getInfo().getRecords().get(tripInd);
			CppDataFileClasses.CppTtInfo ttInfo = null;
			CppDataFileClasses.CppDataFile df = app.getCppEngine().getDataFile();
			if (df != null && departures.getInfo().getCombId() != null) {
				ttInfo = df.getTtInfo(departures.getInfo().getCombId());
			}

			// The arrival flag is the inverse of getIsDep. The last flag is true only when
			// timetable info exists for the comb id and has bit 0x100 set.
			TripDetailParam detParam = new TripDetailParam(new CrwsDepartures.CrwsGetTrainDataParam(
					departures.getInfo().getCombId(),
					trip.getInfo().getTtIndex(),
					trip.getInfo().getTrain(),
					trip.getStation(),
					trip.getDateTime(),
					!departures.getParam().getIsDep(),
					trip.getDelayQuery(),
					false,
					ttInfo != null && (ttInfo.getFlags() & 0x100) != 0),
					activityParam.fdParam.getDateTime(), null, null);

			mainActivity.pushFragment(TripDetailFragment.newInstance(detParam));
		}
	}

	@Override
	public void onTaskCompleted(String taskName, TaskResult result, Bundle taskState) {
		// Every outcome stops the refresh indicator. A valid result with info result 0 is applied,
		// any other valid result shows a generic error, and an invalid result shows its own error
		// message.
		if (taskName.equals("TASK_UPDATE_DEPARTURES")) {
			swipeRefresh.setRefreshing(false);
			if (result.isValidResult()) {
				CrwsDepartures.CrwsSearchDepartureTableResult departuresResult = (CrwsDepartures.CrwsSearchDepartureTableResult) result;
				if (departuresResult.getInfo().getResult() == 0) {
					applyDeparturesResult(departuresResult);
					// Rebuilt from the working param and the new result. isArr is the inverse of
					// the result's isDep, the current scroll position is captured, and the guid is
					// kept.
					currentParam = new FdParamsDb.FdParam(activityParam.fdParam.getCombId(), activityParam.fdParam.getSearchKind(),
                            activityParam.fdParam.getFrom(), -1L, activityParam.fdParam.getFilterKind(),
                            activityParam.fdParam.getFilterValue(), activityParam.fdParam.getDateTime(),
							!departuresResult.getParam().getIsDep(), departuresResult,
							new int[]{listView.getFirstVisiblePosition(), listView.getFirstVisiblePositionOffset()},
							activityParam.fdParam.getGuid());
					activityParam = new FdResultActivityParam(false, currentParam);
					departuresAdapter.notifyDataSetChanged();
					fromHistory = false;
				} else {
					showMessageRes(R.string.err_unknown_error, 1);
				}
			} else {
				showMessageText(result.getError().getMsg(app), 0);
			}
			// Resets the spinner to the shown result's direction, so after a failed type change it
			// reverts to the data still displayed.
			typeSpinner.setSelection(departures.getParam().getIsDep() ? 0 : 1);
		}
	}

	/**
	 * Does nothing when given the same object. Otherwise it stores the result and derives
	 * dateRange from its time, using the current time when the param holds TimeConstants.EPOCH,
	 * and shifting the time for arrival searches.
	 */
	public final void applyDeparturesResult(CrwsDepartures.CrwsSearchDepartureTableResult newResult) {
		if (departures != newResult) {
			departures = newResult;
			DateTime dateTime = (TimeConstants.EPOCH.equals(departures.getParam().getDateTime()) ? new DateTime() : departures.getParam().getDateTime()).r0();
			if (!departures.getParam().getIsDep()) {
				dateTime = dateTime.e0(1);
			}

			dateRange = new o_2(dateTime, dateTime.b0(1));
		}
	}

	/**
	 * Backed directly by departures, so every change to departures must be followed by
	 * notifyDataSetChanged.
	 */
	public class DepartureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return departures.getInfo().getRecords().size();
		}

		@Override
		public CrwsDepartures.CrwsDepartureTrain getItem(int position) {
			return departures.getInfo().getRecords().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.fd_result_trip, parent, false);
				((FdResultTrip) convertView).setFdResultTripCallbacks(FdResultFragment.this);
			}
			CrwsDepartures.CrwsDepartureTrain model = getItem(position);

			// Bit 1 means stop filtering is allowed, bit 2 means the row's key equals the station
			// filter, bit 4 means the row's number matches the line filter (a null number matches
			// a null line), and bit 8 means arrivals. A departures row on the filtered line with
			// filtering allowed gets 1|4 = 5.
			int flags = 0;
			if (filterStopsEnabled) {
				flags |= 1;
			}
			if (departures.getParam().getStationKey() == model.getKey()) {
				flags |= 2;
			}
			if (ObjectUtils.equalsNullSafe(model.getInfo().getNum1(), departures.getParam().getLine())) {
				flags |= 4;
			}
			if (!departures.getParam().getIsDep()) {
				flags |= 8;
			}

			((FdResultTrip) convertView).setTrip(model,
					flags,
					departures != null && departures.getInfo().getFromObjects() != null && departures.getInfo().getFromObjects().getTimetableObject() != null ?
					departures.getInfo().getFromObjects().getTimetableObject().getItem() : null, dateRange,
					model.getTimestamp() + 300000L > System.currentTimeMillis());
			return convertView;
		}

		/**
		 * Rows whose train value is negative cannot be clicked, so onItemClick never gets them.
		 */
		@Override
		public boolean isEnabled(int position) {
			return getItem(position).getInfo().getTrain() >= 0;
		}
	}
}
