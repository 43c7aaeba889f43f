/*
 * Disposable object backed by a native pointer, read through getPointer.
 */
package cz.welnorex.jizdnirady.cpp;

import apidata.ApiDisposable;

public interface CppPointerObject extends ApiDisposable
{
	long getPointer();
}
