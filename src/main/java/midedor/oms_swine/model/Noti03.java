/*
 * Holds three text lines plus speed, temp and speedAvg numbers for a notification, and can be
 * parceled between Android components.
 */
package midedor.oms_swine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Noti03 implements Parcelable {
    private int speed;
    private int temp;
    private double speedAvg;
    private String txt01;
    private String txt02;
    private String txt03;

    /**
     * Sets only the three text fields; speed, temp and speedAvg stay 0 unless the object comes
     * from a Parcel.
     */
    public Noti03(String txt01, String txt02, String txt03) {
        this.txt01 = txt01;
        this.txt02 = txt02;
        this.txt03 = txt03;
    }

    /**
     * Reads two ints, a double and three strings in the same order writeToParcel writes them.
     */
    protected Noti03(Parcel in) {
        speed = in.readInt();
        temp = in.readInt();
        speedAvg = in.readDouble();
        txt01 = in.readString();
        txt02 = in.readString();
        txt03 = in.readString();
    }

    public static final Creator<Noti03> CREATOR = new Creator<Noti03>() {
        @Override
        public Noti03 createFromParcel(Parcel in) {
            return new Noti03(in);
        }

        @Override
        public Noti03[] newArray(int size) {
            return new Noti03[size];
        }
    };

    public int getSpeed() {
        return speed;
    }

    public int getTemp() {
        return temp;
    }

    public double getSpeedAvg() {
        return speedAvg;
    }

    public String getTxt01() {
        return txt01;
    }

    public String getTxt02() {
        return txt02;
    }

    public String getTxt03() {
        return txt03;
    }

    /**
     * Numbers go first and the texts after, and the Parcel constructor must read them in this same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(speed);
        dest.writeInt(temp);
        dest.writeDouble(speedAvg);
        dest.writeString(txt01);
        dest.writeString(txt02);
        dest.writeString(txt03);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
