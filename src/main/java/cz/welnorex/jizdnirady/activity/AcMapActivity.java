/*
 * Lets the user pick a stop or a free point on a Google map and returns the choice to the caller
 * as an AcMapActivityResult. onCreate reads the launch parameter, restores any saved state and
 * attaches a map fragment. onMapReady then configures the map and, after the next layout, takes
 * one of three paths: it restores the saved camera, resolves the default mask through an offline
 * suggestion search with an online fallback, or zooms to a start point or a most-used station.
 * Camera changes at zoom 13 or more query map objects offline, and the results become pins, plus
 * labels from zoom 15. Every selection goes through setSelectedPoint, which owns the single flag
 * marker and calls updateCard. A "my location" mode, kept in myLocationAccuracy, is refreshed by a
 * Handler poller while the activity is resumed.
 */
package cz.welnorex.jizdnirady.activity;

import app.ticket.MapStyleKt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.MapPinCache;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses.CppAcAlgId;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses.CppAcGetSuggestionsParam;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses.CppAcGetSuggestionsResult;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses.CppAcMapGetObjectsResult;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses.CppAcMapObject;
import cz.welnorex.jizdnirady.cpp.CppAcAlgClasses.CppAcSuggestion;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.crws.CrwsAutocomplete;
import cz.welnorex.jizdnirady.crws.CrwsEnums;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.crws.CrwsPlaces.CrwsObjectName;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.location.LocBounds;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.location.LocPointEx;
import cz.welnorex.jizdnirady.lib.task.TaskCallback;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;
import cz.welnorex.jizdnirady.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import collect.ImmutableList;

import location.LocationPickListener;
import location.LocationResult;

import app.util.ActivityResults;
import app.util.DimensionUtils;

import app.util2.TimeFormat;

public class AcMapActivity extends BaseActivityWithActionBar implements
		OnMapReadyCallback, GoogleMap.OnMarkerClickListener, TaskCallback, GoogleMap.OnMapClickListener,
		GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraChangeListener, LocationPickListener {

	/**
	 * Key for two values: the launch parameter placed by createIntent, and the SavedState stored
	 * in the instance-state bundle. They live in different bundles, so they never overwrite each
	 * other.
	 */
	public static final String EXTRA_PARAM = AcMapActivity.class.getName();

	/**
	 * Largest value of TimeFormat.distance at which two map objects count as the same place when
	 * onTaskCompleted deduplicates map objects.
	 */
	private final static float EPSILON = 0.0003f;

	/**
	 * Task names, one per request kind. Each fetch method cancels its named task before starting
	 * it again, so only the latest request of a kind can complete, and onTaskCompleted dispatches
	 * on these names.
	 */
	private static final String TASK_GET_MOST_USED_STATION_OFFLINE = "TASK_GET_MOST_USED_STATION_OFFLINE";
	private static final String TASK_GET_MAP_OBJECTS_OFFLINE = "TASK_GET_MAP_OBJECTS_OFFLINE";
	private static final String TASK_GET_SUGG_FROM_POINT_ONLINE = "TASK_GET_SUGG_FROM_POINT_ONLINE";
	private static final String TASK_GET_SUGG_OFFLINE = "TASK_GET_SUGG_OFFLINE";
	private static final String TASK_GET_SUGG_ONLINE = "TASK_GET_SUGG_ONLINE";


	/**
	 * parametry vstupu
	 */
	@Keep
	public static class AcMapActivityParam extends ApiBase.ApiParcelable {

		/**
		 * Rebuilds the parameter through the ParcelReader constructor, which reads the fields in
		 * the order that save writes them.
		 */
		public static final ApiParcelCreator<AcMapActivityParam> CREATOR = new ApiParcelCreator<AcMapActivityParam>() {
			@Override
			public AcMapActivityParam readFrom(ParcelReader parcelReader) {
				return new AcMapActivityParam(parcelReader);
			}

			@Override
			public AcMapActivityParam[] newArray(int size) {
				return new AcMapActivityParam[size];
			}
		};

		/**
		 * Gives the timetable id for online requests and the algorithm id for offline suggestion
		 * and map-object queries.
		 */
		public final CppAcAlgId algId;
		/**
		 * Chooses the green or red flag colour, pin scheme 4 or 5, the card icon and the
		 * suggestion mode. It is also one of the conditions for offering my-location selection.
		 */
		public final boolean isFrom;
		/**
		 * When set, long-press lookup is disabled, my location cannot be picked, and the offline
		 * mode becomes 2 while the online list id defaults to 3.
		 */
		public final boolean isForDepartures;
		public final String hint;
		public final boolean canShowMyLoc;
		/**
		 * Optional start name, possibly with country or region shortcuts, a list id or the hash
		 * prefix. When non-empty it is resolved and selected at startup.
		 */
		public final String defMask;

		public AcMapActivityParam(CppAcAlgId algId, boolean isFrom, boolean isForDepartures, String hint, String defMask, boolean canShowMyLoc) {
			this.algId = algId;
			this.isFrom = isFrom;
			this.isForDepartures = isForDepartures;
			this.hint = hint;
			this.defMask = defMask;
			this.canShowMyLoc = canShowMyLoc;
		}

		/**
		 * The write order here must stay in step with the reading constructor below, or every
		 * later field is read from the wrong position.
		 */
		@Override
		public void save(ApiDataWriter dataWriter, int i) {
			dataWriter.write(algId, i);
			dataWriter.write(isFrom);
			dataWriter.write(isForDepartures);
			dataWriter.write(hint);
			dataWriter.write(defMask);
			dataWriter.write(canShowMyLoc);
		}

		public AcMapActivityParam(ParcelReader parcelReader) {
			algId = (CppAcAlgId) parcelReader.readObject(CppAcAlgId.CREATOR);
			isFrom = parcelReader.readBoolean();
			isForDepartures = parcelReader.readBoolean();
			hint = parcelReader.readString();
			defMask = parcelReader.readString();
			canShowMyLoc = parcelReader.readBoolean();
		}
	}

	@Keep
	public static class SavedState extends ApiBase.ApiParcelable {

		public static final ApiParcelCreator<SavedState> CREATOR = new ApiParcelCreator<SavedState>() {
			@Override
			public SavedState readFrom(ParcelReader parcelReader) {
				return new SavedState(parcelReader);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		/**
		 * The title is written as optional because no flag may exist. In that case both flag
		 * coordinates are 0, which setSelectedPoint later treats as no selection.
		 */
		public final String flagTitle;
		public final double flagLatitude;
		public final double flagLongitude;
		public final float currentZoom;
		/**
		 * The camera target, which becomes startPoint when the activity is restored.
		 */
		public final double cameraLatitude;
		public final double cameraLongitude;
		public final int myLocationAccuracy;

		public SavedState(String flagTitle, double flagLatitude, double flagLongitude, float currentZoom,
						  double cameraLatitude, double cameraLongitude, int myLocationAccuracy) {
			this.flagTitle = flagTitle;
			this.flagLatitude = flagLatitude;
			this.flagLongitude = flagLongitude;
			this.currentZoom = currentZoom;
			this.cameraLatitude = cameraLatitude;
			this.cameraLongitude = cameraLongitude;
			this.myLocationAccuracy = myLocationAccuracy;
		}

		/**
		 * Same field order as the ParcelReader constructor.
		 */
		@Override
		public void save(ApiDataWriter dataWriter, int i) {
			dataWriter.writeOpt(flagTitle);
			dataWriter.write(flagLatitude);
			dataWriter.write(flagLongitude);
			dataWriter.write(currentZoom);
			dataWriter.write(cameraLatitude);
			dataWriter.write(cameraLongitude);
			dataWriter.write(myLocationAccuracy);
		}

		public SavedState(ParcelReader parcelReader) {
			flagTitle = parcelReader.readOptString();
			flagLatitude = parcelReader.readDouble();
			flagLongitude = parcelReader.readDouble();
			currentZoom = parcelReader.readFloat();
			cameraLatitude = parcelReader.readDouble();
			cameraLongitude = parcelReader.readDouble();
			myLocationAccuracy = parcelReader.readInt();
		}
	}

	@Keep
	public static class AcMapActivityResult extends ApiBase.ApiParcelable {

		public static final ApiParcelCreator<AcMapActivityResult> CREATOR = new ApiParcelCreator<AcMapActivityResult>() {
			@Override
			public AcMapActivityResult readFrom(ParcelReader parcelReader) {
				return new AcMapActivityResult(parcelReader);
			}

			@Override
			public AcMapActivityResult[] newArray(int size) {
				return new AcMapActivityResult[size];
			}
		};

		/**
		 * The original parameter is echoed back so the caller can tell which field the result
		 * belongs to. lat and lng are non-zero only for a my-location pick with a valid last fix.
		 */
		public final AcMapActivityParam param;
		public final CrwsObjectName name;
		public final double lat;
		public final double lng;

		public AcMapActivityResult(AcMapActivityParam param, CrwsPlaces.CrwsObjectName name, double lat, double lng) {
			this.param = param;
			this.name = name;
			this.lat = lat;
			this.lng = lng;
		}

		@Override
		public void save(ApiDataWriter dataWriter, int i) {
			dataWriter.write(param, i);
			dataWriter.write(name, i);
			dataWriter.write(lat);
			dataWriter.write(lng);
		}

		public AcMapActivityResult(ParcelReader parcelReader) {
			param = (AcMapActivityParam) parcelReader.readObject(AcMapActivityParam.CREATOR);
			name = (CrwsObjectName) parcelReader.readObject(CrwsObjectName.CREATOR);
			lat = parcelReader.readDouble();
			lng = parcelReader.readDouble();
		}
	}

	/**
	 * Objekty v mape
	 */
	@Keep
	public static class AcMapItem extends ApiBase.ApiParcelable {

		public static final ApiParcelCreator<AcMapItem> CREATOR = new ApiParcelCreator<AcMapItem>() {
			@Override
			public AcMapItem readFrom(ParcelReader parcelReader) {
				return new AcMapItem(parcelReader);
			}

			@Override
			public AcMapItem[] newArray(int size) {
				return new AcMapItem[size];
			}
		};

		/**
		 * A compound name built by CrwsObjectName.createCompoundName, which also serves as the
		 * marker title.
		 */
		public final String name;
		public final LocPoint locPoint;
		public final boolean isFromCity;

		public AcMapItem(String name, LocPoint locPoint, boolean isFromCity) {
			this.name = name;
			this.locPoint = locPoint;
			this.isFromCity = isFromCity;
		}

		/**
		 * Compares all three fields. The shownItems and labelledItems hash sets rely on this so
		 * that refreshMapItems adds each item only once across repeated queries.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if ((o == null) || (getClass() != o.getClass())) return false;

			AcMapItem acMapItem = (AcMapItem) o;

			if (isFromCity != acMapItem.isFromCity) return false;
			if (name != null ? !name.equals(acMapItem.name) : acMapItem.name != null) return false;
			return !(locPoint != null ? !locPoint.equals(acMapItem.locPoint) : acMapItem.locPoint != null);

		}

		/**
		 * Combines the same three fields as equals with the usual multiply-by-31 scheme, keeping
		 * equal items in the same hash bucket.
		 */
		@Override
		public int hashCode() {
			int result = name != null ? name.hashCode() : 0;
			result = 31 * result + (locPoint != null ? locPoint.hashCode() : 0);
			result = 31 * result + (isFromCity ? 1 : 0);
			return result;
		}

		@Override
		public void save(ApiDataWriter dataWriter, int i) {
			dataWriter.write(name);
			dataWriter.write(locPoint, i);
			dataWriter.write(isFromCity);
		}

		public AcMapItem(ParcelReader parcelReader) {
			name = parcelReader.readString();
			locPoint = (LocPoint) parcelReader.readObject(LocPoint.CREATOR);
			isFromCity = parcelReader.readBoolean();
		}
	}

	public interface IMarkerId extends ApiBase.IApiParcelable {}

	public View rootContent;
	public View cardView;
	public ImageView iconView;
	public TextView stopTitleView;
	public View scrimView;

	public CommonApplication appContext;
	/**
	 * The initial camera target. It comes from the last known location, from onLocationResult
	 * updates, or from the restored camera. While it is INVALID, animateToStart does nothing.
	 */
	public LocPoint startPoint = LocPoint.INVALID;

	public GoogleMap map;
	/**
	 * The single selection marker. setSelectedPoint, onMapClick and the my-location handlers
	 * remove it before adding a replacement.
	 */
	public Marker flagMarker;
	/**
	 * Reused template for every flag marker so that each one gets the same pin-cache icon. Only
	 * its position and title change.
	 */
	public MarkerOptions flagOptions;

	public SwipeRefreshLayout refreshLayout;

	public AcMapActivityParam param;

	/**
	 * True when created from saved state. It makes the first layout restore the camera instead of
	 * resolving defMask, and makes onMapReady re-add the saved flag.
	 */
	public boolean restored;
	/**
	 * Last camera zoom, kept up to date by onCameraChange. The values 13 and 15 are the thresholds
	 * for showing pins and labels.
	 */
	public float zoom;

	/**
	 * The running card slide animation, or null. updateCard ends it before choosing a new card
	 * state.
	 */
	public Animator cardAnimator;

	public ImmutableList mapItems = ImmutableList.s();
	/**
	 * Pin and label markers are never removed, only hidden or shown when the zoom crosses 13 or
	 * 15.
	 */
	public Set shownMarkers = new HashSet<Marker>();
	public Set labelMarkers = new HashSet<Marker>();

	/**
	 * Items that already have a label or a pin, so refreshMapItems never adds a duplicate marker
	 * for one item.
	 */
	public Set labelledItems = new HashSet<AcMapItem>();
	public Set shownItems = new HashSet<AcMapItem>();

	public MapPinCache pinCache;
	public int flagColor;
	/**
	 * Holds a deferred camera move from keepMarkerAboveCard while listenerPending is true.
	 */
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	public boolean listenerPending;
	/**
	 * Becomes true after the first layout of rootContent. From then on keepMarkerAboveCard can
	 * animate at once instead of waiting for a layout.
	 */
	public boolean layoutReady;
	/**
	 * Set by onCameraChange before it calls fetchMapObjects, which reads it without a null check.
	 */
	public LocBounds visibleBounds;
	public Toast toast;
	/**
	 * Limits the "too many suggestions" toast to once per activity instance.
	 */
	public boolean tooMuchShown = false;
	/**
	 * Set by every programmatic camera animation. The zoomed-out toast only appears after one of
	 * them has happened.
	 */
	public boolean cameraMoved = false;

	/**
	 * Pixel sizes that onCreate converts from sp with the display metrics.
	 */
	public float textSize;
	public float anchorOffset;
	public int textPadding;
	public int smallOffset;
	public int largeOffset;

	public Handler handler;
	/**
	 * -1 means no my-location selection. 999999 means my location without a known accuracy, so the
	 * card shows no ± figure. Any other value is the accuracy in metres.
	 */
	public int myLocationAccuracy = -1;
	/**
	 * Poll intervals in milliseconds: the long one once the map exists, the short one while it is
	 * still null.
	 */
	public int longPollDelay = 5000;
	public int shortPollDelay = 1000;
	/**
	 * Timetable info from the offline data file. It is null when no data file exists, and
	 * getStartZoom and zoomToStartOrFetchStation handle that case.
	 */
	public CppDataFileClasses.CppTtInfo ttInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_map_activity);

		initActionBar();

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		rootContent = findViewById(R.id.root_content);
		cardView = findViewById(R.id.root_card);
		iconView = (ImageView) findViewById(R.id.icon_circle);
		stopTitleView = (TextView) findViewById(R.id.txt_stop);
		scrimView = findViewById(R.id.v_map_scrim);

		Button chooseButton = (Button) findViewById(R.id.btn_choose);
		setupBottomView(cardView);

		chooseButton.setOnClickListener(chooseClickListener);
		cardView.setOnClickListener(cardClickListener);

		appContext = CommonApplication.getInstance();

		Intent intent = getIntent();
		// Without a parameter the screen has nothing to work on. It finishes at once, and the
		// return keeps the following code, which dereferences param, from running.
		param = intent.getParcelableExtra(EXTRA_PARAM);
		pinCache = appContext.getMapPinCache();

		if (param == null) {
			finish();
			return;
		}

		if (getSupportActionBar() != null) getSupportActionBar().setTitle(param.hint);

		// Converts sp to pixels; for example, with a scale of 2, 15 sp gives 30 px.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
		anchorOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, -0.25f, getResources().getDisplayMetrics());
		textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
		smallOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
		largeOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 45, getResources().getDisplayMetrics());

		flagColor = param.isFrom ? getResources().getColor(R.color.green_1) : getResources().getColor(R.color.red_1);

		setUpEnabled(true);
		// The refresh layout is only used as a busy spinner, so the swipe gesture is turned off.
		refreshLayout.setEnabled(false);
		layoutListener = null;
		listenerPending = false;
		layoutReady = false;

		// Marks the first completed layout so that later camera moves in keepMarkerAboveCard need
		// not wait for one.
		DimensionUtils.onNextLayout(rootContent, new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				layoutReady = true;
			}
		});

		CppDataFileClasses.CppDataFile dataFile = appContext.getCppEngine().getDataFile();
		ttInfo = dataFile == null ? null : dataFile.getTtInfo(param.algId.getTtId());

		zoom = getStartZoom();

		// On a fresh start, location updates are requested and the last known point becomes the
		// start. The flag template sits at 0,0, which setSelectedPoint treats as invalid.
		if (savedInstanceState == null) {
			getLocationHelper().requestLocationUpdates(this, "GET_LOC_ID_SUGGESTIONS", null, null, 1, 0L, 1000000000L,
					1000000.0F, 30, 0L, false, true);
			startPoint = getLocationHelper().getLastLocPoint(this);
			flagOptions = new MarkerOptions().position(new LatLng(0, 0));
		} else {
			// On restore, the existing location request is reattached and the flag, camera target,
			// zoom and my-location accuracy come from the SavedState.
			getLocationHelper().reattachLocationUpdates("GET_LOC_ID_SUGGESTIONS", null);
			SavedState ss = savedInstanceState.getParcelable(EXTRA_PARAM);
			flagOptions = new MarkerOptions().position(new LatLng(ss.flagLatitude, ss.flagLongitude))
							.title(ss.flagTitle);
			startPoint = new LocPoint(ss.cameraLatitude, ss.cameraLongitude);
			zoom = ss.currentZoom;
			this.myLocationAccuracy = ss.myLocationAccuracy;
			restored = true;
		}

		// getMapAsync calls onMapReady later, so map stays null until then. This is why many
		// methods check map before using it.
		SupportMapFragment mapFragment = SupportMapFragment.newInstance();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.mapAc, mapFragment);
		fragmentTransaction.commit();
		mapFragment.getMapAsync(this);

		handler = new Handler();
		// With no flag yet, this hides the card without animation, unless a restored my-location
		// state makes updateCard show the my-location card.
		updateCard(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the location poller while the activity is not visible. onResume starts it again.
		stopPolling();
	}

	@Override
	public void onResume() {
		super.onResume();
		startPolling();
	}

	/**
	 * Falls back to 0,0 when there is no flag or no map. A restored 0,0 flag is then treated as no
	 * selection.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		String title = null;
		if (flagMarker != null) title = flagMarker.getTitle();

		LatLng flagPos = new LatLng(0, 0);
		if (flagMarker != null && flagMarker.getPosition() != null) flagPos = flagMarker.getPosition();

		LatLng cameraPos = new LatLng(0, 0);
		if (map != null && map.getCameraPosition() != null) cameraPos = map.getCameraPosition().target;

		SavedState ss = new SavedState(title, flagPos.latitude, flagPos.longitude, zoom, cameraPos.latitude, cameraPos.longitude, this.myLocationAccuracy);
		savedInstanceState.putParcelable(EXTRA_PARAM, ss);
	}

	@Override
	public String getScreenName() {
		return "MapStopSelect";
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;

		// The scrim covering the map fades out only once the map has finished loading.
		map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				fadeOutScrim();
			}
		});

		// Rebuilds the flag template with the pin-cache icon for the from or to scheme, while
		// keeping the position and title already held, which may be restored values.
		int scheme = param.isFrom ? 4 : 5;
		flagOptions = pinCache.createMarker(0, 0, scheme, map.getCameraPosition().zoom)
				.position(flagOptions.getPosition())
				.title(flagOptions.getTitle());

		if (!appContext.isDarkTheme()) {
			MapStyleKt.applyDarkStyle(map, this);
		}

		// Starts at zoom 6. onCameraChange recognises this level and skips the zoomed-out toast
		// there.
		map.moveCamera(CameraUpdateFactory.zoomTo(6));
		map.setOnMarkerClickListener(this);
		map.setOnMapClickListener(this);
		map.setOnMapLongClickListener(this);
		map.setOnCameraChangeListener(this);
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.getUiSettings().setMapToolbarEnabled(false);
		map.getUiSettings().setRotateGesturesEnabled(false);

		// Keeps the flag on the moving location dot while the card is in my-location mode.
		map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				updateMyLocationMarker(map, location);
			}
		});

		// Without the location permission the call throws, and the map simply runs without the
		// my-location layer.
		try {
			map.setMyLocationEnabled(true);
		} catch (SecurityException e) {
			// the my-location layer needs the location permission
		}

		// In from-mode without departures and with canShowMyLoc, the button also selects my
		// location and places the flag there. Returning false lets the map still perform its
		// default centring on the dot.
		map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			@Override
			public boolean onMyLocationButtonClick() {
				if (map.getMyLocation() != null && !param.isForDepartures && param.isFrom && param.canShowMyLoc) {
					myLocationAccuracy = (int) map.getMyLocation().getAccuracy();

					if (flagMarker != null && flagMarker.isVisible()) {
						flagMarker.setPosition(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()));
					} else {
						flagOptions = flagOptions.position(new LatLng(map.getMyLocation().getLatitude(),
								map.getMyLocation().getLongitude())).title(stopTitleView.getText().toString());
						flagMarker = map.addMarker(flagOptions);
					}
					updateCard(true);
				}

				return false;
			}
		});

		// Waits for layout so the camera moves see measured views. It then restores the camera,
		// resolves defMask, or zooms to the start or the most-used station.
		DimensionUtils.onNextLayout(rootContent, new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (restored) {
					animateToStart(zoom);
				} else if (param.defMask != null && !param.defMask.isEmpty()) {
					fetchSuggestions(CrwsPlaces.CrwsObjectName.getNameWithCountryAndRegionShortcuts(param.defMask));
				} else {
					zoomToStartOrFetchStation();
				}
			}
		});

		// Re-adds the restored flag. A restored position of 0,0 produces no flag.
		if (restored) {
			setSelectedPoint(flagOptions.getPosition(), flagOptions.getTitle());
		}
	}

	/**
	 * Queries with a single-space mask in the same mode as fetchSuggestions: 2 for from with
	 * departures, 0 for from, 1 for to. The result handler moves the camera to the first
	 * suggestion with a valid point.
	 */
	public final void fetchMostUsedStations() {
		getTaskHandler().cancelTask(TASK_GET_MOST_USED_STATION_OFFLINE, null);
		CppAcGetSuggestionsParam suggestionsParam = new CppAcGetSuggestionsParam(param.algId, " ", param.isFrom ? (param.isForDepartures ? 2 : 0) : 1,
				LocPoint.INVALID, 10,	"", "", 0);

		getTaskHandler().executeTask(TASK_GET_MOST_USED_STATION_OFFLINE, suggestionsParam, null, true, null);
	}

	/**
	 * Draws a text label bitmap in three layers: a white rectangle, a coloured rectangle inset by
	 * 3 px, and a white rectangle inset by 6 px, with the text centred on top. For example, text
	 * of 100x20 px with a 30 px padding gives a 130x50 bitmap whose text baseline is at 50-15-2 =
	 * 33. A null name returns empty options.
	 */
	public final MarkerOptions createLabelOptions(String name) {
		MarkerOptions options = new MarkerOptions();
		if (name == null) return options;
		int color = param.isFrom ? getResources().getColor(R.color.green_1) : getResources().getColor(R.color.red_1);

		Paint stopPaint = new Paint();
		stopPaint.setColor(Color.WHITE);
		stopPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		Paint flagPaint = new Paint();
		flagPaint.setColor(color);
		flagPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		Rect bounds = new Rect();

		Paint textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.getTextBounds(name, 0, name.length(), bounds);
		int textHeight = bounds.height();
		int textWidth = bounds.width();

		int imageWidth = textWidth + textPadding;
		int imageHeight = textHeight + textPadding;
		int labelPadding = 3;

		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		Bitmap bmp = Bitmap.createBitmap(imageWidth, imageHeight, conf);
		Canvas canvas = new Canvas(bmp);
		canvas.drawRect(0, imageHeight, imageWidth, 0, stopPaint);
		canvas.drawRect(labelPadding, imageHeight - labelPadding,  imageWidth - labelPadding, labelPadding, flagPaint);
		canvas.drawRect(2 * labelPadding, imageHeight - 2 * labelPadding, imageWidth - 2 * labelPadding, 2 * labelPadding, stopPaint);
		canvas.drawText(name, (imageWidth - textWidth) / 2, imageHeight - ((imageHeight - textHeight) / 2) - 2, textPaint);

		options.icon(BitmapDescriptorFactory.fromBitmap(bmp));
		// Centres the label horizontally over the point; the vertical anchor is anchorOffset.
		options.anchor(0.5f, anchorOffset);
		return options;
	}

	/**
	 * Widens the visible bounds by their own span on every side, so the query covers three times
	 * the height and width. For example, a visible latitude range of 50.0 to 50.1 is queried as
	 * 49.9 to 50.2. Cancelling first drops the results of earlier camera positions.
	 */
	public final void fetchMapObjects() {
		getTaskHandler().cancelTask(TASK_GET_MAP_OBJECTS_OFFLINE, null);

		LocBounds bounds = new LocBounds(new LocPoint(
				visibleBounds.getSouthWest().getLatitude() - (visibleBounds.getNorthEast().getLatitude() - visibleBounds.getSouthWest().getLatitude()) * 1,
				visibleBounds.getSouthWest().getLongitude() - (visibleBounds.getNorthEast().getLongitude() - visibleBounds.getSouthWest().getLongitude()) * 1),
				new LocPoint(visibleBounds.getNorthEast().getLatitude() + (visibleBounds.getNorthEast().getLatitude() - visibleBounds.getSouthWest().getLatitude()) * 1,
						visibleBounds.getNorthEast().getLongitude() + (visibleBounds.getNorthEast().getLongitude() - visibleBounds.getSouthWest().getLongitude()) * 1));

		CppAcAlgClasses.CppAcMapObjectsParam mapParam  = new CppAcAlgClasses.CppAcMapObjectsParam(
				param.algId, 2, bounds);
		getTaskHandler().executeTask(TASK_GET_MAP_OBJECTS_OFFLINE, mapParam, null, true, null);
	}

	/**
	 * An online reverse lookup of the object nearest the pressed point. The spinner stays on until
	 * the TASK_GET_SUGG_FROM_POINT_ONLINE branch clears it.
	 */
	public final void fetchSuggestionsAtPoint(LatLng point) {
		getTaskHandler().cancelTask(TASK_GET_SUGG_FROM_POINT_ONLINE, null);
		refreshLayout.setRefreshing(true);

		CrwsAutocomplete.CrwsPointToGlobalListItemParam suggestionsParam = new CrwsAutocomplete.CrwsPointToGlobalListItemParam(param.algId.getTtId(),
				0, point.latitude, point.longitude);

		getTaskHandler().executeTask(TASK_GET_SUGG_FROM_POINT_ONLINE, suggestionsParam, null, true, null);
	}

	/**
	 * Cancels the online search as well, so a late online answer from an earlier mask cannot
	 * replace the new offline result.
	 */
	public final void fetchSuggestions(String mask) {
		getTaskHandler().cancelTask(TASK_GET_SUGG_OFFLINE, null);
		getTaskHandler().cancelTask(TASK_GET_SUGG_ONLINE, null);

		CppAcGetSuggestionsParam suggestionsParam = new CppAcGetSuggestionsParam(param.algId, mask,
				param.isFrom ? (param.isForDepartures ? 2 : 0) : 1, LocPoint.INVALID, 10, "", "", 0);

		getTaskHandler().executeTask(TASK_GET_SUGG_OFFLINE, suggestionsParam, null, true, null);
	}

	/**
	 * Names shorter than 3 characters are not searched and fall back to the start zoom or station,
	 * so "Ab" only stops the spinner. A name starting with the hash prefix has every '#' removed.
	 * A listId of 0 becomes 3 for departures and 0 otherwise.
	 */
	public final void searchTimetableOnline(String name, int listId) {
		getTaskHandler().cancelTask(TASK_GET_SUGG_OFFLINE, null);
		getTaskHandler().cancelTask(TASK_GET_SUGG_ONLINE, null);
		refreshLayout.setRefreshing(true);

		if (name.length() >= 3) {
			if (name.startsWith(CrwsEnums.hashLocPrefix)) {
				name = name.replace("#", "");
			}

			CrwsAutocomplete.CrwsSearchTimetableObjectParam suggestionsParam =
					new CrwsAutocomplete.CrwsSearchTimetableObjectParam(this.param.algId.getTtId(), listId == 0 ? (this.param.isForDepartures ? 3 : 0) : listId, name, 508, 256469, 10);

			getTaskHandler().executeTask(TASK_GET_SUGG_ONLINE, suggestionsParam, null, true, null);
		} else {
			refreshLayout.setRefreshing(false);
			zoomToStartOrFetchStation();
		}
	}

	/**
	 * Only updates the start point. The camera is not moved here.
	 */
	@Override
	public int onLocationResult(LocationResult locationResult, int mode) {
		startPoint = locationResult.getLocation().getLocPoint();
		return 2;
	}

	/**
	 * Adds a pin for each item without one and, when labels are wanted, a label for each
	 * unlabelled item. Markers from earlier results are kept, so the map accumulates pins as the
	 * user pans.
	 */
	public final void refreshMapItems(boolean showLabels) {
		if (map != null) {
			for (Iterator<AcMapItem> iterator = mapItems.i_3(); iterator.hasNext(); ) {
				AcMapItem item = iterator.next();
				if (!shownItems.contains(item)) {
					Marker marker = map.addMarker(pinCache.createMarker(0, flagColor, 0,
							map.getCameraPosition().zoom).position(item.locPoint.toLatLng()).title(item.name));
					shownItems.add(item);
					shownMarkers.add(marker);
				}

				if (showLabels && !labelledItems.contains(item)) {
					Marker marker = map.addMarker(createLabelOptions(CrwsPlaces.CrwsObjectName.getNameWithoutRegion(item.name))
							.position(item.locPoint.toLatLng()).title(item.name));
					labelledItems.add(item);
					labelMarkers.add(marker);
				}
			}
		}
	}

	public void selectMarker(Marker marker) {
		if (marker != null) {
			setSelectedPoint(marker.getPosition(), marker.getTitle());
		} else {
			setSelectedPoint(null, null);
		}
	}

	/**
	 * Builds the selection from a position and a title. With a position but no title, the title
	 * becomes "loc: " plus six-decimal coordinates, for example "loc: 50.087500 14.421000". A null
	 * or 0,0 position makes the selection invalid.
	 */
	public void setSelectedPoint(LatLng position, String title) {
		boolean isValid = false;
		if (title == null) {
			if (position != null) {
				isValid = true;
				title = String.format(Locale.ENGLISH, "loc: %.06f %.06f", position.latitude, position.longitude);
			}
		} else {
			isValid = true;
		}

		if (position == null || (position.latitude == 0 && position.longitude == 0)) {
			position = startPoint != null ? startPoint.toLatLng() : new LatLng(0, 0);
			isValid = false;
		}

		// A my-location flag survives a call with no title, such as selectMarker(null). Every
		// other flag is removed before the new selection.
		if (flagMarker != null) {
			if (flagMarker.getTitle() != null && flagMarker.getTitle().startsWith(getResources().getString(R.string.fj_param_my_location))) {
				if (title != null) {
					flagMarker.remove();
					flagMarker = null;
				}
			} else {
				flagMarker.remove();
				flagMarker = null;
			}
		}

		if (isValid && map != null) {
			// A my-location title adds no flag here; it switches to accuracy 999999, and
			// updateCard then places the flag at the map's current location.
			if (title.startsWith(getResources().getString(R.string.fj_param_my_location))) {
				this.myLocationAccuracy = 999999;
			} else {
				flagOptions = flagOptions.position(position).title(title);
				flagMarker = map.addMarker(flagOptions);
			}
		}

		updateCard(true);
	}

	/**
	 * Shows one of three card states: a selected stop, my location (when the permission is
	 * granted), or hidden. Any running animation is ended first, so that its end listener finishes
	 * before the new state is applied; for a hide animation this sets the card to GONE.
	 */
	public final void updateCard(boolean animated) {
		if (cardAnimator != null) {
			cardAnimator.end();
			cardAnimator = null;
		}

		if (flagMarker != null && flagMarker.isVisible() && myLocationAccuracy == -1) {
			stopTitleView.setText(CrwsObjectName.getNameWithoutRegion(flagMarker.getTitle()));
			if (param.isFrom) iconView.setImageResource(R.drawable.content_ic_direction_border);
			else iconView.setImageResource(R.drawable.content_ic_direction_full);
			cardView.setTranslationY(0);
			if (cardView.getVisibility() != View.VISIBLE) {
				// karta jeste nebyla vybrana
				cardView.setVisibility(View.VISIBLE);
				if (animated) {
					// animujeme pouze pokud je to potreba
					DimensionUtils.onNextLayout(cardView, new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							final int height = cardView.getHeight();
							cardView.setTranslationY(height);
							cardAnimator = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_Y, 0);
							cardAnimator.setDuration(250);
							cardAnimator.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									cardAnimator = null;
								}
							});
							cardAnimator.start();
						}
					});
				}
				keepMarkerAboveCard(flagMarker);
			}
		} else if (myLocationAccuracy != -1 && getLocationHelper().hasLocationPermission(this, false)) {
			GoogleMap map = this.map;
			if (myLocationAccuracy != 999999) {
				// Shows the accuracy in metres, for example "(±12 m)" after the label, except for
				// the 999999 value, which means no figure is shown.
				stopTitleView.setText(getResources().getString(R.string.fj_param_my_location) + " (±" + myLocationAccuracy + " m)");
			} else {
				stopTitleView.setText(getResources().getString(R.string.fj_param_my_location));
			}

			cardView.setTranslationY(0);
			// In my-location mode the flag is created at the map's location dot when no flag
			// exists yet.
			if (flagMarker == null && map != null && map.getMyLocation() != null) {
				flagOptions = flagOptions.position(new LatLng(map.getMyLocation().getLatitude(),
						map.getMyLocation().getLongitude())).title(stopTitleView.getText().toString());
				flagMarker = map.addMarker(flagOptions);
			}

			if (cardView.getVisibility() != View.VISIBLE) {
				// karta jeste nebyla vybrana
				cardView.setVisibility(View.VISIBLE);
				if (animated) {
					// animujeme pouze pokud je to potreba
					DimensionUtils.onNextLayout(cardView, new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							final int height = cardView.getHeight();
							cardView.setTranslationY(height);
							cardAnimator = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_Y, 0);
							cardAnimator.setDuration(250);
							cardAnimator.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									cardAnimator = null;
								}
							});
							cardAnimator.start();
						}
					});
				}
				keepMarkerAboveCard(flagMarker);
			}
		} else {
			if (!animated) {
				// rychle schovat
				cardView.setVisibility(View.GONE);
			} else {
				// animovane schovani
				cardAnimator = ObjectAnimator.ofFloat(cardView, View.TRANSLATION_Y, cardView.getHeight());
				cardAnimator.setDuration(250);
				cardAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						cardView.setTranslationY(0);
						cardView.setVisibility(View.GONE);
						cardAnimator = null;
					}
				});
				cardAnimator.start();
			}
		}
	}

	/**
	 * Pans the map when the marker would sit behind the card. deltaScreen is the distance in
	 * pixels from the marker to the bottom of the visible region, and the method returns early
	 * when it already exceeds the card height (plus largeOffset at zoom 15 or more). Example: card
	 * 200 px, deltaScreen 120, zoom 14, smallOffset 16: the camera centre moves 96 px down, so the
	 * marker ends 216 px above the bottom.
	 */
	public final void keepMarkerAboveCard(final Marker marker) {
		if (marker == null) return;
		if (map == null) return;

		Point southWestBounds = map.getProjection().toScreenLocation(map.getProjection().getVisibleRegion().latLngBounds.southwest);
		final LatLng target = marker.getPosition();
		Point point = map.getProjection().toScreenLocation(target);
		int deltaScreen = southWestBounds.y - point.y;
		if (zoom >= 15) {
			if (deltaScreen > cardView.getHeight() + largeOffset) {
				return;
			}
		} else {
			if (deltaScreen > cardView.getHeight()) {
				return;
			}
		}

		int x = rootContent.getWidth() / 2;
		int y = rootContent.getHeight() / 2 + (cardView.getHeight() - deltaScreen) + (zoom >= 15 ? largeOffset :
				smallOffset);
		Projection projection = map.getProjection();
		LatLng latLng = projection.fromScreenLocation(new Point(x, y));
		final LatLng newTarget = new LatLng(latLng.latitude, latLng.longitude);

		ViewTreeObserver.OnGlobalLayoutListener runnable = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				map.animateCamera(CameraUpdateFactory.newLatLng(newTarget), 500, null);
			}
		};

		// While listenerPending is set, the move is only stored. Otherwise it runs now if a layout
		// has happened, or after the next layout.
		if (listenerPending) {
			AcMapActivity.this.layoutListener = runnable;
		} else {
			AcMapActivity.this.layoutListener = null;
			if (layoutReady) {
				runnable.onGlobalLayout();
			} else {
				DimensionUtils.onNextLayout(rootContent, runnable);
			}
		}
	}

	public final void hideScrimView() {
		scrimView.setVisibility(View.GONE);
	}

	/**
	 * Also stops the spinner, because the scrim is removed only once the map has loaded.
	 */
	public final void fadeOutScrim() {
		refreshLayout.setRefreshing(false);
		scrimView.animate().alpha(0).setDuration(100).withEndAction(new Runnable() {
			@Override
			public void run() {
				hideScrimView();
			}
		}).start();
	}

	/**
	 * Ignores untitled markers and the my-location flag. Any other marker, including a label,
	 * leaves my-location mode and becomes the selection. Returning true suppresses the map's
	 * default info window and camera move.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.getTitle() != null && !marker.getTitle().startsWith(getResources().getString(R.string.fj_param_my_location))) {
			myLocationAccuracy = -1;
			selectMarker(marker);
		}
		return true;
	}

	/**
	 * Clears the flag and my-location mode, then treats a tap near the location dot as a
	 * my-location pick. Otherwise it clears the selection.
	 */
	@Override
	public void onMapClick(LatLng point) {
		boolean selected = false;
		myLocationAccuracy = -1;
		if (flagMarker != null) {
			flagMarker.remove();
			flagMarker = null;
		}

		if (getLocationHelper().hasLocationPermission(this, false) && param.isFrom && !param.isForDepartures && param.canShowMyLoc) {
			if (map.getMyLocation() != null) {
				Projection projection = map.getProjection();
				Point locationPosition = projection.toScreenLocation(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()));
				Point clickPosition = projection.toScreenLocation(point);
				// A square hit area of half-width zoom*3 pixels; at zoom 15 a tap within 45 px of
				// the dot on both axes counts.
				float tolerance = zoom * 3;
				if (clickPosition.x > locationPosition.x - tolerance && clickPosition.x < locationPosition.x + tolerance &&
						clickPosition.y > locationPosition.y - tolerance && clickPosition.y < locationPosition.y + tolerance) {
					myLocationAccuracy = (int) map.getMyLocation().getAccuracy();
					// Runs with the accuracy already set, so updateCard takes the my-location
					// branch and may already add the flag. The following lines then only move it
					// to the dot.
					selectMarker(null);
					if (flagMarker != null && flagMarker.isVisible()) {
						flagMarker.setPosition(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()));
					} else {
						flagOptions = flagOptions.position(new LatLng(map.getMyLocation().getLatitude(),
								map.getMyLocation().getLongitude())).title(stopTitleView.getText().toString());
						flagMarker = map.addMarker(flagOptions);
					}
					updateCard(true);
					selected = true;
				}
			}

			if (!selected) selectMarker(null);
		} else selectMarker(null);
	}

	@Override
	public void onMapLongClick(LatLng point) {
		// Not available for departures. Otherwise it leaves my-location mode and asks the online
		// service for the nearest object.
		if (param.isForDepartures) return;
		myLocationAccuracy = -1;
		fetchSuggestionsAtPoint(point);
	}

	/**
	 * 15.5 for timetable type 4, otherwise 13.5. Both are at least 13, so map objects load after
	 * the camera zooms there.
	 */
	public final float getStartZoom() {
		return ttInfo != null && ttInfo.getType() == 4 ? 15.5f : 13.5f;
	}

	public final void zoomToStart() {
		animateToStart(getStartZoom());
	}

	/**
	 * Does nothing without a valid start point or a map. cameraMoved allows the later zoomed-out
	 * toast.
	 */
	public final void animateToStart(float zoom) {
		if (startPoint.isValid() && map != null) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(startPoint.getLatitude(), startPoint.getLongitude()), zoom), 500, null);
			cameraMoved = true;
		}
	}

	/**
	 * Zooms to the start only when it is valid, inside the timetable bounds (or no valid bounds
	 * are known), and in from or departures mode. In "to" mode it always looks up the most-used
	 * station instead.
	 */
	public final void zoomToStartOrFetchStation() {
		if (startPoint.isValid() && (ttInfo == null || !ttInfo.getLocBound().isValid() || ttInfo.getLocBound().contains(startPoint)) && (param.isFrom || param.isForDepartures)) {
			zoomToStart();
		} else fetchMostUsedStations();
	}

	/**
	 * Each coordinate falls back separately to the item's own coordinate when the timetable value
	 * is 0 or NaN. A false result lets the caller choose a fallback.
	 */
	public final boolean moveToTimetableObject(CrwsPlaces.CrwsTimetableObjectInfo item) {
		if (!item.hasValidTimetableCoor() && !item.getItem().hasValidCoords()) return false;
		if (map == null) return false;
		double lat = item.getCoorX() == 0 || Double.isNaN(item.getCoorX()) ? item.getItem().getCoorX() : item.getCoorX();
		double lng = item.getCoorY() == 0 || Double.isNaN(item.getCoorY()) ? item.getItem().getCoorY() : item.getCoorY();
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), getStartZoom()), 500, null);
		cameraMoved = true;
		return true;
	}

	/**
	 * Recentres on the marker at the current zoom rather than the start zoom.
	 */
	public final boolean moveToMarker(Marker marker) {
		if (marker == null || map == null) return false;

		map.animateCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(marker.getPosition().latitude, marker.getPosition().longitude),
				zoom), 500, null);
		cameraMoved = true;
		return true;
	}

	/**
	 * Prefers the suggestion's bounds, widened and fitted with 30 px padding. Otherwise it uses
	 * its point at the start zoom, skipping a zero point. Returns false for null or when neither
	 * is usable.
	 */
	public final boolean moveToSuggestion(CppAcSuggestion item) {
		if (item == null) return false;
		if (item.getLocBounds().isValid() && map != null) {
			LatLngBounds mapBounds = item.getLocBounds().toLatLngBounds();
			LocBounds extendedBounds = new LocBounds(
					mapBounds,
					0.0068558f
			);
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(extendedBounds.toLatLngBounds(), 30), 500, null);
			cameraMoved = true;
			return true;
		} else if (item.getLocPoint().isValid() && !item.getLocPoint().isZero() && map != null) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(
					item.getLocPoint().toLatLng(),
					getStartZoom()), 500, null);
			cameraMoved = true;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Keeps visibleBounds and zoom current. Object queries run on every change at zoom 13 or
		// more.
		LatLngBounds mapBounds = map.getProjection().getVisibleRegion().latLngBounds;
		visibleBounds = new LocBounds(mapBounds);
		float oldZoom = this.zoom;
		this.zoom = cameraPosition.zoom;

		if (zoom >= 13) fetchMapObjects();

		// The integer-zoom check skips the initial zoom 6 set in onMapReady, and the toast needs
		// an earlier programmatic camera move.
		if (zoom < 13 && !tooMuchShown && cameraMoved && (int) map.getCameraPosition().zoom != 6) {
			toast = createToast(this, R.string.acmap_too_much_sugs, Toast.LENGTH_LONG);
			toast.show();
			tooMuchShown = true;
		}

		// Visibility changes only when a threshold is crossed. Going from 16 to 12 hides both pins
		// and labels, and going from 12 to 15.5 shows both.
		if (zoom < 13 && oldZoom >= 13) {
			for (Iterator iterator = shownMarkers.iterator(); iterator.hasNext(); ) {
				Marker marker = (Marker) iterator.next();
				marker.setVisible(false);
			}
		}

		if (zoom < 15 && oldZoom >= 15) {
			for (Iterator iterator = labelMarkers.iterator(); iterator.hasNext(); ) {
				Marker marker = (Marker) iterator.next();
				marker.setVisible(false);
			}
		}

		if (zoom >= 13 && oldZoom < 13) {
			for (Iterator iterator = shownMarkers.iterator(); iterator.hasNext(); ) {
				Marker marker = (Marker) iterator.next();
				marker.setVisible(true);
			}

			// Zooming back in to 13 or more cancels the "too many" toast if it is still showing.
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
		}

		if (zoom >= 15 && oldZoom < 15) {
			for (Iterator iterator = labelMarkers.iterator(); iterator.hasNext(); ) {
				Marker marker = (Marker) iterator.next();
				marker.setVisible(true);
			}
		}
	}

	/**
	 * Runs one poll at once, and each run schedules the next one. stopPolling removes the pending
	 * run.
	 */
	public void startPolling() {
		locationPoller.run();
	}

	public void stopPolling() {
		handler.removeCallbacks(locationPoller);
	}

	/**
	 * While the card shows my location, it copies the map's current accuracy into the card. The
	 * catch schedules the next run before rethrowing, so the loop continues after an exception.
	 */
	public Runnable locationPoller = new Runnable() {
		@Override
		public void run() {
			try {
				if (map != null) {
					if (getLocationHelper().hasLocationPermission(AcMapActivity.this, false)) {
						Location currentLocation = map.getMyLocation();
						if (currentLocation != null && cardView.getVisibility() == View.VISIBLE && stopTitleView.getText().toString()
								.startsWith(getResources().getString(R.string.fj_param_my_location))) {
							AcMapActivity.this.myLocationAccuracy = (int) currentLocation.getAccuracy();
							updateCard(true);
						}
					}
				}
			} catch (Throwable t) {
				if (map == null) {
					handler.postDelayed(locationPoller, shortPollDelay);
				} else {
					handler.postDelayed(locationPoller, longPollDelay);
				}

				throw t;
			}

			if (map == null) {
				handler.postDelayed(locationPoller, shortPollDelay);
			} else {
				handler.postDelayed(locationPoller, longPollDelay);
			}
		}
	};

	/**
	 * Acts only while the card shows my location, moving or creating the flag at the new fix.
	 */
	public final void updateMyLocationMarker(GoogleMap map, Location myLocation) {
		if (cardView.getVisibility() == View.VISIBLE && stopTitleView.getText().toString()
				.startsWith(getResources().getString(R.string.fj_param_my_location))) {
			if (flagMarker != null && flagMarker.isVisible()) flagMarker.setPosition(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
			else {
				flagOptions = flagOptions.position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())).title(stopTitleView.getText().toString());
				flagMarker = map.addMarker(flagOptions);
			}
		}
	}

	@Override
	public void onTaskCompleted(String taskName, TaskResult taskResult, Bundle extra) {
		// Deduplicates map objects within EPSILON. A city object removes nearby non-city items and
		// is still added, while a non-city object is skipped if anything lies nearby. So a stop
		// followed by a city at the same place keeps only the city, and the reverse order also
		// keeps only the city.
		if (taskName.equals(TASK_GET_MAP_OBJECTS_OFFLINE)) {
			if (taskResult.isValidResult()) {
				CppAcMapGetObjectsResult mapResult = (CppAcMapGetObjectsResult) taskResult;
				List<AcMapItem> mapItems = new ArrayList<>();
				for (Iterator<CppAcMapObject> iterator = mapResult.getObjects().i_3(); iterator.hasNext(); ) {
					CppAcMapObject object = iterator.next();

					if (!object.getLocPoint().isZero()) {
						boolean alreadyInArray = false;
						Iterator<AcMapItem> arrayIterator = mapItems.iterator();
						while (arrayIterator.hasNext()) {
							AcMapItem existingItem = arrayIterator.next();
							if (TimeFormat.distance(object.getLocPoint().getLatitude(), object.getLocPoint().getLongitude(), existingItem.locPoint.getLatitude(), existingItem.locPoint.getLongitude()) <= EPSILON) {
								if (object.isFromCity()) {
									if (!existingItem.isFromCity) {
										arrayIterator.remove();
									}
								} else alreadyInArray = true;
							}
						}

						if (!alreadyInArray) {
							// An empty country, or a district that the flags mark as absent or
							// that is empty, is passed as null to createCompoundName.
							String country = object.getCountry().isEmpty() ? null : object.getCountry();
							String district = !CppAcAlgClasses.hasDistrict(object.getFlags()) || object.getDistrict().isEmpty() ?
									null : object.getDistrict();
							mapItems.add(new AcMapItem(
									CrwsObjectName.createCompoundName(object.getName(), country, district,
											String.valueOf(object.getListId())),
									object.getLocPoint(), object.isFromCity()));
						}
					}
				}

				// Replaces the item list. Only new items get markers, and labels only at zoom 15
				// or more.
				this.mapItems = ImmutableList.o(mapItems);
				refreshMapItems(zoom >= 15);
				// Reselects the current stop flag so the card stays in step. A my-location flag is
				// passed as null, which keeps it in place.
				selectMarker(flagMarker != null && !flagMarker.getTitle().startsWith(getResources().getString(R.string.fj_param_my_location)) ?
						flagMarker : null);
			}
		} else if (taskName.equals(TASK_GET_SUGG_OFFLINE)) {
			if (!taskResult.isValidResult()) {
				// An offline failure goes straight to the online search with the same mask and
				// list id.
				searchTimetableOnline(CrwsObjectName.getNameWithCountryAndRegionShortcuts(param.defMask), CrwsObjectName.getListId(param.defMask));
			} else {
				CppAcGetSuggestionsResult suggestionsResult = (CppAcGetSuggestionsResult) taskResult;

				CppAcSuggestion foundStation = null;
				List mostExactStations = new ArrayList();

				for (Iterator iterator = suggestionsResult.getSuggestions().i_3();
					 iterator.hasNext(); ) {
					CppAcSuggestion suggestion = (CppAcSuggestion) iterator.next();
					if (suggestion.getLocPoint() != null && !suggestion.getLocPoint().isZero()) {
						// Candidates need a non-zero point and the mask's list id, or any list id
						// when the mask's list id is 0.
						if (suggestion.getListId() == CrwsObjectName.getListId(param.defMask) || CrwsObjectName.getListId(param.defMask) == 0) {
							mostExactStations.add(suggestion);
						}
					}
				}

				if (mostExactStations.size() > 0) {
					Iterator iterator = mostExactStations.iterator();
					while (iterator.hasNext()) {
						CppAcSuggestion object = (CppAcSuggestion) iterator.next();
						// Prefers an exact match: the same name ignoring case and region suffix,
						// and the same country and region shortcuts. Otherwise the first candidate
						// wins.
						if (object.getName().toLowerCase(Locale.getDefault()).equals(CrwsObjectName.getNameWithoutRegion(param.defMask).toLowerCase(Locale.getDefault())) &&
								CrwsObjectName.createCountryAndRegionShortcuts(getBaseContext(), object.getFlags(), object.getCountry(), object.getDistrict())
										.equals(CrwsObjectName.getCountryAndRegionShortcuts(param.defMask))) {
							foundStation = object;
							break;
						}
					}
				}

				if (foundStation == null && mostExactStations.size() > 0) {
					foundStation = (CppAcSuggestion) mostExactStations.get(0);
				}

				if (foundStation != null) {
					String country = foundStation.getCountry().isEmpty() ? null : foundStation.getCountry();
					String district = !CppAcAlgClasses.hasDistrict(foundStation.getFlags()) || foundStation.getDistrict().isEmpty() ?
							null : foundStation.getDistrict();
					setSelectedPoint(foundStation.getLocPoint().toLatLng(),
							CrwsObjectName.createCompoundName(foundStation.getName(), country, district, String.valueOf(foundStation.getListId())));
				}

				// When nothing was found or the camera cannot move to it, the online search gets a
				// chance.
				if (foundStation == null || !moveToSuggestion(foundStation)) {
					searchTimetableOnline(CrwsObjectName.getNameWithCountryAndRegionShortcuts(param.defMask), CrwsObjectName.getListId(param.defMask));
				}
			}
		} else if (taskName.equals(TASK_GET_SUGG_ONLINE)) {
			if (taskResult.isValidResult()) {
				refreshLayout.setRefreshing(false);
				CrwsAutocomplete.CrwsSearchTimetableObjectResult objectResult = (CrwsAutocomplete.CrwsSearchTimetableObjectResult) taskResult;

				CrwsPlaces.CrwsTimetableObjectInfo foundStation = null;
				for (Iterator iterator = objectResult.getItems().i_3(); iterator.hasNext(); ) {
					CrwsPlaces.CrwsTimetableObjectInfo directInfo = (CrwsPlaces.CrwsTimetableObjectInfo) iterator.next();
					// Prefers the item whose name equals the searched mask, then the first item.
					// An item with no valid coordinates counts as not found.
					if (directInfo.getItem().getName().equals(objectResult.getParam().getMask())) {
						foundStation = directInfo;
						break;
					}
				}

				if (foundStation == null && objectResult.getItems().size() > 0) {
					foundStation = objectResult.getItems().get(0);
				}

				if (foundStation != null && !foundStation.hasValidTimetableCoor() && !foundStation.getItem().hasValidCoords()) {
					foundStation = null;
				}

				if (foundStation != null) {
					double lat = foundStation.getCoorX() == 0 || Double.isNaN(foundStation.getCoorX())
							? foundStation.getItem().getCoorX() : foundStation.getCoorX();
					double lng = foundStation.getCoorY() == 0 || Double.isNaN(foundStation.getCoorY())
							? foundStation.getItem().getCoorY() : foundStation.getCoorY();
					// A hash-prefixed default mask stands for my location. The point is then
					// titled with the my-location label, and setSelectedPoint switches to
					// my-location mode.
					String mask = param.defMask.startsWith(CrwsEnums.hashLocPrefix) ? "#" + foundStation.getItem().getName() : "";
					if (mask.startsWith(CrwsEnums.hashLocPrefix)) {
						String loc = getResources().getString(R.string.fj_param_my_location);
						if (this.myLocationAccuracy != -1) loc += " (±" + this.myLocationAccuracy + " m)";
						setSelectedPoint(new LatLng(lat, lng), loc);
					} else {
						setSelectedPoint(new LatLng(lat, lng), CrwsObjectName.createCompoundName(foundStation.getItem().getName(),
								null, null, String.valueOf(foundStation.getItem().getListId())));
					}
				}

				// When nothing usable was found, the camera falls back to the start or the
				// most-used station and a toast names the missing object.
				if (foundStation == null || !moveToTimetableObject(foundStation)) {
					zoomToStartOrFetchStation();
					createTextToast(this, getBaseContext().getString(R.string.acmap_object_position_not_found,
							CrwsObjectName.getNameWithoutRegion(param.defMask)), Toast.LENGTH_LONG).show();
				}
			} else {
				// On failure the spinner stops, the error is shown and the camera falls back to
				// the start or the most-used station.
				refreshLayout.setRefreshing(false);
				showToast(taskResult.getError().getMsg(appContext), Toast.LENGTH_SHORT);
				zoomToStartOrFetchStation();
			}
		} else if (taskName.equals(TASK_GET_MOST_USED_STATION_OFFLINE)) {
			if (taskResult.isValidResult()) {
				CppAcGetSuggestionsResult suggestionsResult = (CppAcGetSuggestionsResult) taskResult;

				CppAcSuggestion item = null;
				for (Iterator iterator = suggestionsResult.getSuggestions().i_3(); iterator.hasNext(); ) {
					CppAcSuggestion object = (CppAcSuggestion) iterator.next();
					// The first suggestion with a valid point is used. A null item makes
					// moveToSuggestion return false, which falls back to the start zoom.
					if (object.getLocPoint().isValid()) {
						item = object;
						break;
					}
				}

				if (!moveToSuggestion(item)) {
					zoomToStart();
				}
			} else {
				zoomToStart();
			}
		} else if (taskName.equals(TASK_GET_SUGG_FROM_POINT_ONLINE)) {
			if (taskResult.isValidResult()) {
				CrwsAutocomplete.CrwsPointToGlobalListItemResult pointResult = (CrwsAutocomplete.CrwsPointToGlobalListItemResult) taskResult;
				CrwsPlaces.CrwsGlobalListItemInfo item = pointResult.getItem();
				// A found item becomes the selection, titled with a compound name without country
				// or district. No item shows a "no stops" toast. The spinner is cleared in every
				// case.
				if (item != null) {
					setSelectedPoint(new LatLng(item.getCoorX(), item.getCoorY()),
							CrwsObjectName.createCompoundName(item.getName(), null, null, String.valueOf(item.getListId())));
				} else {
					createToast(this, R.string.acmap_no_stops_found, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				showToast(taskResult.getError().getMsg(appContext),
						Toast.LENGTH_SHORT);
			}

			refreshLayout.setRefreshing(false);
		}
	}

	public final View.OnClickListener chooseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Returns the card text as the name in my-location mode, otherwise the flag title.
			// Coordinates come from the last fix only in my-location mode with a valid fix, and
			// are 0 otherwise.
			LocPointEx myLoc = getLocationHelper().getLastLocPointEx(AcMapActivity.this);
			ActivityResults.finishWithParcelable(AcMapActivity.this, Activity.RESULT_OK, new AcMapActivityResult(
					param, new CrwsObjectName(stopTitleView.getText().toString()
					.startsWith(getResources().getString(R.string.fj_param_my_location)) ?
					stopTitleView.getText().toString() :
					flagMarker.getTitle(), false), myLocationAccuracy != -1 && myLoc.isValid()
					? myLoc.getLocPoint().getLatitude() : 0, myLocationAccuracy != -1 && myLoc.isValid()
					? myLoc.getLocPoint().getLongitude() : 0
			));
			finish();
		}
	};

	/**
	 * Tapping the card recentres the map on the selected flag.
	 */
	public final View.OnClickListener cardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			moveToMarker(flagMarker);
		}
	};

	/**
	 * Puts the parameter under EXTRA_PARAM, where onCreate looks for it. Without it, the activity
	 * finishes at once.
	 */
	public static Intent createIntent(Context context, AcMapActivityParam param) {
		return new Intent(context, AcMapActivity.class).putExtra(EXTRA_PARAM,
				param);
	}
}
