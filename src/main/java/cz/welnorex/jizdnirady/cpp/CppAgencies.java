/*
 * Defines a request and result pair that lists the agency names of one timetable in the loaded
 * native data file. The param carries a timetable id and is serialized through its CREATOR and
 * save. When the task layer runs it, it asks the engine for the data file, looks up the timetable,
 * and reads the agency names through native pointer calls inside a disposer scope. The result
 * holds the param, an error and, only for a valid result, the agency list. Its save method and
 * data constructor write and read that list under the same validity check, so the stream stays
 * aligned.
 */
package cz.welnorex.jizdnirady.cpp;

import collect.ImmutableList;

import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.utils.EqualsUtils;
import cz.welnorex.jizdnirady.wrp.WrpFileDef;

public class CppAgencies {
    public static class CppGetTtAgenciesParam extends CppCommon.CppParam {

        /**
         * Factory used to rebuild params from serialized data and to allocate typed arrays of
         * them.
         */
        public static final ApiBase.ApiCreator<CppGetTtAgenciesParam> CREATOR = new ApiBase.ApiCreator<CppGetTtAgenciesParam>() {
            @Override
            public CppGetTtAgenciesParam create(ApiDataIO.ApiDataInput data) {
                return new CppGetTtAgenciesParam(data);
            }

            @Override
            public CppGetTtAgenciesParam[] newArray(int size) {
                return new CppGetTtAgenciesParam[size];
            }
        };

        private final String ttId;

        public CppGetTtAgenciesParam(String ttId) {
            this.ttId = ttId;
        }

        /**
         * Reads the single ttId string written by save, so the two must change together.
         */
        public CppGetTtAgenciesParam(ApiDataIO.ApiDataInput data) {
            ttId = data.readString();
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput data, int flags) {
            data.write(ttId);
        }

        public String getTtId() {
            return ttId;
        }

        /**
         * The hash depends only on ttId, which matches equals, so two params for the same
         * timetable act as equal keys.
         */
        @Override
        public int hashCode() {
            int hash = 17;
            hash = 29 * hash + EqualsUtils.getHashCode(ttId);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CppGetTtAgenciesParam)) {
                return false;
            }
            CppGetTtAgenciesParam other = (CppGetTtAgenciesParam) obj;
            if (EqualsUtils.areEqual(ttId, other.ttId)) {
                return true;
            }
            return false;
        }

        @Override
        protected CppGetTtAgenciesResult createResult(CppCommon.CppContext context, TaskInterfaces.ITaskExecutionContext taskExecutionContext) throws TaskErrors.TaskException {
            return context.getCppEngine().executeDataFile(context, taskExecutionContext, new CppCommon.CppDataFileCallback<CppGetTtAgenciesResult>() {
                @Override
                public CppGetTtAgenciesResult execute(CppCommon.CppContext context, TaskInterfaces.ITaskExecutionContext taskExecutionContext, CppDataFileClasses.CppDataFile dataFile) throws TaskErrors.TaskException {
                    return CppNatObjects.CppDisposer.runThrows(new CppNatObjects.CppDisposerCallbackThrows<CppGetTtAgenciesResult>() {
                        @Override
                        public CppGetTtAgenciesResult execute(CppNatObjects.CppDisposer disposer) {
                            CppDataFileClasses.CppTtInfo ttInfo = dataFile.getTtInfo(ttId);
                            // An unknown id gives an error result whose message embeds that id,
                            // rather than a thrown exception.
                            if (ttInfo == null) {
                                return createErrorResult(CppCommon.CppError.createTimetableNotFound(ttId));
                            }
                            // The raw file pointer and the timetable index together address the
                            // agency table in native memory for the count and name calls below.
                            long ptr = dataFile.getPointer();
                            int ttInd = ttInfo.getTtInd();

                            ImmutableList.a_2<String> agencies = ImmutableList.h();
                            int count = WrpFileDef.WrpTts.WrpAgencies.getCount(ptr, ttInd);
                            // Null or empty names are skipped, so the list can be shorter than
                            // count. For example, a count of 3 with names "A", "" and "B" gives
                            // two entries.
                            for (int i = 0; i < count; ++i) {
                                String agency = CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpTts.WrpAgencies.getNameS(ptr, ttInd, i), true);
                                if (agency != null && !agency.isEmpty()) {
                                    agencies.b(agency);
                                }
                            }

                            // A success always uses ERR_OK, even when no agency names survive the
                            // filter.
                            return new CppGetTtAgenciesResult(CppGetTtAgenciesParam.this, TaskErrors.BaseError.ERR_OK, agencies.a());
                        }
                    });
                }
            });
        }

        @Override
        protected CppGetTtAgenciesResult createErrorResult(TaskErrors.ITaskError error) {
            return new CppGetTtAgenciesResult(this, error, null);
        }

        /**
         * Static accessor that reads ttId directly and gives the same value as getTtId.
         */
        public static String getTtIdFrom(CppAgencies.CppGetTtAgenciesParam param) {
            return param.ttId;
        }
    }

    public static class CppGetTtAgenciesResult extends CppCommon.CppResult<CppGetTtAgenciesParam> {

        public static final ApiBase.ApiCreator<CppGetTtAgenciesResult> CREATOR = new ApiBase.ApiCreator<CppGetTtAgenciesResult>() {
            @Override
            public CppGetTtAgenciesResult create(ApiDataIO.ApiDataInput data) {
                return new CppGetTtAgenciesResult(data);
            }

            @Override
            public CppGetTtAgenciesResult[] newArray(int size) {
                return new CppGetTtAgenciesResult[size];
            }
        };

        /**
         * Null for error results. It is not final because setAgencies can replace it after
         * construction.
         */
        private ImmutableList<String> agencies;

        public CppGetTtAgenciesResult(CppGetTtAgenciesParam param, TaskErrors.ITaskError error, ImmutableList<String> agencies) {
            super(param, error);
            this.agencies = agencies;
        }

        /**
         * The base constructor reads the param and the error first. The agencies follow only when
         * the result is valid, which mirrors save.
         */
        public CppGetTtAgenciesResult(ApiDataIO.ApiDataInput data) {
            super(data);
            if (isValidResult()) {
                agencies = data.readStrings();
            } else {
                agencies = null;
            }
        }

        @Override
        public void save(ApiDataIO.ApiDataOutput data, int flags) {
            super.save(data, flags);
            // The same validity check as the data constructor, so invalid results write nothing
            // after the base fields.
            if (isValidResult()) {
                data.writeStrings(agencies);
            }
        }

        public ImmutableList<String> getAgencies() {
            return agencies;
        }

        public void setAgencies(ImmutableList<String> agencies) {
            this.agencies = agencies;
        }

    }

}
