/*
 * Pretty-prints a JSON string in one pass over its characters. It starts a new line after each
 * opening bracket and comma and before each closing bracket. Each new line is indented with one
 * tab per currently open level. Characters inside quoted values get the same treatment as
 * structural ones.
 */
package com.fentelin.qxkj.base.util;

public final class FormatUtil {

    public static String formatJson(String json) {
        // Null or empty input returns an empty string, never null.
        if (null == json || "".equals(json)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        char last = '\0';
        char current = '\0';
        int indent = 0;
        for (int i = 0; i < json.length(); i++) {
            last = current;
            current = json.charAt(i);
            switch (current) {
                case '{':
                case '[':
                    sb.append(current);
                    sb.append('\n');
                    indent++;
                    addIndentBlank(sb, indent);
                    break;
                case '}':
                case ']':
                    sb.append('\n');
                    // The level drops before the indent is written so the closing bracket lines up
                    // with the line that opened it: "{"a":1}" becomes "{", a line "\t"a":1", then
                    // "}".
                    indent--;
                    addIndentBlank(sb, indent);
                    sb.append(current);
                    break;
                case ',':
                    sb.append(current);
                    // A comma right after a backslash is copied with no line break; every other
                    // comma ends the line.
                    if (last != '\\') {
                        sb.append('\n');
                        addIndentBlank(sb, indent);
                    }
                    break;
                default:
                    sb.append(current);
            }
        }

        return sb.toString();
    }

    /**
     * Appends one tab per level; a level of zero or below appends nothing.
     */
    private static void addIndentBlank(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }

}
