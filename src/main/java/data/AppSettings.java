package data;

/**
 * The settings database (cz.welnorex.jizdnirady.db.CommonDb) under the name the search and
 * regional tickets screens use, with the values they change before calling save().
 */
public abstract class AppSettings extends appsettings.AppSettings {

    /** Setting bits (CommonDb's FLAG_ constants). */
    public int flags = 0;
    public boolean regionSelectionHintShown = false;
    /** Searches made, and searches counted towards the hint that suggests a new function (frozen when negative). */
    public int searchCount = 0;
    public int nudgeSearchCount = 0;

    /** Writes the settings file. */
    public abstract void save();
}
