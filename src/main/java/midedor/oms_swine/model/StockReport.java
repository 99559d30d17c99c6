/*
 * Names the stock report kinds, each bound to a code string. toString returns that code, so Target
 * gives "03_STOCK_TARGET" rather than the constant name.
 */
package midedor.oms_swine.model;

public enum StockReport {
    Channel("01_STOCK_CHANNEL"),
    FreezeEx("02_STOCK_FREEZE_EX"),
    Target("03_STOCK_TARGET"),
    Aging("04_STOCK_AGING"),
    ProductGroup("05_STOCK_PG"),
    Utility("01_STOCK_UTILITY"),
    Channel2("02_STOCK_CHANNEL"),
    External("03_STOCK_EX");

    private final String text;

    StockReport(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
