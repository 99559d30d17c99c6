/*
 * Links program code strings to enum constants and to icon resources. forValue turns a code string
 * into a constant, and toString turns a constant back into its code. toImage picks a resource id
 * from the app's generated R class. The three methods are kept in step by hand: a new constant
 * needs a branch in forValue and a case in toString, and it gets the default icon unless toImage
 * lists it. Any string that forValue does not recognise becomes Noti.
 */
package midedor.oms_swine.model;

import midedor.oms_swine.R;

import java.io.IOException;

/**
 * Declaration order does not follow the numeric order of the codes; Noti, for one, sits between
 * LivestockTracking and PurchaseEfficiency. So an ordinal or values() position cannot be used to
 * work out a code; use toString.
 */
public enum ProgramCode {
    Root,
    Receive,
    Slaughter,
    Cutting,
    StockBalance,
    Sale,
    Poultry,
    Expire,
    PoultryPlan,
    Transport,
    Plan,
    Yield,
    Freeze,
    UserLog,
    StockBalanceInEx,
    Analytic,
    Accounting,
    Scrap,
    Degrade,
    Disease,
    SwineReport,
    StockReport,
    EvpReport,
    ReceiveTh,
    SlaughterTh,
    CenterReport,
    Shrimp,
    Produce,
    StockBalanceShrimp,
    SaleShrimp,
    OrderShrimp,
    Dashboard1,
    Dashboard2,
    Dashboard3,
    Dashboard4,
    NotiSwine,
    Dashboard5,
    Equipment,
    Transfer,
    Dashboard6,
    LivestockTracking,
    Noti,
    PurchaseEfficiency,
    ShrimpCost,
    Register1,
    Register2,
    Dashboard7,
    Estimate,
    Dashboard8,
    WarehouseUtil,
    ShrimpStockAging,
    Dashboard9,
    Noti03,
    ShrimpCost1,
    ShrimpCost2,
    ShrimpCost3,
    ShrimpCost4,
    Dashboard024,
    Dashboard11;

    /**
     * Checks the string against each known code in turn with exact, case-sensitive equals and
     * returns the first match. For example "FDEDMM0800" returns PoultryPlan, while "fdedmm0800" or
     * any unknown code reaches the final else and returns Noti. value must not be null, because
     * equals is called on it.
     */
    public static ProgramCode forValue(String value) throws IOException {
        // "ROOT" is accepted here, but toString has no case for Root, so Root does not turn back
        // into "ROOT".
        if (value.equals("ROOT")) {
            return Root;
        } else if (value.equals("FDEDMM0100")){
            return Receive;
        } else if (value.equals("FDEDMM0200")){
            return Slaughter;
        } else if (value.equals("FDEDMM0300")){
            return Cutting;
        } else if (value.equals("FDEDMM0400")){
            return StockBalance;
        } else if (value.equals("FDEDMM0500")){
            return Sale;
        } else if (value.equals("FDEDMM0600")){
            return Poultry;
        } else if (value.equals("FDEDMM0700")){
            return Expire;
        } else if (value.equals("FDEDMM0800")){
            return PoultryPlan;
        } else if (value.equals("FDEDMM0900")){
            return Transport;
        } else if (value.equals("FDEDMM1000")){
            return Plan;
        } else if (value.equals("FDEDMM1100")){
            return Yield;
        } else if (value.equals("FDEDMM1200")){
            return Freeze;
        } else if (value.equals("FDEDMM1300")){
            return UserLog;
        } else if (value.equals("FDEDMM1400")){
            return StockBalanceInEx;
        } else if (value.equals("FDEDMM1500")){
            return Analytic;
        } else if (value.equals("FDEDMM1600")){
            return Accounting;
        } else if (value.equals("FDEDMM1700")){
            return Scrap;
        } else if (value.equals("FDEDMM1800")){
            return Degrade;
        } else if (value.equals("FDEDMM1900")){
            return Disease;
        } else if (value.equals("FDEDMM2000")){
            return SwineReport;
        } else if (value.equals("FDEDMM2100")){
            return StockReport;
        } else if (value.equals("FDEDMM2200")){
            return EvpReport;
        } else if (value.equals("FDEDMM2300")){
            return ReceiveTh;
        } else if (value.equals("FDEDMM2400")){
            return SlaughterTh;
        } else if (value.equals("FDEDMM2500")){
            return CenterReport;
        } else if (value.equals("FDEDMM2600")){
            return Shrimp;
        } else if (value.equals("FDEDMM2700")){
            return Produce;
        } else if (value.equals("FDEDMM2800")){
            return StockBalanceShrimp;
        } else if (value.equals("FDEDMM2900")){
            return SaleShrimp;
        } else if (value.equals("FDEDMM3000")){
            return OrderShrimp;
        } else if (value.equals("FDEDMM3100")){
            return Dashboard1;
        } else if (value.equals("FDEDMM3200")){
            return Dashboard2;
        } else if (value.equals("FDEDMM3300")){
            return Dashboard3;
        } else if (value.equals("FDEDMM3400")){
            return Dashboard4;
        } else if (value.equals("FDEDMM3500")){
            return NotiSwine;
        } else if (value.equals("FDEDMM3600")) {
            return Dashboard5;
        } else if (value.equals("FDEDMM3700")) {
            return Equipment;
        } else if (value.equals("FDEDMM3800")) {
            return Transfer;
        } else if (value.equals("FDEDMM3900")){
            return Dashboard6;
        } else if (value.equals("FDEDMM4000")){
            return LivestockTracking;
        } else if (value.equals("FDEDMM4100")){
            return PurchaseEfficiency;
        } else if (value.equals("FDEDMM4200")){
            return ShrimpCost;
        } else if (value.equals("FDEDMM4400")){
            return Register1;
        } else if (value.equals("FDEDMM4500")){
            return Register2;
        } else if (value.equals("FDEDMM4600")){
            return Dashboard7;
        } else if (value.equals("FDEDMM4700")){
            return Estimate;
        } else if (value.equals("FDEDMM4800")){
            return Dashboard8;
        } else if (value.equals("FDEDMM4900")){
            return WarehouseUtil;
        } else if (value.equals("FDEDMM5000")){
            return ShrimpStockAging;
        } else if (value.equals("FDEDMM5100")){
            return Dashboard9;
        } else if (value.equals("FDOMSNOTI003")){
            return Noti03;
        } else if (value.equals("FDEDMM5200")){
            return ShrimpCost1;
        } else if (value.equals("FDEDMM5300")){
            return ShrimpCost2;
        } else if (value.equals("FDEDMM5400")){
            return ShrimpCost3;
        } else if (value.equals("FDEDMM5500")){
            return ShrimpCost4;
        } else if (value.equals("FDOMSDB0900")){
            return Dashboard024;
        } else if (value.equals("FDEDMM5800")){
            return Dashboard11;
        } else {
            return Noti;
        }
    }

    /**
     * Overriding toString changes string concatenation and logging to show the code, but name()
     * and Enum.valueOf still use the constant name. For example valueOf("Receive") works, while
     * valueOf("FDEDMM0100") throws IllegalArgumentException; use forValue for codes.
     */
    @Override
    public String toString() {
        // The switch has no default branch, so constants with no case drop out of it to the return
        // below.
        switch (this) {
            case Receive:
                return "FDEDMM0100";
            case Slaughter:
                return "FDEDMM0200";
            case Cutting:
                return "FDEDMM0300";
            case StockBalance:
                return "FDEDMM0400";
            case Sale:
                return "FDEDMM0500";
            case Poultry:
                return "FDEDMM0600";
            case Expire:
                return "FDEDMM0700";
            case PoultryPlan:
                return "FDEDMM0800";
            case Transport:
                return "FDEDMM0900";
            case Plan:
                return "FDEDMM1000";
            case Yield:
                return "FDEDMM1100";
            case Freeze:
                return "FDEDMM1200";
            case UserLog:
                return "FDEDMM1300";
            case StockBalanceInEx:
                return "FDEDMM1400";
            case Analytic:
                return "FDEDMM1500";
            case Accounting:
                return "FDEDMM1600";
            case Scrap:
                return "FDEDMM1700";
            case Degrade:
                return "FDEDMM1800";
            case Disease:
                return "FDEDMM1900";
            case SwineReport:
                return "FDEDMM2000";
            case StockReport:
                return "FDEDMM2100";
            case EvpReport:
                return "FDEDMM2200";
            case ReceiveTh:
                return "FDEDMM2300";
            case SlaughterTh:
                return "FDEDMM2400";
            case CenterReport:
                return "FDEDMM2500";
            case Shrimp:
                return "FDEDMM2600";
            case Produce:
                return "FDEDMM2700";
            case StockBalanceShrimp:
                return "FDEDMM2800";
            case SaleShrimp:
                return "FDEDMM2900";
            case OrderShrimp:
                return "FDEDMM3000";
            case Dashboard1:
                return "FDEDMM3100";
            case Dashboard2:
                return "FDEDMM3200";
            case Dashboard3:
                return "FDEDMM3300";
            case Dashboard4:
                return "FDEDMM3400";
            case NotiSwine:
                return "FDEDMM3500";
            case Dashboard5:
                return "FDEDMM3600";
            case Equipment:
                return "FDEDMM3700";
            case Transfer:
                return "FDEDMM3800";
            case Dashboard6:
                return "FDEDMM3900";
            case LivestockTracking:
                return "FDEDMM4000";
            case PurchaseEfficiency:
                return "FDEDMM4100";
            case ShrimpCost:
                return "FDEDMM4200";
            case Register1:
                return "FDEDMM4400";
            case Register2:
                return "FDEDMM4500";
            case Dashboard7:
                return "FDEDMM4600";
            case Estimate:
                return "FDEDMM4700";
            case Dashboard8:
                return "FDEDMM4800";
            case WarehouseUtil:
                return "FDEDMM4900";
            case ShrimpStockAging:
                return "FDEDMM5000";
            case Dashboard9:
                return "FDEDMM5100";
            case Noti03:
                return "FDOMSNOTI003";
            case ShrimpCost1:
                return "FDEDMM5200";
            case ShrimpCost2:
                return "FDEDMM5300";
            case ShrimpCost3:
                return "FDEDMM5400";
            case ShrimpCost4:
                return "FDEDMM5500";
            case Dashboard024:
                return "FDOMSDB0900";
            case Dashboard11:
                return "FDEDMM5800";

        }
        // Reached only by Root and Noti, the two constants with no case above.
        return "";
    }

    /**
     * Returns an Android resource id for the constant's icon. Stacked case labels share one icon:
     * ReceiveTh shows the same icon as Receive, and SaleShrimp the same as Sale. Any constant not
     * listed gets the default icon.
     */
    public int toImage() {
        switch (this) {
            case Receive:
            case ReceiveTh:
                return R.drawable.ic_report1;
            case Slaughter:
            case SlaughterTh:
                return R.drawable.ic_report2;
            case Cutting:
                return R.drawable.ic_report3;
            case StockBalance:
                return R.drawable.ic_report4;
            case Sale:
            case SaleShrimp:
                return R.drawable.ic_report5;
            case Poultry:
                return R.drawable.ic_report6;
            case Expire:
                return R.drawable.ic_report7;
            case PoultryPlan:
                return R.drawable.ic_report8;
            case Transport:
                return R.drawable.ic_report9;
            case Plan:
                return R.drawable.ic_report10;
            case Yield:
            case PurchaseEfficiency:
                return R.drawable.ic_report11;
            case Freeze:
                return R.drawable.ic_report12;
            case UserLog:
                return R.drawable.ic_report13;
            // Three constants share ic_report14: StockBalanceInEx, Analytic and
            // StockBalanceShrimp.
            case StockBalanceInEx:
            case Analytic:
            case StockBalanceShrimp:
                return R.drawable.ic_report14;
            // Accounting and ShrimpCost take their icon from the mipmap resources, not drawable,
            // so it must exist under a mipmap folder.
            case Accounting:
            case ShrimpCost:
                return R.mipmap.ic_report16;
            // Scrap, Degrade and Noti03 share ic_report17.
            case Scrap:
            case Degrade:
            case Noti03:
                return R.drawable.ic_report17;
            case Disease:
                return R.drawable.ic_report19;
            case Shrimp:
                return R.drawable.ic_report26;
            // Produce uses ic_root4 rather than an ic_report icon.
            case Produce:
                return R.drawable.ic_root4;
            case OrderShrimp:
                return R.drawable.ic_report30;
            case Equipment:
                return R.drawable.ic_report37;
            case Transfer:
                return R.drawable.ic_report38;
            case LivestockTracking:
                return R.drawable.ic_report40;
            case Estimate:
                return R.drawable.ic_report47;
            case WarehouseUtil:
                return R.drawable.ic_report49;
            case ShrimpStockAging:
                return R.drawable.ic_report50;
            case ShrimpCost1:
                return R.drawable.ic_report52;
            case ShrimpCost2:
                return R.drawable.ic_report53;
            case ShrimpCost3:
                return R.drawable.ic_report54;
            // Covers every constant with no case above, for example Root, Noti, NotiSwine, the
            // report constants SwineReport, StockReport, EvpReport and CenterReport, every
            // DashboardN constant, Register1, Register2 and ShrimpCost4. All of them get the
            // mipmap ic_report0.
            default:
                return R.mipmap.ic_report0;
        }
    }

}
