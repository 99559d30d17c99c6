/*
 * Holds a notification body and its creation time, kept both as a String and as a Date.
 */
package midedor.oms_swine.model;

import java.util.Date;

public class NotiData {
    private String body;
    private String createDate;
    private Date createDateTime;
}
