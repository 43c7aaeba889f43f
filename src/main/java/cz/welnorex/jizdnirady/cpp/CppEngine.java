/*
 * Owns the native timetable engine: it loads the native library when the class loads, keeps the
 * timetable file jrcz.ac in the app's private "ac" directory, holds the opened data file and at
 * most one cached algorithm instance. The constructor can delete the stored file, then
 * refreshDataFile reopens it, first extracting bundled assets if it is missing. finishDownload
 * validates a downloaded file, swaps it in and reopens it. executeAlgorithm reuses the cached
 * instance while the algorithm id stays the same. Public entry points that touch shared state are
 * synchronized on the engine.
 */
package cz.welnorex.jizdnirady.cpp;

import android.content.Context;
import android.content.res.AssetManager;

import app.util.Logger;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CppEngine
{
	public static final String TAG = "f";

	public final CppEngineProvider host;

	public final File acFile;

	public final File acTempFile;

	/** acTempFile, under the name UpdateService reads. */
	public final File downloadDestFile;

	public CppDataFileClasses.CppDataFile dataFile;

	public CppCommon.CppTtAlg algInstance;

	static
	{
		Logger.logDebug(CppEngine.class.getSimpleName(),
		                "static initializer: before System.loadLibrary(\"midos-ac\")");
		try
		{
			// A load failure is printed and not rethrown, so the class still loads and the failure
			// surfaces later, at the first native call.
			System.loadLibrary("midos-ac");
		}
		catch (UnsatisfiedLinkError e)
		{
			System.err.println("Native code library failed to load.\n" + e);
		}
		Logger.logDebug(TAG, "static initializer: after System.loadLibrary(\"midos-ac\")");
	}

	public CppEngine(CppEngineProvider host, boolean resetAcData)
	{
		this.host = host;
		File acDir = host.getAndroidContext().getDir("ac", Context.MODE_PRIVATE);
		acFile = new File(acDir, "jrcz.ac");
		acTempFile = new File(acDir, "jrcz.actmp");
		downloadDestFile = acTempFile;
		// A failure to open the file is shown as a toast instead of propagating, so construction
		// completes with dataFile still null.
		try
		{
			if (resetAcData)
				acFile.delete();
			refreshDataFile();
		}
		catch (TaskErrors.TaskException e)
		{
			e.getTaskError().showToast(host);
		}
	}

	/**
	 * Disposes the native instance and clears the field so the next executeAlgorithm creates a new
	 * one.
	 */
	public void releaseAlgInstance()
	{
		if (algInstance != null)
		{
			algInstance.dispose();
			algInstance = null;
		}
	}

	public final void releaseDataFile()
	{
		if (dataFile != null)
		{
			// The algorithm instance was created from this data file, so it is released before the
			// file is disposed.
			releaseAlgInstance();
			dataFile.dispose();
			dataFile = null;
		}
	}

	/**
	 * Copies each asset under "ac" into the private directory unless a file of that name already
	 * exists there. Errors are logged and swallowed, so callers must check afterwards that the
	 * file exists.
	 */
	public final void extractAssets()
	{
		Logger.logDebug(TAG, "extractAssetAcData begin");

		File acDir = host.getAndroidContext().getDir("ac", Context.MODE_PRIVATE);
		try
		{
			AssetManager assetManager = host.getAndroidContext().getAssets();
			String[] acFiles = assetManager.list("ac");
			for (String acFileName : acFiles)
			{
				File acFile = new File(acDir, acFileName);
				if (!acFile.exists())
				{
					InputStream is = assetManager.open("ac/" + acFileName);
					OutputStream os = null;
					try
					{
						os = new FileOutputStream(acFile);
						byte[] buffer = new byte[1024];
						int length;
						while ((length = is.read(buffer)) > 0)
							os.write(buffer, 0, length);
						os.close();
						os = null;
					}
					catch (Exception e)
					{
						// Removes the partial copy, which would otherwise pass the exists check
						// and never be copied again.
						acFile.delete();
						throw e;
					}
					finally
					{
						is.close();
						if (os != null)
							os.close();
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.logErrorWithThrowable(TAG, "Exception while extracting cg files from assets", e);
		}

		Logger.logDebug(TAG, "extractAssetAcData end");
	}

	/**
	 * Takes the downloaded file at tempPath. A missing file raises ERR_MOVE_AC_TEMP_MOVE and a
	 * failed checksum raises ERR_MOVE_AC_TEMP_CRC, both before the live file is touched. Other
	 * exceptions are logged and reported as ERR_UNKNOWN_ERROR.
	 */
	public synchronized void finishDownload(String tempPath) throws TaskErrors.TaskException
	{
		try
		{
			File tmpFile = new File(tempPath);
			if (!tmpFile.exists())
			{
				Logger.logError(TAG, "finishDownloadingAcFile failed: seems that tmp file does not exist");
				throw CppCommon.CppError.ERR_MOVE_AC_TEMP_MOVE.createExc(host);
			}

			if (!CppDataFileClasses.CppDataFile.checkTimetableCRC(tempPath))
			{
				Logger.logError(TAG, "finishDownloadingAcFile failed: tmp file CRC check failed");
				throw CppCommon.CppError.ERR_MOVE_AC_TEMP_CRC.createExc(host);
			}

			// The current file is moved aside to ".old" so it can be restored if moving the
			// download into place fails.
			File oldFile = new File(acFile.getPath() + ".old");
			if (acFile.exists())
			{
				acFile.renameTo(oldFile);
			}

			if (!tmpFile.renameTo(acFile))
			{
				// Puts the old file back only if the rename left no file at the live path.
				if (!acFile.exists())
					oldFile.renameTo(acFile);
				Logger.logError(TAG, "finishDownloadingAcFile failed: rename failed");
				throw CppCommon.CppError.ERR_MOVE_AC_TEMP_MOVE.createExc(host);
			}
			oldFile.delete();

			// Checks the file again after the move; on failure it is deleted and refreshDataFile
			// falls back to the bundled assets before the error is thrown.
			if (!CppDataFileClasses.CppDataFile.checkTimetableCRC(acFile.getPath()))
			{
				Logger.logError(TAG, "finishDownloadingAcFile failed: cg file CRC check failed - deleting");
				boolean deleteResult = acFile.delete();
				Logger.logDebug(TAG, "finishDownloadingAcFile: delete result: " + deleteResult);

				refreshDataFile();

				throw CppCommon.CppError.ERR_MOVE_AC_TEMP_CRC.createExc(host);
			}

			refreshDataFile();
		}
		catch (Exception e)
		{
			Logger.logErrorWithThrowable(TAG, "finishDownloadingAcFile", e);
			if (e instanceof TaskErrors.TaskException)
			{
				throw (TaskErrors.TaskException) e;
			}
			else
			{
				throw TaskErrors.BaseError.ERR_UNKNOWN_ERROR.createExc(host);
			}
		}
	}

	public synchronized CppDataFileClasses.CppDataFile getDataFile()
	{
		return dataFile;
	}

	/** getDataFile under the names the screens and databases call it by. */
	public CppDataFileClasses.CppDataFile getCurrent()
	{
		return getDataFile();
	}

	public CppDataFileClasses.CppDataFile getCurrentFile()
	{
		return getDataFile();
	}

	public CppDataFileClasses.CppDataFile getCurrentDataFile()
	{
		return getDataFile();
	}

	public CppDataFileClasses.CppDataFile getTimetables()
	{
		return getDataFile();
	}

	public CppDataFileClasses.CppDataFile getTimetableInfos()
	{
		return getDataFile();
	}

	/** The file whose class descriptions FjResultJourney reads. */
	public CppDataFileClasses.CppDataFile getConnection()
	{
		return getDataFile();
	}

	/** finishDownload under the name UpdateService calls. */
	public void finishDownloadingAcFile(String tempPath) throws TaskErrors.TaskException
	{
		finishDownload(tempPath);
	}

	public String getTempPath()
	{
		return acTempFile.getPath();
	}

	/**
	 * Reuses the cached instance when its algorithm id equals algId; a different id disposes it
	 * and a new one is created from the current data file. For example, two calls with the same id
	 * in a row share one native instance.
	 */
	public synchronized <T> T executeAlgorithm(CppCommon.CppContext context, CppCommon.ICppTtAlgId algId,
			TaskInterfaces.ITaskExecutionContext request, CppCommon.CppTtAlgCallback<T> task)
			throws TaskErrors.TaskException
	{

		if (algInstance != null && !algInstance.getAlgId().equals(algId))
		{
			releaseAlgInstance();
		}

		if (algInstance == null)
			algInstance = algId.createAlg(context, dataFile);
		return task.execute(context, request, algInstance);
	}

	/**
	 * Runs the callback on the current data file under the engine lock, so it cannot race with
	 * finishDownload or refreshDataFile.
	 */
	public synchronized <T> T executeDataFile(CppCommon.CppContext context, TaskInterfaces.ITaskExecutionContext request,
			CppCommon.CppDataFileCallback<T> task)
			throws TaskErrors.TaskException
	{
		return task.execute(context, request, dataFile);
	}

	public final void refreshDataFile() throws TaskErrors.TaskException
	{
		Logger.logDebug(TAG, "refreshDataFile begin");

		// An open file is kept only while jrcz.ac exists and checkSameHash accepts the open file's
		// hash; otherwise it is released and reopened below.
		if (dataFile != null)
		{
			if (!acFile.exists())
				releaseDataFile();
			else
			{
				byte[] hash = dataFile.getHash().getBytes();
				if (!CppDataFileClasses.CppDataFile.checkSameHash(dataFile.getFileName(), hash))
					releaseDataFile();
			}
		}

		if (dataFile == null)
		{
			// Extraction runs only for a missing file; if it is still missing afterwards,
			// ERR_DATA_FILE_NOT_FOUND is thrown and dataFile stays null.
			if (!acFile.exists())
				extractAssets();
			if (!acFile.exists())
				throw new TaskErrors.TaskException(CppCommon.CppError.ERR_DATA_FILE_NOT_FOUND);
			dataFile = CppDataFileClasses.CppDataFile.create(acFile.getAbsolutePath());
			// Cached task results came from the previous file, so they are dropped whenever a file
			// is opened.
			host.getDataCache().clear();
		}

		Logger.logDebug(TAG, "refreshDataFile end");
	}
}
