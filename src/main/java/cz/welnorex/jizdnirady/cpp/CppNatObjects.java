/*
 * Manages the lifetime of native handles held as long pointers. CppDisposer collects temporary
 * CppPointerObjects and releases them in reverse order when run or runThrows leaves its callback,
 * including when the callback throws. CppNatObject wraps one owned pointer: it disposes its
 * dependants first and then calls the subclass's doDispose at most once. CppDependentNatObject
 * supplies that release through a CppPointerReleaser.
 */
package cz.welnorex.jizdnirady.cpp;

import collect.ImmutableList;

import cz.welnorex.jizdnirady.lib.base.CommonClasses;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;

import java.util.ArrayList;

public class CppNatObjects {
    public interface CppDisposerCallback<TRet> {
        TRet execute(CppDisposer disposer);
    }

    public interface CppDisposerCallbackThrows<TRet> {
        TRet execute(CppDisposer disposer) throws TaskErrors.TaskException;
    }

    public interface CppPointerReleaser {
        void free(long pointer);
    }

    public interface CppPointerObject extends CommonClasses.Disposable {
        long getPointer();
    }

    public static class CppDisposer implements CommonClasses.Disposable {
        private ArrayList<CppPointerObject> cppObjects = new ArrayList<>();

        @Override
        public void dispose() {
            // Disposes the newest object first, so an object added after one it relies on is freed
            // before it. The list is then set to null, which makes a second dispose do nothing and
            // makes add or addP after dispose throw.
            if (cppObjects != null) {
                for (int i = cppObjects.size() - 1; i >= 0; --i) {
                    cppObjects.get(i).dispose();
                }

                cppObjects.clear();
                cppObjects = null;
            }
        }

        public CppPointerObject add(CppPointerObject cppPointerObject) {
            cppObjects.add(cppPointerObject);
            return cppPointerObject;
        }

        /**
         * Returns the raw pointer so it can go straight into a native call; it stays valid only
         * until the disposer runs.
         */
        public long addP(CppPointerObject cppPointerObject) {
            cppObjects.add(cppPointerObject);
            return cppPointerObject.getPointer();
        }

        public static <TRet> TRet run(CppDisposerCallback<TRet> callback) {
            CppDisposer disposer = new CppDisposer();
            // The finally block releases the temporaries after the callback's return value has
            // been computed, and also when the callback throws.
            try {
                return callback.execute(disposer);
            } finally {
                disposer.dispose();
            }
        }

        public static <TRet> TRet runThrows(CppDisposerCallbackThrows<TRet> callback) throws TaskErrors.TaskException {
            CppDisposer disposer = new CppDisposer();
            try {
                return callback.execute(disposer);
            } finally {
                disposer.dispose();
            }
        }
    }

    public static abstract class CppNatObject implements CppPointerObject {
        private long pointer;
        private boolean mustDispose;
        private ImmutableList<CppPointerObject> dependantObjects;

        public CppNatObject(long pointer) {
            this(pointer, true);
        }

        public CppNatObject(long pointer, boolean mustDispose) {
            this.pointer = pointer;
            this.mustDispose = mustDispose;
        }

        public CppNatObject(long pointer, boolean mustDispose, ImmutableList<CppPointerObject> dependants) {
            this(pointer, mustDispose);

            // Dependants are released only from dispose, which does nothing when mustDispose is
            // false, so this combination is rejected at construction.
            if (!mustDispose && dependants != null) {
                throw new RuntimeException();
            }

            dependantObjects = dependants;
        }

        @Override
        public long getPointer() {
            return pointer;
        }

        @Override
        public void dispose() {
            // Clearing pointer and mustDispose afterwards turns repeated calls into no-ops, and a
            // zero pointer is never handed to doDispose.
            if (pointer != 0 && mustDispose) {
                if (dependantObjects != null) {
                    for (CppPointerObject obj : dependantObjects) {
                        obj.dispose();
                    }

                    dependantObjects = null;
                }

                doDispose();

                pointer = 0;
                mustDispose = false;
            }
        }

        protected abstract void doDispose();
    }

    public static final class CppDependentNatObject extends CppNatObject {
        private final CppPointerReleaser disposer;

        public static CppDependentNatObject create(long pointer, CppPointerReleaser disposer) {
            return createWithDependants(pointer, disposer, null);
        }

        public static CppDependentNatObject createWithDependants(long pointer, CppPointerReleaser disposer, ImmutableList<CppPointerObject> dependants) {
            return new CppDependentNatObject(pointer, disposer, dependants);
        }

        private CppDependentNatObject(long pointer, CppPointerReleaser disposer, ImmutableList<CppPointerObject> dependants) {
            // A null releaser becomes mustDispose false, so doDispose is never reached with it;
            // passing dependants together with a null releaser throws in the superclass
            // constructor.
            super(pointer, disposer != null, dependants);

            this.disposer = disposer;
        }

        @Override
        protected void doDispose() {
            disposer.free(getPointer());
        }
    }
}
