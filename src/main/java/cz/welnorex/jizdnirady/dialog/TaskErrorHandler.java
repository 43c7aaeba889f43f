package cz.welnorex.jizdnirady.dialog;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskCommon.TaskResult;

/** Shows the error of a task's result in a dialog; finish closes the activity with it. */
public interface TaskErrorHandler {

	void showError(TaskContext ctx, TaskResult result, boolean finish, int titleColor, int buttonsColor,
			int backgroundColor, int textColor);
}
