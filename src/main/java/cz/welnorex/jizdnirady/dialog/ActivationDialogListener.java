package cz.welnorex.jizdnirady.dialog;

/** The regional tickets screen, told when the activation mode chosen in ActivationDialog has been stored. */
public interface ActivationDialogListener {
    void saveActivationMode();
}
