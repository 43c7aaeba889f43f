/*
 * Renders the detail of one trip: a coloured header, a drawn list of stops with a current-position
 * marker, the delay line, the last reported station, notes for restrictions and beeper events, an
 * ordering web view and remark notes. The factory methods put a TripDetailState into StateIdStore
 * and pass its id in the arguments. onCreate builds the RouteViewModel from those arguments, and
 * onViewCreated reads the state back and either renders it or starts TASK_GET_TRAIN.
 * onTaskCompleted writes results into tripState, sometimes only after a chained TASK_GET_ORDERING,
 * and then calls refreshUi, which must run updateRestrictions before updateRouteStops because the
 * latter reads the restriction and beeper fields. attachToActivity and detachFromActivity start
 * and stop the state listener and the auto refresh, and detachFromActivity saves the state.
 */
package cz.welnorex.jizdnirady.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;

import app.navigation.BaseNavigationFragment;
import app.state.RouteViewModel;
import app.state2.TripDetailParam;
import app.state2.TripDetailState;
import app.util.DialogFragmentHelper;
import app.util.DimensionUtils;
import app.util.Logger;
import app.util.SdkVersion;
import app.util2.DetailNoteUtils;
import app.util2.IdosLinks;
import app.util2.RestrictionFormatter;
import app.util2.TextHelper;
import app.util2.TimeFormat;
import app.util2.ViewUtils;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;
import apidata.DataChangeListener;

import com.google.gson.GsonBuilder;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.DelayHistoryActivity;
import cz.welnorex.jizdnirady.activity.JourneyMapActivity;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.activity.ShareDialogActivity;
import cz.welnorex.jizdnirady.activity.TripMapActivity;
import cz.welnorex.jizdnirady.activity.WebActivity;
import cz.welnorex.jizdnirady.activity.WebLocalActivity;
import cz.welnorex.jizdnirady.activity.base.BaseActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.crws.CrwsBase;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsDelay;
import cz.welnorex.jizdnirady.crws.CrwsNamedId;
import cz.welnorex.jizdnirady.crws.CrwsRestrictions;
import cz.welnorex.jizdnirady.crws.CrwsTrains;
import cz.welnorex.jizdnirady.crws.CrwsTransportInfo;
import cz.welnorex.jizdnirady.dialog.ConnectionReleasedDialog;
import cz.welnorex.jizdnirady.dialog.LegendDialog;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskCommon;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskFragment;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces.ITask;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.task.ws.WsBase;
import cz.welnorex.jizdnirady.style.CustomHtml;
import cz.welnorex.jizdnirady.view.DetailNote;
import cz.welnorex.jizdnirady.view.PathSegment;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;
import cz.welnorex.jizdnirady.view.TripDetailCurrPosCircle;

import u7.h;
import u7.n_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import collect.ImmutableList;

import time.DateTime;
import time.Span;

import timebase.ValidDateTime;

import fixedcode.FixedCodeMode;

import store.StateIdStore;

  /**
   * Detail of a single trip with its stops, delay, restrictions and notes.
   */
  public class TripDetailFragment extends BaseNavigationFragment implements TaskCallback,
          ConnectionReleasedDialog.ConnectionReleasedListener {

    public static final String TAG = "TripDetailFragment";
    /**
     * Argument key; when true, a back press reopens or finishes towards the journey map instead of
     * popping this fragment.
     */
    private static final String ARG_RETURN_TO_MAP = "ARG_RETURN_TO_MAP";
    /**
     * Argument key holding the StateIdStore id of the map state that openJourneyMapOrFinish hands
     * to JourneyMapActivity; a null value makes the host activity just finish.
     */
    private static final String ARG_MAP_STATE_ID = "ARG_MAP_STATE_ID";

    /**
     * Read from viewModel in onViewCreated; if it comes back null the fragment detaches before any
     * UI work, and the later methods assume it is set.
     */
    public TripDetailState tripState;
    /**
     * Built in onCreate with the fragment arguments as default state, so the "state_id" written by
     * newInstanceWithMapState reaches the saved state handle.
     */
    public RouteViewModel viewModel;
    /**
     * Set in onViewCreated and set again in attachToActivity when still null, because
     * attachToActivity can use it for the refresh interval and mode.
     */
    public CommonApplication globalContext;

    // restrictions
    public List<CrwsRestrictions.CrwsRestriction> restrictions;
    /**
     * Beeper events from the train remarks, replaced on every updateRestrictions;
     * collectBeeperStopIndices and updateRouteStops read this field, so it has to be filled before
     * either of them runs.
     */
    public List<CrwsTransportInfo> beeperEvents;
    /**
     * Stop indices matched by events whose type is 2, 3, 4, 5 or 6; updateRouteStops colours these
     * stops, and the segments between two adjacent ones, as affected.
     */
    public Set<Integer> beeperStopIndices;
    /**
     * Stop indices matched by events of type 7; these get the separate business colour unless the
     * same index is also in beeperStopIndices.
     */
    public Set<Integer> beeperOnlyStopIndices;

    // task fragment
    public String taskOwnerId;
    /**
     * Host of the background tasks; isTaskRunning and startTask are both scoped by taskOwnerId, so
     * only this fragment's TASK_GET_TRAIN and TASK_GET_ORDERING block a new request.
     */
    public TaskFragment taskFragment;

    // auto refresh
    public Handler handler;
    /**
     * Set to scheduleAutoRefresh, which posts this same runnable again after each run, so it
     * repeats until detachFromActivity removes it from handler.
     */
    public Runnable autoRefreshRunnable;

    // header layout
    public TextView vehicleIconText;
    public TextView vehicleNameText;

    // stops and delay
    public ViewGroup stopsContainer;
    /**
     * Receives a pixel offset within stopsContainer from placeCurrentPositionMarker, or
     * Integer.MIN_VALUE when no stop matches the current time.
     */
    public TripDetailCurrPosCircle currPosCircle;
    public TextView delayText;
    public LinearLayout delayLayout;
    public ImageView delayHistoryIcon;

    /**
     * The last-station divider and button are shown together by updateTrainPosition, and only when
     * one position string is available.
     */
    public View lastStationDivider;
    public TextView lastStationText;

    // traffic restrictions
    public View trafficRestrictionsDivider;
    public TextView trafficRestrictionsText;

    // ordering
    public View webViewDivider;
    public TextView webViewLabel;
    public WebView webView;

    // notes
    public View importantNotesDivider;
    public View importantNotesTitle;
    public View notesDivider;
    public View notesTitle;

    /**
     * Note views are inserted by index relative to marker children: restriction notes sit between
     * trafficRestrictionsText and webViewDivider, important notes between importantNotesTitle and
     * notesDivider, and other notes after notesTitle up to the end. The removeViews calls depend
     * on this child order in the layout.
     */
    public ViewGroup rootContent;
    public ScrollView scrollView;
    public SwipeRefreshLayout swipeRefresh;
    public View lastStationButton;

    /**
     * Re-runs only the time-dependent parts when the shared data changes: the marker is always
     * placed again, and the delay line is redrawn only for trips that are not DRT. It is
     * registered in attachToActivity and unregistered in detachFromActivity.
     */
    public final DataChangeListener stateListener = new DataChangeListener() {
      @Override
      public void onDataChanged() {
        if (tripState != null && tripState.getOptTrainResult() != null
                && tripState.getOptTrainResult().getInfo() != null) {
          placeCurrentPositionMarker(tripState.getOptTrainResult().getInfo(), getDelayMinutes());
          if (tripState.getOptTrainResult().getInfo().getInfo() != null
                  && !tripState.getOptTrainResult().getInfo().getInfo().isDRT()) {
            updateDelayText(tripState.getOptConnectionTrainInfo(), getDelayMinutes(),
                    tripState.getOptTrainResult().getInfo().getTimestamp());
          }
        }
      }
    };

    /**
     * Activity title captured before this fragment replaced it; it is captured only when the host
     * is neither MainActivity nor JourneyMapActivity, and onDestroyView puts it back under the
     * same conditions.
     */
    public CharSequence savedTitle;


    public static TripDetailFragment newInstance(TripDetailParam param) {
      return TripDetailFragment.newInstanceReturningToMap(param, false);
    }

    public static TripDetailFragment newInstanceReturningToMap(TripDetailParam param, boolean returnToMap) {
        return TripDetailFragment.newInstanceWithMapState(param, returnToMap, null);
    }

    /**
     * Wraps the param in a new TripDetailState and stores it, so only the returned id travels in
     * the Bundle under "state_id". The returnToMap flag and the map state id ride along for
     * onBackPressed.
     */
    public static TripDetailFragment newInstanceWithMapState(TripDetailParam param, boolean returnToMap, String mapStateId) {
        TripDetailState state = new TripDetailState(param.getParam(), param.getConnectionTrainInfo(),
                param.getSearchTime(), param.getAuxDesc());
        String stateId = StateIdStore.INSTANCE.storeState(state);

        TripDetailFragment fragment = new TripDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("state_id", stateId);
        bundle.putBoolean(ARG_RETURN_TO_MAP, returnToMap);
        bundle.putString(ARG_MAP_STATE_ID, mapStateId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getTitleResId() {
      return R.string.trip_detail_title;
    }

    @Override
    public String getPanelTag() {
      return "TrainDetail";
    }

    @Override
    public boolean isHomeFragment() {
      return true;
    }

    @Override
    public boolean hasBackStack() {
      return true;
    }

    /**
     * Always reports the press as handled. With returnToMap set it goes to the map; otherwise it
     * tries MainActivity.goBack, then popping the activity's back stack, and only as a last resort
     * the superclass handling.
     */
    @Override
    public boolean onBackPressed() {
        if (isReturnToMap()) {
            openJourneyMapOrFinish();
        } else {
            MainActivity mainActivity = this.mainActivity;
            if (mainActivity != null) {
                mainActivity.goBack();
            } else if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
            }
        }
        return true;
    }

    public final boolean isReturnToMap() {
        BaseBundle arguments = getArguments();
        return arguments != null && arguments.getBoolean(ARG_RETURN_TO_MAP, false);
    }

    /**
     * Does nothing when the arguments or the activity are missing. Otherwise it finishes the
     * current activity, after first starting JourneyMapActivity with the stored map state id when
     * there is one.
     */
    public final void openJourneyMapOrFinish() {
        BaseBundle arguments = getArguments();
        if (arguments != null && getActivity() != null) {
            String mapStateId = arguments.getString(ARG_MAP_STATE_ID);
            if (mapStateId == null) {
                getActivity().finish();
                return;
            }
            Intent intent = new Intent(getActivity(), JourneyMapActivity.class);
            intent.putExtra("state_id", mapStateId);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        SavedStateViewModelFactory factory = new SavedStateViewModelFactory(
                requireActivity().getApplication(),
                this,
                getArguments()
        );

        // The ViewModel is scoped to this fragment, so the restored state lives as long as the
        // fragment instance.
        viewModel = new ViewModelProvider(this, factory).get(RouteViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.trip_detail_activity_menu, menu);
        // Hides the legend action until a train result with legends exists; onTaskCompleted calls
        // invalidateOptionsMenu after storing a result, which runs this check again.
        if (tripState.getOptTrainResult() == null
                || tripState.getOptTrainResult().getInfo().getLegends().isEmpty()) {
            menu.findItem(R.id.legend).setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views here; the state is read and drawn in onViewCreated.
        View v = inflater.inflate(R.layout.trip_detail_fragment, container, false);

        swipeRefresh = v.findViewById(R.id.swipe_refresh_layout);
        scrollView = v.findViewById(R.id.scroll_view);

        rootContent = v.findViewById(R.id.root_content);

        vehicleIconText = v.findViewById(R.id.txt_veh_icon);
        vehicleNameText = v.findViewById(R.id.txt_veh_name);

        stopsContainer = v.findViewById(R.id.root_stops);
        currPosCircle = v.findViewById(R.id.curr_pos_circle);
        delayLayout = v.findViewById(R.id.ll_delay);
        delayText = v.findViewById(R.id.txt_delay);
        delayHistoryIcon = v.findViewById(R.id.iv_delay_history_indicator);

        lastStationDivider = v.findViewById(R.id.divider_last_station);
        lastStationButton = v.findViewById(R.id.root_last_station_btn);
        // lastStationText is looked up inside the button layout rather than at the root, because
        // the button provides its own child with the id text.
        lastStationText = lastStationButton.findViewById(R.id.text);

        trafficRestrictionsDivider = v.findViewById(R.id.divider_traffic_restrictions);
        trafficRestrictionsText = v.findViewById(R.id.txt_traffic_restrictions);

        webViewDivider = v.findViewById(R.id.divider_web_view);
        webViewLabel = v.findViewById(R.id.txt_web_view);
        webView = v.findViewById(R.id.web_view);

        importantNotesDivider = v.findViewById(R.id.divider_important_notes);
        importantNotesTitle = v.findViewById(R.id.txt_important_notes);
        notesDivider = v.findViewById(R.id.divider_notes);
        notesTitle = v.findViewById(R.id.txt_notes);

        return v;
    }

    @Override
    public void onDestroyView() {
      super.onDestroyView();
      
        // Restores the saved title only in the cases where onViewCreated replaced it, that is,
        // outside MainActivity and JourneyMapActivity.
        if (mainActivity == null && getActivity() != null && savedTitle != null &&
                !(getActivity() instanceof JourneyMapActivity)) {
            getActivity().setTitle(savedTitle);
        }
        // When hosted by JourneyMapActivity, the map is released together with this view.
        if (getActivity() instanceof JourneyMapActivity) {
            ((JourneyMapActivity) getActivity()).releaseMap();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      // Every handled item returns true at the end; share returns early without doing anything
      // when no train result has been loaded yet.
      switch (item.getItemId()) {
        case R.id.map:
          // Opens the trip map for the request param cloned with coordinates, passing the search
          // time in milliseconds.
          startActivity(TripMapActivity.newIntent(context, new JourneyMapActivity.JourneyMapActivityParam(
                  tripState.getParam().cloneWithCoors(true), true, null), tripState.getSearchTime().getMillis()));
          globalContext.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Map", 0L);
          break;
        case R.id.legend:
          if (tripState.getOptTrainResult() != null && !tripState.getOptTrainResult().getInfo().getLegends().isEmpty()) {
            ImmutableList legends = tripState.getOptTrainResult().getInfo().getLegends();
            LegendDialog.newInstance(new LegendDialog.LegendDialogParam(legends, null))
                    .show(requireActivity().getSupportFragmentManager(), LegendDialog.TAG);
            globalContext.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Legend", 0L);
          }
          break;
        case R.id.update:
          // A manual update passes automaticRefresh false, so onTaskCompleted reports errors to
          // the user for it.
          requestTrainDetail(tripState.getParam(), false);
          globalContext.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Update", 0L);
          break;
        case R.id.share:
          if (tripState.getOptTrainResult() == null) {
            return true;
          }

          // Share text is the long name, then one line per stop in the form "station: times",
          // followed by optional delay and restriction blocks, each separated by a blank line.
          CrwsTrains.CrwsTrainDataInfo data = tripState.getOptTrainResult().getInfo();
          StringBuilder sb = new StringBuilder();

          sb.append(data.getLongName());
          sb.append("\n");
          CrwsTrains.CrwsTrainRouteInfo prev;
          for (int i = 0; i < data.getRoute().size(); i++) {
            CrwsTrains.CrwsTrainRouteInfo curr = data.getRoute().get(i);
            if (i > 0) {
              prev = data.getRoute().get(i - 1);
            } else {
              prev = null;
            }

            sb.append("\n");
            sb.append(curr.getStation().getName());
            sb.append(": ");

            if (curr.getOptArrDateTime() != null) {
              // For DRT trips an arrival is shown as minutes since the previous stop's departure:
              // a departure at 10:00 and an arrival at 10:25 differ by 1,500,000 ms, which divides
              // to 25.
              if (data.getInfo().isDRT() && prev != null && prev.getOptDepDateTime() != null) {
                sb.append(getString(R.string.trip_detail_drt_arrival_time,
                        (int) (curr.getOptArrDateTime().getMillis() - prev.getOptDepDateTime().getMillis()) / 1000 / 60));
              } else {
                sb.append(TimeFormat.formatClockTime(context, curr.getArrDateTimeValid(), true));
                if (curr.getOptDepDateTime() != null) {
                  sb.append(" - ");
                  sb.append(TimeFormat.formatClockTime(context, curr.getDepDateTimeValid(), false));
                }
              }
            } else if (curr.getOptDepDateTime() != null) {
              if (data.getInfo().isDRT()) {
                sb.append("*");
              } else {
                sb.append(TimeFormat.formatClockTime(context, curr.getDepDateTimeValid(), false));
              }
            }
          }

          CrwsDelay.CrwsTrainPositionInfo delay = null;
          if (tripState.getOptDelayResult() != null) {
            delay = tripState.getOptDelayResult().getInfo();
          }
          // The delay is shared only when the delay result has exactly one entry. A negative delay
          // is clamped to 0 by Math.max, and an unparsable value is logged and the block skipped.
          if (delay != null && delay.getInfo().size() == 1) {
            String sDelay = delay.getInfo().get(0).getDelay();
            try {
              int iDelay = Integer.parseInt(sDelay);
              String delayText = CustomHtml.toSpanned(context, CustomHtml.delayHtml(context, null, Math.max(0, iDelay), "", false, false, globalContext.isDarkTheme())).toString();
              if (delayText.length() > 0) {
                sb.append("\n\n");
                sb.append(delayText);
              }
            } catch (NumberFormatException ex) {
              Logger.logWarning(TAG, "Exception while parsing sDelay: " + ex.getMessage());
            }
          }

          if (data.getRestrictions().size() > 0) {
            sb.append("\n\n");
            sb.append(TextHelper.buildRestrictionsText(context, data.getRestrictions()));
          }

          String subject = data.getLongName();
          String text = sb.toString();
          String eventLabel = getPanelTag();
          // The overview link takes two comb ids: one from the request param, and one that prefers
          // the param stored in the train result and falls back to the request param.
          String idosCombId = tripState.getParam() != null ? tripState.getParam().getCombId() : null;
          CrwsTrains.ICrwsGetTripDetailParam impParam = null;
          String impCombId = null;
          if (tripState.getOptTrainResult() != null && tripState.getOptTrainResult().getParam() != null) {
            impParam = tripState.getOptTrainResult().getParam();
            impCombId = impParam.getCombId();
          } else if (tripState.getParam() != null) {
            impParam = tripState.getParam();
            impCombId = impParam.getCombId();
          }

          String overviewUrl = IdosLinks.buildOverviewUrl(idosCombId, impCombId, tripState.getAuxDesc());

          startActivity(ShareDialogActivity.createIntent(context, new ShareDialogActivity.ShareDialogActivityParam(subject, text, null, eventLabel, null, overviewUrl)));
          globalContext.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "Share", 0L);
          break;
        default:
          return super.onOptionsItemSelected(item);
      }

      return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The owner id and task fragment must be set before requestTrainDetail or refreshUi run,
        // since both query running tasks by this id.
        taskOwnerId = DialogFragmentHelper.getOwnerId(this);
        taskFragment = ((BaseActivity) requireActivity()).getTaskFragment();
        globalContext = CommonApplication.getInstance();

        // Replaces the activity title only outside MainActivity and JourneyMapActivity, keeping
        // the old one in savedTitle for onDestroyView.
        if (mainActivity == null && getActivity() != null &&
                !(getActivity() instanceof JourneyMapActivity)) {
            savedTitle = getActivity().getTitle();
            getActivity().setTitle(R.string.trip_detail_title);
        }

        // A null state means nothing can be drawn, so the fragment detaches itself and skips all
        // listener and UI setup.
        tripState = (TripDetailState) viewModel.getState();
        if (tripState == null) {
            Logger.logError(TAG, "Could not restore state. ViewModel returned null.");
            notifyDetached();
            return;
        }

        // Captured before refreshUi runs and applied in a posted call, so the restore happens
        // after the stops have been added and laid out.
        int scrollPosition = tripState.getScrollPosition();

        swipeRefresh.setOnRefreshListener(this::onSwipeRefresh);
        lastStationButton.setOnClickListener(this::openTripMap);

        scrollView.post(() -> {
            restoreScrollPosition(scrollPosition);
        });
        // On first load there is no result yet, so a request starts and the spinner is turned on
        // only once swipeRefresh has been laid out.
        if (tripState.getOptTrainResult() == null) {
            requestTrainDetail(tripState.getParam(), false);
            DimensionUtils.runWhenLaidOut(swipeRefresh, this::showRefreshing);
        }

        // With no result yet this only hides the content and stops the spinner; the full render
        // happens when onTaskCompleted stores a result.
        refreshUi(tripState.getOptConnectionTrainInfo());

        setHasOptionsMenu(true);
    }

    private void openTripMap(View view) {
        startActivity(TripMapActivity.newIntent(
                context,
                new JourneyMapActivity.JourneyMapActivityParam(tripState.getParam().cloneWithCoors(true), true, null),
                tripState.getSearchTime().getMillis()
        ));
    }

    public final void onSwipeRefresh() {
        requestTrainDetail(tripState.getParam(), false);
        globalContext.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "Swipe", "Update", 0L);
    }

    public final void restoreScrollPosition(int scrollPosition) {
        scrollView.setScrollY(scrollPosition);
    }

    public final void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Without a result the content is made INVISIBLE and the spinner stops. With a result the
     * spinner reflects whether a train or ordering task for this owner is still running, and every
     * section is rebuilt from tripState.
     */
    public final void refreshUi(CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfo) {
      if (tripState.getOptTrainResult() == null) {
          swipeRefresh.setRefreshing(false);
          rootContent.setVisibility(View.INVISIBLE);
          return;
      } else {
        swipeRefresh.setRefreshing(taskFragment.isTaskRunning("TASK_GET_TRAIN", taskOwnerId)
                || taskFragment.isTaskRunning("TASK_GET_ORDERING", taskOwnerId));
      }

      CrwsTrains.CrwsTrainDataInfo data = tripState.getOptTrainResult().getInfo();
      CrwsDelay.CrwsTrainPositionInfo delay = null;

      // The delay is read once and shared by the marker and the delay text, so both use the same
      // value; Integer.MIN_VALUE means unknown.
      int currentDelay = getDelayMinutes();
      updateHeader(data);
      // Must run before updateRouteStops, because it rebuilds restrictions, beeperEvents and the
      // beeper index sets that the stop drawing reads.
      updateRestrictions(data);
      updateRouteStops(data, tripState.getOptTrainResult().getFrom(), tripState.getOptTrainResult().getTo());
      placeCurrentPositionMarker(data, currentDelay);
      updateDelayText(connectionTrainInfo, currentDelay, data.getTimestamp());
      if (tripState.getOptDelayResult() != null) {
        delay = tripState.getOptDelayResult().getInfo();
      }
      updateTrainPosition(delay);
      updateOrdering(tripState.getOptOrderingResult());
      updateRemarks(data);

      // The first time the content becomes visible, a posted call scrolls it to the top.
      if (rootContent.getVisibility() != View.VISIBLE) {
        rootContent.setVisibility(View.VISIBLE);
        scrollView.post(this::scrollToTop);
      }
    }

    public final void scrollToTop() {
        scrollView.setScrollY(0);
    }

    /**
     * Both the symbol and the long name take the train's colour for the current theme; the name
     * also gets its fixed codes appended in detailed mode.
     */
    public final void updateHeader(CrwsTrains.CrwsTrainDataInfo data) {
        int trTypeId = CrwsTrains.CrwsTrainInfo.getTrTypeFromTrTypeId(data.getInfo().getId());
        vehicleIconText.setText(CustomHtml.toSpanned(context, CustomHtml.getTtCodeSymbol(context, trTypeId)));
        vehicleIconText.setTextColor(data.getInfo().getColor(globalContext.isDarkTheme()));
        vehicleNameText.setText(CustomHtml.formatWithFixedCodes(context, data.getLongName(), data.getInfo().getFixedCodes(), FixedCodeMode.DETAILED));
        vehicleNameText.setTextColor(data.getInfo().getColor(globalContext.isDarkTheme()));
    }

    /**
     * Finds the stop the train is at or past by comparing scheduled times against the current time
     * moved forward by the delay, then places currPosCircle at that stop's centre, or part of the
     * way towards the next stop.
     */
    public final void placeCurrentPositionMarker(final CrwsTrains.CrwsTrainDataInfo data, int currentDelay) {
      // An unknown delay (Integer.MIN_VALUE) counts as zero minutes.
      DateTime nowDelayedT = new DateTime().plusMinutes(currentDelay == Integer.MIN_VALUE ? 0 : currentDelay);
      final DateTime nowDelayed = nowDelayedT;

      int positionStopIndex = -1;

      // A stop matches when its arrival is at or before the shifted time and the next stop's
      // arrival is after it; for the last stop its own departure must not have passed. Later
      // matches overwrite earlier ones, so the last matching index wins.
      for (int i = 0; i < data.getRoute().size(); i++) {
        CrwsTrains.CrwsTrainRouteInfo stop = data.getRoute().get(i);
        CrwsTrains.CrwsTrainRouteInfo nextStop = (i + 1) >= data.getRoute().size() ? null : data.getRoute().get(i + 1);

        if (stop.getArrDateTimeValid().getMillis() <= nowDelayed.getMillis()
                && (nextStop != null ? nextStop.getArrDateTimeValid().getMillis() >
                nowDelayed.getMillis() : stop.getDepDateTimeValid().getMillis() >= nowDelayed.getMillis())) {
          positionStopIndex = i;
        }
      }

      // When no stop matches, for example before the first arrival or after the final departure,
      // the marker is hidden by passing Integer.MIN_VALUE.
      if (positionStopIndex >= 0) {
        final int stopIndex = positionStopIndex;
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            View currStopView = stopsContainer.getChildAt(stopIndex);
            if (currStopView != null) {
              ValidDateTime currTime = data.getRoute().get(stopIndex).getDepDateTimeValid();

              // Interpolates only when the stop is not the last one, its departure is already
              // behind the shifted time, and that departure comes before the next stop's arrival;
              // otherwise the marker sits on the stop's centre.
              if (stopIndex != data.getRoute().size() - 1 && currTime.getMillis() < nowDelayed.getMillis()
                      && currTime.getMillis() < data.getRoute().get(stopIndex + 1).getArrDateTimeValid().getMillis()) {
                View nextStopView = stopsContainer.getChildAt(stopIndex + 1);
                if (nextStopView != null) {
                  // The fraction of the segment travelled: a departure at 10:00, the next arrival
                  // at 10:10 and a shifted time of 10:04 give 0.4, so the marker is 40% of the way
                  // between the two row centres.
                  float weight = (float) (nowDelayed.getMillis() - currTime.getMillis())
                          / (data.getRoute().get(stopIndex + 1).getArrDateTimeValid().getMillis() - currTime.getMillis());

                  int currPos = currStopView.getTop() + currStopView.getHeight() / 2;
                  int nextPos = nextStopView.getTop() + nextStopView.getHeight() / 2;

                  currPosCircle.setState(currPos + (int) (weight * (nextPos - currPos)),
                          data.getInfo().getColor(globalContext.isDarkTheme()));
                }
              } else {
                currPosCircle.setState(currStopView.getTop() + currStopView.getHeight() / 2,
                        data.getInfo().getColor(globalContext.isDarkTheme()));
              }
            }
          }
        };

        // Child views only have positions after layout, so the listener runs at once when the row
        // already has a height and otherwise waits for the next layout of stopsContainer.
        View firstStopView = stopsContainer.getChildAt(positionStopIndex);
        if (firstStopView != null && firstStopView.getHeight() > 0) {
          globalLayoutListener.onGlobalLayout();
        } else {
          DimensionUtils.runOnLayout(stopsContainer, globalLayoutListener);
        }
      } else {
        currPosCircle.setState(Integer.MIN_VALUE, 0);
      }
    }

    /**
     * Shows the delay line only when CustomHtml.delayHtml returns non-empty HTML; otherwise the
     * whole delay row is hidden.
     */
    public final void updateDelayText(final CrwsConnections.CrwsConnectionTrainInfo connection, int currentDelay, long timestamp) {
      // Position data counts as fresh for five minutes: a timestamp taken 4 minutes ago gives
      // true, one taken 6 minutes ago gives false.
      boolean isTimestampValid = (timestamp + 5 * 60 * 1000) > System.currentTimeMillis();
      String html = CustomHtml.delayHtml(context, connection, currentDelay == Integer.MIN_VALUE ? -1 : currentDelay, "", false, isTimestampValid, globalContext.isDarkTheme());

      if (!html.isEmpty()) {
        delayLayout.setVisibility(View.VISIBLE);
        delayText.setVisibility(View.VISIBLE);
        delayText.setText(CustomHtml.toSpanned(context, html));
        // The history icon is tinted with the same colour as the delay text, and the whole delay
        // row becomes clickable only when the connection has delay history.
        if (connection != null && connection.hasSomethingInDelayHistory()) {
          delayHistoryIcon.setVisibility(View.VISIBLE);
          delayHistoryIcon.getDrawable().mutate().setColorFilter(CustomHtml.delayColor(context, connection, currentDelay, "", isTimestampValid, globalContext.isDarkTheme()), PorterDuff.Mode.SRC_IN);
          delayLayout.setOnClickListener(view->openDelayHistory(connection, view));
        } else {
          delayHistoryIcon.setVisibility(View.GONE);
        }
      } else {
        delayLayout.setVisibility(View.GONE);
      }
    }

    public final void openDelayHistory(CrwsConnections.CrwsConnectionTrainInfo connection, View view) {
        startActivity(DelayHistoryActivity.newIntent(globalContext.getAppContext(), connection));
    }

    /**
     * Turns the light markup in each note into HTML and inserts one DetailNote per note, before
     * notesDivider for important notes and at the end of rootContent for the others.
     */
    public void addNoteItems(ArrayList<String> notes, final boolean important) {
      // convert notes from simple html markdown
      for (int i = 0; i < notes.size(); ++i) {
        String s = notes.get(i);

        // mono font tags: {...}
        for (int start = -1, end; (start = s.indexOf('{', start + 1)) >= 0;) {
          end = s.indexOf('}', start + 1);
          if (end > start) {
            s = s.substring(0, start) + CustomHtml.ttFontText(s.substring(start + 1, end)) + s.substring(end + 1);
            start = end + 1;
          }
        }

        // bold tags: «...»
        for (int start = -1, end; (start = s.indexOf('\u00ab', start + 1)) >= 0;) {
          end = s.indexOf('\u00bb', start + 1);
          if (end > start) {
            s = s.substring(0, start) + CustomHtml.bold(s.substring(start + 1, end)) + s.substring(end + 1);
            start = end + 1;
          }
        }

        Spanned text = CustomHtml.toSpanned(context, s);

        ViewGroup viewGroup = rootContent;
        // Important notes are each added just before notesDivider, so they keep their list order
        // after importantNotesTitle; other notes are appended at the end.
        int insertPos = important ? viewGroup.indexOfChild(notesDivider) : viewGroup.getChildCount();

        DetailNote view = createNoteView(R.drawable.content_ic_detail_bullet, text, insertPos, false, null);
        // Attaches transporter contact handling to the new note view through the main activity.
        DetailNoteUtils.bindTransporterContacts(mainActivity, context, view);
      }
    }

    /**
     * The last known station is shown only when the delay result has exactly one entry and that
     * entry carries a non-empty position string.
     */
    public final void updateTrainPosition(CrwsDelay.CrwsTrainPositionInfo delay) {
      if (delay == null || delay.getInfo().size() != 1
              || TextUtils.isEmpty(delay.getInfo().get(0).getPosition())) {
        lastStationDivider.setVisibility(View.GONE);
        lastStationButton.setVisibility(View.GONE);
      } else {
        lastStationDivider.setVisibility(View.VISIBLE);
        lastStationButton.setVisibility(View.VISIBLE);
        lastStationText.setText(delay.getInfo().get(0).getPosition());
      }
    }

    /**
     * Splits remarks into important and other notes, clears the note views left by the previous
     * render, and adds the new ones; with an empty list the section title and divider are hidden.
     */
    public final void updateRemarks(CrwsTrains.CrwsTrainDataInfo data) {
      ArrayList<String> importantRemarks = new ArrayList<>();
      ArrayList<String> otherRemarks = new ArrayList<>();

      // pre-process remarks
      for (CrwsTrains.CrwsRemarkInfo remarkData : data.getRemarks().getRemarks()) {
        // Bit 0x10 of the remark type marks an important remark.
        if ((remarkData.getType() & 0x10) != 0) {
          importantRemarks.add(remarkData.getText());
        }
      }

      for (CrwsTrains.CrwsRemarkInfo remarkData : data.getRemarks().getRemarks()) {
        // Other remarks need at least one bit of mask 0x11ff and must not carry 0x10, so no remark
        // lands in both lists.
        if ((remarkData.getType() & 0x11ff) != 0 &&
                (remarkData.getType() & 0x10) == 0) {
          // Remarks with bit 2 that contain "|" are split into separate notes: "a|b" becomes the
          // two notes "a" and "b".
          if ((remarkData.getType() & 2) != 0 &&
                  remarkData.getText().contains("|")) {
            Collections.addAll(otherRemarks, remarkData.getText().split("\\|"));
          } else {
            otherRemarks.add(remarkData.getText());
          }
        }
      }

      if (!importantRemarks.isEmpty()) {
        importantNotesDivider.setVisibility(View.VISIBLE);
        importantNotesTitle.setVisibility(View.VISIBLE);
        // Removes every view between importantNotesTitle and notesDivider, so repeated refreshUi
        // calls do not stack duplicate notes.
        int firstItemIndex = rootContent.indexOfChild(importantNotesTitle);
        rootContent.removeViews(firstItemIndex + 1, rootContent.indexOfChild(notesDivider) - firstItemIndex - 1);
        addNoteItems(importantRemarks, true);
      } else {
        importantNotesDivider.setVisibility(View.GONE);
        importantNotesTitle.setVisibility(View.GONE);
        int firstItemIndex = rootContent.indexOfChild(importantNotesTitle);
        rootContent.removeViews(firstItemIndex + 1, rootContent.indexOfChild(notesDivider) - firstItemIndex - 1);
      }

      if (!otherRemarks.isEmpty()) {
        notesDivider.setVisibility(View.VISIBLE);
        notesTitle.setVisibility(View.VISIBLE);
        int firstItemIndex = rootContent.indexOfChild(notesTitle);
        // The other notes run to the end of rootContent, so everything after notesTitle is
        // cleared.
        rootContent.removeViews(firstItemIndex + 1, rootContent.getChildCount() - firstItemIndex - 1);
        addNoteItems(otherRemarks, false);
      } else {
        notesDivider.setVisibility(View.GONE);
        notesTitle.setVisibility(View.GONE);
        int firstItemIndex = rootContent.indexOfChild(notesTitle);
        rootContent.removeViews(firstItemIndex + 1, rootContent.getChildCount() - firstItemIndex - 1);
      }
    }

    /**
     * Shows the ordering HTML in the web view with JavaScript enabled when a result with non-empty
     * HTML exists; otherwise it hides the divider, the label and the web view.
     */
    public final void updateOrdering(OrderingResult orderingResult) {
      if (orderingResult != null && !TextUtils.isEmpty(orderingResult.html)) {
        webViewDivider.setVisibility(View.VISIBLE);
        webViewLabel.setVisibility(View.VISIBLE);
        // The label string carries a "^d^" placeholder that is replaced by the station name from
        // the ordering request.
        webViewLabel.setText(getString(R.string.trip_detail_ordering).replace("^d^",
                orderingResult.getParam().stationName));

        ViewUtils.resumeAds(webView, context);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        // The initial scale is a percentage, so a display density of 2.0 gives 200.
        webView.setInitialScale((int) (getResources().getDisplayMetrics().density * 100.0F));
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);

        Logger.logDebug("TripDetailFragment#WebView", "setupOrdering, content: " + orderingResult.html);

        // The HTML is loaded against OrderingParam.baseUrl, so relative links in it resolve
        // against the same host the request went to.
        webView.loadDataWithBaseURL(OrderingParam.baseUrl, orderingResult.html, "text/html", "UTF-8", null);
      } else {
        webViewDivider.setVisibility(View.GONE);
        webViewLabel.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
      }
    }

    /**
     * Rebuilds the restriction state and views. It refills restrictions, beeperEvents and both
     * beeper index sets, clears the note views between trafficRestrictionsText and webViewDivider,
     * then adds one note per beeper event followed by one per restriction.
     */
    public final void updateRestrictions(CrwsTrains.CrwsTrainDataInfo data) {
      restrictions = new ArrayList<>();
      beeperEvents = data.getRemarks().getBeeperEvents();
      boolean hasBeepers = beeperEvents != null && !beeperEvents.isEmpty();
      Logger.logDebug(TAG, "Has beeps: " + hasBeepers + ", " + new GsonBuilder().setPrettyPrinting().create().toJson(beeperEvents));
      // Both index sets are computed even when there are no events; collectBeeperStopIndices then
      // returns an empty set.
      beeperStopIndices = collectBeeperStopIndices(data, new int[]{2, 3, 4, 5, 6});
      beeperOnlyStopIndices = collectBeeperStopIndices(data, new int[]{7});

      // The section appears when there is at least one restriction or one beeper event, and its
      // title says which case it is.
      if (!data.getRestrictions().isEmpty() || hasBeepers) {
        trafficRestrictionsText.setVisibility(View.VISIBLE);
        trafficRestrictionsText.setText(hasBeepers
                ? R.string.traffic_restrictions_with_beeps
                : R.string.traffic_restrictions);
        trafficRestrictionsDivider.setVisibility(View.VISIBLE);

        int firstItemIndex = rootContent.indexOfChild(trafficRestrictionsText);

        // Clears the restriction notes from the previous render; each new note is inserted just
        // before webViewDivider, so notes keep their order.
        rootContent.removeViews(firstItemIndex + 1, rootContent.indexOfChild(webViewDivider) - firstItemIndex - 1);

        if (hasBeepers) {
          for (CrwsTransportInfo beeperEvent : beeperEvents) {
            String restrictionText = RestrictionFormatter.INSTANCE.format(context, beeperEvent,
                    false, data.getLongName());
            DetailNote detail;
            // Events for train, bus or metro get a red warning, air events a green info icon, and
            // the rest a blue info icon; the "more" button text appears only when the event has a
            // URL.
            detail = createNoteView(
                    beeperEvent.isTrainBusOrMetro()
                            ? R.drawable.ic_warning_red
                            : beeperEvent.isAir()
                            ? R.drawable.ic_info_green
                            : R.drawable.ic_info_blue,
                    CustomHtml.toSpanned(context, restrictionText),
                    rootContent.indexOfChild(webViewDivider),
                    true,
                    beeperEvent.getUrl() != null && !beeperEvent.getUrl().isEmpty()
                            ? TextHelper.underline(getString(R.string.train_restrictions_exclusion_more))
                            : null
            );

            // Only events with a non-empty URL become clickable, opening that URL in WebActivity.
            if (beeperEvent.getUrl() != null && !beeperEvent.getUrl().isEmpty()) {
              detail.setClickable(true);
              detail.setFocusable(true);
              DimensionUtils.setListSelector(detail, R.drawable.list_selector_holo_light);
              detail.setOnClickListener(view -> openRestrictionWithBeeps(beeperEvent, view));
            }
          }
        }

        for (int i = 0; i < data.getRestrictions().size(); i++) {
          CrwsRestrictions.CrwsRestriction restrictionData = (CrwsRestrictions.CrwsRestriction) data.getRestrictions().get(i);
          Logger.logDebug(TAG, "Restriction: " + restrictionData);
          restrictions.add(restrictionData);
          boolean enableJmkRestrictionDetail = false;
          String section = restrictionData.getSection();

          // For restrictions from JMK, paragraph and line-break tags become separators, the HTML
          // is reduced to plain text, and text longer than 150 characters is shortened.
          if (restrictionData.isFromJmk()) {
            // Replace paragraph and line break tags with separators

            String html = section;
            html = html.replace("<p>", " ");
            html = html.replace("</p>", ". ");
            html = html.replace("<br>", ". ");
            String shortText;
            if (SdkVersion.INSTANCE.isAtLeastN()) {
              shortText = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
              shortText = Html.fromHtml(html).toString();
            }
            // Line breaks with the spaces around them are first collapsed into single spaces; if
            // that brings the text under 150 characters, no cut is needed.
            if (shortText.length() > 150) {
              // collapse line breaks together with the whitespace around them into a single space
              String shortHtml = shortText.replaceAll("\\s*[\r\n]+\\s*", " ");
              if (shortHtml.length() < 150) {
                shortText = shortHtml;
              } else {
                // Otherwise the text is cut at the last whitespace before index 150 and three dots
                // are added; with whitespace at index 143 the first 143 characters are kept, and
                // with no whitespace the cut stays at 150.
                int missingWhiteSpaceIndex = 150;
                // find the last whitespace before the length limit
                for (int j = missingWhiteSpaceIndex - 1; j >= 0; --j) {
                  if (Character.isWhitespace(shortHtml.charAt(j))) {
                    missingWhiteSpaceIndex = j;
                    break;
                  }
                }
                shortHtml = shortHtml.substring(0, missingWhiteSpaceIndex);

                shortText = shortHtml + getString(R.string.text_three_dots);
              }
            }

            // The local detail is enabled whenever the final text length differs from the raw
            // section, so dropping the HTML tags alone is enough to enable it.
            enableJmkRestrictionDetail = shortText.length() != section.length();
            section = shortText;
          }

          // The shown text gets the restriction's own prefix added to the possibly shortened
          // section.
          String text = restrictionData.getPrefixedSection(globalContext, section);

          Logger.logDebug(TAG, "enableJmkRestrictionDetail: " + enableJmkRestrictionDetail + " | result restriction text: " + text);

          // Exceptions get a red warning and other restrictions a yellow one; every restriction
          // note is clickable and always shows the "more" button.
          DetailNote detail = createNoteView(
                  restrictionData.isException() ? R.drawable.ic_warning_red
                          : R.drawable.ic_warning_yellow,
                  CustomHtml.toSpanned(context, text),
                  rootContent.indexOfChild(webViewDivider),
                  true,
                  TextHelper.underline(
                          getString(R.string.train_restrictions_exclusion_more)
                  )
          );

          detail.setClickable(true);
          detail.setFocusable(true);
          DimensionUtils.setListSelector(detail, R.drawable.list_selector_holo_light);

          // Copied into an effectively final local so the click lambda can capture the value
          // decided for this restriction.
          boolean enableJmkRestrictionDetailFinal = enableJmkRestrictionDetail;
          detail.setOnClickListener(view ->
                  onRestrictionClicked(enableJmkRestrictionDetailFinal, restrictionData, view)
          );
        }
      } else {
        trafficRestrictionsText.setVisibility(View.GONE);
        trafficRestrictionsDivider.setVisibility(View.GONE);
        int firstItemIndex = rootContent.indexOfChild(trafficRestrictionsText);
        rootContent.removeViews(firstItemIndex + 1, rootContent.indexOfChild(webViewDivider) - firstItemIndex - 1);
      }
    }

    /**
     * Shortened JMK restrictions open the local detail screen with the full section; all others
     * open the detail URL in WebActivity.
     */
    public final void onRestrictionClicked(boolean enableJmkRestrictionDetail, CrwsRestrictions.CrwsRestriction restrictionData, View view) {
      if (enableJmkRestrictionDetail) {
        openLocalRestrictionDetail(restrictionData);
      } else {
        openRestrictionDetail(restrictionData);
      }
    }

    public final void openRestrictionWithBeeps(CrwsTransportInfo beeperEvent, View view) {
      startActivity(WebActivity.newIntent(
              context,
              beeperEvent.getUrl(),
              getString(R.string.traffic_restrictions_with_beeps),
              false,
              null,
              "TrainRestrictionWithBeeps"
      ));
    }

    /**
     * Returns the delay in minutes from the delay result, or Integer.MIN_VALUE when there is no
     * train result, no delay result, not exactly one entry, or the value fails to parse.
     */
    public final int getDelayMinutes() {
      int currentDelay = Integer.MIN_VALUE;

      if (tripState.getOptTrainResult() != null) {
        CrwsDelay.CrwsTrainPositionInfo delay = null;
        if (tripState.getOptDelayResult() != null) {
          delay = tripState.getOptDelayResult().getInfo();
        }
        if (delay != null && delay.getInfo().size() == 1) {
          String sDelay = delay.getInfo().get(0).getDelay();
          try {
            currentDelay = Integer.parseInt(sDelay);
          } catch (NumberFormatException ex) {
            Logger.logWarning(TAG, "Exception while parsing sDelay: " + ex.getMessage());
          }
        }
      }

      return currentDelay;
    }

    /**
     * Redraws every stop row: computes segment states and colours for the from–to highlight, the
     * restrictions and the beeper events, then inflates one row per stop with its path segment,
     * times and name.
     */
    public final void updateRouteStops(CrwsTrains.CrwsTrainDataInfo data, int from, int to) {
        // Out-of-range bounds fall back to the whole route, so from = -1 becomes 0 and to = 99 on
        // a 5-stop route becomes 4.
        if (from < 0 || from >= data.getRoute().size()) {
            from = 0;
        }
        if (to < 0 || to >= data.getRoute().size()) {
            to = data.getRoute().size() - 1;
        }

        stopsContainer.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();

        // Set as soon as any stop's departure is not an early hour according to
        // TimeFormat.isEarlyHour; the flag is passed on to formatClock for every row.
        boolean isOneDayJourney = false;
        for (CrwsTrains.CrwsTrainRouteInfo routeData : data.getRoute()) {
          if (!TimeFormat.isEarlyHour(context, routeData.getDepDateTimeValid(), routeData.getOptDepDateTime() == null)) {
            isOneDayJourney = true;
            break;
          }
        }

        // Events of type 1 or 5 mark the whole route as affected, which overrides the per-stop
        // beeper colouring below.
        boolean hasBeeperEvents = hasBeeperEventType(beeperEvents);

        int stopCount = data.getRoute().size();
        // A route of n stops has n-1 segments; an empty route gives 0 rather than -1.
        int lineCount = Math.max(0, stopCount - 1);

        // The normal and secondary-highlight colours swap between the light and dark themes.
        int colorNormal = getResources().getColor(!globalContext.isDarkTheme() ? R.color.secondary_dark : R.color.path_segment_secondary);
        int colorSecondaryHighlighted = getResources().getColor(globalContext.isDarkTheme() ? R.color.secondary_dark : R.color.path_segment_secondary);
        int colorPrimaryHighlighted = getResources().getColor(R.color.red_3);
        int colorPrimaryHighlightedLight = CrwsTrains.CrwsTrainInfo.getLighterColor(ContextCompat.getColor(context, R.color.red_3));

        int[] segmentStates = new int[lineCount];
        int[] leftSegmentColors = new int[lineCount];
        int[] circleColors = new int[stopCount];

        // Segments inside from..to get state 2 and the others state 1: with from 1 and to 3 on 5
        // stops, segments 1 and 2 are highlighted, and so are stops 1, 2 and 3.
        for (int i = 0; i < lineCount; i++) {
          int state = i >= from && i < to ? 2 : 1;
          segmentStates[i] = state;
          leftSegmentColors[i] = state == 2 ? colorSecondaryHighlighted : colorNormal;
        }
        for (int i = 0; i < stopCount; i++) {
          circleColors[i] = i >= from && i <= to ? colorSecondaryHighlighted : colorNormal;
        }

        // Segments covered by a valid restriction (start before end, both non-negative) are drawn
        // red, in the full shade inside from..to and the lighter shade outside; the indices are
        // clamped to the segment count.
        for (CrwsRestrictions.CrwsRestriction restriction : restrictions) {
          int startIndex = restriction.getStartIndex();
          int endIndex = restriction.getEndIndex();
          if (startIndex >= 0 && endIndex >= 0 && startIndex < endIndex) {
            for (int i = Math.max(0, startIndex), len = Math.min(lineCount, endIndex); i < len; i++) {
              leftSegmentColors[i] = i >= from && i < to ? colorPrimaryHighlighted : colorPrimaryHighlightedLight;
            }
          }
        }

        // Each stop takes status 1 at a restriction start, 2 inside one, and at an end 2 if
        // another restriction starts there or 3 if not. The first restriction that matches
        // decides, and only statuses 1 and 2 turn the circle red.
        for (int i = 0; i < stopCount; i++) {
          int status = 0;

          for (CrwsRestrictions.CrwsRestriction restriction : restrictions) {
            if (i == restriction.getStartIndex()) {
              status = 1;
              break;
            }

            if (i > restriction.getStartIndex() && i < restriction.getEndIndex()) {
              status = 2;
              break;
            }

            if (i == restriction.getEndIndex()) {
              boolean found = false;

              for (CrwsRestrictions.CrwsRestriction otherRestriction : restrictions) {
                if (restriction.getEndIndex() == otherRestriction.getStartIndex()) {
                  found = true;
                  break;
                }
              }

              status = found ? 2 : 3;
              break;
            }
          }

          if (status == 1 || status == 2) {
            circleColors[i] = i >= from && i <= to ? colorPrimaryHighlighted : colorPrimaryHighlightedLight;
          }
        }

        // A route-wide event colours every circle and segment red, in the full shade inside
        // from..to and the lighter shade outside.
        if (hasBeeperEvents) {
          for (int i = 0; i < stopCount; i++) {
            circleColors[i] = i >= from && i <= to ? colorPrimaryHighlighted : colorPrimaryHighlightedLight;
          }
          for (int i = 0; i < lineCount; i++) {
            leftSegmentColors[i] = i >= from && i < to ? colorPrimaryHighlighted : colorPrimaryHighlightedLight;
          }
        } else {
          if (beeperStopIndices != null) {
            for (Integer index : beeperStopIndices) {
              if (index == null || index < 0 || index >= stopCount) {
                continue;
              }
              circleColors[index] = index >= from && index <= to ? colorPrimaryHighlighted : colorPrimaryHighlightedLight;
            }

            for (int i = 0; i < lineCount; i++) {
              // A segment turns red only when the stops at both of its ends are beeper stops, for
              // example stops 2 and 3 for segment 2.
              if (beeperStopIndices.contains(i) && beeperStopIndices.contains(i + 1)) {
                leftSegmentColors[i] = i >= from && i < to ? colorPrimaryHighlighted : colorPrimaryHighlightedLight;
              }
            }
          }

          // Business-colour stops skip indices already coloured as beeper stops and any index
          // outside the route.
          if (beeperOnlyStopIndices != null) {
            for (Integer index : beeperOnlyStopIndices) {
              if (index == null || index < 0 || index >= stopCount) {
                continue;
              }
              if (beeperStopIndices != null && beeperStopIndices.contains(index)) {
                continue;
              }
              circleColors[index] = ContextCompat.getColor(context, R.color.beeper_stop_business);
            }
          }
        }

        for (int i = 0; i < stopCount; i++) {
            CrwsTrains.CrwsTrainRouteInfo routeData = data.getRoute().get(i);
            CrwsTrains.CrwsTrainRouteInfo prevRouteData = i > 0 ? data.getRoute().get(i - 1) : null;

            View routeView = inflater.inflate(R.layout.trip_detail_stop, stopsContainer, false);

            PathSegment pathSegment = routeView.findViewById(R.id.path_segment);
            TextView stationText = routeView.findViewById(R.id.txt_stop);
            TextView timeText = routeView.findViewById(R.id.txt_time);

            // The first row has no left segment and the last row has no right segment, both passed
            // as state 0 with the normal colour.
            int leftSegmentState = i == 0 ? 0 : segmentStates[i - 1];
            int rightSegmentState = i + 1 == stopCount ? 0 : segmentStates[i];
            int leftSegmentColor = i == 0 ? colorNormal : leftSegmentColors[i - 1];
            int circleColor = circleColors[i];
            int rightSegmentColor = i + 1 == stopCount ? colorNormal : leftSegmentColors[i];

            int circleMode;
            // Bits 0x400, 0x800 and 0x1000 select circle modes 1, 2 and 3, checked in that order,
            // so with several bits set the lowest one wins.
            if ((routeData.getFlags() & 0x400) != 0) {
                circleMode = 1;
            } else if ((routeData.getFlags() & 0x800) != 0) {
                circleMode = 2;
            } else if ((routeData.getFlags() & 0x1000) != 0) {
                circleMode = 3;
            } else {
                circleMode = 0;
            }

            int dashMode;
            // Treating a stop as dashed when it has bit 0x200 or 0x100: the mode is 1 when a
            // dashed run starts here, 3 when it ends here, 2 when both this and the previous stop
            // are dashed, and 0 otherwise.
            if (((routeData.getFlags() & 0x200) != 0
                    || (routeData.getFlags() & 0x100) != 0)
                    && (prevRouteData == null || ((prevRouteData.getFlags() & 0x200) == 0
                    && (prevRouteData.getFlags() & 0x100) == 0))) {
                dashMode = 1;
            } else if (((routeData.getFlags() & 0x200) == 0
                    && (routeData.getFlags() & 0x100) == 0)
                    && prevRouteData != null && ((prevRouteData.getFlags() & 0x200) != 0
                    || (prevRouteData.getFlags() & 0x100) != 0)) {
                dashMode = 3;
            } else if (((routeData.getFlags() & 0x200) == 0
                    && (routeData.getFlags() & 0x100) == 0)
                    || prevRouteData == null || ((prevRouteData.getFlags() & 0x200) == 0
                    && (prevRouteData.getFlags() & 0x100) == 0)) {
                dashMode = 0;
            } else {
                dashMode = 2;
            }

            pathSegment.setState(new PathSegment.SegmentStyle(leftSegmentState, rightSegmentState, leftSegmentColor, circleColor, rightSegmentColor, circleMode, dashMode, i));

            StringBuilder sb = new StringBuilder();

            // Arrival and departure are joined as "arr - dep"; DRT trips show the arrival as
            // minutes since the previous departure and the departure as "*", both in the secondary
            // text colour.
            if (routeData.getOptArrDateTime() != null) {
              if (data.getInfo().isDRT() && prevRouteData != null && prevRouteData.getOptDepDateTime() != null) {
                sb.append(getString(R.string.trip_detail_drt_arrival_time,
                        (int) (routeData.getOptArrDateTime().getMillis() - prevRouteData.getOptDepDateTime().getMillis()) / 1000 / 60));
                timeText.setTextColor(ContextCompat.getColor(context, R.color.text_secondary_light));
              } else {
                sb.append(TimeFormat.formatClock(context, routeData.getOptArrDateTime(), true, isOneDayJourney && routeData.getOptDepDateTime() == null));
              }
            }
            if (routeData.getOptDepDateTime() != null) {
              if (data.getInfo().isDRT()) {
                sb.append("*");
                timeText.setTextColor(ContextCompat.getColor(context, R.color.text_secondary_light));
              } else {
                if (sb.length() > 0) {
                  sb.append(" - ");
                }

                sb.append(TimeFormat.formatClock(context, routeData.getOptDepDateTime(), false, isOneDayJourney));
              }
            }

            // Bit 0x80 strikes through the whole time text and only the station name, leaving the
            // appended fixed codes unstruck because the span ends at the name's length.
            if ((routeData.getFlags() & 0x80) != 0) {
                SpannableString spanTrainTime = new SpannableString(sb.toString());
                spanTrainTime.setSpan(new StrikethroughSpan(), 0, spanTrainTime.length(), 0);
                timeText.setText(spanTrainTime, TextView.BufferType.SPANNABLE);
                SpannableString spanStationName = new SpannableString(
                        CustomHtml.appendFixedCodes(
                                context,
                                routeData.getStation().getName(),
                                routeData.getStation().getFixedCodes(),
                                routeData.getFixedCodes(),
                                FixedCodeMode.DETAILED
                        )
                );
                spanStationName.setSpan(new StrikethroughSpan(), 0, routeData.getStation().getName().length(), 0);
                stationText.setText(spanStationName, TextView.BufferType.SPANNABLE);
            } else {
                timeText.setText(sb.toString());
                stationText.setText(CustomHtml.appendFixedCodes(context, routeData.getStation().getName(),
                        routeData.getStation().getFixedCodes(), routeData.getFixedCodes(), FixedCodeMode.DETAILED));
            }

            stopsContainer.addView(routeView);
        }
    }

    /**
     * Does nothing when the context is gone or the fragment is not attached; otherwise it opens
     * the restriction's detail URL, titled and tagged by whether it is an exception.
     */
    private void openRestrictionDetail(CrwsRestrictions.CrwsRestriction restriction) {
      if (context == null || !isAttachedAndReady()) {
        return;
      }
      Intent intent = WebActivity.newIntent(context, restriction.createDetailUrlIfCan(CommonApplication.getInstance()),
              getString(restriction.isException() ? R.string.train_exception : R.string.train_exclusion), false, null,
              restriction.isException() ? "TrainExceptions" : "TrainRestriction");
      startActivity(intent);
      globalContext.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "ShowRestrictionDetail", 0L);
    }

    /**
     * Opens the local detail screen with the full, unshortened section HTML, the detail URL and an
     * "open" button label, after the same attachment check.
     */
    public final void openLocalRestrictionDetail(CrwsRestrictions.CrwsRestriction restriction) {
      if (context == null || !isAttachedAndReady()) {
        return;
      }
      Intent intent = WebLocalActivity.newIntent(context, getString(
              restriction.isException() ? R.string.train_exception : R.string.train_exclusion),
              restriction.getSection(),
              restriction.createDetailUrlIfCan(CommonApplication.getInstance()),
              getString(R.string.train_restrictions_exclusion_open), restriction.isException() ? "ConnectionExceptions" : "ConnectionRestriction");
      startActivity(intent);
      globalContext.getEngineHolder().logEvent(getPanelTag(), getPanelTag(), "OnTap:Action", "ShowRestrictionDetail", 0L);
    }

    /**
     * Inflates a note with rootContent as the layout parent but not attached, then inserts it at
     * the given index; the caller can set click handling on the returned view.
     */
    private DetailNote createNoteView(int resId, CharSequence text, int position, boolean isLink,
                                      SpannableString buttonText) {
        DetailNote view = (DetailNote) getLayoutInflater().inflate(R.layout.detail_note, rootContent, false);
        view.setIcon(resId, isLink);
        view.setText(text);
        view.setActionButton(buttonText);
        rootContent.addView(view, position);
        return view;
    }

    public final void requestTrainDetail(CrwsTrains.ICrwsGetTripDetailParam param, boolean automaticRefresh) {
      // skip when a train or ordering request is already running
      if (taskFragment.isTaskRunning("TASK_GET_TRAIN", taskOwnerId) ||
              taskFragment.isTaskRunning("TASK_GET_ORDERING", taskOwnerId)) {
        return;
      }
      // The spinner is turned on here only when there is already content to refresh; the first
      // load turns it on from onViewCreated once laid out.
      swipeRefresh.setRefreshing(tripState.getOptTrainResult() != null);
      // The batch always starts with the trip request and adds a delay query only when the param
      // has one, so the results come back as index 0 for the trip and, when present, index 1 for
      // the delay.
      ImmutableList.ZoneListBuilder paramsBuilder = ImmutableList.builder().add(param);
      if (!TextUtils.isEmpty(param.getDelayQuery())) {
        paramsBuilder.add(new CrwsDelay.CrwsDelayQueryParam(param.getCombId(), param.getDelayQuery()));
      }
      Bundle data = new Bundle();
      // onTaskCompleted reads this flag and stays silent on errors of automatic refreshes.
      data.putBoolean("automaticRefresh", automaticRefresh);
      taskFragment.startTask("TASK_GET_TRAIN", new TaskCommon.BatchTaskParam(paramsBuilder.build()), data,
              true, taskOwnerId);
    }

    /**
     * Collects the indices of route stops named in events of the given types, matching each event
     * item by positive station id or by normalized name; with no events the set is empty.
     */
    public final Set<Integer> collectBeeperStopIndices(CrwsTrains.CrwsTrainDataInfo data, int[] typeIds) {
      Set<Integer> indices = new HashSet<>();

      if (beeperEvents == null || beeperEvents.isEmpty()) {
        return indices;
      }

      for (CrwsTransportInfo event : beeperEvents) {
        boolean matchType = false;
        for (int typeId : typeIds) {
          if (event.getType() == typeId) {
            matchType = true;
            break;
          }
        }
        if (!matchType) {
          continue;
        }

        for (CrwsNamedId item : (List<CrwsNamedId>) event.getItems()) {
          String itemLabel = normalizeText(item.getLabel());

          for (int i = 0; i < data.getRoute().size(); i++) {
            CrwsTrains.CrwsTrainRouteInfo stop = data.getRoute().get(i);
            // An item id of 0 or less never matches by id, so such items can only match by name.
            boolean hasId = item.getId() > 0 && stop.getStation().getKey() == item.getId();
            String stopName = normalizeText(stop.getStation().getName());
            // The part after the last comma is also tried, so a stop "Town, Square" matches an
            // item labelled "square" as well as "town, square".
            int commaIndex = stopName.lastIndexOf(',');
            String shortStopName;
            if (commaIndex >= 0) {
              shortStopName = stopName.substring(commaIndex + 1).trim();
            } else {
              shortStopName = stopName;
            }

            boolean hasName = !itemLabel.isEmpty() && !stopName.isEmpty()
                    && (stopName.equals(itemLabel) || shortStopName.equals(itemLabel));

            if (hasId || hasName) {
              indices.add(i);
            }
          }
        }
      }

      return indices;
    }

    /**
     * True when any event has type 1 or 5; null or empty lists give false.
     */
    public final boolean hasBeeperEventType(List<CrwsTransportInfo> events) {
      if (events == null || events.isEmpty()) {
        return false;
      }
      for (CrwsTransportInfo event : events) {
        if (event.getType() == 1
                || event.getType() == 5) {
          return true;
        }
      }
      return false;
    }

    /**
     * Null becomes an empty string; otherwise it trims, lowercases with the root locale and
     * collapses whitespace runs, so "  A   B " becomes "a b".
     */
    public static String normalizeText(String text) {
      if (text == null) {
        return "";
      }
      return text.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
    }

    /**
     * Requests an automatic update and schedules itself again after the configured interval, so
     * each run queues the next.
     */
    private void scheduleAutoRefresh() {
      requestTrainDetail(tripState.getParam(), true);
      handler.postDelayed(autoRefreshRunnable, globalContext.getCommonDb().getRefreshIntervalMs());
    }

    @Override
    public void attachToActivity() {
      super.attachToActivity();
      Logger.logVerbose(TAG, "onFragmentShown");

      // Stops early when the fragment is not ready or onViewCreated gave up on a null state, so
      // neither the listener nor the auto refresh start.
      if (!isAttachedAndReady() || tripState == null) {
        Logger.logError(TAG, "Fragment is not alive or state is null.");
        return;
      }

      if (globalContext == null) {
        globalContext = CommonApplication.getInstance();
      }
      if (globalContext == null) {
        Logger.logError(TAG, "GlobalContext is null in onFragmentShown.");
        return;
      }

      stateListener.register(context, true);

      DateTime now = new DateTime();

      // Auto refresh runs only for trips searched within one day either side of now and only when
      // the auto refresh mode is not 0; the first request is made immediately.
      if (tripState.getSearchTime().isBefore(now.plusDays(1)) && tripState.getSearchTime().isAfter(now.minusDays(1))) {
        if (globalContext.getCommonDb().getAutoRefreshMode() != 0) {
          handler = new Handler();
          autoRefreshRunnable = this::scheduleAutoRefresh;
          autoRefreshRunnable.run();
        }
      }
    }

    /**
     * Undoes attachToActivity: pauses the web view, unregisters the listener, stops the refresh
     * loop, and saves the current state back through the ViewModel.
     */
    @Override
    public void detachFromActivity() {
      super.detachFromActivity();
      Logger.logVerbose(TAG, "onFragmentHidden");
      ViewUtils.pauseAdsDelayed(webView, context);

      stateListener.unregister(context);
      if (handler != null) {
        handler.removeCallbacks(autoRefreshRunnable);
      }
      if (viewModel != null && tripState != null) {
        viewModel.saveState(tripState);
      }
    }

    /**
     * Added through the child fragment manager with commitAllowingStateLoss, so the dialog can be
     * shown even after the state has been saved.
     */
    public void showRetryDialog() {
      ConnectionReleasedDialog dialog = new ConnectionReleasedDialog();
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.add(dialog, ConnectionReleasedDialog.CLASS_DIALOG_TAG);
      transaction.commitAllowingStateLoss();
    }

    /**
     * Handles both tasks. A valid train result may chain an ordering request and return early;
     * otherwise the results are stored and the UI rebuilt. Errors of manual requests show a retry
     * dialog, a message or a toast, and may detach the fragment.
     */
    @Override
    public void onTaskCompleted(String taskId, TaskResult taskResult, Bundle data) {
      if (taskId.equals("TASK_GET_TRAIN")) {
        if (taskResult.isValidResult()) {
          TaskCommon.BatchTaskResult batchTaskResult = (TaskCommon.BatchTaskResult) taskResult;

          CrwsTrains.ICrwsGetTripDetailResult result = (CrwsTrains.ICrwsGetTripDetailResult) batchTaskResult.getResults().get(0);

          if (result.isValidResult()) {
            CrwsDelay.CrwsDelayQueryResult optDelayResult = null;
            // The delay result is used only when a second result exists, has the delay type and is
            // itself valid.
            if (batchTaskResult.getResults().size() > 1 && batchTaskResult.getResults().get(1) instanceof CrwsDelay.CrwsDelayQueryResult && batchTaskResult.getResults().get(1).isValidResult()) {
              optDelayResult = (CrwsDelay.CrwsDelayQueryResult) batchTaskResult.getResults().get(1);
            }
            CrwsTrains.CrwsTrainInfo trainInfo = result.getInfo().getInfo();
            // Ordering is requested only for train type 1 with an all-digit number; for arrival
            // searches it prefers the stop before the destination when that stop is Czech,
            // otherwise the destination, and for departure searches it uses the origin.
            if (CrwsTrains.CrwsTrainInfo.getTrTypeFromTrTypeId(trainInfo.getId()) == 1 &&
                    TextUtils.isDigitsOnly(trainInfo.getNum1())) {
              int stopIndex;
              if (tripState.getParam().getIsArr()) {
                if (result.getTo() > 0 && result.getInfo().getRoute().get(result.getTo() - 1).getStation().isCzechStation()) {
                  stopIndex = result.getTo() - 1;
                } else {
                  stopIndex = result.getTo();
                }
              } else {
                stopIndex = result.getFrom();
              }

              // The chained request needs the chosen stop to be Czech; the date is that stop's
              // departure at the start of the day.
              if (result.getInfo().getRoute().get(stopIndex).getStation().isCzechStation()) {
                OrderingParam param = new OrderingParam(
                        result.getInfo().getRoute().get(stopIndex).getStation().getName(),
                        trainInfo.getNum1(),
                        result.getInfo().getRoute().get(stopIndex).getDepDateTimeValid().toStartOfDay()
                );

                // The train and delay results travel in the task extras and are written into
                // tripState only when the ordering task completes, so refreshUi runs once with all
                // three parts.
                Bundle dataExtras = new Bundle();
                dataExtras.putParcelable("trainResult", result);
                dataExtras.putParcelable("optDelayResult", optDelayResult);

                taskFragment.startTask("TASK_GET_ORDERING", param, dataExtras, true, taskOwnerId);
                return;
              }
            }

            // Without ordering the old ordering result is cleared, so a previous web view does not
            // stay visible after the refresh.
            tripState.setOptTrainResult(result);
            tripState.setOptDelayResult(optDelayResult);
            tripState.setOptOrderingResult(null);

            refreshUi(tripState.getOptConnectionTrainInfo());
            requireActivity().invalidateOptionsMenu();
            return;
          }


          swipeRefresh.setRefreshing(false);
          if (data.getBoolean("automaticRefresh")) {
            return;
          }

          // Errors 22 and 1003 offer a retry dialog; error 17 shows a message and detaches. Any
          // other error shows a toast when content already exists, and otherwise a message
          // followed by detaching.
          if (result.getError().getId() == 22 || result.getError().getId() == 1003) {
            showRetryDialog();
          } else if (result.getError().getId() == 17) {
            showMessageRes(R.string.trip_detail_wrong_combid, Toast.LENGTH_SHORT);
            notifyDetached();
          } else {
            if (tripState.getOptTrainResult() != null) {
              result.getError().showToast(globalContext);
            } else {
              showMessageRes(R.string.err_connection_error_communication, Toast.LENGTH_SHORT);
              notifyDetached();
            }
          }
        } else {
          // A failed batch task uses the same error handling as an invalid trip result, reading
          // the error from the task result instead.
          swipeRefresh.setRefreshing(false);
          if (data.getBoolean("automaticRefresh")) {
            return;
          }

          if (taskResult.getError().getId() == 22 || taskResult.getError().getId() == 1003) {
            swipeRefresh.setRefreshing(false);
            showRetryDialog();
          } else if (taskResult.getError().getId() == 17) {
            showMessageRes(R.string.trip_detail_wrong_combid, Toast.LENGTH_SHORT);
            notifyDetached();
          } else {
            if (tripState.getOptTrainResult() != null) {
              swipeRefresh.setRefreshing(false);
              showMessageText(taskResult.getError().getMsg(globalContext), Toast.LENGTH_SHORT);
            } else {
              showMessageRes(R.string.err_connection_error_communication, Toast.LENGTH_SHORT);
              notifyDetached();
            }
          }
        }
      } else if (taskId.equals("TASK_GET_ORDERING")) {
        // The train and delay results are restored from the extras whether or not ordering
        // succeeded; a failed ordering only shows its error message.
        tripState.setOptTrainResult((CrwsTrains.ICrwsGetTripDetailResult) data.getParcelable("trainResult"));
        tripState.setOptDelayResult((CrwsDelay.CrwsDelayQueryResult) data.getParcelable("optDelayResult"));

        if (taskResult.isValidResult()) {
          OrderingResult result = (OrderingResult) taskResult;
          tripState.setOptOrderingResult(result);
        } else {
          showMessageText(taskResult.getError().getMsg(globalContext), Toast.LENGTH_LONG);
        }

        refreshUi(tripState.getOptConnectionTrainInfo());
        requireActivity().invalidateOptionsMenu();
      }
    }

    /**
     * Choosing retry detaches this fragment; otherwise MainActivity, when present, returns to the
     * connection results.
     */
    @Override
    public void onConnectionReleaseChosen(boolean itsTimeToRetry) {
      if (itsTimeToRetry) {
        notifyDetached();
      } else if (mainActivity != null) {
        mainActivity.popToFjResult();
      }
    }

    /**
     * Request for the ordering page: the station name, train number and day are sent as query
     * parameters, and the response body becomes an OrderingResult.
     */
    @Keep
    public static class OrderingParam extends WsBase.StringWsParam implements ApiBase.IApiParcelable {
      public static final String BASE_URL = "https://razeni.idos.cz";

      /**
       * Mutable through setBaseUrl and read by both createRequest and updateOrdering; a null value
       * makes createRequest fall back to BASE_URL.
       */
      public static String baseUrl = BASE_URL;

      public final String stationName;
      public final String trainNum1;
      public final Span depDate;

      public OrderingParam(String stationName, String trainNum1, Span depDate) {
        this.stationName = stationName;
        this.trainNum1 = trainNum1;
        this.depDate = depDate;
      }

      /**
       * Write order must match the ParcelReader constructor: station name, then train number, then
       * date.
       */
      @Override
      public void save(ApiDataWriter writer, int version) {
        writer.write(stationName);
        writer.write(trainNum1);
        writer.write(depDate);
      }

      @Override
      public String getHttpMethod() {
        return "GET";
      }

      /**
       * Builds the GET URL with path api.aspx and parameters s, t, date (dd.MM.yyyy) and format;
       * lng is added only for Czech and English.
       */
      @Override
      public n_2 createRequest(TaskContext context, ITask request) {
        String url = baseUrl == null ? BASE_URL : baseUrl;
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendPath("api.aspx")
                .appendQueryParameter("s", stationName)
                .appendQueryParameter("t", trainNum1)
                .appendQueryParameter("date", depDate.format("dd.MM.yyyy"))
                .appendQueryParameter("format", "touch");

          switch (context.getLanguage()) {
              case "cs":
                  builder.appendQueryParameter("lng", "C");
                  break;
              case "en":
                  builder.appendQueryParameter("lng", "E");
                  break;
              default:
                  break;
          }

        return new h(builder.build().toString());
      }

      @Override
      public OrderingResult createErrorResult(TaskContext context, ITask request, TaskErrors.ITaskError error) {
        return new OrderingResult(this, error, null);
      }

      @Override
      public OrderingResult createResult(TaskContext context, ITask request, String content) {
        // Wraps the raw response text as the HTML of a successful result.
        return new OrderingResult(this, TaskErrors.BaseError.ERR_OK, content);
      }

      @Override
      public int describeContents() {
        return 1;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        ApiBase.ApiParcelable.baseWriteToParcel(this, dest, flags);
      }

      @Override
      public boolean canUseGzip(TaskContext context, ITask request) {
        return true;
      }

      @Override
      public boolean canCancelWhileDownloading() {
        return false;
      }

      @Override
      public int getRetries(TaskContext context, ITask request) {
        return 1;
      }

      @Override
      public String getSerialExecutionKey(TaskContext context) {
        return CrwsBase.CrwsParam.SERIAL_EXECUTION_KEY;
      }

      /**
       * Reads the fields in the order save writes them; the date is read back as a midnight value,
       * matching toStartOfDay used when it was built.
       */
      public OrderingParam(ParcelReader reader) {
        stationName = reader.readString();
        trainNum1 = reader.readString();
        depDate = reader.readDateMidnight();
      }

        public static String getBaseUrl() {
            return baseUrl;
        }

        public static void setBaseUrl(String baseUrl) {
            OrderingParam.baseUrl = baseUrl;
        }

      public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public OrderingParam readFrom(ParcelReader reader) {
          return new OrderingParam(reader);
        }

        @Override
        public OrderingParam[] newArray(int size) {
          return new OrderingParam[size];
        }
      };
    }

    /**
     * Result of the ordering request: keeps the returned HTML and the elapsed-realtime moment it
     * was made, which decides how long a cached copy may be reused.
     */
    @Keep
    public static class OrderingResult extends WsBase.WsResult<OrderingParam> implements ApiBase.IApiParcelable {
      private final long elapsedRealtime;
      public final String html;

      public OrderingResult(OrderingParam param, TaskErrors.ITaskError error, String html) {
        super(param, error);
        // The elapsed-realtime clock is monotonic, so the cache age below does not change when the
        // wall clock does.
        elapsedRealtime = SystemClock.elapsedRealtime();
        this.html = html;
      }

      @Override
      public boolean isCacheableResult() {
        // Only error-free results are cached.
        return getError().isOk();
      }

      @Override
      public boolean canUseCachedResultNow() {
        // A cached result is reused for under 60 seconds; the absolute value makes a difference of
        // minus 10 s count the same as plus 10 s.
        return Math.abs(SystemClock.elapsedRealtime() - elapsedRealtime) < 60 * 1000;
      }

      /**
       * The HTML is written only for valid results, and the reader constructor reads it back under
       * the same check, so both sides must keep that condition in step.
       */
      @Override
      public void save(ApiDataWriter writer, int version) {
        writer.write(getParam(), version);
        writer.writeWithName(getError(), version);
        writer.write(elapsedRealtime);
        if (isValidResult()) {
          writer.write(html);
        }

      }

      @Override
      public int describeContents() {
        return 1;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        ApiBase.ApiParcelable.baseWriteToParcel(this, dest, flags);
      }

      /**
       * Reads the param, the named error and the timestamp in write order; invalid results get
       * null HTML without reading any further.
       */
      public OrderingResult(ParcelReader reader) {
        super((OrderingParam) reader.readObject(OrderingParam.CREATOR), (TaskErrors.ITaskError) reader.readParcelableWithName());
        elapsedRealtime = reader.readLong();
        if (isValidResult()) {
          html = reader.readString();
        } else {
          html = null;
        }
      }

      public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public OrderingResult readFrom(ParcelReader reader) {
          return new OrderingResult(reader);
        }

        @Override
        public OrderingResult[] newArray(int size) {
          return new OrderingResult[size];
        }
      };
    }

  }
