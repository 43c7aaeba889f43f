package dao;

import cz.welnorex.jizdnirady.activity.PassengersActivity;
import cz.welnorex.jizdnirady.view.ParamsPassengerLine;
import cz.welnorex.jizdnirady.view.PassengerParamsCallback;

/**
 * The passenger rows' callback of the passengers screen (new CustomerProfileTranslationDao(activity, 7)):
 * a removed row's passenger leaves the list, a changed one is saved.
 */
public class CustomerProfileTranslationDao implements PassengerParamsCallback {
    private final PassengersActivity activity;

    public CustomerProfileTranslationDao(PassengersActivity activity, int kind) {
        // kind numbers the call site; this class serves only one.
        this.activity = activity;
    }

    @Override
    public void onRemovePassenger(ParamsPassengerLine line) {
        activity.removePassenger(line);
    }

    @Override
    public void onPassengerChanged(ParamsPassengerLine line) {
        activity.savePassengers();
    }
}
