/*
 * Maps the station type letters B, S and T to enum constants and back. forValue returns T for any
 * other string and throws on null.
 */
package midedor.oms_swine.model;

enum StationType {
    B, S, T;

    public String toValue() {
        switch (this) {
            case B:
                return "B";
            case S:
                return "S";
            case T:
                return "T";
        }
        return null;
    }

    public static StationType forValue(String value) {
        if (value.equals("B"))
            return B;
        if (value.equals("S"))
            return S;
        if (value.equals("T"))
            return T;
        return T;
    }
}
