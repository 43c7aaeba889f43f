/*
 * Lets the user pick a vehicle class from a list of basket offer classes passed in the arguments,
 * with one radio button per class and the current class pre-checked. Each button's id is its index
 * in the list, so the checked id maps straight back to a class when OK is pressed. The host
 * activity hears about the choice only when it differs from the current class. It also receives
 * train, vehicle number and direction values copied unchanged from the arguments. On resume, the
 * scroll view centres the checked button once after layout.
 */
package cz.welnorex.jizdnirady.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bellenor.roboto.RobotoRadioButton;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.WebActivity;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.view.FjResultJourney;

import eu.inmite.android.lib.dialogs.a_2;

import java.util.ArrayList;

import app.util.BaseHelper;

public class VehicleClassDialog extends a_2
{
    public interface OnVehicleClassSelectedListener {
        void onVehicleClassSelected(
                String classId,
                int connectionTrain,
                String vehicleNum,
                int directionType
        );
    }

    public static final String DIALOG_TAG = VehicleClassDialog.class.getName() + ".CLASS_DIALOG";

    /**
     * Holds EswsBasket.BasketOffersPartsInfoClass items, and their list positions double as radio
     * button ids.
     */
    private ArrayList classes;
    /**
     * Id of the class in use when the dialog opened. It decides which button starts checked and
     * lets the OK handler skip the callback when the choice is unchanged.
     */
    private String selectedClassId;
    private RadioGroup rootRadioGroup;
    private ScrollView scrollView;
    private String vehicleNum;
    private int connectionTrain;
    private int directionType;

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState)
    {
        builder.p(CustomApplication.getTitleColorRes());
        builder.d(CustomApplication.getDialogColorRes());
        builder.e(CustomApplication.getButtonColorRes());

        View content = getActivity().getLayoutInflater().inflate(R.layout.vehicle_class_dialog, null);
        // The layout's root view must be the ScrollView, or this cast throws ClassCastException.
        scrollView = (ScrollView) content;
        rootRadioGroup = content.findViewById(R.id.root_radio_group);
        final TextView tvTitle = content.findViewById(R.id.tv_title);
        final ImageView ivMoreInfo = content.findViewById(R.id.iv_more_info);
        tvTitle.setTextColor(ContextCompat.getColor(getActivity(), CustomApplication.getTitleColorRes()));

        selectedClassId = (String) getArguments().get(FjResultJourney.ARG_SELECTED_CLASS_ID);
        classes = (ArrayList) getArguments().get(FjResultJourney.ARG_CLASSES);
        // Missing int arguments read as 0 and a missing vehicle number as null. These values are
        // only passed through to the listener.
        connectionTrain = getArguments().getInt("connectionTrain");
        vehicleNum = getArguments().getString("vehicleNum");
        directionType = getArguments().getInt("ticketSummaryDirectionType");
        final String html = getArguments().getString("offlineHtmlContent");

        // The info icon is hidden when no offline HTML was supplied, since the web screen would
        // have nothing to show.
        ivMoreInfo.setVisibility((html == null || html.isEmpty())? View.GONE : View.VISIBLE);
        ivMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WebActivity.createIntent(getContext(), "", getContext().getString(R.string.tickets_summary_class_descriptions), false, html, "ClassesDescription");
                startActivity(intent);
            }
        });

        for (int i = 0; i < classes.size(); i++)
        {
            EswsBasket.BasketOffersPartsInfoClass basketOffersPartsInfoClass = (EswsBasket.BasketOffersPartsInfoClass) classes.get(i);
            RobotoRadioButton button = (RobotoRadioButton) getActivity().getLayoutInflater().inflate(R.layout.radio_button_item, null);
            // Using the list index as the view id is what lets the OK handler and onResume find
            // the class from the checked id.
            button.setId(i);
            button.setText(BaseHelper.formatText(((EswsBasket.BasketOffersPartsInfoClass)classes.get(i)).getName()));

            // Checking the button before addView is enough, because RadioGroup picks up an already
            // checked child when it is added. If no id matches, nothing starts checked.
            if(basketOffersPartsInfoClass.getId().equals(selectedClassId)) {
                button.setChecked(true);
            }

            rootRadioGroup.addView(button);
        }

        builder.q(content);

        builder.k(R.string.passengers_dialog_ok, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // -1 means no button is checked, for example when selectedClassId matched no class
                // and the user chose nothing. In that case the dialog just closes.
                if (rootRadioGroup.getCheckedRadioButtonId() == -1) {
                    dismiss();
                    return;
                }
                EswsBasket.BasketOffersPartsInfoClass selectedClass =
                        (EswsBasket.BasketOffersPartsInfoClass) classes.get(rootRadioGroup.getCheckedRadioButtonId());
                // Choosing the class that was already selected closes the dialog without notifying
                // the listener.
                if(!selectedClass.getId().equals(selectedClassId))
                {
                    ((OnVehicleClassSelectedListener) getActivity()).onVehicleClassSelected(
                            selectedClass.getId(), connectionTrain, vehicleNum, directionType);
                }

                dismiss();
            }
        });
        builder.h(R.string.passengers_dialog_cancel, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        return builder;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getChildAt treats the checked id as a child position. This holds while the group
        // contains only the buttons added in build, in list order. With nothing checked the id is
        // -1, getChildAt returns null, and no scrolling happens.
        final View checkedView = rootRadioGroup.getChildAt(rootRadioGroup.getCheckedRadioButtonId());
        if (checkedView == null) {
            return;
        }

        checkedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The target is the button's top minus half the visible height, clamped at 0 so
                // buttons near the top scroll to the start. For example, a button at y 600 in a
                // scroll view 400 high gives 400, while one at y 100 gives -100 and so 0. The
                // listener removes itself, so this runs once per resume.
                float y = checkedView.getY() - scrollView.getHeight() / 2;
                scrollView.smoothScrollTo(0, y < 0 ? 0 : (int)(checkedView.getY() - scrollView.getHeight() / 2));
                checkedView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
}
