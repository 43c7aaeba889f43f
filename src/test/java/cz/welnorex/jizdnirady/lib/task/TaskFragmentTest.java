/*
 * Drives TaskFragment inside a Robolectric FragmentActivity. A test application is installed
 * first, and an owner fragment is added under the tag "owner", to which tasks started with that
 * tag report. SquareParam computes n squared, and the helpers spin the main looper while polling,
 * because results reach the owner through it. One test pauses the activity to show that results
 * are held until resume; the other restarts a held task.
 */
package cz.welnorex.jizdnirady.lib.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import apidata.ApiApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The activity's task fragment hands a result to the fragment whose tag the task was started
 * with, and holds it while the activity is paused.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    private ActivityController<FragmentActivity> controller;
    private OwnerFragment owner;
    private TaskFragment tasks;

    @Before
    public void addOwner() {
        // Installed before the activity is built, and cleared after each test so that no later
        // test sees this instance.
        ApiApplication.setInstance(new TestApp());
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        owner = new OwnerFragment();
        // commitNow adds the owner at once, so it can be found by its tag when a task is started
        // for "owner".
        controller.get().getSupportFragmentManager().beginTransaction().add(owner, "owner").commitNow();
        tasks = TaskFragment.getInstance(controller.get());
    }

    @After
    public void clearAppState() {
        ApiApplication.setInstance(null);
    }

    @Test
    public void resultGoesToOwnerFragmentAndWaitsWhilePaused() throws Exception {
        // 7 squared gives 49. The result comes through the main looper, hence waitFor.
        tasks.executeTask("T", new SquareParam(7), null, false, "owner");
        waitFor(() -> owner.result != null);
        assertEquals("T", owner.taskId);
        assertEquals(49, ((SquareResult) owner.result).value);

        owner.result = null;
        controller.pause();
        tasks.executeTask("T", new SquareParam(3), null, false, "owner");
        // Spins the looper for 500 ms while the activity is paused. The result must still be held
        // back, and the task must still count as running.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(owner.result);
        assertTrue(tasks.isTaskRunning("T", "owner"));
        // Resuming hands over the held result at once, with no further looper idling. After that
        // the task no longer counts as running.
        controller.resume();
        assertEquals(9, ((SquareResult) owner.result).value);
        assertFalse(tasks.isTaskRunning("T", "owner"));
    }

    @Test
    public void restartedTaskDropsTheResultWaitingFromTheEarlierRun() throws Exception {
        // The first run's result waits for the paused owner when the task is started again.
        controller.pause();
        SquareParam first = new SquareParam(3), second = new SquareParam(5);
        tasks.executeTask("T", first, null, false, "owner");
        // done only shows the value was computed. The idle that follows gives the result time to
        // reach the task fragment, where it waits because the activity is paused.
        waitFor(() -> first.done);
        idleFor(300);
        tasks.executeTask("T", second, null, false, "owner");
        waitFor(() -> second.done);
        idleFor(300);
        controller.resume();
        // A single delivery holding 25 means the held result for 3 was dropped when the task
        // restarted, and only 5 squared arrived.
        assertEquals(1, owner.deliveries);
        assertEquals(25, ((SquareResult) owner.result).value);
    }

    /**
     * Idles the main looper in 10 ms steps for a fixed time, with no condition to stop early.
     */
    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls for at most 30 seconds; the final assertion fails the test on timeout.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts deliveries and keeps the last task id and result. It is public and static with a
     * default constructor, as the framework needs for fragments it re-creates.
     */
    public static class OwnerFragment extends Fragment implements TaskCallback {
        String taskId;
        TaskCommon.TaskResult result;
        int deliveries;

        @Override
        public void onTaskCompleted(String taskId, TaskCommon.TaskResult result, Bundle bundle) {
            deliveries++;
            this.taskId = taskId;
            this.result = result;
        }
    }

    static class TestApp extends ApiApplication implements TaskContext {
        TestApp() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public String getCountry() {
            return "CZ";
        }

        @Override
        public String getLanguage() {
            return "cs";
        }
    }

    static class SquareParam extends TaskCommon.TaskParam {
        final int n;
        /**
         * volatile so that a write from whichever thread runs the task is seen by the test's
         * polling loop.
         */
        volatile boolean done;

        SquareParam(int n) {
            this.n = n;
        }

        @Override
        public String getSerialExecutionKey(TaskContext context) {
            return "square";
        }

        @Override
        public SquareResult createResultUncached(TaskContext context, TaskInterfaces.ITask task) {
            // Set before the result is returned, so it marks computation, not delivery.
            done = true;
            return new SquareResult(this, TaskErrors.BaseError.ERR_OK, n * n);
        }

        @Override
        public SquareResult createErrorResult(TaskContext context, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
            return new SquareResult(this, error, 0);
        }
    }

    static class SquareResult extends TaskCommon.TaskResult<SquareParam> {
        final int value;

        SquareResult(SquareParam param, TaskErrors.ITaskError error, int value) {
            super(param, error);
            this.value = value;
        }
    }
}
