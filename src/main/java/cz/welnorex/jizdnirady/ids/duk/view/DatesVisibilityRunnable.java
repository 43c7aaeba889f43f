/*
 * Reveals both validity date texts of the ticket detail view; updateDates posts it 200 ms after
 * settling their one- or two-line format.
 */
package cz.welnorex.jizdnirady.ids.duk.view;

import android.view.View;

public class DatesVisibilityRunnable implements Runnable
{
    private final DukTicketDetailView view;

    public DatesVisibilityRunnable(DukTicketDetailView view)
    {
        this.view = view;
    }

    @Override
    public void run()
    {
        view.validSinceView.setVisibility(View.VISIBLE);
        view.validUntilView.setVisibility(View.VISIBLE);
    }
}
