package cz.welnorex.jizdnirady.fragment;

/**
 * Holds the journey form it was made for; the form keeps one as a field.
 */
public class TaskTracker {
    public final FjParamFragment fragment;

    public TaskTracker(FjParamFragment fragment) {
        this.fragment = fragment;
    }
}
