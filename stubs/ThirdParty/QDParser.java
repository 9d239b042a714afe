/*
 * Stand-in for the small third-party "quick and dirty" XML push parser (stubs/).
 * It reads the Reader one character at a time and keeps no buffer of its own, so a
 * handler may read characters straight from the same Reader inside startElement and
 * parsing goes on after them. <?xml ?>, comments and DOCTYPE are skipped; <X/> gives
 * startElement then endElement; attribute values are unquoted and entities decoded;
 * text between tags is decoded and CDATA is given as text. What the handler throws
 * comes out unchanged.
 */
package ThirdParty;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class QDParser {

    public static void parse(DocHandler doc, Reader r) throws Exception {
        doc.startDocument();
        StringBuilder text = new StringBuilder();
        int c;
        while ((c = r.read()) != -1) {
            if (c != '<') {
                text.append((char) c);
                continue;
            }
            c = next(r);
            if (c == '!') {
                String start = readUntil(r, "", 2);
                if (start.equals("--")) {
                    readUntil(r, "-->", -1);
                } else if (start.equals("[C")) {
                    readUntil(r, "DATA[", -1);
                    String data = readUntil(r, "]]>", -1);
                    text.append(data, 0, data.length() - 3);
                } else {
                    skipDeclaration(r);
                }
                continue;
            }
            flushText(doc, text);
            if (c == '?') {
                readUntil(r, "?>", -1);
            } else if (c == '/') {
                String tag = readUntil(r, ">", -1);
                doc.endElement(tag.substring(0, tag.length() - 1).trim());
            } else {
                readElement(doc, r, c);
            }
        }
        flushText(doc, text);
        doc.endDocument();
    }

    private static void flushText(DocHandler doc, StringBuilder text) throws Exception {
        if (text.toString().trim().length() > 0) {
            doc.text(decode(text.toString()));
        }
        text.setLength(0);
    }

    /** Reads the name and attributes after '<', up to '>' or '/>'. */
    private static void readElement(DocHandler doc, Reader r, int c) throws Exception {
        StringBuilder name = new StringBuilder();
        while (c != '>' && c != '/' && !Character.isWhitespace(c)) {
            name.append((char) c);
            c = next(r);
        }
        Map<String, String> attributes = new HashMap<String, String>();
        while (true) {
            while (Character.isWhitespace(c)) {
                c = next(r);
            }
            if (c == '>' || c == '/') {
                break;
            }
            StringBuilder key = new StringBuilder();
            while (c != '=' && c != '>' && c != '/' && !Character.isWhitespace(c)) {
                key.append((char) c);
                c = next(r);
            }
            while (Character.isWhitespace(c)) {
                c = next(r);
            }
            String value = "";
            if (c == '=') {
                c = next(r);
                while (Character.isWhitespace(c)) {
                    c = next(r);
                }
                if (c == '"' || c == '\'') {
                    String quoted = readUntil(r, String.valueOf((char) c), -1);
                    value = decode(quoted.substring(0, quoted.length() - 1));
                    c = next(r);
                } else {
                    StringBuilder bare = new StringBuilder();
                    while (c != '>' && c != '/' && !Character.isWhitespace(c)) {
                        bare.append((char) c);
                        c = next(r);
                    }
                    value = decode(bare.toString());
                }
            }
            attributes.put(key.toString(), value);
        }
        boolean empty = c == '/';
        if (empty) {
            readUntil(r, ">", -1);
        }
        doc.startElement(name.toString(), attributes);
        if (empty) {
            doc.endElement(name.toString());
        }
    }

    /** Skips a DOCTYPE or other declaration, with any internal subset in brackets. */
    private static void skipDeclaration(Reader r) throws IOException {
        int depth = 0;
        int c;
        while ((c = next(r)) != '>' || depth > 0) {
            if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            }
        }
    }

    /**
     * Reads up to and including the end string, or count characters when count is not -1,
     * and returns what was read.
     */
    private static String readUntil(Reader r, String end, int count) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (count < 0 ? sb.length() < end.length() || !sb.toString().endsWith(end) : sb.length() < count) {
            sb.append((char) next(r));
        }
        return sb.toString();
    }

    private static int next(Reader r) throws IOException {
        int c = r.read();
        if (c == -1) {
            throw new IOException("unexpected end of XML");
        }
        return c;
    }

    private static String decode(String s) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = s.indexOf(';', i);
            if (c != '&' || semi < 0) {
                sb.append(c);
                i++;
                continue;
            }
            String entity = s.substring(i + 1, semi);
            if (entity.equals("lt")) {
                sb.append('<');
            } else if (entity.equals("gt")) {
                sb.append('>');
            } else if (entity.equals("amp")) {
                sb.append('&');
            } else if (entity.equals("quot")) {
                sb.append('"');
            } else if (entity.equals("apos")) {
                sb.append('\'');
            } else if (entity.startsWith("#x")) {
                sb.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
            } else if (entity.startsWith("#")) {
                sb.appendCodePoint(Integer.parseInt(entity.substring(1)));
            } else {
                sb.append('&').append(entity).append(';');
            }
            i = semi + 1;
        }
        return sb.toString();
    }
}
