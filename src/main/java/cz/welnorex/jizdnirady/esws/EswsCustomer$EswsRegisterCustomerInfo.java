/*
 * Holds the single data string from a customer registration reply, taken from JSON, from a parcel,
 * or from another instance. The parcel form is just that one string, written by save and read back
 * by the reader constructor.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

    public class EswsCustomer$EswsRegisterCustomerInfo extends ApiBase$ApiParcelable {

        public static final ParcelCreator CREATOR = new EswsCreatorFactory(29);

        private final String data;

        public EswsCustomer$EswsRegisterCustomerInfo(JSONObject info) throws JSONException {
            // A reply without data throws JSONException here.
            this.data = info.getString("data");
        }

        // Copies data from the first argument; the second one is not used.
        public EswsCustomer$EswsRegisterCustomerInfo(EswsCustomer$EswsRegisterCustomerInfo source,
                EswsCustomer$EswsRegisterCustomerInfo unused) {
            // A null source throws NullPointerException.
            this.data = source.data;
        }

        public EswsCustomer$EswsRegisterCustomerInfo(ParcelReader reader) {
            this.data = reader.readString();
        }

        public String getData() {
            return data;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(data);
        }
    }
