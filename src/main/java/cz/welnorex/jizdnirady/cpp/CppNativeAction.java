/*
 * Callback run with a disposer that returns a result and throws no TaskException.
 */
package cz.welnorex.jizdnirady.cpp;

public interface CppNativeAction
{
	Object execute(CppNatObjects$CppDisposer disposer);
}
