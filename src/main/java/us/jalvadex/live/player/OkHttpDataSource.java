/*
 * The player calls open, then read until it has what it needs, then close. open runs the request
 * synchronously on the caller's thread and keeps the response for close. It rejects a non-success
 * status or a content type the predicate refuses, then returns the body length. read pulls bytes
 * from the body stream.
 */
package us.jalvadex.live.player;

import com.google.android.exoplayer.C;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.util.Predicate;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Player DataSource over OkHttp: open sends one GET with the User-Agent, read reads its body.
 */
public class OkHttpDataSource implements DataSource {

    private final OkHttpClient mClient;
    private final String mUserAgent;
    private final Predicate<String> mContentTypePredicate;
    // close may come from another thread: it cancels the call at once, which ends a blocking open
    // or read, then closes the response under the lock, once no read is running.
    private final Object mLock = new Object();
    /**
     * The field is volatile so that close, running on another thread, sees the call set by open
     * without taking the lock.
     */
    private volatile Call mCall;
    private Response mResponse;
    private InputStream mInputStream;

    /**
     * A null predicate accepts every content type.
     */
    public OkHttpDataSource(OkHttpClient client, String userAgent, Predicate<String> contentTypePredicate) {
        mClient = client;
        mUserAgent = userAgent;
        mContentTypePredicate = contentTypePredicate;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Request request = new Request.Builder()
                .url(dataSpec.uri.toString())
                .header("User-Agent", mUserAgent)
                .build();
        mCall = mClient.newCall(request);
        // execute blocks until the headers arrive. A cancel from close makes it throw an
        // IOException.
        Response response = mCall.execute();
        // The response is published under the same lock that close reads it under.
        synchronized (mLock) {
            mResponse = response;
        }

        if (!response.isSuccessful()) {
            // The response is released before throwing, which frees its connection.
            close();
            throw new IOException("HTTP " + response.code() + " for " + dataSpec.uri);
        }

        String contentType = response.header("Content-Type");
        // The header may be missing, so the predicate can be asked about null.
        if (mContentTypePredicate != null && !mContentTypePredicate.evaluate(contentType)) {
            close();
            throw new IOException("Content type " + contentType + " rejected for " + dataSpec.uri);
        }

        ResponseBody body = response.body();
        mInputStream = body.byteStream();
        // OkHttp gives -1 for an unknown length.
        long length = body.contentLength();
        // A 2048-byte body returns 2048. A body of unknown length returns C.LENGTH_UNBOUNDED, and
        // the player then reads until -1.
        return length == -1 ? C.LENGTH_UNBOUNDED : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        synchronized (mLock) {
            // Holding the lock here makes close wait for a running read before closing the
            // response. A return of -1 signals the end of the body.
            return mInputStream.read(buffer, offset, readLength);
        }
    }

    @Override
    public void close() throws IOException {
        // The call is read once into a local, so the null check and the cancel act on the same
        // call.
        Call call = mCall;
        if (call != null) {
            // Cancelling interrupts an open or read that is blocked on the network in another
            // thread.
            call.cancel();
        }
        synchronized (mLock) {
            if (mResponse != null) {
                // Closing the response also closes its body stream and gives the connection back.
                mResponse.close();
            }
        }
    }
}
