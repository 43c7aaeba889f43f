/*
 * Carries the outcome of an external-login call: the base result state plus the parsed login
 * details, which exist only when the base class reports a valid result. The paired param builds it
 * through createResult on a JSON reply or through createErrorResult on failure. Parcelling writes
 * and reads the details under the same isValidResult check, so the stream stays aligned.
 */
package cz.welnorex.jizdnirady.esws;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

    public class EswsCustomer$EswsLoginExtResult extends EswsBase$EswsResult<EswsCustomer$EswsLoginExtParam> {

        public static final ParcelCreator CREATOR = new EswsCreatorFactory(20);

        private final EswsCustomer$EswsLoginExtInfo info;

        /**
         * The param's createErrorResult passes null for info here.
         */
        public EswsCustomer$EswsLoginExtResult(EswsCustomer$EswsLoginExtParam param, TaskErrors$ITaskError error, EswsCustomer$EswsLoginExtInfo info) {
            super(param, error);
            this.info = info;
        }

        /**
         * Parses info from the same JSON table the base class has just checked; a JSONException
         * from that parsing escapes this constructor.
         */
        public EswsCustomer$EswsLoginExtResult(EswsCustomer$EswsLoginExtParam param, JSONObject resultTable) throws JSONException {
            super(param, resultTable);
            if (isValidResult()) {
                this.info = new EswsCustomer$EswsLoginExtInfo(resultTable);
            } else {
                this.info = null;
            }
        }

        /**
         * super(reader) must restore the base state first, because isValidResult then decides
         * whether an info object follows in the stream.
         */
        public EswsCustomer$EswsLoginExtResult(ParcelReader reader) {
            super(reader);
            if (isValidResult()) {
                this.info = (EswsCustomer$EswsLoginExtInfo) reader.readObject(EswsCustomer$EswsLoginExtInfo.CREATOR);
            } else {
                this.info = null;
            }
        }

        public EswsCustomer$EswsLoginExtInfo getInfo() {
            return info;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            super.save(writer, flags);
            // On an invalid result nothing follows the base data, which matches the reader setting
            // info to null.
            if (isValidResult()) {
                writer.write(info, flags);
            }
        }
    }
