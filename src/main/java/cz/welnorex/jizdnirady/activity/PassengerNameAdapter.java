/*
 * Offers autocomplete suggestions from a list of saved passenger names that is copied once at
 * construction. The filter keeps the names whose part for the focused field starts with the typed
 * text, ignoring case, and publishes them into the shown list that getCount, getItem and getView
 * read. A picked suggestion puts that same part into the field. Focus is checked both when
 * filtering and when converting the pick, so the part used depends on the focus at each of those
 * moments.
 */
package cz.welnorex.jizdnirady.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.view.ParamsPassengerLine;
import time.DateConstants;

/**
 * Suggestions of the names used before for a contact or passenger field: the names whose name,
 * surname, e-mail or phone starts with the typed text. A chosen suggestion fills the field that has
 * the focus with its own part (name, surname, e-mail or phone of the name).
 */
public class PassengerNameAdapter extends ArrayAdapter<CommonDb.PassengerName> {
    private final Object owner;
    private final List<CommonDb.PassengerName> all;
    private final List<CommonDb.PassengerName> shown = new ArrayList<>();

    public PassengerNameAdapter(Object owner, Context context, List<CommonDb.PassengerName> names) {
        // The base list is given no items; the overridden getCount and getItem serve the filtered
        // list instead.
        super(context, R.layout.my_simple_dropdown_item_1line, R.id.name_birthdate);
        this.owner = owner;
        // Copied, so later changes to the caller's list do not change the suggestions.
        this.all = new ArrayList<>(names);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public CommonDb.PassengerName getItem(int position) {
        return shown.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.my_simple_dropdown_item_1line, parent, false);
        CommonDb.PassengerName name = getItem(position);
        // Trimming drops the space when either name is empty, e.g. "Jan" and "" give "Jan".
        StringBuilder text = new StringBuilder((name.firstName + " " + name.lastName).trim());
        // The birthdate is added only when set and not the empty-date marker, giving text like
        // "Jan Novák, 5.3.1990".
        if (name.birthdate != null && !name.birthdate.equals(DateConstants.EMPTY_DATE)) {
            text.append(", ").append(name.birthdate.B("d.M.yyyy"));
        }
        if (!name.email.isEmpty()) {
            text.append(", ").append(name.email);
        }
        ((TextView) view.findViewById(R.id.name_birthdate)).setText(text);
        return view;
    }

    /** The field being typed in: the one with focus. */
    private int focusedPart() {
        // Part codes: 0 first name, 1 surname, 2 e-mail, 3 phone; a passenger line offers only the
        // first two, and other owners always get 0.
        if (owner instanceof ParamsPassengerLine) {
            return ((ParamsPassengerLine) owner).etUserSurname.hasFocus() ? 1 : 0;
        }
        if (owner instanceof TicketPaymentActivity) {
            TicketPaymentActivity a = (TicketPaymentActivity) owner;
            return a.surnameInput.hasFocus() ? 1 : a.emailInput.hasFocus() ? 2 : a.phoneInput.hasFocus() ? 3 : 0;
        }
        return 0;
    }

    private static String part(CommonDb.PassengerName name, int part) {
        switch (part) {
            case 1: return name.lastName;
            case 2: return name.email;
            case 3: return name.phone;
            default: return name.firstName;
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint becomes the empty prefix, which matches every name whose part
                // is non-empty.
                String prefix = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                int part = focusedPart();
                List<CommonDb.PassengerName> found = new ArrayList<>();
                for (CommonDb.PassengerName name : all) {
                    // Names lacking the part are never offered; typing "no" in the surname field
                    // matches "Novák" but not "Dvořák".
                    if (!part(name, part).isEmpty() && part(name, part).toLowerCase(Locale.ROOT).startsWith(prefix)) {
                        found.add(name);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list is replaced as a whole; with no values it stays empty.
                shown.clear();
                if (results.values != null) {
                    shown.addAll((List<CommonDb.PassengerName>) results.values);
                }
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object result) {
                // This text is what fills the field when a suggestion is chosen.
                return part((CommonDb.PassengerName) result, focusedPart());
            }
        };
    }
}
