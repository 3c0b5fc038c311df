// Stand-in for the app's content server: a small JDK HttpServer on loopback that serves a folder laid
// out like the server's paths (public_html/android_ads/...) and answers each list endpoint the app
// reads with JSON made from that folder's files.
// Run: java -cp target/classes contentserver.ContentServer <folder> <port>
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves a folder over HTTP on the loopback address. A path under the ads prefix that ends in .php
 * gets a JSON array that list builds from that folder's sorted file names. Any other path gets the
 * bytes of the file it names, and anything unmatched gets 404. Effect video durations come from
 * running ffprobe on each file.
 */
public class ContentServer {

    private static final String ADS = "/public_html/android_ads/";

    private final File root;
    private final HttpServer server;

    public ContentServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(new File(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("Serving " + args[0] + " at " + server.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        byte[] body = null;
        if (path.startsWith(ADS) && path.endsWith(".php")) {
            String list = list(path.substring(ADS.length()));
            if (list != null) body = list.getBytes("UTF-8");
        } else {
            File file = new File(root, path).getCanonicalFile();
            if (file.getPath().startsWith(root.getCanonicalPath()) && file.isFile()) body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    // the JSON list an endpoint answers, or null for an unknown endpoint
    String list(String endpoint) throws IOException {
        List<String> items = new ArrayList<>();
        switch (endpoint) {
            case "get_all_music.php":
                for (String name : files("sound")) items.add(object("name", name));
                return array(items);
            case "get_all_theme_hoarding_vin.php":
                for (String name : files("HOARDING_VIN")) {
                    if (name.startsWith("icon_") || !name.endsWith(".png")) continue;
                    String base = name.substring(0, name.length() - 4);
                    File window = new File(folder("HOARDING_VIN"), "icon_" + base + "_tst");
                    // An icon_<base>_tst file beside each PNG holds width:height:left:top as
                    // colon-separated numbers; without that file all four are 0.
                    String[] w = window.isFile() ? new String(Files.readAllBytes(window.toPath()), "UTF-8").trim().split(":") : new String[]{"0", "0", "0", "0"};
                    items.add(object("name", name, "thumb", "icon_" + name, "width", Float.valueOf(w[0]), "height", Float.valueOf(w[1]),
                            "left", Float.valueOf(w[2]), "top", Float.valueOf(w[3])));
                }
                return array(items);
            case "get_all_theme_creative_ani_video.php":
                for (String name : files("CREATIVE_MUSIC_ANI")) {
                    File dir = new File(folder("CREATIVE_MUSIC_ANI"), name);
                    if (!new File(dir, name + ".ip").isFile()) continue;
                    String thumb = "";
                    for (String f : sorted(dir)) if (f.endsWith(".jpg") || f.endsWith(".png")) thumb = f;
                    items.add(object("name", name, "thumb", thumb));
                }
                return array(items);
            case "get_all_effect_video.php":
                for (String name : files("Effect_Video")) {
                    items.add(object("name", name, "duration", seconds(new File(folder("Effect_Video"), name))));
                }
                return array(items);
            case "get_all_baner.php":
                for (String name : files("image/baner")) {
                    String app = name.substring(0, name.lastIndexOf('.'));
                    items.add(object("baner", name, "name", app, "link", app));
                }
                return array(items);
            default:
                return null;
        }
    }

    private File folder(String name) {
        return new File(root, ADS + name);
    }

    private List<String> files(String folder) {
        return sorted(folder(folder));
    }

    private static List<String> sorted(File dir) {
        String[] names = dir.list();
        if (names == null) return new ArrayList<>();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    // a video's whole seconds, as ffprobe measures it
    private static int seconds(File video) throws IOException {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8").trim();
        try {
            // Truncates to whole seconds but never goes below 1, so 0.4 gives 1 and 12.9 gives 12;
            // output that is not a number gives 0.
            return Math.max(1, (int) Double.parseDouble(out));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // names and values in turn; strings are quoted, numbers are not
    private static String object(Object... pairs) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) s.append(',');
            s.append(quote((String) pairs[i])).append(':').append(pairs[i + 1] instanceof String ? quote((String) pairs[i + 1]) : pairs[i + 1]);
        }
        return s.append('}').toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }
}
