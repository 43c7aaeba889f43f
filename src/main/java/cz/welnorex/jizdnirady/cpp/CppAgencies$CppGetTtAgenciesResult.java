/*
 * Result of the agencies request: the superclass carries the request and the error, and the
 * agencies value is written and read only when isValidResult holds.
 */
package cz.welnorex.jizdnirady.cpp;

import apidata.ParcelReader;
import apidata.ParcelWriter;
import cz.welnorex.jizdnirady.cpp.ParcelableCreator;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

public class CppAgencies$CppGetTtAgenciesResult extends CppCommon$CppResult<CppAgencies$CppGetTtAgenciesParam> {
    public static final ParcelableCreator CREATOR = new CppParcelCreators(0);
    private t5.i_2 agencies;

    public CppAgencies$CppGetTtAgenciesResult(CppAgencies$CppGetTtAgenciesParam param, TaskErrors$ITaskError error, t5.i_2 agencies) {
        super(param, error);
        this.agencies = agencies;
    }

    public CppAgencies$CppGetTtAgenciesResult(ParcelReader parcelReader) {
        super(parcelReader);
        // isValidResult runs after super has restored the param and error, and save applies the
        // same test, so a reader never expects agencies that an error result did not write;
        // otherwise agencies stay null.
        if (isValidResult()) {
            this.agencies = parcelReader.readStrings();
        } else {
            this.agencies = null;
        }
    }

    public t5.i_2 getAgencies() {
        return this.agencies;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        super.save(parcelWriter, flags);
        if (isValidResult()) {
            parcelWriter.writeStrings(this.agencies);
        }
    }

    public void setAgencies(t5.i_2 agencies) {
        this.agencies = agencies;
    }
}
