package cz.welnorex.jizdnirady.dialog;

/** A screen whose MessageDialog offers the region settings; messageId is the one the dialog was made with. */
public interface MessageDialogListener {
    void openRegionSettings(int messageId);
}
