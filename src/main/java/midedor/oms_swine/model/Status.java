/*
 * Gives each status a severity number (CRITICAL 3, WARNING 2, NORMAL 1) and parses only the exact
 * upper-case names. forValue throws IOException for any other string and NullPointerException on
 * null.
 */
package midedor.oms_swine.model;

import java.io.IOException;

public enum Status {
    CRITICAL, NORMAL, WARNING;

    public int toValue() {
        switch (this) {
            case CRITICAL: return 3;
            case WARNING: return 2;
            case NORMAL: return 1;
        }
        return 0;
    }

    public static Status forValue(String value) throws IOException {
        if (value.equals("CRITICAL")) return CRITICAL;
        if (value.equals("NORMAL")) return NORMAL;
        if (value.equals("WARNING")) return WARNING;
        throw new IOException("Cannot deserialize Status");
    }
}
