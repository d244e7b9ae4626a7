/*
 * Static helpers that turn text and bytes into one another: they decode runs of backslash-x hex
 * escapes back into UTF-8 text, render bytes as hex, test byte arrays for all-zero or control
 * content, and pull labelled values out of comma-separated or iwconfig-style reports.
 * iwconfigParse relies on the private substring helper, which cuts out the text between two
 * markers, to build a small HTML summary. The methods keep no state, so they can be called in any
 * order.
 */
package com.dalrevex.sdk.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class StringUtils {
    /**
     * 将报文里面的UTF8码还原成中文
     *
     * @param oldStr 需要还原的字符串
     * @return 还原后的字符串
     */
    public static String converUTF8ToString(String oldStr) {
        // Each pass decodes the first run of backslash-x escapes and replaces every identical run.
        String newStr = oldStr;
        String containStr = "";
        while (isContains(newStr)) {
            // The run is every escape of backslash-x plus two hex digits in a row, whole UTF-8
            // sequences of any length: "\xE4\xB8\xAD" becomes "E4B8AD".
            containStr = newStr.substring(newStr.indexOf("\\x")).replaceFirst("(?s)^((\\\\x\\p{XDigit}{2})+).*", "$1");
            // String.replace swaps every occurrence, so any later run with the same bytes is
            // decoded in the same pass, and the loop ends once no backslash-x text is left.
            newStr = newStr.replace(containStr, convertUTF8ToString(containStr.replace("\\x", "")));
        }
        return newStr;
    }

    /**
     * 判断一个字符串里面是否含有UTF8码
     *
     * @param str 需要判断的字符串
     * @return true--表示含有；false--表示不含
     */
    public static boolean isContains(String str) {
        // Only the two characters backslash and x are sought; hex digits need not follow them.
        if (str.contains("\\x")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将UTF8的编码转成中文
     *
     * @param utf8Str 字符串
     * @return 编码
     */
    public static String convertUTF8ToString(String utf8Str) {
        if (utf8Str != null && !utf8Str.equals("")) {
            try {
                // Each pair of characters becomes one byte, so "E4B8AD" gives three bytes;
                // upper-casing does not change what parseInt reads with radix 16.
                utf8Str = utf8Str.toUpperCase();
                int i = utf8Str.length();
                int j = 0;
                int location = 0;
                // The array holds length / 2 bytes, so with an odd length such as 7 only 3 bytes
                // are filled and the last character is never read.
                byte[] bytes = new byte[i / 2];
                for (location = 0; location < i / 2; location++) {
                    String hexPair = utf8Str.substring(j, j + 2);
                    j += 2;
                    // Two hex digits parse to 0..255 and the cast keeps the low eight bits, so
                    // "E4" becomes the byte -28; a non-hex pair throws NumberFormatException,
                    // which this catch does not handle.
                    bytes[location] = (byte) Integer.parseInt(hexPair, 16);
                }
                // location has reached length / 2 here, so the whole array is decoded; malformed
                // UTF-8 sequences come out as replacement characters.
                return new String(bytes, 0, location, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Every Java platform must support UTF-8, so this path would return the
                // upper-cased hex rather than text.
                return utf8Str;
            }
        } else
            return null;
    }

    /**
     * 将字节数组转换为String
     *
     * @param bytes 字节数组
     * @return String
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // An array whose bytes are all zero also yields an empty string.
        if (bytesIsEmpty(bytes)) {
            return "";
        }
        // The platform default charset is used, and zero bytes mixed with other data stay as NUL
        // characters.
        return new String(bytes);
    }

    /**
     * 判断字节数组是否为空
     *
     * @param bytes 被判断的字节数组
     * @return 是否为空
     */
    public static boolean bytesIsEmpty(byte[] bytes) {
        //判断为空，做处理，不需要再去遍历了
        if (bytes == null || bytes.length == 0) {
            return true;
        }
        int count = 0;
        // Counts zero bytes; the array is empty only when every byte is zero, and one non-zero
        // byte anywhere gives false.
        for (byte b : bytes) {
            if (b == 0) {
                count++;
            }
        }
        if (count == bytes.length) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * bytes转换成为16进制字符串
     *
     * @param src
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input gives null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns -1 into 255, giving "ff" rather than eight f's; values below
            // 16 get a leading 0, so 10 becomes "0a", and the output is lower-case with no
            // separators.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Both getProperty methods return a plain newline, whatever the platform.
     */
    public static String getProperty() {
        return "\n";
    }

    public static String getProperty1() {
        return "\n";
    }

    public static String getSpeedValue(String str) {
        if (TextUtils.isEmpty(str)) {
            return "0 Mbps";
        }
        // Keeps what follows the first colon: "Speed:100 Mbps" gives "100 Mbps"; with no colon
        // indexOf is -1 and the whole string comes back.
        str = str.substring(str.indexOf(":") + 1);
        return str;
    }

    public static String getValue(String packet, String value) {
        if (TextUtils.isEmpty(packet))
            return "";
        String[] packets = packet.split(",");
        for (String temp : packets) {
            // The first item that contains value anywhere wins, not only as its key: "a:1,b:2"
            // with "b" gives "2".
            if (temp.contains(value))
                return temp.substring(temp.indexOf(":") + 1);
        }
        return "";
    }

    /**
     * iwconfig 解析
     */
    public static String iwconfigParse(String packet) {
        StringBuilder builder = new StringBuilder();
        // Nothing is produced unless ESSID appears; each value is the text between its own marker
        // and the name of the field that follows it.
        if (packet.contains("ESSID")) {
            builder.append("<strong>");
            builder.append("ESSID:").append(substring(packet, "ESSID:", "Nickname"));
            builder.append("</strong><br>");
            if (packet.contains("IEEE")) {
                // The protocol text runs from the first whitespace-separated word of the report up
                // to ESSID, so "wlan0 IEEE 802.11 ESSID:x" gives "IEEE 802.11".
                builder.append("协议:").append(substring(packet, packet.trim().split("\\s+")[0], "ESSID"));
                builder.append("<br>");
            }
            if (packet.contains("Frequency")) {
                builder.append("频率：").append(substring(packet, "Frequency:", "Access Point"));
                builder.append("<br>");
            }
            if (packet.contains("Bit Rate")) {
                builder.append("速率：").append(substring(packet, "Bit Rate:", "Sensitivity"));
                builder.append("<br>");
            }
            if (packet.contains("Signal level")) {
                // This field uses an equals sign, not a colon, after its label.
                builder.append("信号强度：").append(substring(packet, "Signal level=", "Noise"));
                builder.append("<br>");
            }
            if (packet.contains("Access Point")) {
                builder.append("MAC地址：").append(substring(packet, "Access Point: ", "Bit Rate"));
                builder.append("<br>");
            }
        }
        return builder.toString().trim();
    }

    private static String substring(String packet, String start, String end) {
        if (TextUtils.isEmpty(packet) || TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return "";
        }
        // Only the first occurrence of each marker is used; when end is absent (-1) or lies before
        // the start text, the result is empty.
        int startRow = packet.indexOf(start) + start.length();
        int endRow = packet.indexOf(end);
        if (startRow > endRow)
            return "";
        return packet.substring(startRow, endRow).trim();
    }

    /**
     * 判断是否为十六进制数据
     */
    public static boolean isHexData(byte[] bytes) {
        boolean isHex = false;
        for (byte b : bytes) {
            // && binds tighter than ||, so a byte counts when it is below 0x25 and is not CR or
            // LF; bytes from 0x80 up are negative in Java and so fall under b < 0x25, and an empty
            // array gives false.
            if (b < 0x25 && b != 0x0d && b != 0x0a || b > 127) {
                isHex = true;
                break;
            }
        }
        return isHex;
    }

    /**
     * 字符串转16进制
     *
     * @param strPart
     * @return
     */
    public static String str2HexStr(String strPart) {
        String hexString = "0123456789ABCDEF";
        char[] hexChars = hexString.toCharArray();
        StringBuilder sb = new StringBuilder("");
        // getBytes uses the platform default charset, so a non-ASCII character can give several
        // bytes.
        byte[] bytes = strPart.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            int n;
            // High nibble then low nibble, in upper case, with a space after each byte and the
            // trailing space trimmed: "AB" gives "41 42".
            n = (bytes[i] & 0xF0) >> 4;
            sb.append(hexChars[n]);
            n = bytes[i] & 0x0F;
            sb.append(hexChars[n]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }
}
