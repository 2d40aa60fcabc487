/*
 * Parses text as an integer with an optional leading minus sign: decimal by default, hexadecimal
 * after 0x, 0X or #, octal after a leading 0.
 */
package com.pixplicity.htmlcompat;

public class d {

    public static final int a(CharSequence value, int defaultValue) {
        if (value == null) {
            // Only null falls back to the default; unparsable text throws from Integer.parseInt.
            return defaultValue;
        }
        String s = value.toString();
        int length = s.length();
        int radix = 10;
        int i, sign;
        // An empty string throws here, because charAt(0) runs before any length check.
        if ('-' == s.charAt(0)) {
            sign = -1;
            i = 1;
        } else {
            sign = 1;
            i = 0;
        }
        if ('0' == s.charAt(i)) {
            // A lone "0" or "-0" returns early so that charAt(i + 1) is not read past the end.
            if (i == length - 1) {
                return 0;
            }
            char c = s.charAt(i + 1);
            if ('x' == c || 'X' == c) { // check for hex
                radix = 16;
                i += 2;
            } else { // check for octal
                radix = 8;
                i++;
            }
        } else if ('#' == s.charAt(i)) {
            radix = 16;
            i++;
        }
        // For example, "-0x1F" gives sign -1, then i=3 and radix 16, parses "1F" as 31 and returns
        // -31; "010" parses "10" in base 8 and returns 8.
        return Integer.parseInt(s.substring(i), radix) * sign;
    }

}
