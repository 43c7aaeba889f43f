/*
 * Empty abstract base for result types; it declares no members.
 */
package cz.welnorex.jizdnirady.cpp;

public abstract class CppBaseResult
{
}
