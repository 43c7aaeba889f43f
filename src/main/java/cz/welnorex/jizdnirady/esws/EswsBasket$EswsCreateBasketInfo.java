package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONObject;

import a.JsonHelper;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * Wraps the data string of a create-basket response.
 */
public class EswsBasket$EswsCreateBasketInfo extends ApiBase$ApiParcelable {

    public static final ParcelCreator CREATOR = new EswsCreator(24);

    private final String data;

    public EswsBasket$EswsCreateBasketInfo(JSONObject json) {
        this.data = JsonHelper.getString("data", json);
    }

    public String getData() {
        return data;
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        writer.write(data);
    }

    /**
     * Shares the data held by other; the second argument is not read.
     */
    public EswsBasket$EswsCreateBasketInfo(EswsBasket$EswsCreateBasketInfo other, EswsBasket$EswsCreateBasketInfo ignored) {
        this.data = other.data;
    }

    public EswsBasket$EswsCreateBasketInfo(ParcelReader reader) {
        this.data = reader.readString();
    }

}
