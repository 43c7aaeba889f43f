/*
 * Loads the SMS ticket offers stored for one timetable in the native data file and carries them
 * across the task boundary as parcelable objects. A CppGetTtSMSTicketsParam names the timetable
 * and a language. Its createResult looks up the timetable, walks the native SMS ticket lines,
 * keeps those whose tag matches the language and parses each into a CppSMSTicket. The tickets are
 * gathered into an immutable list inside a CppGetTtSMSTicketsResult, and that list is null for
 * error results. Each type writes its fields in save in the same order its parcel constructor
 * reads them back.
 */
package cz.welnorex.jizdnirady.cpp;

import collect.ImmutableList;

import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.utils.EqualsUtils;
import cz.welnorex.jizdnirady.wrp.WrpFileDef;

public class CppSMSTickets {
	/**
	 * One ticket offer, holding six text fields taken from a pipe-separated record; all six stay
	 * null when the record has too few fields.
	 */
	public static class CppSMSTicket extends ApiBase.ApiParcelable {
		public static final ApiBase.ApiCreator<CppSMSTicket> CREATOR = new ApiBase.ApiCreator<CppSMSTicket>() {
			@Override
			public CppSMSTicket create(ApiDataIO.ApiDataInput parcel) {
				return new CppSMSTicket(parcel);
			}

			@Override
			public CppSMSTicket[] newArray(int size) {
				return new CppSMSTicket[size];
			}
		};

		private String city;
		private String name;
		private String remark;
		private String price;
		private String smsBody;
		private String smsNumber;

		/**
		 * Splits on a literal '|', escaped because split takes a regex, and skips field 0, the tag
		 * that createResult matched. For "SMS|a|b|c|d|e|f", city is a and smsNumber is f, and
		 * fields past index 6 are ignored. String.split drops trailing empty fields, so a record
		 * such as "SMS|a|b|c|d|e|" yields six parts and leaves every field null.
		 */
		public CppSMSTicket(String cppRecord) {
			String[] fields = cppRecord.split("\\|");
			if (fields.length >= 7) {
				city = fields[1];
				name = fields[2];
				remark = fields[3];
				price = fields[4];
				smsBody = fields[5];
				smsNumber = fields[6];
			}
		}

		/**
		 * Reads the six strings in exactly the order save writes them; a change to one must be
		 * made in the other.
		 */
		public CppSMSTicket(ApiDataIO.ApiDataInput parcel) {
			city = parcel.readString();
			name = parcel.readString();
			remark = parcel.readString();
			price = parcel.readString();
			smsBody = parcel.readString();
			smsNumber = parcel.readString();
		}

		@Override
		public void save(ApiDataIO.ApiDataOutput dest, int flags) {
			dest.write(city);
			dest.write(name);
			dest.write(remark);
			dest.write(price);
			dest.write(smsBody);
			dest.write(smsNumber);
		}

		public String getCity() {
			return city;
		}

		public String getName() {
			return name;
		}

		public String getRemark() {
			return remark;
		}

		public String getPrice() {
			return price;
		}

		public String getSmsBody() {
			return smsBody;
		}

		public String getSmsNumber() {
			return smsNumber;
		}
	}

	public static class CppGetTtSMSTicketsResult extends CppCommon.CppResult<CppGetTtSMSTicketsParam> {
		public static final ApiBase.ApiCreator<CppGetTtSMSTicketsResult> CREATOR = new ApiBase.ApiCreator<CppGetTtSMSTicketsResult>() {
			@Override
			public CppGetTtSMSTicketsResult create(ApiDataIO.ApiDataInput source) {
				return new CppGetTtSMSTicketsResult(source);
			}

			@Override
			public CppGetTtSMSTicketsResult[] newArray(int size) {
				return new CppGetTtSMSTicketsResult[size];
			}
		};

		/**
		 * Null for error results; written and read only when isValidResult holds, which keeps the
		 * writing and reading sides aligned.
		 */
		private final ImmutableList<CppSMSTicket> smsTickets;

		public CppGetTtSMSTicketsResult(CppGetTtSMSTicketsParam param, TaskErrors.ITaskError error, ImmutableList<CppSMSTicket> smsTickets) {
			super(param, error);
			this.smsTickets = smsTickets;
		}

		/**
		 * super(source) restores the base fields first, so isValidResult can tell whether a ticket
		 * list follows in the stream.
		 */
		public CppGetTtSMSTicketsResult(ApiDataIO.ApiDataInput source) {
			super(source);
			if (isValidResult()) {
				smsTickets = source.readImmutableList(CppSMSTicket.CREATOR);
			} else {
				smsTickets = null;
			}
		}

		@Override
		public void save(ApiDataIO.ApiDataOutput dest, int flags) {
			super.save(dest, flags);
			if (isValidResult()) {
				dest.write(smsTickets, flags);
			}
		}

		public ImmutableList<CppSMSTicket> getSMSTickets() {
			return smsTickets;
		}
	}

	public static class CppGetTtSMSTicketsParam extends CppCommon.CppParam {
		public static final ApiBase.ApiCreator<CppGetTtSMSTicketsParam> CREATOR = new ApiBase.ApiCreator<CppGetTtSMSTicketsParam>() {
			@Override
			public CppGetTtSMSTicketsParam create(ApiDataIO.ApiDataInput source) {
				return new CppGetTtSMSTicketsParam(source);
			}

			@Override
			public CppGetTtSMSTicketsParam[] newArray(int size) {
				return new CppGetTtSMSTicketsParam[size];
			}
		};

		private final String ttId;
		/**
		 * Must be non-null, because createResult upper-cases it to choose the SMS tag.
		 */
		private final String lang;

		public CppGetTtSMSTicketsParam(String ttId, String lang) {
			this.ttId = ttId;
			this.lang = lang;
		}

		public CppGetTtSMSTicketsParam(ApiDataIO.ApiDataInput source) {
			ttId = source.readString();
			lang = source.readString();
		}

		@Override
		public void save(ApiDataIO.ApiDataOutput dest, int flags) {
			dest.write(ttId);
			dest.write(lang);
		}

		public String getTtId() {
			return ttId;
		}

		public String getLang() {
			return lang;
		}

		/**
		 * Combines the null-safe field hashes as 29 * (29 * 17 + h(ttId)) + h(lang). It uses the
		 * same two fields that equals compares.
		 */
		@Override
		public int hashCode() {
			final int prime = 29;
			int result = 17;
			result = prime * result + EqualsUtils.hashCodeCheckNull(ttId);
			result = prime * result + EqualsUtils.hashCodeCheckNull(lang);
			return result;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof CppGetTtSMSTicketsParam))
				return false;
			CppGetTtSMSTicketsParam other = (CppGetTtSMSTicketsParam) o;
			if (other == null)
				return false;
			if (!EqualsUtils.equalsCheckNull(ttId, other.ttId))
				return false;
			if (!EqualsUtils.equalsCheckNull(lang, other.lang))
				return false;
			return true;
		}

		@Override
		protected CppGetTtSMSTicketsResult createResult(final CppCommon.CppContext cppContext, TaskInterfaces.ITaskExecutionContext task) throws TaskErrors.TaskException {
			return cppContext.getCppEngine().executeDataFile(cppContext, task, new CppCommon.CppDataFileCallback<CppGetTtSMSTicketsResult>() {
				@Override
				public CppGetTtSMSTicketsResult execute(final CppCommon.CppContext c, TaskInterfaces.ITaskExecutionContext task, final CppDataFileClasses.CppDataFile df) throws TaskErrors.TaskException {
					return CppNatObjects.CppDisposer.runThrows(new CppNatObjects.CppDisposerCallbackThrows<CppGetTtSMSTicketsResult>() {
						@Override
						public CppGetTtSMSTicketsResult execute(CppNatObjects.CppDisposer disposer) {
							// An unknown ttId produces a timetable-not-found error result rather
							// than an exception.
							final CppDataFileClasses.CppTtInfo ttInfo = df.getTtInfo(ttId);
							if (ttInfo == null)
								return createErrorResult(CppCommon.CppError.createTimetableNotFound(ttId));

							// CS and SK read plain "SMS" lines, and every other language reads
							// "EN_SMS" lines. For lang "cs-CZ" the prefix is empty, so
							// "EN_SMS|..." lines are skipped because they do not start with "SMS".
							// For "de" only lines starting with "EN_SMS" are kept.
							String smsLanguagePrefix = (lang.toUpperCase().startsWith("CS") || lang.toUpperCase().startsWith("SK")) ? "" : "EN_";
							final long datafilePtr = df.getPointer();
							final int ttInd = ttInfo.getTtInd();
							final ImmutableList.Builder<CppSMSTicket> smsTickets = ImmutableList.builder();
							{
								// A count of zero gives an empty list, not null.
								final int cppSmsTicketsCount = WrpFileDef.WrpTts.WrpSmsTickets.getCount(datafilePtr, ttInd);
								for (int smsTicketInd = 0; smsTicketInd < cppSmsTicketsCount; smsTicketInd++) {
									// getFromCpp is told to dispose, so the native string is freed
									// once it has been copied into Java.
									final String line = CppUtils.CppStringUtils.getFromCpp(WrpFileDef.WrpTts.WrpSmsTickets.getTextS(datafilePtr, ttInd, smsTicketInd), true);
									// Non-matching lines are dropped, and kept lines stay in
									// native index order.
									if (line.startsWith(smsLanguagePrefix + "SMS"))
										smsTickets.add(new CppSMSTicket(line));
								}
							}
							return new CppGetTtSMSTicketsResult(CppGetTtSMSTicketsParam.this, TaskErrors.BaseError.ERR_OK, smsTickets.build());
						}
					});
				}
			});
		}

		@Override
		protected CppGetTtSMSTicketsResult createErrorResult(TaskErrors.ITaskError error) {
			// Error results carry a null ticket list, so getSMSTickets returns null for them.
			return new CppGetTtSMSTicketsResult(this, error, null);
		}

		/**
		 * Static accessors that return the given param's fields directly.
		 */
		public static String getTtId2(CppSMSTickets.CppGetTtSMSTicketsParam t) { return t.ttId; }

		public static String getLang2(CppSMSTickets.CppGetTtSMSTicketsParam t) { return t.lang; }
	}
}
