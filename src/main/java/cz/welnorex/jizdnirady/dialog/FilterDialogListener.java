package cz.welnorex.jizdnirady.dialog;

/** The regional tickets screen, given the ticket types chosen in FilterDialog. */
public interface FilterDialogListener {
    void applyFilters(java.util.HashSet selectedFilterIds);
}
