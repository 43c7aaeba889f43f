package cz.welnorex.jizdnirady.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cz.welnorex.jizdnirady.db.CommonDb;

/**
 * Typing in a passenger row's name (0) or surname (1) field: the passenger gets the text (in a
 * copy of its profile, which may be the signed-in customer's) and the clear button follows it.
 */
public class ParamsTextWatcher implements TextWatcher {
    private final ParamsPassengerLine line;
    private final int kind;

    public ParamsTextWatcher(ParamsPassengerLine line, int kind) {
        this.line = line;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (line.passenger == null || line.passenger.profile == null) {
            return;
        }
        String text = s.toString();
        CommonDb.UserProfile profile = new CommonDb.UserProfile(line.passenger.profile);
        if (kind == 0) {
            if (text.equals(profile.name)) return;
            profile.setName(text);
            line.firstName = text;
        } else {
            if (text.equals(profile.surname)) return;
            profile.setSurname(text);
            line.lastName = text;
        }
        line.passenger.profile = profile;
        line.userProfile = profile;
        (kind == 0 ? line.btnClearName : line.btnClearSurname).setVisibility((kind == 0 ? line.etUserName : line.etUserSurname).hasFocus() && !text.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
