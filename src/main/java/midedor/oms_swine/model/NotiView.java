/*
 * Carries what one notification item shows: plant and program codes and names, the message text, a
 * creation Date, an icon int and, from the second constructor, a title, a subtitle and a
 * millisecond timestamp. It is a plain object with getters only and is not Parcelable.
 */
package midedor.oms_swine.model;

import java.util.Date;

public class NotiView {
    private String plantCode;
    private String plantNameEng;
    private String plantNameLoc;
    private String plantName;
    private String programCode;
    private String programNameEng;
    private String programNameLoc;
    private String programName;
    private String text;
    private Date createDate;
    private int icon;
    private String title;

    private String subTitle;
    /**
     * Milliseconds since the epoch, copied from createDate once, so later changes to that Date
     * object do not show here; it stays 0 when the first constructor is used.
     */
    private long rawCreateDate;

    /**
     * Fills the English, local and display variants of both names, and leaves title and subTitle
     * null and rawCreateDate 0.
     */
    public NotiView(String plantCode, String plantNameEng, String plantNameLoc, String plantName, String programCode,
                    String programNameEng, String programNameLoc, String programName, String text, Date createDate, int icon) {
        this.plantCode = plantCode;
        this.plantNameEng = plantNameEng;
        this.plantNameLoc = plantNameLoc;
        this.plantName = plantName;
        this.programCode = programCode;
        this.programNameEng = programNameEng;
        this.programNameLoc = programNameLoc;
        this.programName = programName;
        this.text = text;
        this.createDate = createDate;
        this.icon = icon;
    }

    /**
     * createDate must not be null here, because getTime() is called on it; a Date at 1000 ms, for
     * example, gives a rawCreateDate of 1000. The English and local name variants stay null.
     */
    public NotiView(String plantCode, String programCode, String programName, String text, Date createDate, int icon, String title, String subTitle) {
        this.plantCode = plantCode;
        this.programCode = programCode;
        this.programName = programName;
        this.text = text;
        this.createDate = createDate;
        this.icon = icon;
        this.title = title;
        this.subTitle = subTitle;
        this.rawCreateDate = createDate.getTime();
    }

    public String getPlantCode() {
        return plantCode;
    }

    public String getPlantNameEng() {
        return plantNameEng;
    }

    public String getPlantNameLoc() {
        return plantNameLoc;
    }

    public String getPlantName() {
        return plantName;
    }

    public String getProgramCode() {
        return programCode;
    }

    public String getProgramNameEng() {
        return programNameEng;
    }

    public String getProgramNameLoc() {
        return programNameLoc;
    }

    public String getProgramName() {
        return programName;
    }

    public String getText() {
        return text;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public long getRawCreateDate() {
        return rawCreateDate;
    }
}
