// Replacement for the broker's servers (written from the app's calls): reads the multipart body
// of the avatar upload (a "file" part and a "code" field).
package stubs.server.api;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Multipart {
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();
    final Map<String, String> fields = new HashMap<>();

    static Multipart parse(byte[] body, String boundary) {
        Multipart m = new Multipart();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = latin.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (latin.startsWith("--", start)) break;
            int next = latin.indexOf(delim, start);
            if (next < 0) break;
            String part = latin.substring(start, next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd > 0) {
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = attr(head, "name");
                String filename = attr(head, "filename");
                if (name != null) {
                    byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                    if (filename != null) {
                        m.files.put(name, bytes);
                        m.fileNames.put(name, new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    } else {
                        m.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
        return m;
    }

    private static String attr(String head, String key) {
        String k = " " + key + "=\"";
        int i = head.indexOf(k);
        if (i < 0) k = ";" + key + "=\"";
        i = head.indexOf(k);
        if (i < 0) return null;
        int e = head.indexOf('"', i + k.length());
        return e < 0 ? null : head.substring(i + k.length(), e);
    }
}
