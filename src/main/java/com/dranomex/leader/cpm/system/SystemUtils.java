package com.dranomex.leader.cpm.system;

import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.DranomexParams;
import com.dranomex.leader.cpm.userProfile.UserProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for sync state, network, display, text and dates. Dates are epoch milliseconds,
 * formatted and parsed in the device's default timezone with Locale.US digits, so
 * StringToDateLong(dateLongToString(ms, "yyyy-MM-dd HH:mm:ss")) gives ms back (to the second).
 */
public class SystemUtils {
    private SystemUtils(){}

    private static final String[] TRANSLIT = {
            "a", "b", "v", "g", "d", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p",
            "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya"};

    /**
     * True while the signed-in user's database has never been synced: SERVER_DT is still "0"
     * (or missing), which GetDataProcessor also uses to force a full download.
     */
    public static boolean needDownloadData(Context context) {
        DranomexDatabaseOpenHelper helper = new DranomexDatabaseOpenHelper(context,
                UserProfile.getInstance().getUserGuid());
        SQLiteDatabase db = helper.getReadableDatabase();
        String serverDt = new DranomexParams(db).getParam(DranomexParams.SERVER_DT, "0");
        helper.close();
        return serverDt.equals("0");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Grid columns for the meet cards: phone 1 (2 in landscape), tablet 2 (3 in landscape).
     */
    public static int getDisplayColumns(Context context) {
        int columns = SystemInfo.isTablet(context) ? 2 : 1;
        if (SystemInfo.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            columns++;
        }
        return columns;
    }

    public static String clearHtmlTags(String html) {
        return html.replaceAll("<[^>]*>", "");
    }

    public static String dateLongToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Parses a server date, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd", to ms. Null, empty or invalid
     * text (e.g. "0000-00-00 00:00:00") gives 0.
     */
    public static long StringToDateLong(String date) {
        if (date == null || date.isEmpty()) {
            return 0;
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(date).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return 0;
    }

    /**
     * Russian Cyrillic to Latin, e.g. "Выставка" gives "Vystavka"; other characters are kept.
     */
    public static String rusToTranslit(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (char c : text.toCharArray()) {
            char lower = Character.toLowerCase(c);
            String latin;
            if (lower >= 'а' && lower <= 'я') {
                latin = TRANSLIT[lower - 'а'];
            } else if (lower == 'ё') {
                latin = "e";
            } else {
                result.append(c);
                continue;
            }
            if (c != lower && !latin.isEmpty()) {
                latin = Character.toUpperCase(latin.charAt(0)) + latin.substring(1);
            }
            result.append(latin);
        }
        return result.toString();
    }

    /**
     * The current device time in ms.
     */
    public static long getDateTime() {
        return System.currentTimeMillis();
    }
}
