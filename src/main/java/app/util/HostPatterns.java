package app.util;

import java.util.regex.Pattern;

/** Host name patterns. */
public final class HostPatterns {
    /** An IPv6 literal (has a colon) or an IPv4 literal (digits and dots). */
    public static final Pattern PATTERN = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    private HostPatterns() {
    }
}
