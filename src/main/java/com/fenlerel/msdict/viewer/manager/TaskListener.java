/*
 * Callbacks for one dictionary engine task, covering its start, progress by position and bytes,
 * files, streams, results, messages, cancellation, finish, stop and completion, which
 * DictionaryManager relays to the task being run.
 */
package com.fenlerel.msdict.viewer.manager;

import com.fenlerel.document.Document;

import java.io.InputStream;

public interface TaskListener {
    
    public abstract void onProgress(int position);
    public abstract void onBytes(long downloaded, long total);
    public abstract void onFile(String path);
	public abstract void onStream(String resourceName, int resourceSize, InputStream resourceData);
	public abstract void onResult(String dictionaryName, Document summary, String searchScope);
    public abstract void onStart();
    public abstract void onMessage(String message);
    public abstract void onCancel();
    public abstract void onFinish();
    public abstract void onStop();
	/**
	 * DictionaryManager treats this as the end of the current task and then starts the next
	 * pending one.
	 */
	public abstract void onComplete();
}
