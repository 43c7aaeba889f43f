package cz.welnorex.jizdnirady.view;

import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * Focus of a passenger row's name (0) or surname (1) field: its clear button shows while the field
 * has focus and text.
 */
public class ParamsFocusListener implements View.OnFocusChangeListener {
    private final ParamsPassengerLine line;
    private final int kind;

    public ParamsFocusListener(ParamsPassengerLine line, int kind) {
        this.line = line;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        AutoCompleteTextView field = kind == 0 ? line.etUserName : line.etUserSurname;
        if (hasFocus) {
            line.activeInput = field;
        }
        (kind == 0 ? line.btnClearName : line.btnClearSurname).setVisibility(hasFocus && field.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }
}
