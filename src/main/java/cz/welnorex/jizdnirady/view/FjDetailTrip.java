/*
 * Shows one leg of a connection: vehicle symbol and name, direction, departure and arrival stops,
 * a collapsible list of intermediate stops, a delay or cancellation notice, a recommended-coach
 * strip and a restriction icon. onFinishInflate resolves every child view, so it must run before
 * setTrip, setExpanded or any toggle. setTrip binds a trip, clears old intermediate rows and calls
 * setExpanded; tapping the intermediate-stops row calls onToggleClick, which flips the state with
 * a 200 ms slide and notifies the ExpandListener 400 ms later. No expanded flag is stored: the
 * state is read from whether views sit between intermediateStops and arrStop in stopsRoot, and
 * animator holds a running slide so it can be finished before the next change.
 */
package cz.welnorex.jizdnirady.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.DelayHistoryActivity;
import cz.welnorex.jizdnirady.common.AppComponent;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsRecommendedCoachInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsTrainDataInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains.CrwsTrainRouteInfo;
import cz.welnorex.jizdnirady.style.CustomHtml;

import app.util.DimensionUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

import fixedcode.FixedCodeMode;

import app.util2.RestrictionFormatter;
import helpers.RouteUtils;
import app.util2.TimeFormat;
import app.util2.ViewUtils;

public class FjDetailTrip extends RelativeLayout {

	public static final String TAG = "FjDetailTrip";

	/**
	 * Trip last bound by setTrip; stays null until a non-loading bind, and setExpanded does
	 * nothing while it is null. bindStop also reads it for the time color.
	 */
	public CrwsConnectionTrainInfo trip;
	public AppComponent app;
	public LinearLayout rootLayout;
	public LinearLayout progressBarLayout;
	public TextView vehicleIcon;
	public TextView vehicleName;
	public TextView direction;
	public ViewGroup stopsRoot;
	public TextView depTime;
	public TextView depStop;
	public View intermediateStops;
	public ImageView intermediateStopsIcon;
	public TextView intermediateStopsText;
	public View arrStop;
	public TextView arrTime;
	public TextView arrStopText;
	public ImageView delayIndicator;
	public LinearLayout delayLayout;
	public TextView delayText;
	public ImageView delayHistoryIndicator;
	public TextView extraordinaryChangeText;
	public LinearLayout recommendedCoachesLayout;
	/**
	 * Accessibility names for coach positions, picked by contentIndex in setRecommendedCoaches.
	 */
	public final int[] recommendedCoachNames = new int[]{
			R.string.recommended_coaches_first,
			R.string.recommended_coaches_second,
			R.string.recommended_coaches_third,
			R.string.recommended_coaches_fourth,
			R.string.recommended_coaches_fifth,
	};
	/**
	 * Running expand or collapse AnimatorSet, or null; each end listener clears it, and
	 * isIntermediateStopsShown(true) ends it early.
	 */
	public Animator animator;
	/**
	 * Rows inflated by the most recent expansion; the collapse slide animates this list. It is
	 * cleared only when the next expansion starts.
	 */
	public final ArrayList<View> intermediateViews = new ArrayList<>();
	/**
	 * Set by setTrip and called through PostExpandRunnable after a user toggle.
	 */
	public ExpandListener listener;
	public DotLineView dotLineView;
	public ImageView anomalyIndicator;

	/**
	 * Fires 400 ms after onToggleClick, which is later than the 200 ms slide, so the rows are in
	 * their final place.
	 */
	public interface ExpandListener {
		void onExpandComplete();
	}

	public FjDetailTrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FjDetailTrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FjDetailTrip(Context context) {
		super(context);
	}

	public CrwsConnectionTrainInfo getTrip() {
		return trip;
	}

	/**
	 * Shown means at least one child lies between intermediateStops and arrStop. Example:
	 * intermediateStops at index 2 and arrStop at 3 gives i=3, j=3, false; after two rows are
	 * inserted arrStop is at 5, so 3<5 is true. Ending the animator first runs its end listener,
	 * so a pending collapse removes its rows before the count and the answer is the final state.
	 */
	public boolean isIntermediateStopsShown(boolean removeRemaining) {
		if (removeRemaining && animator != null) {
			animator.end();
			animator = null;
		}

		int i = stopsRoot.indexOfChild(intermediateStops) + 1;
		int j = stopsRoot.indexOfChild(arrStop);
		return i < j;
	}

	/**
	 * Flips the state with animation, then schedules the listener call after the slide has ended.
	 */
	public final void onToggleClick(View v) {
		setExpanded(!isIntermediateStopsShown(true), true);
		new Handler().postDelayed(new PostExpandRunnable(this), 400);
	}

	//------------------
	//  Intermediate Stops View
	//------------------
	public final void removeIntermediateStops() {
		// Removes every child strictly between the two anchors: with i=2 and j=6 it removes the 3
		// views from index 3. arrStop's top padding goes back to 0, the collapsed value; setTrip
		// overrides it when there are no intermediate stops.
		int i = stopsRoot.indexOfChild(intermediateStops);
		int j = stopsRoot.indexOfChild(arrStop);

		if (i + 1 < j) {
			stopsRoot.removeViews(i + 1, j - i - 1);
		}

		arrStop.setPadding(arrStop.getPaddingLeft(), 0, arrStop.getPaddingRight(), arrStop.getPaddingBottom());
	}

	/**
	 * Fills a time view and a station view from one route stop; isArrival picks the arrival or
	 * departure time. isDepartureOrNull is TRUE for the departure stop, FALSE for the arrival stop
	 * and null for an intermediate one, and RouteUtils uses it to decide whether the stop is
	 * filtered, which strikes both texts through. The station span covers only the first
	 * name-length characters, so text appended after the name by appendFixedCodes is not struck.
	 * The time color reads the trip field, so trip must be set before this runs.
	 */
	public final void bindStop(CrwsTrainRouteInfo trainStop, boolean isArrival, TextView pTime, TextView pStop, boolean showFixedCodes, Boolean isDepartureOrNull) {
		if (RouteUtils.isRouteFiltered(trainStop, isDepartureOrNull)) {
			SpannableString spannableString = new SpannableString(TimeFormat.formatClockTime(getContext(), isArrival ? trainStop.getArrDateTimeValid() : trainStop.getDepDateTimeValid(), isArrival));
			spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), 0);
			pTime.setText(spannableString, TextView.BufferType.SPANNABLE);

			SpannableString spannableString1 = new SpannableString(showFixedCodes ? CustomHtml.appendFixedCodes(getContext(), trainStop.getStation().getName(), trainStop.getStation().getFixedCodes(), trainStop.getFixedCodes(), FixedCodeMode.DETAILED)
					: trainStop.getStation().getName());
			spannableString1.setSpan(new StrikethroughSpan(), 0, trainStop.getStation().getName().length(), 0);
			pStop.setText(spannableString1, TextView.BufferType.SPANNABLE);
		} else {
			pTime.setText(TimeFormat.formatClockTime(getContext(), isArrival ? trainStop.getArrDateTimeValid() : trainStop.getDepDateTimeValid(), isArrival));
			pStop.setText(showFixedCodes ? CustomHtml.appendFixedCodes(getContext(), trainStop.getStation().getName(), trainStop.getStation().getFixedCodes(), trainStop.getFixedCodes(), FixedCodeMode.DETAILED) : trainStop.getStation().getName());
		}

		ViewUtils.applyDrtTextColor(getContext(), trip.getTrainData().getInfo(), pTime);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		// Every view field is null until these lookups run.
		this.app = AppComponent.getInstance();
		this.rootLayout = findViewById(R.id.ll_root);
		this.progressBarLayout = findViewById(R.id.ll_progress_bar);
		this.vehicleIcon = findViewById(R.id.txt_veh_icon);
		this.vehicleName = findViewById(R.id.txt_veh_name);
		this.direction = findViewById(R.id.txt_dir);
		this.stopsRoot = findViewById(R.id.root_stops);
		this.depTime = findViewById(R.id.txt_dep_time);
		this.depStop = findViewById(R.id.txt_dep_stop);
		this.intermediateStops = findViewById(R.id.root_intermediate_stops);
		this.intermediateStopsIcon = findViewById(R.id.icon_intermediate_stops);
		this.intermediateStopsText = findViewById(R.id.txt_intermediate_stops);
		this.arrStop = findViewById(R.id.root_arr_stop);
		this.arrTime = findViewById(R.id.txt_arr_time);
		this.arrStopText = findViewById(R.id.txt_arr_stop);
		this.delayIndicator = findViewById(R.id.iv_delay_indicator);
		this.delayLayout = findViewById(R.id.ll_delay);
		this.delayText = findViewById(R.id.txt_delay);
		this.delayHistoryIndicator = findViewById(R.id.iv_delay_history_indicator);
		this.extraordinaryChangeText = findViewById(R.id.txt_extraordinary_change);
		this.recommendedCoachesLayout = findViewById(R.id.ll_recommended_coaches);
		this.dotLineView = findViewById(R.id.dot_line_view);
		this.anomalyIndicator = findViewById(R.id.anomaly_indicator);

		this.dotLineView = findViewById(R.id.dot_line_view);
		this.anomalyIndicator = findViewById(R.id.anomaly_indicator);

		this.dotLineView.setBottomOverdraw(DimensionUtils.dpToPx(getContext(), 20.0F));

		// The whole intermediate-stops row acts as the expand and collapse toggle.
		this.intermediateStops.setOnClickListener(v -> FjDetailTrip.this.onToggleClick(v));
	}

	/**
	 * The activity starts from this view's context, while the intent is built with the app's
	 * current context.
	 */
	public final void onDelayHistoryClick(final CrwsConnectionTrainInfo trip, View v) {
		getContext().startActivity(DelayHistoryActivity.newIntent(app.getCurrentContext(), trip));
	}

	/**
	 * An empty htmlText hides the whole delay row. Otherwise the colored indicator shows only when
	 * the setting is on and showLate is true, and the history icon with a click handler shows only
	 * when the trip has delay history.
	 */
	public void setDelay(String htmlText, int color, boolean showLate, final CrwsConnectionTrainInfo trip) {
		if (htmlText.isEmpty()) {
			delayLayout.setVisibility(View.GONE);
		} else {
			delayLayout.setVisibility(View.VISIBLE);
			if (app.getSettings().isDelayIndicatorEnabled() && showLate) {
				delayIndicator.setVisibility(View.VISIBLE);
				// mutate gives this view its own drawable state, so the color filter does not tint
				// other users of the same drawable.
				delayIndicator.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
			} else {
				delayIndicator.setVisibility(View.GONE);
			}

			delayText.setVisibility(View.VISIBLE);
			delayText.setText(CustomHtml.toSpanned(getContext(), htmlText));

			if (trip.hasSomethingInDelayHistory()) {
				delayHistoryIndicator.setVisibility(View.VISIBLE);
				delayHistoryIndicator.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
				delayLayout.setOnClickListener(v -> FjDetailTrip.this.onDelayHistoryClick(trip, v));
			} else {
				delayHistoryIndicator.setVisibility(View.GONE);
				// Clearing the listener keeps a rebound view from opening history for an earlier
				// trip.
				delayLayout.setOnClickListener(null);
			}
		}
	}

	/**
	 * Hides the delay indicator, text and history icon but leaves delayLayout's own visibility as
	 * it is. The text says cancelled or extraordinary change; red_3 is used as is in dark theme
	 * and lightened in light theme.
	 */
	public void setExtraordinaryChange(boolean extraordinaryChange, boolean cancelledTrain) {
		if (extraordinaryChange) {
			delayIndicator.setVisibility(View.GONE);
			delayText.setVisibility(View.GONE);
			delayHistoryIndicator.setVisibility(View.GONE);

			extraordinaryChangeText.setVisibility(View.VISIBLE);

			if (cancelledTrain) {
				extraordinaryChangeText.setText(getContext().getString(R.string.trip_detail_cancelled_train));
			} else {
				extraordinaryChangeText.setText(getContext().getString(R.string.trip_detail_extraordinary_change));
			}

			extraordinaryChangeText.setTextColor(app.isDarkTheme() ?
					ContextCompat.getColor(getContext(), R.color.red_3) : CrwsTrainInfo.getLighterColor(ContextCompat.getColor(getContext(), R.color.red_3)));
		} else {
			extraordinaryChangeText.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears and hides the strip first, so a rebind without coach data leaves nothing behind. The
	 * strip shows only when count is above 0 and the coach string is non-empty; that string is a
	 * comma list of coach numbers, where blanks are skipped and non-numbers are logged and
	 * skipped, so "2, x,4" gives [2, 4].
	 */
	public void setRecommendedCoaches(CrwsRecommendedCoachInfo recommendedCoachInfo, int color, boolean isFirst) {
		recommendedCoachesLayout.removeAllViews();
		recommendedCoachesLayout.setVisibility(View.GONE);
		if (recommendedCoachInfo != null && recommendedCoachInfo.getCount() > 0 && !recommendedCoachInfo.getCoaches().isEmpty()) {
			recommendedCoachesLayout.setVisibility(View.VISIBLE);
			String[] pieces = recommendedCoachInfo.getCoaches().split(",");

			List<Integer> coaches = new ArrayList<>();
			for (String coach : pieces) {
				String trimmed = coach.trim();
				if (!trimmed.isEmpty()) {
					int parsed;
					try {
						parsed = Integer.parseInt(trimmed);
					} catch (NumberFormatException ex) {
						Logger.logError(TAG, "NumberFormatException: " + ex.getLocalizedMessage());
						continue;
					}
					coaches.add(parsed);
				}
			}

			// One image per coach. The image at i=0 gets the left-end drawable unless reversed,
			// and the last image gets the right-end drawable only when reversed. Image i stands
			// for coach i+1, or count-i when reversed: with count 5, reversed and coaches [2], i=3
			// gives 5-3=2 and is tinted; not reversed, i=1 gives 2.
			for (int i = 0; i < recommendedCoachInfo.getCount(); ++i) {
				ImageView coachImage = new ImageView(getContext());
				int res;
				if (i == 0 && !recommendedCoachInfo.isRev()) {
					res = R.drawable.ic_metro_left;
				} else if (i == recommendedCoachInfo.getCount() - 1 && recommendedCoachInfo.isRev()) {
					res = R.drawable.ic_metro_right;
				} else {
					res = R.drawable.ic_metro_middle;
				}
				coachImage.setImageDrawable(ContextCompat.getDrawable(getContext(), res));

				boolean activated = false;
				if (recommendedCoachInfo.isRev()) {
					if (coaches.contains(recommendedCoachInfo.getCount() - i)) {
						coachImage.setImageTintList(ColorStateList.valueOf(color));
						activated = true;
					}
				} else {
					if (coaches.contains(i + 1)) {
						coachImage.setImageTintList(ColorStateList.valueOf(color));
						activated = true;
					}
				}

				// A 6 dp left gap goes before every image but the first.
				if (i > 0) {
					coachImage.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), 0, 0, 0);
				}

				// Descriptions index the five names by i, or by count - 1 - i when reversed.
				// Indexes outside 0..4 leave the image without a description.
				int contentIndex = i;
				if (recommendedCoachInfo.isRev()) {
					contentIndex = recommendedCoachInfo.getCount() - 1 - i;
				}

				if (contentIndex >= 0 && contentIndex < recommendedCoachNames.length) {
					String desc = getContext().getString(recommendedCoachNames[contentIndex]);
					// A tinted coach's name is wrapped in the get-off string when isFirst is true,
					// and in the transfer string otherwise.
					if (activated) {
						if (isFirst) {
							desc = getContext().getString(R.string.recommended_coaches_suffix_get_off, desc);
						} else {
							desc = getContext().getString(R.string.recommended_coaches_suffix_transfer, desc);
						}
					}

					coachImage.setContentDescription(desc);
				}

				recommendedCoachesLayout.addView(coachImage);
			}
		}
	}

	/**
	 * While isLoading, only the progress bar shows, and trip, listener and every bound view keep
	 * their previous values. Otherwise explicitIndex selects the train data, from and to indexes,
	 * delay values and table data that are used.
	 */
	public void setTrip(CrwsConnectionTrainInfo trip, boolean showDelay, boolean isFirst, boolean showFixedCodes, ExpandListener listener, boolean isLoading, int explicitIndex, boolean expanded, boolean showDotLine) {
		if (isLoading) {
			progressBarLayout.setVisibility(View.VISIBLE);
			rootLayout.setVisibility(View.GONE);
		} else {
			progressBarLayout.setVisibility(View.GONE);
			rootLayout.setVisibility(View.VISIBLE);
			rootLayout.setAlpha(explicitIndex == 7 ? 1f : 0.45f);

			this.trip = trip;
			this.listener = listener;

			CrwsTrainDataInfo trainData = trip.getTrainData(explicitIndex);

			String symbol = CustomHtml.getTtCodeSymbol(getContext(), CrwsTrainInfo.getTrTypeFromTrTypeId(trainData.getInfo().getId()));
			vehicleIcon.setText(CustomHtml.toSpanned(getContext(), symbol));
			vehicleIcon.setTextColor(trainData.getInfo().getColor(app.isDarkTheme()));

			vehicleName.setText(CustomHtml.appendColoredFixedCodes(getContext(), trainData.getName(), trainData.getInfo().getFixedCodes(), FixedCodeMode.COMMON));
			vehicleName.setTextColor(trainData.getInfo().getColor(app.isDarkTheme()));

			// The direction is the last station of the route, so the route needs at least one
			// stop.
			direction.setText(getContext().getString(R.string.direction) + " " + trainData.getRoute().get(trainData.getRoute().size() - 1).getStation().getName());

			// Rows from an earlier trip are removed before binding; setExpanded below rebuilds
			// them if needed.
			removeIntermediateStops();

			bindStop(trainData.getRoute().get(trip.getFrom(explicitIndex)), false, depTime, depStop, true, Boolean.TRUE);
			bindStop(trainData.getRoute().get(trip.getTo(explicitIndex)), true, arrTime, arrStopText, true, Boolean.FALSE);

			// Counts the stops strictly between from and to: from 3, to 7 gives 3, and from 3, to
			// 4 gives 0, which hides the row and gives arrStop a small top margin instead.
			int to = trip.getTo(explicitIndex) - trip.getFrom(explicitIndex) - 1;
			if (to <= 0) {
				intermediateStops.setVisibility(View.GONE);
				arrStop.setPadding(arrStop.getPaddingLeft(), this.getResources().getDimensionPixelOffset(R.dimen.margin_vert_small), arrStop.getPaddingRight(), arrStop.getPaddingBottom());
			} else {
				intermediateStops.setVisibility(View.VISIBLE);
				intermediateStopsText.setText(getResources().getQuantityString(R.plurals.intermediate_stop, to, to));
				arrStop.setPadding(arrStop.getPaddingLeft(), 0, arrStop.getPaddingRight(), arrStop.getPaddingBottom());
			}

			setExpanded(expanded, false);

			// Checks every stop from departure to arrival inclusive. escapes becomes true if any
			// stop is filtered, and isCancelled stays true only when all of them are. Example: 4
			// stops with one filtered gives the extraordinary-change text, and 4 of 4 filtered
			// gives the cancelled text.
			boolean escapes = false;
			boolean isCancelled = true;
			for (int k = trip.getFrom(explicitIndex); k <= trip.getTo(explicitIndex); ++k) {
				Boolean isDepartureOrNull = null;
				if (k == trip.getFrom(explicitIndex)) {
					isDepartureOrNull = Boolean.TRUE;
				} else if (k == trip.getTo(explicitIndex)) {
					isDepartureOrNull = Boolean.FALSE;
				}

				if (!RouteUtils.isRouteFiltered(trip.getTrainData(explicitIndex).getRoute().get(k), isDepartureOrNull)) {
					isCancelled = false;
				} else {
					escapes = true;
				}
			}

			// In the filtered case setDelay is not called, so the delay row keeps whatever
			// setExtraordinaryChange left visible.
			if (escapes) {
				setExtraordinaryChange(true, isCancelled);
			} else {
				setExtraordinaryChange(false, isCancelled);

				boolean showLate;
				// showLate only controls the colored indicator. It is false without showDelay,
				// false when getDateTime1 counts as a long duration, and false when the short
				// delay text comes out empty; the row itself comes from delayHtml.
				if (showDelay) {
					showLate = !TimeFormat.isLongDuration(trip.getDateTime1());

					if (showLate) {
						String html = CustomHtml
								.delayText(getContext(), trip.getDelay(explicitIndex), trip.getDelayText(explicitIndex), trip.getFromTable(explicitIndex), showFixedCodes, app.isDarkTheme());
						showLate = !html.isEmpty();
					}
				} else {
					showLate = false;
				}

				String htmlText = CustomHtml.delayHtml(getContext(), trip, trip.getDelay(explicitIndex), trip.getDelayText(explicitIndex), trip.getFromTable(explicitIndex), showFixedCodes, app.isDarkTheme());
				int color = CustomHtml.delayColor(getContext(), trip, trip.getDelay(explicitIndex), trip.getDelayText(explicitIndex), showFixedCodes, app.isDarkTheme());
				setDelay(htmlText, color, showLate, trip);

				extraordinaryChangeText.setVisibility(View.GONE);
			}

			// The coach strip is tinted with the vehicle's theme color.
			setRecommendedCoaches(trip.getRecommendedCoaches(), trainData.getInfo().getColor(app.isDarkTheme()), isFirst);

			// The dot line is hidden only on the first leg when showDotLine is false.
			dotLineView.setVisibility(isFirst && !showDotLine ? View.GONE : View.VISIBLE);

			int anomalyDrawable = RestrictionFormatter.INSTANCE.getRestrictionIcon(trip.getTrainData(explicitIndex).getRestrictions(), trip.getTrainData(explicitIndex).getRemarks().getBeeperEvents());

			// A positive resource id means a restriction or beeper event has an icon; any other
			// value hides the indicator.
			if (anomalyDrawable > 0) {
				anomalyIndicator.setVisibility(View.VISIBLE);
				anomalyIndicator.setImageResource(anomalyDrawable);
				anomalyIndicator.setContentDescription(getContext().getString(R.string.fj_result_restriction_on_connection));
			} else {
				anomalyIndicator.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing without a trip, when there are no stops between from and to, or when the view
	 * is already in the requested state; that check first ends any running slide. Expanding
	 * inflates one row per intermediate stop, tags it so FjDetailTripTableLayout clips it, and
	 * inserts each one before arrStop, which keeps route order.
	 */
	public void setExpanded(boolean expanded, boolean animate) {
		if (trip != null && trip.getFrom() + 1 < trip.getTo() && isIntermediateStopsShown(true) != expanded) {
			final Context context = getContext();
			if (expanded) {
				final LayoutInflater inflater = LayoutInflater.from(context);
				intermediateViews.clear();
				for (int i = trip.getFrom() + 1; i < trip.getTo(); ++i) {
					View stop = inflater.inflate(R.layout.fj_detail_intermediate_stop, stopsRoot, false);
					stop.setTag(R.id.fj_detail_trip_intermediate_stop, true);
					bindStop(trip.getTrainData().getRoute().get(i), false, (TextView) stop.findViewById(R.id.txt_time), (TextView) stop.findViewById(R.id.txt_stop), false, null);
					stopsRoot.addView(stop, stopsRoot.indexOfChild(arrStop));
					intermediateViews.add(stop);
				}

				arrStop.setPadding(arrStop.getPaddingLeft(), getResources().getDimensionPixelOffset(R.dimen.margin_vert_small_normal), arrStop.getPaddingRight(), arrStop.getPaddingBottom());

				if (animate) {
					// The slide waits for layout so that arrStop.getTop includes the new rows.
					// distance is then the height of the inserted block: if arrStop's top is 300
					// and intermediateStops' bottom is 180, each row starts 120 px higher and
					// slides down to 0 in 200 ms.
					DimensionUtils.addOnGlobalLayoutListener(stopsRoot, new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							int distance = arrStop.getTop() - intermediateStops.getBottom();
							ArrayList<Animator> animators = new ArrayList<>(intermediateViews.size());

							for (View view : intermediateViews) {
								view.setTranslationY(-distance);
								animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f));
							}

							AnimatorSet animatorSet = new AnimatorSet();
							animatorSet.playTogether(animators);
							animatorSet.setDuration(200);
							animatorSet.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									animator = null;
									// The arrow flips only when the slide ends, or at once when
									// there is no animation.
									intermediateStopsIcon.setImageResource(R.drawable.content_ic_arrow_up);
								}
							});

							animator = animatorSet;
							animatorSet.start();
						}
					});
				} else {
					intermediateStopsIcon.setImageResource(R.drawable.content_ic_arrow_up);
				}
			} else {
				// Collapsing moves the tracked rows up by the current gap over 200 ms and leaves
				// them in place until the end. Without animation they are removed at once.
				if (animate) {
					int distance = arrStop.getTop() - intermediateStops.getBottom();
					ArrayList<Animator> animators = new ArrayList<>(intermediateViews.size());

					for (View view : intermediateViews) {
						animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -distance));
					}

					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.playTogether(animators);
					animatorSet.setDuration(200);
					animatorSet.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							animator = null;
							// Removal happens here, after the slide; ending the animator early
							// through isIntermediateStopsShown(true) also reaches this point.
							removeIntermediateStops();
							intermediateStopsIcon.setImageResource(R.drawable.content_ic_arrow_down);
						}
					});

					animator = animatorSet;
					animatorSet.start();
				} else {
					removeIntermediateStops();
					intermediateStopsIcon.setImageResource(R.drawable.content_ic_arrow_down);
				}
			}
		}
	}
}
