/*
 * Turns pipe-separated remark text into train restrictions: createRestrictionIfCan picks
 * CrwsExclusion or CrwsException from bits of the remark type and hands the text to that
 * constructor. Both kinds split the text on '|' and take a section, a before-start flag, start and
 * end indices, an optional detail URL, and an id whose JMK prefix sets a flag. They render a
 * localized section label, offer a detail URL when one is stored or can be built from a
 * CD:-prefixed id, and persist through ApiDataIO in a layout that older class versions 1 to 3 hold
 * with fewer fields.
 */
package cz.welnorex.jizdnirady.crws;

import android.util.Log;

import cz.welnorex.jizdnirady.cpp.R;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;
import app.util.Logger;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsRestrictions {

	
	/**
	 * Common base of both restriction kinds; the LEGACY_VERSION constants are compared with the
	 * stored class version of CrwsRestriction to know which fields a stream holds.
	 */
	public static abstract class CrwsRestriction extends ApiBase.ApiParcelable {

		public static final int LEGACY_VERSION_1 = 1;
		public static final int LEGACY_VERSION_2 = 2;

		
		public abstract String getSection();
		
		public abstract int getStartIndex();
		
		public abstract int getEndIndex();
		
		public abstract String createTextHtml(CrwsContext context);
		
		public abstract String createDetailUrlIfCan(CrwsContext context);

		public abstract boolean isException();
		
		
		/**
		 * Tests bit 0x2000 before 0x4000, so a type with both bits set yields an exclusion.
		 * Parsing errors in either constructor, such as too few fields or a non-numeric index, are
		 * logged and give null, as does a type with neither bit.
		 */
		public static CrwsRestriction createRestrictionIfCan(CrwsTrains.CrwsRemarkInfo remarkInfo) {
			try {
				if ((remarkInfo.getType() & 0x2000) != 0) {
					return new CrwsExclusion(remarkInfo.getText());
				}
				if ((remarkInfo.getType() & 0x4000) != 0) {
					return new CrwsException(remarkInfo.getText());
				}				
			} catch (Exception e) {
				Log.e("CrwsRemarkInfo", "Exception while parsing remarkInfo", e);
			}			
			return null;
		}
		

		public static final int LEGACY_VERSION_3 = 3;

		/**
		 * Returns the given section text, prefixed with the localized label unless the restriction
		 * comes from JMK.
		 */
		public abstract String getPrefixedSection(CrwsContext appContext, String str);

		public abstract boolean isFromJmk();
	}
	
	
	
	/**
	 * Restriction of the exception kind; isException returns true for it.
	 */
	public static class CrwsException extends CrwsRestriction {

		private final String section;
		private final String reason;
		private final String exceptionId;
		private final boolean isBeforeStart;
		private final int startIndex;
		private final int endIndex;
		/**
		 * Not final because the text constructor fills it from an optional field and then replaces
		 * null with an empty string.
		 */
		private String detailUrl;
		
		
		/**
		 * Needs at least ten fields, since field 9 is read unconditionally; String.split drops
		 * trailing empty fields, so text ending in empty fields can come up short and throw. Field
		 * 1 is the section, 2 the reason, 6 the before-start flag (only "1" is true), 7 and 8 the
		 * start and end indices, 9 the id.
		 */
		public CrwsException(String svText) {
			String[] arg = svText.split("\\|");
			
			section = arg[1];
			reason = arg[2];
			exceptionId = arg[9];
			if (exceptionId != null && exceptionId.startsWith("JMK")) {
				isFromJmk = true;
			}
			isBeforeStart = arg[6].equals("1");

			// With 12 fields the URL is field 11; with 13 or more, field 12 overrides it.
			if (arg.length >= 12) {
				detailUrl = arg[11];
			}
			if (arg.length >= 13) {
				detailUrl = arg[12];
			}
			if (detailUrl == null) {
				detailUrl = "";
			}
			
			// An empty index becomes -1; other non-numeric text makes Integer.valueOf throw
			// NumberFormatException, which createRestrictionIfCan catches.
			String s_start = arg[7];
			if (s_start.isEmpty()) {
				s_start = "-1"; // not defined
			}			
			startIndex = Integer.valueOf(s_start);

			String s_end = arg[8];
			if (s_end.isEmpty()) {
				s_end = "-1"; // not defined
			}
			endIndex = Integer.valueOf(s_end);			
		}
		

		/**
		 * Reads fields in the order save writes them, skipping each one the stored class version
		 * predates: version 1 has no detail URL, version 2 no indices, version 3 no JMK flag. E.g.
		 * a version 2 stream reads detailUrl but leaves both indices at -1 and isFromJmk false.
		 */
		public CrwsException(ApiDataIO.ApiDataInput in) {
			section = in.readString();
			reason = in.readString();
			exceptionId = in.readString();
			isBeforeStart = in.readBoolean();
			
			if (in.getClassVersion(CrwsRestriction.class.getName()) <= LEGACY_VERSION_1) {
				detailUrl = "";
			} else {
				detailUrl = in.readString();
			}
			if (in.getClassVersion(CrwsRestriction.class.getName()) <= LEGACY_VERSION_2) {
				startIndex = -1; // not defined				
				endIndex = -1; // not defined				
			} else {
				startIndex = in.readInt();
				endIndex = in.readInt();
			}
			if (in.getClassVersion(CrwsRestriction.class.getName()) <= LEGACY_VERSION_3) {
				isFromJmk = false;
			} else {
				isFromJmk = in.readBoolean();
			}
		}
		

		/**
		 * Writes the newest layout with all eight fields; any added field needs a matching read
		 * and version check in the stream constructor.
		 */
		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(section);
			out.write(reason);
			out.write(exceptionId);
			out.write(isBeforeStart);
			out.write(detailUrl);
			out.write(startIndex);
			out.write(endIndex);
			out.write(isFromJmk);
		}
		
		
		@Override
		public String getSection() {
			return section;
		}

		public String getReason() {
			return reason;
		}

		public String getExceptionId() {
			return exceptionId;
		}

		public boolean getIsBeforeStart() {
			return isBeforeStart;
		}

		public String getDetailUrl() {
			return detailUrl;
		}

		@Override
		public int getStartIndex() {
			return startIndex;
		}

		@Override
		public int getEndIndex() {
			return endIndex;
		}

		
		@Override
		public String createTextHtml(CrwsContext context) {
			// Unlike getPrefixedSection, this always prefixes the label, even for JMK
			// restrictions, and uses the stored section.
			return context.getAndroidContext().getString(isBeforeStart ? R.string.crws_exception_before_in_section : R.string.crws_exception_in_section) + " " + section;
		}
		
		
		@Override
		public String createDetailUrlIfCan(CrwsContext context) {
			if (detailUrl != null && !detailUrl.isEmpty()) {
				return detailUrl;
			}

			if (exceptionId.startsWith("CD:")) {
				return "http://m.cd.cz/aktualne/mimoradnost.html?mid=" + exceptionId.substring(3);
			}
			
			return null;
		}
		
		
		@Override
		public boolean isException() {
			return true;
		}
		
		
		public static final ApiBase.ApiCreator<CrwsException> CREATOR = new ApiBase.ApiCreator<CrwsException>() {
			@Override
			public CrwsException create(ApiDataIO.ApiDataInput in) {
				return new CrwsException(in);
			}

			@Override
			public CrwsException[] newArray(int size) {
				return new CrwsException[size];
			}
		};

		private static final String LOG_TAG = CrwsRestrictions.CrwsException.class.getSimpleName();

		/**
		 * Field initializers run before any constructor body, so the true set while parsing text
		 * is not overwritten by this false.
		 */
		private boolean isFromJmk = false;

		@Override // cz.welnorex.jizdnirady.crws.CrwsRestrictions$CrwsRestriction
		public boolean isFromJmk() {
		    return this.isFromJmk;
		}

		@Override // cz.welnorex.jizdnirady.crws.CrwsRestrictions$CrwsRestriction
		public String getPrefixedSection(CrwsContext ctx, String section2) {
		    // JMK sections come back as given, without the localized label.
		    if (this.isFromJmk) {
		        return section2;
		    }
		    return ctx.getAndroidContext().getString(this.isBeforeStart ? R.string.crws_exception_before_in_section : R.string.crws_exception_in_section) + " " + section2;
		}

		public String toString() {
		    return "CrwsException{section='" + this.section + "', reason='" + this.reason + "', exceptionId='" + this.exceptionId + "', isBeforeStart=" + this.isBeforeStart + ", detailUrl='" + this.detailUrl + "', startIndex=" + this.startIndex + ", endIndex=" + this.endIndex + ", isFromJmk=" + this.isFromJmk + '}';
		}
	}
	
	
	
		
	/**
	 * Restriction of the exclusion kind; isException returns false for it.
	 */
	public static class CrwsExclusion extends CrwsRestriction {

		private final String section;
		private final String exclusionId;
		private final String provisionId;
		private final String date;
		private final boolean isBeforeStart;
		private final int startIndex;
		private final int endIndex;
		private String detailUrl;
		
		
		/**
		 * Needs at least five fields. Field 5, when present, must hold at least three
		 * comma-separated parts; without it the ids and date are empty. Otherwise the constructor
		 * throws.
		 */
		public CrwsExclusion(String svText) {
			// Field 1 is the section, 2 the before-start flag, 3 and 4 the indices, and 5 a comma
			// list of exclusion id, provision id and date; field 5 starting with JMK sets the
			// flag.
			String[] arg = svText.split("\\|");
			String[] svpCode = arg.length >= 6 ? arg[5].split(",") : new String[] {"", "", ""};
			
			section = arg[1];
			exclusionId = svpCode[0];
			if (arg.length >= 6 && arg[5].startsWith("JMK")) {
				isFromJmk = true;
			}
			provisionId = svpCode[1];
			date = svpCode[2];
			isBeforeStart = arg[2].equals("1");

			// With 8 fields the URL is field 7; with 9 or more, field 8 overrides it.
			if (arg.length >= 8) {
				detailUrl = arg[7];
			}
			if (arg.length >= 9) {
				detailUrl = arg[8];
			}
			if (detailUrl == null) {
				detailUrl = "";
			}
			
			// An empty index becomes -1; other non-numeric text throws and is caught by
			// createRestrictionIfCan.
			String s_start = arg[3];
			if (s_start.isEmpty()) {
				s_start = "-1"; // not defined
			}			
			startIndex = Integer.valueOf(s_start);

			String s_end = arg[4];
			if (s_end.isEmpty()) {
				s_end = "-1"; // not defined
			}
			endIndex = Integer.valueOf(s_end);			
		}
		

		/**
		 * Same version gating as the exception kind: version 1 has no detail URL, version 2 no
		 * indices, version 3 no JMK flag.
		 */
		public CrwsExclusion(ApiDataIO.ApiDataInput in) {
			section = in.readString();
			exclusionId = in.readString();
			provisionId = in.readString();
			date  = in.readString();
			isBeforeStart = in.readBoolean();
			
			if (in.getClassVersion(CrwsRestriction.class.getName()) <= LEGACY_VERSION_1) {
				detailUrl = "";
			} else {
				detailUrl = in.readString();
			}
			if (in.getClassVersion(CrwsRestriction.class.getName()) <= LEGACY_VERSION_2) {
				startIndex = -1; // not defined				
				endIndex = -1; // not defined				
			} else {
				startIndex = in.readInt();
				endIndex = in.readInt();
			}
			if (in.getClassVersion(CrwsRestriction.class.getName()) <= LEGACY_VERSION_3) {
				isFromJmk = false;
			} else {
				isFromJmk = in.readBoolean();
			}
		}
		

		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			// Writes all nine fields in the newest layout, in the exact order the stream
			// constructor reads them.
			out.write(section);
			out.write(exclusionId);
			out.write(provisionId);
			out.write(date);
			out.write(isBeforeStart);
			out.write(detailUrl);
			out.write(startIndex);
			out.write(endIndex);
			out.write(isFromJmk);
		}
		
		
		@Override
		public String getSection() {
			return section;
		}

		public String getExclusionId() {
			return exclusionId;
		}

		public String getProvisionId() {
			return provisionId;
		}

		public String getDate() {
			return date;
		}

		public boolean getIsBeforeStart() {
			return isBeforeStart;
		}

		public String getDetailUrl() {
			return detailUrl;
		}

		@Override
		public int getStartIndex() {
			return startIndex;
		}

		@Override
		public int getEndIndex() {
			return endIndex;
		}

		
		@Override
		public String createTextHtml(CrwsContext context) {
			return context.getAndroidContext().getString(isBeforeStart ? R.string.crws_exclusion_before_in_section : R.string.crws_exclusion_in_section) + " " + section;
		}
		
		
		@Override
		public String createDetailUrlIfCan(CrwsContext context) {
			if (detailUrl != null && !detailUrl.isEmpty()) {
				return detailUrl;
			}

			if (exclusionId.startsWith("CD:")) {
				return "http://m.cd.cz/aktualne/vyluka.html?id=" + exclusionId.substring(3) + 
						"&ido=" + provisionId + 
						"&datum=" + date;
			}
			
			return null;
		}
		
		
		@Override
		public boolean isException() {
			return false;
		}
				
		
		public static final ApiBase.ApiCreator<CrwsExclusion> CREATOR = new ApiBase.ApiCreator<CrwsExclusion>() {
			@Override
			public CrwsExclusion create(ApiDataIO.ApiDataInput in) {
				return new CrwsExclusion(in);
			}

			@Override
			public CrwsExclusion[] newArray(int size) {
				return new CrwsExclusion[size];
			}
		};

		private static final String LOG_TAG = CrwsRestrictions.CrwsExclusion.class.getSimpleName();

		/**
		 * The initializer runs before the constructor body, so the JMK flag set while parsing
		 * survives.
		 */
		private boolean isFromJmk = false;

		@Override // cz.welnorex.jizdnirady.crws.CrwsRestrictions$CrwsRestriction
		public boolean isFromJmk() {
		    return this.isFromJmk;
		}

		@Override // cz.welnorex.jizdnirady.crws.CrwsRestrictions$CrwsRestriction
		public String getPrefixedSection(CrwsContext ctx, String section2) {
		    // JMK sections are returned unchanged; others get the localized exclusion label and a
		    // space in front.
		    if (this.isFromJmk) {
		        return section2;
		    }
		    return ctx.getAndroidContext().getString(this.isBeforeStart ? R.string.crws_exclusion_before_in_section : R.string.crws_exclusion_in_section) + " " + section2;
		}

		public String toString() {
		    return "CrwsExclusion{section='" + this.section + "', exclusionId='" + this.exclusionId + "', provisionId='" + this.provisionId + "', date='" + this.date + "', isBeforeStart=" + this.isBeforeStart + ", detailUrl='" + this.detailUrl + "', startIndex=" + this.startIndex + ", endIndex=" + this.endIndex + ", isFromJmk=" + this.isFromJmk + '}';
		}
	}
	
}
