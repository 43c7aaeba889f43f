package cz.welnorex.jizdnirady.view;

import android.graphics.PorterDuff;
import android.text.SpannedString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.welnorex.ads.presentation.ui.DelayClickListener;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.TicketSummaryActivity;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections$CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.dialog.HeaderClickListener;
import cz.welnorex.jizdnirady.fragment.PreDrawListener;
import cz.welnorex.jizdnirady.style.StyleUtils;
import k8.DateFormatter;
import tb.DateRange;
import u0.JourneyComparator;

import java.util.ArrayList;

public class FjResultJourney extends LinearLayout {
    /**
     * Both keys are prefixed with the TicketSummaryActivity class name.
     */
    public static final String EXTRA_VEHICLE_CLASSES = TicketSummaryActivity.class.getName().concat(".BUNDLE_VEHICLE_CLASSES");
    public static final String EXTRA_CURRENT_RESERVATION_TYPE = TicketSummaryActivity.class.getName().concat(".BUNDLE_CURRENT_RESERVATION_TYPE");

    public AppState settings;
    public CrwsConnections$CrwsConnectionInfo connection;
    public final int baseChildIndex;

    public final View headerRoot;
    public final ImageView iconView;
    public final TextView headerText;
    public final ImageView arrowView;
    public final View contentView;
    public final TextView directionText;
    public final TextView delayText;
    public final ImageView statusIcon;
    public final View viewDivider;
    public final ImageButton actionButton;

    public FjResultJourneyViewCache viewCache;

    /**
     * Holds the row holders in display order and is cleared on every rebuild.
     */
    public final ArrayList<ViewHolderBase> items = new ArrayList<>();
    public final LayoutInflater inflater;

    public void setJourney(CrwsConnections$CrwsConnectionInfo connectionInfo, DateRange dateRange,
                           boolean buyAllowed, ResultCallbacks callbacks, String origin, String destination) {
        headerRoot.setOnClickListener(new DelayClickListener(7, callbacks, connectionInfo));

        directionText.setVisibility(VISIBLE);

        SpannedString header;
        String direction;

        // The first train's delay is used only when delays are enabled and the train has one;
        // otherwise 0 is passed.
        boolean isConnectionStarted = DateFormatter.isPast(connectionInfo.getTrains().get(0).getDateTime1()
                .L(settings.getSettings().delaysEnabled && connectionInfo.getTrains().get(0).hasDelay() ? connectionInfo.getTrains().get(0).getDelay() : 0));

        int color = StyleUtils.getDelayColor(getContext(),
                connectionInfo.getTrains().get(0),
                connectionInfo.getTrains().get(0).getDelay(),
                connectionInfo.getTrains().get(0).getDelayText(),
                connectionInfo.getTrains().get(0).getTimestamp() + 5 * 60000 > System.currentTimeMillis(),
                settings.getDelayStyle());
        if (settings.getSettings().delaysEnabled && !isConnectionStarted) {
            iconView.setVisibility(VISIBLE);
            // The left padding is 8dp while the icon is visible and 0 when it is gone. The right
            // padding is kept, and top and bottom are always set to 0.
            headerText.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            8, getResources().getDisplayMetrics()),
                    0,
                    headerText.getPaddingRight(), 0);
            // A delay of -1 or less with empty delay text gets the secondary text colour instead
            // of the delay colour.
            if (connectionInfo.getTrains().get(0).getDelay() <= -1 && connectionInfo.getTrains().get(0).getDelayText().isEmpty()) {
                iconView.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.text_secondary_light), PorterDuff.Mode.SRC_IN);
            } else {
                iconView.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);

            }

        } else {
            iconView.setVisibility(GONE);
            headerText.setPadding(0, 0, headerText.getPaddingRight(), 0);
        }

        findViewById(R.id.ll_header_left).setOnClickListener(new HeaderClickListener(1, this, callbacks));

        // Zda ma dosud zobrazeny spoj vlaky s predchozimi nebo nasledujicimi vlaky
        boolean isBroken = false;
        if (connection != null) {
            for (final CrwsConnections$CrwsConnectionTrainInfo train : connection.getTrains()) {
                if (train.getPrevTrains().size() > 0 || train.getNextTrains().size() > 0) {
                    isBroken = true;
                    break;
                }
            }
        }


        header = StyleUtils.styleText(getContext(),DateFormatter.formatDateTime(getContext(),
                connectionInfo.getTrains().get(0).getDateTime1().L(settings.getSettings().delaysEnabled && connectionInfo.getTrains().get(0).hasDelay() && !isConnectionStarted ?
                        connectionInfo.getTrains().get(0).getDelay() : 0), false,
                dateRange,
                false,
                true,
                false)
        );

        headerText.setText(header);

        boolean isTextUnspanned = header.getSpans(0, header.length() - 1, Object.class).length == 0;
            StringBuilder directionBuilder = new StringBuilder(connectionInfo.getTimeLength());
        direction = directionBuilder.toString();
        directionText.setText(direction);

        // Posluchac pred vykreslenim textu s delkou spoje
        directionText.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, directionBuilder, header, isTextUnspanned, 1));
        boolean isTheSameConnection = JourneyComparator.isSame(connection, connectionInfo);
        // The child views are rebuilt only when the new connection differs from the one shown, or
        // when the shown one has trains with previous or next trains. Otherwise the existing rows
        // stay and only the delay pass below runs.
        if(!isTheSameConnection||isBroken) {
            connection = connectionInfo;
            items.clear();
            // Rows start right after baseChildIndex. A start transfer takes that slot and moves
            // the first train to baseChildIndex + 2.
            int index = baseChildIndex + 1;

            ViewHolderTransfer holderTransfer;
            if (connectionInfo.getLinkDistStart() > 0) {
                // The start and end transfers always use followState 0 and an empty description.
                // Only the start transfer gets origin, and only the end transfer gets destination.
                holderTransfer = viewCache.loadTransfer(this, connectionInfo.getLinkDistStart(), 0, callbacks, connectionInfo.getId(), "", origin, null);
                addView(holderTransfer.getView(), index);
                items.add(holderTransfer);
                index = baseChildIndex + 2;
            }

            ViewHolderTrip holderTrip;
            boolean isNoFollow = false;
            boolean first;
            boolean last;
            boolean hasEndLink;
            for (int i = 0; i < connectionInfo.getTrains().size(); i++) {
                CrwsConnections$CrwsConnectionTrainInfo trainInfo = connectionInfo.getTrains().get(i);
                View trainInfoView = getTripViewAt(index);
                // The first train always gets followState 0. Later trains are checked against the
                // previous train's getDateTime2.
                int followState = i > 0 ? trainInfo.canFollow(connectionInfo.getTrains().get(i - 1).getDateTime2()) : 0;
                if (trainInfo.getLinkDist() > 0) {
                    // A transfer view already at this index is reused. Otherwise a cached one is
                    // inserted in front of it without removing anything.
                    if (trainInfoView != null && trainInfoView.getTag() instanceof ViewHolderTransfer) {
                        holderTransfer = (ViewHolderTransfer) trainInfoView.getTag();
                        holderTransfer.setup(trainInfo.getLinkDist(), followState, connectionInfo.getId(), trainInfo.getFormattedLinkDesc(), null, null);
                        index++;
                    } else {
                        holderTransfer = viewCache.loadTransfer(this, trainInfo.getLinkDist(), followState, callbacks, connectionInfo.getId(), trainInfo.getFormattedLinkDesc(), null, null);
                        addView(holderTransfer.getView(), index);
                        index++;
                    }
                    items.add(holderTransfer);
                }

                // A followState of 1 inserts a no-follow row. It also marks the journey so the
                // divider below is disabled.
                if (followState == 1) {
                    addView(inflater.inflate(R.layout.ll_no_follow, this, false), index);
                    index++;
                    isNoFollow = true;
                }

                first = i == 0;
                last = i + 1 >= connectionInfo.getTrains().size();
                hasEndLink = connectionInfo.getLinkDistEnd() > 0;

                if (trainInfoView != null && trainInfoView.getTag() instanceof ViewHolderTrip) {
                    holderTrip = (ViewHolderTrip) trainInfoView.getTag();
                    holderTrip.setup(trainInfo, first, last, trainInfo.getTimestamp() + 5 * 60000 > System.currentTimeMillis(), connectionInfo.getId(), i, connectionInfo.getTrains().size(), hasEndLink);
                    index++;
                } else {
                    // A view at this index that is not a trip row is removed before the new trip
                    // row is inserted in its place.
                    removeTripViewAt(index);
                    holderTrip = viewCache.loadTrip(this, trainInfo, first, last, trainInfo.getTimestamp() + 5 * 60000 > System.currentTimeMillis(), callbacks, connectionInfo.getId(), i, connectionInfo.getTrains().size(), hasEndLink);
                    addView(holderTrip.getView(), index);
                    index++;
                }
                items.add(holderTrip);
            }

            if (connectionInfo.getLinkDistEnd() > 0) {
                holderTransfer = viewCache.loadTransfer(this, connectionInfo.getLinkDistEnd(), 0, callbacks, connectionInfo.getId(), "", null, destination);
                addView(holderTransfer.getView(), index);
                items.add(holderTransfer);
                index++;
            }

            // The last child is never counted as spare, so it always stays in place.
            if (index < getChildCount() - 1) {
                final int unusedCount = getChildCount() - index - 1;
                // The spare views are collected before removeViews, because removal shifts the
                // child indices. They go back to viewCache only after they are detached from this
                // layout.
                View[] unusedViews = new View[unusedCount];
                for (int i = 0; i < unusedCount; i++) {
                    unusedViews[i] = getChildAt(index + i);
                }
                removeViews(index, unusedCount);

                for (int i = 0; i < unusedCount; i++) {
                    viewCache.save((ViewHolderBase) unusedViews[i].getTag());
                }
            }


            // The divider shows only when the ticket type is nonzero and buying is allowed. It is
            // enabled only when every train follows on and no train has a nonzero selected train
            // index.
            if (connectionInfo.getBuyTicketType() != 0 && buyAllowed) {
                viewDivider.setVisibility(VISIBLE);
                boolean isTicketBought = false;
                // At this point connection is already the same object as connectionInfo.
                for (final CrwsConnections$CrwsConnectionTrainInfo train : connection.getTrains()) {
                    if (train.getSelectedTrainIndex() != 0) {
                        isTicketBought = true;
                        break;
                    }
                }
                if(!isNoFollow && !isTicketBought) {
                    viewDivider.setEnabled(true);
                } else {
                    viewDivider.setEnabled(false);
                }

            } else {
                viewDivider.setVisibility(GONE);
            }
        }

        // In the description string, ^s^ becomes the header text and ^c^ becomes the text set on
        // directionText.
        findViewById(R.id.root_header).setContentDescription(
                getContext().getResources().getString(R.string.fj_result_header_description)
                        .replace("^s^", headerText.getText().toString()
                        ).replace("^c^", directionText.getText().toString())
        );

        // This pass runs whether or not the rows were rebuilt. It skips at most one transfer row
        // before each trip row.
        int index = baseChildIndex + 1;
        for (int i = 0; i < connectionInfo.getTrains().size(); i++) {
            CrwsConnections$CrwsConnectionTrainInfo trainInfo = connectionInfo.getTrains().get(i);
            View trainInfoView = getTripViewAt(index);
            if (trainInfoView != null && trainInfoView.getTag() instanceof ViewHolderTransfer) {
                index++;
                trainInfoView = getTripViewAt(index);
            }

            if (trainInfoView != null && trainInfoView.getTag() instanceof ViewHolderTrip) {

                if (trainInfo.getTrainData().getInfo().isDRT()) {
                    ((ViewHolderTrip) trainInfoView.getTag()).setDrtNote();
                }
                else {
                    if (trainInfo.getTimestamp() + 5 * 60000 < System.currentTimeMillis()) {
                        boolean isFirstTrain = i == 0;
                        // The delay is shown only for the first train, only while its getDateTime1
                        // is not yet past, and only when the short delay text is non-empty.
                        boolean showDelay = isFirstTrain && !DateFormatter.isPast(trainInfo.getDateTime1()) && !
                                StyleUtils.getDelayShortText(
                                        getContext(),
                                        trainInfo.getDelay(),
                                        trainInfo.getDelayText(),
                                        trainInfo.getFromTable(),
                                        false, settings.getDelayStyle())

                                .isEmpty();
                        String delayText = StyleUtils.getDelayText(
                                getContext(),
                                trainInfo,
                                trainInfo.getDelay(),
                                trainInfo.getDelayText(),
                                trainInfo.getFromTable(),
                                false, settings.getDelayStyle());
                        int delayTextColor = StyleUtils.getDelayColor(
                                getContext(),
                                trainInfo,
                                trainInfo.getDelay(),
                                trainInfo.getDelayText(),
                                false, settings.getDelayStyle());
                        ((ViewHolderTrip) trainInfoView.getTag()).setDelay(delayText, delayTextColor, showDelay, trainInfo);
                    }
                }
                index++;
            }
        }
    }

}
