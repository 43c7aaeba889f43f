/*
 * Builds a compact summary of one journey connection inside an inflated layout. The header shows
 * the first departure time, an optional delay dot and the total duration, and below it there is
 * one horizontal row per train. onFinishInflate must run first to bind the header and container
 * views. setConnection then colours the delay dot, fills the header and appends rows to
 * trainsLayout, using addLinkText and addEllipsisIcon to mark links at the start, between trains
 * and at the end. setConnection never removes views, so each call adds to whatever trainsLayout
 * already holds.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bellenor.roboto.RobotoTextView;

import java.util.concurrent.TimeUnit;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsTrains;
import cz.welnorex.jizdnirady.style.CustomHtml;

import font.TypefaceLoader;



import time.DateInterval;

import app.util2.TimeFormat;

public class JourneyMapView extends LinearLayout {
    public JourneyMapView(Context context) {
        super(context);
    }

    public JourneyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These stay null until onFinishInflate binds them, so setConnection must not be called
     * earlier.
     */
    public ImageView delayIndicator;
    public TextView headerLeft, headerRight;
    public LinearLayout trainsLayout;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        delayIndicator = (ImageView) findViewById(R.id.iv_delay_indicator_header);
        headerLeft = (TextView) findViewById(R.id.txt_header_left);
        headerRight = (TextView) findViewById(R.id.txt_header_right);
        trainsLayout = (LinearLayout) findViewById(R.id.ll_map_trains);
    }

    /**
     * With left true the icon gets no padding, because it sits before a link symbol; with left
     * false it gets 6dp of right padding to separate it from what follows.
     */
    public final void addEllipsisIcon(Context context, LinearLayout columnsLayout, boolean left) {
        ImageView ellipsisIcon = new ImageView(context);
        ellipsisIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_more_horiz));
        ellipsisIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.text_tertiary)));
        ellipsisIcon.setPadding(0, 0, left ? 0 : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), 0);
        columnsLayout.addView(ellipsisIcon);
    }

    /**
     * Adds the default link symbol at 26sp in the secondary colour, with 2dp of horizontal padding
     * on each side.
     */
    public final void addLinkText(Context context, LinearLayout columnsLayout) {
        RobotoTextView distanceSymbol = new RobotoTextView(context);
        distanceSymbol.setTextSize(26);
        distanceSymbol.setText(CustomHtml.toSpanned(context, CustomHtml.getDefaultTtSymbol()));
        distanceSymbol.setTextColor(ContextCompat.getColor(context, R.color.text_secondary_light));
        distanceSymbol.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), 0);
        columnsLayout.addView(distanceSymbol);
    }

    /**
     * Expects con to hold at least one train, since the header is built from the train at index 0.
     */
    public void setConnection(Context context, CrwsConnectionInfo con, DateInterval calBounds, String mapHeading) {
        // Reads three attribute values from the theme's RobotoTextView styleable with fixed
        // defaults; they set the typeface of every train name row below.
        TypedArray typedArr = context.obtainStyledAttributes(R.styleable.RobotoTextView);
        final int rTextStyles = typedArr.getInt(1, 0);
        final int rTextWeight = typedArr.getInt(3, 3);
        final int rTextCaps = typedArr.getInt(2, 0);

        CommonApplication c = CommonApplication.getInstance();
        CrwsConnectionTrainInfo firstTrain = con.getTrains().get(0);
        // The departure time includes the delay only when delay info is enabled and the train
        // reports one; the indicator is shown only when that shifted time is not judged long.
        boolean isLong = TimeFormat.isLongDuration(firstTrain.getDateTime1().plusMinutes(c.getCommonDb().isDelayInfoEnabled() && firstTrain.hasDelay() ? firstTrain.getDelay() : 0));
        // The freshness flag is true when the train's timestamp is less than five minutes before
        // now, for example a timestamp of 12:00:00 and a current time of 12:04:59.
        int delayColor = CustomHtml.delayColor(getContext(), firstTrain, firstTrain.getDelay(), firstTrain.getDelayText(), firstTrain.getTimestamp() + TimeUnit.MINUTES.toMillis(5) > System.currentTimeMillis(), c.isDarkTheme());
        if (c.getCommonDb().isDelayInfoEnabled() && !isLong) {
            delayIndicator.setVisibility(VISIBLE);
            // The 8dp left padding leaves room beside the visible indicator, and the right padding
            // is kept as it was.
            headerLeft.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0, headerLeft.getPaddingRight(), 0);

            // A delay of -1 or below with empty delay text gets the neutral secondary colour
            // instead of the computed delay colour. mutate() stops the tint from spreading to
            // other drawables that share the same resource state.
            if (con.getTrains().get(0).getDelay() <= -1 && con.getTrains().get(0).getDelayText().isEmpty()) {
                delayIndicator.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.text_secondary_light), PorterDuff.Mode.SRC_IN);
            } else {
                delayIndicator.getDrawable().mutate().setColorFilter(delayColor, PorterDuff.Mode.SRC_IN);
            }
        } else {
            delayIndicator.setVisibility(GONE);
            headerLeft.setPadding(0, 0, headerLeft.getPaddingRight(), 0);
        }

        // The header time is shifted by the same delay rule as isLong and is formatted relative to
        // calBounds.
        headerLeft.setText(CustomHtml.toSpanned(context,
                TimeFormat.formatRelativeTime(context,
                        con.getTrains().get(0).getDateTime1()
                                .plusMinutes(CommonApplication.getInstance().getCommonDb().isDelayInfoEnabled() && con.getTrains().get(0).hasDelay() ? con.getTrains().get(0).getDelay() : 0),
                        false, calBounds, false, true)));

        headerRight.setText(new StringBuilder(con.getTimeLength()));

        // A leading row, made of the link symbol and then a padded ellipsis, is added when there
        // is a start link distance or start movement coordinates.
        if (con.getLinkDistStart() > 0 || !con.getMoveCoorsStart().isEmpty()) {
            LinearLayout columnsLayout = new LinearLayout(context);
            columnsLayout.setOrientation(HORIZONTAL);
            columnsLayout.setGravity(Gravity.CENTER_VERTICAL);

            addLinkText(context, columnsLayout);
            addEllipsisIcon(context, columnsLayout, false);
            trainsLayout.addView(columnsLayout);
        }

        for (int i = 0; i < con.getTrains().size(); i++) {
            CrwsConnectionTrainInfo train = con.getTrains().get(i);
            boolean firstCol = i == 0;
            boolean trainBefore = train.getLinkDist() > 0;

            LinearLayout columnsLayout = new LinearLayout(context);
            columnsLayout.setOrientation(HORIZONTAL);
            columnsLayout.setGravity(Gravity.CENTER_VERTICAL);

            // For example, a second train whose linkDist is positive gets the row ellipsis, link,
            // ellipsis, symbol, name, while the first train without a link gets only symbol, name.
            if (!firstCol)
                addEllipsisIcon(context, columnsLayout, trainBefore);
            if (trainBefore) {
                addLinkText(context, columnsLayout);
                addEllipsisIcon(context, columnsLayout, false);
            }

            RobotoTextView trainTypeSymbol = new RobotoTextView(context);
            trainTypeSymbol.setTextSize(30);
            // The glyph comes from the train type that matches the train info id, and it is
            // coloured per theme like the name.
            trainTypeSymbol.setText(CustomHtml.toSpanned(context, CustomHtml.getTtCodeSymbol(context, CrwsTrains.CrwsTrainInfo.getTrTypeFromTrTypeId(train.getTrainData().getInfo().getId()))));
            trainTypeSymbol.setTextColor(train.getTrainData().getInfo().getColor(CommonApplication.getInstance().isDarkTheme()));
            columnsLayout.addView(trainTypeSymbol);

            RobotoTextView mapHeadingView = new RobotoTextView(context);
            mapHeadingView.setTextSize(17);
            mapHeadingView.setText(train.getTrainData().getNameForMap(mapHeading));
            mapHeadingView.setTextColor(train.getTrainData().getInfo().getColor(CommonApplication.getInstance().isDarkTheme()));
            // The name is kept to one line that wraps rather than scrolls sideways.
            mapHeadingView.setHorizontallyScrolling(false);
            mapHeadingView.setTypeface(TypefaceLoader.getTypeface(context, rTextStyles, rTextWeight, rTextCaps));
            mapHeadingView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), 0);
            mapHeadingView.setMaxLines(1);
            columnsLayout.addView(mapHeadingView);

            trainsLayout.addView(columnsLayout);
        }

        // The trailing row mirrors the leading one: an unpadded ellipsis, then the link symbol.
        if (con.getLinkDistEnd() > 0 || !con.getMoveCoorsEnd().isEmpty()) {
            LinearLayout columnsLayout = new LinearLayout(context);
            columnsLayout.setOrientation(HORIZONTAL);
            columnsLayout.setGravity(Gravity.CENTER_VERTICAL);

            addEllipsisIcon(context, columnsLayout, true);
            addLinkText(context, columnsLayout);
            trainsLayout.addView(columnsLayout);
        }
    }
}
