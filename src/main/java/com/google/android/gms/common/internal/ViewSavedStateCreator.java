/*
 * Builds Parcelable saved states by a numeric id fixed at construction. The same id picks the
 * class in both createFromParcel and newArray. Only id 6, CheckableImageButton.SavedState, is
 * handled. Any other id is accepted by the constructor but throws IllegalStateException on the
 * first call.
 */
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import cz.welnorex.jizdnirady.lib.view.CheckableImageButton;

/**
 * Parcelable creators of the app's saved states, the case chosen by a number: 6 is
 * CheckableImageButton.SavedState.
 */
@SuppressWarnings("unchecked")
public final class ViewSavedStateCreator<T> implements Parcelable.Creator<T> {

    public final int id;

    public ViewSavedStateCreator(int id) {
        this.id = id;
    }

    @Override
    public T createFromParcel(Parcel in) {
        switch (id) {
            case 6:
                // The leading 0 goes to the SavedState constructor as given, together with the
                // parcel being read.
                return (T) new CheckableImageButton.SavedState(0, in);
            default:
                throw new IllegalStateException("Unknown creator " + id);
        }
    }

    @Override
    public T[] newArray(int size) {
        switch (id) {
            case 6:
                return (T[]) new CheckableImageButton.SavedState[size];
            default:
                throw new IllegalStateException("Unknown creator " + id);
        }
    }
}
