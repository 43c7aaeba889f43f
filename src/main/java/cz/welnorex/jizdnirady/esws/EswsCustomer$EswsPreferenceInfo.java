/*
 * Holds one key/value preference pair. It can be filled from a JSON object whose key and value
 * must both be present, from a parcel, or copied from another instance. save writes key then
 * value, which is the order the parcel constructor reads them.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

    public class EswsCustomer$EswsPreferenceInfo extends ApiBase$ApiParcelable {

        public static final ParcelCreator CREATOR = new EswsCreatorFactory(28);

        private final String key;

        private final String value;

        public EswsCustomer$EswsPreferenceInfo(JSONObject info) throws JSONException {
            // getString throws JSONException when either key is missing, so a partial entry fails
            // construction.
            this.key = info.getString("key");
            this.value = info.getString("value");
        }

        // Copies key and value from the first argument; the second one is not used.
        public EswsCustomer$EswsPreferenceInfo(EswsCustomer$EswsPreferenceInfo source, EswsCustomer$EswsPreferenceInfo unused) {
            // Reads the source's fields directly, so a null source throws NullPointerException.
            this.key = source.key;
            this.value = source.value;
        }

        public EswsCustomer$EswsPreferenceInfo(ParcelReader reader) {
            // Must read in the same order save writes, key before value.
            this.key = reader.readString();
            this.value = reader.readString();
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(key);
            writer.write(value);
        }
    }
