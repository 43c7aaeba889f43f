package app.state2;

/**
 * What TicketDetailFragment.newInstance is given: the index of its ticket in the ticket list that
 * the app state holds (CommonApplication.getBillingState).
 */
public class TicketDetailArgs {

    private final int ticketIndex;

    public TicketDetailArgs(int ticketIndex) {
        this.ticketIndex = ticketIndex;
    }

    public int getTicketIndex() {
        return ticketIndex;
    }
}
