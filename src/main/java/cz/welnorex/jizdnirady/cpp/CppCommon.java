/*
 * Holds the shared pieces of the native timetable task layer: an error type, the abstract param
 * and result bases, and the callback and context interfaces they use. The task framework runs a
 * CppParam through createResultUncached, which casts the context to CppContext and defers to the
 * subclass createResult. Error results come from createErrorResult, which drops the context and
 * task before building them. Results serialize their param and error by name before any subclass
 * data. CppError instances are serialized, compared and turned into messages built from a string
 * resource plus optional embedded text.
 */
package cz.welnorex.jizdnirady.cpp;

import android.os.Parcel;
import android.text.TextUtils;

import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;
import cz.welnorex.jizdnirady.lib.task.TaskCommon;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.utils.EqualsUtils;
import parcel.ParcelReader;

public class CppCommon {
    public static class CppError extends TaskErrors.TaskError {

        public static final ApiBase.ApiCreator<CppError> CREATOR = new ApiBase.ApiCreator<CppError>() {
            @Override
            public CppError create(ApiDataIO.ApiDataInput data) {
                return new CppError(data);
            }

            @Override
            public CppError[] newArray(int size) {
                return new CppError[size];
            }
        };

        /**
         * Error ids returned by getId. Each predefined instance below pairs one id with its string
         * resource.
         */
        public static final int TIMETABLE_NOT_FOUND = 1;
        public static final int INCOMPATIBLE_DATA_FILE = 2;
        public static final int DATA_FILE_NOT_FOUND = 3;
        public static final int MOVE_AC_TEMP_CRC = 4;
        public static final int MOVE_AC_TEMP_MOVE = 5;

        private final int id;
        private final int resId;
        private final String optEmbeddedText;

        /**
         * Builds a new error on each call because the missing timetable id is embedded in the
         * message.
         */
        public static CppError createTimetableNotFound(String ttId) {
            return new CppError(TIMETABLE_NOT_FOUND, R.string.err_timetable_not_found, ttId);
        }

        /**
         * Shared instances for errors that carry no embedded text. Since equals compares values,
         * separately built copies still compare equal to these.
         */
        public static final CppError ERR_INCOMPATIBLE_DATA_FILE = new CppError(INCOMPATIBLE_DATA_FILE, R.string.err_incompatible_data_file);
        public static final CppError ERR_DATA_FILE_NOT_FOUND = new CppError(DATA_FILE_NOT_FOUND, R.string.err_data_file_not_found);
        public static final CppError ERR_MOVE_AC_TEMP_CRC = new CppError(MOVE_AC_TEMP_CRC, R.string.err_move_ac_temp_crc);
        public static final CppError ERR_MOVE_AC_TEMP_MOVE = new CppError(MOVE_AC_TEMP_MOVE, R.string.err_move_ac_temp_move);

        CppError(int id, int resId) {
            this(id, resId, null);
        }

        CppError(int id, int resId, String optEmbeddedText) {
            this.id = id;
            this.resId = resId;
            this.optEmbeddedText = optEmbeddedText;
        }

        /**
         * The read order of id, resId and then optional text must match save.
         */
        CppError(ApiDataIO.ApiDataInput data) {
            id = data.readInt();
            resId = data.readInt();
            optEmbeddedText = data.readOptString();
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput data, int flags) {
            data.write(id);
            data.write(resId);
            data.writeOpt(optEmbeddedText);
        }

        @Override
        public int getId() {
            return id;
        }

        public int getResId() {
            return resId;
        }

        public String getOptEmbeddedText() {
            return optEmbeddedText;
        }

        /**
         * Combines all three fields that equals compares. For example, id 1 gives 29*17+1 = 494
         * before resId and the text are mixed in.
         */
        @Override
        public int hashCode() {
            int hash = 17;
            hash = 29 * hash + id;
            hash = 29 * hash + resId;
            hash = 29 * hash + EqualsUtils.getHashCode(optEmbeddedText);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CppError)) {
                return false;
            }
            CppError other = (CppError) obj;
            if (id != other.id) {
                return false;
            }
            if (resId != other.resId) {
                return false;
            }
            if (EqualsUtils.areEqual(optEmbeddedText, other.optEmbeddedText)) {
                return true;
            }
            return false;
        }

        /**
         * Looks up the resource text, then replaces every ^d^ marker with the embedded text, or
         * appends the text on a new line when there is no marker. For example, "Timetable ^d^ not
         * found" with text "A1" gives "Timetable A1 not found". Null or empty text leaves the
         * resource text unchanged.
         */
        @Override
        public CharSequence getMsg(TaskInterfaces.ITaskContext context) {
            String msg = context.getAndroidContext().getString(resId);
            if (!TextUtils.isEmpty(optEmbeddedText)) {
                int ind = msg.indexOf("^d^");
                if (ind >= 0) {
                    msg = msg.replace("^d^", optEmbeddedText);
                } else {
                    msg += "\n" + optEmbeddedText;
                }
            }
            return msg;
        }

        /**
         * Used by CppResult to decide whether a failed result may be cached.
         */
        public static boolean isCppError(TaskErrors.ITaskError taskError) {
            return taskError instanceof CppError;
        }

    }

    /**
     * Base for native engine requests. Subclasses implement the two protected abstract methods,
     * and the task framework calls the public overloads that wrap them.
     */
    public static abstract class CppParam extends TaskCommon.TaskParam implements ICppParam {

        protected abstract ICppResult createResult(CppContext context, TaskInterfaces.ITaskExecutionContext taskExecutionContext) throws TaskErrors.TaskException;

        /**
         * Precondition: the framework's TaskContext must implement CppContext, or the cast throws
         * ClassCastException. The task argument is passed on unchanged as the execution context.
         */
        @Override
        public ICppResult createResultUncached(TaskContext context, TaskInterfaces.ITask taskExecutionContext) throws TaskErrors.TaskException {
            return createResult((CppContext) context, taskExecutionContext);
        }

        protected abstract ICppResult createErrorResult(TaskErrors.ITaskError error);

        @Override
        public ICppResult createErrorResult(TaskContext context, TaskInterfaces.ITask taskExecutionContext, TaskErrors.ITaskError error) {
            return createErrorResult(error);
        }

        /**
         * Returns one fixed key, so every subclass that does not override it reports the same
         * serial execution key.
         */
        @Override
        public String getSerialExecutionKey(TaskContext context) {
            return "CppParam";
        }

        @Override
        public int describeContents() {
            return ApiBase.ApiParcelable.baseDescribeContents();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ApiBase.ApiParcelable.baseWriteToParcel(this, dest, flags);
        }
    }

    /**
     * Context a CppParam runs in. It gives access to the engine that opens the data file.
     */
    public interface CppContext extends TaskInterfaces.ITaskContext {
        CppEngine getCppEngine();
    }

    /**
     * Callback the engine invokes with the open data file, as CppGetTtAgenciesParam does in
     * createResult.
     */
    public interface CppDataFileCallback<TRet> {
        TRet execute(CppContext context, TaskInterfaces.ITaskExecutionContext taskExecutionContext, CppDataFileClasses.CppDataFile dataFile) throws TaskErrors.TaskException;
    }

    /**
     * Same shape as CppDataFileCallback, but it receives a timetable algorithm object instead of
     * the file.
     */
    public interface CppTtAlgCallback<TRet> {
        TRet execute(CppContext context, TaskInterfaces.ITaskExecutionContext taskExecutionContext, CppTtAlg ttAlg) throws TaskErrors.TaskException;
    }

    /**
     * Pointer-backed algorithm object tied to one data file, one timetable index and the id that
     * created it.
     */
    public static interface CppTtAlg extends CppNatObjects.CppPointerObject {
        ICppTtAlgId getAlgId();
        CppDataFileClasses.CppDataFile getDataFile();
        int getTtInd();
    }

    /**
     * Parcelable id that can build its algorithm against a given data file and may throw a
     * TaskException.
     */
    public static interface ICppTtAlgId extends ApiBase.IApiParcelable {
        CppTtAlg createAlg(CppContext context, CppDataFileClasses.CppDataFile dataFile) throws TaskErrors.TaskException;
    }

    public static interface ICppParam extends ApiBase.IApiParcelable, TaskInterfaces.ITaskParam {}

    public static abstract class CppResult<TParam extends ICppParam> extends TaskCommon.TaskResult<TParam> implements ICppResult {

        public CppResult(TParam param, TaskErrors.ITaskError error) {
            super(param, error);
        }

        /**
         * Reads the param and then the error, each with its name, in the order save writes them.
         * Subclasses read their own fields after this.
         */
        public CppResult(ParcelReader data) {
            super(data.<TParam>readParcelableWithName(), data.<TaskErrors.ITaskError>readParcelableWithName());
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput data, int flags) {
            data.writeWithName(getParam(), flags);
            data.writeWithName(getError(), flags);
        }

        /**
         * Valid results and failures carrying a CppError are cacheable, while a failure with any
         * other error type is not.
         */
        @Override
        public boolean isCacheableResult() {
            return isValidResult() || CppError.isCppError(getError());
        }

        @Override
        public int describeContents() {
            return ApiBase.ApiParcelable.baseDescribeContents();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ApiBase.ApiParcelable.baseWriteToParcel(this, dest, flags);
        }

    }

    /**
     * Narrows the param type returned by getParam to ICppParam.
     */
    public static interface ICppResult extends ApiBase.IApiParcelable, TaskInterfaces.ITaskResult {
        ICppParam getParam();
    }

}
