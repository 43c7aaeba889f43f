/*
 * Empty abstract class with no members; it adds no behavior by itself.
 */
package cz.welnorex.jizdnirady.lib.view;

abstract public class ViewBase
{
}
