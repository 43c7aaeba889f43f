/*
 * Holds the reply to a password login sent with a basket. It pairs the base result state with an
 * EswsLoginInfo parsed from the same JSON, but only when the base reports a valid result, and
 * otherwise leaves it null. The matching param builds it via createResult or createErrorResult.
 * The parcel form appends the profile after the base data under the same isValidResult test that
 * the reader uses.
 */
package cz.welnorex.jizdnirady.esws;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

    public class EswsCustomer$EswsLoginWithBasketResult extends EswsBase$EswsResult<EswsCustomer$EswsLoginWithBasketParam> {

        public static final ParcelCreator CREATOR = new EswsCreatorFactory(27);

        private final EswsCustomer$EswsLoginInfo info;

        public EswsCustomer$EswsLoginWithBasketResult(EswsCustomer$EswsLoginWithBasketParam param, TaskErrors$ITaskError error, EswsCustomer$EswsLoginInfo info) {
            super(param, error);
            this.info = info;
        }

        /**
         * Profile parsing may throw JSONException and is skipped entirely for an invalid result.
         */
        public EswsCustomer$EswsLoginWithBasketResult(EswsCustomer$EswsLoginWithBasketParam param, JSONObject resultTable) throws JSONException {
            super(param, resultTable);
            if (isValidResult()) {
                this.info = new EswsCustomer$EswsLoginInfo(resultTable);
            } else {
                this.info = null;
            }
        }

        public EswsCustomer$EswsLoginWithBasketResult(ParcelReader reader) {
            super(reader);
            // The base state read by super(reader) decides whether a profile object follows in the
            // stream.
            if (isValidResult()) {
                this.info = (EswsCustomer$EswsLoginInfo) reader.readObject(EswsCustomer$EswsLoginInfo.CREATOR);
            } else {
                this.info = null;
            }
        }

        public EswsCustomer$EswsLoginInfo getInfo() {
            return info;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            super.save(writer, flags);
            // Skipping the write for invalid results matches the reader, which then stores null.
            if (isValidResult()) {
                writer.write(info, flags);
            }
        }
    }
