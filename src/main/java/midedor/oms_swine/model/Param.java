package midedor.oms_swine.model;

/**
 * One station parameter: the name is the placeholder replaced in a path, the value may hold
 * several comma-separated values.
 */
public class Param {
    private String paramName;
    private String paramValue;

    public Param(String paramName, String paramValue) {
        this.paramName = paramName;
        this.paramValue = paramValue;
    }

    public String getParamName() {
        return paramName;
    }

    public String getParamValue() {
        return paramValue;
    }
}
