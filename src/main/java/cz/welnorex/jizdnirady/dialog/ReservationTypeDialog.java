/*
 * Lets the user pick a reservation type, one radio button per entry of the offer in the arguments,
 * and reports a changed choice to the hosting activity through ReservationTypeListener. There is
 * no factory method, so the caller must put into the arguments the current type, the reservations
 * info, the part index, the trains info and the direction type. Each button's id is its index in
 * the type list, and both the OK handler and onResume rely on this. onResume then scrolls the
 * checked option toward the middle of the scroll view.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.bellenor.roboto.RobotoRadioButton;
import com.bellenor.roboto.RobotoTextView;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.view.FjResultJourney;

import eu.inmite.android.lib.dialogs.a_2;

import app.util.BaseHelper;

public class ReservationTypeDialog extends a_2 {
    public final static String RESERVATION_TYPE_DIALOG_TAG = ReservationTypeDialog.class.getName() + ".RESERVATION_TYPE_DIALOG";

    public RadioGroup radioGroup;
    public ScrollView scrollView;
    public int reservationType;
    public int partIndex;
    public int directionType;
    public EswsBasket.EswsBasketOffersTrainsInfo trainsInfo;
    public EswsBasket.EswsPriceOfferReservationsInfo priceOfferReservationsInfo;

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.p(CustomApplication.getThemeColorRes());
        builder.d(CustomApplication.getBackgroundColorRes());
        builder.e(CustomApplication.getButtonColorRes());
        View view = getActivity().getLayoutInflater().inflate(R.layout.reservation_type_dialog, null);
        scrollView = (ScrollView) view;
        radioGroup = (RadioGroup) view.findViewById(R.id.root_radio_group);
        RobotoTextView tvTitle = (RobotoTextView) view.findViewById(R.id.tv_title);
        tvTitle.setTextColor(ContextCompat.getColor(getActivity(), CustomApplication.getThemeColorRes()));

        // This argument must be present, because the cast value is unboxed into an int field.
        reservationType = (Integer) getArguments().get(FjResultJourney.RESERVATION_TYPE_KEY);
        priceOfferReservationsInfo = (EswsBasket.EswsPriceOfferReservationsInfo) getArguments().get(FjResultJourney.RESERVATIONS_INFO_KEY);
        partIndex = getArguments().getInt("partIndex");
        trainsInfo = getArguments().getParcelable("trainsInfo");
        directionType = getArguments().getInt("ticketSummaryDirectionType");

        int i = 0;
        while (i < priceOfferReservationsInfo.getReservationTypes().size()) {
            EswsBasket.EswsReservationType member = (EswsBasket.EswsReservationType) priceOfferReservationsInfo.getReservationTypes().get(i);
            RobotoRadioButton radioButton = (RobotoRadioButton) (getActivity().getLayoutInflater().inflate(R.layout.radio_button_item, null));
            // Using the index as the id lets getCheckedRadioButtonId serve directly as a list
            // index; for example, the third type gets id 2.
            radioButton.setId(i);
            radioButton.setText(BaseHelper.localize(((EswsBasket.EswsReservationType) priceOfferReservationsInfo.getReservationTypes().get(i)).getName()));
            // When no entry matches the current type, nothing is preselected, and the OK handler
            // then just closes the dialog.
            if (member.getType() == reservationType) {
                radioButton.setChecked(true);
            }
            radioGroup.addView(radioButton);
            i++;
        }
        builder.q(view);
        builder.k(R.string.passengers_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of -1 means nothing is checked, and the dialog closes without notifying
                // the host.
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    ReservationTypeDialog.this.dismiss();
                    return;
                }
                EswsBasket.EswsReservationType member = (EswsBasket.EswsReservationType) priceOfferReservationsInfo.getReservationTypes().get(radioGroup.getCheckedRadioButtonId());
                // Choosing the current type again notifies no one, so the host hears only of real
                // changes.
                if (member.getType() != reservationType) {
                    ReservationTypeDialog.ReservationTypeListener listener = (ReservationTypeDialog.ReservationTypeListener) getActivity();
                    listener.onReservationTypeChosen(member.getType(), partIndex, trainsInfo, directionType);
                }
                ReservationTypeDialog.this.dismiss();
            }
        });

        builder.h(R.string.passengers_dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReservationTypeDialog.this.dismiss();
            }
        });
        return builder;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getChildAt returns null for the -1 "nothing checked" id, which ends the method. The
        // lookup assumes the checked id equals the child's position in the group.
        final View checked = radioGroup.getChildAt(radioGroup.getCheckedRadioButtonId());
        if (checked == null) {
            return;
        }
        // View positions are valid only after layout, so the scroll waits for the next global
        // layout and then removes its listener, which makes it run once.
        checked.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Scrolls to the button's top minus half the scroll view's height, clamped at
                // zero. For example, y = 600 with height 400 gives 400, while y = 100 gives -100
                // and so 0. The halving is integer division, so a height of 401 also subtracts
                // 200.
                float scrollTo = checked.getY() - (float) (scrollView.getHeight() / 2) < 0.0f ? 0.0f : checked.getY() - (float) (scrollView.getHeight() / 2);
                scrollView.smoothScrollTo(0, (int) scrollTo);
                checked.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public interface ReservationTypeListener {
        void onReservationTypeChosen(int reservationType, int partIndex, EswsBasket.EswsBasketOffersTrainsInfo trainsInfo, int directionType);
    }
}
