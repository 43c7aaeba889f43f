package cz.welnorex.jizdnirady.view;

import android.util.Pair;

import androidx.viewpager.widget.ViewPager;

/**
 * Page changes of a trip row's train pager: the chosen train (its offset from the trip's own
 * train, page 7) and when it was chosen are kept for the rows.
 */
public class RoutePageChangeListener implements ViewPager.OnPageChangeListener {
    private final FjResultJourney.ViewHolderTrip holder;

    public RoutePageChangeListener(FjResultJourney.ViewHolderTrip holder) {
        this.holder = holder;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        FjResultJourney.ViewHolderTrip.lastSelectedIndex = position - 7;
        FjResultJourney.ViewHolderTrip.lastPositionsSet.add(new Pair<>(System.currentTimeMillis(), position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            FjResultJourney.ViewHolderTrip.lastRefreshIdle = System.currentTimeMillis();
        }
    }
}
