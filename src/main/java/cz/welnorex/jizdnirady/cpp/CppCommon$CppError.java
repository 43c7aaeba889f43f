/*
 * Task error carrying a numeric id, an Android string resource id and optional text to embed in
 * the message. Shared instances cover the fixed error kinds, while createTimetableNotFound builds
 * one with caller-supplied text. Errors compare and hash on all three fields, travel through
 * parcels in the order id, resId, text, and turn into user text in getMsg, which loads the
 * resource and merges in the embedded text.
 */
package cz.welnorex.jizdnirady.cpp;

import android.text.TextUtils;

import apidata.AppHolder;
import apidata.ParcelReader;
import apidata.ParcelWriter;
import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskEnvironment;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskError;
import strutil.StringUtils;
import util.JourneyComparator;

public class CppCommon$CppError extends TaskErrors$TaskError {
    public static final int TIMETABLE_NOT_FOUND = 1;
    public static final int INCOMPATIBLE_DATA_FILE = 2;
    public static final int DATA_FILE_NOT_FOUND = 3;
    public static final int MOVE_AC_TEMP_CRC = 4;
    public static final int MOVE_AC_TEMP_MOVE = 5;

    /**
     * Shared, prebuilt instances without embedded text; since equals compares values, a rebuilt
     * error with the same id and resId matches them.
     */
    public static final CppCommon$CppError ERR_INCOMPATIBLE_DATA_FILE = new CppCommon$CppError(INCOMPATIBLE_DATA_FILE, ErrorResIds.err_incompatible_data_file);
    public static final CppCommon$CppError ERR_DATA_FILE_NOT_FOUND = new CppCommon$CppError(DATA_FILE_NOT_FOUND, ErrorResIds.err_data_file_not_found);
    public static final CppCommon$CppError ERR_MOVE_AC_TEMP_CRC = new CppCommon$CppError(MOVE_AC_TEMP_CRC, ErrorResIds.err_move_ac_temp_crc);
    public static final CppCommon$CppError ERR_MOVE_AC_TEMP_MOVE = new CppCommon$CppError(MOVE_AC_TEMP_MOVE, ErrorResIds.err_move_ac_temp_move);
    public static final ParcelableCreator CREATOR = new CppParcelCreators(2);

    private final int id;
    private final int resId;
    private final String optEmbeddedText;

    public CppCommon$CppError(int id, int resId) {
        this(id, resId, null);
    }

    public CppCommon$CppError(int id, int resId, String optEmbeddedText) {
        this.id = id;
        this.resId = resId;
        this.optEmbeddedText = optEmbeddedText;
    }

    public CppCommon$CppError(ParcelReader reader) {
        this.id = reader.readInt();
        this.resId = reader.readInt();
        // Read order mirrors save; the text was written with writeOpt, so it must be read with the
        // matching optional reader.
        this.optEmbeddedText = reader.readOptString();
    }

    public static CppCommon$CppError createTimetableNotFound(String optEmbeddedText) {
        return new CppCommon$CppError(TIMETABLE_NOT_FOUND, ErrorResIds.err_timetable_not_found, optEmbeddedText);
    }

    /**
     * CppResult.isCacheableResult uses this to tell these errors apart from other task errors.
     */
    public static boolean isCppError(TaskErrors$ITaskError error) {
        return error instanceof CppCommon$CppError;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CppCommon$CppError)) return false;
        CppCommon$CppError error = (CppCommon$CppError) o;
        return id == error.id &&
                resId == error.resId &&
                JourneyComparator.equal(optEmbeddedText, error.optEmbeddedText);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public CharSequence getMsg(TaskEnvironment environment) {
        // The environment must be an AppHolder; its context resolves resId to the localized
        // template.
        String msg = ((AppHolder) environment).context.getString(resId);
        // Null or empty embedded text returns the template unchanged.
        if (TextUtils.isEmpty(optEmbeddedText)) {
            return msg;
        }
        // The embedded text replaces the "^d^" placeholder, or is appended on a new line
        int idx = msg.indexOf("^d^");
        if (idx >= 0) {
            // String.replace swaps every occurrence: template "File ^d^ missing" with text "x.dat"
            // gives "File x.dat missing", while a template without the marker gives
            // "template\nx.dat".
            return msg.replace("^d^", optEmbeddedText);
        }
        return StringUtils.builderOf(msg, "\n").append(optEmbeddedText).toString();
    }

    public String getOptEmbeddedText() {
        return optEmbeddedText;
    }

    public int getResId() {
        return resId;
    }

    @Override
    public int hashCode() {
        // Uses the same 17/29 scheme over the fields that equals compares, so equal errors hash
        // alike.
        int result = 17;
        result = 29 * result + id;
        result = 29 * result + resId;
        result = 29 * result + JourneyComparator.hashOf(optEmbeddedText);
        return result;
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.write(id);
        writer.write(resId);
        writer.writeOpt(optEmbeddedText);
    }
}
