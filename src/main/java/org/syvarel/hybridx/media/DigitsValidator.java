/*
 * Reports whether a string is made only of the digits 0-9; null and empty strings give false,
 * since the pattern alone would accept empty.
 */
package org.syvarel.hybridx.media;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DigitsValidator {
    public static boolean isNumeric(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(path);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }
}
