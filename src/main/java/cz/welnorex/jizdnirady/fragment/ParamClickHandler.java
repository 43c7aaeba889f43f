package cz.welnorex.jizdnirady.fragment;

import cz.welnorex.jizdnirady.db.CommonDb;

/**
 * The journey form's listener for changes of the common settings (passengers among them): the
 * passenger count in the menu follows them.
 */
public class ParamClickHandler extends CommonDb.ActionReceiver {
    private final FjParamFragment fragment;

    public ParamClickHandler(FjParamFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction() {
        refresh();
    }

    public void refresh() {
        fragment.updatePassengerCount();
    }
}
