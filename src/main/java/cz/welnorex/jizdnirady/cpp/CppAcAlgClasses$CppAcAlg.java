package cz.welnorex.jizdnirady.cpp;

import cz.welnorex.jizdnirady.wrp.WrpAcAlg;

/**
 * Autocomplete algorithm bound to one timetable of a data file. The native object is created in
 * the constructor and is released only through doDispose.
 */
public class CppAcAlgClasses$CppAcAlg extends NativeHandle implements CppTtAlgorithm {
    private final CppAcAlgClasses$CppAcAlgId algId;
    private final CppDataFileClasses$CppDataFile dataFile;
    private final int ttInd;

    @Override
    public void doDispose() {
        WrpAcAlg.dispose(getPointer());
    }

    @Override
    public CppAcAlgClasses$CppAcAlgId getAlgId() {
        return this.algId;
    }

    @Override
    public CppDataFileClasses$CppDataFile getDataFile() {
        return this.dataFile;
    }

    @Override
    public int getTtInd() {
        return this.ttInd;
    }

    public CppAcAlgClasses$CppAcAlg(CppAcAlgClasses$CppAcAlgId algId, CppDataFileClasses$CppDataFile dataFile, int ttInd) {
        // The native handle is created from the data file's pointer and the timetable index before
        // any field is set.
        super(WrpAcAlg.create(dataFile.getPointer(), ttInd), true);
        this.algId = algId;
        this.dataFile = dataFile;
        this.ttInd = ttInd;
    }
}
