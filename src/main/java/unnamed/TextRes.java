/*
 * Loads the text resource once, on the first call to any getter, into a static string array and a
 * one-character length class. Every public method calls load first, so after that each answers
 * from the cached data. Bytes are decoded as UTF-8, and any failure, a missing resource or an
 * empty file included, surfaces as a RuntimeException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The program's strings, from the resource /text.txt: its first line is the text length class
 * (S, M or L), then one string a line by id, where \n stands for a line break.
 */
public final class TextRes {

    private static String[] strings;
    private static char lengthClass;

    public static String get(int id) {
        load();
        return strings[id];
    }

    public static boolean isShort() {
        load();
        return lengthClass == 'S';
    }

    public static boolean isMedium() {
        load();
        return lengthClass == 'M';
    }

    public static boolean isLong() {
        load();
        return lengthClass == 'L';
    }

    private static void load() {
        if (strings != null) {
            return;
        }
        try {
            InputStream in = TextRes.class.getResourceAsStream("/text.txt");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // Reads byte by byte to the end, since the stream's length is not known beforehand.
            for (int b = in.read(); b != -1; b = in.read()) {
                data.write(b);
            }
            in.close();
            String text = new String(data.toByteArray(), "UTF-8");
            // Only the first character counts; the rest of the first line is skipped, because the
            // parse below starts after its line break.
            lengthClass = text.charAt(0);
            int count = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    count++;
                }
            }
            // One slot per line break after the first line, so a string is stored only if a line
            // break ends it; e.g. S, break, a, backslash, n, b, break holds two breaks and yields
            // one string: a, line break, b.
            strings = new String[count - 1];
            StringBuffer line = new StringBuffer();
            int id = -1;
            for (int i = text.indexOf('\n') + 1; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\n') {
                    strings[++id] = line.toString();
                    line.setLength(0);
                } else if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                    // A backslash followed by n becomes one line break and the n is skipped; any
                    // other backslash is kept as it is.
                    line.append('\n');
                    i++;
                } else {
                    line.append(c);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("cannot read /text.txt: " + e);
        }
    }
}
