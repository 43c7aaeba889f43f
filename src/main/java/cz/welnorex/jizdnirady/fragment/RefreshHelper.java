package cz.welnorex.jizdnirady.fragment;

import cz.welnorex.jizdnirady.db.CommonDb;

/**
 * The journey form's listener for the chosen timetable (combination): a new one becomes the
 * form's timetable, and the form is cleared for it, keeping the date and mapping the old places.
 */
public class RefreshHelper extends CommonDb.CombIdReceiver {
    private final FjParamFragment fragment;

    public RefreshHelper(FjParamFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCombIdReceived(String combId) {
        fragment.onCombIdChanged(combId);
    }
}
