package registration;

import cz.welnorex.jizdnirady.R;

/**
 * The attribute arrays of the ticket views (res/values/attrs_tickets.xml); the views read them by
 * index, in the order declared there.
 */
public final class IdzkStyleables {

    public static final int[] ArrowView = R.styleable.ArrowView;
    public static final int[] DukTicketView = R.styleable.DukTicketView;
    public static final int[] IdzkTicketSectionView = R.styleable.IdzkTicketSectionView;

    private IdzkStyleables() {
    }
}
