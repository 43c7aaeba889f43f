/*
 * Supplies one TextView page per train for the train pager of a trip row. The adapter keeps no
 * train list of its own: getCount and instantiateItem read the holder's current train info afresh
 * through getTrain, so the count and texts follow whatever connection the holder shows. Pages are
 * built on demand, added to the container and identified by the page view itself.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cz.welnorex.jizdnirady.crws.CrwsConnections;
import utils.DateFormatter;

/**
 * Pages of a trip row of a search result: page 7 is the trip's own train, the pages before it the
 * earlier trains and the pages after it the later ones (CrwsConnectionTrainInfo.getCurrentTrain).
 * A page shows the train's name, departure and arrival.
 */
public class TrainRoutePagerAdapter extends PagerAdapter {
    private final FjResultJourney.ViewHolderTrip holder;
    private final Context context;
    private final int tripId;
    private final int routePageId;
    private final boolean lastRoutePage;

    public TrainRoutePagerAdapter(FjResultJourney.ViewHolderTrip holder, Context context, int tripId, int routePageId, boolean lastRoutePage) {
        this.holder = holder;
        this.context = context;
        this.tripId = tripId;
        this.routePageId = routePageId;
        this.lastRoutePage = lastRoutePage;
    }

    private CrwsConnections.CrwsConnectionTrainInfo getTrain() {
        return FjResultJourney.ViewHolderTrip.getConnectionTrainInfo(holder);
    }

    @Override
    public int getCount() {
        final CrwsConnections.CrwsConnectionTrainInfo train = getTrain();
        // With no train info there are no pages; otherwise there are eight pages up to and
        // including the trip's own train at 7, plus one per later train, so three next trains give
        // 11 pages.
        return train == null ? 0 : 8 + train.getNextTrains().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER_VERTICAL);
        // getCurrentTrain maps the page position to a train; when it returns null the page stays
        // blank but is still added and returned, since the pager expects an object for each
        // position.
        final CrwsConnections.CrwsConnectionTrainInfo train = getTrain() == null ? null : getTrain().getCurrentTrain(position);
        if (train != null) {
            page.setText(train.getTrainData().getName() + "\n"
                    + DateFormatter.format(train.getDateTime1(), false, true) + " " + train.getDepStop().getStation().getName() + "\n"
                    + DateFormatter.format(train.getDateTime2(), true, true) + " " + train.getArrStop().getStation().getName());
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so an identity
        // comparison is enough.
        return view == object;
    }
}
