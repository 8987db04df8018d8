/*
 * Part of the backend stand-in: one request to a script, with its form fields, multipart parts
 * and query parameters (the app's Urdu suffix lang=urdu arrives as one more field).
 */
package backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {

    public final String script;
    public final String method;
    public final Map<String, String> fields = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    Request(String script, String method, String query, String contentType, byte[] body) throws UnsupportedEncodingException {
        this.script = script;
        this.method = method;
        if (query != null) parseForm(query);
        if (contentType != null && contentType.startsWith("multipart/")) {
            parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9), body);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    public String get(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    public boolean has(String name) {
        return fields.containsKey(name);
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    private void parseForm(String form) throws UnsupportedEncodingException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            fields.put(key, value);
        }
    }

    private void parseMultipart(String boundary, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) continue;
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            if (headers.contains("filename=")) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
