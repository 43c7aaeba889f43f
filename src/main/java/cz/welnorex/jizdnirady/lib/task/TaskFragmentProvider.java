package cz.welnorex.jizdnirady.lib.task;

/**
 * An activity that hands its fragments the task fragment (BaseActivity, as TaskFragment.TaskFragmentHost).
 */
public interface TaskFragmentProvider {
    TaskFragment getTaskFragment();
}
