/*
 * Extends the ESWS context contract with a title that every task must supply.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;

public interface EswsTask extends EswsContext {

    String getTitle();

}
