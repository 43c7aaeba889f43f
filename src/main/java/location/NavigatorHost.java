package location;

/** An activity that hands its location service to its fragments. */
public interface NavigatorHost {

    Navigator getNavigator();
}
