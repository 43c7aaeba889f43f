/*
 * Lets the user pick a place name for a journey or departures search. The typed mask starts a
 * chain of suggestion tasks, and their results are merged into one de-duplicated, size-limited
 * list shown in a paged list. An offline query always runs first. When it returns fewer than
 * maxResults rows, an online search (non-empty mask) or a most-used offline query (empty mask)
 * tops the list up, and saved favourites, history and watched journeys are mixed in along the way.
 * The field items mirrors the rows the adapter shows; task completions append only the rows beyond
 * its current size and then replace it. A tapped row, or the raw text on the editor action, goes
 * back to the caller as an AcActivityResult.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses;
import cz.welnorex.jizdnirady.crws.CrwsAutocomplete;
import cz.welnorex.jizdnirady.crws.CrwsEnums;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.db.FdParamsDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.db.WatchedJourneysDb;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.lib.view.CustomListView;
import cz.welnorex.jizdnirady.lib.view.LoadingView;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

import location.LocationPickListener;
import location.LocationResult;

import collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import ui.list.PagedListAdapter;

import app.util.ActivityResults;
import app.util.BaseHelper;
import app.util.DeviceInfo;
import app.util.Logger;
import app.util.ObjectUtils;

public class AcActivity
  extends BaseActivityWithActionBar
  implements TaskCallback, AdapterView.OnItemClickListener, LocationPickListener
{
  /**
   * Used as the extra key for the intent parameters and as the key for the saved state in the
   * instance bundle.
   */
  public static final String CLASS_NAME = AcActivity.class.getName();
  public CustomListView listView;
  public EditText editText;
  public CommonApplication appData;
  public AcActivityParam params;
  public SuggestionAdapter adapter;
  public MenuItem clearMenuItem;
  public SwipeRefreshLayout swipeRefresh;
  public Handler handler;
  /**
   * Filled in onCreate from theme attributes; its resourceId later tints the icon background in
   * getDataView.
   */
  public TypedValue backgroundColorValue;
  /**
   * Filled in onCreate from a theme attribute; its resourceId colours the loading text in
   * bindLoadingView.
   */
  public TypedValue primaryColorValue;
  /**
   * Rows currently shown, in adapter order. A rebuilt list is compared by size against it, so only
   * the new tail gets appended to the adapter.
   */
  public ImmutableList items = ImmutableList.empty();
  /**
   * Starts INVALID and is set in onCreate and by onLocationResult. It is passed to offline queries
   * and appended to online masks.
   */
  public LocPoint location = LocPoint.INVALID;
  /**
   * Milliseconds between runs of suggestionsRunnable.
   */
  public int refreshDelay = 5000;
  /**
   * Current row limit. Each text change resets it to 10, and hasPendingLoad raises it in steps of
   * 10 up to 50. addItem refuses new rows once a list reaches it.
   */
  public int maxResults = 10;
  /**
   * These constants are compared in onTaskCompleted, while the start and cancel calls spell the
   * same names as literals, so a rename has to change both places.
   */
  private static final String TASK_GET_SUGGS_OFFLINE = "TASK_GET_SUGGS_OFFLINE";
  private static final String TASK_GET_SUGGS_ONLINE = "TASK_GET_SUGGS_ONLINE";
  private static final String TASK_GET_MOST_USED_SUGGS_OFFLINE = "TASK_GET_MOST_USED_SUGGS_OFFLINE";
  // While the mask is empty, periodically puts the current location item in front of the shown items
  public Runnable suggestionsRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      // The finally block reschedules the next run even if building the list throws, so the loop
      // keeps going until stopLocationRefresh removes it.
      try
      {
        if (editText.getText().length() == 0)
        {
          ArrayList cachedItems = new ArrayList();
          HashSet seenNames = new HashSet();
          // The location row is added first, and only when the engine reports a valid last fix;
          // the list is still empty here, so addItem's limit never blocks it.
          if (getLocEngine().getLastLocInfo(AcActivity.this).isValid()) {
            addMyLocationItem(cachedItems, seenNames);
          }
          int i = 0;
          // If items does not start with a location row, it is copied up to maxResults. Otherwise
          // everything after index 0 is copied, so the old location row is dropped and the fresh
          // one, with its new accuracy text, replaces it. Example: maxResults 10, items =
          // [location (±20 m), A…I] and a valid fix gives [location (±15 m), A…I], which is 10
          // rows, so the list is swapped.
          if ((items.size() <= 0) || (!((AcActivity.AcItem)items.get(0)).name.startsWith(getResources().getString(R.string.fj_param_my_location))))
          {
            for (; i < items.size(); i++)
            {
              cachedItems.add((AcActivity.AcItem)items.get(i));
              if (cachedItems.size() == maxResults) {
                break;
              }
            }
          }
          else
          {
            for (; i < items.size(); i++) {
              if (i != 0) {
                cachedItems.add((AcActivity.AcItem)items.get(i));
              }
            }
          }
          // A full rebuilt list replaces both the shown rows and items. Anything shorter triggers
          // a fresh offline query instead.
          if (cachedItems.size() == maxResults)
          {
            adapter.clear2();
            adapter.appendItems(cachedItems);
            items = ImmutableList.copyOf(cachedItems);
          }
          else
          {
            // Runs with the current mask, which is empty here. The offline completion then
            // rebuilds the rows and adds the location row itself when the conditions allow.
            refreshOfflineSuggestions(editText.getText().toString());
          }
        }
      }
      finally
      {
        // handler is only assigned at the end of onCreate, which runs before onResume starts this
        // loop.
        handler.postDelayed(suggestionsRunnable, refreshDelay);
      }
    }
  };
  /**
   * typeIds and typeIconIds are parallel arrays: the icon at index i belongs to the type id at
   * index i, so both must keep the same length and order. The order of typeIds also sets the
   * priority used by getIconForTrTypes.
   */
  public int[] typeIds = {
    302, 300, 306, 301, 303, 307, 100, 304, 308, 309, 310, 311, 305, 312, 152, 153, 314, 315, 
    317, 319, 200, 201, 202, 321 };
  public int[] typeIconIds = {
    R.drawable.ic_whisperer_metro_a, R.drawable.ic_whisperer_tramvaj, R.drawable.ic_whisperer_trolley, R.drawable.ic_whisperer_bus, R.drawable.ic_whisperer_cableway, R.drawable.ic_whisperer_ship, R.drawable.ic_whisperer_train, R.drawable.ic_whisperer_bus, R.drawable.ic_whisperer_bus, R.drawable.ic_whisperer_tramvaj, R.drawable.ic_whisperer_bus, R.drawable.ic_whisperer_bus, R.drawable.ic_whisperer_bus, R.drawable.ic_whisperer_bus, R.drawable.ic_whisperer_train, R.drawable.ic_whisperer_train, R.drawable.ic_whisperer_bus, R.drawable.ic_whisperer_train, R.drawable.ic_whisperer_tramvaj, R.drawable.ic_whisperer_bus, R.drawable.ic_whisperer_bus, R.drawable.ic_whisperer_bus, R.drawable.ic_whisperer_bus, 
    R.drawable.ic_whisperer_drt };
  
  /**
   * Packs the parameters under CLASS_NAME; onCreate finishes at once if they are missing.
   */
  public static Intent createIntent(Context context, AcActivityParam params)
  {
    return new Intent(context, AcActivity.class).putExtra(CLASS_NAME, params);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ac_activity);
    
    // The search field is inflated into the toolbar, which is why editText is looked up through
    // getToolbar() rather than the content view.
    LayoutInflater.from(getSupportActionBar().getThemedContext()).inflate(R.layout.ac_edit_text, getToolbar());
    listView = ((CustomListView)findViewById(R.id.list));
    editText = ((EditText)getToolbar().findViewById(R.id.edit_text));
    swipeRefresh = ((SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout));
    // The swipe gesture is disabled; onTaskCompleted still calls setRefreshing(false) after an
    // online search.
    swipeRefresh.setEnabled(false);
    registerListView(listView);
    appData = CommonApplication.getInstance();
    params = ((AcActivityParam)getIntent().getParcelableExtra(CLASS_NAME));
    // Without parameters no query or result can be built, so the screen closes before any
    // listener, adapter or task is set up.
    if (params == null)
    {
      finish();
      return;
    }
    if (params.isFrom) {
      // Only origin fields register for location updates, which arrive in onLocationResult.
      getLocEngine().addLocListener(this, "GET_LOC_ID_SUGGESTIONS", null, null, 1, 0L, 1000000000L, 1E06F, 30, 0L, false, true);
    }
    backgroundColorValue = new TypedValue();
    primaryColorValue = new TypedValue();
    getTheme().resolveAttribute(R.attr.background_color, backgroundColorValue, true);
    getTheme().resolveAttribute(R.attr.primary_color, primaryColorValue, true);
    
    adapter = new SuggestionAdapter(listView);
    adapter.setShowIdleText(false);

    // Seeds the position from the last known point, so the first offline query already carries
    // one.
    location = getLocEngine().getLastLocPoint(this);

    boolean requestSuggestionsOffline;
    boolean requestMostUsedSuggests;

    // On recreation the saved rows are shown again without re-querying. A task is re-run only if
    // it was pending at save time and the task handler no longer holds it.
    if (savedInstanceState != null)
    {      
      final AcActivity.SavedState savedState = (AcActivity.SavedState)savedInstanceState.getParcelable(CLASS_NAME);
      // The text watcher is attached further down, so setting the restored text here does not
      // clear items or start a query.
      editText.setText(savedState.mask);
      items = savedState.items;
      adapter.appendItems(new ArrayList(items));
      requestSuggestionsOffline = (savedState.hasPendingTaskOffline) && (!getTaskHandler().containsTask("TASK_GET_SUGGS_OFFLINE", null));
      requestMostUsedSuggests = (savedState.hasPendingTaskOnline) && (!getTaskHandler().containsTask("TASK_GET_SUGGS_ONLINE", null));
      // Posted, so the scroll runs after the list has taken in the restored rows.
      listView.post(new Runnable()
      {
        @Override
        public void run()
        {
          listView.setSelectionFromTop(savedState.scrollPosition, 0);
        }
      });
    }
    else
    {
      // First start: the caller's default mask is shown with the cursor at its end.
      editText.setText(params.defMask);
      editText.setSelection(params.defMask.length());
      // Focus and the keyboard are requested 100 ms later; the keyboard is shown only if the field
      // actually took focus.
      editText.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          if (editText.requestFocus()) {
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
          }
        }
      }, 100L);
      // A first start always runs an offline query for the default mask and never starts with an
      // online one.
      requestSuggestionsOffline = true;
      requestMostUsedSuggests = false;
    }
    getToolbar().setNavigationIcon(R.drawable.actionbar_ic_up);
    getToolbar().setNavigationOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Asks for the keyboard to hide first, then finishes 200 ms later on a fresh Handler.
        View view = getCurrentFocus();
        if (view != null) {
          ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        new Handler().postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            finish();
          }
        }, 200L);
      }
    });
    editText.setHint(params.hint);
    refreshToolbar();

    editText.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void afterTextChanged(Editable s)
      {
        // clearMenuItem is null until onCreateOptionsMenu has run, so text changes before that
        // skip the visibility update.
        if (clearMenuItem != null) {
          clearMenuItem.setVisible(s.length() > 0);
        }
        // Every edit starts a fresh search: the limit goes back to 10, both items and the adapter
        // rows are emptied, and the offline query runs. Its completion chains any online or
        // most-used query.
        maxResults = 10;
        items = ImmutableList.empty();
        adapter.clear2();
        refreshOfflineSuggestions(s.toString());
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
    });
    editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        // On this editor action the typed text itself is returned as the name, with zero
        // coordinates and the nearby flag false. Returning false leaves the event unconsumed.
        if (actionId == 6)
        {
          appData.getEngineHolder().logEvent(getScreenName(), getScreenName(), "OnTap:Action", "Autocomplete", 0L);
          checkLocationAccess();
          // -1 is the platform's RESULT_OK; a location-access check is made before returning.
          ActivityResults.finishWithParcelable(AcActivity.this, -1, new AcActivityResult(params, new CrwsPlaces.CrwsObjectName(editText.getText().toString(), true), 0.0D, 0.0D, false));
          finish();
        }
        return false;
      }
    });
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    // The offline query takes precedence; an online search pending at save time is re-issued only
    // when no offline query is needed.
    if (requestSuggestionsOffline) {
      refreshOfflineSuggestions(editText.getText().toString());
    } else if (requestMostUsedSuggests) {
      requestOnlineSuggestions(editText.getText().toString());
    }
    // Created after the tasks are started but before onResume, which may start the location loop
    // that posts to it.
    handler = new Handler();
    // 0 is RESULT_CANCELED, so leaving without a pick reports a cancel unless a later
    // finishWithParcelable overrides it.
    setResult(0);
    if (!TextUtils.isEmpty(params.toastText)) {
      showToast(params.toastText, 1);
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.ac_activity_menu, menu);
    clearMenuItem = menu.findItem(R.id.clear);
    // Shows the clear action only while the field has text; afterTextChanged keeps this in step
    // afterwards.
    clearMenuItem.setVisible(editText.getText().length() > 0);
    return true;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    appData.getEngineHolder().logEvent(getScreenName(), getScreenName(), "OnTap:Action", "Autocomplete", 0L);
    checkLocationAccess();
    // The click position counts list headers, so they are subtracted before indexing the adapter.
    AcItem item = (AcItem)adapter.getItem(position - listView.getHeaderViewsCount());
    // A picked current location is passed on as rounded coordinates behind the location prefix
    String name = (item.lat != 0.0D) && (item.lng != 0.0D) && (item.name.startsWith(getResources().getString(R.string.fj_param_my_location)))
            ? CrwsEnums.hashLocPrefix + " " + Math.round(item.lat * 1E06) / 1E06 + " " + Math.round(item.lng * 1E06) / 1E06
            : item.name;
    // Every row returns its coordinates. The nearby flag is true only for origin fields when the
    // row's suggestionType is 2. For the location row, rounding keeps six decimals: 50.0875431 ×
    // 1E06 rounds to 50087543, and dividing gives 50.087543. A row with lat or lng exactly 0 keeps
    // its plain name.
    ActivityResults.finishWithParcelable(this, -1, new AcActivityResult(params, new CrwsPlaces.CrwsObjectName(name, false), item.lat, item.lng, params.isFrom && item.suggestionType == 2));
    finish();
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == R.id.clear)
    {
      // Emptying the text triggers the watcher, which resets the limit and runs a new offline
      // query for the empty mask.
      editText.setText("");
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public String getScreenName()
  {
    // Passed as both screen arguments of the event logged when a suggestion is chosen.
    return "StopSelect";
  }
  
  @Override
  public int getTipDuration(int id)
  {
    // Returns the same duration for every tip id.
    return 60;
  }
  
  @Override
  public void onTipClicked(int id)
  {
    // Tapping the tip opens the help screen for the given topic key.
    startActivity(HelpActivity.createIntent(this, "tipyatriky"));
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Saves the mask, the rows, the first visible position, and whether an offline or online task
    // is still running, so onCreate can restore the rows and re-issue only those tasks.
    outState.putParcelable(CLASS_NAME, new AcActivity.SavedState(editText.getText().toString(), items, listView.getFirstVisiblePosition(), getTaskHandler().containsTask("TASK_GET_SUGGS_OFFLINE", null), getTaskHandler().containsTask("TASK_GET_SUGGS_ONLINE", null)));
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // Runs the location loop only for journey origin fields that allow the location row; onPause
    // checks the same condition, so start and stop stay paired.
    if ((!params.isForDepartures) && (params.isFrom) && (params.canShowMyLoc)) {
      startLocationRefresh();
    }
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    if ((!params.isForDepartures) && (params.isFrom) && (params.canShowMyLoc)) {
      stopLocationRefresh();
    }
  }
  
  @Override
  public int onLocationResult(LocationResult locationResult, int locResultFlags)
  {
    // Updates the position used by later queries; the shown rows are not rebuilt here.
    location = locationResult.getLocInfo().getLocPoint();
    return 2;
  }
  
  public final void checkLocationAccess()
  {
    // Reports to the common database when an origin field is used while location is off or fine
    // location is not granted (checkSelfPermission returns 0 only when granted).
    if ((params.isFrom) && ((!DeviceInfo.isLocationEnabled2(this)) || (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0))) {
      appData.getCommonDb().onLocationUnavailable();
    }
  }

  /*******************************************************************************/
  //  -------------------------   ITEMS    --------------------------------------
  /*******************************************************************************/

  // Adds the item unless the list is full, the name is already present or it is a location string
  public final void addItem(List<AcItem> items, HashSet<String> itemNames, String name, double lat, double lng, String type, int imgId, String trCategory, ImmutableList trTypeId, String region, int objId_listId, int suggestionType, int typeId)
  {
    // A row is refused when the list is at the limit, when its display name is already present, or
    // when it starts with the location prefix used for coordinate names. Example: maxResults 10
    // and 10 rows means nothing more is added, whatever the source.
    if ((items.size() >= maxResults) || (itemNames.contains(name)) || (name.startsWith(CrwsEnums.hashLocPrefix))) {
      return;
    }
    items.add(new AcItem(name, lat, lng, type, imgId, trCategory, trTypeId, region, objId_listId, suggestionType, typeId));
    
    // itemNames must stay in step with items; callers that start from existing rows seed it with
    // their names first.
    itemNames.add(name);
  }

  @Override
  public void onTaskCompleted(String taskName, final TaskResult taskResult, Bundle taskExtras)
  {
    Logger.logDebug("AcActivity filtering", "onTaskCompleted: " + taskName);
    String key;

    ArrayList<AcItem> items;
    boolean savedItemsAdded = false;

    if(taskName.equals(TASK_GET_SUGGS_OFFLINE))
    {
      // The offline branch always builds the list from scratch, with a fresh name set.
      items = new ArrayList();
      HashSet<String> itemNames = new HashSet();
      
      if (taskResult.isValidResult())
      {
        CppAcAlgClasses.CppAcGetSuggestionsResult result = (CppAcAlgClasses.CppAcGetSuggestionsResult)taskResult;
        Logger.logDebug("AcActivity filtering", "count of suggestions: " + result.getSuggestions().size());
        
        // The location row leads the list only for journey origin fields with an empty mask,
        // location allowed and a valid fix.
        if ((!params.isForDepartures) && (params.isFrom) && (params.canShowMyLoc) && (editText.getText().length() == 0) && (getLocEngine().getLastLocInfo(this).isValid())) {
          addMyLocationItem(items, itemNames);
        }   // if (!params.isForDepartures && params.isFrom && params.canShowMyLoc && editText.getText().length() == 0 && getLastLocInfo(this).isValid())

        Iterator iterator = result.getSuggestions().itemIterator();
        while (iterator.hasNext())
        {
          CppAcAlgClasses.CppAcSuggestion suggestion = (CppAcAlgClasses.CppAcSuggestion)iterator.next();
          // Saved matches are inserted once, just before the first suggestion that is not a top
          // type, so top suggestions stay ahead of favourites and history. If there are no
          // suggestions, or every one is a top type, no saved matches are added here.
          if ((!CppAcAlgClasses.isTopSuggestionType(suggestion.getType())) &&
                  (!savedItemsAdded)) {
            Logger.logDebug("AcActivity filtering", "Fav/Hist/Watched filtering now...");
            addSavedMatches(editText.getText().toString(), itemNames, items);
            savedItemsAdded = true;
          }   // if ((!CppAcAlgClasses.isTopSuggestionType(suggestion.getType())) && (!savedItemsAdded))

          // The icon code comes from the suggestion's list id and is also passed to getTypeDesc to
          // build the type text.
          int iconId = CrwsPlaces.CrwsTimetableObjectInfo.getImgId(true, suggestion.getListId(), null);

          String type = CppAcAlgClasses.getTypeDesc(getBaseContext(), suggestion.getFlags(), iconId);
          // When flag bit 2 is set and a city is known, the city is appended: type "Stop" with
          // city "Brno" becomes "Stop (Brno)".
          if ((suggestion.getFlags() & 2) != 0 && !suggestion.getCity().isEmpty())
          {
            type = type + " (" + suggestion.getCity() + ")";
          }   // if ((suggestion.getFlags() & 2) != 0 && !suggestion.getCity().isEmpty())

          // The compound name carries the country only when it is non-empty, and the district only
          // when flags allow and it is non-empty; addItem de-duplicates on this full string.
          // iconId -1 makes getDataView fall back to getIconForItem.
          addItem(items, itemNames, CrwsPlaces.CrwsObjectName.createCompoundName(suggestion.getName(), !suggestion.getCountry().isEmpty() ? suggestion.getCountry() : null, CppAcAlgClasses.isDistrictShown(suggestion.getFlags()) && !suggestion.getDistrict().isEmpty() ? suggestion.getDistrict() : null, String.valueOf(suggestion.getListId())), suggestion.getLocPoint().getLat(), suggestion.getLocPoint().getLng(), type, iconId, CppAcAlgClasses.getTrCategory(getBaseContext(), suggestion.getFlags()), ImmutableList.copyOf(CppAcAlgClasses.getTrTypeIds(suggestion.getTrTypeIdFlags())), CrwsPlaces.CrwsObjectName.createCountryAndRegionShortcuts(getBaseContext(), suggestion.getFlags(), suggestion.getCountry(), suggestion.getDistrict()), suggestion.getListId(), suggestion.getType(), -1);
        }   // while (iterator.hasNext())

        // With an empty mask, the whole saved lists fill any slots left under the limit.
        if ((result.getParam().getMask().isEmpty()) && (items.size() < maxResults)) {
          addSavedItems(itemNames, items);
        }

        // Only the tail beyond the old row count is sent to the adapter. Example: 10 rows shown,
        // the limit raised to 20, and the query now yields 20, so rows 10 to 19 are appended. A
        // list that is not longer leaves both adapter and items unchanged.
        if (items.size() > this.items.size())
        {
          adapter.appendItems(items.subList(this.items.size(), items.size()));
          this.items = ImmutableList.copyOf(items);
        }   // if (items.size() > this.items.size())

        // A short list is topped up: an empty mask asks for most-used places, otherwise an online
        // search runs. A full list instead checks for the initials hint.
        if (this.items.size() < maxResults)
        {
          if (TextUtils.isEmpty(result.getParam().getMask())) {
            requestMostUsedSuggestions();
          } else {
            requestOnlineSuggestions(result.getParam().getMask());
          }
        }   // if (this.items.size() < maxResults)
        else {
          showTypoHint();
        }
      }   // if (taskResult.isValidResult())
      else
      {
        // On failure only the error toast is shown; no follow-up query starts.
        showToast(taskResult.getError().getMsg(appData), 0);
      }   // else if (taskResult.isValidResult())
    } // if(taskName.equals(TASK_GET_SUGGS_OFFLINE))
    else if (taskName.equals(TASK_GET_SUGGS_ONLINE))
    {
      if (taskResult.isValidResult())
      {
        CrwsAutocomplete.CrwsSearchTimetableObjectResult result = (CrwsAutocomplete.CrwsSearchTimetableObjectResult)taskResult;
        // Online and most-used results extend the current rows, so the name set is seeded from
        // them to keep duplicates out.
        items = new ArrayList(this.items);
        HashSet<String> itemNames = new HashSet();
        for (AcItem item : items) {
          itemNames.add(item.name);
        }   // for (AcItem item : items)
        Iterator iterator = result.getItems().itemIterator();
        while (iterator.hasNext())
        {
          CrwsPlaces.CrwsTimetableObjectInfo onlineItem = (CrwsPlaces.CrwsTimetableObjectInfo)iterator.next();
          key = CrwsPlaces.CrwsObjectName.createCompoundName(onlineItem.getItem().getName(), null, null, String.valueOf(onlineItem.getItem().getListId()));
          // getCoorX and getCoorY are stored as latitude and longitude. suggestionType 0 gives no
          // badge, and the online icon code makes getDataView use getIconForTypeCode.
          addItem(items, itemNames, key, onlineItem.getCoorX(), onlineItem.getCoorY(), onlineItem.getType(), CrwsPlaces.CrwsTimetableObjectInfo.getImgId(false, 0, onlineItem), onlineItem.getTrCategory(), onlineItem.getTrTypeId(), CrwsPlaces.CrwsObjectName.getCountryAndRegionShortcuts(key), onlineItem.getItem().getListId(), 0, onlineItem.getIconId());
        }   // while (iterator.hasNext())
        // Appends only the rows added past the old count, then items takes the whole merged list.
        adapter.appendItems(items.subList(this.items.size(), items.size()));
        this.items = ImmutableList.copyOf(items);
      }   // if (taskResult.isValidResult())
      else
      {
        // Puts the adapter into its load-failed state; the rows already shown stay.
        adapter.onLoadFailed(true);
      }   // else if (taskResult.isValidResult())
      showTypoHint();
      // Clears the refresh indicator whether the search succeeded or failed.
      swipeRefresh.setRefreshing(false);
    } // else if (taskName.equals(TASK_GET_SUGGS_ONLINE))
    else if (taskName.equals(TASK_GET_MOST_USED_SUGGS_OFFLINE))
    {
      // A failed most-used query is ignored apart from the hint check below.
      if (taskResult.isValidResult())
      {
        CppAcAlgClasses.CppAcGetSuggestionsResult result = (CppAcAlgClasses.CppAcGetSuggestionsResult)taskResult;
        items = new ArrayList(this.items);

        HashSet<String> itemNames = new HashSet();
        for (AcItem item : items)
          itemNames.add(item.name);

        Iterator iterator = result.getSuggestions().itemIterator();
        while (iterator.hasNext())
        {
          CppAcAlgClasses.CppAcSuggestion suggestion = (CppAcAlgClasses.CppAcSuggestion)iterator.next();
          int typeId = CrwsPlaces.CrwsTimetableObjectInfo.getImgId(true, suggestion.getListId(), null);
          // key holds the type description here, extended with the city the same way as in the
          // offline branch.
          key = CppAcAlgClasses.getTypeDesc(getBaseContext(), suggestion.getFlags(), typeId);
          if (((suggestion.getFlags() & 2) != 0) && (!suggestion.getCity().isEmpty())) {
            key +=  " (" + suggestion.getCity() + ")";
          }
          addItem(items, itemNames, CrwsPlaces.CrwsObjectName.createCompoundName(suggestion.getName(), !suggestion.getCountry().isEmpty() ? suggestion.getCountry() : null, CppAcAlgClasses.isDistrictShown(suggestion.getFlags()) && !suggestion.getDistrict().isEmpty() ? suggestion.getDistrict() : null, String.valueOf(suggestion.getListId())), suggestion.getLocPoint().getLat(), suggestion.getLocPoint().getLng(), key, typeId, CppAcAlgClasses.getTrCategory(getBaseContext(), suggestion.getFlags()), ImmutableList.copyOf(CppAcAlgClasses.getTrTypeIds(suggestion.getTrTypeIdFlags())), CrwsPlaces.CrwsObjectName.createCountryAndRegionShortcuts(getBaseContext(), suggestion.getFlags(), suggestion.getCountry(), suggestion.getDistrict()), suggestion.getListId(), suggestion.getType(), -1);
        }   // while (iterator.hasNext())
        adapter.appendItems(items.subList(this.items.size(), items.size()));
        this.items = ImmutableList.copyOf(items);
      }   // if (taskResult.isValidResult())

      showTypoHint();
    }   // else if (taskName.equals(TASK_GET_MOST_USED_SUGGS_OFFLINE))
  }    // onTaskCompleted

  /**
   * Parcelable snapshot written in onSaveInstanceState and read back in onCreate.
   */
  @Keep
  public static class SavedState
    extends ApiBase.ApiParcelable
  {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
    {
      @Override
      public AcActivity.SavedState readFrom(ParcelReader pr)
      {
        return new AcActivity.SavedState(pr);
      }
      
      @Override
      public AcActivity.SavedState[] newArray(int size)
      {
        return new AcActivity.SavedState[size];
      }
    };
    
    public final String mask;
    
    public final ImmutableList items;
    public final int scrollPosition;
    public final boolean hasPendingTaskOffline;
    public final boolean hasPendingTaskOnline;
    
    public SavedState(String mask, ImmutableList items, int scrollPosition, boolean hasPendingTaskOffline, boolean hasPendingTaskOnline)
    {
      this.mask = mask;
      this.items = items;
      this.scrollPosition = scrollPosition;
      this.hasPendingTaskOffline = hasPendingTaskOffline;
      this.hasPendingTaskOnline = hasPendingTaskOnline;
    }
    
    /**
     * The write order must match the reading constructor field for field; adding a field means
     * changing both.
     */
    @Override
    public void save(ApiDataWriter dw, int parcelFlags)
    {
      dw.write(mask);
      dw.write(items, parcelFlags);
      dw.write(scrollPosition);
      dw.write(hasPendingTaskOffline);
      dw.write(hasPendingTaskOnline);
    }
    
    public SavedState(ParcelReader pr)
    {
      mask = pr.readString();
      items = pr.readImmutableList(AcItem.CREATOR);
      scrollPosition = pr.readInt();
      hasPendingTaskOffline = pr.readBoolean();
      hasPendingTaskOnline = pr.readBoolean();
    }
  }
  
  /**
   * One list row. Its name is both the display text and the de-duplication key in addItem.
   */
  @Keep
  public static class AcItem
    extends ApiBase.ApiParcelable
  {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
    {
      @Override
      public AcActivity.AcItem readFrom(ParcelReader pr)
      {
        return new AcActivity.AcItem(pr);
      }
      
      @Override
      public AcActivity.AcItem[] newArray(int size)
      {
        return new AcActivity.AcItem[size];
      }
    };
    
    /**
     * Compound name; getDataView strips the region from it for display and derives the region text
     * from it.
     */
    public final String name;
    /**
     * Zero for saved favourite and history rows, which are built without coordinates.
     */
    private final double lat;
    private final double lng;
    private final String type;
    /**
     * Icon group mapped by getIconForItem; 5 defers to the transport type ids.
     */
    private final int imgId;
    private final String trCategory;
    /**
     * Transport type ids scanned by getIconForTrTypes; may be empty.
     */
    private final ImmutableList trTypeId;
    /**
     * Only checked for emptiness; the shown region text is derived from the name.
     */
    private final String region;
    private final int listId;
    /**
     * 0 for online results and the location row, 4 for favourites and watched journeys, 5 for
     * history, and the suggestion's own type for offline results. getDataView picks the badge from
     * it.
     */
    private final int suggestionType;
    /**
     * -1 means no type code, so getDataView uses getIconForItem instead of getIconForTypeCode.
     */
    private final int iconId;


    public AcItem(String name, double lat, double lng, String type, int imgId, String trCategory, ImmutableList trTypeId, String region, int listId, int suggestionType, int iconId)
    {
      this.name = name;
      this.lat = lat;
      this.lng = lng;
      this.type = type;
      this.imgId = imgId;
      this.trCategory = trCategory;
      this.trTypeId = trTypeId;
      this.region = region;
      this.listId = listId;
      this.suggestionType = suggestionType;
      this.iconId = iconId;
    }
    
    /**
     * Must stay in the same order as the reading constructor below.
     */
    @Override
    public void save(ApiDataWriter dw, int parcelFlags)
    {
      dw.write(name);
      dw.write(lat);
      dw.write(lng);
      dw.write(type);
      dw.write(imgId);
      dw.write(trCategory);
      dw.writeIntegers(trTypeId);
      dw.write(region);
      dw.write(listId);
      dw.write(suggestionType);
      dw.write(iconId);
    }
    
    public AcItem(ParcelReader pr)
    {
      name = pr.readString();
      lat = pr.readDouble();
      lng = pr.readDouble();
      type = pr.readString();
      imgId = pr.readInt();
      trCategory = pr.readString();
      trTypeId = pr.readIntegers();
      region = pr.readString();
      listId = pr.readInt();
      suggestionType = pr.readInt();
      iconId = pr.readInt();
    }
  }
  
  /**
   * Returned to the caller as the activity result when a row is picked or the text is confirmed.
   */
  @Keep
  public static class AcActivityResult
    extends ApiBase.ApiParcelable
  {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
    {
      @Override
      public AcActivity.AcActivityResult readFrom(ParcelReader pr)
      {
        return new AcActivity.AcActivityResult(pr);
      }
      
      @Override
      public AcActivity.AcActivityResult[] newArray(int size)
      {
        return new AcActivity.AcActivityResult[size];
      }
    };
    
    /**
     * The request parameters are echoed back, so the caller can tell which field the result
     * belongs to.
     */
    public final AcActivity.AcActivityParam param;
    
    public final CrwsPlaces.CrwsObjectName name;
    public final double lat;
    public final double lng;
    /**
     * True only for origin fields when the picked row had suggestionType 2.
     */
    public final boolean isFromNearbyObject;
    
    public AcActivityResult(AcActivity.AcActivityParam param, CrwsPlaces.CrwsObjectName name, double lat, double lng, boolean isFromNearbyObject)
    {
      this.param = param;
      this.name = name;
      this.lat = lat;
      this.lng = lng;
      this.isFromNearbyObject = isFromNearbyObject;
    }
    
    /**
     * The field order here must match the reading constructor.
     */
    @Override
    public void save(ApiDataWriter dw, int parcelFlags)
    {
      dw.write(param, parcelFlags);
      dw.write(name, parcelFlags);
      dw.write(lat);
      dw.write(lng);
      dw.write(isFromNearbyObject);
    }
    
    public AcActivityResult(ParcelReader pr)
    {
      param = ((AcActivity.AcActivityParam)pr.readObject(AcActivity.AcActivityParam.CREATOR));
      name = ((CrwsPlaces.CrwsObjectName)pr.readObject(CrwsPlaces.CrwsObjectName.CREATOR));
      lat = pr.readDouble();
      lng = pr.readDouble();
      isFromNearbyObject = pr.readBoolean();
    }
  }

  /**
   * Maps the row's imgId to a drawable; any value not listed, including -1 on the location row,
   * gives the POI icon.
   */
  public int getIconForItem(AcItem item)
  {
    switch (item.imgId)
    {
      case 10:
        return R.drawable.ic_whisperer_street;
      case 1:
        return R.drawable.ic_whisperer_town;
      case 2:
        return R.drawable.ic_whisperer_town_part;
      case 3:
        return R.drawable.ic_whisperer_train;
      case 4:
        return R.drawable.ic_whisperer_bus;
      case 5:
        return getIconForTrTypes(item);
      case 6:
        return R.drawable.ic_whisperer_location;
      case 7:
        return R.drawable.ic_whisperer_location_disabled;
      case 8:
        return R.drawable.ic_whisperer_address;
      case 9:
        return R.drawable.ic_whisperer_address_disabled;
      case 110:
        return R.drawable.ic_whisperer_airplane;
    }
    return R.drawable.ic_whisperer_poi;
  }

  // Icon of the first known transport type, in the priority order of typeIds
  public int getIconForTrTypes(AcItem item)
  {
    // A row without transport types shows the bus icon.
    if ((item.trTypeId == null) || (item.trTypeId.isEmpty())) {
      return R.drawable.ic_whisperer_bus;
    }
    // The outer loop runs over typeIds, so priority follows that array rather than the row's own
    // order. Example: ids [100, 300]: 300 sits at index 1 and 100 at index 6, so index 1's tram
    // icon wins.
    for (int i = 0; i < typeIds.length; i++) {
      for (int k = 0; k < item.trTypeId.size(); k++) {
        if (typeIds[i] == ((Integer)item.trTypeId.get(k)).intValue()) {
          return typeIconIds[i];
        }
      }
    }
    return R.drawable.ic_whisperer_bus;
  }

  /**
   * Maps the type codes carried by online and saved rows to drawables; codes not listed fall back
   * to the POI icon.
   */
  public int getIconForTypeCode(int i)
  {
    switch (i)
    {
      case 0:
        return R.drawable.ic_whisperer_poi;
      case 1:
        return R.drawable.ic_whisperer_location;
      case 2:
        return R.drawable.ic_whisperer_address;
      case 3:
        return R.drawable.ic_whisperer_airplane;
      case 4:
        return R.drawable.ic_whisperer_bus;
      case 15:
        return R.drawable.ic_whisperer_tramvaj;
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
        return R.drawable.ic_whisperer_metro_a;
      case 10:
        return R.drawable.ic_whisperer_poi;
      case 11:
        return R.drawable.ic_whisperer_ship;
      case 12:
        return R.drawable.ic_whisperer_street;
      case 13:
        return R.drawable.ic_whisperer_town;
      case 14:
        return R.drawable.ic_whisperer_train;
      case 16:
        return R.drawable.ic_whisperer_trolley;
      case 17:
        return R.drawable.ic_whisperer_cableway;
      case 18:
        return R.drawable.ic_whisperer_town_part;
      case 19:
      case 20:
        return R.drawable.ic_whisperer_poi;
      case 21:
        return R.drawable.ic_whisperer_drt;
    }
    return R.drawable.ic_whisperer_poi;
  }

  /**
   * Badge tint for an icon drawable. Icons not listed, the train icon among them, get the train
   * colour.
   */
  public final int getPrefixColorForIcon(int icon)
  {
    switch (icon)
    {
      case R.drawable.ic_whisperer_address:
        return R.color.ac_prefix_address;
      case R.drawable.ic_whisperer_address_disabled:
        return R.color.ac_prefix_address_diabled;
      case R.drawable.ic_whisperer_airplane:
        return R.color.ac_prefix_airplane;
      case R.drawable.ic_whisperer_bus:
        return R.color.ac_prefix_bus;
      case R.drawable.ic_whisperer_cableway:
        return R.color.ac_prefix_cableway;
      case R.drawable.ic_whisperer_drt:
        return R.color.ac_prefix_pd;
      case R.drawable.ic_whisperer_location:
        return R.color.ac_prefix_location;
      case R.drawable.ic_whisperer_location_disabled:
        return R.color.ac_prefix_location_disabled;
      case R.drawable.ic_whisperer_metro_a:
        return R.color.ac_prefix_metro;
      case R.drawable.ic_whisperer_poi:
        return R.color.ac_prefix_poi;
      case R.drawable.ic_whisperer_ship:
        return R.color.ac_prefix_ship;
      case R.drawable.ic_whisperer_street:
        return R.color.ac_prefix_street;
      case R.drawable.ic_whisperer_town:
      case R.drawable.ic_whisperer_town_part:
        return R.color.ac_prefix_town;
      case R.drawable.ic_whisperer_tramvaj:
        return R.color.ac_prefix_tramvaj;
      case R.drawable.ic_whisperer_trolley:
        return R.color.ac_prefix_trolley;
      default:
        return R.color.ac_prefix_train;
    }
  }

  /**
   * Request parameters passed in through createIntent and echoed back inside the result.
   */
  @Keep
  public static class AcActivityParam
    extends ApiBase.ApiParcelable
  {
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
    {
      @Override
      public AcActivity.AcActivityParam readFrom(ParcelReader pr)
      {
        return new AcActivity.AcActivityParam(pr);
      }
      
      @Override
      public AcActivity.AcActivityParam[] newArray(int size)
      {
        return new AcActivity.AcActivityParam[size];
      }
    };
    public final CppAcAlgClasses.CppAcAlgId algId;
    /**
     * Selects the offline query mode: an origin field sends 2 for departures and 0 for journeys,
     * and any other field sends 1. It also enables location features.
     */
    public final boolean isFrom;
    public final boolean isForDepartures;
    public final boolean canShowMyLoc;
    
    public AcActivityParam(CppAcAlgClasses.CppAcAlgId algId, boolean isFrom, boolean isForDepartures, String hint, String defMask, String from, ApiBase.IApiParcelable optData, boolean canShowMyLoc, String toastText)
    {
      this.algId = algId;
      this.isFrom = isFrom;
      this.isForDepartures = isForDepartures;
      this.hint = hint;
      this.defMask = defMask;
      this.from = from;
      this.optData = optData;
      this.canShowMyLoc = canShowMyLoc;
      this.toastText = toastText;
    }
    
    public final String hint;
    public final String defMask;
    /**
     * Name of an origin already chosen; when set, the destinations of saved connections starting
     * there are listed first.
     */
    public final String from;
    /**
     * Written with its type name, so readOptParcelableWithName can rebuild the concrete type.
     */
    public final ApiBase.IApiParcelable optData;
    public final String toastText;
    /**
     * The write order must mirror the reading constructor below, including the named optional
     * object.
     */
    @Override
    public void save(ApiDataWriter dw, int parcelFlags)
    {
      dw.write(algId, parcelFlags);
      dw.write(isFrom);
      dw.write(isForDepartures);
      dw.write(hint);
      dw.write(defMask);
      dw.write(from);
      dw.writeOptWithName(optData, parcelFlags);
      dw.write(canShowMyLoc);
      dw.write(toastText);
    }
    
    public AcActivityParam(ParcelReader pr)
    {
      algId = ((CppAcAlgClasses.CppAcAlgId)pr.readObject(CppAcAlgClasses.CppAcAlgId.CREATOR));
      isFrom = pr.readBoolean();
      isForDepartures = pr.readBoolean();
      hint = pr.readString();
      defMask = pr.readString();
      from = pr.readString();
      optData = pr.readOptParcelableWithName();
      canShowMyLoc = pr.readBoolean();
      toastText = pr.readString();
    }
  }

  /**
   * Caches the row's views in the convertView tag, so recycled rows skip findViewById.
   */
  public class ItemViewHolder
  {
    public TextView nameView;
    public TextView typeView;
    public ImageView iconView;
  }

  public class SuggestionAdapter
    extends PagedListAdapter
  {
    public SuggestionAdapter(CustomListView customListView)
    {
      super(customListView, AcActivity.this.getString(R.string.loading), null, null, null);
    }
    
    @Override
    public int getViewTypeCount()
    {
      // Adds one view type to those of the paged base adapter.
      return super.getViewTypeCount() + 1;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
      // Rows of view type 2 are never clickable; the others defer to the base adapter.
      return (getItemViewType(position) != 2) && (super.isEnabled(position));
    }
    
    @Override
    public View getDataView(int position, View convertView, ViewGroup parent)
    {
      // New views are inflated and tagged with a holder; recycled views reuse the holder from
      // their tag.
      ItemViewHolder holder = null;
      if (convertView == null)
      {
        convertView = getLayoutInflater().inflate(R.layout.ac_list_item, parent, false);
        holder = new ItemViewHolder();
        holder.nameView = ((TextView)convertView.findViewById(R.id.tv_ac_text));
        holder.typeView = ((TextView)convertView.findViewById(R.id.tv_ac_type));
        holder.iconView = (ImageView) convertView.findViewById(R.id.iv_ac_icon);
        
        convertView.setTag(holder);
      }
      else
      {
        holder = (ItemViewHolder)convertView.getTag();
      }
      AcActivity.AcItem item = (AcActivity.AcItem)getItem(position);
      holder.nameView.setText(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(item.name));
      if ((item.type != null) && (!item.type.isEmpty()))
      {
        holder.typeView.setVisibility(View.VISIBLE);
        
        // The second line joins type, region and category with commas and leaves out empty parts.
        // Example: type "Stop", no region, category "Tram" gives "Stop, Tram".
        String region = item.region.isEmpty() ? "" : CrwsPlaces.CrwsObjectName.getCountryAndRegion(getBaseContext(), item.name);
        String type = item.type + (region.isEmpty() ? "" : new StringBuilder().append(", ").append(region).toString()) + (item.trCategory.isEmpty() ? "" : new StringBuilder().append(", ").append(item.trCategory).toString());
        holder.typeView.setText(type);
      }
      else
      {
        holder.typeView.setVisibility(View.GONE);
      }
      // The location row is recognised by its name prefix and always gets the location icon, with
      // no badge.
      if (item.name.startsWith(getResources().getString(R.string.fj_param_my_location)))
      {
        holder.iconView.setImageResource(R.drawable.ic_whisperer_location_disabled);
      }
      else
      {
        // mutate() gives this drawable its own state, so the colour filter does not change other
        // users of the same resource.
        Drawable bg = getResources().getDrawable(R.drawable.content_ic_timetable_background_wt_gravity_br);
        bg.mutate().setColorFilter(ContextCompat.getColor(AcActivity.this, backgroundColorValue.resourceId), PorterDuff.Mode.SRC_IN);
        
        // Badge marking location, favourite and history items
        Drawable pBadge = null;
        // Types 1 and 2 get the location badge, 4 the favourite badge and 5 the history badge;
        // other types show the plain icon.
        if ((item.suggestionType == 1) || (item.suggestionType == 2)) {
          pBadge = getResources().getDrawable(R.drawable.content_ic_timetable_location_wt_gravity_br);
        } else if (item.suggestionType == 4) {
          pBadge = getResources().getDrawable(R.drawable.content_ic_timetable_favorite_wt_gravity_br);
        } else if (item.suggestionType == 5) {
          pBadge = getResources().getDrawable(R.drawable.content_ic_timetable_history_wt_gravity_br);
        }
        if (pBadge == null)
        {
          holder.iconView.setImageResource(item.iconId != -1 ? getIconForTypeCode(item.iconId) : getIconForItem(item));
        }
        else
        {
          // The badge is tinted with the colour tied to the base icon, then icon, background and
          // badge are stacked bottom to top.
          int icon = item.iconId != -1 ? getIconForTypeCode(item.iconId) : getIconForItem(item);
          Drawable tintedBadge = DrawableCompat.wrap(pBadge).mutate();
          DrawableCompat.setTint(tintedBadge, ContextCompat.getColor(AcActivity.this, getPrefixColorForIcon(icon)));
          LayerDrawable td = new LayerDrawable(new Drawable[] { getResources().getDrawable(icon), bg, pBadge });
          holder.iconView.setImageDrawable(td);
        }
      }
      return convertView;
    }
    
    // Raises the result limit in steps of 10 up to 50 while each page comes back full
    @Override
    public boolean hasPendingLoad()
    {
      // Example: limit 10 with 10 rows runs a new query at limit 20. If that yields 14 rows, the
      // next call finds 14 ≠ 20, marks the load failed and returns false. At 50 the steps stop.
      if ((maxResults == 10) && (getDataCount() == maxResults))
      {
        maxResults = 20;
        refreshOfflineSuggestions(editText.getText().toString());
        return true;
      }
      if ((maxResults == 20) && (getDataCount() == maxResults))
      {
        maxResults = 30;
        refreshOfflineSuggestions(editText.getText().toString());
        return true;
      }
      if ((maxResults == 30) && (getDataCount() == maxResults))
      {
        maxResults = 40;
        refreshOfflineSuggestions(editText.getText().toString());
        return true;
      }
      if ((maxResults == 40) && (getDataCount() == maxResults))
      {
        maxResults = 50;
        refreshOfflineSuggestions(editText.getText().toString());
        return true;
      }
      adapter.onLoadFailed(true);
      return false;
    }
    
    @Override
    public void bindLoadingView(LoadingView view, boolean rtl)
    {
      super.bindLoadingView(view, rtl);
      // Loading text uses the theme's primary colour and the subhead text size in pixels.
      view.getTextView().setTextColor(ContextCompat.getColor(AcActivity.this, primaryColorValue.resourceId));
      view.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_subhead));
    }
  }

  /**
   * Cancels all three suggestion tasks first, so only the latest query's result arrives. It sends
   * the current limit and position, and the mode from isFrom and isForDepartures.
   */
  public final void refreshOfflineSuggestions(String mask)
  {
    Logger.logDebug("AcActivity filtering", "refreshSuggestionsOffline starting...");
    cancelPendingTasks();
    getTaskHandler().executeTask("TASK_GET_SUGGS_OFFLINE", new CppAcAlgClasses.CppAcGetSuggestionsParam(params.algId, mask, params.isFrom ? params.isForDepartures ? 2 : 0 : 1, location, maxResults, "", "", 0), null, true, null);
  }

  public final void addSavedMatches(String mask, HashSet<String> itemNames, List<AcItem> items)
  {
    // Works only for a non-empty mask and checks the limit against the rows shown in this.items,
    // not the list being built.
    if ((mask != null) && (!mask.isEmpty()) && (this.items.size() < maxResults))
    {
      Logger.logDebug("AcActivity filtering", "Result list size before filtering by mask: " + this.items.size());
      // Cancels any queued suggestion task before filtering.
      cancelPendingTasks();
      // After normalisation the mask holds only ASCII letters, digits and single spaces, so it
      // carries no regex metacharacters into the patterns below.
      mask = normalizeName(mask);
      Logger.logDebug("AcActivity filtering", "normalizedMask: " + mask);

      List favItems;
      List histItems;
      List watchedItems;

      if (!params.isForDepartures) {
        Logger.logDebug("AcActivity filtering", "connections filtering");
        favItems = filterConnections(mask, appData.getFjParamsDb().getFavourites());
        Logger.logDebug("AcActivity filtering", "favInfos: " + favItems.size());
        histItems = filterConnections(mask, appData.getFjParamsDb().getHistory());
        Logger.logDebug("AcActivity filtering", "histInfos: " + histItems.size());
        watchedItems = filterConnections(mask, appData.getWatchedJourneysDb().getFjParams());
        Logger.logDebug("AcActivity filtering", "watchedInfos: " + watchedItems.size());

        // Added in order favourites, history, watched; watched journeys get the favourite type 4,
        // and addItem skips names already present.
        addTimetableObjects(favItems, 4, items, itemNames);
        addTimetableObjects(histItems, 5, items, itemNames);
        addTimetableObjects(watchedItems, 4, items, itemNames);
      } else {
        Logger.logDebug("AcActivity filtering", "departures filtering");
        favItems = filterDepartures(mask, appData.getFdParamsDb().getFavourites());
        Logger.logDebug("AcActivity filtering", "favInfos: " + favItems.size());
        histItems = filterDepartures(mask, appData.getFdParamsDb().getHistory());
        Logger.logDebug("AcActivity filtering", "histInfos: " + histItems.size());

        addTimetableObjects(favItems, 4, items, itemNames);
        addTimetableObjects(histItems, 5, items, itemNames);
      }   // else if (!params.isForDepartures)
      Logger.logDebug("AcActivity filtering", "Result list size after filtering by mask: " + items.size());
    }   // if ((mask != null) && (!mask.isEmpty()) && (this.items.size() < maxResults))
  }

  public final List<CrwsPlaces.CrwsTimetableObjectInfo> filterConnections(String mask, ImmutableList fjParams)
  {
    List<CrwsPlaces.CrwsTimetableObjectInfo> result = new ArrayList();
    // All three patterns must match the whole normalised name. Example: mask "nam mir" matches
    // "nam mir…" by the first, "namesti miru" by the all-words form "nam.* mir.*", and "stare nam
    // mir" by ".* nam mir.*".
    Pattern pattern = Pattern.compile(mask + ".*", Pattern.CASE_INSENSITIVE);
    Pattern patternWithAllWords = Pattern.compile(mask.replace(" ", ".* ") + ".*", Pattern.CASE_INSENSITIVE);
    Pattern patternAfterFirstWord = Pattern.compile(".* " + mask + ".*", Pattern.CASE_INSENSITIVE);
    // With an origin set, the destinations of saved connections from that origin are collected
    // first, so they lead the result.
    if (!TextUtils.isEmpty(params.from)) {
      Iterator iterator = fjParams.itemIterator();
      while (iterator.hasNext()) {
        FjParamsDb.FjParam param = (FjParamsDb.FjParam) iterator.next();
        // Only saved entries for the same timetable id, compared case-insensitively, are
        // considered.
        if (ObjectUtils.equalsIgnoreCaseNullSafe(param.getCombId(), params.algId.getTtId())) {
          if (ObjectUtils.equalsNullSafe(param.getFrom3().getItem().getName(), params.from)) {
            addIfMatches(param.getTo2(), pattern, patternWithAllWords, patternAfterFirstWord, result);
          }   // if (ObjectUtils.equalsNullSafe(param.getFrom3().getItem().getName(), params.from))
        }   // if (ObjectUtils.equalsIgnoreCaseNullSafe(param.getCombId(), params.algId.getTtId()))
      }   // while (iterator.hasNext())
    }   // if (!TextUtils.isEmpty(params.from))
    // The same object can enter the result twice; addItem later drops duplicates by name.
    Iterator iterator = fjParams.itemIterator();
    while (iterator.hasNext()) {
      FjParamsDb.FjParam param = (FjParamsDb.FjParam) iterator.next();
      if (ObjectUtils.equalsIgnoreCaseNullSafe(param.getCombId(), params.algId.getTtId())) {
        Logger.logDebug("AcActivity filtering", "normalizedParamName: " + normalizeName(param.getFrom3().getItem().getName()));
        addIfMatches(param.getFrom3(), pattern, patternWithAllWords, patternAfterFirstWord, result);
        if (!TextUtils.isEmpty(param.getExtParam().getVia().getItem().getName())) {
          addIfMatches(param.getExtParam().getVia(), pattern, patternWithAllWords, patternAfterFirstWord, result);
        }   // if (!TextUtils.isEmpty(param.getExtParam().getVia().getItem().getName()))
        addIfMatches(param.getTo2(), pattern, patternWithAllWords, patternAfterFirstWord, result);
      }   // if (ObjectUtils.equalsIgnoreCaseNullSafe(param.getCombId(), params.algId.getTtId()))
    }   // while (iterator.hasNext())
    Logger.logDebug("AcActivity filtering", "Filtered FjParams: " + result.size());
    return result;
  }   // filterConnections

  /**
   * Like filterConnections, but each saved departure search supplies only its one stop.
   */
  public final List<CrwsPlaces.CrwsTimetableObjectInfo> filterDepartures(String mask, ImmutableList fdParams)
  {
    List<CrwsPlaces.CrwsTimetableObjectInfo> result = new ArrayList();
    Pattern pattern = Pattern.compile(mask + ".*", Pattern.CASE_INSENSITIVE);
    Pattern patternWithAllWords = Pattern.compile(mask.replace(" ", ".* ") + ".*", Pattern.CASE_INSENSITIVE);
    Pattern patternAfterFirstWord = Pattern.compile(".* " + mask + ".*", Pattern.CASE_INSENSITIVE);
    Iterator iterator = fdParams.itemIterator();
    while (iterator.hasNext()) {
      FdParamsDb.FdParam param = (FdParamsDb.FdParam) iterator.next();
      if (ObjectUtils.equalsIgnoreCaseNullSafe(param.getCombId(), params.algId.getTtId())) {
        Logger.logDebug("AcActivity filtering", "normalizedParamName: " + normalizeName(param.getFrom2().getItem().getName()));
        addIfMatches(param.getFrom2(), pattern, patternWithAllWords, patternAfterFirstWord, result);
      }   // if (ObjectUtils.equalsIgnoreCaseNullSafe(param.getCombId(), params.algId.getTtId()))
    }   // while (iterator.hasNext())
    Logger.logDebug("AcActivity filtering", "Filtered FdParams: " + result.size());
    return result;
  }   // filterDepartures

  public final String normalizeName(String name) {
    // Lowercases, applies BaseHelper.normalizeText, turns every character outside ASCII letters
    // and digits into a space, then trims and collapses spaces. Example: "Main St./North" becomes
    // "main st north".
    return BaseHelper.normalizeText(name.toLowerCase()).replaceAll("[^a-zA-Z0-9]", " ").trim().replaceAll(" +", " ");
  }   // normalizeName

  public final void addIfMatches(CrwsPlaces.CrwsTimetableObjectInfo object, Pattern pattern, Pattern patternWithAllWords, Pattern patternAfterFirstWord, List<CrwsPlaces.CrwsTimetableObjectInfo> filteredObjects) {
    String objectName = object.getItem().getName();
    Logger.logDebug("AcActivity filtering", "readable name: " + objectName);
    objectName = normalizeName(objectName);
    Logger.logDebug("AcActivity filtering", "normalized name: " + objectName);
    // matches() needs the whole name to fit, which is why each pattern ends in ".*".
    if ((pattern.matcher(objectName).matches()) || (patternWithAllWords.matcher(objectName).matches())
        || (patternAfterFirstWord.matcher(objectName).matches())) {
      filteredObjects.add(object);
    }   // if ((pattern.matcher(objectName).matches()) || ...
  }   // addIfMatches

  public void addTimetableObjects(List<CrwsPlaces.CrwsTimetableObjectInfo> filteredObjects, int requiredSuggestionType, List<AcItem> resultItems, HashSet<String> itemNames) {
    for (CrwsPlaces.CrwsTimetableObjectInfo filteredObject : filteredObjects) {
      // Stops once the list is full; addItem would refuse further rows anyway.
      if (resultItems.size() >= maxResults) {
        break;
      }   // if (resultItems.size() >= maxResults)
      // Saved rows carry zero coordinates and the type passed by the caller.
      addItem(resultItems, itemNames, filteredObject.getItem().getName(), 0.0D, 0.0D, filteredObject.getType(),
              CrwsPlaces.CrwsTimetableObjectInfo.getImgId(true, filteredObject.getItem().getListId(), filteredObject), filteredObject.getTrCategory(), filteredObject.getTrTypeId(),
              CrwsPlaces.CrwsObjectName.getCountryAndRegionShortcuts(filteredObject.getItem().getName()),
              filteredObject.getItem().getListId(), requiredSuggestionType, filteredObject.getIconId());
    }   // for (CrwsPlaces.CrwsTimetableObjectInfo filteredObject : filteredObjects)
  }   // addTimetableObjects

  /**
   * Used only for an empty mask: saved places are added without any text filtering, up to the
   * limit.
   */
  public final void addSavedItems(HashSet<String> itemNames, ArrayList<AcItem> items) {
    if (!params.isForDepartures) {
      ArrayList<FjParamsDb.FjParam> favourites = new ArrayList(appData.getFjParamsDb().getFavourites());
      ArrayList<FjParamsDb.FjParam> history = new ArrayList(appData.getFjParamsDb().getHistory());
      ArrayList<FjParamsDb.FjParam> watchedParams = new ArrayList();
      Iterator iterator = appData.getWatchedJourneysDb().getWatchedJourneys().itemIterator();
      while (iterator.hasNext())
      {
        WatchedJourneysDb.WatchedJourney wdog = (WatchedJourneysDb.WatchedJourney)iterator.next();
        watchedParams.add(wdog.getFjParam());
      }   // while (iterator.hasNext())
      // The nested calls run innermost first, so favourites come before history, then watched
      // journeys; each call returns the same list for the next.
      addFjParamItems(watchedParams, 4, addFjParamItems(history, 5, addFjParamItems(favourites, 4, items, itemNames), itemNames), itemNames);
    }   // if (!params.isForDepartures)
    else {
      ArrayList<FdParamsDb.FdParam> fav = new ArrayList(appData.getFdParamsDb().getFavourites());
      ArrayList<FdParamsDb.FdParam> history2 = new ArrayList(appData.getFdParamsDb().getHistory());
      CrwsPlaces.CrwsTimetableObjectInfo info;
      // Favourites, then history, of departure searches for this timetable id; addItem enforces
      // the limit.
      for (FdParamsDb.FdParam param : fav) {
        if (ObjectUtils.equalsIgnoreCaseNullSafe(param.getCombId(), params.algId.getTtId())) {
          info = param.getFrom2();
          addItem(items, itemNames, info.getItem().getName(), 0.0D, 0.0D, info.getType(),
                  CrwsPlaces.CrwsTimetableObjectInfo.getImgId(true, info.getItem().getListId(), info), info.getTrCategory(), info.getTrTypeId(),
                  CrwsPlaces.CrwsObjectName.getCountryAndRegionShortcuts(info.getItem().getName()),  info.getItem().getListId(), 4, info.getIconId());
        }   // if (ObjectUtils.equalsIgnoreCaseNullSafe(param.getCombId(), params.algId.getTtId()))
      }   // for (FdParamsDb.FdParam param : fav)
      for (FdParamsDb.FdParam param : history2) {
        if (ObjectUtils.equalsIgnoreCaseNullSafe(param.getCombId(), params.algId.getTtId())) {
          info = param.getFrom2();
          addItem(items, itemNames, info.getItem().getName(), 0.0D, 0.0D, info.getType(),
                  CrwsPlaces.CrwsTimetableObjectInfo.getImgId(true, info.getItem().getListId(), info), info.getTrCategory(), info.getTrTypeId(),
                  CrwsPlaces.CrwsObjectName.getCountryAndRegionShortcuts(info.getItem().getName()), info.getItem().getListId(), 5, info.getIconId());
        }   // if (ObjectUtils.equalsIgnoreCaseNullSafe(param.getCombId(), params.algId.getTtId()))
      }   // for (FdParamsDb.FdParam param : history2)
    }   // else if (!params.isForDepartures)
  }   // addSavedItems

  // Destinations of connections from params.from come first, then the stops of all matching connections
  public ArrayList addFjParamItems(ArrayList fjParams, int requiredSuggestionType, ArrayList items, HashSet<String> itemNames) {
    List<FjParamsDb.FjParam> history = fjParams;
    // Destinations from the matching origin are added before the general pass; this loop relies on
    // addItem for the limit.
    if (!TextUtils.isEmpty(params.from)) {
      for (FjParamsDb.FjParam param : history) {
        if (ObjectUtils.equalsIgnoreCaseNullSafe(param.getCombId(), params.algId.getTtId())) {
          if (ObjectUtils.equalsNullSafe(param.getFrom3().getItem().getName(), params.from)) {
            CrwsPlaces.CrwsTimetableObjectInfo info = param.getTo2();
            addItem(items, itemNames, param.getTo2().getItem().getName(), 0.0D, 0.0D, info.getType(),
                    CrwsPlaces.CrwsTimetableObjectInfo.getImgId(true, info.getItem().getListId(), info), info.getTrCategory(), info.getTrTypeId(),
                    CrwsPlaces.CrwsObjectName.getCountryAndRegionShortcuts(info.getItem().getName()), info.getItem().getListId(), requiredSuggestionType, info.getIconId());
          }   // if (ObjectUtils.equalsNullSafe(param.getFrom3().getItem().getName(), params.from))
        }   // if (ObjectUtils.equalsIgnoreCaseNullSafe(param.getCombId(), params.algId.getTtId()))
      }   // for (FjParamsDb.FjParam param : history)
    }   // if (!TextUtils.isEmpty(params.from))
    // Each matching entry contributes its origin, its via stop when named, and its destination, in
    // that order.
    for (FjParamsDb.FjParam param : history) {
      if (items.size() >= maxResults) {
        break;
      }   // if (items.size() >= maxResults)
      if (ObjectUtils.equalsIgnoreCaseNullSafe(param.getCombId(), params.algId.getTtId())) {
        CrwsPlaces.CrwsTimetableObjectInfo info = param.getFrom3();
        addItem(items, itemNames, param.getFrom3().getItem().getName(), 0.0D, 0.0D, info.getType(),
                CrwsPlaces.CrwsTimetableObjectInfo.getImgId(true, info.getItem().getListId(), info), info.getTrCategory(), info.getTrTypeId(),
                CrwsPlaces.CrwsObjectName.getCountryAndRegionShortcuts(info.getItem().getName()), info.getItem().getListId(), requiredSuggestionType, info.getIconId());
        if (!TextUtils.isEmpty(param.getExtParam().getVia().getItem().getName())) {
          info = param.getExtParam().getVia();
          addItem(items, itemNames, param.getExtParam().getVia().getItem().getName(), 0.0D, 0.0D, info.getType(),
                  CrwsPlaces.CrwsTimetableObjectInfo.getImgId(true, info.getItem().getListId(), info), info.getTrCategory(), info.getTrTypeId(),
                  CrwsPlaces.CrwsObjectName.getCountryAndRegionShortcuts(info.getItem().getName()), info.getItem().getListId(), requiredSuggestionType, info.getIconId());
        }   // if (!TextUtils.isEmpty(param.getExtParam().getVia().getItem().getName()))
        info = param.getTo2();
        addItem(items, itemNames, param.getTo2().getItem().getName(), 0.0D, 0.0D, info.getType(),
                CrwsPlaces.CrwsTimetableObjectInfo.getImgId(true, info.getItem().getListId(), info), info.getTrCategory(), info.getTrTypeId(),
                CrwsPlaces.CrwsObjectName.getCountryAndRegionShortcuts(info.getItem().getName()), info.getItem().getListId(), requiredSuggestionType, info.getIconId());
      }   // if (ObjectUtils.equalsIgnoreCaseNullSafe(param.getCombId(), params.algId.getTtId()))
    }   // for (FjParamsDb.FjParam param : history)
    // Returns the list passed in, so calls can be nested.
    return items;
  }

  public final void requestOnlineSuggestions(String mask)
  {
    cancelPendingTasks();
    // Appends the current position to the mask unless it already carries a location
    boolean isPlanning = (!mask.contains(";")) && (location != null) && (!location.equals(LocPoint.INVALID));
    // Example: mask "Main" with a valid position becomes "Main§loc: " followed by the latitude
    // string, "; " and the longitude string. A mask that already contains ';' is sent unchanged.
    String maskInternal = isPlanning ? mask + "§" + "loc: " + location.getLatString() + "; " + location.getLngString() : mask;
    // A mask with the location appended is always long enough, so this check only stops short
    // masks sent without a position.
    if (maskInternal.length() >= 3) {
      // Sends 0 for journey fields and 3 for departure fields, with the current limit as the
      // result count.
      getTaskHandler().executeTask("TASK_GET_SUGGS_ONLINE", new CrwsAutocomplete.CrwsSearchTimetableObjectParam(params.algId.getTtId(), !params.isForDepartures ? 0 : 3, maskInternal, 508, 256469, maxResults), null, true, null);
    }
  }

  public final void requestMostUsedSuggestions()
  {
    cancelPendingTasks();
    // Queries with a single-space mask and no position; the mode is chosen the same way as in
    // refreshOfflineSuggestions.
    getTaskHandler().executeTask("TASK_GET_MOST_USED_SUGGS_OFFLINE", new CppAcAlgClasses.CppAcGetSuggestionsParam(params.algId, " ", params.isFrom ? params.isForDepartures ? 2 : 0 : 1, LocPoint.INVALID, maxResults, "", "", 0), null, true, null);
  }

  /*******************************************************************************/
  //  ------------------------    HELPERS    ---------------------------------------
  /*******************************************************************************/

  public void startLocationRefresh()
  {
    // Runs one pass right away; that pass reschedules itself every refreshDelay ms.
    suggestionsRunnable.run();
  }

  public void stopLocationRefresh()
  {
    // Removes the pending next pass, which ends the loop.
    handler.removeCallbacks(suggestionsRunnable);
  }

  public void addMyLocationItem(ArrayList<AcItem> items, HashSet<String> itemNames)
  {
    // The accuracy is cut to whole metres: 23.8 m shows as "(±23 m)". imgId, iconId -1 and type 0
    // leave the icon to getDataView's name-prefix check.
    addItem(items, itemNames, getResources().getString(R.string.fj_param_my_location) + " (±" + (int)getLocEngine().getLastLocInfo(this).getAccuracy() + " m)", getLocEngine().getLastLocInfo(this).getLocPoint().getLat(), getLocEngine().getLastLocInfo(this).getLocPoint().getLng(), "", -1, "", ImmutableList.empty(), "", 0, 0, -1);
  }

  // Suggests writing the mask as initials when its first word starts one of the found names
  public void showTypoHint()
  {
    String mask = editText.getText().toString();
    mask = BaseHelper.normalizeText(mask);
    // Splits on whitespace, commas, dots, slashes, semicolons and hyphens; each row name's first
    // word is found with the same split.
    String[] parts = mask.split("[\\s\\t,./;-]+");
    List<String> firstWords = new ArrayList();
    Iterator iterator = items.itemIterator();
    while (iterator.hasNext()) {
      String part = BaseHelper.normalizeText(((AcItem)iterator.next()).name).split("[\\s\\t,./;-]+")[0].toLowerCase();
      firstWords.add(part);
    }
    // Example: mask "Namesti Miru" gives parts ["Namesti", "Miru"]. If some row's first word is
    // "namesti" (7 letters, at least 4), the hint offers "N M".
    if ((parts.length > 1) && (firstWords.contains(parts[0].toLowerCase())) && (parts[0].length() >= 4))
    {
      String abbr = "";
      for (String part : parts) {
        if (!part.isEmpty()) {
          // Initials are joined by non-breaking spaces; the line below drops the trailing one.
          abbr = abbr + part.substring(0, 1) + "\u00a0";
        }
      }
      abbr = abbr.substring(0, abbr.length() - 1);
      // The ^s^ placeholder in the string resource is replaced by the initials.
      showTip(1, getResources().getString(R.string.maybe_can_write).replace("^s^", abbr) + " " + getResources().getString(R.string.click_for_tips), true, true, false);
    }
    else
    {
      // Any other mask hides the tip.
      hideTip();
    }
  }

  /**
   * All three task names are cancelled, so starting any query drops whatever query was still
   * running.
   */
  public final void cancelPendingTasks()
  {
    getTaskHandler().cancelTask("TASK_GET_SUGGS_OFFLINE", null);
    getTaskHandler().cancelTask("TASK_GET_SUGGS_ONLINE", null);
    getTaskHandler().cancelTask("TASK_GET_MOST_USED_SUGGS_OFFLINE", null);
  }

}
