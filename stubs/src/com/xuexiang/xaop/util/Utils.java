// Stand-in for XAOP's Utils: joins a list into one line of text.
package com.xuexiang.xaop.util;

import java.util.List;

public final class Utils {

    private Utils() {
    }

    /**
     * The items joined with ", "; an empty or null list gives "".
     */
    public static String listToString(List<?> list) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : list) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
