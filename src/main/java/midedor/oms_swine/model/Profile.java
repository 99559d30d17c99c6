package midedor.oms_swine.model;

/**
 * One row of the profile menu; icon is a drawable resource id.
 */
public class Profile {
    private String code;
    private String name;
    private String detail;
    private int icon;

    public Profile(String code, String name, String detail, int icon) {
        this.code = code;
        this.name = name;
        this.detail = detail;
        this.icon = icon;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public int getIcon() {
        return icon;
    }
}
