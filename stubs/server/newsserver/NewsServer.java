/*
 * Stand-in for the app's news server, which is not to be had: serves the app's URLs (article lists,
 * article detail, photos, the mobile web pages and the live stream) on localhost from a data folder on
 * this machine (stubs/news by default). Run alone: java newsserver.NewsServer [port] [dataDir].
 */
package newsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsServer {
    private static final int PAGE_SIZE = 10;
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String STREAM_FILE = "live/stream.mp3";
    private static final int CHUNK_SIZE = 4096;
    private static final long CHUNK_DELAY_MS = 50;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final File mDataDir;
    private final List<Article> mArticles;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

    static class Article {
        @SerializedName("id") String mId;
        @SerializedName("title") String mTitle;
        @SerializedName("content") String mContent;
        @SerializedName("date") String mDate;
        @SerializedName("photo") String mPhoto;
        @SerializedName("youtube") String mYoutube;
        @SerializedName("views") int mViews;
        // date parsed once, for sorting
        transient long mTime;

        boolean hasPhoto() {
            return mPhoto != null && !mPhoto.isEmpty();
        }
    }

    private NewsServer(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mArticles = loadArticles(new File(dataDir, "articles.json"));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
    }

    public static NewsServer start(int port, File dataDir) throws IOException {
        NewsServer server = new NewsServer(port, dataDir);
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
        // ends running streams too
        mExecutor.shutdownNow();
    }

    public synchronized int getViews(String id) {
        Article article = find(id);
        return article == null ? 0 : article.mViews;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/news");
        start(port, dataDir);
        System.out.println("News server at http://localhost:" + port + "/ serving " + dataDir.getAbsolutePath());
    }

    private List<Article> loadArticles(File file) throws IOException {
        // no articles.json: an empty list
        if (!file.isFile()) {
            return new ArrayList<>();
        }
        List<Article> list;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            list = mGson.fromJson(reader, new TypeToken<List<Article>>() {}.getType());
        }
        if (list == null) {
            return new ArrayList<>();
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        for (Article article : list) {
            try {
                article.mTime = format.parse(article.mDate).getTime();
            } catch (ParseException e) {
                throw new IOException("bad date in article " + article.mId + ": " + article.mDate);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/article/list/")) {
                handleList(exchange, path.substring("/article/list/".length()), query);
            } else if (path.equals("/article/detail")) {
                handleDetail(exchange, query);
            } else if (path.startsWith("/photos/") || path.startsWith("/m/")) {
                handleFile(exchange, path);
            } else if (path.equals("/live/stream")) {
                handleStream(exchange);
            } else {
                sendStatus(exchange, 404);
            }
        } finally {
            exchange.close();
        }
    }

    private void handleList(HttpExchange exchange, String category, Map<String, String> query)
            throws IOException {
        Comparator<Article> order;
        if (category.equals("popular")) {
            order = (a, b) -> Integer.compare(b.mViews, a.mViews);
        } else if (category.equals("recent") || category.equals("photo")) {
            order = (a, b) -> Long.compare(b.mTime, a.mTime);
        } else {
            sendStatus(exchange, 404);
            return;
        }
        List<Article> sorted;
        // views change under reads: sort while they hold still
        synchronized (this) {
            sorted = new ArrayList<>(mArticles);
            sorted.sort(order);
        }
        if (category.equals("photo")) {
            sorted.removeIf(article -> !article.hasPhoto());
        }
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(query.get("page")));
        } catch (NumberFormatException e) {
            // absent or unparsable: page 1
        }
        int from = Math.min((page - 1) * PAGE_SIZE, sorted.size());
        int to = Math.min(from + PAGE_SIZE, sorted.size());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Article article : sorted.subList(from, to)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", article.mId);
            item.put("title", article.mTitle);
            item.put("date", article.mDate);
            item.put("photo", photoAddress(exchange, article));
            items.add(item);
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("page", page);
        payload.put("hasMore", to < sorted.size());
        payload.put("list", items);
        sendPayload(exchange, payload);
    }

    private void handleDetail(HttpExchange exchange, Map<String, String> query) throws IOException {
        Article article;
        synchronized (this) {
            article = find(query.get("id"));
            if (article != null && "Y".equals(query.get("increaseCount"))) {
                article.mViews++;
            }
        }
        if (article == null) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("success", false);
            sendJson(exchange, body);
            return;
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("id", article.mId);
        payload.put("title", article.mTitle);
        payload.put("content", article.mContent);
        payload.put("date", article.mDate);
        payload.put("photo", photoAddress(exchange, article));
        payload.put("youtube", article.mYoutube == null ? "" : article.mYoutube);
        sendPayload(exchange, payload);
    }

    private void handleFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(mDataDir, path.substring(1));
        if (path.contains("..") || !file.isFile()) {
            sendStatus(exchange, 404);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private void handleStream(HttpExchange exchange) throws IOException {
        File file = new File(mDataDir, STREAM_FILE);
        byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        if (bytes.length == 0) {
            sendStatus(exchange, 404);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        // length 0: chunked, no end
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        int offset = 0;
        try {
            while (true) {
                int length = Math.min(CHUNK_SIZE, bytes.length - offset);
                out.write(bytes, offset, length);
                out.flush();
                offset = (offset + length) % bytes.length;
                Thread.sleep(CHUNK_DELAY_MS);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away or the server stopped: the stream ends
        }
    }

    private Article find(String id) {
        for (Article article : mArticles) {
            if (article.mId.equals(id)) {
                return article;
            }
        }
        return null;
    }

    private String photoAddress(HttpExchange exchange, Article article) {
        if (!article.hasPhoto()) {
            return "";
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "localhost:" + mServer.getAddress().getPort();
        }
        return "http://" + host + "/photos/" + article.mPhoto;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "html": return "text/html; charset=utf-8";
            case "css": return "text/css; charset=utf-8";
            case "js": return "application/javascript; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    private void sendPayload(HttpExchange exchange, Object payload) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", true);
        body.put("payload", payload);
        sendJson(exchange, body);
    }

    private void sendJson(HttpExchange exchange, Object body) throws IOException {
        byte[] bytes = mGson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static void sendStatus(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
    }
}
