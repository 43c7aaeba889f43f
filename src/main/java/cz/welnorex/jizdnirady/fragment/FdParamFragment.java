/*
 * Runs the departure search form: the user picks a timetable and a starting place, a date and
 * time, and either departure or arrival mode, and the form then runs a departure search on the
 * shared task fragment. A successful search pushes a result screen and records the search in
 * history. The place can come from the picker or map activities, from a suggestion based on the
 * current location, or from a favorites or history line. The form's fields (fromCombId, fromName,
 * fromIsSuggestion, dateTime, isDeparture) are shared by all of these paths. onActivityCreated
 * must run before attachToActivity, because it obtains the task fragment, dialogs and navigator
 * that later calls use. attachToActivity registers the data listeners and starts the favorites
 * auto-refresh loop, and detachFromActivity undoes both.
 */
package cz.welnorex.jizdnirady.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import collect.ImmutableList;
import dialogs.SimpleMessageDialog;
import app.favorites.FavoritesAdapter;
import location.LocationPickListener;
import location.LocationResult;
import location.Navigator;
import location.NavigatorHost;
import app.navigation.BaseNavigationFragment;
import time.DateTime;
import app.util.ActivityResults;
import app.util.DialogFragmentHelper;
import app.util.DialogKeys;
import app.util.DimensionUtils;
import app.util.ObjectUtils;
import app.util.TimeConstants;
import app.util2.TimeFormat;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import apidata.DataChangeListener;
import parcel.ParcelReader;

import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.AcActivity;
import cz.welnorex.jizdnirady.activity.AcMapActivity;
import cz.welnorex.jizdnirady.activity.MainActivity;
import cz.welnorex.jizdnirady.common.CombIdNamePair;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.common.ShortcutHelper;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsDepartures;
import cz.welnorex.jizdnirady.crws.CrwsEnums;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.db.FdParamsDb;
import cz.welnorex.jizdnirady.db.ParamsDbBase;
import cz.welnorex.jizdnirady.db.ParamsDbItem;
import cz.welnorex.jizdnirady.dialog.ClearFavoritesOrHistoryDialog;
import cz.welnorex.jizdnirady.dialog.DateTimePickerDialog;
import cz.welnorex.jizdnirady.lib.dialog.DialogsFragment;
import cz.welnorex.jizdnirady.esws.EswsPrefs;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.Exceptions;
import cz.welnorex.jizdnirady.lib.location.LocPointEx;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskFragment;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.view.CustomScrollView;
import cz.welnorex.jizdnirady.service.PrefsManagerService;
import cz.welnorex.jizdnirady.view.FullHeightLinearLayoutManager;
import cz.welnorex.jizdnirady.view.ParamsDbLine;

import java.util.ArrayList;

import org.json.JSONException;

public class FdParamFragment extends BaseNavigationFragment implements TtsSelectorFragment.ScrollViewHost, TaskCallback, LocationPickListener, FragmentResultListener {
  /**
   * LOG_TAG is passed when starting the prefs service, STATE_KEY keys the SavedState in the
   * bundle, and PROGRESS_TAG is both the tag and the result id of the progress dialog that
   * cancelDepartureSearch checks.
   */
  public static final String LOG_TAG = FdParamFragment.class.getSimpleName();
  public static final String STATE_KEY = FdParamFragment.class.getName();
  public static final String PROGRESS_TAG = FdParamFragment.class.getName() + ".progress";

  private CustomScrollView scrollView;
  private TtsSelectorFragment ttsSelectorFragment;
  private TaskFragment taskFragment;
  private DialogsFragment messageDialog;

  private Button fromButton;
  private ImageButton fromMapButton;
  private Button dateTimeButton;
  private View clearDateTimeButton;
  private View searchButton;

  private ViewGroup favHistContainer;
  private RecyclerView favoritesRecycler;

  private View favItemsText;
  private View histItemsText;

  /**
   * Created in attachToActivity only when the favorites auto-refresh conditions hold, so it can
   * stay null and detachFromActivity checks for that.
   */
  private Handler handler;

  // RUNTIME state - restored from SavedState or calculated in onActivityCreated
  private Menu optionsMenu;
  private CommonApplication dataManager;
  /**
   * Id of the selected timetable combination; null until something selects one, and an empty value
   * makes validateAndSearch do nothing.
   */
  private String fromCombId;
  /**
   * True when fromName was filled in automatically (from a location suggestion or a
   * favorites/history match). Such names may still be replaced by a newer suggestion and are drawn
   * in the secondary text colour; names the user picked are never replaced this way.
   */
  private boolean fromIsSuggestion = false;
  private CrwsPlaces.CrwsObjectName fromName = CrwsPlaces.CrwsObjectName.DEFAULT;
  /**
   * EPOCH stands for "now": the button shows the "now" text, and a history entry gets the current
   * time instead.
   */
  private DateTime dateTime = TimeConstants.EPOCH;
  private boolean isDeparture = true;
  /**
   * Set only by the wrap-reformat path of setDateTime; while it is true the text-scale listener
   * does not reformat again, which stops a loop of reformatting.
   */
  private boolean keepDateTime = false;
  /**
   * Set before pushing a result screen so the saved scroll offset becomes 0 and the next
   * attachToActivity scrolls to the top.
   */
  private boolean skipScrollRestore = false;
  /**
   * Set when a picker result arrives, so that the following attachToActivity skips
   * restoreFromSelection and location updates, which would otherwise overwrite the place just
   * picked.
   */
  private boolean activityResultPending = false;
  private Runnable refreshRunnable;
  /**
   * Taken from the newInstance argument; the shortcut intent is handled only when this is false
   * and there is no saved state.
   */
  private boolean askForShortcutIntent = true;
  private Navigator locationService;
  private SimpleMessageDialog progressDialog;
  private String requestTag; // request tag used for task fragment and location service to cancel pending requests
  private TypedValue textColorValue; // used to set the default text color for the from button

  private FavoritesAdapter favoritesAdapter;
  /**
   * deferParam stores a parameter here while the form is not shown; the next attachToActivity
   * applies it and clears the flag.
   */
  private boolean hasPendingParam = false;
  private FdParamsDb.FdParam pendingParam;
  /**
   * elapsedRealtime milliseconds of the last reset or interaction; attachToActivity resets the
   * form once more than an hour has passed since then.
   */
  private long lastRefreshTime;

  // cache state
  public static class SavedState extends ApiBase.ApiParcelable {
    public final String fromCombId;
    public final boolean fromIsSuggestion;
    public final CrwsPlaces.CrwsObjectName fromName;
    public final DateTime dateTime;
    public final long lastRefreshTime;
    public final int scrollY;
    public final boolean isDeparture;

    public SavedState(String fromCombId, boolean fromIsSuggestion, CrwsPlaces.CrwsObjectName fromName, DateTime dateTime, long lastRefreshTime, int scrollY, boolean isDeparture) {
      this.fromCombId = fromCombId;
      this.fromIsSuggestion = fromIsSuggestion;
      this.fromName = fromName;
      this.dateTime = dateTime;
      this.lastRefreshTime = lastRefreshTime;
      this.scrollY = scrollY;
      this.isDeparture = isDeparture;
    }

    @Override
    public void save(ApiDataWriter data, int contentsFlags) {
      // Written with writeOpt so that a null fromCombId (nothing selected yet) survives the round
      // trip, matching readOptString on the read side.
      data.writeOpt(fromCombId);
      data.write(fromIsSuggestion);
      data.write(fromName, contentsFlags);
      data.write(dateTime);
      data.write(lastRefreshTime);
      data.write(scrollY);
      data.write(isDeparture);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }

      @Override
      public SavedState readFrom(ParcelReader data) {
        return new SavedState(data);
      }
    };

    /**
     * Reads the fields in exactly the order save writes them.
     */
    public SavedState(ParcelReader data) {
      fromCombId = data.readOptString();
      fromIsSuggestion = data.readBoolean();
      fromName = (CrwsPlaces.CrwsObjectName) data.readObject(CrwsPlaces.CrwsObjectName.CREATOR);
      dateTime = data.readDateTime();
      lastRefreshTime = data.readLong();
      scrollY = data.readInt();
      isDeparture = data.readBoolean();
    }
  }

  // optional data passed to the place picker, carries the search error flags
  public static class AcActivityData extends ApiBase.ApiParcelable {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
      @Override
      public AcActivityData readFrom(ParcelReader data) {
        return new AcActivityData(data);
      }

      @Override
      public AcActivityData[] newArray(int size) {
        return new AcActivityData[size];
      }
    };

    public final int errorFlags;

    public AcActivityData(int errorFlags) {
      this.errorFlags = errorFlags;
    }

    @Override
    public void save(ApiDataWriter data, int contentsFlags) {
      data.write(errorFlags);
    }

    public AcActivityData(ParcelReader data) {
      errorFlags = data.readInt();
    }
  }

  /**
   * The flag is stored under a bundle key and read into askForShortcutIntent in onActivityCreated,
   * so it survives fragment recreation.
   */
  public static FdParamFragment newInstance(boolean dontAskForIntentFromShortcut) {
    Bundle args = new Bundle();
    args.putBoolean("dontAskForIntentFromShortcut", dontAskForIntentFromShortcut);

    FdParamFragment fragment = new FdParamFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int getTitleResId() {
    return R.string.title_departures;
  }

  /**
   * Reacts to a change of the selected timetable id. An id equal to the current one, ignoring
   * case, changes nothing.
   */
  private final CommonDb.TtIdListener commonDbListener = new CommonDb.TtIdListener() {
    @Override
    public void onTtIdChanged(String ttId) {
      if (!ObjectUtils.equalsIgnoreCaseNullSafe(fromCombId, ttId)) {

        // save ttid to cloud created profile
        if (dataManager.getCommonDb().isLoggedIn()) {
          if (FdParamFragment.this.fromCombId != null) {
            // update ttid in Prefs favorites
            EswsPrefs.EswsPutPrefsCombinationParam param = new EswsPrefs.EswsPutPrefsCombinationParam(dataManager.getCommonDb().getProfile().getId(), ttId, 2);
            taskFragment.executeTask("TASK_PUT_PREFS_COMBINATION", param, null, true, requestTag);
          }
        }

        // Captured before overwriting: when a timetable was already selected, resolveFromPlace
        // keeps the date and time; on the first selection they are reset to departures "now".
        // Passing true asks resolveFromPlace to look for a place with the same name in the new
        // timetable.
        boolean hadViaCombIdBeforeChange = FdParamFragment.this.fromCombId != null;
        FdParamFragment.this.fromCombId = ttId;
        resolveFromPlace(true, hadViaCombIdBeforeChange);
        scrollTo(0);
        updateMapButtonVisibility();
      }
    }
  };

  /**
   * Any change in the favorites or history data rebuilds both lists.
   */
  private final FdParamsDb.DataChangeReceiver fdParamsDbListener = new FdParamsDb.DataChangeReceiver() {
    @Override
    public void onDataChanged() {
      refreshFavorites();
      updateHistoryLines();
    }
  };

  /**
   * Handles a tap on a favorites or history line in one of three ways. A searchable line searches
   * with the current mode and date. A line without cached results searches with the mode and time
   * stored in the line. Otherwise the cached results open directly, with no new search.
   */
  protected final View.OnClickListener lineClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ParamsDbLine line = (ParamsDbLine) v;
      FdParamsDb.FdParam param = (FdParamsDb.FdParam) line.getParam();
      if (param != null) {
        // The result screen opens on top of this form, so on return the form scrolls to the top
        // instead of the old offset.
        skipScrollRestore = true;
        if (line.isSearchable()) {
          selectParamOnly(param, true, isDeparture);
        } else if (param.getDepartureResults() == null) {
          selectParamWithDateTime(param, !param.isArrival(), param.getSearchTime());
        } else {
          CppDataFileClasses.CppDataFile dataFile = dataManager.getCppEngine().getDataFile();
          CppDataFileClasses.CppTtInfo ttInfo = dataFile == null ? null : dataFile.getTtInfo(param.getCombId());
          // If the data file or the timetable info is missing, the first argument is false;
          // otherwise it is bit 8 of the timetable flags.
          mainActivity.pushFragment(FdResultFragment.newInstance(new FdResultFragment.FdResultActivityParam(ttInfo != null && (ttInfo.getFlags() & 8) != 0, param), true));
        }
      }
    }
  };

  private final ParamsDbLine.DbProvider lineDataProvider = new ParamsDbLine.DbProvider() {
    @Override
    public ParamsDbBase getParamsDb() {
      return CommonApplication.getInstance().getFdParamsDb();
    }
  };

  /**
   * Refreshes every line first and then the adapter, so the adapter redraws with updated line
   * data.
   */
  private final DataChangeListener dbChangeListener = new DataChangeListener() {
    @Override
    public void onDataChanged() {
      for (int i = 0; i < favoritesAdapter.getLines().size(); i++) {
        favoritesAdapter.getLines().get(i).refresh();
      }
      favoritesAdapter.refresh();
    }
  };

  /**
   * Keeps the cloud profile and the launcher shortcuts in step with edits to favorites made from
   * the lines.
   */
  private final ParamsDbLine.ItemActionListener lineActionListener = new ParamsDbLine.ItemActionListener() {

    @Override
    public void onItemMoved(ParamsDbItem item) {
      // The move is sent only when logged in, when the item has a guid, and when getPreviousGuid
      // for it is not -1; the shortcuts are updated in every case.
      if (dataManager.getCommonDb().isLoggedIn() && item.getGuid() != -1 && dataManager.getFdParamsDb().getPreviousGuid(item.getGuid()) != -1) {
        EswsPrefs.EswsMovePrefsFavoriteParam param = new EswsPrefs.EswsMovePrefsFavoriteParam(dataManager.getCommonDb().getProfile().getId(), item.getGuid(), dataManager.getFdParamsDb().getPreviousGuid(item.getGuid()), 2);
        taskFragment.executeTask("TASK_MOVE_PREFS_FAVORITE", param, null, true, requestTag);
      }
      ShortcutHelper.getInstance().updateShortcuts(getActivity(), true);
    }

    @Override
    public void onItemDeleted(ParamsDbItem item) {
      // sync favorites if profile exists
      if (dataManager.getCommonDb().isLoggedIn() && item.getGuid() != -1) {
        EswsPrefs.EswsDeletePrefsFavoriteParam param = new EswsPrefs.EswsDeletePrefsFavoriteParam(dataManager.getCommonDb().getProfile().getId(), item.getGuid());
        taskFragment.executeTask("TASK_DELETE_PREFS_FAVORITE", param, null, true, requestTag);
      }
      ShortcutHelper.getInstance().updateShortcuts(getActivity(), true);
    }

    // Puts the item into the form without searching. The mode comes from the item and the time is
    // reset to "now"; the true passed as the departure flag has no effect because isSearch is
    // false.
    @Override
    public void onItemEdit(ParamsDbItem item) {
      setDateTime(!item.isArrival(), TimeConstants.EPOCH);
      selectParamOnly((FdParamsDb.FdParam) item, false, true);
    }

    // onItemSearch and onItemRun both search with the form's current date and time. They differ
    // only in the departure flag they pass: false here, true in onItemRun.
    @Override
    public void onItemSearch(ParamsDbItem item) {
      selectParamOnly((FdParamsDb.FdParam) item, true, false);
    }

    @Override
    public void onItemAddToFavorites(ParamsDbItem item) {
      // Adding is forwarded to the prefs service only when logged in; the shortcuts are refreshed
      // in any case.
      if (dataManager.getCommonDb().isLoggedIn()) {
        addToFavorites(item);
      }
      ShortcutHelper.getInstance().updateShortcuts(getActivity(), true);
    }

    @Override
    public void onItemRun(ParamsDbItem item) {
      selectParamOnly((FdParamsDb.FdParam) item, true, true);
    }
  };

  /**
   * Allows drag up and down only; the swipe direction mask is 0, so onSwiped is never triggered by
   * a gesture.
   */
  private final ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
    // pendingPosition stores the final move target until touch ends (for capture in clearView)
    int pendingPosition = -1;

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
      int fromPosition = viewHolder.getBindingAdapterPosition();
      int toPosition = target.getBindingAdapterPosition();

      Log.d("Favorites", "item moving to position: " + toPosition);

      // move in the list while dragging
      favoritesAdapter.moveItem(fromPosition, toPosition);

      return true; // Indicates that the item was moved
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
      // no swipe
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
      Log.d("Favorites", "item moved to position: " + toPos);
      super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);

      // Remembers the last target; after the 0→1, 1→2 example this holds 2.
      pendingPosition = toPos;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
      super.onSelectedChanged(viewHolder, actionState);
      // ItemTouchHelper passes null here when the drag ends, so the highlight, elevation and
      // scroll lock are applied only when a drag starts.
      if (viewHolder != null) {
        int color = dataManager.isDarkTheme() ? R.color.white_transparent80 : R.color.black_transparent80;
        int colorTransparent80 = ContextCompat.getColor(context, color);
        ((FavoritesAdapter.ViewHolder) viewHolder).line.setBackgroundColor(colorTransparent80);

        // Set a fixed elevation value when dragging starts
        ((FavoritesAdapter.ViewHolder) viewHolder).line.setElevation(10);

        // disabling scrollview when you are dragging the favorite item in recyclerview under scrollview
        scrollView.setScrollingEnabled(false);
      }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
      super.clearView(recyclerView, viewHolder);
      ((FavoritesAdapter.ViewHolder) viewHolder).line.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

      // Restore original elevation when dragging ends
      ((FavoritesAdapter.ViewHolder) viewHolder).line.setElevation(0);

      scrollView.setScrollingEnabled(true);

      if (pendingPosition >= 0) {
        // final move target captured while touch was active - apply to DB and notify
        FdParamsDb.FdParam movedItem = (FdParamsDb.FdParam) ((FavoritesAdapter.ViewHolder) viewHolder).line.getParam();
        // The database move comes before onItemMoved, so that getPreviousGuid sees the new order
        // when the move is sent to the cloud.
        lineDataProvider.getParamsDb().moveFavorite(movedItem, pendingPosition);
        lineActionListener.onItemMoved(movedItem);
      }
      // Reset so the next drag starts with no pending move.
      pendingPosition = -1;
    }
  };

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Created before any task or location request, because those requests and their cancellation
    // are all matched by this tag.
    requestTag = DialogFragmentHelper.createRequestTag(this);

    dataManager = CommonApplication.getInstance();
    taskFragment = ((TaskFragment.TaskHost) getActivity()).getTaskFragment();
    messageDialog = ((DialogsFragment.DialogsFragmentProvider) getActivity()).getDialogsFragment();
    locationService = ((NavigatorHost) getActivity()).getNavigator();
    dataManager.getCppEngine();

    keepDateTime = false;
    skipScrollRestore = false;

    // Found again by tag after recreation, so that a search that is still running can dismiss its
    // dialog when it completes.
    progressDialog = (SimpleMessageDialog) mainActivity.getSupportFragmentManager().findFragmentByTag(SimpleMessageDialog.TAG);

    FragmentManager childFragmentManager = getChildFragmentManager();

    ttsSelectorFragment = (TtsSelectorFragment) childFragmentManager.findFragmentByTag(TtsSelectorFragment.SAVED_STATE_KEY);
    // The child fragment is reused by tag, so recreation does not add a second copy.
    if (ttsSelectorFragment == null) {
      ttsSelectorFragment = TtsSelectorFragment.newInstance();
      getChildFragmentManager().beginTransaction().add(R.id.root_form, ttsSelectorFragment, TtsSelectorFragment.SAVED_STATE_KEY).commitAllowingStateLoss();
    }

    textColorValue = new TypedValue();
    // Only resourceId is used later, as the colour of a place name the user chose.
    getActivity().getTheme().resolveAttribute(R.attr.text_primary_color, textColorValue, true);
    fromButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A plain open of the picker: no error flags, no prefilled name, no message.
        startFromPicker(0, "", "");
      }
    });
    fromMapButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AcMapActivity.AcMapActivityParam param = new AcMapActivity.AcMapActivityParam(new CppAcAlgClasses.CppAcAlgId(dataManager.getCommonDb().getTtId()), true, true, getString(R.string.fj_param_from), fromName.getCompoundName(), false);
        Intent intent = AcMapActivity.createIntent(dataManager.getContext(), param);
        // The map picker result comes back under request code 1004 and starts a search
        // immediately.
        startActivityForResult(intent, 1004);
      }
    });
    dateTimeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // "Now" (EPOCH) is passed to the dialog as null. The dialog's answer comes back through
        // onFragmentResult under DATETIME_PICKER_DIALOG_KEY.
        DialogFragment dateFrag = DateTimePickerDialog.newInstance(getString(R.string.date_and_time), TimeConstants.EPOCH.equals(dateTime) ? null : dateTime, isDeparture, true);
        requireActivity().getSupportFragmentManager().setFragmentResultListener(DialogKeys.DATETIME_PICKER_DIALOG_KEY, mainActivity, FdParamFragment.this);
        dateFrag.show(requireActivity().getSupportFragmentManager(), DateTimePickerDialog.TAG);

        dataManager.getEngineHolder().trackEvent(getEventName(), getEventName(), "OnTap:DateTime", "", 0L);
      }
    });
    // When the date text wraps past one line, setDateTime is called again with keep set. That
    // passes false for one of the formatting flags and sets keepDateTime, so the text is
    // reformatted only once until the next ordinary setDateTime.
    DimensionUtils.setTextScaleListener(dateTimeButton, new DimensionUtils.TextScaleListener() {
      @Override
      public void onLineCountChanged(TextView tv, int lineCount) {
        // re-format the text once when it wraps to more than one line
        if (lineCount > 1 && !keepDateTime) {
          setDateTime(isDeparture, dateTime, true);
        }
      }
    });
    clearDateTimeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing resets both the mode and the time: departures, now.
        setDateTime(true, TimeConstants.EPOCH);

        dataManager.getEngineHolder().trackEvent(getEventName(), getEventName(), "OnTap:DateTime_Now", "", 0L);
      }
    });

    searchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        validateAndSearch();
      }
    });

    if (getArguments() != null) {
      askForShortcutIntent = getArguments().getBoolean("dontAskForIntentFromShortcut");
    }

    // restore state from savedInstanceState
    if (savedInstanceState != null) {
      // fromCombId is restored first; setFromPlace and setDateTime then update the buttons, and
      // the scroll offset is applied after layout.
      SavedState state = (SavedState) savedInstanceState.getParcelable(STATE_KEY);
      fromCombId = state.fromCombId;

      setFromPlace(state.fromIsSuggestion, state.fromName);
      setDateTime(state.isDeparture, state.dateTime);

      lastRefreshTime = state.lastRefreshTime;
      scrollTo(state.scrollY);
    } else {
      fromCombId = null;
      // A fresh start counts as a refresh, so attachToActivity does not reset the form within the
      // next hour.
      lastRefreshTime = SystemClock.elapsedRealtime();

      // The shortcut intent is handled only on a fresh start and only when the newInstance flag
      // was false; a JSONException is only printed.
      if (!askForShortcutIntent) {
        try {
          ((MainActivity) getActivity()).handleShortcutIntent();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    setHasOptionsMenu(true);
    resetNavigation();
  }

  @Override
  public void attachToActivity() {
    super.attachToActivity();

    if (!isAttachedAndReady() || getActivity() == null) {
      return;
    }

    // fire gemius event
    AudienceEvent event = new AudienceEvent(getActivity());
    event.setScriptIdentifier("GEMIUS_SCRIPT_ID_PLACEHOLDER");
    event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
    event.addExtraParameter("Screen", "492:Departures");
    event.sendEvent();

    // reset the form if the last refresh is more than an hour old
    long refreshDelay = Math.abs(SystemClock.elapsedRealtime() - lastRefreshTime);
    if (refreshDelay > 3600000L) {
      resolveFromPlace(false, false);

      scrollTo(0);
    }

    if (getActivity() != null && getActivity() instanceof MainActivity && dataManager.getCommonDb().isSearchStale()) {
      dataManager.getCommonDb().touchSearchTime();
      ((MainActivity) getActivity()).fetchVehicles();
    }

    // The loop starts only when the adapter exists with items, favorites are not empty, and both
    // the auto-updates mode and the update mode value are non-zero. Running the runnable at once
    // does the first refresh, and scheduleRefresh then posts the next run itself.
    if (favoritesAdapter != null && favoritesAdapter.getItems() != null && !dataManager.getFdParamsDb().getFavorites().isEmpty()
        && dataManager.getCommonDb().getAutoUpdatesMode() != 0 && dataManager.getCommonDb().getUpdateModeValue() != 0) {
      handler = new Handler();
      refreshRunnable = this::scheduleRefresh;
      refreshRunnable.run();
    }

    // Registered here and unregistered in detachFromActivity, so the form reacts to data changes
    // only while it is attached.
    commonDbListener.register(getActivity(), true);
    fdParamsDbListener.register(getActivity(), true);
    dbChangeListener.register(getActivity(), true);
    updateMapButtonVisibility();

    if (skipScrollRestore) {
      skipScrollRestore = false;

      scrollTo(0);
    }

    // Skipped right after a picker result, so restoring from favorites or location does not
    // replace the place just picked.
    if (!activityResultPending) {
      restoreFromSelection();
      startLocationUpdates();
    }
    activityResultPending = false;
    // Applied last, so a deferred parameter overrides any place restored above.
    if (hasPendingParam) {
      selectParamKeepingMode(pendingParam);
      hasPendingParam = false;
    }
  }

  @Override
  public void detachFromActivity() {
    super.detachFromActivity();

    hasPendingParam = false;
    lastRefreshTime = SystemClock.elapsedRealtime();
    commonDbListener.unregister(getActivity());
    fdParamsDbListener.unregister(getActivity());
    dbChangeListener.unregister(getActivity());
    if (handler != null) {
      handler.removeCallbacks(refreshRunnable);
    }
    if (locationService != null) {
      locationService.cancel("GET_LOCATION_FOR_SUGGESTION", requestTag);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1000) {
      lastRefreshTime = SystemClock.elapsedRealtime();

      activityResultPending = true;
      if (resultCode == Activity.RESULT_OK && data != null) {
        if (!(ActivityResults.getResultParcelable(data) instanceof AcActivity.AcActivityResult)) {
          dispatchActivityResult(requestCode, resultCode, data);
          return;
        }
        AcActivity.AcActivityResult result = (AcActivity.AcActivityResult) ActivityResults.getResultParcelable(data);
        if (result != null) {
          activityResultPending = true;
          AcActivityData optData = (AcActivityData) result.param.optData;
          setFromPlace(false, result.name);

          // The flags are the ones the picker was opened with. Non-zero flags mean the picker was
          // opened because a search failed, so handleSearchError runs the search again; 0 means a
          // plain open, and no search follows.
          handleSearchError(true, optData.errorFlags);
        }
      }
    } else if (requestCode == 1004) {
      lastRefreshTime = SystemClock.elapsedRealtime();
      activityResultPending = true;
      if (resultCode == Activity.RESULT_OK && data != null) {
        if (!(ActivityResults.getResultParcelable(data) instanceof AcMapActivity.AcMapActivityResult)) {
          dispatchActivityResult(requestCode, resultCode, data);
          return;
        }
        AcMapActivity.AcMapActivityResult result = (AcMapActivity.AcMapActivityResult) ActivityResults.getResultParcelable(data);
        if (result != null) {
          activityResultPending = true;
          setFromPlace(false, result.name);

          // A place picked on the map starts a search straight away.
          validateAndSearch();
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.fd_param_fragment_menu, menu);
    optionsMenu = menu;
    updateMenuItems();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fd_param_fragment, container, false);
    scrollView = root.findViewById(R.id.scroll_view);
    fromButton = root.findViewById(R.id.btn_from);
    fromMapButton = root.findViewById(R.id.btn_from_map);
    dateTimeButton = root.findViewById(R.id.btn_date_time);
    clearDateTimeButton = root.findViewById(R.id.btn_clear_date_time);
    searchButton = root.findViewById(R.id.btn_search);

    favHistContainer = root.findViewById(R.id.root_fav_hist);
    favoritesRecycler = root.findViewById(R.id.rv_fd_favorites);

    favItemsText = root.findViewById(R.id.txt_fav_items);
    histItemsText = root.findViewById(R.id.txt_hist_items);

    return root;
  }

  public String getEventName() {
    return "Departures";
  }

  @Override
  public String getScreenName() {
    return "Departures";
  }

  @Override
  public int onLocationResult(LocationResult result, int type) {
    if (result.getId().equals("GET_LOCATION_FOR_SUGGESTION")) {
      if (!TextUtils.isEmpty(fromCombId)) {
        LocPointEx loc = result.getLocation();
        if (type == 2) {
          // For type 2 with an invalid fix and an empty name, the last known location is used
          // instead.
          if (!loc.isValid() && fromName.getCompoundName().length() == 0) {
            // use cached location
            loc = locationService.getLastLocation(getActivity());
          }
        }
        // A suggestion is requested only when the name is empty or is itself a suggestion, so a
        // place the user chose is kept. Any earlier suggestion task is cancelled first, so that
        // only the latest fix produces a suggestion.
        if (loc.isValid() && (fromName.getCompoundName().length() == 0 || fromIsSuggestion)) {
          CppAcAlgClasses.CppAcGetSuggestionsParam param = new CppAcAlgClasses.CppAcGetSuggestionsParam(new CppAcAlgClasses.CppAcAlgId(fromCombId), "", 2, loc.getLocPoint(), 10, "", "", 0);
          taskFragment.cancelTask("TASK_GET_SUGGESTION_FROM", requestTag);
          taskFragment.executeTask("TASK_GET_SUGGESTION_FROM", param, null, true, requestTag);
        }

        if (type == 2 || locationService.isAccurate(loc, 5000L, 60.0F)) {
          return 0;
        }
      } else if (type == 2) {
        return 0;
      }
      return 2;
    }
    throw new Exceptions.NotImplementedException();
  }

  @Override
  public void onFragmentResult(String requestKey, Bundle result) {
    // Results that arrive while the form is hidden or detached are ignored.
    if (!isVisible() || !isAdded()) return;

    if (requestKey.equals(DialogKeys.PROGRESS_DIALOG_KEY)) {
      cancelDepartureSearch(requestKey, result);
    } else if (requestKey.equals(DialogKeys.DATETIME_PICKER_DIALOG_KEY)) {
      // A value of 0 in the millis field means "now" and becomes EPOCH.
      onDateTimeResult(result.getBoolean("RESULT_BUNDLE_CANCELLED"),
          result.getLong("RESULT_BUNDLE_DATETIME_MILLIS") == 0L ?
              TimeConstants.EPOCH :
              new DateTime(result.getLong("RESULT_BUNDLE_DATETIME_MILLIS")),
          result.getBoolean("RESULT_BUNDLE_DEPARTURE"));
    }
  }

  public void cancelDepartureSearch(String requestKey, Bundle result) {
    // Cancels the search only when the result comes from this form's progress dialog, which is
    // identified by PROGRESS_TAG.
    if (PROGRESS_TAG.equals(result.getString(SimpleMessageDialog.RESULT_ID))) {
      taskFragment.cancelTask("TASK_FIND_DEPARTURES", requestTag);
    }
  }

  public void onDateTimeResult(boolean cancelled, DateTime dateTime, boolean isDeparture) {
    if (!cancelled) {
      setDateTime(isDeparture, dateTime);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Hides the timetable selector list before any menu action.
    ttsSelectorFragment.setListVisible(false, true);
    switch (item.getItemId()) {
      case R.id.clear_form:
        resolveFromPlace(false, false);
        break;
      case R.id.clear_fav:
        // The clear dialog is opened with 3 for favorites and 4 for history; its result is not
        // handled here.
        ClearFavoritesOrHistoryDialog favDialog = ClearFavoritesOrHistoryDialog.newInstance(3);
        favDialog.show(getActivity().getSupportFragmentManager(), "ClearSavedItemsDialog");
        break;
      case R.id.clear_hist:
        ClearFavoritesOrHistoryDialog histDialog = ClearFavoritesOrHistoryDialog.newInstance(4);
        histDialog.show(getActivity().getSupportFragmentManager(), "ClearSavedItemsDialog");
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    lastRefreshTime = SystemClock.elapsedRealtime();
    // The scroll offset is saved as 0 when a result screen was just opened, so the return lands at
    // the top.
    SavedState state = new SavedState(fromCombId, fromIsSuggestion, fromName, dateTime, lastRefreshTime, skipScrollRestore ? 0 : scrollView.getScrollY(), isDeparture);
    outState.putParcelable(STATE_KEY, state);
  }

  @Override
  public void onTaskCompleted(String taskTag, TaskResult taskResult, Bundle taskBundle) {
    if (taskTag.equals("TASK_KEEP_FROM")) {
      if (taskResult.isValidResult()) {
        CppAcAlgClasses.CppAcGetSimilarFromToResult result = (CppAcAlgClasses.CppAcGetSimilarFromToResult) taskResult;
        CppAcAlgClasses.CppAcGetSimilarFromToParam param = result.getParam();

        // A name was asked for but the new timetable has no matching place, so the form falls back
        // to favorites/history lookup and the location suggestion.
        if (!TextUtils.isEmpty(param.getFrom()) && result.getFromSuggestion() == null) {
          taskFragment.cancelTask("TASK_KEEP_FROM", requestTag);
          restoreFromSelection();
          startLocationUpdates();
          return;
        }

        // abort location service
        locationService.cancel("GET_LOCATION_FOR_SUGGESTION", requestTag);
        taskFragment.cancelTask("TASK_GET_SUGGESTION_FROM", requestTag);

        CppAcAlgClasses.CppAcSuggestion suggestionFrom = result.getFromSuggestion();

        if (suggestionFrom != null) {
          // The district is added only when isDistrictShown accepts the suggestion's flags. The
          // suggestion path below adds any non-empty district.
          setFromPlace(param.getFromIsSuggestion(), new CrwsPlaces.CrwsObjectName(CrwsPlaces.CrwsObjectName.createCompoundName(suggestionFrom.getName(), !suggestionFrom.getCountry().isEmpty() ? suggestionFrom.getCountry() : null, CppAcAlgClasses.isDistrictShown(suggestionFrom.getFlags()) && !suggestionFrom.getDistrict().isEmpty() ? suggestionFrom.getDistrict() : null, String.valueOf(suggestionFrom.getListId())), false));
        }
      }
    } else if (taskTag.equals("TASK_GET_SUGGESTION_FROM")) {
      if (taskResult.isValidResult()) {
        CppAcAlgClasses.CppAcGetSuggestionsResult result = (CppAcAlgClasses.CppAcGetSuggestionsResult) taskResult;
        // Same guard as in onLocationResult: a name the user chose is never replaced by a
        // suggestion.
        if ((fromName.getCompoundName().length() == 0 || fromIsSuggestion) && result.getSuggestions().size() > 0) {
          // kontrola jestli se nejedna o nazev nejake zastavky z fav. ci posledni historie a pokud ano, nastavuji
          String currentCombID = result.getParam().getAlgId().getTtId();
          // nultou vzdy beru z fav.
          ArrayList<CombIdNamePair> favoriteNames = new ArrayList<>();
          for (FdParamsDb.FdParam p : dataManager.getFdParamsDb().getFavorites()) {
            favoriteNames.add(new CombIdNamePair(p.getCombId(), p.getFrom2().getItem().getName()));
          }

          ArrayList<CombIdNamePair> historyNames = new ArrayList<>();
          for (FdParamsDb.FdParam p : dataManager.getFdParamsDb().getHistory()) {
            historyNames.add(new CombIdNamePair(p.getCombId(), p.getFrom2().getItem().getName()));
          }

          ArrayList<ArrayList<CombIdNamePair>> listDataToChecks = new ArrayList<>();
          listDataToChecks.add(favoriteNames);
          listDataToChecks.add(historyNames);

          CppAcAlgClasses.CppAcSuggestion suggestion = null;
          // Favorites are searched before history. The first suggestion whose (combId, name) pair
          // is in the list wins, and the ArrayList.contains call depends on CombIdNamePair
          // equality.
          for (ArrayList<CombIdNamePair> listDataToCheck : listDataToChecks) {
            // pak kontroluju jestli se nejedna o nazev nejake zastavky z posledni historie a pokud ano, nastavuji ji
            for (CppAcAlgClasses.CppAcSuggestion sugg : (Iterable<CppAcAlgClasses.CppAcSuggestion>) result.getSuggestions()) {
              if (listDataToCheck.contains(new CombIdNamePair(currentCombID, sugg.getName()))) {
                suggestion = sugg;
                break;
              }
            }
            if (suggestion != null) {
              break;
            }
          }

          String fromNameCompoundName;
          if (suggestion == null) {
            // neni z historie, normalni postup
            CppAcAlgClasses.CppAcSuggestion suggestionFrom = (CppAcAlgClasses.CppAcSuggestion) result.getSuggestions().get(0);
            // Names carrying hashLocPrefix are kept as they are, so that setFromPlace shows the
            // "my location" text for them.
            if (suggestionFrom.getName().startsWith(CrwsEnums.hashLocPrefix)) {
              // location suggestion
              fromNameCompoundName = suggestionFrom.getName();
            } else {
              fromNameCompoundName = CrwsPlaces.CrwsObjectName.createCompoundName(suggestionFrom.getName(), !suggestionFrom.getCountry().isEmpty() ? suggestionFrom.getCountry() : null, !suggestionFrom.getDistrict().isEmpty() ? suggestionFrom.getDistrict() : null, String.valueOf(suggestionFrom.getListId()));
            }
          } else {
            fromNameCompoundName = CrwsPlaces.CrwsObjectName.createCompoundName(suggestion.getName(), !suggestion.getCountry().isEmpty() ? suggestion.getCountry() : null, !suggestion.getDistrict().isEmpty() ? suggestion.getDistrict() : null, String.valueOf(suggestion.getListId()));
          }

          if (fromIsSuggestion || fromName.getCompoundName().length() <= 0) {
            setFromPlace(true, new CrwsPlaces.CrwsObjectName(fromNameCompoundName, false));
          }
        }
      } else if (getActivity() != null) {
        // A failed suggestion task shows its error only while an activity is attached.
        showMessageText(taskResult.getError().getMsg(dataManager), 0);
      }
    } else if (taskTag.equals("TASK_FIND_DEPARTURES")) {
      // FAVORITES SEARCH CALLBACK
      if (taskBundle != null && taskBundle.getBoolean("BUNDLE_FAST_SEARCH_FAV")) {
        if (taskResult.isValidResult()) {
          CrwsDepartures.CrwsSearchDepartureTableResult result = (CrwsDepartures.CrwsSearchDepartureTableResult) taskResult;
          dataManager.getFdParamsDb().updateResult((FdParamsDb.FdParam) taskBundle.getParcelable("BUNDLE_FD_PARAM"), result);

          for (int i = 0; i < favoritesAdapter.getLines().size(); i++) {
            ParamsDbLine line = favoritesAdapter.getLines().get(i);
            if (line.getParam().matches((ParamsDbItem) taskBundle.getParcelable("BUNDLE_FD_PARAM"))) {
              line.refresh();
              break;
            }
          }
          favoritesAdapter.refresh();
        }
      } else {
        // NORMAL SEARCH CALLBACK
        if (progressDialog != null) {
          progressDialog.dismiss();
          progressDialog = null;
        }
        if (taskResult.isValidResult()) {
          CrwsDepartures.CrwsSearchDepartureTableResult result = (CrwsDepartures.CrwsSearchDepartureTableResult) taskResult;
          // Success requires a result code of 0 and at least one record.
          if (result.getInfo().getResult() == 0 && result.getInfo().getRecords().size() > 0) {
            CrwsDepartures.CrwsSearchDepartureTableParam param = result.getParam();
            CppDataFileClasses.CppDataFile dataFile;
            CppDataFileClasses.CppTtInfo ttInfo;

            CrwsPlaces.CrwsTimetableObjectInfo fromObject;

            // update from field for parametrized result
            if (result.getInfo().getFromObjects() != null) {
              CrwsPlaces.CrwsTimetableObjectInfo inputObject = result.getInfo().getFromObjects().getTimetableObject();
              String vname = CrwsPlaces.CrwsObjectName.createCompoundName(inputObject.getItem().getName(), null, null, String.valueOf(inputObject.getItem().getListId()));
              fromObject = new CrwsPlaces.CrwsTimetableObjectInfo(new CrwsPlaces.CrwsGlobalListItemInfo(inputObject.getItem().getListId(), inputObject.getItem().getItem(), param.getFrom().getCompoundName().startsWith(CrwsEnums.hashLocPrefix) ? "#" + vname : vname, inputObject.getItem().getCoorX(), inputObject.getItem().getCoorY()), inputObject.getLines(), inputObject.getTrTypeId(), inputObject.getStCount(), inputObject.getCoorX(), inputObject.getCoorY(), inputObject.getState(), inputObject.getRegion(), inputObject.isRegionNeeded(), inputObject.getType(), inputObject.getTrCategory(), -1);
              setFromPlace(false, new CrwsPlaces.CrwsObjectName(fromObject.getItem().getName(), false));
            } else {
              fromObject = new CrwsPlaces.CrwsTimetableObjectInfo(param.getFrom().getCompoundName());
            }

            dataFile = dataManager.getCppEngine().getDataFile();
            ttInfo = dataFile == null ? null : dataFile.getTtInfo(param.getCombId());
            // Without timetable info nothing is stored and no result screen opens.
            if (ttInfo == null) {
              showMessageRes(R.string.err_timetable_not_found, 1);
              return;
            }

            // create searched param and store to history
            FdParamsDb.FdParam searchedParam = new FdParamsDb.FdParam(param.getCombId(), ttInfo.getType(), fromObject, -1L, param.getStationKey(), param.getLine(), TimeConstants.EPOCH.equals(dateTime) ? new DateTime() : dateTime, !isDeparture, result, new int[]{0, 0}, -1);
            // The cloud history copy is sent only when a profile exists; the local history always
            // gets the entry below.
            if (dataManager.getCommonDb().getProfile() != null) {
              addToHistory(searchedParam);
            }

            // show the result
            skipScrollRestore = true;
            mainActivity.pushFragment(FdResultFragment.newInstance(new FdResultFragment.FdResultActivityParam((ttInfo.getFlags() & 8) != 0, searchedParam), false));
            dataManager.getFdParamsDb().addToHistory(searchedParam);
          } else if (!handleSearchError(false, result.getInfo().getResult())) {
            String errorMsg;
            if ((result.getInfo().getResult() & 2) != 0) {
              errorMsg = getString(R.string.fj_param_err_date_out_of_range);
            } else if ((result.getInfo().getResult() & 1) != 0) {
              errorMsg = (result.getInfo().getResult() & 0x1000000) != 0 ? getString(R.string.fj_param_err_not_found_timeout) : getString(R.string.fj_param_err_not_found_not_timeout);
            } else if ((result.getInfo().getResult() & 0x100) != 0) {
              errorMsg = getString(R.string.fj_param_err_no_stations_found).replace("^d^", getString(R.string.fj_param_from));
            } else if (result.getInfo().getResult() == 0 && result.getInfo().getRecords().size() == 0) {
              errorMsg = getString(R.string.fd_param_err_no_departures_found);
            } else {
              errorMsg = getString(R.string.err_unknown_error);
            }
            messageDialog.showUntitledDialog(errorMsg, CustomApplication.g(), CustomApplication.e(), CustomApplication.d(), CustomApplication.f());
          }
        } else {
          // A failure at the task level, not a search code, is shown as a task error.
          messageDialog.showTaskError(dataManager, taskResult, false, CustomApplication.g(), CustomApplication.e(), CustomApplication.d(), CustomApplication.f());
        }
      }
    }
  }

  public void selectParamKeepingMode(FdParamsDb.FdParam param) {
    // Searches at once with the form's current mode and date.
    selectParamOnly(param, true, isDeparture);
  }

  @Override
  public CustomScrollView getScrollView() {
    return scrollView;
  }

  /**
   * Re-enters onActivityResult with the code that matches the payload type; any other payload is
   * dropped.
   */
  private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
    if (ActivityResults.getResultParcelable(data) instanceof AcActivity.AcActivityResult) {
      this.onActivityResult(1000, resultCode, data);
    } else if (ActivityResults.getResultParcelable(data) instanceof AcMapActivity.AcMapActivityResult) {
      this.onActivityResult(1004, resultCode, data);
    }
  }

  /**
   * Used when the form is not attached; attachToActivity applies the stored parameter after its
   * own restore steps.
   */
  public void deferParam(FdParamsDb.FdParam param) {
    hasPendingParam = true;
    pendingParam = param;
  }

  public void addToFavorites(ParamsDbItem item) {
    // The prefs service takes a list, so the single item is wrapped in one; starting the service
    // goes through startServiceSafely.
    ArrayList<ParamsDbItem> favToBeDeledItems = new ArrayList<>();
    favToBeDeledItems.add(item);

    Intent favItemAddToPrefs = new Intent(dataManager.getContext(), PrefsManagerService.class);
    favItemAddToPrefs.putParcelableArrayListExtra("paramsDbFavItems", favToBeDeledItems);

    PrefsManagerService.startServiceSafely(getActivity(), favItemAddToPrefs, LOG_TAG, "addToPrefsFavorite");
  }

  public void addToHistory(FdParamsDb.FdParam param) {
    // Same pattern as addToFavorites, under the history extra key.
    ArrayList<FdParamsDb.FdParam> histItems = new ArrayList<>();
    histItems.add(param);

    Intent histItemAddToPrefs = new Intent(dataManager.getContext(), PrefsManagerService.class);
    histItemAddToPrefs.putParcelableArrayListExtra("paramsDbHistItems", histItems);

    PrefsManagerService.startServiceSafely(getActivity(), histItemAddToPrefs, LOG_TAG, "putPrefsSearchItem");
  }

  // region PRIVATE

  private void resolveFromPlace(boolean requestSimilarFrom, boolean resetDateTimeAfterBitmaskEvaluation) {
    String compoundName = fromName.getCompoundName();
    boolean isSimilarFromAvailable = requestSimilarFrom && !TextUtils.isEmpty(fromCombId) && !TextUtils.isEmpty(compoundName);
    if (isSimilarFromAvailable) {
      // try similar place with the same name if available
      CppAcAlgClasses.CppAcAlgId algId = new CppAcAlgClasses.CppAcAlgId(fromCombId);
      CppAcAlgClasses.CppAcGetSimilarFromToParam param = new CppAcAlgClasses.CppAcGetSimilarFromToParam(algId, CrwsPlaces.CrwsObjectName.getNameWithCountryAndRegionShortcuts(compoundName), null, null, fromIsSuggestion, false, 2, CrwsPlaces.CrwsObjectName.getCountryShortcut(compoundName), CrwsPlaces.CrwsObjectName.getDistrictShortcut(compoundName), CrwsPlaces.CrwsObjectName.getListId(compoundName), "", "", 0);
      taskFragment.cancelTask("TASK_KEEP_FROM", requestTag);
      taskFragment.executeTask("TASK_KEEP_FROM", param, null, true, requestTag);
    }

    // The name is cleared only after being copied into the task param above.
    lastRefreshTime = SystemClock.elapsedRealtime();
    setFromPlace(false, CrwsPlaces.CrwsObjectName.DEFAULT);

    if (!resetDateTimeAfterBitmaskEvaluation) {
      setDateTime(true, TimeConstants.EPOCH);
    }

    // Skipped when the similar-place task is running; its completion calls these two itself when
    // no match is found.
    if (!isSimilarFromAvailable) {
      restoreFromSelection();
      startLocationUpdates();
    }
  }

  /**
   * Checks the input before searching. With no timetable data it shows an error. With no timetable
   * selected it returns silently. With an empty place it shows the "empty from" error.
   */
  private void validateAndSearch() {
    CppDataFileClasses.CppDataFile dataFile = dataManager.getCppEngine().getDataFile();

    if (dataFile == null || dataFile.getTtInfos() == null) {
      messageDialog.showErrorDialog(getString(R.string.tt_selector_no_timetable_dialog), CustomApplication.g(), CustomApplication.e(), CustomApplication.d(), CustomApplication.f());
      return;
    }
    if (!TextUtils.isEmpty(fromCombId)) {
      // check non-empty fields
      if (fromName.getCompoundName().length() == 0) {
        messageDialog.showErrorDialog(getString(R.string.fj_param_empty_from), CustomApplication.g(), CustomApplication.e(), CustomApplication.d(), CustomApplication.f());
        return;
      }

      startSearch(new CrwsDepartures.CrwsSearchDepartureTableParam(fromCombId, fromName, Long.MIN_VALUE, isDeparture, dateTime, "", CrwsPlaces.CrwsObjectName.getListId(fromName.getCompoundName())));
    }
  }

  private void startSearch(CrwsDepartures.CrwsSearchDepartureTableParam param) {
    // Stores the mode of the param, so that the history entry built on completion uses the same
    // mode as the search.
    isDeparture = param.getIsDep();

    progressDialog = SimpleMessageDialog.show(mainActivity.getSupportFragmentManager(), progressDialog, PROGRESS_TAG, PROGRESS_TAG, getString(R.string.fd_param_searching_departures), true, true, null, dataManager.isDarkTheme() ? R.style.ProgressDialogStyleLight : R.style.ProgressDialogStyleDark);
    // The progress dialog's result comes back through onFragmentResult and is routed to
    // cancelDepartureSearch.
    mainActivity.getSupportFragmentManager().setFragmentResultListener(DialogKeys.PROGRESS_DIALOG_KEY, mainActivity, this);

    taskFragment.executeTask("TASK_FIND_DEPARTURES", param, null, true, requestTag);
  }

  /**
   * Returns true when it has handled the error, false when the caller must show a message. A code
   * of 0 always gives false. For a search result (isFrom false), bits 0x60 open the picker, and
   * 0x40 picks the "not unique" text over "not existing". For a picker return (isFrom true), any
   * non-zero code re-runs the search.
   */
  private boolean handleSearchError(boolean isFrom, int error) {
    if (error == 0) {
      return false;
    }
    if (!isFrom && (error & 0x60) != 0) {
      // from not found or ambiguous
      String message = getString((error & 0x40) != 0 ? R.string.fj_param_err_place_not_unique : R.string.fj_param_err_place_not_existing).replace("^d^", getString(R.string.fj_param_from));
      startFromPicker(error, CrwsPlaces.CrwsObjectName.getNameWithCountryAndRegionShortcuts(fromName.getCompoundName()), message);
      return true;
    } else if (isFrom) {
      validateAndSearch();
      return true;
    }
    return false;
  }

  private void startFromPicker(int errorFlags, String placeNameWithShortcuts, String customMessage) {
    // The error flags travel in AcActivityData and come back in the result under request code
    // 1000.
    AcActivity.AcActivityParam p1 = new AcActivity.AcActivityParam(new CppAcAlgClasses.CppAcAlgId(dataManager.getCommonDb().getTtId()), true, true, getString(R.string.fj_param_from), placeNameWithShortcuts, "", new AcActivityData(errorFlags), false, customMessage);
    Intent intent = AcActivity.createIntent(dataManager.getContext(), p1);
    startActivityForResult(intent, 1000);
  }

  private void startLocationUpdates() {
    // The previous request is cancelled first, so only one location request for suggestions is
    // outstanding.
    locationService.cancel("GET_LOCATION_FOR_SUGGESTION", requestTag);
    locationService.requestLocation(mainActivity, "GET_LOCATION_FOR_SUGGESTION", null, requestTag, CommonApplication.STATIC_ID, 30000L, 120000L, 1000.0F, 30, 0L, true, true);
  }

  // try to find the place of the selected timetable in favorites or history
  private void restoreFromSelection() {
    // Runs only with a timetable selected and an empty or suggested name. The first favorite with
    // the same combId wins; history is searched only when no favorite matches, and its first match
    // is used.
    if (!TextUtils.isEmpty(fromCombId) && (fromName.getCompoundName().length() == 0 || fromIsSuggestion)) {
      FdParamsDb.FdParam similarPlace = null;
      boolean found = false;

      for (FdParamsDb.FdParam fdParam : dataManager.getFdParamsDb().getFavorites()) {
        if (ObjectUtils.equalsNullSafe(fdParam.getCombId(), fromCombId)) {
          similarPlace = fdParam;
          found = true;
          break;
        }
      }

      if (!found) {
        for (FdParamsDb.FdParam fdParam : dataManager.getFdParamsDb().getHistory()) {
          if (ObjectUtils.equalsNullSafe(fdParam.getCombId(), fromCombId)) {
            similarPlace = fdParam;
            break;
          }
        }
      }

      if (similarPlace != null) {
        setFromPlace(true, new CrwsPlaces.CrwsObjectName(similarPlace.getFrom2().getItem().getName(), false));
      }
    }
  }

  /**
   * Updates the field and the button together. Names with hashLocPrefix show the "my location"
   * text; others show the name without its region.
   */
  public void setFromPlace(boolean fromIsSuggestion, CrwsPlaces.CrwsObjectName fromName) {
    this.fromIsSuggestion = fromIsSuggestion;
    this.fromName = fromName;

    fromButton.setTextColor(getResources().getColor(fromIsSuggestion ? R.color.text_secondary_light : textColorValue.resourceId));
    this.fromButton.setText(fromName.getCompoundName().startsWith(CrwsEnums.hashLocPrefix) ? getResources().getString(R.string.fj_param_my_location) : CrwsPlaces.CrwsObjectName.getNameWithoutRegion(fromName.getCompoundName()));
  }

  /**
   * Posted so that the offset is applied after the scroll view has been laid out, for example a
   * restored offset right after recreation.
   */
  private void scrollTo(final int y) {
    scrollView.post(new Runnable() {
      @Override
      public void run() {
        scrollView.setScrollY(y);
      }
    });
  }

  private void setDateTime(boolean isDeparture, DateTime custom) {
    setDateTime(isDeparture, custom, false);
  }

  /**
   * tedUpdate is true when the mode flips. Departures now → arrivals now shows the clear button;
   * arrivals now → arrivals now hides it; any other time than EPOCH always shows it.
   */
  private void setDateTime(boolean isDeparture, DateTime custom, boolean keep) {
    boolean tedUpdate = this.isDeparture != isDeparture;
    this.isDeparture = isDeparture;
    this.dateTime = custom;
    this.keepDateTime = keep;

    StringBuilder dateTimeText = new StringBuilder(getString(isDeparture ? R.string.departures : R.string.arrivals)).append(" ");
    if (ObjectUtils.equalsNullSafe(custom, TimeConstants.EPOCH)) {
      dateTimeText.append(getString(R.string.now));
      // in "now" mode the clear button is shown only after switching to arrivals
      if (tedUpdate && !isDeparture) {
        clearDateTimeButton.setVisibility(View.VISIBLE);
      } else {
        clearDateTimeButton.setVisibility(View.GONE);
      }
    } else {
      // keep is passed inverted as one formatting flag, which gives the shorter text used after
      // wrapping.
      dateTimeText.append(TimeFormat.formatDateAndTime(dateTimeButton.getContext(), custom, false, !keep, true, true));
      clearDateTimeButton.setVisibility(View.VISIBLE);
    }
    dateTimeButton.setText(dateTimeText.toString());
  }

  /**
   * Re-searches every favorite, then posts itself again. The delay is the interval minus the time
   * since maxDate, but the full interval when maxDate is EPOCH or older than the interval. For
   * example, with a 60,000 ms interval and maxDate 20,000 ms ago, the delay is 40,000 ms. Because
   * searchForParam sets maxDate to now, a loop that searched anything waits about a full interval.
   */
  private void scheduleRefresh() {
    for (int i = 0; i < favoritesAdapter.getItems().size(); i++) {
      FdParamsDb.FdParam param = (FdParamsDb.FdParam) favoritesAdapter.getItems().get(i);
      searchForParam(param);
    }

    // schedule the next background update
    long elapsedTimeSinceLastUpdate = System.currentTimeMillis() - dataManager.getMaxDate().getMillis();
    long delayUntilNextUpdate = dataManager.getCommonDb().getUpdateIntervalMs() - (dataManager.getMaxDate().equals(TimeConstants.EPOCH) || elapsedTimeSinceLastUpdate >= dataManager.getCommonDb().getUpdateIntervalMs() ? 0L : elapsedTimeSinceLastUpdate);
    handler.postDelayed(refreshRunnable, delayUntilNextUpdate);
  }

  /**
   * Builds the adapter, layout manager and drag helper once, on the first call; later calls only
   * swap the items. It then re-searches the favorites whose results are stale.
   */
  private void refreshFavorites() {
    ImmutableList<FdParamsDb.FdParam> favs = dataManager.getFdParamsDb().getFavorites();
    favItemsText.setVisibility(favs.isEmpty() ? View.GONE : View.VISIBLE);

    Log.d("Favorites", "Source list size: " + favs.size());
    if (favoritesAdapter == null) {
      favoritesRecycler.setLayoutManager(new FullHeightLinearLayoutManager());
      favoritesAdapter = new FavoritesAdapter(favs, lineActionListener, lineClickListener, false, () -> CommonApplication.getInstance().getFdParamsDb());
      favoritesRecycler.setAdapter(favoritesAdapter);
      // Disable view recycling
      favoritesRecycler.getRecycledViewPool().setMaxRecycledViews(0, 0);

      // attach drag-and-drop
      new ItemTouchHelper(swipeCallback).attachToRecyclerView(favoritesRecycler);

      Log.d("Favorites", "adapter set, size: " + favs.size());
    } else {
      favoritesAdapter.setItems(favs);
      favoritesAdapter.refresh();

      Log.d("Favorites", "adapter updated, size: " + favs.size());
    }

    for (FdParamsDb.FdParam fdParam : favs) {
      // With auto updates on, a favorite is re-searched in any of these cases: it has no results;
      // its results are empty; any of its departures has left; the mode value is 0 and maxDate is
      // EPOCH; or the mode value is non-zero and minDate lies within the last second or minDate
      // plus the interval is before now.
      if (dataManager.getCommonDb().getAutoUpdatesMode() != 0) {
        FdParamsDb.FdParam param = fdParam;
        boolean isNextAfterDeparture = false;
        if (param.getDepartureResults() != null && !param.getDepartureResults().getInfo().getRecords().isEmpty()) {
          for (CrwsDepartures.CrwsDepartureTrain t : param.getDepartureResults().getInfo().getRecords()) {
            if (t.hasLeft(dataManager.getCommonDb().isNotificationsEnabled(), false)) {
              isNextAfterDeparture = true; // at least one departure in the results has already left, update them
            }
          }
        }
        if (param.getDepartureResults() == null || param.getDepartureResults().getInfo().getRecords().isEmpty() || isNextAfterDeparture
            || (dataManager.getCommonDb().getUpdateModeValue() == 0 && dataManager.getMaxDate().equals(TimeConstants.EPOCH))
            || (dataManager.getCommonDb().getUpdateModeValue() != 0 && (System.currentTimeMillis() - dataManager.getMinDate().getMillis() < 1000L || dataManager.getMinDate().plusMillis((int) dataManager.getCommonDb().getUpdateIntervalMs()).isBefore(new DateTime())))) {
          searchForParam(param);
        }
      }
    }
  }

  private void searchForParam(FdParamsDb.FdParam param) {
    // Favorites are skipped while no timetable data is loaded or when they have no combId; in that
    // case maxDate is left unchanged.
    if (dataManager.getCppEngine().getDataFile() == null || dataManager.getCppEngine().getDataFile().getTtInfos() == null || TextUtils.isEmpty(param.getCombId())) {
      return;
    }
    // Always searches for "now", with the mode stored in the favorite.
    CrwsDepartures.CrwsSearchDepartureTableParam p = new CrwsDepartures.CrwsSearchDepartureTableParam(param.getCombId(), new CrwsPlaces.CrwsObjectName(param.getFrom2().getItem().getName(), false), Long.MIN_VALUE, !param.isArrival(), TimeConstants.EPOCH, "", CrwsPlaces.CrwsObjectName.getListId(param.getFrom2().getItem().getName()));
    p.setForFavoriteSearch(true);
    Bundle bundle = new Bundle();
    // The bundle flag routes the completion to the favorites branch of onTaskCompleted, and the
    // param identifies which line to refresh.
    bundle.putBoolean("BUNDLE_FAST_SEARCH_FAV", true);
    bundle.putParcelable("BUNDLE_FD_PARAM", param);
    dataManager.setMaxDate(new DateTime());
    taskFragment.executeTask("TASK_FIND_DEPARTURES", p, bundle, true, requestTag);
  }

  private void selectParamWithDateTime(FdParamsDb.FdParam param, boolean isDep, DateTime dateTime) {
    applySelectedParam(param, true, isDep, dateTime);
  }

  private void selectParamOnly(FdParamsDb.FdParam param, boolean isSearch, boolean isDep) {
    applySelectedParam(param, isSearch, isDep, null);
  }

  /**
   * Loads a stored parameter into the form, makes its timetable the selected one, and optionally
   * searches. The search uses dt when given and the form's date otherwise; a null p does nothing.
   */
  private void applySelectedParam(FdParamsDb.FdParam p, boolean isSearch, boolean isDeparture, DateTime dt) {
    if (p != null) {
      fromCombId = p.getCombId();

      this.setFromPlace(false, new CrwsPlaces.CrwsObjectName(p.getFrom2().getItem().getName(), false));
      this.dataManager.getCommonDb().setTtId(p.getCombId(), p.getTtType());
      if (isSearch) {
        startSearch(p.toSearchDepartureParam(dt == null ? this.dateTime : dt, isDeparture));
      }
    }
  }

  public void updateHistoryLines() {
    // Removes every view after the history header, then adds lines for at most six history items;
    // the seventh makes count reach 6 and ends the loop.
    int index = favHistContainer.indexOfChild(histItemsText);
    if (index + 1 < favHistContainer.getChildCount()) {
      favHistContainer.removeViews(index + 1, favHistContainer.getChildCount() - index - 1);
    }

    ImmutableList<FdParamsDb.FdParam> hist = dataManager.getFdParamsDb().getHistory();
    if (!hist.isEmpty()) {
      histItemsText.setVisibility(View.VISIBLE);
      LayoutInflater inflater = LayoutInflater.from(histItemsText.getContext());
      int lineHeight = getResources().getDimensionPixelSize(R.dimen.line_height_large);
      int count = 0;
      for (FdParamsDb.FdParam dbItem : hist) {
        if (count++ >= 6) {
          break;
        }

        ParamsDbLine line = (ParamsDbLine) inflater.inflate(R.layout.param_db_line, favHistContainer, false);
        line.setMinimumHeight(lineHeight);
        favHistContainer.addView(line);

        line.setParam(dbItem, false, false, lineDataProvider, lineActionListener);
        line.setOnClickListener(lineClickListener);
      }
    } else {
      histItemsText.setVisibility(View.GONE);
    }
  }

  public void updateMenuItems() {
    // Does nothing until the menu exists and the form is visible. Each clear item is shown only
    // when its list has entries.
    if (optionsMenu == null || !isVisible()) {
      return;
    }
    MenuItem item = optionsMenu.findItem(R.id.clear_fav);
    item.setVisible(dataManager.getFdParamsDb().getFavorites().size() != 0);

    item = optionsMenu.findItem(R.id.clear_hist);
    item.setVisible(dataManager.getFdParamsDb().getHistory().size() != 0);
  }

  private void updateMapButtonVisibility() {
    CppDataFileClasses.CppDataFile dataFile = dataManager.getCppEngine().getDataFile();
    // The map button is hidden only when the selected timetable's info has bit 0x200 set; with no
    // data file, no selection or no info it stays visible.
    CppDataFileClasses.CppTtInfo info = dataFile != null && fromCombId != null ? dataFile.getTtInfo(fromCombId) : null;

    if (info != null && (info.getFlags() & 0x200) != 0) {
      fromMapButton.setVisibility(View.GONE);
    } else {
      fromMapButton.setVisibility(View.VISIBLE);
    }
  }

  // endregion
}
