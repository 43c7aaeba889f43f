/*
 * Rebuilds a saved state from a parcel for one of five activities. The owner name is fixed when
 * the creator is built, and readFrom compares it with each SavedState class's name to pick the
 * constructor to call. A name that matches none throws IllegalStateException.
 */
package cz.welnorex.jizdnirady.activity;

import parcel.ParcelCreator;
import parcel.ParcelReader;

/**
 * CREATOR of the SavedState classes of several activities; the owner of the CREATOR field picks
 * the class to read.
 */
public class SavedStateCreator extends ParcelCreator<Object> {
    private final String owner;

    public SavedStateCreator() {
        // Read once here, so one instance only ever reads the one class its owner matches.
        this.owner = ownerClassName();
    }

    @Override
    public Object readFrom(ParcelReader reader) {
        if (owner.equals(PlacesActivity.SavedState.class.getName())) {
            return new PlacesActivity.SavedState(reader);
        } else if (owner.equals(LoginActivity.SavedState.class.getName())) {
            return new LoginActivity.SavedState(reader);
        } else if (owner.equals(TicketPaymentActivity.SavedState.class.getName())) {
            return new TicketPaymentActivity.SavedState(reader);
        } else if (owner.equals(AgenciesActivity.SavedState.class.getName())) {
            return new AgenciesActivity.SavedState(reader);
        } else if (owner.equals(SmsTicketActivity.SavedState.class.getName())) {
            return new SmsTicketActivity.SavedState(reader);
        }
        throw new IllegalStateException("No SavedState class for creator owner " + owner);
    }

    @Override
    public Object[] newArray(int size) {
        // The elements are typed as Object, so callers must cast what they take out.
        return new Object[size];
    }
}
