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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import us.jalvadex.live.AppApplication;
import us.jalvadex.live.utils.Lib;

/**
 * Volley에서 파일 업로드를 위한 Multipart Request 생성 구현
 * 
 * <PRE>
 * 1. ClassName	: 
 * 2. FileName	: MultipartRequest.java
 * 3. Comment	: Volley에서 파일 업로드를 위한 Multipart Request 생성 구현
 * </PRE>
 */
public class MultipartRequest<T> extends Request<T>{
    private final Response.Listener<T> mListener;
    private final List<FileParam> files;
    private final HashMap<String, String> params;
    private final Class<T> cls;
    private MultipartBuilder mMultipartBuilder;

    /**
     * params and files are the very collections HttpRequest holds, not copies, and they are read
     * only when Volley asks for the body.
     */
    public MultipartRequest(String url, HashMap<String, String> params, Class<T> cls, List<FileParam> files
            , Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.params = params;
        this.files = files;
        this.cls = cls;
        this.mMultipartBuilder = new MultipartBuilder("utf-8");
    }

    /**
     * Taken from the same builder that writes the body in getBody.
     */
    @Override
    public String getBodyContentType() {
        return mMultipartBuilder.getContentType();
    }

    /**
     * Add text value of the fields to parts
     * Add binary data to parts
     * @return multipart body bytes built by MultipartBuilder
     *
     * @throws AuthFailureError when a part can't be written, so the request fails instead of being
     * sent without a body
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] result = null;

        try {
            // Text fields are written before any file, in HashMap iteration order.
            for(String key : params.keySet()) {
                String val = params.get(key);
                mMultipartBuilder.addFormField(key, val);
            }

            // The counter only moves for bitmaps. For example, bitmap, URI, bitmap gives
            // attach_1.jpg, the URI file, then attach_2.jpg. Every file part uses the field name
            // "file".
            int i = 1;

            for(FileParam attach : files) {
                if(attach.getBitmap() != null){
                    mMultipartBuilder.addBitmap("attach_" + i++ + ".jpg", "file", attach.getBitmap(), attach.isCompress());

                } else {
                    // An entry without a bitmap is sent from its Uri.
                    mMultipartBuilder.addFileUri("file", attach.getUri());
                }
            }

            result = mMultipartBuilder.build();

        } catch (IOException e) { // error while writing multipart entities
            e.printStackTrace();
            throw new AuthFailureError("Can't write the multipart body", e);
        }
        return result;
    }



    /**
     * Parses response data into the target class
     * Error handling
     * @param response http response
     * @return parsed response data
     */
    @Override
    protected Response<T> parseNetworkResponse(final NetworkResponse response) {
        Response<T> parsedResponse;

        try {
            // The charset comes from Content-Type, with Volley's ISO-8859-1 fallback when it is
            // absent.
            final String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d("YTN", json);
            // Same rule as GsonRequest: a null result becomes a VolleyError rather than a success
            // carrying null.
            final T result = GsonParser.getInstance().fromJson(json, cls);

            if(result != null) {
                parsedResponse = Response.success(result
                        , HttpHeaderParser.parseCacheHeaders(response));
            } else {

                parsedResponse = Response.error(new VolleyError("Unknown error"));
            }
        } catch (UnsupportedEncodingException e) {
            parsedResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            parsedResponse  = Response.error(new ParseError(e));
        }

        return parsedResponse;
    }

    @Override
    protected void deliverResponse(final T response) {
        // HttpRequest.upload always passes a listener; this method does no null check.
        mListener.onResponse(response);
    }

    /**
     * Only the default locale and version headers are sent; caller headers cannot be added here.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("lang", Locale.getDefault().getLanguage());
        headers.put("country", Locale.getDefault().getCountry());

        //version
        headers.put("versionCode", String.valueOf(Lib.getVersion(AppApplication.getContext())));
        //version name
        headers.put("versionName", String.valueOf(Lib.getVersionName(AppApplication.getContext())));

        return headers;
    }
}
