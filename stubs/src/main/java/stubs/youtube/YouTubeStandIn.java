/*
 * Stand-in for the YouTube data service (GData v2 feeds), which can't be had:
 * serves playlists and videos from a folder.
 *
 * Each sub-folder is a playlist (title = folder name, id = "PL" + folder name) holding video files
 * (.mp4 .3gp .webm .mkv .avi) and, per video, a thumbnail with the same base name (.jpg or .png).
 * Video id = file base name. In ids, characters other than A-Z a-z 0-9 - _ become '_'.
 *   GET /feeds/playlists               PlaylistLinkFeed (Atom), one entry per playlist
 *   GET /feeds/playlists/<playlistId>  PlaylistFeed (Atom), one entry per video
 *   GET /thumbnails/<videoId>          the thumbnail image
 *   GET /videos/<videoId>              the video bytes (a single byte range may be asked for)
 *   GET /get_video_info?video_id=<id>  text/plain: the absolute URL of the video's stream
 * Anything else, including an unknown id, is 404.
 */
package stubs.youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YouTubeStandIn {
    private static final String[] VIDEO_TYPES = {".mp4", "video/mp4", ".3gp", "video/3gpp", ".webm", "video/webm",
            ".mkv", "video/x-matroska", ".avi", "video/x-msvideo"};
    private static final String PLAYLIST_KIND = "http://gdata.youtube.com/schemas/2007#playlist";
    private static final String ATOM = "application/atom+xml; charset=UTF-8";

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public YouTubeStandIn(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
        String id = path.substring(path.lastIndexOf('/') + 1), videoId = null;
        // Only video_id is read from the query, so start-index and max-results are ignored and
        // every feed comes back whole in one page, unlike the GData API, which pages its results.
        for (String param : (query == null ? "" : query).split("&")) {
            if (param.startsWith("video_id=")) videoId = param.substring(9);
        }
        File playlist, video, thumbnail; // looked up only for the route that needs them
        if (!"GET".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "GET only\n");
        } else if (path.equals("/feeds/playlists")) {
            send(ex, 200, ATOM, playlistLinkFeed());
        } else if (path.equals("/feeds/playlists/" + id) && (playlist = playlist(id)) != null) {
            send(ex, 200, ATOM, playlistFeed(playlist));
        } else if (path.equals("/thumbnails/" + id) && (thumbnail = thumbnail(video(id))) != null) {
            sendFile(ex, thumbnail, thumbnail.getName().endsWith(".png") ? "image/png" : "image/jpeg");
        } else if (path.equals("/videos/" + id) && (video = video(id)) != null) {
            sendFile(ex, video, videoType(video));
        } else if (path.equals("/get_video_info") && videoId != null && video(videoId) != null) {
            // The body is just the stream URL, unlike YouTube's get_video_info, which answered
            // with URL-encoded key=value fields.
            send(ex, 200, "text/plain; charset=UTF-8", getBaseUrl() + "/videos/" + videoId);
        } else {
            send(ex, 404, "text/plain", "Not found\n");
        }
    }

    private String playlistLinkFeed() {
        String base = getBaseUrl();
        List<File> playlists = list(folder, true);
        StringBuilder sb = feedHead(base + "/feeds/playlists", "Playlists", playlists.size());
        for (File dir : playlists) {
            String id = "PL" + safe(dir.getName());
            sb.append("<entry>").append(entryHead(base + "/playlists/" + id, dir, PLAYLIST_KIND + "Link", dir.getName()))
              .append("<yt:playlistId>").append(id).append("</yt:playlistId>")
              .append("<gd:feedLink rel='").append(PLAYLIST_KIND).append("' href='").append(base)
              .append("/feeds/playlists/").append(id).append("' countHint='").append(list(dir, false).size())
              .append("'/></entry>");
        }
        return sb.append("</feed>").toString();
    }

    private String playlistFeed(File dir) {
        String base = getBaseUrl(), playlistId = "PL" + safe(dir.getName());
        List<File> videos = list(dir, false);
        StringBuilder sb = feedHead(base + "/feeds/playlists/" + playlistId, dir.getName(), videos.size());
        sb.append("<yt:playlistId>").append(playlistId).append("</yt:playlistId>");
        for (int i = 0; i < videos.size(); i++) {
            File video = videos.get(i);
            String title = baseName(video), id = safe(title), thumb = base + "/thumbnails/" + id;
            sb.append("<entry>").append(entryHead(base + "/videos/" + id, video, PLAYLIST_KIND, title))
              .append("<media:group><media:title type='plain'>").append(esc(title)).append("</media:title>")
              .append("<media:thumbnail url='").append(thumb).append("' height='90' width='120'/>")
              .append("<media:thumbnail url='").append(thumb).append("' height='360' width='480'/>")
              .append("<yt:videoid>").append(id).append("</yt:videoid></media:group>")
              .append("<yt:position>").append(i + 1).append("</yt:position></entry>");
        }
        return sb.append("</feed>").toString();
    }

    private StringBuilder feedHead(String id, String title, int count) {
        return new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom'"
                + " xmlns:gd='http://schemas.google.com/g/2005' xmlns:yt='http://gdata.youtube.com/schemas/2007'"
                + " xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/' xmlns:media='http://search.yahoo.com/mrss/'>")
                .append("<id>").append(id).append("</id><updated>").append(date(folder)).append("</updated>")
                .append("<title>").append(esc(title)).append("</title>")
                .append("<openSearch:totalResults>").append(count).append("</openSearch:totalResults>")
                .append("<openSearch:startIndex>1</openSearch:startIndex>")
                .append("<openSearch:itemsPerPage>").append(Math.max(count, 1)).append("</openSearch:itemsPerPage>");
    }

    private static String entryHead(String id, File file, String kind, String title) {
        return "<id>" + id + "</id><updated>" + date(file) + "</updated>"
                + "<category scheme='http://schemas.google.com/g/2005#kind' term='" + kind + "'/>"
                + "<title>" + esc(title) + "</title>";
    }

    /** The playlist folders of a folder, or the videos of a playlist folder, sorted by name. */
    private static List<File> list(File dir, boolean folders) {
        File[] files = dir.listFiles();
        List<File> result = new ArrayList<File>();
        Arrays.sort(files == null ? files = new File[0] : files);
        for (File f : files) {
            if (folders ? f.isDirectory() && !f.getName().startsWith(".") : f.isFile() && videoType(f) != null) result.add(f);
        }
        return result;
    }

    private File playlist(String id) {
        for (File dir : list(folder, true)) if (id.equals("PL" + safe(dir.getName()))) return dir;
        return null;
    }

    private File video(String id) {
        for (File dir : list(folder, true)) for (File v : list(dir, false)) if (id.equals(safe(baseName(v)))) return v;
        return null;
    }

    private static File thumbnail(File video) {
        File jpg = video == null ? null : new File(video.getParentFile(), baseName(video) + ".jpg");
        File png = video == null ? null : new File(video.getParentFile(), baseName(video) + ".png");
        return jpg != null && jpg.isFile() ? jpg : png != null && png.isFile() ? png : null;
    }

    private static String videoType(File f) {
        for (int i = 0; i < VIDEO_TYPES.length; i += 2) {
            if (f.getName().toLowerCase(Locale.US).endsWith(VIDEO_TYPES[i])) return VIDEO_TYPES[i + 1];
        }
        return null;
    }

    private static String baseName(File f) {
        String name = f.getName();
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** Keeps ids URL/path-safe. */
    private static String safe(String s) {
        return s.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    private static String date(File f) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(f.lastModified()));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Sends a file; "Range: bytes=a-b" or "bytes=a-" (media players send those) gets a 206. */
    private static void sendFile(HttpExchange ex, File file, String type) throws IOException {
        long length = file.length(), start = 0, end = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d{1,18}-\\d{0,18}");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (partial) {
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
            end = range.endsWith("-") ? end : Math.min(end, Long.parseLong(range.substring(range.indexOf('-') + 1)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + (start > end ? "*" : start + "-" + end) + "/" + length);
            if (start > end) {
                ex.sendResponseHeaders(416, -1);
                return;
            }
        }
        long count = end - start + 1;
        ex.sendResponseHeaders(partial ? 206 : 200, count == 0 ? -1 : count);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(start);
            byte[] buffer = new byte[65536];
            for (int n; count > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0; count -= n) {
                ex.getResponseBody().write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) throw new IllegalArgumentException("usage: YouTubeStandIn folder [port, default 8089]");
        YouTubeStandIn standIn = new YouTubeStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        standIn.start();
        System.out.println("YouTube stand-in: " + standIn.getBaseUrl());
        System.out.println("Playlists feed: " + standIn.getBaseUrl() + "/feeds/playlists");
    }
}
