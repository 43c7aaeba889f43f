package listeners;

import android.content.Intent;

import java.util.ArrayList;

import cz.welnorex.jizdnirady.common.ShortcutHelper;
import cz.welnorex.jizdnirady.db.ParamsDbItem;
import cz.welnorex.jizdnirady.esws.EswsPrefs;
import cz.welnorex.jizdnirady.fragment.FjParamFragment;
import cz.welnorex.jizdnirady.service.PrefsManagerService;
import cz.welnorex.jizdnirady.view.ParamsDbLine;

/**
 * The journey form (10) as the listener of its saved search lines: a favourite added or removed by a
 * line's star is synced when logged in, as on the departures form, and the launcher shortcuts are
 * refreshed. Its lines are not moved, edited or run from here.
 */
public class ParamChangeListener implements ParamsDbLine.ItemActionListener {
    public final FjParamFragment fragment;
    public final int id;

    public ParamChangeListener(FjParamFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onItemMoved(ParamsDbItem item) {
    }

    @Override
    public void onItemDeleted(ParamsDbItem item) {
        if (fragment.appState.getSettings().isLoggedIn() && item.getGuid() != -1) {
            EswsPrefs.EswsDeletePrefsFavoriteParam param = new EswsPrefs.EswsDeletePrefsFavoriteParam(fragment.appState.getSettings().getProfile().getId(), item.getGuid());
            fragment.taskFragment.executeTask("TASK_DELETE_PREFS_FAVORITE", param, null, true, fragment.taskOwnerId);
        }
        ShortcutHelper.getInstance().updateShortcuts(fragment.getActivity(), true);
    }

    @Override
    public void onItemEdit(ParamsDbItem item) {
    }

    @Override
    public void onItemSearch(ParamsDbItem item) {
    }

    @Override
    public void onItemAddToFavorites(ParamsDbItem item) {
        if (fragment.appState.getSettings().isLoggedIn()) {
            ArrayList<ParamsDbItem> items = new ArrayList<>();
            items.add(item);
            Intent favItemAddToPrefs = new Intent(fragment.getActivity(), PrefsManagerService.class);
            favItemAddToPrefs.putParcelableArrayListExtra("paramsDbFavItems", items);
            PrefsManagerService.startServiceSafely(fragment.getActivity(), favItemAddToPrefs, "FjParamFragment", "addToPrefsFavorite");
        }
        ShortcutHelper.getInstance().updateShortcuts(fragment.getActivity(), true);
    }

    @Override
    public void onItemRun(ParamsDbItem item) {
    }
}
