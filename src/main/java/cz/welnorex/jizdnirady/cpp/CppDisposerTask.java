/*
 * Callback run with a disposer, returning a result or throwing TaskException.
 */
package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskException;

public interface CppDisposerTask
{
	Object execute(CppNatObjects$CppDisposer disposer) throws TaskErrors$TaskException;
}
