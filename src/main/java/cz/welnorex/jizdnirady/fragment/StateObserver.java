package cz.welnorex.jizdnirady.fragment;

import cz.welnorex.jizdnirady.db.FjParamsDb;

/**
 * The journey form's listener for changes of the saved searches (favourites and history): it
 * refills the favourite and history lists and the menu.
 */
public class StateObserver extends FjParamsDb.ChangeReceiver {
    private final FjParamFragment fragment;

    public StateObserver(FjParamFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        fragment.updateFavorites();
        fragment.updateFavHistLists();
        fragment.updateMenuItems();
    }
}
