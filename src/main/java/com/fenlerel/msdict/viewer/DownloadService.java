/*
 * Downloads dictionary databases one at a time into ".part" files and shows progress in an ongoing
 * notification that has a pause/resume button. onStartCommand acts on the intent action. START
 * only measures the total size on a background task and passes it to MainActivity. RESUME calls
 * downloadNext, and PAUSE or STOP pause or cancel every transfer in the DownloadManager.
 * DownloadManager callbacks are posted to a main-looper Handler as small Runnable tasks. Each
 * finished file is renamed and leads back into downloadNext, so the chain goes on until every
 * dictionary reports installed. The static downloading flag is exposed through isDownloading.
 */
package com.fenlerel.msdict.viewer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenlerel.msdict.core.engine.io.DatabaseFiles;
import com.fenlerel.msdict.viewer.manager.DictionaryManager;
import com.fenlerel.msdict.viewer.manager.DownloadManager;
import com.fenlerel.msdict.viewer.manager.DownloadManager.DownloadCallback;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service
{
	/**
	 * Posted to the main thread when the DownloadManager reports a finished file, and passes that
	 * file to onFileDownloaded.
	 */
	class FileCompleteTask implements Runnable
	{
		FileCompleteTask(File file)
		{
			this.file = file;
		}
		
		public void run()
		{
			onFileDownloaded(file);
		}
		
		File file;
	}

	/**
	 * Posted when the DownloadManager reports it is idle, so the notification button turns back to
	 * a resume button.
	 */
	class ShowResumeTask implements Runnable
	{
		public void run()
		{
			showResumeButton();
		}
	}

	/**
	 * Carries the failure from a DownloadManager callback to onDownloadFailed on the main thread.
	 */
	class ErrorTask implements Runnable
	{
		ErrorTask(Throwable error)
		{
			this.error = error;
		}
		
		public void run()
		{
			onDownloadFailed(error);
		}
		
		Throwable error;
	}

	/**
	 * Carries byte counts from a progress callback to updateProgress on the main thread.
	 */
	class ProgressTask implements Runnable
	{
		ProgressTask(long downloaded, long total)
		{
			this.downloaded = downloaded;
			this.total = total;
		}
		
		public void run()
		{
			updateProgress(downloaded, total);
		}
		
		long downloaded;
		long total;
	}

	/**
	 * Sums the download sizes on a worker thread, then hands the sum to MainActivity on the main
	 * thread. The params passed by checkDatabases are ignored.
	 */
	class DownloadSizeTask extends AsyncTask<Void, Void, Long>
	{
		@Override
		protected Long doInBackground(Void... params) {
			return computeTotalSize(params);
		}
		
		
		/**
		 * Only dictionaries for which isInstalled is false are counted. The alternate URL is used
		 * when it is enabled and non-null. A missing Content-Length adds nothing. An IOException
		 * stops the loop, and the sum reached so far is returned.
		 */
		protected Long computeTotalSize(Void... params)
		{
			DictionaryManager mgr;
			DatabaseInfo db[];
			URL dbURL;
			long totalSize = 0;
			String urlString;

			mgr = DictionaryManager.getInstance(DownloadService.this);
			db = mgr.getDictionaries();
			
			try
			{
				for (int i = 0; i < db.length; i++)
				{
					if (mgr.isInstalled(db[i].getName()))
						continue;

					urlString = db[i].getUrl();
					if (MSDictApp.useAlternateUrls())
						urlString = db[i].getAlternateUrl();
					if (urlString == null)
						urlString = db[i].getUrl();

					dbURL = new URL(urlString);

					// estimate the total size of the DB
					HttpURLConnection dbConnection = (HttpURLConnection) dbURL.openConnection();
					try
					{
						dbConnection.connect();
						String contentSize = dbConnection.getHeaderField("Content-Length");
						if (contentSize != null)
							totalSize += Long.decode(contentSize);
					}
					finally
					{
						dbConnection.disconnect();
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			return totalSize;
		}

		
		protected void showTotalSize(Long result)
		{
			super.onPostExecute(result);

			// If MainActivity has no live instance, the computed size is discarded.
			MainActivity mainActivity = MainActivity.getInstance();
			if (mainActivity != null)
				mainActivity.showDownloadSize(result);
		}
		
		@Override
		protected void onPostExecute(Long result)
		{
			showTotalSize(result);
		}

	}

/**
 * Tapping the notification opens MainActivity; every notification this service posts uses this
 * intent, with request code 0 and flags 0.
 */
PendingIntent createContentIntent()
{
	Intent notificationIntent = new Intent(this, MainActivity.class);
	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 
	PendingIntent contentIntent =
		PendingIntent.getActivity(this, 0,
				new Intent(DownloadService.this, MainActivity.class), 0);

	return contentIntent;
}
	
/**
 * Progress is counted in hundredths of a dictionary: the bar's maximum is totalCount * 100, and
 * each counted dictionary adds 100 before the current file's percentage is added. For example,
 * with 3 dictionaries, installedCount 1 and 50 of 200 bytes received, the bar shows 100 + 25 = 125
 * of 300.
 */
void updateProgress(long downloaded, long total)
{
	int progressMax = totalCount * 100;
	long progress = installedCount * 100;
	progress += 100 * downloaded / total;
	
	// lastProgress starts at -1, so the first non-negative value is always posted; repeated values
	// are skipped so the notification is not reposted for every chunk.
	if (lastProgress == progress)
		return;

	lastProgress = progress;

	// The long progress is cast to int; for example 3 dictionaries give a maximum of 300.
	notification.contentView.setProgressBar(
			R.id.progress, progressMax, (int)progress, false);
	
	NotificationManager manager = (NotificationManager)
			getSystemService(Context.NOTIFICATION_SERVICE);
	
	manager.notify(R.id.download_database, notification);
}

void onFileDownloaded(File file)
{
	try {
		// The order matters: the manager is reloaded, the file leaves the downloader, the name
		// loses its suffix, the database is prepared, the file is renamed, and only then is the
		// next download chosen.
		DictionaryManager.getInstance(this).reload();
		downloader.removeDownload(file);
		String finalPath = file.getCanonicalPath();
		// strip the ".part" extension
		finalPath = finalPath.substring(0, finalPath.length() -5);
		DatabaseFiles.prepareDatabase(finalPath);
		file.renameTo(new File(finalPath));
		downloadNext();
	} catch (IOException e) {
		// An IOException from any step ends the whole chain, because onDownloadFailed stops the
		// service.
		onDownloadFailed(e);
	}
}

/**
 * Builds a new auto-cancelling notification under the same id, so it replaces the progress
 * notification; the error itself is not shown. The service then clears downloading and stops.
 */
void onDownloadFailed(Throwable error)
{
	String notificationString = getResources().getString(
			R.string.app_name);
	String subString = getResources().getString(
			R.string.notification_download_failed);

	Notification.Builder nb = new Notification.Builder(DownloadService.this);

	nb.setContentTitle(notificationString);
	nb.setContentText(subString);
	nb.setContentIntent(createContentIntent());

	notification = nb.build();

	notification.flags = Notification.FLAG_AUTO_CANCEL;

	notification.icon = android.R.drawable.stat_sys_download_done;
	
	NotificationManager manager = (NotificationManager)
			getSystemService(Context.NOTIFICATION_SERVICE);
	
	manager.notify(R.id.download_database, notification);

	downloading = false;
	stopSelf();
}


/**
 * Created lazily by the first downloadNext that has work, then reused for resume, pause and
 * cancel.
 */
DownloadManager downloader;
/**
 * Shared by every notify call: built in onStartCommand, and replaced by the failure or completion
 * builders.
 */
Notification notification;
long lastProgress = -1;
/**
 * totalCount and installedCount are both set by downloadNext and read by updateProgress.
 */
int totalCount;
int installedCount;
/**
 * Static, so isDownloading can answer without a service instance.
 */
static boolean downloading = false;

/**
 * installedCount counts dictionaries for which isInstalled is true. When every dictionary falls in
 * that count, the completion notification is shown and the service stops. Otherwise one download
 * is started or resumed for the first dictionary whose isInstalled is false, and the loop then
 * breaks.
 */
void downloadNext() throws IOException
{
	DictionaryManager mgr;
	DatabaseInfo db[];
	URL dbURL;

	mgr = DictionaryManager.getInstance(this);
	db = mgr.getDictionaries();
	
	totalCount = db.length;
	// With no dictionaries at all, installedCount equals totalCount at 0, and the completion
	// branch runs at once.
	installedCount = 0;
	for (int i = 0; i < db.length; i++)
	{
		if (!mgr.isInstalled(db[i].getName()))
		{
			continue;
		}
		installedCount++;
	}

	if (installedCount == totalCount)
	{
		// done
		String notificationString = getResources().getString(
				R.string.app_name);
		String subString = getResources().getString(
				R.string.notification_download_complete);

		Notification.Builder nb = new Notification.Builder(DownloadService.this);

		nb.setSmallIcon(android.R.drawable.stat_sys_download_done);
		nb.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_launcher));
		nb.setContentTitle(notificationString);
		nb.setContentText(subString);
		nb.setContentIntent(createContentIntent());

		notification = nb.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(R.id.download_database, notification);

		// downloading is cleared before MainActivity is told, so its refresh already sees no
		// download in progress.
		downloading = false;

		MainActivity mainActivity = MainActivity.getInstance();
		if (mainActivity != null)
		{
			mainActivity.onDatabasesDownloaded();

			mainActivity.refreshDictionaries();
		}

		stopSelf();

		return;
	}

	// Set before the transfer starts, so isDownloading reports true while the part file is being
	// fetched.
	downloading = true;
	for (int i = 0; i < db.length; i++)
	{
		String name = db[i].getName();
		if (!mgr.isInstalled(name))
		{
			// The callback is built only once. Its Handler is bound to the main looper, so each
			// event runs on the main thread in the order it was posted.
			if (downloader == null)
			{
				downloader = new DownloadManager(new DownloadCallback()
				{
					Handler handler = new Handler(getMainLooper());

					@Override
					public void onIdle()
					{
						handler.post(new ShowResumeTask());
					}

					@Override
					public void onDownloadFinished(File file)
					{
						handler.post(new FileCompleteTask(file));
					}

					@Override
					public void onDownloadProgress(
							File file, long totalSize, long downloaded)
					{
						handler.post(new ProgressTask(downloaded, totalSize));
					}

					@Override
					public void onDownloadFailed(File file, Throwable error)
					{
						handler.post(new ErrorTask(error));
					}
				});
			}

			String urlString = db[i].getUrl();
			if (MSDictApp.useAlternateUrls())
				urlString = db[i].getAlternateUrl();
			if (urlString == null)
				urlString = db[i].getUrl();
			// For example, a database path "/data/dicts" and name "en" give "/data/dicts/en.part".
			File partFile = new File(mgr.getDatabasePath() + "/" + name +".part");
			// An existing partial download is resumed first; a new download is started from the
			// URL only when resumeDownload returns false.
			if (!downloader.resumeDownload(partFile))
			{
				dbURL = new URL(urlString);
				downloader.startDownload(dbURL, partFile);
			}

			// Only one dictionary is fetched at a time; the next one starts from onFileDownloaded.
			break;
		}
	}
}

/**
 * Points the button at the RESUME action with a play icon; it relies on the contentView built in
 * onStartCommand.
 */
void showResumeButton()
{
	PendingIntent pending = PendingIntent.getService(this, 0,
			new Intent("com.fenlerel.msdict.RESUME", null, this, DownloadService.class), 0);

	notification.contentView.setOnClickPendingIntent(R.id.btn_download, pending);
	notification.contentView.setImageViewResource(R.id.btn_download, android.R.drawable.ic_media_play);

	NotificationManager manager = (NotificationManager)
			getSystemService(Context.NOTIFICATION_SERVICE);

	manager.notify(R.id.download_database, notification);
}

public void checkDatabases()
{
	Toast.makeText(this, "Checking databases...", Toast.LENGTH_SHORT).show();

	DownloadSizeTask downloadSizeTask = new DownloadSizeTask();
	// Runs DownloadSizeTask, whose result goes to MainActivity rather than starting any download.
	downloadSizeTask.execute(new Void[]{null, null});
}

@Override
public int onStartCommand(Intent intent, int flags, int startId)
{
	// The progress notification is built only once per service instance; later commands reuse it
	// and change only its button.
	if (notification == null)
	{
		long when = System.currentTimeMillis();
		String notificationString = getResources().getString(
				R.string.notification_download_started);

		notification = new Notification(
				android.R.drawable.stat_sys_download, notificationString, when);

		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.download);

		notification.flags = Notification.FLAG_NO_CLEAR |
				Notification.FLAG_ONGOING_EVENT;

		notification.contentIntent = createContentIntent();

			String description = getResources().getString(R.string.app_name);
			description = getResources().getString(
					R.string.notification_downloading, description);

			notification.contentView.setTextViewText(
					R.id.description, description);

		notification.contentView.setProgressBar(R.id.progress, 1, 0, false);

		// Below Honeycomb the pause/resume button is hidden.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			notification.contentView.setViewVisibility(R.id.btn_download, View.GONE);
		}
	}

	if (intent.getAction().equals("com.fenlerel.msdict.PAUSE"))
	{
		PendingIntent pending = PendingIntent.getService(this, 0,
				new Intent("com.fenlerel.msdict.RESUME", null, this, DownloadService.class), 0);

		notification.contentView.setOnClickPendingIntent(R.id.btn_download, pending);
		notification.contentView.setImageViewResource(R.id.btn_download, android.R.drawable.ic_media_play);

		if (downloader != null)
			downloader.pauseAll();

		downloading = false;

	}
	else if (intent.getAction().equals("com.fenlerel.msdict.START"))
	{
		try
		{
			checkDatabases();
			// START returns before the final repost, so checking sizes shows no download
			// notification; if it throws, control falls through and the notification is posted.
			return START_NOT_STICKY;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	else if (intent.getAction().equals("com.fenlerel.msdict.RESUME"))
	{
		try
		{
			downloadNext();

			PendingIntent pending = PendingIntent.getService(this, 0,
					new Intent("com.fenlerel.msdict.PAUSE", null, this, DownloadService.class), 0);

			notification.contentView.setOnClickPendingIntent(R.id.btn_download, pending);
			notification.contentView.setImageViewResource(R.id.btn_download, android.R.drawable.ic_media_pause);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// After a failure the failure notification already stands, so the method returns
			// without reposting the progress one.
			onDownloadFailed(e);
			return START_NOT_STICKY;
		}
	}
	else if (intent.getAction().equals("com.fenlerel.msdict.STOP"))
	{
		// STOP cancels every transfer, removes the notification and returns without reposting it.
		if (downloader != null)
			downloader.cancelAll();

		NotificationManager manager = (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);

		manager.cancel(R.id.download_database);
		downloading = false;
		return START_NOT_STICKY;
	}
	else
		throw new RuntimeException("Unexpected intent:" + intent.toString());

	// Reached after PAUSE, after RESUME, or after a START that threw; it posts the notification
	// with its updated button.
	NotificationManager manager = (NotificationManager)
			getSystemService(Context.NOTIFICATION_SERVICE);

	manager.notify(R.id.download_database, notification);

	return START_NOT_STICKY;
}

@Override
public IBinder onBind(Intent intent)
{
	// Binding is not supported; the service is driven only by started intents.
	return null;
}

public static boolean isDownloading()
{
	return downloading;
}
}
