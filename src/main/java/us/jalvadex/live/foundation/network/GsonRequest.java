/*
 * Volley request that sends the given form params and extra headers and turns the response body
 * into an instance of cls. Volley calls getHeaders and getParams when it sends, and
 * parseNetworkResponse when the body arrives. It then calls deliverResponse with the parsed value;
 * parse failures go to the error listener instead.
 */
package us.jalvadex.live.foundation.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import us.jalvadex.live.AppApplication;
import us.jalvadex.live.utils.Lib;

/**
 * Gson 처리를 위한 Request 객체 생성
 * 
 * <PRE>
 * 1. ClassName	: GsonRequest
 * 2. FileName	: GsonRequest.java
 * 3. Comment	: Gson 처리를 위한 Request 객체 생성
 * </PRE>
 */
public class GsonRequest<T> extends Request<T>{

    private Class<T> cls;
    private Response.Listener<T> listener;

    private Map<String,String> mHeaders;
    private Map<String,String> mParams;

    /**
     * params and headers are stored by reference, so later changes to either map are seen when
     * Volley reads them.
     */
    public GsonRequest(final int method, final String url, final Class<T> cls, final Map<String,String> params
            , final Map<String, String> headers, final Response.Listener<T> listener
            , final Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.cls = cls;
        this.mParams = params;
        this.mHeaders   = headers;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams () throws AuthFailureError {
        // For POST, Volley form-encodes these into the body; a null or empty map sends no body.
        return mParams;
    }

    @Override
    protected void deliverResponse(final T response) {
        if(listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(final NetworkResponse response) {
        Response<T> parsedResponse;
        try {
            // Decodes the bytes with the charset named in the response's Content-Type header.
            final String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d("ytn", json);
            final T result = GsonParser.getInstance().fromJson(json, cls);

            // A null parse result becomes an error, so onResponse is never handed null.
            if(result != null) {
                parsedResponse = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                parsedResponse = Response.error(new VolleyError("Unknown error"));
            }
        } catch (UnsupportedEncodingException e) {
            // Both encoding and JSON syntax failures become a ParseError and reach the error
            // listener.
            parsedResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            parsedResponse = Response.error(new ParseError(e));
        }

        return parsedResponse;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();

        // Defaults are rebuilt on each call, so they follow the current locale; a device set to
        // Korean in Korea sends lang=ko and country=KR.
        headers.put("lang", Locale.getDefault().getLanguage());
        headers.put("country", Locale.getDefault().getCountry());

        // version
        headers.put("versionCode", String.valueOf(Lib.getVersion(AppApplication.getContext())));
        // version name
        headers.put("versionName", String.valueOf(Lib.getVersionName(AppApplication.getContext())));

        // 따로 설정된 헤더 추가
        if(mHeaders != null) {
            // Added last, so a caller header with the same key, such as lang, replaces the
            // default.
            headers.putAll(mHeaders);
        }
        return headers;
    }
}
