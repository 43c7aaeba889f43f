/*
 * Models task outcomes. An ITaskError is a parcelable value with an id, a message for the user, an
 * ok flag, and ways to show itself as a toast or wrap itself in an exception. TaskError supplies
 * the defaults: not ok, a long toast of the message, and a TaskException holding the error itself.
 * BaseError is a fixed set of instances known by id; parcelling writes only the id, and reading
 * maps it back to the shared instance. TaskException carries an error out of createResultUncached,
 * where TaskRunner turns it into the param's error result.
 */
package cz.welnorex.jizdnirady.lib.task;

import android.widget.Toast;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;

import parcel.ParcelWriter;

public class TaskErrors {

    /**
     * Outcome of a task: ERR_OK or an error with an id and a message for the user.
     */
    public interface ITaskError extends ApiBase.IApiParcelable {
        int getId();

        CharSequence getMsg(TaskInterfaces.ITaskContext context);

        boolean isOk();

        void showToast(TaskInterfaces.ITaskContext context);

        TaskException createExc(TaskInterfaces.ITaskContext context);
    }

    public static abstract class TaskError extends ApiBase.ApiParcelable implements ITaskError {

        @Override
        public boolean isOk() {
            // Only BaseError overrides this, by testing its id. Other subclasses are therefore
            // never OK.
            return false;
        }

        @Override
        public void showToast(TaskInterfaces.ITaskContext context) {
            // A Toast needs a thread with a Looper, so call this from the UI thread.
            Toast.makeText(context.getAndroidContext(), getMsg(context), Toast.LENGTH_LONG).show();
        }

        @Override
        public TaskException createExc(TaskInterfaces.ITaskContext context) {
            return new TaskException(this);
        }
    }

    /**
     * The errors the task layer itself gives. -3 is the connection error that screens test for.
     */
    public static class BaseError extends TaskError {
        /**
         * Message resource 0 means there is no message, so getMsg gives an empty string for
         * ERR_OK.
         */
        public static final BaseError ERR_OK = new BaseError(0, 0);
        public static final BaseError ERR_UNKNOWN_ERROR = new BaseError(-1, R.string.err_unknown_error);
        public static final BaseError ERR_FILE_ERROR = new BaseError(-2, R.string.err_file_error);
        public static final BaseError ERR_CONNECTION_ERROR_COMMUNICATION = new BaseError(-3, R.string.err_connection_error_communication);
        public static final BaseError ERR_CONNECTION_ERROR_UNEXPECTED_RES = new BaseError(-4, R.string.err_connection_error_unexpected_res);

        /**
         * CREATOR resolves ids only through this array. A new constant left out of it reads back
         * as ERR_UNKNOWN_ERROR.
         */
        private static final BaseError[] ALL = {ERR_OK, ERR_UNKNOWN_ERROR, ERR_FILE_ERROR, ERR_CONNECTION_ERROR_COMMUNICATION, ERR_CONNECTION_ERROR_UNEXPECTED_RES};

        public static final ApiBase.ApiCreator<BaseError> CREATOR = new ApiBase.ApiCreator<BaseError>() {
            @Override
            public BaseError create(ApiDataIO.ApiDataInput in) {
                // Reading -3, for example, returns the same ERR_CONNECTION_ERROR_COMMUNICATION
                // object, so identity checks still hold after parcelling. An unlisted id such as
                // -9 gives ERR_UNKNOWN_ERROR.
                int id = in.readInt();
                for (BaseError e : ALL) {
                    if (e.id == id) {
                        return e;
                    }
                }
                return ERR_UNKNOWN_ERROR;
            }

            @Override
            public BaseError[] newArray(int size) {
                return new BaseError[size];
            }
        };

        private final int id;
        private final int msgResId;

        /**
         * The private constructor means no other code can create new BaseError ids.
         */
        private BaseError(int id, int msgResId) {
            this.id = id;
            this.msgResId = msgResId;
        }

        public static boolean isConnectionError(ITaskError error) {
            // Both -3 and -4 count as connection errors. The instanceof check means an error of
            // another type that has one of these ids does not count.
            return error instanceof BaseError && (error.getId() == ERR_CONNECTION_ERROR_COMMUNICATION.id || error.getId() == ERR_CONNECTION_ERROR_UNEXPECTED_RES.id);
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public boolean isOk() {
            return id == ERR_OK.id;
        }

        @Override
        public CharSequence getMsg(TaskInterfaces.ITaskContext context) {
            // Needs the Android context from the task context to resolve the string resource.
            return msgResId == 0 ? "" : context.getAndroidContext().getString(msgResId);
        }

        @Override
        public void save(ParcelWriter out, int flags) {
            // Writes only the id, which is the single int that CREATOR reads back.
            out.write(id);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BaseError && ((BaseError) o).id == id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    public static class TaskException extends Exception {
        private final ITaskError taskError;

        public TaskException(ITaskError taskError) {
            // The exception message is just the id as text, for example "-2", because the user
            // message needs a context.
            super(String.valueOf(taskError.getId()));
            this.taskError = taskError;
        }

        public ITaskError getTaskError() {
            return taskError;
        }
    }
}
