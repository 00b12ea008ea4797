package org.fenvefen.app.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.fenvefen.app.utils.ServerUtils;

/**
 * Abstract loader which downloads a JSON object from a particular uri
 * and parses it into the result type.
 */
public abstract class AbstractJsonLoader<T> extends AsyncTaskLoader<T> {
  /**
   * Last delivered result. It is null until the first delivery and again after reset.
   */
  private T mData;
  private String mRequestUri;

  private Context mContext;

  public AbstractJsonLoader(Context context, String uri) {
    this(context, uri, null);
  }

  public AbstractJsonLoader(Context context, String uri, Bundle args) {
    super(context);
    mRequestUri = uri;
    mData = null;
    mContext = context;
  }

  /**
   * Do not call this in the main thread.
   */
  @Override
  public T loadInBackground() {
    // Blocking network call on the loader's worker thread. The raw string is parsed as a single
    // JSON object.
    String res = ServerUtils.downloadChapterOrBook(mContext, mRequestUri);
    T result = null;
    try {
      // A JSONException from the text or from parseJsonObject leaves result null, so the client
      // receives null rather than an error, as it does when the download fails.
      if (res != null) {
        result = parseJsonObject(new JSONObject(res));
      }
    } catch (JSONException e) {

    }
    return result;
  }

  /**
   * Parses the downloaded JSON object into the result.
   */
  protected abstract T parseJsonObject(JSONObject response) throws JSONException;

  /**
   * Helper function to take care of releasing resources associated with an actively loaded data
   * set.
   */
  protected abstract void releaseResources(T data);

  /* Runs on the UI thread */
  @Override
  public void deliverResult(T data) {
    // Unlike AbsLoader, this passes data to releaseResources even when it is null, so
    // implementations must accept null.
    if (isReset()) {
      // An async query came in while the loader is stopped
      releaseResources(data);
      return;
    }
    T oldData = mData;
    mData = data;

    if (isStarted()) {
      // If the Loader is in a started state, deliver the results to the
      // client. The superclass method does this for us.
      super.deliverResult(data);
    }
    // Invalidate the old data as we don't need it any more.
    if (oldData != null && oldData != data) {
      // The identity check stops a redelivered cached value from being released while the client
      // still holds it.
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

    // A null result is reloaded on every start, so a failed parse leads to a fresh download each
    // time.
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
      mData = null;
    }
  }

  @Override
  public void onCanceled(T data) {
    // Implementations must handle the result of a cancelled load here, which may be null.
    super.onCanceled(data);

    // At this point we can release the resources associated with 'data'
    // if needed.
    releaseResources(data);
  }
}
