/*
 * Native algorithm instance exposing its data file, algorithm id and getTtInd.
 */
package cz.welnorex.jizdnirady.cpp;

public interface CppAlgInstance extends CppPointerObject
{
	CppDataFileClasses$CppDataFile getDataFile();

	CppCommon$ICppTtAlgId getAlgId();

	int getTtInd();
}
