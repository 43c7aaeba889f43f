package cz.welnorex.jizdnirady.view;

/** The screen behind the passenger rows (ParamsPassengerLine). */
public interface PassengerParamsCallback {
    /** The row's clear button: its passenger leaves the list. */
    void onRemovePassenger(ParamsPassengerLine line);

    /** The row's passenger changed (type, reductions, name, birthdate, options). */
    void onPassengerChanged(ParamsPassengerLine line);
}
