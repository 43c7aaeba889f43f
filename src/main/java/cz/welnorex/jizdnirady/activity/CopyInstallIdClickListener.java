/*
 * One click handler serves several dialog buttons, chosen by id. Id 0 copies the String in arg to
 * the clipboard and shows a toast. Ids 1 to 5 read the user's choice from the dialog in target and
 * write it into the settings of the AppState in arg. After ids 1, 2, 3 and 5 the hosting screen is
 * refreshed and the dialog dismissed; id 4 dismisses on its own and restarts the app only when the
 * theme changed. Any other id throws.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.lib.base.Exceptions;

/** Positive buttons: 0 copies the install id (about screen), 1 preset parameters, 2 regional region
 *  selection, 3 sync across devices, 4 theme, 5 questions and warnings. */
public class CopyInstallIdClickListener implements View.OnClickListener
{
    public final int id;
    public final Object target;
    public final Object arg;

    public CopyInstallIdClickListener(int id, Object target, Object arg)
    {
        this.id = id;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void onClick(View v)
    {
        // Id 0 returns before target is cast, so target may be anything there, but arg must be a
        // String.
        if (id == 0)
        {
            ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("installId", (String) arg));
            Toast.makeText(v.getContext(), R.string.about_install_id_copied, Toast.LENGTH_SHORT).show();
            return;
        }
        // For every other id target must be a DialogFragment, or this cast throws
        // ClassCastException.
        DialogFragment dialog = (DialogFragment) target;
        switch (id)
        {
            case 1:
                ((AppState) arg).getSettings().setNotificationFlags(((SettingsActivity.PresetParametersDialog) target).collectFlags());
                break;
            case 2:
            {
                CommonDb db = ((AppState) arg).getSettings();
                // Both mode fields are set under the settings object's lock, so a reader holding
                // the same lock never sees one changed without the other; save runs after the lock
                // is released.
                synchronized (db)
                {
                    db.regionSelectionMode = db.regionalRegionMode = ((SettingsActivity.RegionalRegionSelectionDialog) target).selectedMode;
                }
                db.save();
                break;
            }
            // Mode 1 of the dialog stores true; any other mode stores false.
            case 3:
                ((AppState) arg).getSettings().setMergePrefsAfterLogin(((SettingsActivity.SyncUserPrefsDialog) target).selectedMode == 1);
                break;
            case 4:
            {
                SettingsActivity.ThemeSettingsDialog theme = (SettingsActivity.ThemeSettingsDialog) target;
                // Id 4 dismisses here and returns below, so the refresh at the end is skipped.
                dialog.dismiss();
                // Choosing the mode that was already set changes nothing and does not restart the
                // app.
                if (theme.selectedMode != theme.initialMode)
                {
                    ((AppState) arg).getSettings().setSearchMode(theme.selectedMode);
                    CustomApplication.onActivityResumed();
                    SettingsActivity.restartApp((SettingsActivity) theme.getActivity());
                }
                return;
            }
            case 5:
                ((AppState) arg).getSettings().setFlags(((SettingsActivity.WarningsSettingsDialog) target).collectFlags());
                break;
            default:
                throw new Exceptions.NotImplementedException();
        }
        // The host is refreshed while the dialog is still showing, and only then dismissed.
        SettingsActivity.refreshHost(dialog);
        dialog.dismiss();
    }
}
