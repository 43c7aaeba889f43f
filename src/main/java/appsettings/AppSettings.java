package appsettings;

/**
 * The settings database (cz.welnorex.jizdnirady.db.CommonDb) under the name the update service
 * uses, with the two values it reads.
 */
public abstract class AppSettings {

    /** Hash of newer timetable data waiting to be downloaded, "" when none. */
    public String newDataHash = "";

    /** The automatic timetable update mode (CommonDb.autoUpdatesMode). */
    public int autoUpdateMode;
}
