package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.lib.task.TaskContext;

/**
 * Context that can hand out the shared native timetable engine.
 */
public interface CppEngineProvider extends TaskContext
{
	CppEngine getCppEngine();
}
