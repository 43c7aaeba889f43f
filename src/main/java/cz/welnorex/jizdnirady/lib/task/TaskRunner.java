package cz.welnorex.jizdnirady.lib.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs task params off the UI thread and hands each result to its callback on the UI thread.
 * Params with the same serial execution key (one per web service) run one after another, in start
 * order, across all runners; params without a key run side by side. A task started with its cache
 * allowed takes a stored result of an equal param while the result says it can be used, and stores
 * its own result when the result says it is cacheable. A canceled task delivers nothing.
 */
public class TaskRunner {
    private static final String TAG = "TaskRunner";
    private static final int CACHE_SIZE = 50;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ThreadFactory THREADS = r -> {
        Thread t = new Thread(r, "task");
        t.setDaemon(true);
        return t;
    };
    private static final ExecutorService PARALLEL = Executors.newCachedThreadPool(THREADS);
    private static final Map<String, ExecutorService> SERIAL = new HashMap<>();
    private static final Map<TaskInterfaces.ITaskParam, TaskInterfaces.ITaskResult> CACHE = Collections.synchronizedMap(new LinkedHashMap<TaskInterfaces.ITaskParam, TaskInterfaces.ITaskResult>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<TaskInterfaces.ITaskParam, TaskInterfaces.ITaskResult> eldest) {
            return size() > CACHE_SIZE;
        }
    });

    private final TaskContext context;
    private final List<Task> tasks = new ArrayList<>();

    public TaskRunner(TaskContext context) {
        this.context = context;
    }

    /**
     * The results kept for equal params (shared by all runners); CppEngine clears it when it opens
     * another data file.
     */
    public static Map<TaskInterfaces.ITaskParam, TaskInterfaces.ITaskResult> getCache() {
        return CACHE;
    }

    public TaskContext getContext() {
        return context;
    }

    //=== The app-wide runner: results go to the callback object ===
    public Task startTask(String id, TaskInterfaces.ITaskParam param, Bundle bundle, boolean useCache, TaskCallback callback, String tag) {
        return start(id, param, bundle, useCache, callback);
    }

    public Task execute(String id, TaskInterfaces.ITaskParam param, Bundle bundle, boolean useCache, TaskCallback callback, String tag) {
        return start(id, param, bundle, useCache, callback);
    }

    public Task executeTask(String id, TaskInterfaces.ITaskParam param, Bundle bundle, boolean useCache, TaskCallback callback, String tag) {
        return start(id, param, bundle, useCache, callback);
    }

    /**
     * A running task with this id started for this callback, or null.
     */
    public Task getTask(String id, Object owner) {
        synchronized (tasks) {
            for (Task t : tasks) {
                if (!t.finished && t.matches(id, owner)) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Forgets finished tasks with this id and callback whose result is still on its way; the task
     * being delivered is forgotten after its callback returns in any case.
     */
    public void removeCallback(String id, TaskCallback callback) {
        synchronized (tasks) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                Task t = tasks.get(i);
                if (t.finished && t.matches(id, callback)) {
                    tasks.remove(i);
                }
            }
        }
    }

    /**
     * Cancels every task started for this callback.
     */
    public void cancelTasks(Object owner) {
        synchronized (tasks) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                Task t = tasks.get(i);
                if (ownerEquals(t.owner, owner)) {
                    t.cancel();
                    tasks.remove(i);
                }
            }
        }
    }

    public void cancelTask(String id, Object owner) {
        synchronized (tasks) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                Task t = tasks.get(i);
                if (t.matches(id, owner)) {
                    t.cancel();
                    tasks.remove(i);
                }
            }
        }
    }

    public void cancelAll() {
        synchronized (tasks) {
            for (Task t : tasks) {
                t.cancel();
            }
            tasks.clear();
        }
    }

    //=== Running ===
    protected Task start(String id, TaskInterfaces.ITaskParam param, Bundle bundle, boolean useCache, Object owner) {
        final Task task = new Task(id, param, bundle, useCache, owner);
        synchronized (tasks) {
            tasks.add(task);
        }
        executorFor(param.getSerialExecutionKey(context)).execute(() -> {
            final TaskInterfaces.ITaskResult result = task.isCanceled() ? null : createResult(context, task, param, useCache);
            task.finished = true;
            MAIN.post(() -> {
                try {
                    if (result != null && !task.isCanceled()) {
                        deliver(task, result);
                    }
                } finally {
                    synchronized (tasks) {
                        tasks.remove(task);
                    }
                }
            });
        });
        return task;
    }

    /**
     * Called on the UI thread with the result of a task that was not canceled.
     */
    protected void deliver(Task task, TaskInterfaces.ITaskResult result) {
        if (task.owner instanceof TaskCallback) {
            ((TaskCallback) task.owner).onTaskCompleted(task.id, (TaskCommon.TaskResult) result, task.bundle);
        }
    }

    /**
     * Runs one param on the calling thread and gives its result, null when the task was canceled.
     * A TaskException gives the param's error result for its error; any other failure, or a null
     * result from a task that was not canceled, gives ERR_UNKNOWN_ERROR.
     */
    public static TaskInterfaces.ITaskResult createResult(TaskContext context, TaskInterfaces.ITask task, TaskInterfaces.ITaskParam param, boolean useCache) {
        if (useCache) {
            TaskInterfaces.ITaskResult cached = CACHE.get(param);
            if (cached != null && cached.canUseCachedResultNow()) {
                cached.setFromCache(true);
                return cached;
            }
        }
        TaskInterfaces.ITaskResult result;
        try {
            result = param.createResultUncached(context, task);
        }
        catch (TaskErrors.TaskException e) {
            result = param.createErrorResult(context, task, e.getTaskError());
        }
        catch (RuntimeException e) {
            Log.e(TAG, "task failed: " + param.getClass().getName(), e);
            result = param.createErrorResult(context, task, TaskErrors.BaseError.ERR_UNKNOWN_ERROR);
        }
        if (task.isCanceled()) {
            return null;
        }
        if (result == null) {
            result = param.createErrorResult(context, task, TaskErrors.BaseError.ERR_UNKNOWN_ERROR);
        }
        if (useCache && result.isCacheableResult()) {
            CACHE.put(param, result);
        }
        return result;
    }

    private static ExecutorService executorFor(String serialExecutionKey) {
        if (TextUtils.isEmpty(serialExecutionKey)) {
            return PARALLEL;
        }
        synchronized (SERIAL) {
            ExecutorService e = SERIAL.get(serialExecutionKey);
            if (e == null) {
                e = Executors.newSingleThreadExecutor(THREADS);
                SERIAL.put(serialExecutionKey, e);
            }
            return e;
        }
    }

    private static boolean ownerEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * One started param: its id, the bundle handed back with the result, and the callback or tag
     * that owns it.
     */
    public static class Task implements TaskInterfaces.ITask {
        public final String id;
        public final TaskInterfaces.ITaskParam param;
        public final Bundle bundle;
        public final boolean useCache;
        public final Object owner;
        private final Bundle processBundle = new Bundle();
        private volatile boolean canceled;
        private volatile boolean finished;

        Task(String id, TaskInterfaces.ITaskParam param, Bundle bundle, boolean useCache, Object owner) {
            this.id = id;
            this.param = param;
            this.bundle = bundle;
            this.useCache = useCache;
            this.owner = owner;
        }

        boolean matches(String id, Object owner) {
            return this.id.equals(id) && ownerEquals(this.owner, owner);
        }

        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void onTaskProgress(int progress, String msgKey) {
        }

        @Override
        public Bundle getProcessBundle() {
            return processBundle;
        }
    }
}
