package cz.welnorex.jizdnirady.lib.task;

/**
 * The name some screens and services implement TaskCallback under.
 */
public interface TaskCompletionListener extends TaskCallback {
}
