/*
 * Turns a color state received as text into an enum, then into Android resource ids for display.
 * forValue parses the text, and toValue and toTextValue map the result to a background drawable
 * and a text color.
 */
package midedor.oms_swine.model;

import midedor.oms_swine.R;

import java.io.IOException;

/**
 * 資料庫回傳資料之 顏色預設C#物件
 * 之後轉成不同的 顏色屬性
 * 顏色屬性部分： 文字，|背景，邊 ...etc
 */

public enum Color {
    GREEN, RED, YELLOW, DEFAULT;

    /**
     * enum -> background color
     */
    public int toValue(){
        // DEFAULT has no case of its own and is handled by the default branch.
        switch (this) {
            case GREEN: return R.drawable.equip_bg02;
            case RED: return R.drawable.equip_bg03;
            case YELLOW: return R.drawable.equip_bg04;
            default: return R.drawable.equip_bg01;
        }
    }

    /**
     * enum -> text color
     */
    public int toTextValue(){
        // As in toValue, DEFAULT is handled by the default branch.
        switch (this) {
            case GREEN: return R.color.equip_n;
            case RED: return R.color.equip_c;
            case YELLOW: return R.color.equip_w;
            default: return R.color.equip_g;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "green" or "GREEN" throws IOException, and a null
     * value fails with NullPointerException at the first equals call.
     */
    public static Color forValue(String value) throws IOException {
        if (value.equals("Green"))
            return GREEN;
        if (value.equals("Red"))
            return RED;
        if (value.equals("Yellow"))
            return YELLOW;
        if (value.equals("Default"))
            return DEFAULT;
        throw new IOException("Cannot deserialize Color");
    }
}
