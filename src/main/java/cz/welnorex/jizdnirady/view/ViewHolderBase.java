package cz.welnorex.jizdnirady.view;

import android.view.View;

/**
 * A row of a journey (FjResultJourney): a trip or a transfer, with its view. The view's tag is
 * the holder, and FjResultJourneyViewCache pools holders for reuse.
 */
public abstract class ViewHolderBase {
    public abstract View getView();

    public abstract boolean isTransfer();
}
