/*
 * Holds the stock state of one warehouse pallet slot: lock, pallet, room, zone, capacity and
 * quantity. It passes that state between Android components as a Parcelable. The single public
 * constructor sets every field. The Parcel constructor and writeToParcel carry all six fields in
 * the same order, so a parceled copy matches the original.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WarehouseUtil implements Parcelable{
    private String lockNo, palletNo, room, zone;
    /**
     * Nothing ties stockQty to palletCapacity; either may hold any int.
     */
    private int palletCapacity, stockQty;


    public WarehouseUtil(String lockNo, int palletCapacity, String palletNo, String room, int stockQty, String zone) {
        this.lockNo = lockNo;
        this.palletCapacity = palletCapacity;
        this.palletNo = palletNo;
        this.room = room;
        this.stockQty = stockQty;
        this.zone = zone;
    }

    /**
     * Reads string, int, string, string, int, string, mirroring writeToParcel; changing one side
     * alone shifts every later field.
     */
    protected WarehouseUtil(Parcel in) {
        lockNo = in.readString();
        palletCapacity = in.readInt();
        palletNo = in.readString();
        room = in.readString();
        stockQty = in.readInt();
        zone = in.readString();
    }

    public static final Creator<WarehouseUtil> CREATOR = new Creator<WarehouseUtil>() {
        @Override
        public WarehouseUtil createFromParcel(Parcel in) {
            return new WarehouseUtil(in);
        }

        @Override
        public WarehouseUtil[] newArray(int size) {
            return new WarehouseUtil[size];
        }
    };

    public String getLockNo() {
        return lockNo;
    }

    public int getPalletCapacity() {
        return palletCapacity;
    }

    public String getPalletNo() {
        return palletNo;
    }

    public String getRoom() {
        return room;
    }

    public int getStockQty() {
        return stockQty;
    }

    public String getZone() {
        return zone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lockNo);
        dest.writeInt(palletCapacity);
        dest.writeString(palletNo);
        dest.writeString(room);
        dest.writeInt(stockQty);
        dest.writeString(zone);
    }
}
