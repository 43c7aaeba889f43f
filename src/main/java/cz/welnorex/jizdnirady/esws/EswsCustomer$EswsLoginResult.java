/*
 * Wraps the reply of the password login call: base result state plus an EswsLoginInfo. That info
 * is parsed only when the base marks the result valid and is null otherwise. The login param
 * creates it through createResult or createErrorResult. save and the parcel constructor both gate
 * the info on isValidResult, so writing and reading stay in step.
 */
package cz.welnorex.jizdnirady.esws;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

    public class EswsCustomer$EswsLoginResult extends EswsBase$EswsResult<EswsCustomer$EswsLoginParam> {

        public static final ParcelCreator CREATOR = new EswsCreatorFactory(25);

        private final EswsCustomer$EswsLoginInfo info;

        public EswsCustomer$EswsLoginResult(EswsCustomer$EswsLoginParam param, TaskErrors$ITaskError error, EswsCustomer$EswsLoginInfo info) {
            super(param, error);
            this.info = info;
        }

        public EswsCustomer$EswsLoginResult(EswsCustomer$EswsLoginParam param, JSONObject resultTable) throws JSONException {
            super(param, resultTable);
            // Parsing can throw JSONException when required profile fields are absent, which fails
            // the whole result.
            if (isValidResult()) {
                this.info = new EswsCustomer$EswsLoginInfo(resultTable);
            } else {
                this.info = null;
            }
        }

        public EswsCustomer$EswsLoginResult(ParcelReader reader) {
            super(reader);
            // Depends on super(reader) having restored the base state so that isValidResult is
            // known.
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
            // Nothing is written for info on an invalid result, which the reader mirrors by
            // setting null.
            if (isValidResult()) {
                writer.write(info, flags);
            }
        }
    }
