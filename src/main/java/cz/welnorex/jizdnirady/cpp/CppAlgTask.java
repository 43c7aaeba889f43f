/*
 * Callback running a task request against a native algorithm instance, returning a result or
 * throwing TaskException.
 */
package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskException;
import cz.welnorex.jizdnirady.lib.task.TaskRequest;

public interface CppAlgTask
{
	Object executeOnAlgorithm(CppEngineProvider provider, TaskRequest request,
	                          CppAlgInstance alg) throws TaskErrors$TaskException;
}
