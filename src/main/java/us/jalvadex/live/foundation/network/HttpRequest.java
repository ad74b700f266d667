/*
 * Builder that collects params and image attachments for one URL, fires a single Volley request
 * and reports back through RequestListener. Callers chain addParam and attachImage, then call get,
 * post or getSync. GET puts params in the query string, a plain POST sends them as a form body,
 * and the multipart path sends them with the files. Each request goes on the shared
 * VolleyRequestQueue. Callbacks look the listener up at delivery time, so a collected Activity,
 * Fragment or View listener gets nothing.
 */
package us.jalvadex.live.foundation.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import us.jalvadex.live.model.response.ArticleListResponse;

/**
 * Volley 기반 Request 객체
 * <pre>
 * 1. ClassName : 
 * 2. FileName  : HttpRequest.java
 * 3. Comment   : Volley 기반 Request 객체
 * </pre>
 */
public class HttpRequest<T>
{

    /**
     * Initial socket timeouts in milliseconds, passed to DefaultRetryPolicy.
     */
    private final int GET_TIMEOUT = 10000;
    private final int POST_TIMEOUT = 15000;
    private final int POST_FILEUPLOAD_TIMEOUT = 20000;
    private String mUrl;
    private HashMap<String,String> mParams      = new HashMap<String, String>();
    private List<FileParam> files               = new ArrayList<FileParam>();

    /**
     * At most one of mListenerRef and mListener is set, chosen by setListener.
     */
    private WeakReference<RequestListener>  mListenerRef;
    private RequestListener mListener;

    private Class<T> clazz;

    public HttpRequest(Context context, int urlRes, Class<T> cls, RequestListener listener)
    {
        this(context.getString(urlRes), cls, listener);
    }

    public HttpRequest(String url, Class<T> cls, RequestListener listener)
    {
        mUrl = url;
        clazz = cls;
        setListener(listener);
    }

    public HttpRequest addParam(String key, String val)
    {

        // A null value is still sent, as an empty value such as q=.
        if(val != null)
        {
            mParams.put(key, val);
        }
        else
        {
            mParams.put(key, "");
        }

        return this;
    }

    /**
     * Unlike the String overload, a null Integer is stored as the text null by String.valueOf.
     */
    public HttpRequest addParam(String key, Integer val)
    {
        mParams.put(key, String.valueOf(val));
        return this;
    }

    public HttpRequest addParam(String key, int val)
    {
        mParams.put(key, String.valueOf(val));
        return this;
    }

    public HttpRequest addParam(String key, long val)
    {
        mParams.put(key, String.valueOf(val));
        return this;
    }

    public HttpRequest addParam(String key, Long val)
    {
        mParams.put(key, String.valueOf(val));
        return this;
    }

    public HttpRequest addParam(String key, double val)
    {
        mParams.put(key, String.valueOf(val));
        return this;
    }

    public HttpRequest addParam(String key, boolean val)
    {
        mParams.put(key, String.valueOf(val));
        return this;
    }

    public HttpRequest attachImage(String key, Uri uri, boolean isCompress)
    {
        // A null uri is skipped; the Bitmap overload always adds its entry.
        if(uri != null)
        {
            files.add(new FileParam(key, uri, isCompress));
        }

        return this;
    }

    public HttpRequest attachImage(String key, Bitmap bitmap, boolean isCompress)
    {
        files.add(new FileParam(key, bitmap, isCompress));
        return this;
    }

    /**
     * Joins each param as key=value with &, URL-encoding both sides in UTF-8. For example, mUrl
     * /list with page=2 and q=a b gives /list?page=2&q=a+b, or the pairs in the other order, since
     * HashMap order is not fixed.
     */
    private String buildUrlWithParameters()
    {
        String url = mUrl;
        StringBuilder paramString = new StringBuilder();

        try
        {
            Iterator it = mParams.entrySet().iterator();

            while (it.hasNext())
            {
                Map.Entry pair = (Map.Entry) it.next();

                if (paramString.length() > 0)
                {
                    paramString.append("&");
                }
                paramString.append(URLEncoder.encode(pair.getKey().toString(), "UTF-8")
                        + "=" + URLEncoder.encode(pair.getValue().toString(), "UTF-8"));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // Adds ? only when there are params and mUrl does not already end in one, so an empty map
        // returns mUrl unchanged.
        if (!url.endsWith("?") && !TextUtils.isEmpty(paramString.toString())){
            url += "?";
        }

        return url + paramString.toString();
    }

    public HttpRequest<ArticleListResponse> get()
    {
        request(Request.Method.GET);
        return null;
    }

    /**
     * isMulti picks the multipart upload, which sends mParams together with the attached files.
     */
    public void post(boolean isMulti)
    {
        if(!isMulti)
        {
            request(Request.Method.POST);
        }
        else
        {
            upload();
        }
    }

    public void post()
    {
        request(Request.Method.POST);
    }

    /**
     * Like a GET through request, except that headers are handed to GsonRequest and override its
     * defaults.
     */
    public void get(final Map<String, String> headers) {
        String url = buildUrlWithParameters();
        GsonRequest req = new GsonRequest<T>(Request.Method.GET, url, clazz, mParams, headers,
            new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    if (getListener() != null) getListener().onSuccess(response);
                }
            }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

                    error.printStackTrace();

                    if (getListener() != null) getListener().onFailed();
                }
            });

        req.setRetryPolicy(new DefaultRetryPolicy(GET_TIMEOUT, 1, 1f));
        getRequestQueue().add(req);
    }

    /**
     * Only GET rebuilds the URL with params; POST keeps mUrl and GsonRequest puts mParams in the
     * body.
     */
    private void request(final int method)
    {
        String url = mUrl;

        if(method == Request.Method.GET)
        {
            url = buildUrlWithParameters();
        }

        GsonRequest req = new GsonRequest<T>(method, url, clazz, mParams, null,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        if (getListener() != null) getListener().onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

                if (getListener() != null) getListener().onFailed();
            }
        });

        // GET gets one retry, and with backoff multiplier 1 Volley doubles its timeout, so 10 s
        // then 20 s. POST gets none, so a slow POST fails after 15 s rather than being sent twice.
        if(method == Request.Method.GET)
        {
            req.setRetryPolicy(new DefaultRetryPolicy(GET_TIMEOUT, 1, 1f));
        }
        else
        {
            req.setRetryPolicy(new DefaultRetryPolicy(POST_TIMEOUT, 0, 1f));
        }

        getRequestQueue().add(req);
    }

    private void upload()
    {
        // Multipart always posts to the bare mUrl, with params travelling as form fields in the
        // body.
        MultipartRequest req = new MultipartRequest<T>(mUrl, mParams, clazz, files,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        if (getListener() != null) getListener().onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if (getListener() != null) getListener().onFailed();
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(POST_FILEUPLOAD_TIMEOUT, 0, 1f));

        getRequestQueue().add(req);
    }

    /**
     * Blocks the calling thread until the response arrives or 10 seconds pass. An interrupt,
     * request error or timeout is printed and returns null.
     */
    public T getSync()
    {
        T data = null;
        String url = buildUrlWithParameters();
        RequestFuture<T> future = RequestFuture.newFuture();
        // The future serves as both listener and error listener, so RequestListener is not called
        // on this path.
        GsonRequest req = new GsonRequest(Request.Method.GET, url, clazz, mParams, null,
                future, future);

        getRequestQueue().add(req);

        try {
            data = future.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        return data;
    }

    private RequestQueue getRequestQueue()
    {
        return VolleyRequestQueue.getInstance().getQueue();
    }

    @SuppressWarnings("rawtypes")
    private void setListener(RequestListener listener)
    {
        if(listener != null)
        {
            // UI objects are held weakly, so a pending request does not keep a closed screen in
            // memory. Other listeners, often anonymous classes with no other reference, are held
            // strongly so they live until the response.
            if(listener instanceof Fragment || listener instanceof Activity || listener instanceof View)
            {
                mListenerRef = new WeakReference<HttpRequest.RequestListener>(listener);
            }
            else
            {
                mListener = listener;
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private RequestListener getListener()
    {
        // Returns null when no listener was given or the weakly held one was collected; each
        // callback checks for this.
        if(mListener != null)
        {
            return mListener;
        }
        else if(mListenerRef != null)
        {
            return mListenerRef.get();
        }
        else
        {
            return null;
        }
    }

    /**
     * onSuccess receives the parsed object, while onFailed carries no error detail.
     */
    public interface RequestListener<T>
    {
        void onSuccess(T response);
        void onFailed();
    }
}
