package ticket;

/** A ticket card's look at one moment; see util.JourneyComparator.getCardState. */
public class TicketCardState {

    /** The validity has begun and not ended: green stripe and progress bar. */
    public final boolean active;
    /** The part of the validity that has passed, 0 to 1. */
    public final float progress;
    /** Refunded or otherwise not valid: no warning colours. */
    public final boolean invalid;
    public final String validityText;
    public final boolean validityWarning;
    public final boolean tariffWarning;
    public final boolean showWarningBadge;
    public final String checkInText;
    public final String messageText;
    public final boolean showActivateButton;

    public TicketCardState(boolean active, float progress, boolean invalid, String validityText, boolean validityWarning,
            boolean tariffWarning, boolean showWarningBadge, String checkInText, String messageText,
            boolean showActivateButton) {
        this.active = active;
        this.progress = progress;
        this.invalid = invalid;
        this.validityText = validityText;
        this.validityWarning = validityWarning;
        this.tariffWarning = tariffWarning;
        this.showWarningBadge = showWarningBadge;
        this.checkInText = checkInText;
        this.messageText = messageText;
        this.showActivateButton = showActivateButton;
    }
}
