package cz.welnorex.jizdnirady.crws;

import android.text.Html;
import android.text.TextUtils;

import json.JsonHelper;
import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskEnvironment;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$BaseError;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskError;
import strings.StringTable;
import core.ParcelCreator;
import core.ParcelReader;
import core.ParcelWriter;

import org.json.JSONObject;

/**
 * Error reported by the server in a response body. It is parcelable, and its fields are written
 * and read in the same order.
 */
public class CrwsBase$CrwsError extends TaskErrors$TaskError
{
    /**
     * Creator
     */
    public static final ParcelCreator CREATOR = new ParcelableCreator(18);

    private final int id;
    private final String msg;

    public CrwsBase$CrwsError(String idError, String msg)
    {
        // idError must parse as a decimal int. A null or non-numeric value makes Integer.valueOf
        // throw NumberFormatException.
        this.id = Integer.valueOf(idError);
        this.msg = msg;
    }

    public CrwsBase$CrwsError(ParcelReader parcelReader)
    {
        // Read order must match save(): id first, then msg.
        this.id = parcelReader.readInt();
        this.msg = parcelReader.readString();
     }

    @Override
    public int getId()
    {
        return id;
    }

    public String getMsg()
    {
        return msg;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags)
    {
        parcelWriter.write(this.id);
        parcelWriter.write(this.msg);
     }

    @Override
    public CharSequence getMsg(TaskEnvironment request) {
        // The message is treated as HTML markup and rendered to styled text.
        return Html.fromHtml(this.msg);
    }
    /**
     * Parses the error from a JSON response
     * @param jsonObject
     * @return error - ERR_OK if there is none
     */
    public static TaskErrors$ITaskError create(JSONObject jsonObject)
    {
        String id = JsonHelper.optString(StringTable.decode(-969174339129L, StringTable.ENTRIES), jsonObject);
        String msg = JsonHelper.optString(StringTable.decode(-1029303881273L, StringTable.ENTRIES), jsonObject);

        // A response counts as OK only when both id and msg are missing or empty. Otherwise an
        // error object is built from them.
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(msg))
            return TaskErrors$BaseError.ERR_OK;
        else
            return new CrwsBase$CrwsError(id, msg);
    }

    public static boolean isCrwsError(TaskErrors$ITaskError error)
    {
        // Only this class counts. Other ITaskError implementations return false.
        return error instanceof CrwsBase$CrwsError;
    }
}
