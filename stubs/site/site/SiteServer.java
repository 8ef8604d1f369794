/*
 * A loopback HTTP server that renders a video-serial site from catalogue.json in the given folder.
 * It reads that file once, in the constructor. Each request then builds its page or JSON from the
 * catalogue: the main page, show, episode and category pages, the episode, nav and search JSON,
 * and poster bytes. Any other path, or a show, episode or category that cannot be found, gets a
 * 404 "Not found". An episode is found by its show slug, season and episode numbers (counted from
 * 1), or by a positive id. hold() makes every handler thread wait until release() is called.
 */
package site;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the video-serial web site (not reachable here): a small HTTP server on 127.0.0.1
 * that renders, from catalogue.json beside it, the pages and JSON that the app reads, in the
 * markup that the app's selectors expect, and serves the poster files of posters/.
 *
 * Run alone: java -cp target/test-classes:GSON_JAR site.SiteServer [port] [folder]
 */
public class SiteServer {
    private static final String JSON = "application/json; charset=utf-8";
    private final HttpServer server;
    private final Path folder;
    private final Catalogue catalogue;
    /**
     * Starts at a count of 0, so await() returns at once. Call hold() before the requests that
     * should be delayed; release() before any hold() does nothing.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);

    static class Catalogue {
        List<Category> categories = new ArrayList<>();
        List<Show> shows = new ArrayList<>();
        List<News> news = new ArrayList<>();
    }

    static class Category {
        String slug, title;
    }

    static class Show {
        String slug, title, poster;
        List<String> description = new ArrayList<>(), categories = new ArrayList<>();
        List<Season> seasons = new ArrayList<>();
    }

    static class Season {
        List<Episode> episodes = new ArrayList<>();
    }

    static class Episode {
        int id;
        String title;
        boolean hd = true;
    }

    static class News {
        int episode;
        String show, target;
        boolean hd;
    }

    /** Where an episode stands: its show, season and episode numbers (from 1). */
    static class Place {
        Show show;
        int season, number;
        Episode episode;

        String href() {
            return "/show/" + show.slug + "/" + season + "/" + number;
        }

        String name() {
            return show.title + " — Сезон " + season + ", " + episode.title;
        }
    }

    /** One item of the episode navigation JSON; the app's Gson reads the same names. */
    static class NavItem {
        int id;
        String title, href;
    }

    static class VideoFile {
        String url;
    }

    static class EpisodeInfo {
        int id;
        String title, fullname;
        Video video = new Video();
    }

    static class Video {
        Map<String, VideoFile> files = new LinkedHashMap<>();
    }

    static class SearchItem {
        String title, url;
    }

    public SiteServer(int port, Path folder) throws IOException {
        this.folder = folder;
        try (Reader reader = Files.newBufferedReader(folder.resolve("catalogue.json"), StandardCharsets.UTF_8)) {
            this.catalogue = new Gson().fromJson(reader, Catalogue.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Holds the answers back until release(), as a slow network would. */
    public void hold() {
        gate = new CountDownLatch(1);
    }

    public void release() {
        gate.countDown();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/site");
        System.out.println("Site stand-in at " + new SiteServer(port, folder).url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            gate.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        Object body = null;
        String type = "text/html; charset=utf-8";

        if (path.equals("/")) {
            body = mainPage();
        } else if (path.equals("/show/search/data.json")) {
            body = searchJson();
            type = JSON;
        } else if (path.equals("/show/episode/episode.json") || path.equals("/show/episode/nav.json")) {
            Place place = placeOf(query == null ? 0 : parseId(query.replace("episode=", "")));
            if (place != null) {
                body = path.endsWith("episode.json") ? episodeJson(place) : navJson(place);
            }
            type = JSON;
        } else if (parts[0].equals("show") && parts.length == 2) {
            Show show = showOf(parts[1]);
            body = show == null ? null : showPage(show, null);
        } else if (parts[0].equals("show") && parts.length == 4) {
            Place place = placeOf(parts[1], parseId(parts[2]), parseId(parts[3]));
            body = place == null ? null : showPage(place.show, place);
        } else if (parts[0].equals("category") && parts.length == 2) {
            body = categoryPage(parts[1]);
        } else if (parts[0].equals("posters") && parts.length == 2) {
            Path poster = folder.resolve("posters").resolve(parts[1]).normalize();
            if (poster.startsWith(folder.resolve("posters")) && Files.isRegularFile(poster)) {
                body = Files.readAllBytes(poster);
                // Plain bytes: for image types the JVM under Robolectric makes URL.getContent() an AWT
                // image producer, where Android gives the stream that the app reads.
                type = "application/octet-stream";
            }
        }
        byte[] bytes = body == null ? "Not found".getBytes(StandardCharsets.UTF_8)
                : body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int parseId(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Show showOf(String slug) {
        for (Show show : catalogue.shows) {
            if (show.slug.equals(slug)) {
                return show;
            }
        }
        return null;
    }

    private Place placeOf(String slug, int season, int number) {
        Show show = showOf(slug);
        if (show == null || season < 1 || season > show.seasons.size()) {
            return null;
        }
        List<Episode> episodes = show.seasons.get(season - 1).episodes;
        if (number < 1 || number > episodes.size()) {
            return null;
        }
        Place place = new Place();
        place.show = show;
        place.season = season;
        place.number = number;
        place.episode = episodes.get(number - 1);
        return place;
    }

    private Place placeOf(int id) {
        for (Show show : catalogue.shows) {
            for (int s = 0; s < show.seasons.size(); s++) {
                List<Episode> episodes = show.seasons.get(s).episodes;
                for (int e = 0; e < episodes.size(); e++) {
                    if (id > 0 && episodes.get(e).id == id) {
                        return placeOf(show.slug, s + 1, e + 1);
                    }
                }
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
                + "<div class=\"container main-container\">" + content + "</div></body></html>";
    }

    private static String showCard(Show show) {
        return "<div class=\"show\"><a href=\"/show/" + show.slug + "\"><img srcset=\"/posters/" + show.poster
                + " 2x\" alt=\"\"><span class=\"show-title\">" + escape(show.title) + "</span></a></div>";
    }

    /** News on the left, the show grid in two columns with full-width rows, the categories. */
    private String mainPage() {
        StringBuilder grid = new StringBuilder("<div class=\"col-xs-12\"><h2>Новинки</h2></div>");
        for (int i = 0; i < catalogue.shows.size(); i++) {
            if (i > 0 && i % 2 == 0) {
                grid.append("<div class=\"col-xs-12\"><hr></div>");
            }
            grid.append("<div class=\"col-xs-6\">").append(showCard(catalogue.shows.get(i))).append("</div>");
        }
        StringBuilder news = new StringBuilder();
        for (News item : catalogue.news) {
            Place place = placeOf(item.episode);
            Show show = place != null ? place.show : showOf(item.show);
            String href = place != null ? place.href() : "/show/" + show.slug;
            String text = place != null ? place.name() : show.title;
            news.append("<div class=\"news\">")
                    .append(item.hd ? "<span class=\"label label-danger\">HD</span>" : "")
                    .append("<a class=\"news-link\" href=\"").append(href).append("\"")
                    .append(item.target != null ? " target=\"" + item.target + "\"" : "")
                    .append(">").append(escape(text)).append("</a></div>");
        }
        StringBuilder categories = new StringBuilder("<ul class=\"categories\">");
        for (Category category : catalogue.categories) {
            categories.append("<li><a href=\"/category/").append(category.slug).append("\">")
                    .append(escape(category.title)).append("</a></li>");
        }
        categories.append("</ul>");
        return page("Сериалы", "<div class=\"row\"><div class=\"col-xs-8\">" + grid + "</div><div class=\"col-xs-4\">"
                + news + categories + "</div></div>");
    }

    /** A show's page; an episode's page adds its heading and, when it has one, its id. */
    private String showPage(Show show, Place place) {
        StringBuilder content = new StringBuilder();
        if (place != null) {
            content.append("<h4>").append(escape(place.name())).append("</h4>");
            if (place.episode.id > 0) {
                content.append("<input type=\"hidden\" id=\"episode_id_input\" value=\"").append(place.episode.id).append("\">");
            }
        }
        // The description's paragraphs stand at the odd places of the block, the poster after them.
        content.append("<h1 id=\"h-show-title\">").append(escape(show.title)).append("</h1><div class=\"clearfix\">");
        for (int i = 0; i < show.description.size(); i++) {
            content.append(i > 0 ? "<hr>" : "").append("<p>").append(escape(show.description.get(i))).append("</p>");
        }
        content.append("<img class=\"show-poster\" srcset=\"/posters/").append(show.poster).append(" 2x\" alt=\"\"></div>");
        for (int s = 0; s < show.seasons.size(); s++) {
            content.append("<section><h3>Сезон ").append(s + 1).append("</h3><ul class=\"pagination pagination-season\">");
            List<Episode> episodes = show.seasons.get(s).episodes;
            for (int e = 0; e < episodes.size(); e++) {
                content.append("<li><a class=\"episode\" href=\"/show/").append(show.slug).append("/").append(s + 1)
                        .append("/").append(e + 1).append("\">").append(escape(episodes.get(e).title)).append("</a></li>");
            }
            content.append("</ul></section>");
        }
        return page(show.title, content.toString());
    }

    private String categoryPage(String slug) {
        for (Category category : catalogue.categories) {
            if (category.slug.equals(slug)) {
                StringBuilder content = new StringBuilder("<h1>" + escape(category.title) + "</h1>");
                for (Show show : catalogue.shows) {
                    if (show.categories.contains(slug)) {
                        content.append(showCard(show));
                    }
                }
                return page(category.title, content.toString());
            }
        }
        return null;
    }

    private String episodeJson(Place place) {
        EpisodeInfo info = new EpisodeInfo();
        info.id = place.episode.id;
        info.title = place.episode.title;
        info.fullname = place.name();
        for (String quality : new String[]{"HD", "SD"}) {
            VideoFile file = new VideoFile();
            if (quality.equals("SD") || place.episode.hd) {
                // A non-HD episode still gets an HD entry, but its url is null, and serializeNulls
                // keeps it as null in the JSON. Every /video/ path falls to the 404 branch of this
                // server.
                file.url = url() + "/video/" + place.episode.id + "-" + quality.toLowerCase() + ".mp4";
            }
            info.video.files.put(quality, file);
        }
        return new GsonBuilder().serializeNulls().create().toJson(info);
    }

    private String navJson(Place place) {
        List<NavItem> items = new ArrayList<>();
        List<Episode> episodes = place.show.seasons.get(place.season - 1).episodes;
        for (int e = 0; e < episodes.size(); e++) {
            NavItem item = new NavItem();
            item.id = episodes.get(e).id;
            item.title = episodes.get(e).title;
            item.href = placeOf(place.show.slug, place.season, e + 1).href();
            items.add(item);
        }
        return new Gson().toJson(items);
    }

    private String searchJson() {
        List<SearchItem> items = new ArrayList<>();
        for (Show show : catalogue.shows) {
            SearchItem item = new SearchItem();
            item.title = show.title;
            item.url = "/show/" + show.slug;
            items.add(item);
        }
        return new Gson().toJson(items);
    }
}
