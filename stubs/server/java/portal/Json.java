/*
 * Part of the replacement for the games portal's server (stubs/server), used by the tests and the
 * start command. A tiny JSON reader and writer, because org.json exists only inside Android.
 * Objects read as LinkedHashMap, arrays as ArrayList, numbers as Long or Double.
 */
package portal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** Parses one JSON value. */
    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        p.ws();
        if (p.i != text.length()) throw p.error("trailing text");
        return v;
    }

    /** Writes maps, iterables, strings, numbers, booleans and null as JSON text. */
    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append(sep.equals("{") ? "{}" : "}");
        } else if (v instanceof Iterable) {
            String sep = "[";
            for (Object o : (Iterable<?>) v) {
                b.append(sep);
                write(b, o);
                sep = ",";
            }
            b.append(sep.equals("[") ? "[]" : "]");
        } else if (v == null || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            quote(b, v.toString());
        }
    }

    private static void quote(StringBuilder b, String str) {
        b.append('"');
        for (char c : str.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }

    private Object value() {
        ws();
        if (i >= s.length()) throw error("unexpected end");
        char c = s.charAt(i);
        if (c == '{' || c == '[') {
            i++;
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            char close = c == '{' ? '}' : ']';
            ws();
            if (!peek(close)) {
                do {
                    if (c == '[') {
                        l.add(value());
                    } else {
                        ws();
                        String k = string();
                        ws();
                        expect(':');
                        m.put(k, value());
                    }
                    ws();
                } while (peek(','));
                expect(close);
            }
            return c == '{' ? m : l;
        }
        if (c == '"') return string();
        for (Object literal : new Object[]{true, false, null}) {
            if (s.startsWith(String.valueOf(literal), i)) {
                i += String.valueOf(literal).length();
                return literal;
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String num = s.substring(start, i);
        if (num.isEmpty()) throw error("unexpected character");
        // Any run of these characters goes to Long or Double parsing. So forms that JSON forbids,
        // such as a leading plus sign, leading zeros or a bare trailing dot, are read as numbers
        // here.
        return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
            if (c != '\\') {
                b.append(c);
                continue;
            }
            char e = s.charAt(i++);
            int at = "nrtbf".indexOf(e);
            if (e == 'u') {
                b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                i += 4;
            } else {
                // An unknown escape such as \q yields the character itself, and raw control
                // characters are kept as they are at the append above. JSON rejects both.
                b.append(at >= 0 ? "\n\r\t\b\f".charAt(at) : e);
            }
        }
        return b.toString();
    }

    private void ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private boolean peek(char c) {
        if (i < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!peek(c)) throw error("expected '" + c + "'");
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException(what + " at " + i);
    }
}
