package location;

import androidx.fragment.app.FragmentActivity;

/** Creates the location helper of an activity. */
public abstract class LocationHelperFactory {

    public static LocationHelper create(FragmentActivity activity) {
        return new LocationHelper(activity);
    }
}
