/*
 * Collects native objects created during one call and releases them afterwards. run and runThrows
 * create a disposer, pass it to the call and return the call's result. They dispose in a finally
 * block, so cleanup happens on success and on exceptions.
 */
package cz.welnorex.jizdnirady.cpp;

import api.Disposable;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskException;

import java.util.ArrayList;

public class CppNatObjects$CppDisposer implements Disposable {

    public static <TRet> TRet run(CppCall call) {
        CppNatObjects$CppDisposer disposable = new CppNatObjects$CppDisposer();
        try {
            return (TRet) call.invoke(disposable);
        } finally {
            disposable.dispose();
        }
    }

    public static <TRet> TRet runThrows(CppCallThrows call) throws TaskErrors$TaskException {
        CppNatObjects$CppDisposer disposable = new CppNatObjects$CppDisposer();
        try {
            return (TRet) call.invoke(disposable);
        } finally {
            disposable.dispose();
        }
    }

    public JourneyContext add(JourneyContext cppObject) {
        this.cppObjects.add(cppObject);
        return cppObject;
    }

    /**
     * Registers the object and returns its pointer so it can be passed straight into a native
     * call.
     */
    public long addP(JourneyContext cppObject) {
        this.cppObjects.add(cppObject);
        return cppObject.getPointer();
    }

    /**
     * Releases objects in reverse order of registration, last added first. Nulling the list makes
     * a second dispose do nothing, and add or addP must not be called afterwards.
     */
    @Override
    public void dispose() {
        if (this.cppObjects != null) {
            for (int i = this.cppObjects.size() - 1; i >= 0; i--) {
                this.cppObjects.get(i).dispose();
            }
            this.cppObjects.clear();
            this.cppObjects = null;
        }
    }

    private ArrayList<JourneyContext> cppObjects = new ArrayList<>();
}
