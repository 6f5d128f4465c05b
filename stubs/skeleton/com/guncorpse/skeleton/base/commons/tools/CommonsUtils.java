// Stand-in for the base library com.guncorpse.skeleton.base, which cannot be had here: only the
// members that this project calls.
package com.guncorpse.skeleton.base.commons.tools;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonsUtils {

    /** A date and time with no separators */
    public static final String NO_LINE_FORMAT = "yyyyMMddHHmmss";

    /** Now, as a timestamp */
    public static Timestamp getTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** The time in milliseconds formatted with the pattern */
    public static String timestamp2Date(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
