/*
 * parseNetworkResponse decodes the body on Volley's worker thread, and deliverResponse passes the
 * parsed Book to the listener on the main thread. Cache headers from the response go into the
 * cache entry.
 */
package org.fenvefen.app.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.fenvefen.app.model.Book;

/**
 * http get a json object and parse it to a <code>Book</code> object.
 */
public class BookRequest extends Request<Book> {
    Gson mGson;
    private final Response.Listener<Book> mListener;

    public BookRequest(String url, Response.Listener<Book> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mGson = new Gson();
        mListener = listener;
        // The first attempt times out at 1000 ms, with one retry allowed. With multiplier 1.0 the
        // retry's timeout grows to 1000 + 1000 = 2000 ms.
        setRetryPolicy(new DefaultRetryPolicy(1000, 1, 1.0f));
    }

    @Override
    protected void deliverResponse(Book response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<Book> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data, "UTF8");
            return Response.success(
                    mGson.fromJson(json, Book.class),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
