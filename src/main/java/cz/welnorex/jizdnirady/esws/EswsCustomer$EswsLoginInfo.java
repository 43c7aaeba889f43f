/*
 * Holds the customer profile returned by the password login calls, built either from the reply
 * JSON or from a parcel. id, type and rememberedCard are required in the JSON, so a missing one
 * throws JSONException. The other strings are read through JsonHelper.optString. save writes the
 * eight fields in the same order the parcel constructor reads them, so an added field must go into
 * both at the same position.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import jsonutil.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

    public class EswsCustomer$EswsLoginInfo extends ApiBase$ApiParcelable {

        public static final ParcelCreator CREATOR = new EswsCreatorFactory(23);

        private final String id;

        private final String lastLogin;

        private final String mail;

        private final String name;

        private final String phone;

        private final String surname;

        private final int type;

        private final boolean rememberedCard;

        /**
         * getInt and getBoolean on the org.json object throw if the key is missing or its value
         * cannot be converted, so a reply without type or rememberedCard fails the whole result.
         */
        public EswsCustomer$EswsLoginInfo(JSONObject info) throws JSONException {
            this.id = info.getString("id");
            this.lastLogin = JsonHelper.optString("lastLogin", info);
            this.mail = JsonHelper.optString("mail", info);
            this.name = JsonHelper.optString("name", info);
            this.phone = JsonHelper.optString("phone", info);
            this.surname = JsonHelper.optString("surname", info);
            this.type = info.getInt("type");
            this.rememberedCard = info.getBoolean("rememberedCard");
        }

        /**
         * The order is id, lastLogin, mail, name, phone, surname, type, rememberedCard. lastLogin,
         * name, phone and surname use readOptString, while id and mail use readString.
         */
        public EswsCustomer$EswsLoginInfo(ParcelReader reader) {
            this.id = reader.readString();
            this.lastLogin = reader.readOptString();
            this.mail = reader.readString();
            this.name = reader.readOptString();
            this.phone = reader.readOptString();
            this.surname = reader.readOptString();
            this.type = reader.readInt();
            this.rememberedCard = reader.readBoolean();
        }

        public String getId() {
            return id;
        }

        /**
         * Optional parameter. If not present, null will be returned.
         */
        public String getLastLogin() {
            return lastLogin;
        }

        public String getMail() {
            return mail;
        }

        /**
         * Optional parameter. If not present, null will be returned.
         */
        public String getName() {
            return name;
        }

        /**
         * Optional parameter. If not present, null will be returned.
         */
        public String getPhone() {
            return phone;
        }

        /**
         * Optional parameter. If not present, null will be returned.
         */
        public String getSurname() {
            return surname;
        }

        public int getType() {
            return type;
        }

        public boolean isRememberedCard() {
            return rememberedCard;
        }

        /**
         * Any write added here without a matching read in the parcel constructor would shift every
         * later field on the way back.
         */
        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(id);
            writer.write(lastLogin);
            writer.write(mail);
            writer.write(name);
            writer.write(phone);
            writer.write(surname);
            writer.write(type);
            writer.write(rememberedCard);
        }
    }
