/*
 * Exercises HttpRequest against a real loopback HTTP server that is started fresh for each test.
 * Its single handler records the method, URI, headers and body of whatever request arrives, and
 * answers with the body and status held in mutable fields. Asynchronous calls report through
 * Listener, and await keeps the test looper running through TestSupport.idleUntil until that
 * listener has seen success or failure, so every check on the recorded request runs only after the
 * reply came back. Tests change mBody or mStatus before a call to steer the reply, and clear
 * recorded fields when they must prove that nothing was sent.
 */
package us.jalvadex.live.foundation.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import us.jalvadex.live.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /**
     * Target type the JSON reply is parsed into: field names match the keys in JSON, and date must
     * come out as a Date built from the offset timestamp.
     */
    static class Item {
        String name;
        Date date;
    }

    /**
     * Captures the outcome of one asynchronous request; the fields are volatile so the test thread
     * polling them in await sees writes made by whichever thread delivers the callback.
     */
    static class Listener implements HttpRequest.RequestListener<Item> {
        volatile Item item;
        volatile boolean failed;
        public void onSuccess(Item response) { item = response; }
        public void onFailed() { failed = true; }
    }

    /**
     * The Hangul name and the space check that the UTF-8 body survives decoding; the +0900 offset
     * makes 09:30 local equal 00:30 UTC, which the first test compares in epoch milliseconds.
     */
    private static final String JSON = "{\"name\":\"가 b\",\"date\":\"2026-12-15T09:30:00+0900\"}";

    private HttpServer mServer;
    private String mBase;
    /**
     * Status and body the handler sends next; volatile because tests write them on the test thread
     * while the server's dispatcher thread reads them.
     */
    private volatile int mStatus = 200;
    private volatile String mBody = JSON;
    /**
     * Last request as the handler saw it, overwritten by every exchange; read only after await so
     * the values belong to the request under test.
     */
    private volatile String mMethod, mUri;
    private volatile Headers mHeaders;
    private volatile byte[] mRequestBody;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, read back below to build mBase; backlog 0 asks for
        // the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", ex -> {
            mHeaders = ex.getRequestHeaders();
            // The request body is drained before replying, and kept so form and multipart bodies
            // can be checked byte for byte.
            mRequestBody = readAll(ex.getRequestBody());
            mUri = ex.getRequestURI().toString();
            mMethod = ex.getRequestMethod();
            byte[] out = mBody.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The UTF-8 byte length, not mBody.length(), is sent as the content length, since each
            // Hangul character takes three bytes.
            ex.sendResponseHeaders(mStatus, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read returns -1 at end of stream; an empty body yields an empty array, not
        // null.
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private HttpRequest<Item> request(String path, Listener l) {
        return new HttpRequest<>(mBase + path, Item.class, l);
    }

    /**
     * Waits for either outcome, so a failed request ends the wait instead of running into the
     * timeout; callers then assert which one happened.
     */
    private static void await(Listener l) throws Exception {
        TestSupport.idleUntil(() -> l.item != null || l.failed);
    }

    @Test
    public void getSendsParamsInUrlAndHeadersAndParsesResponse() throws Exception {
        Listener l = new Listener();
        // The space becomes + and & becomes %26, so the value can't split into a third pair; the
        // order of parameters isn't fixed, hence the set comparison below.
        request("/list", l).addParam("q", "a b&c").addParam("page", 2).get();
        await(l);
        assertEquals("GET", mMethod);
        assertEquals("/list", mUri.substring(0, mUri.indexOf('?')));
        assertEquals(new HashSet<>(Arrays.asList("q=a+b%26c", "page=2")),
                new HashSet<>(Arrays.asList(mUri.substring(mUri.indexOf('?') + 1).split("&"))));
        assertEquals("가 b", l.item.name);
        // Compares instants, not text, so the check holds in any default time zone.
        assertEquals(Instant.parse("2026-12-15T00:30:00Z").toEpochMilli(), l.item.date.getTime());
        // Default headers are sent even when none are passed; lang carries the locale's language.
        assertEquals(Locale.getDefault().getLanguage(), mHeaders.getFirst("lang"));

        Listener h = new Listener();
        // A passed header map overrides the default lang, while country, versionCode and
        // versionName are still added.
        request("/detail", h).get(Collections.singletonMap("lang", "xx"));
        await(h);
        // With no params added, the URI carries no query string at all.
        assertEquals("/detail", mUri);
        assertEquals("xx", mHeaders.getFirst("lang"));
        assertEquals(Locale.getDefault().getCountry(), mHeaders.getFirst("country"));
        assertEquals("1", mHeaders.getFirst("versionCode"));
        assertEquals("1.0", mHeaders.getFirst("versionName"));
        assertEquals("가 b", h.item.name);
    }

    @Test
    public void postSendsFormAndMultipartBodies() throws Exception {
        Listener l = new Listener();
        // post() without arguments sends the params as a URL-encoded form body instead of a query
        // string.
        request("/form", l).addParam("a", "x y").addParam("b", 1).post();
        await(l);
        assertEquals("POST", mMethod);
        assertTrue(mHeaders.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals(new HashSet<>(Arrays.asList("a=x+y", "b=1")),
                new HashSet<>(Arrays.asList(new String(mRequestBody, "UTF-8").split("&"))));
        assertEquals("가 b", l.item.name);

        // The test expects the request to encode this solid-colour bitmap to exactly the JPEG
        // bytes this compress call produces.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // Its generated name must reappear as the part's filename.
        File file = File.createTempFile("note", ".txt");
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        Listener m = new Listener();
        // post(true) selects multipart; both attachments go out under the part name file, the
        // bitmap as attach_1.jpg and the file under its own name with a generic binary type,
        // whatever keys are given here.
        request("/upload", m).addParam("title", "hi")
                .attachImage("img", bitmap, false).attachImage("doc", Uri.fromFile(file), false)
                .post(true);
        await(m);
        assertEquals("POST", mMethod);
        String type = mHeaders.getFirst("Content-Type");
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        // The boundary is everything after the first '=' of the header value.
        String boundary = type.substring(type.indexOf('=') + 1);
        // ISO-8859-1 keeps one char per byte, so the JPEG bytes can be searched as text.
        String body = new String(mRequestBody, StandardCharsets.ISO_8859_1);
        // The body must open with the first boundary line and close with the terminating boundary
        // followed by CRLF.
        assertTrue(body, body.startsWith("--" + boundary + "\r\n"));
        assertTrue(body, body.endsWith("--" + boundary + "--\r\n"));
        assertTrue(body, body.contains("name=\"title\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\nhi\r\n"));
        assertTrue(body.contains("name=\"file\"; filename=\"attach_1.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n"
                + new String(jpeg.toByteArray(), StandardCharsets.ISO_8859_1) + "\r\n"));
        assertTrue(body, body.contains("name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nfile body\r\n"));
        assertEquals("가 b", m.item.name);
        // Deleting the file here makes the next request's Uri point at a missing file.
        file.delete();

        // a part that can't be read fails the upload; nothing is sent
        mMethod = null;
        // mMethod was just cleared, so any request reaching the server would set it again.
        Listener u = new Listener();
        request("/upload", u).attachImage("doc", Uri.fromFile(file), false).post(true);
        await(u);
        assertTrue(u.failed);
        // Still null: the failure came before any connection was made.
        assertNull(mMethod);
    }

    @Test
    public void getSyncReturnsParsedObjectOffMainThread() throws Exception {
        Item[] result = new Item[1];
        // getSync blocks, so it runs on its own thread; no listener is given on this path.
        Thread t = new Thread(() -> result[0] = (Item) request("/sync", null).addParam("id", 7).getSync());
        t.start();
        // Polls until the worker has ended; seeing isAlive return false guarantees the thread's
        // write to result is visible here.
        TestSupport.idleUntil(() -> !t.isAlive());
        assertEquals("/sync?id=7", mUri);
        assertEquals("가 b", result[0].name);
    }

    @Test
    public void notJsonAndErrorStatusReachOnFailed() throws Exception {
        // A 200 reply whose body isn't JSON must still reach onFailed, never onSuccess with a null
        // item.
        mBody = "<html>oops</html>";
        Listener l = new Listener();
        request("/bad", l).get();
        await(l);
        assertTrue(l.failed);
        assertNull(l.item);

        // Valid JSON with status 500: the status alone decides failure.
        mBody = JSON;
        mStatus = 500;
        Listener e = new Listener();
        request("/error", e).get();
        await(e);
        assertTrue(e.failed);
        assertNull(e.item);
    }
}
