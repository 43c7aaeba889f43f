package cz.welnorex.jizdnirady.crws;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskRequest;
import cz.welnorex.jizdnirady.lib.task.ws.TaskResult;

/**
 * Base for params bound to a handle. Requests that share server URL, combination id and handle run
 * one at a time.
 */
public abstract class CrwsConnections$CrwsConnectionHandleParam extends CrwsBase$CrwsParam {

    /**
     * Weak interning lets an unused lock string be collected, so the pool does not grow with every
     * handle seen.
     */
    private static final Interner<String> HANDLE_LOCKS = Interners.newWeakInterner();

    @Override
    public TaskResult createResultUncached(TaskRequest request, TaskContext taskContext) {
        // one canonical lock object per server, combination and handle serializes requests on the same handle
        Object handleLock = HANDLE_LOCKS.intern(getServerUrl() + "|" +getCombId() + "|" +getHandle());
        synchronized (handleLock) {
            return super.createResultUncached(request, taskContext);
        }
    }

    public abstract String getCombId();
    public abstract int getHandle();

}
