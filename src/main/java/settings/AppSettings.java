package settings;

import cz.welnorex.jizdnirady.db.CommonDb;

/**
 * The settings database (cz.welnorex.jizdnirady.db.CommonDb) under the name the account,
 * passengers, payment and settings screens use, with the values they change before calling save().
 */
public abstract class AppSettings extends data.AppSettings {

    public CommonDb.PassengerNameGroup passengerNameGroup;
    public int autoUpdatesMode = 0;
    /** The e-mail last used to sign in. */
    public String lastEmail;
    /** The basket being paid for in the browser. */
    public String basketId;
    /** The last choices of the add-watched-journey screen, -1 before the first. */
    public int addWatchedJourneyDeparture = -1, addWatchedJourneyArrival = -1, addWatchedJourneyShowNow = -1;
    public final ExtLoginInfo extLoginInfo = new ExtLoginInfo();

    /** Data of a sign-in through another service. */
    public static class ExtLoginInfo {
        public String data;
    }

    public abstract void setPassengerNameGroup(CommonDb.PassengerNameGroup passengerNameGroup);

    /** The passenger types and reductions last loaded, or an empty set. */
    public static CommonDb.PassengerTypesAndReductions getPassengerTypesAndReductions() {
        return CommonDb.passengerTypesAndReductions != null ? CommonDb.passengerTypesAndReductions : new CommonDb.PassengerTypesAndReductions();
    }
}
