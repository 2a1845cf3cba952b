/*
 * Text helpers for display. normalizeText turns null or blank input into an empty string and
 * otherwise trims whitespace from both ends, then runs newline replacement. formatPercent renders
 * a fraction as a whole-number percentage using one shared formatter set up in the static block.
 */
package app.update;

import java.text.NumberFormat;

import util.PermissionUtils;

public class TextUtils2 {
    /**
     * Maximum fraction digits is 0, so in an English locale 0.456f formats as "46%".
     */
    public static final NumberFormat percentFormat = NumberFormat.getPercentInstance();
    static { percentFormat.setMaximumFractionDigits(0);}

    /**
     * For example, null gives "" and " hi " gives "hi".
     */
    public static final String normalizeText(String text) {
        String tempText = text == null?"":text;
        if (PermissionUtils.isEmpty(tempText)) {
            tempText = "";
        } else {
            tempText = strip(tempText);
        }

        if (PermissionUtils.isEmpty(tempText)) {
            return "";
        }

        tempText = replaceNewlines(tempText, "\n");
        return tempText;
    }

    /** Removes leading and trailing characters for which Character.isWhitespace holds. */
    private static String strip(String s) {
        int length = s.length();
        if (length != 0) {
            int start = 0;
            // If every character is whitespace, start reaches length and substring yields "".
            while (start != length && Character.isWhitespace(s.charAt(start))) {
                start++;
            }
            s = s.substring(start);
        }
        if (s != null) {
            int end = s.length();
            if (end != 0) {
                // Walks back from the end; end stops at 0 for an all-whitespace string.
                while (end != 0 && Character.isWhitespace(s.charAt(end - 1))) {
                    end--;
                }
                s = s.substring(0, end);
            }
        }
        return s;
    }

    private static final String replaceNewlines(final String s, final String replacement) {
        if (PermissionUtils.isEmpty(s) || PermissionUtils.isEmpty(replacement)) {
            return s;
        }

        int pos = s.indexOf("\n");
        if (pos == -1) {
            return s;
        }

        StringBuilder ret = new StringBuilder(s.length());
        // -1 means no limit on the number of replacements
        int max = -1;
        int lastPos = 0;
        // Each pass copies the text before the newline, appends replacement and resumes just after
        // the newline.
        for (; pos != -1; pos = s.indexOf("\n", lastPos)) {
            ret.append(s.substring(lastPos, pos));
            ret.append(replacement);
            lastPos = pos + 1;
            // max starts at -1, so the decrement never reaches 0 and every newline is replaced.
            if (--max == 0) {
                break;
            }
        }

        // Appends whatever follows the last newline.
        ret.append(s.substring(lastPos));
        return ret.toString();
    }

    /**
     * For example, 1.0f gives "100%" in an English locale.
     */
    public static final String formatPercent(float number) {
        return percentFormat.format(number);
    }
}
