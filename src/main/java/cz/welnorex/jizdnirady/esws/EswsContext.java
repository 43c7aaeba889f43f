package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;

/**
 * The context ESWS params run against: the app state (CommonApplication implements it).
 */
public interface EswsContext extends TaskContext {
}
