/*
 * Shows a timetable button above a scrolling screen and, on tap, slides down a list of timetables
 * for the user to pick from. Each time the list opens, it is rebuilt from the engine's data file
 * using the current location and the recent timetable ids. It is also rebuilt when the location
 * changes, or when the selected id changes while the list is open. The host scroll view comes from
 * the parent fragment or, failing that, the activity; its scrolling hides and shows the button
 * bar, and it is itself hidden while the list is open. Two animator fields keep bar animations and
 * list slides apart. The open state and the list's scroll position survive recreation through
 * SavedState.
 */
package cz.welnorex.jizdnirady.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivity;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.cpp.CppDataFileClasses;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.view.CustomListView;
import cz.welnorex.jizdnirady.lib.view.CustomScrollView;
import cz.welnorex.jizdnirady.lib.view.PaddingCallback;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import q7.BackPressHandler;
import fragments.BaseFragment;

import collect.ImmutableList;

import location.Navigator;
import location.NavigatorHost;

import app.util.DimensionUtils;
import app.util.ObjectUtils;

public class TtsSelectorFragment extends BaseFragment implements BackPressHandler, AdapterView.OnItemClickListener
{
	/**
	 * Bundle key under which onSaveInstanceState stores the SavedState that onViewCreated reads
	 * back.
	 */
	public static final String SAVED_STATE_KEY = "TtsSelectorFragment";

	// views
	private TextView buttonView;
	private ImageView arrowIcon;
	private CustomListView listView;
	private TtsListAdapter adapter;
	private View rootView;
	private View shadowView;
	private View dividerView;

	// data
	private ImmutableList items = ImmutableList.empty();

	/**
	 * Id of the chosen timetable, set by ttChangeListener; getView compares it to each row's id,
	 * ignoring case, to mark the selected row.
	 */
	private String selectedTtId = "";

	private CommonApplication appState;
	private Navigator dataSource;
	/**
	 * The theme's primary_color attribute, resolved once in onViewCreated and used as the text
	 * color of rows that are not selected.
	 */
	private TypedValue primaryColorValue;
	/**
	 * Bar show/hide animation started by scrolling; while it is non-null, a second hide cannot
	 * start.
	 */
	private Animator pendingAnimator;
	/**
	 * List slide animation; setListVisible ends it before any new transition, so its end
	 * callback's visibility changes land first.
	 */
	private Animator currentAnimator;

	public static TtsSelectorFragment newInstance()
	{
		return new TtsSelectorFragment();
	}

	@Override
	public boolean onBackPressed()
	{
		// Back closes an open list with animation and consumes the event; otherwise it returns
		// false so the next handler gets it.
		if (listView.getVisibility() == View.VISIBLE) {
			setListVisible(false, true);
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View r = inflater.inflate(R.layout.tts_selector_fragment, container, false);
		rootView = r.findViewById(R.id.root_tts);
		buttonView = (TextView)r.findViewById(R.id.btn_tts);
		arrowIcon = (ImageView)r.findViewById(R.id.icon_tts);
		shadowView = r.findViewById(R.id.shadow_tts);
		listView = (CustomListView)r.findViewById(R.id.list_tts);
		dividerView = r.findViewById(R.id.divider_tts);
		return r;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		((BaseActivity)getActivity()).removeListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// Adapter positions exclude list header views, so the header count is subtracted: with one
		// header, a tap at position 3 reads item 2.
		ListItem i = adapter.getItem(position - listView.getHeaderViewsCount());
		// Separators are already disabled in isEnabled, and this type check also keeps the cast
		// below from failing on them.
		if (i.getItemType() == ListItem.TYPE_TT) {
			ItemTt it = (ItemTt)i;
			appState.getCommonDb().setTtId(it.ttInfo.getId(), it.ttInfo.getType());
			setListVisible(false, true);
			appState.getEngineHolder().logEvent("TimetableSelect", "TimetableSelect", "OnTap", it.ttInfo.getId(), 0);
		}
	}

	public void openTimetableSelect()
	{
		// Before the fragment is ready, the call is queued to rerun once it is, so screen tracking
		// is not skipped.
		if (isReady() == false) {
			runWhenReady(new Runnable() {
				@Override
				public void run()
				{
					openTimetableSelect();
				}
			});
			return;
		}

		appState.getEngineHolder().trackScreen(getActivity(), "TimetableSelect");
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Codes: 2 means the list is open, 0 means the bar is shown with the list closed, 1 means
		// the bar is scrolled away; onViewCreated restores by the same codes.
		int visibilityState;
		if (listView.getVisibility() == View.VISIBLE) {
			visibilityState = 2;
		}
		else {
			if (rootView.getVisibility() == View.VISIBLE) {
				visibilityState = 0;
			}
			else {
				visibilityState = 1;
			}
		}
		// The first visible row is saved so that an open list can be scrolled back to it after
		// recreation.
		outState.putParcelable(SAVED_STATE_KEY, new SavedState(visibilityState, listView.getFirstVisiblePosition()));
	}

	private final CommonDb.CombIdReceiver ttChangeListener = new CommonDb.CombIdReceiver()
	{
		@Override
		public void onCombIdReceived(String ttId)
		{
			// Stored before the rebuild below, so rows drawn afterwards put the check mark on the
			// new id.
			selectedTtId = ttId;
			CppDataFileClasses.CppDataFile dataFile = appState.getCppEngine().getDataFile();
			if (dataFile != null) {
				CppDataFileClasses.CppTtInfo ttInfo = dataFile.getTtInfo(ttId);
				if (ttInfo != null) {
					buttonView.setText(ttInfo.getLocalizedName(getActivity().getBaseContext()));
				}
				else {
					// With an unknown id, or with no data file at all, the button falls back to
					// the no-timetable text.
					buttonView.setText(R.string.tt_selector_no_timetable_selected);
				}
			}
			else {
				buttonView.setText(R.string.tt_selector_no_timetable_selected);
			}

			// Rebuilt only while the list is open; a closed list is rebuilt anyway when
			// setListVisible opens it.
			if (listView.getVisibility() == View.VISIBLE && dataFile != null) {
				CppDataFileClasses.CppTtLists ttLists = dataFile.createTtLists(dataSource.getCurrentLocation(getActivity()), appState.getCommonDb().getRecentTtIds());
				buildItems(ttLists);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private final CommonDb.LocationChangeListener locationChangeListener = new CommonDb.LocationChangeListener()
	{
		@Override
		public void onLocationChanged()
		{
			LocPoint location = dataSource.getCurrentLocation(getActivity());
			CppDataFileClasses.CppDataFile dataFile = appState.getCppEngine().getDataFile();
			// Without a data file, the list keeps its previous items.
			if (dataFile != null) {
				CppDataFileClasses.CppTtLists paired = dataFile.createTtLists(location, appState.getCommonDb().getRecentTtIds());
				buildItems(paired);
				adapter.notifyDataSetChanged();
			}
		}
	};

	public void setListVisible(final boolean visible, boolean animated)
	{
		if (currentAnimator != null) {
			// Ending a running slide jumps it to its end and fires its listener, so visibility and
			// arrow are settled before the checks below.
			currentAnimator.end();
			currentAnimator = null;
		}
		// Each branch acts only on a real change; opening an open list or closing a closed one
		// does nothing beyond ending the animator.
		if (visible == true && listView.getVisibility() != View.VISIBLE) {
			LocPoint location = dataSource.getCurrentLocation(getActivity());
			CppDataFileClasses.CppDataFile dataFile = appState.getCppEngine().getDataFile();
			if (dataFile != null) {
				CppDataFileClasses.CppTtLists paired = dataFile.createTtLists(location, appState.getCommonDb().getRecentTtIds());
				buildItems(paired);
				adapter.notifyDataSetChanged();
			}
			// The bar may have been scrolled away, so its visibility and translations are reset
			// before the list drops down below it.
			rootView.setVisibility(View.VISIBLE);
			rootView.setTranslationY(0);
			shadowView.setTranslationY(0);
			listView.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);

			openTimetableSelect();

			if (animated == false) {
				listView.setTranslationY(0);
				// Without animation, the host scroll view is hidden at once and the arrow points
				// up straight away.
				getScrollViewHost().getScrollView().setVisibility(View.GONE);
				arrowIcon.setImageResource(R.drawable.content_ic_arrow_up);
			}
			else {
				// The list has only just become visible and has no measured height yet, so the
				// slide waits for layout. It then starts at minus the height, fully above its
				// place, and moves to 0 over 250 ms.
				DimensionUtils.runOnLayout(listView, new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						int h = listView.getHeight();
						listView.setTranslationY(-h);
						currentAnimator = ObjectAnimator.ofFloat(listView, View.TRANSLATION_Y, 0);
						currentAnimator.setDuration(250);
						currentAnimator.addListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd(Animator animation)
							{
								super.onAnimationEnd(animation);
								// The fragment may lose its host before the slide ends, so the
								// host is checked before its scroll view is hidden.
								if (getScrollViewHost() != null) {
									getScrollViewHost().getScrollView().setVisibility(View.GONE);
								}
								arrowIcon.setImageResource(R.drawable.content_ic_arrow_up);
								currentAnimator = null;
							}
						});
						currentAnimator.start();
					}
				});
			}
		}
		else if (visible == false && listView.getVisibility() == View.VISIBLE) {
			// The scroll view is shown first so that content is visible under the list while it
			// slides away.
			getScrollViewHost().getScrollView().setVisibility(View.VISIBLE);
			if (animated == false) {
				listView.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
				arrowIcon.setImageResource(R.drawable.content_ic_arrow_down);
				listView.setSelectionFromTop(0, 0);
			}
			else {
				// Slides up by the list's own height and then hides the list and divider; a 600 px
				// list moves from 0 to -600.
				int h = listView.getHeight();
				currentAnimator = ObjectAnimator.ofFloat(listView, View.TRANSLATION_Y, -h);
				currentAnimator.setDuration(250);
				currentAnimator.addListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						super.onAnimationEnd(animation);
						listView.setVisibility(View.GONE);
						dividerView.setVisibility(View.GONE);
						arrowIcon.setImageResource(R.drawable.content_ic_arrow_down);
						currentAnimator = null;
					}
				});
				currentAnimator.start();
				// Scrolls the list back to its top so the next open starts at the first row.
				listView.setSelectionFromTop(0, 0);
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Both listeners live from onStart to onStop, so no rebuilds reach the list while the
		// fragment is stopped.
		ttChangeListener.register(getActivity(), true);
		locationChangeListener.register(getActivity(), false);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		ttChangeListener.unregister(getActivity());
		locationChangeListener.unregister(getActivity());
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		pendingAnimator = null;
		currentAnimator = null;
		appState = CommonApplication.getInstance();
		dataSource = ((NavigatorHost)getActivity()).getNavigator();
		adapter = new TtsListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Scroll offset past which the bar hides and below which it reappears.
		final int paddingTop = getResources().getDimensionPixelOffset(R.dimen.line_height_normal);
		// Distance the bar and its shadow move up when hidden.
		final int buttonHeight = getResources().getDimensionPixelOffset(R.dimen.line_height_large);
		primaryColorValue = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.primary_color, primaryColorValue, true);
		getScrollViewHost().getScrollView().setOnScrollChangedListener(new PaddingCallback()
		{
			@Override
			public void onPaddingChanged(int l, int t, int oldl, int oldt)
			{
				// Hides the bar when scrolling down past the threshold while it is shown and no
				// bar animation runs. For example, with a 48 px threshold, a top moving from 40 to
				// 60 starts the 120 ms hide.
				if (oldt < t && t > paddingTop && rootView.getVisibility() == View.VISIBLE && pendingAnimator == null) {
					// schovaj
					AnimatorSet aset = new AnimatorSet();
					aset.playTogether(
							ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y, -buttonHeight),
							ObjectAnimator.ofFloat(shadowView, View.TRANSLATION_Y, -buttonHeight));
					aset.setDuration(120);
					aset.addListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(Animator animation)
						{
							super.onAnimationEnd(animation);
							// Set to GONE only after the slide, so the bar stays drawn while it
							// moves out.
							rootView.setVisibility(View.GONE);
							pendingAnimator = null;
						}
					});
					pendingAnimator = aset;
					aset.start();
				}
				else if (oldt > t && t < paddingTop && rootView.getVisibility() != View.VISIBLE) {
					// ukaz
					if (pendingAnimator != null) {
						// A running hide is ended first: its end callback sets GONE, so letting it
						// finish later would undo this show.
						pendingAnimator.end();
						pendingAnimator = null;
					}
					rootView.setVisibility(View.VISIBLE);
					AnimatorSet aset = new AnimatorSet();
					aset.playTogether(ObjectAnimator.ofFloat(rootView, View.TRANSLATION_Y, 0), ObjectAnimator.ofFloat(shadowView, View.TRANSLATION_Y, 0));
					aset.setDuration(120);
					aset.addListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(Animator animation)
						{
							super.onAnimationEnd(animation);
							pendingAnimator = null;
						}
					});
					pendingAnimator = aset;
					aset.start();
				}
			}
		});
		buttonView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button toggles the list, always with animation.
				setListVisible(listView.getVisibility() != View.VISIBLE, true);
			}
		});
		((BaseActivity)getActivity()).moveListenerToTop(this);

		if (savedInstanceState != null)
		{
			final SavedState state = (SavedState) savedInstanceState.getParcelable(SAVED_STATE_KEY);
			switch (state.visibilityState)
			{
				case 0:
					// Case 0 restores the plain layout, with the bar in place and the list closed.
					rootView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);
					rootView.setTranslationY(0);
					shadowView.setTranslationY(0);
					break;
				case 1:
					rootView.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);
					rootView.setTranslationY(0);
					// The shadow stays raised by the bar height, matching where a scroll-hide
					// leaves it.
					shadowView.setTranslationY(-buttonHeight);
					break;
				case 2:
					// Opened without animation while the view is rebuilt; the saved scroll is
					// posted so it applies after the list has laid out its items.
					setListVisible(true, false);
					listView.post(new Runnable()
					{
						@Override
						public void run()
						{
							listView.setSelectionFromTop(state.scrollPosition, 0);
						}
					});
					break;
			}
		}
	}

	/**
	 * Flattens the three sections into one row list. For example, 2 primary, 1 last-city and 3
	 * other timetables give tt, tt, separator, tt, separator, tt, tt, tt. A separator is added
	 * only when primary rows exist, so with no primary rows the last-city and other rows run
	 * together.
	 */
	private void buildItems(CppDataFileClasses.CppTtLists ttLists)
	{
		ImmutableList.ZoneListBuilder all = ImmutableList.builder();
		for (CppDataFileClasses.CppTtInfo r : ttLists.ttInfosPrimary) {
			all.add(new ItemTt(r, ItemTt.TT_SECTION_PRIMARY));
		}
		if (ttLists.ttInfosLastCities.size() > 0) {
			if (ttLists.ttInfosPrimary.size() > 0) {
				all.add(new ItemSeparator());
			}
			for (CppDataFileClasses.CppTtInfo r : ttLists.ttInfosLastCities) {
				all.add(new ItemTt(r, ItemTt.TT_SECTION_LAST_CITIES));
			}
		}
		if (ttLists.ttInfosRest.size() > 0) {
			if (ttLists.ttInfosPrimary.size() > 0) {
				all.add(new ItemSeparator());
			}
			for (CppDataFileClasses.CppTtInfo r : ttLists.ttInfosRest) {
				all.add(new ItemTt(r, ItemTt.TT_SECTION_REST));
			}
		}
		items = all.build();
	}

	private class TtsListAdapter extends BaseAdapter
	{
		private final LayoutInflater inflater;

		public TtsListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public ListItem getItem(int position)
		{
			return (ListItem)items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public int getViewTypeCount()
		{
			// Two view types keep recycled separator views from being handed to timetable rows,
			// and the other way round.
			return ListItem.TYPES_COUNT;
		}

		@Override
		public int getItemViewType(int position)
		{
			ListItem li = getItem(position);
			return li.getItemType();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ListItem li = getItem(position);
			if (li.getItemType() == ListItem.TYPE_SEPARATOR) {
				if (convertView == null) {
					// A separator view is reused as it is, since it shows no data.
					convertView = inflater.inflate(R.layout.divider_hor_thin, parent, false);
				}
				return convertView;
			}
			else {
				ViewHolder holder;
				// New row views get a ViewHolder in their tag; recycled views reuse theirs, which
				// avoids repeated findViewById calls.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.tts_list_item, parent, false);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				}
				else {
					holder = (ViewHolder)convertView.getTag();
				}

				ItemTt tt = (ItemTt)li;
				CppDataFileClasses.CppTtInfo ttInfo = tt.ttInfo;

				String ttName = ttInfo.getLocalizedName(getActivity().getBaseContext());

				// Primary rows with a valid location bound get the my-location suffix after the
				// name.
				if (tt.ttSection == ItemTt.TT_SECTION_PRIMARY && ttInfo.getLocBound().isValid() == true) {
					holder.textView.setText(ttName + " " + getString(R.string.tt_selector_my_loc));
				}
				else {
					holder.textView.setText(ttName);
				}

				int iconId;
				// Type codes 1, 3, 4 and 5 select the train, trainbus, mhd and all icons; 2 and
				// any other code fall to the bus icon. Each icon has a separate drawable for the
				// dark and the light theme.
				switch (ttInfo.getType()) {
					case 1:
						if (CommonApplication.getInstance().isDarkTheme()) {
							iconId = R.drawable.content_ic_timetable_train;
						}
						else {
							iconId = R.drawable.ic_timetable_train_dark;
						}
						break;
					case 3:
						if (CommonApplication.getInstance().isDarkTheme()) {
							iconId = R.drawable.content_ic_timetable_trainbus;
						}
						else {
							iconId = R.drawable.ic_timetable_trainbus_dark;
						}
						break;
					case 4:
						if (CommonApplication.getInstance().isDarkTheme()) {
							iconId = R.drawable.content_ic_timetable_mhd;
						}
						else {
							iconId = R.drawable.ic_timetable_mhd_dark;
						}
						break;
					case 5:
						if (CommonApplication.getInstance().isDarkTheme()) {
							iconId = R.drawable.content_ic_timetable_all;
						}
						else {
							iconId = R.drawable.ic_timetable_all_dark;
						}
						break;
					case 2:
					default:
						if (CommonApplication.getInstance().isDarkTheme()) {
							iconId = R.drawable.content_ic_timetable_bus;
						}
						else {
							iconId = R.drawable.ic_timetable_bus_dark;
						}
						break;
				}

				// The selected row gets a check mark on the right and the secondary text color;
				// the other rows get only the type icon on the left and the primary color.
				if (ObjectUtils.equalsIgnoreCaseNullSafe(ttInfo.getId(), selectedTtId) == true) {
					holder.textView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, R.drawable.content_ic_check, 0);
					holder.textView.setTextColor(getResources().getColor(R.color.text_secondary_light));
				}
				else {
					holder.textView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
					holder.textView.setTextColor(getResources().getColor(primaryColorValue.resourceId));
				}

				return convertView;
			}
		}

		@Override
		public boolean isEnabled(int position)
		{
			// Only timetable rows can be clicked; separators cannot.
			ListItem li = getItem(position);
			if (li.getItemType() == ListItem.TYPE_TT) {
				return true;
			}
			else {
				return false;
			}
		}

		private class ViewHolder
		{
			public final TextView textView;

			public ViewHolder(View view)
			{
				textView = (TextView)view.findViewById(R.id.text);
			}
		}
	}

	/**
	 * Must be implemented by the parent fragment or, when there is none, by the activity.
	 */
	public interface ScrollViewHost
	{
		CustomScrollView getScrollView();
	}

	private ScrollViewHost getScrollViewHost()
	{
		// A parent fragment takes precedence over the activity; the cast throws ClassCastException
		// if the chosen host does not implement ScrollViewHost.
		if (getParentFragment() != null) {
			return (ScrollViewHost)getParentFragment();
		}
		else {
			return (ScrollViewHost)getActivity();
		}
	}

	@Keep
	public static class SavedState extends ApiBase.ApiParcelable
	{
		private final int visibilityState;
		private final int scrollPosition;

		public SavedState(int visibilityState, int scrollPosition)
		{
			this.visibilityState = visibilityState;
			this.scrollPosition = scrollPosition;
		}

		private SavedState(ParcelReader reader)
		{
			// Reads the fields in the same order save writes them; changing one order without the
			// other swaps the two ints.
			visibilityState = reader.readInt();
			scrollPosition = reader.readInt();
		}

		@Override
		public void save(ApiDataWriter writer, int flags)
		{
			writer.write(visibilityState);
			writer.write(scrollPosition);
		}

		public static final ApiParcelCreator<SavedState> CREATOR = new ApiParcelCreator<SavedState>()
		{
			@Override
			public SavedState readFrom(ParcelReader reader)
			{
				return new SavedState(reader);
			}

			@Override
			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};
	}

	private static abstract class ListItem
	{
		/**
		 * View type codes; BaseAdapter needs them to stay within 0 to TYPES_COUNT - 1.
		 */
		private static int TYPE_TT = 0;
		private static int TYPE_SEPARATOR = 1;
		private static int TYPES_COUNT = 2;

		public abstract int getItemType();
	}

	@Keep
	private static class ItemTt extends ListItem
	{
		/**
		 * The section decides whether getView adds the my-location suffix; only PRIMARY is
		 * checked.
		 */
		private static final int TT_SECTION_PRIMARY = 0;
		private static final int TT_SECTION_LAST_CITIES = 1;
		private static final int TT_SECTION_REST = 2;

		private final CppDataFileClasses.CppTtInfo ttInfo;
		private final int ttSection;

		private ItemTt(CppDataFileClasses.CppTtInfo ttInfo, int ttSection)
		{
			this.ttInfo = ttInfo;
			this.ttSection = ttSection;
		}

		@Override
		public int getItemType()
		{
			return ListItem.TYPE_TT;
		}
	}

	@Keep
	private static class ItemSeparator extends ListItem
	{
		@Override
		public int getItemType()
		{
			return ListItem.TYPE_SEPARATOR;
		}
	}
}
