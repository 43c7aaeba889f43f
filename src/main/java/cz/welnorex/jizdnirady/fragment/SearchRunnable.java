package cz.welnorex.jizdnirady.fragment;

import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.db.ParamsDbItem;

/**
 * The favourites' refresh loop of the journey form (2): every favourite gets its connections
 * searched again, then the loop waits the auto-refresh interval of the settings.
 */
public class SearchRunnable implements Runnable {
    private final FjParamFragment fragment;
    private final int id;

    public SearchRunnable(FjParamFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void run() {
        final FjParamFragment f = fragment;
        if (id != 2 || f.handler == null || !f.isAdded()) {
            return;
        }
        for (ParamsDbItem item : f.appState.getFjParamsDb().getFavorites()) {
            f.searchSavedJourney((FjParamsDb.FjParam) item);
        }
        f.handler.postDelayed(this, f.appState.getSettings().getUpdateIntervalMillis());
    }
}
