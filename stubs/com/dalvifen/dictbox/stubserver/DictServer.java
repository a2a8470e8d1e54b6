/*
 * STAND-IN for the DictBox server behind Config.serverUrl, which is a placeholder that can't be
 * reached here. A small local HTTP server (com.sun.net.httpserver) that answers the requests the
 * app builds (DictBoxUtils.buildApiUrl: serverUrl + path + "&appid=..&applang=..&..") from the
 * files of one folder. Runs and tests start it and point Config.serverUrl at getUrl().
 *
 * Folder:
 *   langs.json              optional [{"id","english-name","native-name"}]; a language missing
 *                           here gets its names from java.util.Locale
 *   offline/<lang>/*.zip    dictionaries of a language (StarDict files at any depth); an HD one
 *   offline/<lang>/hd/*.zip goes in hd/. Each .ifo in a zip gives a dictionary id (its base
 *                           name); the first one's "bookname" is the title
 *   online/<lang>.json      online dictionaries of a language [{"title","url"}], url with __WORD__
 *   appconfig.json          the app config object; "__SERVER__" in it stands for this server
 *   more_apps.json          [{"title","bundleid","icon-url",..}]
 *   sounds/<lang>/<word>[.ext]  pronunciations
 *   anything else           served as a file by its path
 *
 * Answers:
 *   /dictboxapp/langs_have_offline_dicts.json  languages that have a zip under offline/
 *   /dictboxapp/offline_dicts.json?lang=L[&hdonly=true]
 *                                     [{"id","title","download-url"[,"dict-ids"]}] of offline/L
 *   /dictboxapp/langs_have_dicts.json          languages with a non-empty online/<id>.json
 *   /dictboxapp/online_dicts.json?lang=L       online/L.json
 *   /dictboxapp/more_apps.json                 more_apps.json
 *   /dictboxapp/appconfig_<n>.json             appconfig.json, plus what it lacks of
 *       "online-dicts" (online/<applang>.json), "db-more-apps" (more_apps.json, when
 *       rmoreapps=true), "sound_urls_and_langs" (one template per sounds/<lang> folder) and
 *       "general-sound-url-and-langs"
 *   /sounds/<lang>/<word>                      the file <word> or <word>.<ext> of sounds/<lang>
 *
 * Usage: java ... com.dalvifen.dictbox.stubserver.DictServer <folder> [port]
 */
package com.dalvifen.dictbox.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DictServer implements HttpHandler {
    final File root;
    HttpServer server;

    public DictServer(File root) {
        this.root = root;
    }

    /** Starts on the given port (0: any free one) of the loopback address; returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    /** The value for Config.serverUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());

            if (path.equals("/dictboxapp/langs_have_offline_dicts.json")) {
                sendJson(exchange, langsHaveOfflineDicts());
            } else if (path.equals("/dictboxapp/offline_dicts.json")) {
                sendJson(exchange, offlineDicts(query.get("lang"), "true".equals(query.get("hdonly")), base));
            } else if (path.equals("/dictboxapp/langs_have_dicts.json")) {
                sendJson(exchange, langsHaveOnlineDicts());
            } else if (path.equals("/dictboxapp/online_dicts.json")) {
                sendJson(exchange, onlineDicts(query.get("lang")));
            } else if (path.equals("/dictboxapp/more_apps.json")) {
                JsonElement apps = readJson(new File(root, "more_apps.json"), base);
                sendJson(exchange, apps != null ? apps : new JsonArray());
            } else if (path.matches("/dictboxapp/appconfig_\\d+\\.json")) {
                sendJson(exchange, appConfig(query, base));
            } else if (path.startsWith("/sounds/")) {
                sendFile(exchange, soundFile(path.substring("/sounds/".length())));
            } else {
                sendFile(exchange, fileInRoot(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.length() == 0)
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    // ---------------------------------------------------------------- languages and dictionaries

    JsonObject language(String id) throws IOException {
        JsonElement langs = readJson(new File(root, "langs.json"), "");
        if (langs != null && langs.isJsonArray()) {
            for (JsonElement lang : langs.getAsJsonArray()) {
                if (lang.getAsJsonObject().get("id").getAsString().equals(id))
                    return lang.getAsJsonObject();
            }
        }
        Locale locale = new Locale(id);
        JsonObject lang = new JsonObject();
        lang.addProperty("id", id);
        lang.addProperty("english-name", locale.getDisplayLanguage(Locale.ENGLISH));
        lang.addProperty("native-name", locale.getDisplayLanguage(locale));
        return lang;
    }

    /** Language ids in the order of langs.json, then the other folder names sorted. */
    List<String> languageIds(String[] folderNames) throws IOException {
        List<String> ids = new ArrayList<String>();
        JsonElement langs = readJson(new File(root, "langs.json"), "");
        if (langs != null && langs.isJsonArray()) {
            for (JsonElement lang : langs.getAsJsonArray())
                ids.add(lang.getAsJsonObject().get("id").getAsString());
        }
        if (folderNames != null) {
            Arrays.sort(folderNames);
            for (String name : folderNames) {
                if (!ids.contains(name))
                    ids.add(name);
            }
        }
        return ids;
    }

    JsonArray langsHaveOfflineDicts() throws IOException {
        JsonArray result = new JsonArray();
        for (String id : languageIds(new File(root, "offline").list())) {
            if (dictZips(id, false).size() > 0)
                result.add(language(id));
        }
        return result;
    }

    JsonArray langsHaveOnlineDicts() throws IOException {
        String[] files = new File(root, "online").list();
        List<String> names = new ArrayList<String>();
        for (String file : files != null ? files : new String[0]) {
            if (file.endsWith(".json"))
                names.add(file.substring(0, file.length() - ".json".length()));
        }
        JsonArray result = new JsonArray();
        for (String id : languageIds(names.toArray(new String[0]))) {
            if (onlineDicts(id).size() > 0)
                result.add(language(id));
        }
        return result;
    }

    JsonArray onlineDicts(String lang) throws IOException {
        if (lang == null || !isPlainName(lang))
            return new JsonArray();
        JsonElement dicts = readJson(new File(root, "online/" + lang + ".json"), "");
        return dicts != null && dicts.isJsonArray() ? dicts.getAsJsonArray() : new JsonArray();
    }

    /** The zips of offline/<lang> (and of its hd/ folder), or only the HD ones. */
    List<File> dictZips(String lang, boolean hdOnly) {
        List<File> zips = new ArrayList<File>();
        if (lang == null || !isPlainName(lang))
            return zips;
        File folder = new File(root, "offline/" + lang);
        if (!hdOnly)
            zips.addAll(zipsIn(folder));
        zips.addAll(zipsIn(new File(folder, "hd")));
        return zips;
    }

    static List<File> zipsIn(File folder) {
        List<File> zips = new ArrayList<File>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".zip"))
                    zips.add(file);
            }
        }
        return zips;
    }

    JsonArray offlineDicts(String lang, boolean hdOnly, String base) throws IOException {
        JsonArray result = new JsonArray();
        for (File zip : dictZips(lang, hdOnly)) {
            List<String> ids = new ArrayList<String>();
            String title = null;
            try (ZipFile zipFile = new ZipFile(zip)) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = new File(entry.getName()).getName();
                    if (entry.isDirectory() || !name.endsWith(".ifo") || name.startsWith("."))
                        continue;
                    ids.add(name.substring(0, name.length() - ".ifo".length()));
                    if (title == null)
                        title = ifoValue(zipFile, entry, "bookname");
                }
            }
            String zipBase = zip.getName().substring(0, zip.getName().length() - ".zip".length());
            if (ids.isEmpty())
                ids.add(zipBase);
            String relative = root.toURI().relativize(zip.toURI()).getPath();

            JsonObject dict = new JsonObject();
            dict.addProperty("id", ids.get(0));
            dict.addProperty("title", title != null ? title : zipBase);
            dict.addProperty("download-url", base + "/" + relative);
            if (ids.size() > 1) {
                JsonArray dictIds = new JsonArray();
                for (String id : ids)
                    dictIds.add(id);
                dict.add("dict-ids", dictIds);
            }
            result.add(dict);
        }
        return result;
    }

    static String ifoValue(ZipFile zipFile, ZipEntry entry, String key) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                zipFile.getInputStream(entry), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key + "="))
                    return line.substring(key.length() + 1).trim();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- app config and sounds

    JsonObject appConfig(Map<String, String> query, String base) throws IOException {
        JsonElement read = readJson(new File(root, "appconfig.json"), base);
        JsonObject config = read != null && read.isJsonObject() ? read.getAsJsonObject() : new JsonObject();

        if (!config.has("online-dicts") && query.get("applang") != null) {
            JsonArray dicts = onlineDicts(query.get("applang"));
            if (dicts.size() > 0)
                config.add("online-dicts", dicts);
        }
        if (!config.has("db-more-apps") && "true".equals(query.get("rmoreapps"))) {
            JsonElement apps = readJson(new File(root, "more_apps.json"), base);
            if (apps != null)
                config.add("db-more-apps", apps);
        }
        String[] soundLangs = new File(root, "sounds").list();
        if (soundLangs != null && soundLangs.length > 0) {
            if (!config.has("sound_urls_and_langs")) {
                JsonObject perLang = new JsonObject();
                Arrays.sort(soundLangs);
                for (String lang : soundLangs) {
                    JsonArray urls = new JsonArray();
                    urls.add(base + "/sounds/" + lang + "/__WORD__");
                    perLang.add(lang, urls);
                }
                config.add("sound_urls_and_langs", perLang);
            }
            if (!config.has("general-sound-url-and-langs")) {
                JsonObject general = new JsonObject();
                general.addProperty("url", base + "/sounds/__LANG__/__WORD__");
                config.add("general-sound-url-and-langs", general);
            }
        }
        return config;
    }

    /** sounds/<lang>/<word>, or the first file named <word>.<ext> there. */
    File soundFile(String langAndWord) {
        int slash = langAndWord.indexOf('/');
        if (slash < 0)
            return null;
        String lang = langAndWord.substring(0, slash);
        String word = langAndWord.substring(slash + 1);
        if (!isPlainName(lang) || !isPlainName(word))
            return null;
        File folder = new File(root, "sounds/" + lang);
        File exact = new File(folder, word);
        if (exact.isFile())
            return exact;
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith(word + ".")
                        && file.getName().indexOf('.', word.length() + 1) < 0)
                    return file;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- files

    static boolean isPlainName(String name) {
        return name.length() > 0 && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /** The file at the request path, never outside the folder. */
    File fileInRoot(String path) throws IOException {
        File file = new File(root, path);
        String rootPath = root.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(rootPath) || !file.isFile())
            return null;
        return file;
    }

    /** The JSON of a file, "__SERVER__" in it replaced by base; null when there is no file. */
    static JsonElement readJson(File file, String base) throws IOException {
        if (!file.isFile())
            return null;
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("__SERVER__", base));
    }

    static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName().toLowerCase(Locale.US);
        String type = "application/octet-stream";
        if (name.endsWith(".json"))
            type = "application/json; charset=utf-8";
        else if (name.endsWith(".zip"))
            type = "application/zip";
        else if (name.endsWith(".mp3"))
            type = "audio/mpeg";
        else if (name.endsWith(".wav"))
            type = "audio/wav";
        else if (name.endsWith(".ogg"))
            type = "audio/ogg";
        else if (name.endsWith(".png"))
            type = "image/png";
        else if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
            type = "image/jpeg";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // -1: no body; a length of 0 would mean a chunked one
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
