/*
 * Base for Java wrappers around native pointers that disposes each pointer at most once. dispose
 * first disposes every dependant, then calls doDispose, then zeroes the pointer and clears the
 * flag, so any later call does nothing.
 */
package cz.welnorex.jizdnirady.cpp;

import java.util.Iterator;

import collections.ItemList;

public abstract class CppNativeObject implements CppPointerObject
{
	private boolean mustDispose;

	private long pointer;

	private ItemList dependantObjects;

	public CppNativeObject(long pointer)
	{
		this(pointer, true);
	}

	public CppNativeObject(long pointer, boolean mustDispose, ItemList dependantObjects)
	{
		this(pointer, mustDispose);
		// Dependants are disposed only from dispose, which needs mustDispose, so attaching them to
		// an object that is never disposed is rejected.
		if (!mustDispose && dependantObjects != null)
			throw new RuntimeException();
		this.dependantObjects = dependantObjects;
	}

	public CppNativeObject(long pointer, boolean mustDispose)
	{
		this.pointer = pointer;
		this.mustDispose = mustDispose;
	}

	@Override
	public long getPointer()
	{
		return pointer;
	}

	public abstract void doDispose();

	@Override
	public void dispose()
	{
		if (pointer != 0 && mustDispose)
		{
			if (dependantObjects != null)
			{
				Iterator i = dependantObjects.iterator();
				while (i.hasNext())
				{
					CppPointerObject obj = (CppPointerObject) i.next();
					obj.dispose();
				}
				dependantObjects = null;
			}

			doDispose();

			pointer = 0;
			mustDispose = false;
		}
	}
}
