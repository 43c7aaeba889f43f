package dialogs;

import android.os.Bundle;

/** The activity that takes the answer of a PromptDialog. */
public interface PromptDialogHost {

    /** negativeOrCancel is false when the positive button was pressed. */
    void onPromptResult(Bundle customData, String dialogId, boolean negativeOrCancel);
}
