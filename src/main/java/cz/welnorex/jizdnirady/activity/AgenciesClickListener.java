package cz.welnorex.jizdnirady.activity;

import android.view.View;
import android.widget.CheckBox;

/**
 * Clicks of the carrier filter: 0 Cancel, 1 OK, 2 a carrier row (its tag is the row index). The
 * first row ("all carriers") checks or unchecks every row, and is checked exactly when all the
 * others are.
 */
public class AgenciesClickListener implements View.OnClickListener {
    private final AgenciesActivity activity;
    private final int id;

    public AgenciesClickListener(AgenciesActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        switch (id) {
            case 0:
                activity.finish();
                break;
            case 1:
                AgenciesActivity.submitSelection(activity);
                break;
            case 2: {
                final int index = (Integer) view.getTag();
                final CheckBox clicked = activity.checkBoxes.get(index);
                clicked.setChecked(!clicked.isChecked());
                if (index == 0) {
                    for (CheckBox checkBox : activity.checkBoxes) {
                        checkBox.setChecked(clicked.isChecked());
                    }
                } else {
                    boolean allChecked = true;
                    for (int i = 1; i < activity.checkBoxes.size(); i++) {
                        allChecked &= activity.checkBoxes.get(i).isChecked();
                    }
                    activity.checkBoxes.get(0).setChecked(allChecked);
                }
                break;
            }
            default:
                break;
        }
    }
}
