/*
 * Builds a radio list with one button per allowed mode and pre-checks the current one. On OK it
 * writes the checked mode into the application's regions store and then tells the activity.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import data.RegionsStore;

import eu.inmite.android.lib.dialogs.a_2;

/**
 * How bought regional tickets are activated, among the modes the region allows (0 automatic,
 * 1 manual together, 2 manual individually, 3 automatic individually). The choice is stored in
 * the regions store and the screen is told (ActivationDialogListener).
 */
public class ActivationDialog extends a_2 {

    public static final String TAG = ActivationDialog.class.getName();
    /**
     * Indexed by mode number, so each mode passed to newInstance must be 0 to 3; a larger value
     * throws when the dialog is built.
     */
    private static final int[] MODE_TEXTS = {R.string.regional_tickets_activation_automatic,
            R.string.regional_tickets_activation_manual_together, R.string.regional_tickets_activation_manual_individually,
            R.string.regional_tickets_activation_automatic_individually};

    /**
     * Modes and current mode travel in the arguments bundle, so they are still there when the
     * fragment is recreated.
     */
    public static ActivationDialog newInstance(int[] allowedModes, int currentMode) {
        Bundle args = new Bundle();
        args.putIntArray("modes", allowedModes);
        args.putInt("current", currentMode);
        ActivationDialog dialog = new ActivationDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.p(CustomApplication.getTitleColor());
        builder.d(CustomApplication.getButtonTextColor());
        builder.e(CustomApplication.getButtonBackground());

        final int[] modes = getArguments().getIntArray("modes");
        int current = getArguments().getInt("current");
        final RadioGroup group = new RadioGroup(getActivity());
        for (int mode : modes) {
            RadioButton button = new RadioButton(getActivity());
            // Each button needs its own view id for group.check and getCheckedRadioButtonId; the
            // mode itself rides in the tag.
            button.setId(View.generateViewId());
            button.setTag(mode);
            button.setText(MODE_TEXTS[mode]);
            group.addView(button);
            // If current is not among the modes, nothing starts checked.
            if (mode == current) {
                group.check(button.getId());
            }
        }
        builder.n(R.string.regional_tickets_activation_title);
        builder.q(group);
        builder.k(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked button is looked up before dismiss. With nothing checked the id is
                // -1 and findViewById returns null, so the store keeps its mode.
                View checked = group.findViewById(group.getCheckedRadioButtonId());
                dismiss();
                if (checked == null) {
                    return;
                }
                RegionsStore store = CommonApplication.getInstance().getRegionsStore();
                // Synchronized methods of the store lock on the same object, so this write cannot
                // interleave with them. Only the field changes here; nothing is saved.
                synchronized (store) {
                    store.activationMode = (Integer) checked.getTag();
                }
                if (getActivity() instanceof ActivationDialogListener) {
                    ((ActivationDialogListener) getActivity()).saveActivationMode();
                }
            }
        });
        return builder;
    }
}
