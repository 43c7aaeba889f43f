/*
 * Stand-in for the styled-dialogs library's listener of a dialog's positive button (the library is
 * not served). M gets the request code of the dialog that was confirmed.
 */
package eu.inmite.android.lib.dialogs;

public interface b_2 {

    void M(int requestCode);
}
