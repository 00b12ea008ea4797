/*
 * A Volley GET request: Gson parses the UTF-8 body into a Chapter on the worker thread, and the
 * result goes to the listener on the main thread. Unlike BookRequest it sets no retry policy, so
 * Volley's default timeout and retry apply.
 */
package org.fenvefen.app.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.fenvefen.app.model.Chapter;

/**
 * parse a json string to a <code>Chapter</code> object.
 */
public class ChapterRequest extends Request<Chapter> {
    private Gson mGson;

    private final Response.Listener<Chapter> mListener;

    public ChapterRequest(String url, Response.Listener<Chapter> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mGson = new Gson();
        mListener = listener;
    }

    @Override
    protected void deliverResponse(Chapter response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<Chapter> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, "UTF8");
            return Response.success(mGson.fromJson(json, Chapter.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
