/*
 * Holds one row of a stock analytics report, keyed by plant, channel, warehouse type, product
 * category, aging range and two product groups, with quantity, weight, target and sequence
 * figures. Rows can nest: several constructors take a subList of further Analytic rows, so a
 * report is built as a tree. In that tree, parent rows carry grouping keys and leaf rows carry the
 * stock numbers. Each constructor fills only its own subset of fields and leaves the rest at null
 * or zero, so a reader must know which constructor built an object. The whole tree moves between
 * Android components through Parcelable, with reading and writing kept in the same field order.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Analytic implements Parcelable {
    /**
     * Each code sits beside its English, local and plain display names; most constructors fill
     * only the plain name, while the Eng and Loc variants are set only by the two longest
     * constructors or by unparcelling.
     */
    private String plantCode
            , plantName
            , reportName
            , channelCode, channelNameEng, channelNameLoc, channelName
            , warehouseType
            , productCategory, productCategoryName
            , agingCondition//^回家率:A~B
            , productGroup1, productGroup1NameEng, productGroup1NameLoc, productGroup1Name // 小豬(仔豬)大小 //大小豬別
            , productGroup2, productGroup2NameEng, productGroup2NameLoc, productGroup2Name // 緊迫等級
            , locationCode, locationNameEng, locationNameLoc, locationName //庫區
            ;

    /**
     * startAging and endAging bound the range that agingCondition describes as text; every
     * constructor that takes one of them takes both.
     */
    private int  startAging //^回家率:A~B
            , endAging //^回家率:A~B
            , stockQty //數量
            , stockTarget //目標
            , seq //項目序號
            ;
    /**
     * stockWgh0 is set only by the constructors whose last argument is stockWgh0; every other row
     * keeps 0.0.
     */
    private double stockWgh0 //重量
            , stockWgh; //重量
    /**
     * Child rows for nested reports; null unless a list-taking constructor or setSubList supplied
     * one, and held by reference rather than copied.
     */
    private List<Analytic> subList;


    /**
     * Full detail row for a plant and channel covering category, aging, both product groups and
     * stock figures; location fields and stockWgh0 stay unset and subList stays null.
     */
    public Analytic(String plantCode, String plantName, String reportName, String channelCode, String channelNameEng, String channelNameLoc, String channelName, String warehouseType, String productCategory, String productCategoryName, int startAging, int endAging, String agingCondition, String productGroup1, String productGroup1NameEng, String productGroup1NameLoc, String productGroup1Name, String productGroup2, String productGroup2NameEng, String productGroup2NameLoc, String productGroup2Name, int stockQty, double stockWgh, int stockTarget, int seq) {
        this.plantCode = plantCode;
        this.plantName = plantName;
        this.reportName = reportName;
        this.channelCode = channelCode;
        this.channelNameEng = channelNameEng;
        this.channelNameLoc = channelNameLoc;
        this.channelName = channelName;
        this.warehouseType = warehouseType;
        this.productCategory = productCategory;
        this.productCategoryName = productCategoryName;
        this.startAging = startAging;
        this.endAging = endAging;
        this.agingCondition = agingCondition;
        this.productGroup1 = productGroup1;
        this.productGroup1NameEng = productGroup1NameEng;
        this.productGroup1NameLoc = productGroup1NameLoc;
        this.productGroup1Name = productGroup1Name;
        this.productGroup2 = productGroup2;
        this.productGroup2NameEng = productGroup2NameEng;
        this.productGroup2NameLoc = productGroup2NameLoc;
        this.productGroup2Name = productGroup2Name;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.stockTarget = stockTarget;
        this.seq = seq;
    }

    /**
     * Channel summary row with quantity, two weights and target per channel; category, aging and
     * group fields stay null or zero.
     */
    public Analytic(String plantCode, String plantName, String reportName, String channelCode, String channelName, int stockQty, double stockWgh, int stockTarget, int seq, double stockWgh0) {
        this.plantCode = plantCode;
        this.plantName = plantName;
        this.reportName = reportName;
        this.channelCode = channelCode;
        this.channelName = channelName;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.stockTarget = stockTarget;
        this.seq = seq;
        this.stockWgh0 = stockWgh0;
    }

    /**
     * Plant-level parent row whose numbers live in the children of subList; its own quantity,
     * weight and target fields remain zero.
     */
    public Analytic(String plantCode, String plantName, String reportName, List<Analytic> subList, int seq) {
        this.plantCode = plantCode;
        this.plantName = plantName;
        this.reportName = reportName;
        this.subList = subList;
        this.seq = seq;
    }

    /**
     * Row keyed by warehouse type, category and aging range, carrying quantity and weight but no
     * channel or target.
     */
    public Analytic(String plantCode, String plantName, String reportName, String warehouseType, String productCategory, int startAging, int endAging, String agingCondition, int stockQty, double stockWgh, int seq) {
        this.plantCode = plantCode;
        this.plantName = plantName;
        this.reportName = reportName;
        this.warehouseType = warehouseType;
        this.productCategory = productCategory;
        this.startAging = startAging;
        this.endAging = endAging;
        this.agingCondition = agingCondition;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.seq = seq;
    }

    /**
     * Category-level parent grouping child rows under a plant; seq is not taken here and stays 0.
     */
    public Analytic(String plantCode, String plantName, String reportName, String productCategory, List<Analytic> subList) {
        this.plantCode = plantCode;
        this.plantName = plantName;
        this.reportName = reportName;
        this.productCategory = productCategory;
        this.subList = subList;
    }

    /**
     * Aging-range parent with no plant code or name, grouping child rows for one category and one
     * range.
     */
    public Analytic(String reportName, String productCategory, int startAging, int endAging, String agingCondition, List<Analytic> subList) {
        this.reportName = reportName;
        this.productCategory = productCategory;
        this.startAging = startAging;
        this.endAging = endAging;
        this.agingCondition = agingCondition;
        this.subList = subList;
    }

    /**
     * Parent grouping child rows by first product group under a plant.
     */
    public Analytic(String plantCode, String plantName, String reportName, String productGroup1, String productGroup1Name, List<Analytic> subList) {
        this.plantCode = plantCode;
        this.plantName = plantName;
        this.reportName = reportName;
        this.productGroup1 = productGroup1;
        this.productGroup1Name = productGroup1Name;
        this.subList = subList;
    }

    /**
     * Leaf pairing a first product group with a second group and its name; the first group's name
     * is not taken, so productGroup1Name stays null.
     */
    public Analytic(String productGroup1, String productGroup2, String productGroup2Name, int stockQty, double stockWgh) {
        this.productGroup1 = productGroup1;
        this.productGroup2 = productGroup2;
        this.productGroup2Name = productGroup2Name;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
    }

    /**
     * Location-level detail row; unlike the first long constructor it takes no plantName and no
     * seq, but it does fill the four location fields.
     */
    public Analytic(String plantCode, String reportName, String channelCode, String channelNameEng, String channelNameLoc, String channelName, String warehouseType, String productCategory, String productCategoryName, int startAging, int endAging, String agingCondition, String productGroup1, String productGroup1NameEng, String productGroup1NameLoc, String productGroup1Name, String productGroup2, String productGroup2NameEng, String productGroup2NameLoc, String productGroup2Name, int stockQty, double stockWgh, int stockTarget, String locationCode, String locationNameEng, String locationNameLoc, String locationName) {
        this.plantCode = plantCode;
        this.reportName = reportName;
        this.channelCode = channelCode;
        this.channelNameEng = channelNameEng;
        this.channelNameLoc = channelNameLoc;
        this.channelName = channelName;
        this.warehouseType = warehouseType;
        this.productCategory = productCategory;
        this.productCategoryName = productCategoryName;
        this.startAging = startAging;
        this.endAging = endAging;
        this.agingCondition = agingCondition;
        this.productGroup1 = productGroup1;
        this.productGroup1NameEng = productGroup1NameEng;
        this.productGroup1NameLoc = productGroup1NameLoc;
        this.productGroup1Name = productGroup1Name;
        this.productGroup2 = productGroup2;
        this.productGroup2NameEng = productGroup2NameEng;
        this.productGroup2NameLoc = productGroup2NameLoc;
        this.productGroup2Name = productGroup2Name;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.stockTarget = stockTarget;
        this.locationCode = locationCode;
        this.locationNameEng = locationNameEng;
        this.locationNameLoc = locationNameLoc;
        this.locationName = locationName;
    }


    /**
     * Compact detail row with plain display names only; the English and local name variants stay
     * null.
     */
    public Analytic(String plantCode, String channelCode, String channelName, int startAging, int endAging, String agingCondition, String productGroup1, String productGroup1Name, String productGroup2, String productGroup2Name, int stockQty, double stockWgh) {
        this.plantCode = plantCode;
        this.channelCode = channelCode;
        this.channelName = channelName;
        this.startAging = startAging;
        this.endAging = endAging;
        this.agingCondition = agingCondition;
        this.productGroup1 = productGroup1;
        this.productGroup1Name = productGroup1Name;
        this.productGroup2 = productGroup2;
        this.productGroup2Name = productGroup2Name;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
    }

    /**
     * Group leaf holding both group codes and names and both weight figures, with no plant or
     * report keys.
     */
    public Analytic(String productGroup1, String productGroup1Name, String productGroup2, String productGroup2Name, int stockQty, double stockWgh, double stockWgh0) {
        this.productGroup1 = productGroup1;
        this.productGroup1Name = productGroup1Name;
        this.productGroup2 = productGroup2;
        this.productGroup2Name = productGroup2Name;
        this.stockQty = stockQty;
        this.stockWgh = stockWgh;
        this.stockWgh0 = stockWgh0;
    }

    /**
     * Parent grouping child rows by first product group alone, with no plant or report name.
     */
    public Analytic(String productGroup1, String productGroup1Name, List<Analytic> subList) {
        this.productGroup1 = productGroup1;
        this.productGroup1Name = productGroup1Name;
        this.subList = subList;
    }

    public String getPlantCode() {
        return plantCode;
    }
    public String getPlantName() {
        return plantName;
    }
    public String getReportName() {
        return reportName;
    }
    public String getChannelCode() {
        return channelCode;
    }
    public String getChannelNameEng() {
        return channelNameEng;
    }
    public String getChannelNameLoc() {
        return channelNameLoc;
    }
    public String getChannelName() {
        return channelName;
    }
    public String getWarehouseType() {
        return warehouseType;
    }
    public String getProductCategory() {
        return productCategory;
    }
    public String getProductCategoryName() {
        return productCategoryName;
    }
    public int getStartAging() {
        return startAging;
    }
    public int getEndAging() {
        return endAging;
    }
    public String getAgingCondition() {
        return agingCondition;
    }
    public String getProductGroup1() {
        return productGroup1;
    }
    public String getProductGroup1NameEng() {
        return productGroup1NameEng;
    }
    public String getProductGroup1NameLoc() {
        return productGroup1NameLoc;
    }
    public String getProductGroup1Name() {
        return productGroup1Name;
    }
    public String getProductGroup2() {
        return productGroup2;
    }
    public String getProductGroup2NameEng() {
        return productGroup2NameEng;
    }
    public String getProductGroup2NameLoc() {
        return productGroup2NameLoc;
    }
    public String getProductGroup2Name() {
        return productGroup2Name;
    }
    public int getStockQty() {
        return stockQty;
    }
    public double getStockWgh() {
        return stockWgh;
    }
    public int getStockTarget() {
        return stockTarget;
    }
    /**
     * Returns the stored list itself, so changes made through it also change this row and anything
     * that parcels it later.
     */
    public List<Analytic> getSubList() {
        return subList;
    }
    public int getSeq() {
        return seq;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getLocationNameEng() {
        return locationNameEng;
    }

    public String getLocationNameLoc() {
        return locationNameLoc;
    }

    public String getLocationName() {
        return locationName;
    }

    /**
     * Replaces the children after construction, so a parent row can be built first and given its
     * children once they are known.
     */
    public void setSubList(List<Analytic> subList) {
        this.subList = subList;
    }

    public double getStockWgh0() {
        return stockWgh0;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel stores values by
     * position with no names, so any reorder, insertion or removal on one side must be mirrored on
     * the other or every later field gets the wrong value.
     */
    protected Analytic(Parcel in) {
        plantCode = in.readString();
        plantName = in.readString();
        reportName = in.readString();
        channelCode = in.readString();
        channelNameEng = in.readString();
        channelNameLoc = in.readString();
        channelName = in.readString();
        warehouseType = in.readString();
        productCategory = in.readString();
        productCategoryName = in.readString();
        startAging = in.readInt();
        endAging = in.readInt();
        agingCondition = in.readString();
        productGroup1 = in.readString();
        productGroup1NameEng = in.readString();
        productGroup1NameLoc = in.readString();
        productGroup1Name = in.readString();
        productGroup2 = in.readString();
        productGroup2NameEng = in.readString();
        productGroup2NameLoc = in.readString();
        productGroup2Name = in.readString();
        stockQty = in.readInt();
        stockWgh = in.readDouble();
        stockTarget = in.readInt();
        // Each child is rebuilt through CREATOR, which calls back into this constructor, so a
        // nested tree is restored level by level.
        subList = in.createTypedArrayList(Analytic.CREATOR);
        seq = in.readInt();
        locationCode = in.readString();
        locationNameEng = in.readString();
        locationNameLoc = in.readString();
        locationName = in.readString();
        stockWgh0 = in.readDouble();
    }

    /**
     * Required by the Parcelable contract; the createTypedArrayList call above also relies on it
     * to rebuild child rows.
     */
    public static final Creator<Analytic> CREATOR = new Creator<Analytic>() {
        @Override
        public Analytic createFromParcel(Parcel in) {
            return new Analytic(in);
        }

        @Override
        public Analytic[] newArray(int size) {
            return new Analytic[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field whatever constructor built the row, so unset Strings go out as null
        // and unset numbers as zero; subList is written in the middle of the sequence, through
        // each child's own writeToParcel.
        dest.writeString(plantCode);
        dest.writeString(plantName);
        dest.writeString(reportName);
        dest.writeString(channelCode);
        dest.writeString(channelNameEng);
        dest.writeString(channelNameLoc);
        dest.writeString(channelName);
        dest.writeString(warehouseType);
        dest.writeString(productCategory);
        dest.writeString(productCategoryName);
        dest.writeInt(startAging);
        dest.writeInt(endAging);
        dest.writeString(agingCondition);
        dest.writeString(productGroup1);
        dest.writeString(productGroup1NameEng);
        dest.writeString(productGroup1NameLoc);
        dest.writeString(productGroup1Name);
        dest.writeString(productGroup2);
        dest.writeString(productGroup2NameEng);
        dest.writeString(productGroup2NameLoc);
        dest.writeString(productGroup2Name);
        dest.writeInt(stockQty);
        dest.writeDouble(stockWgh);
        dest.writeInt(stockTarget);
        dest.writeTypedList(subList);
        dest.writeInt(seq);
        dest.writeString(locationCode);
        dest.writeString(locationNameEng);
        dest.writeString(locationNameLoc);
        dest.writeString(locationName);
        dest.writeDouble(stockWgh0);
    }
}
