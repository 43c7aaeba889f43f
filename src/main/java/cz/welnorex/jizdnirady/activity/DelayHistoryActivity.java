/*
 * Shows the recorded delays of one train over the last 15 days. The train's departure and arrival
 * delay histories are read from the connection passed in the launch intent. onCreate binds the
 * train header and the station names. It then walks back one day at a time from today and, for
 * each day that has a value in either history, inflates a DelayHistoryItem row. The footer text
 * depends on whether either history is marked as aggregated.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.base.BaseActivityWithActionBar;
import cz.welnorex.jizdnirady.common.AppComponent;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsTrains;
import cz.welnorex.jizdnirady.style.CustomHtml;
import cz.welnorex.jizdnirady.view.DelayHistoryItem;

import collect.ImmutableList;

import time.DateTime;

import fixedcode.FixedCodeMode;

public class DelayHistoryActivity extends BaseActivityWithActionBar {

    public CrwsConnections.CrwsConnectionTrainInfo connectionInfo;

    public LinearLayout historyContainer;
    public TextView trainIconView;
    public TextView trainNameView;
    public TextView departureStationView;
    public TextView arrivalStationView;
    public TextView delayFooterView;

    /**
     * The extra key must match the one read back in onCreate; the train info travels as a
     * Parcelable extra.
     */
    public static Intent newIntent(Context context, CrwsConnections.CrwsConnectionTrainInfo connectionTrainInfo) {
        return new Intent(context, DelayHistoryActivity.class).putExtra("connectionTrainInfo", connectionTrainInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.delay_history_activity);
        setTitle(getResources().getString(R.string.delay_history_title));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Without the extra there is nothing to show, so the screen finishes before any view
        // lookup or binding runs.
        connectionInfo = getIntent().getParcelableExtra("connectionTrainInfo");
        if (connectionInfo == null) {
            finish();
            return;
        }

        historyContainer = findViewById(R.id.ll_history_items);
        trainIconView = findViewById(R.id.txt_veh_icon);
        trainNameView = findViewById(R.id.txt_veh_name);
        departureStationView = findViewById(R.id.tv_dep_station);
        arrivalStationView = findViewById(R.id.tv_arr_station);
        delayFooterView = findViewById(R.id.tv_delay_footer);

        initScrollView(findViewById(R.id.scroll_view));

        bindTrainInfo(connectionInfo.getTrainData());

        departureStationView.setText(connectionInfo.getDepStop().getStation().getName());
        arrivalStationView.setText(connectionInfo.getArrStop().getStation().getName());

        LayoutInflater layoutInflater = getLayoutInflater();

        DateTime dateTime = new DateTime();
        boolean showAggregatedText = false;
        // One row for each of the 15 days that has a recorded delay
        for (int i = 0; i < 15; i++) {
            // The current moment is the anchor: i = 0 is today and i = 14 is fourteen days back,
            // so only the date part decides which history entries match.
            DateTime railDate = dateTime.minusDays(i);

            // -1 means no entry was found for this day. The scan stops at the first entry whose
            // date part equals railDate, so a later duplicate for the same day is ignored.
            int delayFrom = -1;
            if (connectionInfo.getFromDelayHistory() != null) {
                for (CrwsConnections.CrwsDayDelayHistoryInfo dayDelayHistoryInfo : connectionInfo.getFromDelayHistory().getDayDelaysHistory()) {
                    if (railDate.getDatePart().equals(dayDelayHistoryInfo.getDate().getDatePart())) {
                        delayFrom = dayDelayHistoryInfo.getDelay();
                        break;
                    }
                }

                // The flag only ever goes from false to true, so one aggregated history on either
                // side is enough to switch the footer.
                if (!showAggregatedText && connectionInfo.getFromDelayHistory().isAggregated()) {
                    showAggregatedText = true;
                }
            }

            int delayTo = -1;
            if (connectionInfo.getToDelayHistory() != null) {
                for (CrwsConnections.CrwsDayDelayHistoryInfo dayDelayHistoryInfo : connectionInfo.getToDelayHistory().getDayDelaysHistory()) {
                    if (railDate.getDatePart().equals(dayDelayHistoryInfo.getDate().getDatePart())) {
                        delayTo = dayDelayHistoryInfo.getDelay();
                        break;
                    }
                }

                if (!showAggregatedText && connectionInfo.getToDelayHistory().isAggregated()) {
                    showAggregatedText = true;
                }
            }

            // A row is added when at least one side has a value, so the container may end up with
            // fewer than 15 rows or none. The row still receives -1 for the side that is missing.
            if (delayFrom != -1 || delayTo != -1) {
                DelayHistoryItem historyItem = (DelayHistoryItem) layoutInflater.inflate(R.layout.delay_history_item, historyContainer, false);
                historyItem.setItem(railDate, delayFrom, delayTo);
                historyContainer.addView(historyItem);
            }
        }

        // Picked after the loop because the aggregated flag can only be set while a history object
        // exists.
        if (showAggregatedText) {
            delayFooterView.setText(R.string.delay_history_footer_aggregated);
        } else {
            delayFooterView.setText(R.string.delay_history_footer);
        }
    }

    /**
     * The icon symbol is looked up from the train type derived from the info id. The icon and the
     * long name share the theme-dependent colour, and the name gets no fixed codes appended.
     */
    private void bindTrainInfo(CrwsTrains.CrwsTrainDataInfo trainDataInfo) {
        trainIconView.setText(CustomHtml.toSpanned(this, CustomHtml.getTtCodeSymbol(this, CrwsTrains.CrwsTrainInfo.getTrTypeFromTrTypeId(trainDataInfo.getInfo().getId()))));
        trainIconView.setTextColor(trainDataInfo.getInfo().getColor(AppComponent.getInstance().isDarkTheme()));

        trainNameView.setText(CustomHtml.appendColoredFixedCodes(this, trainDataInfo.getLongName(), ImmutableList.empty(), FixedCodeMode.NONE));
        trainNameView.setTextColor(trainDataInfo.getInfo().getColor(AppComponent.getInstance().isDarkTheme()));
    }

    @Override
    public String getScreenName() {
        return "DelayHistory";
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }
}
