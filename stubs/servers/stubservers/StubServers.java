/*
 * Stand-in for the translation, speech and Word of the Day servers that the app calls, which can't
 * be had here: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with the build's self-signed
 * certificate for translate.google.com (the test JVM's trust store). stubs/hosts points the app's
 * host names here. Every answer is computed from the request:
 *   /translate_a/t?sl=&tl=&text=  word by word from glossary.tsv, in the JSON shape that
 *                                 HandleTranslation reads
 *   /translate_tts?tl=&q=         a short WAV made from the text (a plain stand-in for speech)
 *   /wotd?lang=&date=             the <words> XML of WotdXMLHandler, picked by date from wotd.tsv
 */
package stubservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {
    private static final String DIR = "stubs/servers/";

    private static HttpServer http;
    private static HttpsServer https;

    /** English word to its Korean row, Korean word to its English row: {translation, romanization, part of speech, alternatives}. */
    private static final Map<String, Map<String, String[]>> glossaries = new HashMap<>();

    /** Language to its words: {word, word type, translation, phrase, English phrase}. */
    private static final Map<String, List<String[]>> words = new HashMap<>();

    /** Every request so far, its query decoded, such as "/wotd?lang=ko&date=12-15-2026". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        if (glossaries.isEmpty()) {
            loadData();
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", StubServers::handle);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", StubServers::handle);
        https.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    private static void loadData() throws IOException {
        Map<String, String[]> enKo = new HashMap<>();
        Map<String, String[]> koEn = new HashMap<>();
        for (String[] row : rows("glossary.tsv")) {
            enKo.put(row[0], new String[] { row[1], row[2], row[3], row[4] });
            koEn.put(row[1], new String[] { row[0], null, row[3], row[0] });
        }
        glossaries.put("en-ko", enKo);
        glossaries.put("ko-en", koEn);
        for (String[] row : rows("wotd.tsv")) {
            words.computeIfAbsent(row[0], lang -> new ArrayList<>())
                    .add(new String[] { row[1], row[2], row[3], row[4], row[5] });
        }
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DIR + file), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(path + "?" + URLDecoder.decode(String.valueOf(rawQuery), StandardCharsets.UTF_8));
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        String type;
        byte[] body;
        if (path.equals("/translate_a/t")) {
            type = "application/json; charset=UTF-8";
            body = translate(query.get("sl"), query.get("tl"), query.getOrDefault("text", ""))
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/translate_tts")) {
            type = "audio/wav";
            body = speech(query.getOrDefault("q", ""));
        } else if (path.equals("/wotd") && words.containsKey(query.get("lang"))) {
            type = "text/xml; charset=UTF-8";
            body = wordOfTheDay(query.get("lang"), query.get("date")).getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            type = "text/plain";
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * [[segment per word: [translation, word, romanization]], [[part of speech, [alternatives]]]
     * for a single known word, source language, ["suggestion"] when a word is one edit away from a
     * glossary word, source language]. HandleTranslation never reads the last element.
     */
    private static String translate(String from, String to, String text) {
        // Unlike the real service, which translates sentences, a word missing from the glossary
        // comes back as itself. A language pair with no glossary echoes the whole text.
        Map<String, String[]> glossary = glossaries.getOrDefault(from + "-" + to, new HashMap<>());
        String[] tokens = text.trim().split("\\s+");
        StringBuilder json = new StringBuilder("[[");
        StringBuilder suggestion = new StringBuilder();
        boolean corrected = false;
        for (int i = 0; i < tokens.length; i++) {
            String[] row = glossary.get(tokens[i].toLowerCase());
            json.append(i > 0 ? "," : "").append('[')
                    .append(quote(row == null ? tokens[i] : row[0])).append(',')
                    .append(quote(tokens[i])).append(',')
                    .append(quote(row == null ? null : row[1])).append(']');
            String near = row == null ? nearWord(glossary, tokens[i].toLowerCase()) : null;
            corrected |= near != null;
            suggestion.append(i > 0 ? " " : "").append(near == null ? tokens[i] : "<b><i>" + near + "</i></b>");
        }
        json.append("]");
        String[] single = tokens.length == 1 ? glossary.get(tokens[0].toLowerCase()) : null;
        if (single != null) {
            json.append(",[[").append(quote(single[2])).append(",[")
                    .append(Arrays.stream(single[3].split(",")).map(StubServers::quote).collect(Collectors.joining(",")))
                    .append("]]]");
        }
        json.append(',').append(quote(from));
        if (corrected) {
            json.append(",[").append(quote(suggestion.toString())).append(',')
                    .append(quote(suggestion.toString().replaceAll("</?[bi]>", ""))).append(']');
        }
        return json.append(',').append(quote(from)).append(']').toString();
    }

    /** A glossary word one insertion, deletion or substitution away from word, or null. */
    private static String nearWord(Map<String, String[]> glossary, String word) {
        for (String candidate : glossary.keySet()) {
            if (Math.abs(candidate.length() - word.length()) <= 1) {
                int same = 0;
                while (same < candidate.length() && same < word.length()
                        && candidate.charAt(same) == word.charAt(same)) {
                    same++;
                }
                // Past the first difference, the rests match once its character is dropped from
                // the longer word, or from both where the lengths are equal.
                String candidateRest = candidate.substring(Math.min(candidate.length(),
                        same + (candidate.length() >= word.length() ? 1 : 0)));
                String wordRest = word.substring(Math.min(word.length(),
                        same + (word.length() >= candidate.length() ? 1 : 0)));
                if (candidateRest.equals(wordRest)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static String quote(String text) {
        if (text == null) {
            return "null";
        }
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** 16-bit mono PCM at 8 kHz: a 40 ms tone for each character, its pitch from the character. */
    private static byte[] speech(String text) {
        int rate = 8000;
        int perChar = rate / 25;
        ByteBuffer samples = ByteBuffer.allocate(text.length() * perChar * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (char c : text.toCharArray()) {
            double frequency = 200 + (c % 32) * 25;
            for (int i = 0; i < perChar; i++) {
                samples.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 8000));
            }
        }
        ByteBuffer wav = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples.capacity())
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples.capacity());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(wav.array());
        out.writeBytes(samples.array());
        return out.toByteArray();
    }

    /** The word of the language's list at the date's day number modulo the list's length. */
    public static String wordOfTheDay(String lang, String date) {
        List<String[]> list = words.get(lang);
        long day = LocalDate.parse(date, DateTimeFormatter.ofPattern("MM-dd-yyyy")).toEpochDay();
        // Any date maps onto the list, which repeats every list.size() days, so past and future
        // dates always find a word.
        String[] word = list.get((int) Math.floorMod(day, (long) list.size()));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><words><date>" + date + "</date><wordtype>"
                + escape(word[1]) + "</wordtype><word>" + escape(word[0]) + "</word><translation>"
                + escape(word[2]) + "</translation><fnphrase>" + escape(word[3]) + "</fnphrase><enphrase>"
                + escape(word[4]) + "</enphrase></words>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
