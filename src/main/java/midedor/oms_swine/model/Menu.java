/*
 * Holds one menu entry's codes, name, path, an authentication service string and an int image
 * value, and passes them between Android components through a Parcel. A constructor sets each
 * field once, and getters are the only access afterwards. The int menuImage sits second in the
 * Parcel, between the strings, so writer and reader must both keep that slot.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Menu implements Parcelable {
    private String menuCode;
    /**
     * Stored as a plain int; nothing here checks or resolves it.
     */
    private int menuImage;
    private String menuName;
    private String moduleCode;
    private String subModuleCode;
    private String subPath;
    private String authenService;

    public Menu(String menuCode, int menuImage, String menuName, String moduleCode, String subModuleCode, String subPath, String authenService) {
        this.menuCode = menuCode;
        this.menuImage = menuImage;
        this.menuName = menuName;
        this.moduleCode = moduleCode;
        this.subModuleCode = subModuleCode;
        this.subPath = subPath;
        this.authenService = authenService;
    }

    /**
     * Reads in writeToParcel's order: menuCode, then menuImage as an int, then the five remaining
     * strings.
     */
    protected Menu(Parcel in) {
        menuCode = in.readString();
        menuImage = in.readInt();
        menuName = in.readString();
        moduleCode = in.readString();
        subModuleCode = in.readString();
        subPath = in.readString();
        authenService = in.readString();
    }

    public String getMenuCode() {
        return menuCode;
    }

    public int getMenuImage() {
        return menuImage;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public String getSubModuleCode() {
        return subModuleCode;
    }

    public String getSubPath() {
        return subPath;
    }

    public String getAuthenService() {
        return authenService;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(menuCode);
        dest.writeInt(menuImage);
        dest.writeString(menuName);
        dest.writeString(moduleCode);
        dest.writeString(subModuleCode);
        dest.writeString(subPath);
        dest.writeString(authenService);
    }

    /**
     * Android uses this CREATOR to rebuild Menu through the protected constructor; newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel in) {
            return new Menu(in);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };
}
