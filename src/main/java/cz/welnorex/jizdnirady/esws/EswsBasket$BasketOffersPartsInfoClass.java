package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.cpp.CppClassDescriptions$CppClassDescription;
import cz.welnorex.jizdnirady.crws.CreatorFactory;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsBasket$BasketOffersPartsInfoClass extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CreatorFactory(29);
    private final String id;
    private final String name;

    /**
     * Returns the name of the first entry whose id equals the given id, or null if no entry
     * matches. Every entry must have a non-null id, because getId() is the receiver of equals.
     */
    public static String getClassNameForId(String id, List<EswsBasket$BasketOffersPartsInfoClass> partsInfo) {
        for (int i = 0; i < partsInfo.size(); i++) {
            if (partsInfo.get(i).getId().equals(id)) {
                return partsInfo.get(i).getName();
            }
        }
        return null;
    }

    /**
     * Accepts "id$name" and splits it at the first '$'. For example, "A$Second" gives id "A" and
     * name "Second". Without a '$', or when null, id and name hold the same value.
     */
    public EswsBasket$BasketOffersPartsInfoClass(String id) {
        String name;
        if (id != null && id.contains("$")) {
            String[] parts = id.split("\\$");
            String id2 = parts[0];
            if (parts.length > 1) {
                name = parts[1];
            } else {
                // A trailing '$' leaves one part, because split drops trailing empty strings. So
                // "A$" gives id "A" and keeps name "A$".
                name = id;
            }
            id = id2;
        } else {
            name = id;
        }
        this.id = id;
        this.name = name;
    }

    public EswsBasket$BasketOffersPartsInfoClass(JSONObject json) {
        this.id = JsonHelper.getString("id", json);
        this.name = JsonHelper.getString("name", json);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("name", this.name);
        return json;
    }

    /**
     * True only when the derived id, the plugin and the lang all match. The plugin must be
     * non-null.
     */
    public boolean equalsWithOfflineClassDescription(String plugin, int lang, CppClassDescriptions$CppClassDescription o) {
        return getIdForCppClassDescriptionEquals().equals(o.getId()) && plugin.equals(o.getPlugin()) && lang == o.getLang();
    }

    public String getId() {
        return this.id;
    }

    /**
     * Returns the segment after the first '|'. For example, "x|y|z" gives "y". "x|" splits to one
     * part, so the whole id is returned.
     */
    public String getIdForCppClassDescriptionEquals() {
        if (!this.id.contains("|")) {
            return this.id;
        }
        String[] parts = this.id.split("\\|");
        if (parts.length > 1) {
            return parts[1];
        }
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public void save(ParcelWriter parcel, int flags) {
        parcel.writeOpt(this.id);
        parcel.writeOpt(this.name);
    }

    public EswsBasket$BasketOffersPartsInfoClass(ParcelReader parcel) {
        this.id = parcel.readOptString();
        this.name = parcel.readOptString();
    }
}
