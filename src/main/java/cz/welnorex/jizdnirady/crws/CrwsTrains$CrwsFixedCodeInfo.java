/*
 * Holds one fixed code entry, made of text, ttText, desc and descExt. It can be built from server
 * JSON, written back by createJSON, or carried through a parcel by save and the reader
 * constructor, which must read the four strings in the same order save writes them. Stations,
 * route stops and trains pass their codes into a shared legend set through addLegends. The
 * platform and zone checks search desc for keywords, and each instance caches its own answers.
 */
package cz.welnorex.jizdnirady.crws;

import android.text.TextUtils;

import apidata.ParcelCreator;
import apidata.ParcelReader;
import apidata.ParcelWriter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import jsonutil.JsonHelper;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CrwsTrains$CrwsFixedCodeInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(20);
    private final String text;
    private final String ttText;
    private final String desc;
    private final String descExt;
    // lazily computed flags: -1 = not computed yet, 0 = false, 1 = true
    private int isPlatform = -1;
    private int isZone = -1;

    public CrwsTrains$CrwsFixedCodeInfo(final JSONObject json) {
        this.text = JsonHelper.getString("text", json);
        this.ttText = JsonHelper.getString("ttText", json);
        this.desc = JsonHelper.getString("desc", json);
        this.descExt = JsonHelper.getString("descExt", json);
    }

    /**
     * Returns true only when the first character is 'z'; an empty string gives false rather than
     * an index error.
     */
    public static boolean isNad(final String text) {
        return !text.isEmpty() && text.charAt(0) == 'z';
    }

    public void addLegends(final Set<CrwsTrains$CrwsLegend> legends) {
        // Codes whose text and ttText are both empty add nothing. descExt never goes into a
        // legend, and the set decides what counts as a duplicate through CrwsLegend's equals and
        // hashCode.
        if (!TextUtils.isEmpty(this.text) || !TextUtils.isEmpty(this.ttText)) {
            legends.add(new CrwsTrains$CrwsLegend(this.text, this.ttText, this.desc));
        }
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("text", this.text);
        json.put("ttText", this.ttText);
        json.put("desc", this.desc);
        json.put("descExt", this.descExt);
        return json;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getDescExt() {
        return this.descExt;
    }

    /**
     * save does not write this cache, so a parcel-restored object starts again at -1 and
     * recomputes the answer on the first call.
     */
    public boolean getIsPlatform() {
        if (this.isPlatform == -1) {
            this.isPlatform = (getIsPlatform(this.desc)) ? 1 : 0;
        }

        return this.isPlatform == 1;
    }

    public boolean getIsZone() {
        if (this.isZone == -1) {
            this.isZone = (getIsZone(this.desc)) ? 1 : 0;
        }

        return this.isZone == 1;
    }

    public String getText() {
        return this.text;
    }

    public String getTtText() {
        return this.ttText;
    }

    public boolean isBuy() {
        // 283 is the character 'ě', the ticket purchase code
        return !this.ttText.isEmpty() && this.ttText.charAt(0) == 283;
    }

    @Override
    public void save(final ParcelWriter writer, final int flags) {
        writer.write(this.text);
        writer.write(this.ttText);
        writer.write(this.desc);
        writer.write(this.descExt);
    }

    @Override
    public String toString() {
        return "CrwsFixedCodeInfo{text='" + this.text + '\'' + ", ttText='" + this.ttText + '\'' + ", desc='" + this.desc + '\'' + ", descExt='" + this.descExt + '\'' + ", isPlatform=" + this.isPlatform + ", isZone=" + this.isZone + '}';
    }

    /**
     * The text is lowercased and anything over 20 characters is rejected, so a long description
     * that merely mentions one of the keywords is not taken as a platform label.
     */
    public static boolean getIsPlatform(final String text) {
        String s = text.toLowerCase();

        if (s.length() > 20) {
            return false;
        }

        return s.contains("nástupiště") || s.contains("kolej") || s.contains("stanoviště") || s.contains("platform") || s.contains("track") || s.contains("platform");
    }

    /**
     * True when the lowercased text contains either tariff-zone phrase; unlike getIsPlatform there
     * is no length limit here.
     */
    public static boolean getIsZone(final String text) {
        String s = text.toLowerCase();

        if (s.contains("tar. pásmo")) {
            return true;
        }

        if (s.contains("tariff zone")) {
            return true;
        }
        return false;
    }

    /**
     * Used for codes built inside the app rather than parsed, such as the ticket code that
     * CrwsTrainInfo.addCartFixedCode appends.
     */
    public CrwsTrains$CrwsFixedCodeInfo(final String text, final String ttText, final String desc, final String descExt) {
        this.text = text;
        this.ttText = ttText;
        this.desc = desc;
        this.descExt = descExt;
    }

    public CrwsTrains$CrwsFixedCodeInfo(final ParcelReader reader) {
        this.text = reader.readString();
        this.ttText = reader.readString();
        this.desc = reader.readString();
        this.descExt = reader.readString();
    }
}
