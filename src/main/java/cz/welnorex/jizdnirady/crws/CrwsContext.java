package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;

/**
 * The context CRWS params run against: the app state (CommonApplication implements it).
 */
public interface CrwsContext extends TaskContext {
}
