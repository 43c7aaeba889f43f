/*
 * Callback running a task request against an opened data file, returning a result or throwing
 * TaskException.
 */
package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskException;
import cz.welnorex.jizdnirady.lib.task.TaskRequest;

public interface CppDataFileTask
{
	Object executeOnDataFile(CppEngineProvider provider, TaskRequest request, CppDataFileClasses$CppDataFile dataFile)
			throws TaskErrors$TaskException;
}
