/*
 * The whole body builds up in memory in mOutput. Each add call appends one part: a "--boundary"
 * line, its headers, a blank line, the content and a CRLF. Callers send getContentType() as the
 * request's content type so the server learns the boundary, and they call build() last, because a
 * part added after it would land behind the closing delimiter. File parts go through the content
 * resolver reached via AppApplication's static context, so the application must already have been
 * created.
 */
package us.jalvadex.live.foundation.network;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import us.jalvadex.live.AppApplication;

/**
 * Writes a multipart/form-data body part by part; build() closes it with the final boundary.
 */
public class MultipartBuilder {

    /**
     * Multipart framing requires CRLF line ends; a bare LF does not separate headers.
     */
    private static final String LINE_FEED = "\r\n";
    private static final int QUALITY = 100;
    private static final int COMPRESS_QUALITY = 70;

    private final String mBoundary;
    private final String mCharset;
    private final ByteArrayOutputStream mOutput = new ByteArrayOutputStream();

    public MultipartBuilder(String charset) {
        mCharset = charset;
        // The boundary is built from the current time in milliseconds, so builders created in
        // different milliseconds get different boundaries.
        mBoundary = "----Boundary" + System.currentTimeMillis();
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    public void addFormField(String name, String value) throws IOException {
        writeLine("--" + mBoundary);
        writeLine("Content-Disposition: form-data; name=\"" + name + "\"");
        writeLine("Content-Type: text/plain; charset=" + mCharset);
        writeLine("");
        // The value is encoded in mCharset, and the CRLF that writeLine adds ends the part.
        writeLine(value);
    }

    public void addBitmap(String fileName, String fieldName, Bitmap bitmap, boolean compress) throws IOException {
        writeFileHeader(fieldName, fileName, "image/jpeg");
        // The JPEG bytes go straight into mOutput, between the part header and the closing CRLF.
        // The compress flag picks quality 70 over 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? COMPRESS_QUALITY : QUALITY, mOutput);
        writeLine("");
    }

    public void addFileUri(String fieldName, Uri uri) throws IOException {
        InputStream in = AppApplication.getContext().getContentResolver().openInputStream(uri);
        // openInputStream can return null when the provider fails. That case is turned into
        // FileNotFoundException, so callers see one kind of failure.
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        try {
            String type = AppApplication.getContext().getContentResolver().getType(uri);
            // A provider that reports no MIME type gets the generic binary type instead.
            writeFileHeader(fieldName, getFileName(uri), type != null ? type : "application/octet-stream");
            byte[] buffer = new byte[4096];
            int read;
            // The file is copied 4 KB at a time until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                mOutput.write(buffer, 0, read);
            }
            writeLine("");
        } finally {
            // The finally block closes the stream even when writing a header or copying the bytes
            // throws.
            in.close();
        }
    }

    public byte[] build() throws IOException {
        // The closing delimiter has "--" both before and after the boundary. Without it the server
        // treats the last part as unterminated.
        writeLine("--" + mBoundary + "--");
        return mOutput.toByteArray();
    }

    private void writeFileHeader(String fieldName, String fileName, String type) throws IOException {
        writeLine("--" + mBoundary);
        writeLine("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"");
        writeLine("Content-Type: " + type);
        writeLine("");
    }

    private String getFileName(Uri uri) {
        // A content Uri names its file through the provider; a file Uri in its last segment.
        Cursor cursor = AppApplication.getContext().getContentResolver()
                .query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                // Only the first row is read, and a null name falls through to the Uri path.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // This is reached when the query gives no cursor, no row or a null name. For example, a
        // Uri whose path ends in "a.jpg" yields "a.jpg".
        return uri.getLastPathSegment();
    }

    private void writeLine(String text) throws IOException {
        // Every header and form value is encoded in mCharset. An unknown charset name throws
        // UnsupportedEncodingException, which is an IOException.
        mOutput.write((text + LINE_FEED).getBytes(mCharset));
    }
}
