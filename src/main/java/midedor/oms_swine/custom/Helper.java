package midedor.oms_swine.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import midedor.oms_swine.model.Setting;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * static helpers shared by every screen: alerts, PSL fonts, number and date formats, screenshot log
 */
public class Helper {
    /**
     * fonts loaded from assets, one per asset path, as in TypefaceTextView
     */
    private static Map<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

    /**
     * Shows the message in a dialog with an OK button.
     */
    public static void alert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The reply's body text, read in the callback's onResponse. OkHttp only logs an IOException
     * thrown from onResponse, so a read that fails (the connection dropped partway through the
     * body) goes to the callback's onFailure, as a failed request does, and gives null.
     */
    public static String body(Call call, Response response, Callback callback) {
        try {
            return response.body().string();
        } catch (IOException e) {
            callback.onFailure(call, e);
            return null;
        }
    }

    /**
     * Languages whose screens use the PSL fonts; the other languages keep the default typeface.
     */
    public static String[] getLanguages() {
        return new String[]{"th", "en"};
    }

    /**
     * Applies the PSL244 font to a text view the caller has already filled with text.
     */
    public static void setFontThai(Context context, TextView textView, String text) {
        setFontThai(context, textView, text, 0, "fonts/PSL244pro.otf");
    }

    /**
     * Same, and sets the size from the dimen (pixels / density, as the screens do).
     */
    public static void setFontThai(Context context, TextView textView, String text, int dimenRes) {
        setFontThai(context, textView, text, dimenRes, "fonts/PSL244pro.otf");
    }

    /**
     * Same with the font asset given, e.g. "fonts/PSL096_ORI.TTF". Nothing changes when the
     * current language is not in getLanguages(); a dimen of 0 keeps the size.
     */
    public static void setFontThai(Context context, TextView textView, String text, int dimenRes, String fontAsset) {
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        if (!Arrays.asList(getLanguages()).contains(lang)) {
            return;
        }
        Typeface typeface = mTypefaces.get(fontAsset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontAsset);
            mTypefaces.put(fontAsset, typeface);
        }
        textView.setTypeface(typeface);
        if (dimenRes != 0) {
            textView.setTextSize(context.getResources().getDimension(dimenRes)
                    / context.getResources().getDisplayMetrics().density);
        }
    }

    /**
     * true when the text holds a Thai character
     */
    public static boolean getLangThai(String text) {
        return text.matches("(?s).*[\\u0E00-\\u0E7F].*");
    }

    /**
     * true when the text holds a Latin letter
     */
    public static boolean getLatin(String text) {
        return text.matches("(?s).*[A-Za-z].*");
    }

    /**
     * Display length: Thai vowels and tone marks written above or below a letter take no cell of
     * their own, so "ที่" counts 1.
     */
    public static int getLengthString(String text) {
        int length = 0;
        for (char c : text.toCharArray()) {
            if (c != '\u0E31' && !(c >= '\u0E34' && c <= '\u0E3A') && !(c >= '\u0E47' && c <= '\u0E4E')) {
                length++;
            }
        }
        return length;
    }

    /**
     * The same colour at 80 % brightness, for value labels drawn over that colour.
     */
    public static int darker(int color) {
        float factor = 0.8f;
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor),
                (int) (Color.blue(color) * factor));
    }

    /**
     * Duration as hours:minutes, e.g. 43,200,000 ms gives "12:00"; hours may pass 24.
     */
    public static String convertMillis(long millis) {
        long minutes = Math.abs(millis) / 60000;
        return (millis < 0 ? "-" : "") + String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Whole number with grouping, e.g. 1234.4 gives "1,234".
     */
    public static String formatNumber(double number, Locale locale) {
        return new DecimalFormat("###,###,##0", DecimalFormatSymbols.getInstance(locale)).format(number);
    }

    /**
     * Number with grouping and two decimals, e.g. "1,234.50".
     */
    public static String formatNumber2(double number, Locale locale) {
        return new DecimalFormat("###,###,##0.00", DecimalFormatSymbols.getInstance(locale)).format(number);
    }

    /**
     * Two decimals with no grouping and a "." point in every language, so Double.parseDouble
     * reads it back, e.g. "1234.50".
     */
    public static String formatNumber3(double number, Locale locale) {
        return new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    /**
     * Server date-time of the form "/Date(1546300800000+0700)/" (milliseconds since the epoch);
     * the time of day is kept.
     */
    public static Date formatDate(String date) {
        int start = date.indexOf('(') + 1;
        int end = start + 1;
        while (end < date.length() && Character.isDigit(date.charAt(end))) {
            end++;
        }
        return new Date(Long.parseLong(date.substring(start, end)));
    }

    /**
     * Server date-time text of the form "2019-01-31T08:30:00"; anything after the seconds is
     * ignored.
     */
    public static Date formatDate2(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date);
    }

    /**
     * Ledger date-time in UTC, e.g. "2019-01-31T01:30:00.000Z", as a local Date.
     */
    public static Date formatDateBlockchain(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.parse(date);
    }

    /**
     * Server month "yyyyMM", e.g. "201901", as the first day of that month.
     */
    public static Date getMonthDate(String month) throws ParseException {
        return new SimpleDateFormat("yyyyMM", Locale.US).parse(month);
    }

    /**
     * Full date for display, e.g. "31 Jan 2019" (Thai month names for th). Gregorian years.
     */
    public static SimpleDateFormat getDateFormat(String lang) {
        return new SimpleDateFormat("dd MMM yyyy", new Locale(lang));
    }

    /**
     * Day and month for chart axes, e.g. "31 Jan".
     */
    public static SimpleDateFormat getDateShortFormat(String lang) {
        return new SimpleDateFormat("dd MMM", new Locale(lang));
    }

    /**
     * Month for display, e.g. "Jan 2019".
     */
    public static SimpleDateFormat getMonthFormat(String lang) {
        return new SimpleDateFormat("MMM yyyy", new Locale(lang));
    }

    /**
     * Date and time for display, e.g. "31 Jan 2019 08:30".
     */
    public static SimpleDateFormat getDateTimeFormat(String lang) {
        return new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale(lang));
    }

    /**
     * Date and time with seconds, e.g. "31 Jan 2019 08:30:15".
     */
    public static SimpleDateFormat getDateTimeFormatSec(String lang) {
        return getDateTimeFormatSec2(new Locale(lang));
    }

    /**
     * Date and time with seconds in the given locale.
     */
    public static SimpleDateFormat getDateTimeFormatSec2(Locale locale) {
        return new SimpleDateFormat("dd MMM yyyy HH:mm:ss", locale);
    }

    /**
     * Short month and year, e.g. "Jan 19".
     */
    public static SimpleDateFormat getMonthShortYearFormat(Locale locale) {
        return new SimpleDateFormat("MMM yy", locale);
    }

    /**
     * Full month and year, e.g. "January 2019".
     */
    public static SimpleDateFormat getMonthYearFormat(Locale locale) {
        return new SimpleDateFormat("MMMM yyyy", locale);
    }

    /**
     * Time of day with seconds, e.g. "08:30:15".
     */
    public static SimpleDateFormat getTimeSecFormat() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US);
    }

    /**
     * "yyyyMMdd" (e.g. "20190131") shown with getDateFormat; text that is no such date comes back
     * unchanged.
     */
    public static String getDateString(String lang, String date) {
        return reformat(date, getDateFormat(lang));
    }

    /**
     * "yyyyMMdd" as "yyyy-MM-dd", the form the ledger's URLs take, in every language.
     */
    public static String getDateString2(String lang, String date) {
        return reformat(date, new SimpleDateFormat("yyyy-MM-dd", Locale.US));
    }

    /**
     * "yyyyMMdd" shown with getMonthFormat, e.g. "20190101" gives "Jan 2019".
     */
    public static String getMonthString(String lang, String date) {
        return reformat(date, getMonthFormat(lang));
    }

    private static String reformat(String date, SimpleDateFormat to) {
        try {
            return to.format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * File path (MediaStore DATA column) of a changed image, or null when there is none.
     */
    public static String getFilePathFromContentResolver(Context context, Uri uri) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * true when the path names a screenshot, e.g. ".../Pictures/Screenshots/Screenshot_1.png"
     */
    public static boolean isScreenshotPath(String path) {
        return path != null && path.toLowerCase(Locale.US).contains("screenshot");
    }

    /**
     * Logs a screenshot of a screen in the background: POST {authenService}/SaveOMSLogScreenShot
     * with the usage log's body, the signed-in user from the "userId" preferences and the screen
     * tag (menu code + "_page") as ProgramCode. The reply is not read.
     */
    public static void setLogScreenShot(Context context, String authenService, String orgCode, String menuCode) {
        SharedPreferences prefs = context.getSharedPreferences("userId", Context.MODE_PRIVATE);
        Setting appSetting = new Setting();
        String json = null;
        try {
            JSONObject userLog = new JSONObject();
            userLog.put("UserId", prefs.getString("user", ""));
            userLog.put("PlantCode", orgCode);
            userLog.put("ProgramCode", menuCode);
            userLog.put("AppVersion", appSetting.getAppVersion(context));
            userLog.put("DeviceModel", appSetting.getDeviceModel());
            userLog.put("OsVersion", appSetting.getOsVersion());
            JSONObject object = new JSONObject();
            object.put("userLog", userLog);
            json = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(authenService + "/SaveOMSLogScreenShot")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
