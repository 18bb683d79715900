package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Text conversions for the request parameters. Parameters carry UTF-8 text as
 * strings with one byte in each char, so that form encoding and signing work
 * on the UTF-8 bytes.
 */
public final class TextCodec {

    private TextCodec() {
    }

    /** @return the string with each char holding one byte of its UTF-8 form */
    public static String toUtf8(String text) {
        if (text == null) {
            return "";
        }
        byte[] data = utf8(text);
        char[] chars = new char[data.length];
        for (int i = 0; i < data.length; i++) {
            chars[i] = (char) (data[i] & 0xFF);
        }
        return new String(chars);
    }

    /** @return the bytes of a parameter: chars below 256 are bytes already, others are UTF-8 encoded */
    static byte[] toBytes(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // Chars below 256 are written as single bytes, which undoes toUtf8; runs of wider
            // chars are UTF-8 encoded. A plain é given here becomes the single byte E9.
            if (c < 0x100) {
                out.write(c);
                i++;
            } else {
                int end = i;
                while (end < text.length() && text.charAt(end) >= 0x100) {
                    end++;
                }
                byte[] data = utf8(text.substring(i, end));
                out.write(data, 0, data.length);
                i = end;
            }
        }
        return out.toByteArray();
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (Exception e) {
            // Falls back to the platform's default encoding if UTF-8 is not supported.
            return text.getBytes();
        }
    }
}
