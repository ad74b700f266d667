/*
 * Which of mUri and mBitmap is set depends on the constructor used, and the other stays null. A
 * reader tells the two kinds apart by which getter returns non-null.
 */
package us.jalvadex.live.foundation.network;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A file attached to a multipart request: a Uri to read or a Bitmap to encode, under a field key.
 */
public class FileParam {

    private String mKey;
    private Uri mUri;
    private Bitmap mBitmap;
    /**
     * The flag is only carried along. MultipartBuilder.addBitmap takes the same kind of flag to
     * choose JPEG quality 70 instead of 100.
     */
    private boolean mIsCompress;

    public FileParam(String key, Uri uri, boolean isCompress) {
        mKey = key;
        mUri = uri;
        mIsCompress = isCompress;
    }

    public FileParam(String key, Bitmap bitmap, boolean isCompress) {
        mKey = key;
        mBitmap = bitmap;
        mIsCompress = isCompress;
    }

    public Uri getUri() {
        return mUri;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isCompress() {
        return mIsCompress;
    }
}
