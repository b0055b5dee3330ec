package app.valvano.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.scanner.HologramDeployer;
import com.valvano.reader.scanner.ScanDeployer;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Session state of the onboarding flow. The static fields hold the current session in memory; an
 * instance wraps the stored preferences (API key, token, expiry and the attempt counter). Strings
 * start empty, so callers can test them with isEmpty().
 */
public class AppState {
    public static String onboardingId = "";
    public static String referenceId = "";
    public static String apiKey = "";
    public static String transactionId = "";
    public static String faceReference = "";
    public static String userId = "";
    public static boolean previewOCR = false;
    public static boolean bypassVPNChecking = false;
    public static boolean hologramScanned = false;
    public static boolean rescan = false;
    /**
     * When set, the face match screen commits its result to the server before reporting it.
     */
    public static boolean localApiEnabled = true;
    public static ValvanoFaceCallback faceCallback;
    public static WeakReference<Activity> activityRef;
    public static HologramDeployer hologramDeployer;
    public static ScanDeployer scanDeployer;

    private final SharedPreferences prefs;

    private AppState(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("valvano_local", Context.MODE_PRIVATE);
    }

    public static AppState getInstance(Context context) {
        return new AppState(context);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Returns 0 when nothing is stored under the key.
     */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Parses the stored text in GMT+8, as AppUtils.formatDateGmt8 writes it. A missing or
     * unreadable value gives the epoch, so an absent expiry counts as expired.
     */
    public Date getDate(String key, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, new Locale("en", "US", "POSIX"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            return dateFormat.parse(getString(key));
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
