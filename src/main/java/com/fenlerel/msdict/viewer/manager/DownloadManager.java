/*
 * Runs resumable HTTP downloads, one background thread per Downloader, and reports progress,
 * completion, failure or a start request on an already running download through one shared
 * DownloadCallback. Each Downloader requests the rest of its file with a Range header based on the
 * bytes already on disk. It compares Last-Modified with the first response so that a changed
 * resource restarts from zero, and appends to the target. pause makes the copy loop release its
 * connection, and a later start opens a new connection and resumes. The manager keeps its
 * Downloaders in a list and looks them up by canonical file path.
 */
package com.fenlerel.msdict.viewer.manager;

import android.util.Log;

import com.fenlerel.msdict.core.engine.io.NetworkLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;

public class DownloadManager
{
	/**
	 * Called from the download threads; total is -1 when the response carried no Content-Length.
	 */
	public interface DownloadCallback {
		void onDownloadProgress(File target, long total, long current);
		void onDownloadFinished(File target);
		void onDownloadFailed(File target, Throwable e);
		void onIdle();
	}
	
	DownloadCallback callback;
	
	public DownloadManager(DownloadCallback callback)
	{
		this.callback = callback;
	}
	
	public class Downloader implements Runnable 
	{
		/**
		 * Non-null while a thread owns this download; start reports onIdle instead of starting a
		 * second thread while it is set.
		 */
		Thread worker;
		/**
		 * Replaced or cleared under the lock; the worker compares its copy against it to detect
		 * that it has been superseded.
		 */
		HttpURLConnection connection;
		URL url;
		File target;
		long downloadedBytes = 0;
		long totalSize;
		/**
		 * Read by the copy loop without the lock, hence volatile.
		 */
		volatile boolean paused;
		/**
		 * Last-Modified of the first successful response, used to check that a resumed request
		 * still gets the same resource.
		 */
		String lastModified = null;
		
		public Downloader(URL url, File target)
		{
			worker = null;
			paused = false;
			this.url = url;
			this.target = target;
		}
		
		/**
		 * Opens a fresh connection for each run, because one HttpURLConnection serves a single
		 * request.
		 */
		public synchronized void start() throws IOException
		{
			if(worker != null)
			{
				callback.onIdle();
			} else {
				paused = false;
				connection = (HttpURLConnection)url.openConnection();
				worker = new Thread(this);
				worker.setPriority(Thread.MIN_PRIORITY);
				worker.start();
			}
		}
		
		public void pause()
		{
			synchronized (this) {
				paused = true;
			}
		}
		
		@Override
		public void run() {
			try
			{
				HttpURLConnection connection;
				synchronized (this) {
					connection = this.connection;
					if(connection == null) {
						return;
					}
				}
				
				try
				{
					// If the file is missing or its length differs from the count, e.g. a
					// 1000-byte file with downloadedBytes 800, the request restarts from byte 0
					// instead of appending at the wrong offset.
					if(!target.exists() || target.length() != downloadedBytes)
					{
						downloadedBytes = 0;
					}
				
					// bytes=N- asks for everything from offset N, so N 0 requests the whole file.
					connection.setRequestProperty("Range", "bytes=" + downloadedBytes+"-");
					connection.connect();
					
					synchronized(this)
					{
						if(connection != this.connection) {
							throw new IOException();
						}
					}
					
					int status = connection.getResponseCode();
					
					// Any 2xx status is accepted, which covers 200 for a full body and 206 for a
					// partial one.
					if(status >= 200 && status < 300) {
						
						String lastModified = connection.getHeaderField("Last-Modified");
						// On a resume, a different Last-Modified deletes the partial file and
						// fails this run, so the next start begins at zero. A missing
						// Content-Range means the server ignored the range, and the run is
						// rejected.
						if(this.lastModified != null) {
							if(!this.lastModified.equals(lastModified)) {
								target.delete();
								downloadedBytes = 0;
								this.lastModified = null;
								throw new IOException("Resource is modified");
							}
							if(connection.getHeaderField("Content-Range") == null) {
								throw new IOException("Unexpected");
							}
						} else {
							this.lastModified = lastModified;
							// Content-Length counts only the requested range; a chunked answer has none.
							String contentLength = connection.getHeaderField("Content-Length");
							// Example: resuming at 800 bytes with a Content-Length of 200 gives a
							// totalSize of 1000.
							totalSize = contentLength == null ? -1 : downloadedBytes + Long.decode(contentLength);
							callback.onDownloadProgress(target, totalSize, downloadedBytes);
						}
						
						InputStream reader = connection.getInputStream();
						try
						{
							byte []buffer = new byte[256*1024];
							
							target.getParentFile().mkdirs();
							// Appends when resuming and truncates when starting from zero.
							FileOutputStream writer = new FileOutputStream(target, downloadedBytes > 0);
							try
							{
								int bytesRead;
								// paused is checked before each read, so a pause takes effect once
								// the read in progress returns.
								while(!paused && (bytesRead = reader.read(buffer)) >= 0) {
									writer.write(buffer, 0, bytesRead);
									downloadedBytes += bytesRead;
									callback.onDownloadProgress(target,totalSize, downloadedBytes);
								}
								// Clears the connection and worker under the lock so that a later
								// start can begin a new run; if the connection is already cleared,
								// the run leaves without touching the state.
								if(paused) {
									synchronized(this)
									{
										if(this.connection != null)
										{
											this.connection.disconnect();
											this.connection = null;
											this.worker = null;
										} else {
											return;
										}
									}
									writer.close();
									reader.close();
									return;
								} else if(totalSize >= 0 && downloadedBytes != totalSize) {
									throw(new RuntimeException("Invalid file size"));
								}
							} finally {
								writer.close();
							}
						} finally {
							reader.close();
						}
					} else {
						throw(new IOException("Invalid server response"));
					}
				} finally {
					connection.disconnect();
				}
			} catch(Exception e) {
				synchronized(this) {
					// Only the thread that is still the registered worker reports the failure; a
					// superseded thread exits quietly.
					if (!Thread.currentThread().equals(worker)){
						return;
					}
					this.worker = null;
					this.connection = null;
				}
				// The listed socket and URL errors are replaced by a NetworkException; other
				// exceptions are passed to the callback unchanged.
				if(UnknownHostException.class.isInstance(e)
						|| BindException.class.isInstance(e)
						|| ConnectException.class.isInstance(e)
						|| MalformedURLException.class.isInstance(e)
						|| NoRouteToHostException.class.isInstance(e)
						|| PortUnreachableException.class.isInstance(e)
						|| ProtocolException.class.isInstance(e)
						|| SocketException.class.isInstance(e)
						|| SocketTimeoutException.class.isInstance(e)
						|| UnknownServiceException.class.isInstance(e)
						|| URISyntaxException.class.isInstance(e)
						) {
							e =  new NetworkLoader.NetworkException("Download Failed");
					}
				e.printStackTrace();
				Log.d("MSDICT", "Downloaded failed");
				callback.onDownloadFailed(target, e);
				return;
			}
			synchronized(this)
			{
				this.worker = null;
				this.connection = null;
			}
			Log.d("MSDICT", "Downloaded finished");			
			callback.onDownloadFinished(target);
		}
	}

	/**
	 * Holds every Downloader started here, including finished and paused ones, until
	 * removeDownload or cancelAll drops it.
	 */
	ArrayList<Downloader> downloads = new ArrayList<Downloader>();
	
	/**
	 * Compares canonical paths, so different spellings of the same file match; returns the first
	 * match, or null.
	 */
	Downloader findDownload(File target) throws IOException
	{
		for(int i = 0; i < downloads.size(); ++i)
		{
			Downloader current = downloads.get(i);
			String targetPath = target.getCanonicalPath();
			if(current.target.getCanonicalPath().equals(targetPath))
			{
				return current;
			}
		}
		return null;
	}
	
	public void cancelAll()
	{
		pauseAll();
		downloads.clear();
	}
	
	public void startDownload(URL url, File outputFile) throws IOException
	{
		Downloader download = new Downloader(url, outputFile);
		downloads.add(download);
		download.start();
	}
		
	public void pauseAll()
	{
		for(int i = 0; i < downloads.size(); ++i)
		{
			downloads.get(i).pause();
		}
	}

	/**
	 * Returns false when no download for the file is known. Otherwise it calls start, which
	 * resumes from the bytes on disk or reports onIdle if its thread is still running.
	 */
	public boolean resumeDownload(File outputFile) throws IOException {
		Downloader download = findDownload(outputFile);
		if(download == null)
		{
			return false;
		}
		
		download.start();
		
		return true;
	}
	
	public void removeDownload(File outputFile) throws IOException
	{
		Downloader download = findDownload(outputFile);
		if(download != null) {
			downloads.remove(download);
		}
	}
}
