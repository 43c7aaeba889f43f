/*
 * Form row for one passenger. onFinishInflate binds the child views and attaches listeners, then
 * setParam takes a CommonDb.Passenger and decides which fields are shown and prefilled from its
 * profile: name, surname, birthdate, reduction cards and the baby-carriage and wheelchair
 * checkboxes. Later edits arrive through onTypeSelected, onReductionsSelected and
 * onBirthdateSelected, which change the shared passenger object and report to the
 * PassengerParamsCallback. setPassengerReductions rebuilds the card list and recomputes checkbox
 * and divider visibility on every change. Static helpers size the name-suggestion dropdown, find
 * the row's position in its parent and look up stored passenger names.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bellenor.roboto.RobotoCheckBox;
import com.bellenor.roboto.RobotoTextView;
import com.google.android.material.textfield.TextInputLayout;

import core.AppHolder;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.activity.EditorActionHandler;
import cz.welnorex.jizdnirady.activity.PassengerNameAdapter;
import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.db.CommonDb;
import text.TextFormatter;
import time.DateConstants;

import java.util.ArrayList;
import java.util.Iterator;

public class ParamsPassengerLine extends LinearLayout {

    /**
     * Bundle key built from the class name, giving
     * "cz.welnorex.jizdnirady.view.ParamsPassengerLine.BUNDLE_LINE_INDEX".
     */
    public static final String BUNDLE_LINE_INDEX = ParamsPassengerLine.class.getName() + ".BUNDLE_LINE_INDEX";

    public AppState appState;

    /**
     * Static, so one measured value is shared by every row; 0 means computeDropdownHeight has not
     * measured it yet.
     */
    public static int dropdownItemHeight = 0;

    public PassengerParamsCallback callback;
    public LayoutInflater inflater;
    public FragmentManager fragmentManager;
    /**
     * Held by reference and changed in place by setPassengerType, setPassengerReductions,
     * setProfile and onBirthdateSelected, so the caller's object sees every edit.
     */
    public CommonDb.Passenger passenger;
    public CommonDb.UserProfile userProfile;

    public AutoCompleteTextView activeInput;
    public AutoCompleteTextView etUserName;
    public AutoCompleteTextView etUserSurname;
    public AutoCompleteTextView etUserBirthdate;
    public RelativeLayout rlName;
    public RelativeLayout rlSurname;
    public RelativeLayout rlBirthdate;
    public View lineBelowName;
    public View lineBelowSurname;
    public View lineBelowBirthdate;
    public ImageButton btnClearName;
    public ImageButton btnClearSurname;
    public ImageButton btnClearPassenger;
    public TextView tvPassengerType;
    public RelativeLayout rlPassengerType;
    public RelativeLayout rlCheckboxes;
    public LinearLayout rootReductionCards;
    public ImageButton btnClearCards;
    public RelativeLayout rlReductionCards;
    public View lineBelowCards;

    public boolean hasBabyCarriageOption = false;
    public boolean hasWheelchairOption = false;

    public int defaultTextColor;

    public RobotoCheckBox chbBabyCarriage;
    public RobotoCheckBox chbWheelchair;

    public String profileNote = "";
    public String profileTitle = "";
    public String firstName = "";
    public String lastName = "";
    public time.DateTime birthdate = new time.DateTime();
    /**
     * Snapshot of passenger.reductions taken once in setParam; later calls to
     * setPassengerReductions do not reassign it.
     */
    public collect.ImmutableList reductionCards;

//-----------------------------------------------------------------------------
    public ParamsPassengerLine(Context context) {
        super(context);
    }

    public ParamsPassengerLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

//-----------------------------------------------------------------------------
    public AutoCompleteTextView getEtUserName() {
        return etUserName;
    }

//-----------------------------------------------------------------------------
    public AutoCompleteTextView getEtUserSurname() {
        return etUserSurname;
    }

//-----------------------------------------------------------------------------
    public final ParamsClickListener clearPassengerListener = new ParamsClickListener(this,0);

    public final ParamsClickListener passengerTypeListener = new ParamsClickListener(this,1);

    public final ParamsClickListener reductionListener = new ParamsClickListener(this,2);

    public final ParamsClickListener clearCardsListener = new ParamsClickListener(this,3);

    public final ParamsClickListener babyCarriageListener = new ParamsClickListener(this,4);

    public final ParamsClickListener wheelchairListener = new ParamsClickListener(this,5);

//-----------------------------------------------------------------------------------------------------------------
    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        // containsPassengerName reads pax.appState, so it needs a row that has finished inflating.
        appState = AppHolder.appState;

        etUserName = (AutoCompleteTextView) findViewById(R.id.et_user_name);
        etUserSurname = (AutoCompleteTextView) findViewById(R.id.et_user_surname);
        etUserBirthdate = (AutoCompleteTextView) findViewById(R.id.et_user_birthdate);
        rlName = (RelativeLayout) findViewById(R.id.rl_name);
        rlSurname = (RelativeLayout) findViewById(R.id.rl_surname);
        rlBirthdate = (RelativeLayout) findViewById(R.id.rl_birthdate);
        lineBelowName = findViewById(R.id.line_below_name);
        lineBelowSurname = findViewById(R.id.line_below_surname);
        lineBelowBirthdate = findViewById(R.id.line_below_birthdate);
        btnClearName = (ImageButton) findViewById(R.id.btn_clear_name);
        btnClearSurname = (ImageButton) findViewById(R.id.btn_clear_surname);
        ImageButton btnClearBirthdate = (ImageButton) findViewById(R.id.btn_clear_birthdate);
        btnClearPassenger = (ImageButton) findViewById(R.id.btn_clear_passenger);
        tvPassengerType = (TextView) findViewById(R.id.tv_passenger_type);
        rlPassengerType = (RelativeLayout) findViewById(R.id.rl_passenger_type);
        rootReductionCards = (LinearLayout) findViewById(R.id.root_reduction_cards);
        btnClearCards = (ImageButton) findViewById(R.id.btn_clear_cards);
        rlReductionCards = (RelativeLayout) findViewById(R.id.rl_reduction_cards);
        lineBelowCards = findViewById(R.id.line_below_cards);
        rlCheckboxes = (RelativeLayout) findViewById(R.id.rl_checkboxes);
        chbBabyCarriage = (RobotoCheckBox) findViewById(R.id.chb_baby_carriage);
        chbWheelchair = (RobotoCheckBox) findViewById(R.id.chb_whellchair);

        // The name field gets code 0 for its focus and text listeners, and its clear button gets
        // code 6.
        etUserName.setOnFocusChangeListener(new ParamsFocusListener(this,0));
        etUserName.addTextChangedListener(new ParamsTextWatcher(this,0));
        btnClearName.setOnClickListener(new ParamsClickListener(this,6));

        etUserSurname.setOnFocusChangeListener(new ParamsFocusListener(this,1));
        etUserSurname.addTextChangedListener(new ParamsTextWatcher(this,1));
        etUserSurname.setOnEditorActionListener(new EditorActionHandler(this,4));
        btnClearSurname.setOnClickListener(new ParamsClickListener(this,7));

        // With focus disabled, a tap does not open the keyboard and goes to the click listener
        // instead.
        etUserBirthdate.setFocusable(false);
        etUserBirthdate.setOnClickListener(new ParamsClickListener(this,8));

        btnClearPassenger.setOnClickListener(clearPassengerListener);
        rlPassengerType.setOnClickListener(passengerTypeListener);
        rlReductionCards.setOnClickListener(reductionListener);
        btnClearCards.setOnClickListener(clearCardsListener);
        chbBabyCarriage.setOnClickListener(babyCarriageListener);
        chbWheelchair.setOnClickListener(wheelchairListener);

        // setPassengerReductions inflates card labels with this inflater, so it must not run
        // before inflation finishes.
        inflater = LayoutInflater.from(rootReductionCards.getContext());
    }

//-----------------------------------------------------------------------------------------------------------------
    public void setClearButtonVisible(boolean visible) {
        // GONE also frees the button's layout space, unlike INVISIBLE.
        this.btnClearPassenger.setVisibility(visible ? VISIBLE : GONE);
    }

//-----------------------------------------------------------------------------------------------------------------
    public final boolean isNameFilled() {
        // Both fields must contain something other than whitespace; for example "  " and "Jan"
        // gives false.
        return etUserName.getText().toString().trim().length() != 0 &&
               etUserSurname.getText().toString().trim().length() != 0;
    }

//-----------------------------------------------------------------------------------------------------------------
    public final void updateReductionVisibility() {
        // This can only hide lineBelowCards and never shows it; setPassengerReductions turns it
        // back on before calling here.
        if(passenger.type.reductionIds != null && !passenger.type.reductionIds.isEmpty()) {
            rlReductionCards.setVisibility(View.VISIBLE);
        } else {
            rlReductionCards.setVisibility(View.GONE);
            lineBelowCards.setVisibility(View.GONE);
        }
    }

//-----------------------------------------------------------------------------------------------------------------
    public void setParam(CommonDb.Passenger passenger, PassengerParamsCallback callback, FragmentManager fragmentManager, boolean isClearNameButton, boolean isNamedPassengers, boolean isBirthdates, boolean hasBabyCarriageOption, boolean hasWheelchair, boolean takeNamesFromProfile, int defaultTextColor, boolean isFirstPassenger) {
        // Requires onFinishInflate to have run and passenger.type to be non-null, because both are
        // dereferenced below.
        this.passenger = passenger;
        this.callback = callback;
        this.fragmentManager = fragmentManager;
        this.hasBabyCarriageOption = hasBabyCarriageOption;
        this.hasWheelchairOption = hasWheelchair;
        this.defaultTextColor = defaultTextColor;
        reductionCards = collect.ImmutableList.k(passenger.reductions);

        ((TextInputLayout) findViewById(R.id.input_layout_name)).setHint(getResources().getString(isFirstPassenger ? R.string.passengers_name_only_first_passenger : R.string.passengers_name));
        ((TextInputLayout) findViewById(R.id.input_layout_surname)).setHint(getResources().getString(isFirstPassenger ? R.string.passengers_surname_only_first_passenger : R.string.passengers_surname));

        // userProfile keeps any earlier value when the passenger has no profile.
        if(passenger.profile != null) {
            userProfile = passenger.profile;
        }
        // Only the first passenger keeps name fields when isNamedPassengers is false; with a
        // profile present they are prefilled from it.
        if(!isNamedPassengers && !isFirstPassenger) {
            rlName.setVisibility(View.GONE);
            rlSurname.setVisibility(View.GONE);
            lineBelowName.setVisibility(View.GONE);
            lineBelowSurname.setVisibility(View.GONE);
        } else if(passenger.profile != null) {
            // takeNamesFromProfile picks the text color: true paints text_secondary_light, false
            // uses defaultTextColor.
            setName(takeNamesFromProfile);
            setSurname(takeNamesFromProfile);

            if(takeNamesFromProfile) {
                firstName = passenger.profile.name;
                lastName = passenger.profile.surname;
                birthdate = passenger.profile.birthdate;
                profileNote = passenger.profile.email;
                profileTitle = passenger.profile.phone;
            }
        }

        // Three cases: birthdates on with a profile prefills the field; birthdates off hides it;
        // birthdates on without a profile leaves it visible and empty.
        if(isBirthdates && passenger.profile != null) {
            setBirthdate(takeNamesFromProfile);

            if(takeNamesFromProfile) {
                birthdate = passenger.profile.birthdate;
            }
        } else if(!isBirthdates) {
            rlBirthdate.setVisibility(View.GONE);
            lineBelowBirthdate.setVisibility(View.GONE);
        }

        // A true isClearNameButton hides the name clear button.
        if(isClearNameButton) {
            this.btnClearName.setVisibility(View.GONE);
        }

        // The surname clear button always starts hidden.
        this.btnClearSurname.setVisibility(View.GONE);

        updateReductionVisibility();

        String typeName =  TextFormatter.format(this.passenger.type.description);
        this.tvPassengerType.setText(typeName);

        // setPassengerReductions runs updateReductionVisibility again at its end, after it has
        // switched lineBelowCards back on.
        setPassengerReductions(passenger.reductions);
    }

//-----------------------------------------------------------------------------------------------------------------
    private void setName(boolean complete) {
        // The caret goes to the end of the prefilled text; userProfile must be non-null here.
        etUserName.setTextColor(getResources().getColor(complete ? R.color.text_secondary_light : defaultTextColor));
        etUserName.setText(userProfile.name);
        etUserName.setSelection(userProfile.name.length());
    }

//-----------------------------------------------------------------------------------------------------------------
    private void setSurname(boolean complete) {
        etUserSurname.setTextColor(getResources().getColor(complete ? R.color.text_secondary_light : defaultTextColor));
        etUserSurname.setText(userProfile.surname);
        etUserSurname.setSelection(userProfile.surname.length());
    }

//-----------------------------------------------------------------------------------------------------------------
    private void setBirthdate(boolean complete) {
        etUserBirthdate.setTextColor(getResources().getColor(complete ? R.color.text_secondary_light : defaultTextColor));
        // EMPTY_DATE shows as an empty field instead of a formatted date.
        etUserBirthdate.setText(userProfile.birthdate.equals(DateConstants.EMPTY_DATE) ? "" : userProfile.birthdate.B("d.M.yyyy"));
    }

//-----------------------------------------------------------------------------------------------------------------
    public final void setProfile(CommonDb.UserProfile profile) {
        // Name and surname are always repainted in the secondary color; the birthdate field is
        // left as it was.
        this.passenger.profile = profile;
        this.userProfile = profile;

        setName(true);
        setSurname(true);
    }

//-----------------------------------------------------------------------------------------------------------------
    public CommonDb.Passenger getParam() {
        return passenger;
    }

//---------------------------------------------------------------------------------
    public void setPassengerReductions(collect.ImmutableList reductions) {
        // A null list is replaced by an empty one, so later isEmpty and size calls never see null.
        if(reductions == null) {
            // empty list with the default initial capacity
            r0.Checks.checkNonnegative(4, "initialCapacity");
            reductions = collect.ImmutableList.h(0, new Object[4]);
        }

        passenger.reductions = reductions;

        // Old labels are cleared first so that repeated calls replace the list rather than add to
        // it.
        rootReductionCards.removeAllViews();
        if(passenger.reductions.isEmpty()) {
            // An empty list still shows one label, the "no reduction" string.
            RobotoTextView rtvReduction = (RobotoTextView) inflater.inflate(R.layout.passenger_reduction_card_item, rootReductionCards,false);
            rtvReduction.setText(getContext().getString(R.string.passengers_no_reduction));
            rootReductionCards.addView(rtvReduction);
        } else {
            for(Object item: passenger.reductions) {
                CommonDb.PassengerReduction r = (CommonDb.PassengerReduction) item;
                RobotoTextView rtvReduction = (RobotoTextView) inflater.inflate(R.layout.passenger_reduction_card_item, rootReductionCards, false);
                rtvReduction.setText(r.description);
                rootReductionCards.addView(rtvReduction);
            }
        }

        // Row and divider are shown first and hidden again below if neither checkbox ends up
        // visible.
        rlCheckboxes.setVisibility(View.VISIBLE);
        lineBelowCards.setVisibility(View.VISIBLE);
        // bit 1 of the passenger type flags: baby carriage allowed
        if(hasBabyCarriageOption && (passenger.type.flags & 1) != 0) {
            // The baby-carriage checkbox needs both the hasBabyCarriageOption flag and bit 1 of
            // the type flags.
            chbBabyCarriage.setVisibility(VISIBLE);
            // The checked state comes from passenger.special.
            chbBabyCarriage.setChecked(passenger.special);
        } else {
            chbBabyCarriage.setVisibility(GONE);
        }

        if (hasWheelchairOption) {
            // One matching reduction is enough; the scan stops at the first one with bit 2 set.
            boolean foundWheelchair = false;
            // bit 2 of the reduction flags: wheelchair allowed
            for(int i = 0; i < passenger.reductions.size(); i++) {
                if((passenger.reductions.get(i).flags & 2) != 0) {
                    foundWheelchair = true;
                    break;
                }
            }

            if(foundWheelchair) {
                chbWheelchair.setVisibility(VISIBLE);
                // The checked state comes from passenger.card.
                chbWheelchair.setChecked(passenger.card);
            } else {
                chbWheelchair.setVisibility(GONE);
            }
        } else {
            chbWheelchair.setVisibility(GONE);
        }

        // Checks the result of both branches above, so the checkbox row disappears when neither
        // box applies.
        if(chbWheelchair.getVisibility() != VISIBLE && chbBabyCarriage.getVisibility() != VISIBLE) {
            rlCheckboxes.setVisibility(View.GONE);
            lineBelowCards.setVisibility(View.GONE);
        }

        if(passenger.reductions.isEmpty()) {
            // INVISIBLE keeps the button's space so the layout does not shift when cards are
            // added.
            btnClearCards.setVisibility(View.INVISIBLE);
        } else {
            btnClearCards.setVisibility(View.VISIBLE);
        }

        updateReductionVisibility();
    }

//---------------------------------------------------------------------------------
    public void setPassengerType(CommonDb.PassengerType passengerType) {
        // Only the type and its label change here; onTypeSelected filters the reductions
        // afterwards.
        this.passenger.type = passengerType;

        String typeName =  TextFormatter.format(this.passenger.type.description);
        this.tvPassengerType.setText(typeName);
    }

//-----------------------------------------------------------------------------------------------------------------
    private int getLineIndex() {
        // Returns -1 when the row has no ViewGroup parent, for example while detached.
        return (getParent() instanceof ViewGroup) ? ((ViewGroup)getParent()).indexOfChild(this) : -1;
    }

    private int getActionBarHeight(){
        // Stays 0 when the theme does not resolve actionBarSize.
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

//-----------------------------------------------------------------------------
    private int getStatusBarHeight() {
        // Stays 0 when the platform dimen is not found, since getIdentifier returns 0 then.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

//-----------------------------------------------------------------------------
    public static int computeDropdownHeight(ParamsPassengerLine form, int  linecnt) {
        // Takes the visible window area, minus the action bar and twice the status bar height, as
        // the space for the dropdown.
        Rect rect = new Rect();
        form.getWindowVisibleDisplayFrame(rect);

        int viewHeight = form.getActionBarHeight();
        int statusBarHeight = form.getStatusBarHeight();
        // Example: bottom 1920, action bar 168 and status bar 72 gives 1920 - 168 - 144 = 1608.
        int height = rect.bottom - viewHeight - statusBarHeight*2;

        // Measured once per process by inflating the dropdown item layout offscreen, then cached
        // in the static field.
        if(dropdownItemHeight == 0) {
            RelativeLayout vp = (RelativeLayout) LayoutInflater.from(form.getContext()).inflate(R.layout.my_simple_dropdown_item_1line, null, false);
            TextView item = (TextView) vp.findViewById(R.id.name_birthdate);

            Rect bounds = new Rect();
            Paint textPaint = new Paint();
            textPaint.setTypeface(item.getTypeface());
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(item.getTextSize());

            String text = "I";
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            int h = bounds.height();
            // Row height is the text bounds of "I" plus top and bottom padding, for example 20 +
            // 30 + 20 = 70.
            dropdownItemHeight = item.getPaddingBottom()+h+item.getPaddingTop();
        }

        // Returns the space only when linecnt rows at twice the item height would not fit, else 0.
        // With 1608 and 70, 10 lines needs 1400, so 0; 12 lines needs 1680, so 1608.
        return  height < linecnt*dropdownItemHeight*2 ? height : 0;
    }

//-----------------------------------------------------------------------------
    public static int indexOfLine(ParamsPassengerLine pax) {
        return pax.getLineIndex();
    }

//-----------------------------------------------------------------------------
    public static boolean containsPassengerName(ParamsPassengerLine pax, String name, boolean firstName) {
        // Linear scan with exact, case-sensitive String.equals on the first or last name, as the
        // firstName flag selects.
        for(Iterator<CommonDb.PassengerName> it = pax.appState.getCommonDb().getPassengerNames().names.iterator(); it.hasNext(); ) {
            CommonDb.PassengerName pn = it.next();
            if(firstName ? pn.firstName.equals(name) : pn.lastName.equals(name)) {
                return true;
            }
        }

        return false;
    }

//-----------------------------------------------------------------------------
    /** The type dialog's choice: a type without the chosen reductions leaves them out. */
    public final void onTypeSelected(CommonDb.PassengerType type) {
        setPassengerType(type);
        ArrayList<CommonDb.PassengerReduction> kept = new ArrayList<>();
        for (Object item : passenger.reductions) {
            // Example: current reductions with ids 3 and 7 and a type allowing [7, 9] keep only 7;
            // a type with null reductionIds drops all of them.
            if (type.reductionIds != null && type.reductionIds.contains((int) ((CommonDb.PassengerReduction) item).id)) {
                kept.add((CommonDb.PassengerReduction) item);
            }
        }
        setPassengerReductions(collect.ImmutableList.of(kept));
        // The callback runs after both the type and the reductions are updated, so it sees a
        // consistent passenger.
        callback.onPassengerChanged(this);
    }

    public final void onReductionsSelected(collect.ImmutableList reductions) {
        setPassengerReductions(reductions);
        // A null list is turned into an empty one by setPassengerReductions before the callback
        // runs.
        callback.onPassengerChanged(this);
    }

    public final void onBirthdateSelected(time.DateTime date) {
        // Builds a new UserProfile from the current one and swaps it into both passenger.profile
        // and userProfile rather than editing the existing object.
        CommonDb.UserProfile profile = new CommonDb.UserProfile(passenger.profile);
        profile.setBirthdate(date);
        passenger.profile = profile;
        userProfile = profile;
        birthdate = date;
        // A picked date is painted in defaultTextColor, not the secondary color used for profile
        // prefills.
        etUserBirthdate.setTextColor(getResources().getColor(defaultTextColor));
        etUserBirthdate.setText(date.B("d.M.yyyy"));
        callback.onPassengerChanged(this);
    }

//-----------------------------------------------------------------------------
    public final void setNameSuggestions(collect.ImmutableList passengerNames) {
        ArrayList<CommonDb.PassengerName> a = new ArrayList<>();
        for(Iterator<CommonDb.PassengerName> it = passengerNames.iterator(); it.hasNext(); ) {
            CommonDb.PassengerName pn = it.next();
            // Entries lacking either first or last name are left out of the suggestions.
            if(!pn.firstName.isEmpty() && !pn.lastName.isEmpty()) {
                a.add(new CommonDb.PassengerName(pn.firstName, pn.lastName, pn.birthdate, pn.email, pn.phone));
            }
        }

        // Each field gets its own adapter instance, both backed by the same list a.
        PassengerNameAdapter adapter = new PassengerNameAdapter(this, getContext(), a);
        PassengerNameAdapter adapter2 = new PassengerNameAdapter(this, getContext(), a);

        etUserName.setAdapter(adapter);
        etUserSurname.setAdapter(adapter2);
    }
}
