/*
 * Empty marker interface with no methods; it declares no behavior itself.
 */
package cz.welnorex.jizdnirady.lib.view;

public interface PaddingMarker
{
}
