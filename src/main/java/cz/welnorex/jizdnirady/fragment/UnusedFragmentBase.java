package cz.welnorex.jizdnirady.fragment;

/**
 * Abstract type with no members. Subclassing it adds no state or behaviour.
 */
public abstract class UnusedFragmentBase
{
}
