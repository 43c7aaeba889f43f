/*
 * One listener is made per tappable view of a passenger row, and the kind fixed at construction
 * picks the action in onClick. Each action does one of three things. It can change the row's
 * passenger and report the change through the row's callback. It can clear a text field. Or it can
 * open a dialog on the row's fragment manager, with a method of the row as the dialog's listener.
 * The row index that goes into each dialog's arguments is looked up with indexOfLine at tap time,
 * not at construction.
 */
package cz.welnorex.jizdnirady.view;

import android.os.Bundle;
import android.view.View;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.dialog.BirthdatePickerDialog;
import cz.welnorex.jizdnirady.dialog.PassengerReductionDialog;
import cz.welnorex.jizdnirady.dialog.PassengerTypeDialog;
import time.DateConstants;

/**
 * Taps of a passenger row (ParamsPassengerLine), one kind per view: 0 clear the passenger, 1 the
 * type dialog, 2 the reductions dialog, 3 clear the reductions, 4 baby carriage, 5 wheelchair,
 * 6 clear the name, 7 clear the surname, 8 the birthdate dialog. The dialogs carry the row's index
 * (BUNDLE_LINE_INDEX), so the screen can give a recreated dialog its row again.
 */
public class ParamsClickListener implements View.OnClickListener {
    /** Tag of the passenger type dialog, the one the passengers screen looks up after recreation. */
    public static final String TYPE_DIALOG_TAG = "cz.welnorex.jizdnirady.dialog.n";

    private final ParamsPassengerLine line;
    private final int kind;

    public ParamsClickListener(ParamsPassengerLine line, int kind) {
        this.line = line;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Kinds outside 0 to 8 fall through to default and do nothing.
        switch (kind) {
            case 0:
                line.callback.onRemovePassenger(line);
                break;
            case 1: {
                PassengerTypeDialog dialog = new PassengerTypeDialog();
                Bundle args = indexArgs();
                // Along with the row index, the type dialog receives the passenger's current type.
                args.putParcelable(PassengerTypeDialog.PASSENGER_TYPE_KEY, line.passenger.type);
                dialog.setArguments(args);
                dialog.setListener(line::onTypeSelected);
                dialog.show(line.fragmentManager, TYPE_DIALOG_TAG);
                break;
            }
            case 2: {
                PassengerReductionDialog dialog = new PassengerReductionDialog();
                Bundle args = indexArgs();
                args.putParcelable(PassengerReductionDialog.PASSENGER_KEY, line.passenger);
                dialog.setArguments(args);
                dialog.setListener(line::onReductionsSelected);
                dialog.show(line.fragmentManager, PassengerReductionDialog.REDUCTION_DIALOG_KEY);
                break;
            }
            case 3:
                // Clearing reuses the same method the reductions dialog calls, passing an empty
                // list. Whatever follows a choice made in the dialog therefore also follows
                // clearing.
                line.onReductionsSelected(collect.ImmutableList.empty());
                break;
            case 4:
                // A CheckBox toggles before its click listener runs, so isChecked already gives
                // the new state that is copied into the passenger.
                line.passenger.special = line.chbBabyCarriage.isChecked();
                line.callback.onPassengerChanged(line);
                break;
            case 5:
                // As with the baby carriage, the already-toggled state is copied into the
                // passenger's card field before the change is reported.
                line.passenger.card = line.chbWheelchair.isChecked();
                line.callback.onPassengerChanged(line);
                break;
            case 6:
                // Only the field's text is cleared; no callback is made from here.
                line.etUserName.setText("");
                break;
            case 7:
                line.etUserSurname.setText("");
                break;
            case 8: {
                time.DateTime birthdate = line.passenger.profile.birthdate;
                BirthdatePickerDialog dialog = BirthdatePickerDialog.newInstance(line.getContext().getString(R.string.passengers_birthdate),
                        birthdate == null || birthdate.equals(DateConstants.EMPTY_DATE) ? null : birthdate);
                // The index is added to the bundle that newInstance already set rather than
                // replacing it. This relies on that bundle being non-null.
                dialog.getArguments().putInt(ParamsPassengerLine.BUNDLE_LINE_INDEX, ParamsPassengerLine.indexOfLine(line));
                dialog.setDateListener(line::onBirthdateSelected);
                dialog.show(line.fragmentManager, BirthdatePickerDialog.TAG);
                break;
            }
            default:
                break;
        }
    }

    /**
     * A fresh bundle that holds only the row index; kinds 1 and 2 add their own entries to it.
     */
    private Bundle indexArgs() {
        Bundle args = new Bundle();
        args.putInt(ParamsPassengerLine.BUNDLE_LINE_INDEX, ParamsPassengerLine.indexOfLine(line));
        return args;
    }
}
