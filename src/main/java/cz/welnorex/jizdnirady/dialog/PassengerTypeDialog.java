/*
 * Offers the passenger types from the common database as radio buttons and pre-checks the one
 * passed in under PASSENGER_TYPE_KEY. The user's choice goes to the listener set through
 * setListener. Each button's id equals its index in both the radio group and the types list. That
 * lets the OK handler map the checked id straight back to a type, and lets scrollToSelected use
 * the id as a child position. While the dialog is resumed, the orientation listener calls
 * scrollToSelected to bring the checked button toward the middle of the scroll view.
 */
package cz.welnorex.jizdnirady.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.bellenor.roboto.RobotoRadioButton;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.db.CommonDb;

import eu.inmite.android.lib.dialogs.a_2;

import java.util.ArrayList;

import collect.ImmutableList;

import app.util.BaseHelper;

public class PassengerTypeDialog extends a_2 {
    public static final String TYPE_DIALOG_KEY = PassengerTypeDialog.class.getName() + ".TYPE_DIALOG";
    public static final String PASSENGER_TYPE_KEY = PassengerTypeDialog.class.getName() + ".BUNDLE_PASSENGER_TYPE";
    /**
     * This is initialised before orientationListener because field initialisers run in declaration
     * order, and that initialiser needs appSession's context.
     */
    public CommonApplication appSession = CommonApplication.getInstance();
    public RadioGroup radioGroup;
    public PassengerTypeDialog.PassengerTypeListener listener;
    public ImmutableList passengerTypesList;
    public CommonDb.PassengerType selectedType;
    public ArrayList types;
    public ScrollView scrollView;
    /**
     * Rotation events re-scroll the checked button into view after the layout changes. The
     * listener is enabled in onResume and disabled in onPause and onDestroy. It is built on the application
     * context, so it holds no activity reference.
     */
    public OrientationEventListener orientationListener = new OrientationEventListener(appSession.getAppContext(), android.hardware.SensorManager.SENSOR_DELAY_NORMAL) {
        @Override
        public void onOrientationChanged(int orientation) {
            scrollToSelected();
        }
    };

    public void setListener(PassengerTypeDialog.PassengerTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public a_3 build(a_3 builder, Bundle savedInstanceState) {
        builder.n(R.string.passengers_type_dialog_title);
        builder.p(CustomApplication.getDialogTitleStyle());
        builder.d(CustomApplication.getDialogButtonStyle());
        builder.e(CustomApplication.getDialogBackgroundStyle());

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.passenger_type_dialog, null);
        // The root view of passenger_type_dialog is itself the ScrollView that scrollToSelected
        // moves.
        scrollView = (ScrollView)view;

        this.radioGroup = (RadioGroup) view.findViewById(R.id.root_radio_group);

        // The type passed in must not be null, because every button compares against its id.
        this.selectedType = (CommonDb.PassengerType) this.getArguments().get(PASSENGER_TYPE_KEY);
        this.passengerTypesList = this.appSession.getCommonDb().getTicketTypes().getPassengerTypes();
        // With a null or empty list, no buttons are added and types stays null. The OK handler
        // then finds no checked id and only dismisses.
        if (this.passengerTypesList != null && !this.passengerTypesList.isEmpty()) {
            this.types = new ArrayList();
            for (int i = 0; i < this.passengerTypesList.size(); i++) {
                CommonDb.PassengerType passengerType = this.appSession.getCommonDb().getTicketTypes().getPassengerTypes().get(i);
                this.types.add(passengerType);
                // The button is inflated without a parent, so the RadioGroup applies its own
                // layout params when addView is called.
                RobotoRadioButton button = (RobotoRadioButton) this.getActivity().getLayoutInflater().inflate(R.layout.radio_button_item, null);
                // The button id is the index into types
                button.setId(i);
                button.setText(BaseHelper.formatText(passengerType.getDescription()));
                // A button starts checked when its type's id equals the passed type's id.
                button.setChecked(passengerType.getId() == this.selectedType.getId());
                this.radioGroup.addView(button);
            }
        }

        builder.q(view);
        builder.k(R.string.passengers_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RadioGroup returns -1 when no button is checked, and in that case the dialog
                // closes without notifying the listener.
                int selectedId = PassengerTypeDialog.this.radioGroup.getCheckedRadioButtonId();
                if (selectedId < 0) {
                    PassengerTypeDialog.this.dismiss();
                    return;
                }
                // Because ids are indices, a checked id of 2 selects types.get(2), the third type
                // shown.
                CommonDb.PassengerType selectedType = (CommonDb.PassengerType) PassengerTypeDialog.this.types.get(selectedId);
                PassengerTypeDialog.this.listener.onTypeSelected(selectedType);
                PassengerTypeDialog.this.dismiss();
            }
        });
        builder.h(R.string.passengers_dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassengerTypeDialog.this.dismiss();
            }
        });
        return builder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.orientationListener.disable();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.orientationListener.disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scroll runs once on every resume. When canDetectOrientation is false, this initial
        // scroll is the only one.
        this.scrollToSelected();
        if (this.orientationListener.canDetectOrientation()) {
            this.orientationListener.enable();
        }
    }

    public final void scrollToSelected() {
        // getChildAt works with the checked id because each id equals its child index. With
        // nothing checked the id is -1, getChildAt returns null, and no scroll happens.
        View selected = this.radioGroup.getChildAt(this.radioGroup.getCheckedRadioButtonId());

        if (selected != null){
            final View selected2 = selected;
            // The scroll waits for the next layout pass so that getY and getHeight reflect the
            // current size, for example after a rotation.
            selected.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Scroll so the checked button sits in the middle, never above the top
                    float y = selected2.getY() - (float) (scrollView.getHeight() / 2);
                    // Example: a button at y 900 in a view 600 high scrolls to 600, while a button
                    // at y 200 gives -100, which is clamped to 0.
                    float scrollY = y < 0.0F ? 0.0F : selected2.getY() - (float) (scrollView.getHeight() / 2);
                    scrollView.smoothScrollTo(0, (int) scrollY);
                    // The listener removes itself after one use. Each call to scrollToSelected
                    // therefore scrolls once and then registers nothing further.
                    selected2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    public interface PassengerTypeListener {
        void onTypeSelected(CommonDb.PassengerType type);
    }
}
