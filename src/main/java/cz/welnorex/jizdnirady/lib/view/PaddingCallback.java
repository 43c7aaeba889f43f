/*
 * Callback receiving new left, top, right and bottom padding values.
 */
package cz.welnorex.jizdnirady.lib.view;

public interface PaddingCallback
{
	void onPaddingChanged(int l, int t, int r, int b);
}
