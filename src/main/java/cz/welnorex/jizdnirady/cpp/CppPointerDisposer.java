/*
 * Releases the native object at a pointer; CppNativeHandle calls it from doDispose.
 */
package cz.welnorex.jizdnirady.cpp;

public interface CppPointerDisposer
{
	void dispose(long pointer);
}
