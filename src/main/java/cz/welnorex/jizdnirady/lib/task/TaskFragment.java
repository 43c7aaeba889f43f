/*
 * Runs screens' tasks in a headless fragment retained across activity recreation, bridging a
 * TaskRunner to the activity and its fragments. executeTask first cancels any task with the same
 * id and owner, then starts the param on a runner created on first use and bound to the
 * application instance. The runner's UI-thread deliver is routed to this fragment's deliver. If
 * the fragment is resumed and the owner can be found, the result goes straight to the owner;
 * otherwise it is queued, and onResume replays the queue in order. Cancelling and the running
 * check look at both the runner and the queue, and onDestroy cancels everything and drops the
 * queue.
 */
package cz.welnorex.jizdnirady.lib.task;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import apidata.ApiApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A headless fragment kept across configuration changes that runs an activity's tasks. A task is
 * owned by the activity (tag null) or by the fragment whose tag it was started with; the owner gets
 * the result through TaskCallback while the activity is resumed, or when it is resumed again.
 * Starting a task with the id and owner of a running one cancels the running one. Tasks run
 * against the app state (CommonApplication, a TaskContext).
 */
public class TaskFragment extends Fragment {
    /**
     * The tag under which getInstance looks this fragment up in the activity's fragment manager.
     */
    public static final String FRAGMENT_TAG = "TaskFragment";

    public interface TaskHost {
        TaskFragment getTaskFragment();
    }

    public interface TaskFragmentHost extends TaskHost, TaskFragmentProvider {
    }

    /**
     * Each entry is a pair of a Task and its result, kept until the owner can receive it.
     */
    private final List<Object[]> pendingResults = new ArrayList<>();
    /**
     * Set in onDestroy so that getInstance does not reuse a fragment that is being torn down.
     */
    private boolean destroyed;
    private TaskRunner runner;

    public static TaskFragment getInstance(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(FRAGMENT_TAG);
        // A destroyed fragment is replaced with a new one. commitNowAllowingStateLoss adds the
        // fragment synchronously, even after state is saved, so the next call finds it by tag.
        if (f instanceof TaskFragment && !((TaskFragment) f).isDestroyed()) {
            return (TaskFragment) f;
        }
        TaskFragment fragment = new TaskFragment();
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives recreation, so the runner and any queued results outlive,
        // for example, a rotation.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the queue before clearing it, because deliver may queue entries again when an
        // owner is still missing, and callbacks may start or cancel tasks. Entries queued again
        // wait for the next resume.
        List<Object[]> results = new ArrayList<>(pendingResults);
        pendingResults.clear();
        for (Object[] r : results) {
            deliver((TaskRunner.Task) r[0], (TaskInterfaces.ITaskResult) r[1]);
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (runner != null) {
            // A cancelled task delivers nothing, so none of these results reach the queue after it
            // is cleared.
            runner.cancelAll();
        }
        pendingResults.clear();
        super.onDestroy();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    private TaskRunner getRunner() {
        if (runner == null) {
            // The application instance must implement TaskContext, or this cast throws.
            runner = new TaskRunner((TaskContext) ApiApplication.getInstance()) {
                @Override
                protected void deliver(Task task, TaskInterfaces.ITaskResult result) {
                    TaskFragment.this.deliver(task, result);
                }
            };
        }
        return runner;
    }

    public void executeTask(String id, TaskInterfaces.ITaskParam param, Bundle bundle, boolean useCache, String tag) {
        // Cancelling first stops an older run with the same id and owner from delivering after the
        // new one, and drops its queued result.
        cancelTask(id, tag);
        // The tag becomes the runner's owner object. A null tag stands for the activity.
        getRunner().start(id, param, bundle, useCache, tag);
    }

    public void startTask(String id, TaskInterfaces.ITaskParam param, Bundle bundle, boolean useCache, String tag) {
        executeTask(id, param, bundle, useCache, tag);
    }

    public void execute(String id, TaskInterfaces.ITaskParam param, Bundle bundle, boolean useCache, String tag) {
        executeTask(id, param, bundle, useCache, tag);
    }

    public void cancelTask(String id, String tag) {
        getRunner().cancelTask(id, tag);
        for (int i = pendingResults.size() - 1; i >= 0; i--) {
            TaskRunner.Task t = (TaskRunner.Task) pendingResults.get(i)[0];
            // A null tag matches only tasks owned by the activity; otherwise the owner must equal
            // the tag.
            if (t.id.equals(id) && (tag == null ? t.owner == null : tag.equals(t.owner))) {
                pendingResults.remove(i);
            }
        }
    }

    public void cancel(String id, String tag) {
        cancelTask(id, tag);
    }

    /**
     * Whether a task with this id and owner is running or has a result waiting for its owner.
     */
    public boolean isTaskRunning(String id, String tag) {
        // getTask skips finished tasks. A task whose work is done but whose result is still posted
        // to the UI thread is neither here nor in the queue, so it counts as not running.
        if (getRunner().getTask(id, tag) != null) {
            return true;
        }
        for (Object[] r : pendingResults) {
            TaskRunner.Task t = (TaskRunner.Task) r[0];
            if (t.id.equals(id) && (tag == null ? t.owner == null : tag.equals(t.owner))) {
                return true;
            }
        }
        return false;
    }

    public boolean isRunning(String id, String tag) {
        return isTaskRunning(id, tag);
    }

    public boolean containsTask(String id, String tag) {
        return isTaskRunning(id, tag);
    }

    private void deliver(TaskRunner.Task task, TaskInterfaces.ITaskResult result) {
        // Results are delivered only while the fragment is resumed. Any other result is queued, as
        // is one whose owner cannot be found.
        TaskCallback callback = isResumed() ? findCallback((String) task.owner) : null;
        if (callback == null) {
            pendingResults.add(new Object[]{task, result});
            return;
        }
        // The cast requires every result to extend TaskCommon.TaskResult.
        callback.onTaskCompleted(task.id, (TaskCommon.TaskResult) result, task.bundle);
    }

    private TaskCallback findCallback(String tag) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // A null tag means the activity itself owns the task. Otherwise the owner is the fragment
        // found by that tag.
        Object owner = tag == null ? activity : findFragment(activity.getSupportFragmentManager(), tag);
        // An owner that does not implement TaskCallback gives null here. Its result then stays
        // queued and is retried on each resume.
        return owner instanceof TaskCallback ? (TaskCallback) owner : null;
    }

    /**
     * The added fragment with this tag, searched through child fragments too.
     */
    private static Fragment findFragment(FragmentManager fm, String tag) {
        for (Fragment f : fm.getFragments()) {
            // Fragments that are not added are skipped, and so are their children.
            if (!f.isAdded()) {
                continue;
            }
            if (tag.equals(f.getTag())) {
                return f;
            }
            // The search is depth-first, so a fragment's children are searched before its later
            // siblings, and with duplicate tags the first match found wins.
            Fragment child = findFragment(f.getChildFragmentManager(), tag);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
