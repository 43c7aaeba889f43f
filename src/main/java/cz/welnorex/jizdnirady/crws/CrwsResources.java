/*
 * Defines three request and result pairs for the resources server. The first fetches a conditions
 * page at a single path segment. The second fetches help content at the help path with platform,
 * version and language query values. The third checks offline data at data/check with the app
 * version and the current hash. Each param gives CrwsBase the serverUrlResources address, its path
 * segments and its query values, then turns the JSON root or a task error into its result. Params
 * and results persist through save, the stream constructors and each CREATOR, and the read order
 * must match the write order field for field.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import app.util.DeviceInfo;
import app.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CrwsResources {

	
	/**
	 * Request whose whole path on the resources server is the one segment given to the
	 * constructor, with no query values of its own.
	 */
	public static class CrwsGetConditionsParam extends CrwsBase.CrwsParam {

		/**
		 * Sole state of the request; it is both the path segment and the only value save writes.
		 */
		private final String urlPathSegment;

		
		public CrwsGetConditionsParam(String urlPathSegment) {
			this.urlPathSegment = urlPathSegment;
		}
		
		/**
		 * Restores the request from a stream written by save; the single string read here is the
		 * one save wrote.
		 */
		public CrwsGetConditionsParam(ApiDataIO.ApiDataInput in) {
			urlPathSegment = in.readString();
		}

		
		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(urlPathSegment);
		}
		
		
		/**
		 * Returns the path segment passed to the constructor, exactly what addPathSegments sends.
		 */
		public String getLanguage() {
			return urlPathSegment;
		}
		
		
		@Override
		protected String getServerUrl() {
			return serverUrlResources;
		}

		@Override
		protected ArrayList<String> getPathSegments(CrwsContext context, TaskInterfaces.ITask taskContext) {
			ArrayList<String> result = new ArrayList<String>();
			addPathSegments(context, taskContext, result);
			return result;
		}
		
		@Override
		protected void addPathSegments(CrwsContext context, TaskInterfaces.ITask taskContext, List<String> result) {
			result.add(urlPathSegment);
		}
		
		@Override
		protected void addQueryParams(CrwsContext context, TaskInterfaces.ITask taskContext, Map<String, String> result) {
		}

		@Override
		protected CrwsGetConditionsResult createResult(CrwsContext context, TaskInterfaces.ITask taskContext, JSONObject root) {
			return new CrwsGetConditionsResult(this, root);
		}
		
		@Override
		public CrwsGetConditionsResult createErrorResult(CrwsContext context, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError taskError) {
			return new CrwsGetConditionsResult(this, taskError, null);
		}
		
		
		/**
		 * Rebuilds the request from a stream; newArray gives typed arrays of the requested size.
		 */
		public static final ApiBase.ApiCreator<CrwsGetConditionsParam> CREATOR = new ApiBase.ApiCreator<CrwsGetConditionsParam>() {
			@Override
			public CrwsGetConditionsParam create(ApiDataIO.ApiDataInput in) {
				return new CrwsGetConditionsParam(in);
			}

			@Override
			public CrwsGetConditionsParam[] newArray(int size) {
				return new CrwsGetConditionsParam[size];
			}
		};
		
		
		@Override
		public String getAcceptHeader() {
			return "text/html";
		}
		
	}

	
	
	
	/**
	 * Response of the conditions request, holding a single body string.
	 */
	public static class CrwsGetConditionsResult extends CrwsBase.CrwsResult<CrwsGetConditionsParam> {
		
		private final String body;
		
		
		public CrwsGetConditionsResult(CrwsGetConditionsParam param, TaskErrors.ITaskError taskError, String body) {
			super(param, taskError);
			this.body = body;
		}
		
		/**
		 * Reads body from the JSON root only when the base class judges the result valid;
		 * otherwise body stays null.
		 */
		public CrwsGetConditionsResult(CrwsGetConditionsParam param, JSONObject root) {
			super(param, root);
			
			if (isValidResult())
				body = JsonUtils.optString(root, "body");
			else body = null;
		}
	
		
		/**
		 * super(in) must run first so isValidResult reflects the stored base state before deciding
		 * whether a body string follows in the stream.
		 */
		public CrwsGetConditionsResult(ApiDataIO.ApiDataInput in) {
			super(in);
			
			if (isValidResult()) {
				body = in.readString();
			} else { 
				body = null;
			}
		}
	
		
		/**
		 * Writes the base fields, then the body only for valid results, mirroring the stream
		 * constructor; an invalid result stores no body at all, and reading it back gives null.
		 */
		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			super.save(out, flags);
			
			if (isValidResult()) {
				out.write(body);
			}
		}
	
		
		public String getBody() {
			return body;
		}			
		

		public static final ApiBase.ApiCreator<CrwsGetConditionsResult> CREATOR = new ApiBase.ApiCreator<CrwsGetConditionsResult>() {
			@Override
			public CrwsGetConditionsResult create(ApiDataIO.ApiDataInput in) {
				return new CrwsGetConditionsResult(in);
			}

			@Override
			public CrwsGetConditionsResult[] newArray(int size) {
				return new CrwsGetConditionsResult[size];
			}
		};
		
	}

	

	
	/**
	 * Request for help content, sent to the help path on the resources server with platform,
	 * version and language as query values.
	 */
	public static class CrwsGetHelpContentParam extends CrwsBase.CrwsParam {
		
		private final String version;
		private final String language;
		private final String urlHash;

		public CrwsGetHelpContentParam(String version, String language, String urlHash) {
			this.version = version;
			this.language = language;
			this.urlHash = urlHash;
		}
		
		/**
		 * Reads version, language and urlHash in that order, the same order save writes them.
		 */
		public CrwsGetHelpContentParam(ApiDataIO.ApiDataInput in) {
			version = in.readString();
			language = in.readString();
			urlHash = in.readString();
		}

		
		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(version);
			out.write(language);
			out.write(urlHash);
		}
		
		
		public String getVersion() {
			return version;
		}

		public String getLanguage() {
			return language;
		}
		
		public String getUrlHash() {
			return urlHash;
		}
		
		
		@Override
		protected String getServerUrl() {
			return serverUrlResources;
		}

		@Override
		protected ArrayList<String> getPathSegments(CrwsContext context, TaskInterfaces.ITask taskContext) {
			ArrayList<String> result = new ArrayList<String>();
			addPathSegments(context, taskContext, result);
			return result;
		}
		
		@Override
		protected void addPathSegments(CrwsContext context, TaskInterfaces.ITask taskContext, List<String> result) {
			result.add("help");
		}
		
		@Override
		protected void addQueryParams(CrwsContext context, TaskInterfaces.ITask taskContext, Map<String, String> result) {
			// Keys go in exactly as spelled here, including plattform; e.g. version "5.1" and
			// language "cs" put three entries: plattform=android, version=5.1, language=cs.
			result.put("plattform", "android");
			result.put("version", version);
			result.put("language", language);
		}
		
		@Override
		protected void addFragmentParam(CrwsContext context, TaskInterfaces.ITask taskContext, String fragment) {
			if (urlHash != null)
				return;
		}

		@Override
		protected CrwsGetHelpContentResult createResult(CrwsContext context, TaskInterfaces.ITask taskContext, JSONObject root) {
			return new CrwsGetHelpContentResult(this, root);
		}
		
		@Override
		public CrwsGetHelpContentResult createErrorResult(CrwsContext context, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError taskError) {
			// Failure path: the result keeps the task error and a null body.
			return new CrwsGetHelpContentResult(this, taskError, null);
		}
		
		
		public static final ApiBase.ApiCreator<CrwsGetHelpContentParam> CREATOR = new ApiBase.ApiCreator<CrwsGetHelpContentParam>() {
			@Override
			public CrwsGetHelpContentParam create(ApiDataIO.ApiDataInput in) {
				return new CrwsGetHelpContentParam(in);
			}

			@Override
			public CrwsGetHelpContentParam[] newArray(int size) {
				return new CrwsGetHelpContentParam[size];
			}
		};
		
		
		@Override
		public String getAcceptHeader() {
			return "text/html";
		}

	}

	
	
	
	/**
	 * Response of the help request, with the same fields and stream layout as the conditions
	 * result.
	 */
	public static class CrwsGetHelpContentResult extends CrwsBase.CrwsResult<CrwsGetHelpContentParam> {
		
		private final String body;
		
		
		public CrwsGetHelpContentResult(CrwsGetHelpContentParam param, TaskErrors.ITaskError taskError, String body) {
			super(param, taskError);
			this.body = body;
		}
		
		/**
		 * body is taken from the root only for a valid result, else null.
		 */
		public CrwsGetHelpContentResult(CrwsGetHelpContentParam param, JSONObject root) {
			super(param, root);
			
			if (isValidResult())
				body = JsonUtils.optString(root, "body");
			else body = null;
		}
	
		
		/**
		 * super(in) runs first so the validity check sees the stored base state before a body
		 * string is read.
		 */
		public CrwsGetHelpContentResult(ApiDataIO.ApiDataInput in) {
			super(in);
			
			if (isValidResult()) {
				body = in.readString();
			} else { 
				body = null;
			}
		}
	
		
		/**
		 * Writes the body only after the base fields and only for valid results, matching the
		 * stream constructor.
		 */
		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			super.save(out, flags);
			
			if (isValidResult()) {
				out.write(body);
			}
		}
	
		
		public String getBody() {
			return body;
		}			
		

		public static final ApiBase.ApiCreator<CrwsGetHelpContentResult> CREATOR = new ApiBase.ApiCreator<CrwsGetHelpContentResult>() {
			@Override
			public CrwsGetHelpContentResult create(ApiDataIO.ApiDataInput in) {
				return new CrwsGetHelpContentResult(in);
			}

			@Override
			public CrwsGetHelpContentResult[] newArray(int size) {
				return new CrwsGetHelpContentResult[size];
			}
		};
		
	}

	
	
	
	
	/**
	 * Asks the resources server at path data/check whether the offline data identified by the
	 * given hash is current.
	 */
	public static class CrwsCheckOfflineDataUpdateParam extends CrwsBase.CrwsParam {

		/**
		 * Hash of the offline data the device holds; sent as the hash query value and persisted by
		 * save.
		 */
		private final String hash;
		
		
		public CrwsCheckOfflineDataUpdateParam(String hash) {
			this.hash = hash;
		}
		
		public CrwsCheckOfflineDataUpdateParam(ApiDataIO.ApiDataInput in) {
			hash = in.readString();
		}

		
		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(hash);
		}
		
		
		public String getHash() {
			return hash;
		}
		
		
		@Override
		protected String getServerUrl() {
			return serverUrlResources;
		}

		@Override
		protected ArrayList<String> getPathSegments(CrwsContext context, TaskInterfaces.ITask taskContext) {
			ArrayList<String> result = new ArrayList<String>();
			addPathSegments(context, taskContext, result);
			return result;
		}
		
		@Override
		protected void addPathSegments(CrwsContext context, TaskInterfaces.ITask taskContext, List<String> result) {
			result.add("data");
			result.add("check");
		}
		
		@Override
		protected void addQueryParams(CrwsContext context, TaskInterfaces.ITask taskContext, Map<String, String> result) {
			result.put("plattform", "android");
			// The version sent is the app version name read from the Android context held by
			// CrwsContext, so that context must be available when the query is built.
			result.put("version", DeviceInfo.getVersionName(context.getAndroidContext()));
			result.put("hash", hash);
		}

		@Override
		protected CrwsCheckOfflineDataUpdateResult createResult(CrwsContext context, TaskInterfaces.ITask taskContext, JSONObject root) {
			return new CrwsCheckOfflineDataUpdateResult(this, root);
		}
		
		@Override
		public CrwsCheckOfflineDataUpdateResult createErrorResult(CrwsContext context, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError taskError) {
			// Failure result: status 0 and all strings null, the same values the result uses for
			// any invalid response.
			return new CrwsCheckOfflineDataUpdateResult(this, taskError, 0, null, null, null);
		}
		
		
		public static final ApiBase.ApiCreator<CrwsCheckOfflineDataUpdateParam> CREATOR = new ApiBase.ApiCreator<CrwsCheckOfflineDataUpdateParam>() {
			@Override
			public CrwsCheckOfflineDataUpdateParam create(ApiDataIO.ApiDataInput in) {
				return new CrwsCheckOfflineDataUpdateParam(in);
			}

			@Override
			public CrwsCheckOfflineDataUpdateParam[] newArray(int size) {
				return new CrwsCheckOfflineDataUpdateParam[size];
			}
		};
		
	}

	
	
	
	/**
	 * Response of the offline-data check, holding the server's Status, Exception, Message and
	 * NewHash values.
	 */
	public static class CrwsCheckOfflineDataUpdateResult extends CrwsBase.CrwsResult<CrwsCheckOfflineDataUpdateParam> {
		
		private final int status;
		private final String exception;
		private final String message;
		private final String newHash;
		
		
		public CrwsCheckOfflineDataUpdateResult(CrwsCheckOfflineDataUpdateParam param, TaskErrors.ITaskError taskError, 
				int status, String exception, String message, String newHash) {
			super(param, taskError);
			this.status = status;
			this.exception = exception;
			this.message = message;
			this.newHash = newHash;
		}
		
		public CrwsCheckOfflineDataUpdateResult(CrwsCheckOfflineDataUpdateParam param, JSONObject root) {
			super(param, root);
			
			if (isValidResult()) {
				// optInt yields 0 when Status is missing or not numeric, the same value an invalid
				// or failed result holds, so 0 alone does not tell these cases apart.
				status = root.optInt("Status");
				exception = JsonUtils.optString(root, "Exception");
				message = JsonUtils.optString(root, "Message");
				newHash = JsonUtils.optString(root, "NewHash");
			} else { 
				status = 0;
				exception = null;
				message = null;
				newHash = null;
			}
		}
	
		
		/**
		 * After the base state, reads four fields only for valid results, in the order save writes
		 * them: status, exception, message, newHash.
		 */
		public CrwsCheckOfflineDataUpdateResult(ApiDataIO.ApiDataInput in) {
			super(in);
			
			if (isValidResult()) {
				status = in.readInt();
				exception = in.readString();
				message = in.readString();
				newHash = in.readString();
			} else { 
				status = 0;
				exception = null;
				message = null;
				newHash = null;
			}
		}
	
		
		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			// Base fields go first so the stream constructor can check validity before reading the
			// four fields that follow.
			super.save(out, flags);

			if (isValidResult()) {
				out.write(status);
				out.write(exception);
				out.write(message);
				out.write(newHash);
			}
		}
	
		
		public int getStatus() {
			return status;
		}

		public String getException() {
			return exception;
		}

		public String getMessage() {
			return message;
		}

		/**
		 * Null for invalid or failed results.
		 */
		public String getNewHash() {
			return newHash;
		}
		

		public static final ApiBase.ApiCreator<CrwsCheckOfflineDataUpdateResult> CREATOR = new ApiBase.ApiCreator<CrwsCheckOfflineDataUpdateResult>() {
			@Override
			public CrwsCheckOfflineDataUpdateResult create(ApiDataIO.ApiDataInput in) {
				return new CrwsCheckOfflineDataUpdateResult(in);
			}

			@Override
			public CrwsCheckOfflineDataUpdateResult[] newArray(int size) {
				return new CrwsCheckOfflineDataUpdateResult[size];
			}
		};
		
	}
	
}
