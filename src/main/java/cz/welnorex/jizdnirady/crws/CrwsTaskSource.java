/*
 * Task context that adds a title and an enabled flag.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;

public interface CrwsTaskSource extends TaskContext {
    String getTitle();
    boolean isEnabled();
}
