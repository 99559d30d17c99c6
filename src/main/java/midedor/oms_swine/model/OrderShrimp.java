/*
 * Holds the actual and planned weights for one routing area and product group, with English, local
 * and display names for each; with no setters, values stay as constructed.
 */
package midedor.oms_swine.model;

public class OrderShrimp {
    /**
     * Weights are boxed Double and may be null; unboxing a null, for example by assigning
     * getActualWeight() to a double, throws NullPointerException.
     */
    private Double actualWeight;
    private String routingArea;
    private String areaNameEng;
    private String areaNameLoc;
    private String areaName;
    private Double planWeight;
    private String productGroup;
    private String productGroupNameEng;
    private String productGroupNameLoc;
    private String productGroupName;

    /**
     * actualWeight comes first and planWeight sixth, after the area names, so swapping the two
     * Double arguments would not cause a compile error.
     */
    public OrderShrimp(Double actualWeight, String routingArea, String areaNameEng, String areaNameLoc, String areaName, Double planWeight, String productGroup, String productGroupNameEng, String productGroupNameLoc, String productGroupName) {
        this.actualWeight = actualWeight;
        this.routingArea = routingArea;
        this.areaNameEng = areaNameEng;
        this.areaNameLoc = areaNameLoc;
        this.areaName = areaName;
        this.planWeight = planWeight;
        this.productGroup = productGroup;
        this.productGroupNameEng = productGroupNameEng;
        this.productGroupNameLoc = productGroupNameLoc;
        this.productGroupName = productGroupName;
    }

    public Double getActualWeight() {
        return actualWeight;
    }

    public String getRoutingArea() {
        return routingArea;
    }

    public String getAreaNameEng() {
        return areaNameEng;
    }

    public String getAreaNameLoc() {
        return areaNameLoc;
    }

    public String getAreaName() {
        return areaName;
    }

    public Double getPlanWeight() {
        return planWeight;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public String getProductGroupNameEng() {
        return productGroupNameEng;
    }

    public String getProductGroupNameLoc() {
        return productGroupNameLoc;
    }

    public String getProductGroupName() {
        return productGroupName;
    }
}
