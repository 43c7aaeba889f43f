package cz.welnorex.jizdnirady.esws;

import android.text.Html;
import android.text.TextUtils;

import json.JsonHelper;

import cz.welnorex.jizdnirady.crws.CrwsCreators;
import cz.welnorex.jizdnirady.lib.task.TaskEnvironment;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$BaseError;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskError;

import core.ParcelCreator;
import core.ParcelReader;
import core.ParcelWriter;

import org.json.JSONObject;

/**
 * Error reported inside an ESWS JSON response: a numeric id and an HTML message.
 */
public class EswsBase$EswsError extends TaskErrors$TaskError {
    public static final ParcelCreator CREATOR = new CrwsCreators(28);
    private final int id;
    private final String msg;

    public EswsBase$EswsError(String id, String msg) {
        // Integer.valueOf throws NumberFormatException for null, empty or non-numeric text.
        this.id = Integer.valueOf(id).intValue();
        this.msg = msg;
    }

    public static TaskErrors$ITaskError create(JSONObject jo) {
        String[] table = ec.a_2.a;
        String id = JsonHelper.optString(ec.a_2.a(-2806697529L, table), jo);
        String msg = JsonHelper.optString(ec.a_2.a(-62936239673L, table), jo);
        // A response with neither field set counts as success and yields ERR_OK, not an error
        // object.
        if (!TextUtils.isEmpty(id) || !TextUtils.isEmpty(msg)) {
            return new EswsBase$EswsError(id, msg);
        }
        return TaskErrors$BaseError.ERR_OK;
    }

    public static boolean isEswsError(TaskErrors$ITaskError e) {
        return e instanceof EswsBase$EswsError;
    }

    @Override
    public int getId() {
        return this.id;
    }

    public String getMsg() {
        return this.msg;
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        // Write order, id then msg, must match the ParcelReader constructor.
        out.write(this.id);
        out.write(this.msg);
    }

    @Override
    public CharSequence getMsg(TaskEnvironment context) {
        // The message is parsed as HTML for display; getMsg() without arguments returns the raw
        // markup.
        return Html.fromHtml(this.msg);
    }

    public EswsBase$EswsError(ParcelReader in) {
        this.id = in.readInt();
        this.msg = in.readString();
    }
}
