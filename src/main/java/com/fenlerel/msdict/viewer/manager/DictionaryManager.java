/*
 * Wraps one DictionaryEngine behind a process-wide instance and exposes most engine queries as
 * plain delegates. Work runs as named DictionaryTask objects. addTask links a task into a pending
 * list, a Runnable posted on the Handler moves the head into currentTask and has the engine
 * execute its name, and ManagerForwarder relays each engine callback to the current task only.
 * When the forwarder gets onComplete, it clears the current task and posts the starter again, so
 * tasks run one after another. Static helpers reset downloads and set the storage path through the
 * shared instance.
 */
package com.fenlerel.msdict.viewer.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fenlerel.document.Document;
import com.fenlerel.msdict.core.DictionaryException;
import com.fenlerel.msdict.core.engine.LicenseInfo;
import com.fenlerel.msdict.core.engine.RetryableException;
import com.fenlerel.msdict.core.engine.io.DatabaseFiles;
import com.fenlerel.msdict.license.LicenseCheck;
import com.fenlerel.msdict.viewer.MSDictApp;
import com.fenlerel.msdict.viewer.Notificator;
import com.fenlerel.msdict.viewer.R;
import com.fenlerel.msdict.viewer.DatabaseInfo;
import com.fenlerel.msdict.viewer.ErrorReporter;

import java.io.InputStream;

public class DictionaryManager
{
	private Context context;
	/**
	 * Created once in the constructor, with the forwarder as both the task listener and the error
	 * listener.
	 */
	DictionaryEngine engine;
	
	static DictionaryManager instance;
	/**
	 * Task that receives the forwarded engine callbacks; null while the manager is idle.
	 */
	protected DictionaryTask currentTask;
	/**
	 * Head of a singly linked list through DictionaryTask.next; addTask pushes at the head, so the
	 * most recently added pending task starts first.
	 */
	protected DictionaryTask pendingTasks;
	
	/**
	 * A named engine command with empty callback hooks for subclasses to override; the name is the
	 * exact string passed to engine.execute.
	 */
	public static class DictionaryTask implements TaskListener {
	    protected final String name;
	    protected DictionaryTask next;
	    /**
	     * Set by addTask and cleared when the task completes or is unlinked from the pending list;
	     * a task can belong to only one manager at a time.
	     */
	    private DictionaryManager manager;
	    
	    public DictionaryTask(String command) {
	        name = command;
	    }

		int retriesLeft = 1;
		/**
		 * Example: the first RetryableException drops retriesLeft from 1 to 0 and re-executes
		 * name; any other throwable, or a second retryable one, is printed and sent to
		 * ErrorReporter with the manager's current activity.
		 */
		public void handleError(java.lang.Throwable e) {
			if(RetryableException.class.isInstance(e))
			{
				if (retriesLeft > 0) {
					--retriesLeft;
				    // The retry goes straight to the engine and does not pass through the pending
				    // list.
				    getManager().engine.execute(name);
				    e = null;
				}
			}

			if(e != null) {
				e.printStackTrace();
				ErrorReporter.report(getManager().activity, e);
			}
		}
		
		@Override
        public void onProgress(int position) {
        }

		public void onBytes(long loaded, long total) {
		}

        @Override
        public void onFile(String path) {
        }


        @Override
        public void onStream(String resource, int size, InputStream stream) {
        }

        @Override
        public void onResult(String database, Document summary, String keys) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onStop() {
        }

        public void onComplete() {
        }
        
        public String getName() { return name; }
        
        public DictionaryManager getManager() { return manager; }
        /**
         * Works only while the task is attached; getManager returns null after completion or after
         * removal from the pending list.
         */
        public Context getContext() { return getManager().context; } 
	}

    /**
     * Bound to the Looper of the thread that first builds the manager, so getInstance must first
     * be called on a thread with a Looper, and tasks are started on that thread.
     */
    Handler handler = new Handler();
    /**
     * Moves the head of the pending list into currentTask and executes it, leaving the manager
     * idle if nothing is pending. It must only run while no task is current; otherwise it throws.
     */
    Runnable taskStarter = new Runnable() {
        @Override
        public void run() {
            if (currentTask != null)  throw new RuntimeException("OPS");
            currentTask = pendingTasks;
            if(currentTask != null) {
                pendingTasks = currentTask.next;
                Log.d("DictionaryManager", "exec: "+currentTask.getName());
                engine.execute(currentTask.getName());
            }
        }
    };
    
    /**
     * One forwarder serves all tasks, so the engine keeps a single listener for the manager's
     * whole life.
     */
    final ManagerForwarder listener = new ManagerForwarder(); 
    class ManagerForwarder implements TaskListener, DictionaryEngine.ErrorListener {
        /**
         * Detaches the finished task before posting the starter, so taskStarter finds currentTask
         * null; removeCallbacks before post keeps at most one start queued.
         */
        public void onComplete() {
            if(currentTask != null) {
                currentTask.onComplete();
                currentTask.manager = null;
                currentTask = null;
            }
            if(pendingTasks != null) {
                handler.removeCallbacks(taskStarter);
                handler.post(taskStarter);
                
            }
        }
        
        @Override
        public void onProgress(int total) {
            if(currentTask != null) {
                currentTask.onProgress(total);
            }
        }

        public void onBytes(long loaded, long total) {
            if(currentTask != null) {
                currentTask.onBytes(loaded, total);
            }
        }

        @Override
        public void onFile(String path) {
            if(currentTask != null) {
                currentTask.onFile(path);
            }
        }


        @Override
        public void onStream(String resource, int size, InputStream stream) {
            if(currentTask != null) {
                currentTask.onStream(resource, size, stream);
            }
        }

        @Override
        public void onResult(String database, Document results, String scope) {
            if(currentTask != null) {
                currentTask.onResult(database, results, scope);
            }
        }

        @Override
        public void onError(java.lang.Throwable e) {
            if(currentTask != null) {
                currentTask.handleError(e);
            } else {
                e.printStackTrace();
            }
        }

        @Override
        public void onStart() {
            if(activity != null) {
                activity.setProgressBarIndeterminateVisibility(true);
            }
            if(currentTask != null) {
                currentTask.onStart();
            }
        }

        @Override
        public void onMessage(String message) {
            if(currentTask != null) {
                currentTask.onMessage(message);
            }
        }

        @Override
        public void onCancel() {
            if(currentTask != null) {
                currentTask.onCancel();
            }
        }

        @Override
        public void onFinish() {
            if(currentTask != null) {
                currentTask.onFinish();
            }
        }
        
        @Override
        public void onStop() {
            if(activity != null) {
                activity.setProgressBarIndeterminateVisibility(false);
            }
            if(currentTask != null) {
                currentTask.onStop();
            }
        }
    }
    
    /**
     * Package-private; callers use getInstance, which also sets the storage path right after
     * construction.
     */
    DictionaryManager(Context context) {
        this.context = context.getApplicationContext();
        this.engine = new DictionaryEngine(this.context, listener, listener);
    }
	
	public static void resetDownloads(Context context)
	{
		DictionaryEngine engine = getInstance(context).engine;
		engine.reload();
		String databasePath = engine.getDatabasePath();
		if(databasePath!= null)
		{
			DatabaseFiles.clear(databasePath);
		}
		
		if(context != null)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = prefs.edit();
			// Clears the stored flag under the key suppres-download-prompt so the download prompt
			// can appear again.
			ed.putBoolean("suppres-download-prompt", false);
			ed.commit();
			updateStoragePath(context);
		}
	}
	
	static void updateStoragePath(Context context)
	{
		DictionaryEngine engine = getInstance(context).engine;
		String path = MSDictApp.getStorageRoot();
		if(path != null) {
			engine.setStoragePath(path + "/Sample Apps/" + context.getPackageName());
		} else {
			engine.setStorageLocation((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))?
					0:
					1
			);
		}
	}
	
	public String getRegistrationCode()
	{
		return engine.getRegistrationCode();
	}
	
	public boolean isLicensed()
	{
		return engine.isLicensed();
	}
	
	public void reload()
	{
        engine.reload();
	}
		
	public void selectFirstDictionary()
	{
		DatabaseInfo[] databases = getDictionaries();
		if(databases != null && databases.length > 0)
		{
			engine.selectDictionary(databases[0]);
		}
	}
	
	public int getDownloadState()
	{
		return engine.getDownloadState();
	}
	
	/**
	 * Set through setActivity and used for the progress indicator and error reports; it may be
	 * null.
	 */
	private Activity activity;
	
	public LicenseInfo getLicenseInfo()
	{
		return engine.getLicenseInfo();
	}
	
	public String getStoreName()
	{
		return engine.getStoreName();
	}
	
	public String getDatabasePath()
	{
		return engine.getDatabasePath();
	}
	
	public int getVersion()
	{
		return engine.getVersion();
	}
	
    // Builds the promotional in-app product id from the package name and the remote discount value
    private String buildInAppSku()
    {
        // Example: a package named <app_package_prefix>foo gives foo. The result is in_app_prefix
        // + that suffix + in_app_suffix_promo + the remote discount string, and one leading
        // segment given in the literal is shortened first.
        String packageSuffix = context.getPackageName().replace(context.getString(R.string.app_package_prefix), "");
        String discount = FirebaseRemoteConfig.getInstance().getString("bulk_notification_discount");
        String prefix = context.getString(R.string.in_app_prefix);
        String suffix = context.getString(R.string.in_app_suffix_promo);
        return prefix + (packageSuffix.startsWith("acmepublishing") ? packageSuffix.replace("acmepublishing", "acme") : packageSuffix)
                + suffix + discount;
    }
    
    private String getRegistrationKey()
    {
        return engine.getRegistrationKey();
    }
    
    private String getFallbackKey()
    {
        return engine.getFallbackKey();
    }
    
    /**
     * Defaults to the engine's registration key. While the LicenseCheck notification is active,
     * the remote bulk_notification_inapp value replaces it unless empty, with auto meaning a sku
     * from buildInAppSku. Any other active notification uses the engine's fallback key when that
     * is not null.
     */
    public String getNotificationText() {
        String text = getRegistrationKey();
        if(Notificator.hasActiveNotification(context)) {
            if(Notificator.isActiveNotification(context, LicenseCheck.getNotificationKey())) {
                String sku = FirebaseRemoteConfig.getInstance().getString("bulk_notification_inapp");
                if(!TextUtils.isEmpty(sku)) {
                    if(sku.equals("auto")) { 
                        sku = buildInAppSku();
                    }
                    text = sku;
                }
            } else {
                String next = getFallbackKey();
                if(next != null) {
                    text = next;
                }
            }
        }
        return text;
    }
    
	public String getDownloadUrl()
	{
		return engine.getDownloadUrl();
	}
	
	public boolean isPremium()
	{
		return engine.isPremium();
	}
	
	public boolean isFree()
	{
		return !isPremium();
	}
	
	public String getUserId()
	{
		return engine.getUserId();
	}
	
	public boolean isPurchased()
	{
		return engine.isPurchased();
	}
	
	public DatabaseInfo findDictionary(String inputIso, String outputIso)
	{
		return engine.findDictionary(inputIso, outputIso);
	}
	

	
	public String getLanguageName(int lang)
	{
		return engine.getLanguageName(lang);
	}
	
	public static DictionaryManager getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new DictionaryManager(context);
			updateStoragePath(context);
		}
		return instance;
	}
	
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}
	public void addTask(DictionaryTask task) {
	    // Rejects a task owned by another manager. Re-adding the current task does nothing, and
	    // re-adding a pending task moves it to the head. The starter is posted here only while
	    // idle, because onComplete posts it otherwise.
	    if(task.manager != null && task.manager != this) throw new IllegalArgumentException();
        if(task != currentTask) {
            removeTask(task);
            task.manager = this;
            task.next = pendingTasks;
            pendingTasks = task;
            if(currentTask == null) {
                handler.removeCallbacks(taskStarter);
                handler.post(taskStarter);
            }
        }
	}
	
	
	public boolean hasUpdates()
	{
		boolean hasUpdates = false;
		for(DatabaseInfo info:getDictionaries())
		{
			if(info.getLatestVersion() != null) {
				if(!info.getVersion().equalsIgnoreCase(info.getLatestVersion())) {
					hasUpdates = true;
					break;
				}
			}
		}
		return hasUpdates;
	}
	
	
	public boolean isInstalled(String displayName)
	{
		return engine.isInstalled(displayName);
	}
	
	public DatabaseInfo[] getDictionaries()
	{
		return engine.getDictionaries();
	}
	
	public String getDictionaryName(int langIndex)
	{
		return engine.getDictionaryName(langIndex);
	}
	
	/**
	 * For the current task this only clears currentTask and leaves its manager link set. A pending
	 * task is unlinked and detached. A task that is in neither place is ignored.
	 */
	public void removeTask(DictionaryTask task) {
	    if(task == currentTask) {
	        currentTask = null;
	        return;
	    }
	    DictionaryTask prev = null;
	    DictionaryTask it = pendingTasks;
	    while(it != null) {
	        if(task == it) {
	            task.manager = null;
	            if(prev != null) {
	                prev.next = it.next;
	            } else {
	                pendingTasks = it.next;
	            }
	            return;
	        } else {
	            prev = it;
	            it = it.next;
	        }
	    }
	}
	
	public DictionaryEngine.PurchaseInfo getPurchaseInfo()
	{
		return engine.getPurchaseInfo();
	}

	public String getStoragePath()
	{
		return engine.getStoragePath();
	}
	
	public String getLanguageCode(int langIndex)
	{
		return engine.getLanguageCode(langIndex);
	}
	
	public String getLocale()
	{
		return engine.getLocale();
	}
	
	public String getDisplayName()
	{
		return engine.getDisplayName();
	}
	
	public String getServerUrl()
	{
		return engine.getServerUrl();
	}
	
	public String getLicenseKey()
	{
		return engine.getLicenseKey();
	}
	
	public String getAppId()
	{
		return engine.getAppId();
	}
	
	public String getProductId()
	{
		return engine.getProductId();
	}
	
	public String getToken()
	{
		return engine.getToken();
	}
	
	public boolean isOnline()
	{
		return engine.isOnline();
	}
	
	public boolean isSupported()
	{
		return true;
	}
	
	public int getExpiryDays()
	{
		if(isPremium())
		{
			return 366;
		} else {
			return engine.getExpiryDays();
		}
	}
	
	public boolean isAutoUpdate()
	{
		return engine.isAutoUpdate();
	}

	public boolean canDownload()
	{
		return engine.canDownload();
	}
	
	public boolean isConnected()
	{
		return engine.isConnected();
	}
	
	public int getRetryCount()
	{
		return engine.getRetryCount();
	}
	
	public String getLastError()
	{
		return engine.getLastError();
	}

	public int getMaxSize()
	{
		return engine.getMaxSize();
	}
	
	public int getMinVersion()
	{
		return engine.getMinVersion();
	}
	
	public int getMaxVersion()
	{
		return engine.getMaxVersion();
	}	

	public Document loadConfig() throws DictionaryException
	{
		return engine.loadConfig();
	}
	
	public Document loadRemoteConfig() throws DictionaryException
	{
		return engine.loadRemoteConfig();
	}

	public String getDeviceName()
	{
		return engine.getDeviceName();
	}

	public String getAccountName()
	{
		return engine.getAccountName();
	}
	
	public String getCountryCode()
	{
		return engine.getCountryCode();
	}

}
