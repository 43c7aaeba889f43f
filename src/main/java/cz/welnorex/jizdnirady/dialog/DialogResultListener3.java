package cz.welnorex.jizdnirady.dialog;

/** The activity that shows ServicesMissingDialog and takes its buttons. */
public interface DialogResultListener3 extends ServicesMissingDialog.ServicesMissingListener {
}
