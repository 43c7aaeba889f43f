package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.task.TaskRunner;

import java.util.Map;

/**
 * Context that can hand out the shared native timetable engine.
 */
public interface CppEngineProvider extends TaskContext, CppCommon.CppContext
{
	CppEngine getCppEngine();

	/**
	 * The cached task results; CppEngine clears them when it opens another data file.
	 */
	default Map<TaskInterfaces.ITaskParam, TaskInterfaces.ITaskResult> getDataCache()
	{
		return TaskRunner.getCache();
	}
}
