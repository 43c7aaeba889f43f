package cz.welnorex.jizdnirady.fragment;

import cz.welnorex.jizdnirady.db.WatchedJourneysDb;

/**
 * The journey form's listener for the watched journeys: their count decides whether the menu
 * offers to remove them all.
 */
public class LineClickListener extends WatchedJourneysDb.ActionReceiver {
    private final FjParamFragment fragment;

    public LineClickListener(FjParamFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction() {
        refresh();
    }

    public void refresh() {
        fragment.updateMenuItems();
    }
}
