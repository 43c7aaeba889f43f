package location;

/** An activity that owns a LocationHelper (BaseActivity); it is also the fragments' NavigatorHost. */
public interface LocationHelperProvider extends NavigatorHost {

    LocationHelper getLocationHelper();

    @Override
    default Navigator getNavigator() {
        return getLocationHelper();
    }
}
