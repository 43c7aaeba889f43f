package cz.welnorex.jizdnirady.view;

import android.view.View;

/**
 * Click of a transfer row: in a search result the journey's connection opens; in a ticket row
 * the connection of the ticket's journey.
 */
public class TransferClickListener implements View.OnClickListener {
    private final FjResultJourney.ViewHolderTransfer holder;
    private final TripCallbacks callbacks;
    private final FjResultJourney.JourneyCallbacks historyContext;

    public TransferClickListener(FjResultJourney.ViewHolderTransfer holder, TripCallbacks callbacks, FjResultJourney.JourneyCallbacks historyContext) {
        this.holder = holder;
        this.callbacks = callbacks;
        this.historyContext = historyContext;
    }

    @Override
    public void onClick(View view) {
        if (callbacks != null && view.getParent() instanceof FjResultJourney) {
            callbacks.onConnectionClicked(((FjResultJourney) view.getParent()).getConnection());
        } else if (historyContext != null && FjResultJourney.ViewHolderTransfer.getConnInfo(holder) != null) {
            historyContext.onShowConnection(FjResultJourney.ViewHolderTransfer.getConnInfo(holder));
        }
    }
}
