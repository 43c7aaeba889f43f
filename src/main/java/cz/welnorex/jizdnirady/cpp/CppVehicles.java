/*
 * Lists the vehicle entries defined for one timetable in the native data file.
 * CppGetTtVehiclesParam names the timetable. Its createResult resolves that timetable, reads every
 * vehicle entry by index into a CppVehicle with an id, a name and a subcategory flag, and returns
 * them in a CppGetTtVehiclesResult. No entry is filtered out, so the list matches the native count
 * and order. Each type saves its fields in the order its parcel constructor reads them, and the
 * result's list is null for errors.
 */
package cz.welnorex.jizdnirady.cpp;

import collect.ImmutableList;

import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.utils.EqualsUtils;
import cz.welnorex.jizdnirady.wrp.WrpFileDef;

public class CppVehicles {
	public static class CppVehicle extends ApiBase.ApiParcelable {
		public static final ApiBase.ApiCreator<CppVehicle> CREATOR = new ApiBase.ApiCreator<CppVehicle>() {
			@Override
			public CppVehicle create(ApiDataIO.ApiDataInput source) {
				return new CppVehicle(source);
			}

			@Override
			public CppVehicle[] newArray(int size) {
				return new CppVehicle[size];
			}
		};

		private final int id;
		private final String name;
		private final boolean isSubcategory;

		public CppVehicle(int id, String name, boolean isSubcategory) {
			this.id = id;
			this.name = name;
			this.isSubcategory = isSubcategory;
		}

		/**
		 * The field order id, name, isSubcategory must match save exactly, or the stream will be
		 * misread.
		 */
		public CppVehicle(ApiDataIO.ApiDataInput source) {
			id = source.readInt();
			name = source.readString();
			isSubcategory = source.readBoolean();
		}

		@Override
		public void save(ApiDataIO.ApiDataOutput dest, int flags) {
			dest.write(id);
			dest.write(name);
			dest.write(isSubcategory);
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public boolean getIsSubcategory() {
			return isSubcategory;
		}
	}

	public static class CppGetTtVehiclesResult extends CppCommon.CppResult<CppGetTtVehiclesParam> {
		public static final ApiBase.ApiCreator<CppGetTtVehiclesResult> CREATOR = new ApiBase.ApiCreator<CppGetTtVehiclesResult>() {
			@Override
			public CppGetTtVehiclesResult create(ApiDataIO.ApiDataInput source) {
				return new CppGetTtVehiclesResult(source);
			}

			@Override
			public CppGetTtVehiclesResult[] newArray(int size) {
				return new CppGetTtVehiclesResult[size];
			}
		};

		/**
		 * Null for error results; serialized only when isValidResult holds, mirroring the parcel
		 * constructor.
		 */
		private final ImmutableList<CppVehicle> vehicles;

		public CppGetTtVehiclesResult(CppGetTtVehiclesParam param, TaskErrors.ITaskError error, ImmutableList<CppVehicle> vehicles) {
			super(param, error);
			this.vehicles = vehicles;
		}

		/**
		 * super(source) reads the base fields first, so isValidResult can decide whether a vehicle
		 * list follows.
		 */
		public CppGetTtVehiclesResult(ApiDataIO.ApiDataInput source) {
			super(source);
			if (isValidResult()) {
				vehicles = source.readImmutableList(CppVehicle.CREATOR);
			}
			else {
				vehicles = null;
			}
		}

		@Override
		public void save(ApiDataIO.ApiDataOutput dest, int flags) {
			super.save(dest, flags);
			if (isValidResult()) {
				dest.write(vehicles, flags);
			}
		}

		public ImmutableList<CppVehicle> getVehicles() {
			return vehicles;
		}
	}

	public static class CppGetTtVehiclesParam extends CppCommon.CppParam {
		public static final ApiBase.ApiCreator<CppGetTtVehiclesParam> CREATOR = new ApiBase.ApiCreator<CppGetTtVehiclesParam>() {
			@Override
			public CppGetTtVehiclesParam create(ApiDataIO.ApiDataInput source) {
				return new CppGetTtVehiclesParam(source);
			}

			@Override
			public CppGetTtVehiclesParam[] newArray(int size) {
				return new CppGetTtVehiclesParam[size];
			}
		};

		private final String ttId;

		public CppGetTtVehiclesParam(String ttId) {
			this.ttId = ttId;
		}

		public CppGetTtVehiclesParam(ApiDataIO.ApiDataInput source) {
			ttId = source.readString();
		}

		@Override
		public void save(ApiDataIO.ApiDataOutput dest, int flags) {
			dest.write(ttId);
		}

		public String getTtId() {
			return ttId;
		}

		/**
		 * Evaluates to 29 * 17 + h(ttId), consistent with equals, which compares only ttId.
		 */
		@Override
		public int hashCode() {
			final int prime = 29;
			int result = 17;
			result = prime * result + EqualsUtils.hashCodeCheckNull(ttId);
			return result;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof CppGetTtVehiclesParam))
				return false;
			CppGetTtVehiclesParam other = (CppGetTtVehiclesParam)o;
			if (other == null)
				return false;
			if (!EqualsUtils.equalsCheckNull(ttId, other.ttId))
				return false;
			return true;
		}

		@Override
		protected CppGetTtVehiclesResult createResult(final CppCommon.CppContext cppContext, TaskInterfaces.ITaskExecutionContext task) throws TaskErrors.TaskException {
			return cppContext.getCppEngine().executeDataFile(cppContext, task, new CppCommon.CppDataFileCallback<CppGetTtVehiclesResult>() {
				@Override
				public CppGetTtVehiclesResult execute(final CppCommon.CppContext c, TaskInterfaces.ITaskExecutionContext task, final CppDataFileClasses.CppDataFile df) throws TaskErrors.TaskException {
					return CppNatObjects.CppDisposer.runThrows(new CppNatObjects.CppDisposerCallbackThrows<CppGetTtVehiclesResult>() {
						@Override
						public CppGetTtVehiclesResult execute(CppNatObjects.CppDisposer disposer) {
							// An unknown ttId returns a timetable-not-found error result instead
							// of throwing.
							final CppDataFileClasses.CppTtInfo ttInfo = df.getTtInfo(ttId);
							if (ttInfo == null)
								return createErrorResult(CppCommon.CppError.createTimetableNotFound(ttId));

							final long datafilePtr = df.getPointer();
							final int ttInd = ttInfo.getTtInd();
							ImmutableList.Builder<CppVehicle> vehicles = ImmutableList.builder();
							{
								// Reads the count once, then each entry at index 0 to count-1. A
								// count of zero yields an empty list, not null.
								final int cppVehiclesCount = WrpFileDef.WrpTts.WrpVehicles.getCount(datafilePtr, ttInd);
								for (int vehicleInd = 0; vehicleInd < cppVehiclesCount; vehicleInd++) {
									// The id and flag are plain values read for the same index.
									// The name's native string is disposed after it has been
									// copied.
									vehicles.add(new CppVehicle(
											WrpFileDef.WrpTts.WrpVehicles.getId(datafilePtr, ttInd, vehicleInd),
											CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpTts.WrpVehicles.getTextS(datafilePtr, ttInd, vehicleInd), true),
											WrpFileDef.WrpTts.WrpVehicles.getIsSubcategory(datafilePtr, ttInd, vehicleInd)
									));
								}
							}
							return new CppGetTtVehiclesResult(
									CppGetTtVehiclesParam.this,
									TaskErrors.BaseError.ERR_OK,
									vehicles.build()
							);
						}
					});
				}
			});
		}

		@Override
		protected CppGetTtVehiclesResult createErrorResult(TaskErrors.ITaskError error) {
			// The null list marks the error case, so getVehicles returns null for such results.
			return new CppGetTtVehiclesResult(
					this,
					error,
					null
			);
		}
	}
}
