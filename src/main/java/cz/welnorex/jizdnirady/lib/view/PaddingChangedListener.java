/*
 * Listener the padded views call with the padding they have applied.
 */
package cz.welnorex.jizdnirady.lib.view;

public interface PaddingChangedListener
{
	void onPaddingChanged(int l, int t, int r, int b);
}
