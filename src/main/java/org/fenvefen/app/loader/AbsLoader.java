package org.fenvefen.app.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Base loader that keeps the last result in mData so a restarted loader can hand it back at once.
 * Subclasses only supply load(), which runs on the worker thread.
 */
public abstract class AbsLoader<T> extends AsyncTaskLoader<T> {

    protected T mData;

    public AbsLoader(Context context) {
        super(context);
    }

    /**
     * This method should not be called in main thread
     */
    public abstract T load();

    @Override
    public T loadInBackground() {
        // The result is stored by deliverResult on the UI thread, so a load that is cancelled or
        // ends after a reset leaves nothing behind.
        return load();
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            // An async query came in while the loader is stopped.
          // We don't need the result.
          if (data != null) {
            releaseResources(data);
          }
          return;
        }
        // Swap before delivery so that onStartLoading can redeliver the cached value later.
        T oldData = mData;
        mData = data;

        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the
            // client. The superclass method does this for us.
            super.deliverResult(data);
        }
        // Invalidate the old data as we don't need it any more.
        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    /**
     * Starts an asynchronous load of the data. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     *
     * Must be called from the UI thread.
     */
    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }

        // A null result counts as not available, so a load() that returns null runs again on every
        // start.
        if (takeContentChanged() || mData == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Must be called from the UI thread.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'data'
        // if needed.
        if (mData != null) {
            releaseResources(mData);
            // Clearing mData makes the next start run a fresh load instead of redelivering.
            mData = null;
        }
    }

    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);
        // At this point we can release the resources associated with 'data'
        // if needed.
        releaseResources(data);
    }

    /**
     * Helper function to take care of releasing resources associated with an actively loaded data
     * set.
     */
    private void releaseResources(T data) {

    }

}
