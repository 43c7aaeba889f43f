/*
 * Wraps a native pointer together with the callback that frees it, plus optional dependants that
 * must be disposed first.
 */
package cz.welnorex.jizdnirady.cpp;

import collections.ItemList;

public final class CppNativeHandle extends CppNativeObject
{
	public final CppPointerDisposer disposer;

	public static CppNativeHandle create(long pointer, CppPointerDisposer disposer)
	{
		return createWithDependants(pointer, disposer, null);
	}

	public static CppNativeHandle createWithDependants(long pointer, CppPointerDisposer disposer, ItemList dependants)
	{
		return new CppNativeHandle(pointer, disposer, dependants);
	}

	public CppNativeHandle(long pointer, CppPointerDisposer disposer, ItemList dependantObjects)
	{
		// A null disposer turns disposal off, so doDispose is never reached with a null disposer;
		// passing dependants without a disposer makes the base constructor throw.
		super(pointer, disposer != null, dependantObjects);
		this.disposer = disposer;
	}

	@Override
	public void doDispose()
	{
		disposer.dispose(getPointer());
	}
}
