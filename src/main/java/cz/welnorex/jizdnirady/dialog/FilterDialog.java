/*
 * Builds a vertical list of check boxes from parallel id and name lists and checks those whose id
 * is in the selected list. On OK it collects the checked ids into a set for the activity; cancel
 * only closes.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;

import eu.inmite.android.lib.dialogs.a_2;

/**
 * The ticket types (filters) of a region to show, one check box each; the chosen ids go to the
 * screen (FilterDialogListener).
 */
public class FilterDialog extends a_2 {

    public static final String TAG = FilterDialog.class.getName();

    /**
     * ids and names are parallel: names.get(i) labels ids.get(i), so names must be at least as
     * long as ids. selected may be empty but must not be null.
     */
    public static FilterDialog newInstance(ArrayList<String> ids, ArrayList<String> names, ArrayList<String> selectedIds) {
        Bundle args = new Bundle();
        args.putStringArrayList("ids", ids);
        args.putStringArrayList("names", names);
        args.putStringArrayList("selected", selectedIds);
        FilterDialog dialog = new FilterDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.p(CustomApplication.getTitleColor());
        builder.d(CustomApplication.getButtonTextColor());
        builder.e(CustomApplication.getButtonBackground());

        final ArrayList<String> ids = getArguments().getStringArrayList("ids");
        ArrayList<String> names = getArguments().getStringArrayList("names");
        ArrayList<String> selected = getArguments().getStringArrayList("selected");
        final LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        // Boxes are added in id order and nothing else goes into the layout, so child i is the box
        // for ids.get(i); the OK handler relies on this.
        for (int i = 0; i < ids.size(); i++) {
            CheckBox box = new CheckBox(getActivity());
            box.setText(names.get(i));
            // A selected id that is not in ids is simply ignored.
            box.setChecked(selected.contains(ids.get(i)));
            list.addView(box);
        }
        builder.n(R.string.regional_tickets_filter_title);
        builder.q(list);
        builder.k(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because it is a set, a duplicated id in ids is sent once. With nothing checked,
                // an empty set is still sent.
                HashSet chosen = new HashSet();
                for (int i = 0; i < ids.size(); i++) {
                    if (((CheckBox) list.getChildAt(i)).isChecked()) {
                        chosen.add(ids.get(i));
                    }
                }
                // The boxes are read before dismiss. The set reaches the activity only if it
                // implements FilterDialogListener.
                dismiss();
                if (getActivity() instanceof FilterDialogListener) {
                    ((FilterDialogListener) getActivity()).applyFilters(chosen);
                }
            }
        });
        builder.h(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return builder;
    }
}
