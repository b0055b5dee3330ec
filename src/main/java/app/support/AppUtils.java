/*
 * Static helpers for an Android app: bitmap grey-level measurement, fitting, cropping and
 * rotation; conversion between bitmaps and Base64 data URIs; AES encryption and decryption keyed
 * from a caller's string; date formatting in fixed zones; appending log entries to a file on
 * external storage; device identifiers; and lookup tables for state and gender codes. The methods
 * share no mutable state, and both static lists are fixed when the class loads. Several methods
 * build on others: grayPixelRatio fits its input with scaleToFit, encodeScaledJpeg hands off to
 * encodeJpegBase64, both AES methods derive their key through padKey, and logMessageToFile stamps
 * each line with formatDateGmt8.
 */
package app.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.android.volley.VolleyError;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {
    private static final ArrayList<double[]> cropRatios = new ArrayList<>(Arrays.asList(new double[][]{
            {0.0558, 0.2286, 0.1088, 0.0828},
            {0.1924, 0.6414, 0.0747, 0.0957},
            {0.6284, 0.2314, 0.07394, 0.3686},
            {0.5027, 0.5514, 0.2464, 0.2943},
            {0.3543, 0.1257, 0.19156, 0.1443},
            {0.2770, 0.4371, 0.1735, 0.1943}
    }));

    private static final ArrayList<String> requiredPermissions = new ArrayList<>(Arrays.asList(
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CAMERA",
            "android.permission.VIBRATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.INTERNET",
            "android.permission.RECORD_AUDIO"
    ));


    /**
     * Returns the fraction of colour channel samples, from 0 to 1, that lie within 3.5 of their
     * pixel's own RGB average, so a fully grey image scores 1. Alpha is ignored. Because the image
     * is first fitted into 100x100, at most 30000 samples are counted whatever the input size.
     */
    public static float grayPixelRatio(Bitmap bitmap) {
        // scales the bitmap down to fit within 100x100 pixels, keeping its aspect ratio.
        bitmap = scaleToFit(bitmap, 100, 100);
        // resulting bitmap to be bitmap that uses the ARGB_8888 configuration.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // grabs the height and width of the modified bitmap
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // extracts the pixels from the bitmap
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int countGray = 0;
        int countNotGray = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                // Channels are unpacked from the ARGB int: bits 16-23 hold red, bits 8-15 green
                // and bits 0-7 blue.
                int r = (pixels[index] >> (16)) & 0xff;
                int g = (pixels[index] >> (8)) & 0xff;
                int b = (pixels[index]) & 0xff;
                float avg = (r + g + b) / 3.0f;


                // Each channel is judged on its own, so one pixel adds three counts. For (100,
                // 102, 110) the average is 104: red 100 is below 100.5 and blue 110 is above
                // 107.5, so both count as not grey, while green 102 counts as grey.
                if (r < avg - 3.5f || r > avg + 3.5f) {
                    countNotGray++;
                } else {
                    countGray++;
                }
                if (g < avg - 3.5f || g > avg + 3.5f) {
                    countNotGray++;
                } else {
                    countGray++;
                }
                if (b < avg - 3.5f || b > avg + 3.5f) {
                    countNotGray++;
                } else {
                    countGray++;
                }
            }
        }

        // The denominator is three times the pixel count, and scaleToFit keeps each side at least
        // 1 pixel for positive targets, so it is not zero.
        return countGray / (float)(countGray + countNotGray);
    }

    /**
     * Multiplies by the system display density and truncates toward zero, so 10 dp at density 2.75
     * gives 27 px. It reads the system resources rather than a Context, so the result reflects the
     * default display.
     */
    public static int dpToPx(int dp){
        return(int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * All four arguments are fractions of the bitmap's size, truncated to whole pixels: on a
     * 1000x800 bitmap, (0.1, 0.2, 0.5, 0.25) crops the 500x200 region starting at (100, 160).
     * Bitmap.createBitmap throws IllegalArgumentException if the region runs past the edge or
     * truncates to zero width or height.
     */
    public static Bitmap cropByRatio(Bitmap bitmap, double x, double y, double width, double height){
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        x *= bitmapWidth;
        y *= bitmapHeight;
        width *= bitmapWidth;
        height *= bitmapHeight;
        return Bitmap.createBitmap(bitmap, (int)x, (int)y, (int)width, (int)height);
    }

    /**
     * Rotates by angle degrees only when the bitmap is wider than it is tall; square and portrait
     * bitmaps come back as the same object. Filtering is on for the rotated copy.
     */
    public static Bitmap rotateIfLandscape(Bitmap bitmap, float angle) {
        if(bitmap.getWidth() > bitmap.getHeight()){
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Fits the bitmap inside the target box while keeping its aspect ratio, scaling up as well as
     * down. If either target is zero or negative, the input is returned unchanged.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int scaleWidth, int scaleHeight) {
        if (scaleHeight > 0 && scaleWidth > 0) {
            int newWidth;
            int newHeight;
            float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            // A box relatively wider than the image makes height the limit, so a 200x400 image
            // (ratio 0.5) fitted into 100x100 becomes 50x100. A 400x200 image takes the else
            // branch and becomes 100x50. Math.max keeps a very thin image from scaling to 0
            // pixels.
            if ((float) scaleWidth / scaleHeight > aspectRatio) {
                newWidth = Math.max(1, (int) (scaleHeight * aspectRatio));
                newHeight = scaleHeight;
            } else {
                newHeight = Math.max(1, (int) (scaleWidth / aspectRatio));
                newWidth = scaleWidth;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }
        return bitmap;
    }


    /**
     * Accepts raw Base64 or a data URI with the jpg, png or jpeg prefix; any other prefix stays in
     * the string and the decode fails. Base64.decode throws IllegalArgumentException on malformed
     * input, and BitmapFactory returns null when the bytes are not a decodable image.
     */
    public static Bitmap decodeBase64Image(String image) {
        final String delimiter1 = "data:image/jpg;base64,";
        final String delimiter2 = "data:image/png;base64,";
        final String delimiter3 = "data:image/jpeg;base64,";
        if (image.contains(delimiter1) || image.contains(delimiter2) || image.contains(delimiter3)) {
            // replace removes these prefixes wherever they occur, not only at the start.
            image = image.replace(delimiter1, "").replace(delimiter2, "").replace(delimiter3, "");
        }
        byte[] imageBytes = Base64.decode(image, Base64.DEFAULT);
        Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        return decodedImage;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID value, or "NA" when it is null, empty or its lookup
     * throws.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (ANDROID_ID == null || ANDROID_ID.isEmpty()) {
                return "NA";
            } else {
                return ANDROID_ID;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NA";
    }


    /**
     * The output carries the jpeg data URI prefix that decodeBase64Image strips, so the two
     * round-trip. quality is the 0-100 JPEG quality passed to Bitmap.compress.
     */
    public static String encodeJpegBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Base64.DEFAULT wraps lines, so the newlines are removed to yield a single-line string.
        return "data:image/jpeg;base64,"+ Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT).replaceAll("\n","");
    }

    /**
     * Scales to a fixed 1344x848 or 840x530 regardless of the source aspect ratio, so images of
     * other shapes are stretched, then encodes them through encodeJpegBase64.
     */
    public static String encodeScaledJpeg(Bitmap bitmap, int quality, boolean largeSize) {
        Bitmap rescaledBitmap = Bitmap.createScaledBitmap(bitmap, largeSize ? 1344 : 840, largeSize ? 848 : 530, true);
        return encodeJpegBase64(rescaledBitmap, quality);
    }

    /**
     * Reverses encryptAes: it expects single-line Base64 ciphertext and the same uid, since both
     * methods derive the same 32-byte key from padKey and use the same fixed IV. Any failure, such
     * as a padding error from a wrong uid, prints the trace and returns "", which callers cannot
     * tell apart from a message that really was empty.
     */
    public static String decryptAes(String data, String uid) {
        try {
            byte[] cipherText = android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
            // The IV is the byte form of a 16-character constant, which matches the 16-byte AES
            // block size that CBC requires.
            IvParameterSpec iv = new IvParameterSpec("MTIzNDU2Nzg5MDEy".getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(padKey(256, uid), "AES/CBC/PKCS7Padding");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] decryptedText = cipher.doFinal(cipherText);
            return new String(decryptedText, Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Parses with fromFormat and re-renders with toFormat, both in the default time zone, so the
     * wall-clock fields carry over unchanged; going from "dd/MM/yyyy" to "yyyy-MM-dd" only
     * reorders the fields. The en_US_POSIX locale keeps month and day names in English whatever
     * the device language.
     */
    public static String reformatDate(String dateString, String fromFormat, String toFormat) {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(fromFormat, new Locale("en", "US", "POSIX"));
        SimpleDateFormat outputDateFormat = new SimpleDateFormat(toFormat, new Locale("en", "US", "POSIX"));
        try {
            Date inputDate = inputDateFormat.parse(dateString);
            return outputDateFormat.format(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Renders the instant in the fixed GMT+8 zone whatever the device zone is; logMessageToFile
     * uses it for its timestamps.
     */
    public static String formatDateGmt8(Date date, String toFormat) {
        SimpleDateFormat outputDateFormat = new SimpleDateFormat(toFormat, new Locale("en", "US", "POSIX"));
        outputDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return outputDateFormat.format(date);
    }

    /**
     * Appends the error's full stack trace, with no timestamp, to the same logDetails.txt that
     * logMessageToFile writes.
     */
    public static void logExceptionToFile(VolleyError error, Context context){
        File root = new File(Environment.getExternalStorageDirectory() + "/VerifierLogFolder");
        File logFolder = new File(root + "/log");
        File logFile = new File(logFolder, "logDetails.txt");

        // mkdir creates only one level, so the root folder must exist before the log subfolder is
        // made. These results are not checked, and a missing folder shows up as an IOException
        // when the writer opens.
        if(!root.exists()){
            root.mkdir();
        }
        if(!logFolder.exists()){
            logFolder.mkdir();
        }
        if(!logFile.exists()){
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try{
            // FileWriter in append mode keeps the earlier entries.
            PrintWriter pw = new PrintWriter(new FileWriter(logFile, true));
            error.printStackTrace(pw);
            pw.close();
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Appends one line to the shared log file, prefixed by a GMT+8 timestamp in yyyy-MM-dd
     * HH:mm:ss form, and creates the folders and the file on first use.
     */
    public static void logMessageToFile(String s, Context context){
        File root = new File(Environment.getExternalStorageDirectory() + "/VerifierLogFolder");
        File logFolder = new File(root + "/log");
        File logFile = new File(logFolder, "logDetails.txt");

        if(!root.exists()){
            root.mkdir();
        }
        if(!logFolder.exists()){
            logFolder.mkdir();
        }
        if(!logFile.exists()){
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        s = formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss") + " " + s;

        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(s);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the AES key by putting the same constant used for the IV in front of key, then
     * fitting the bytes to bits/8: extra bytes are cut off and a short result is zero-filled. The
     * prefix takes 16 bytes, so a 256-bit key holds only the first 16 bytes of uid; uid "abc"
     * gives 16 + 3 bytes followed by 13 zeros. A bit count not divisible by 8 returns the bytes
     * unpadded.
     */
    private static byte[] padKey(int bits, String key) {
        byte[] keyBytes = ("MTIzNDU2Nzg5MDEy"+key).getBytes();
        if((bits % 8) == 0) {//need padding
            int expectedLength = (bits / 8);
            byte[] newKey = new byte[expectedLength];
            Arrays.fill(newKey, (byte)0);
            int cnt = keyBytes.length < expectedLength ? keyBytes.length : expectedLength;
            System.arraycopy(keyBytes, 0, newKey, 0, cnt);
            return newKey;
        }
        return keyBytes;

    }

    /**
     * Returns the MAC string reported by the Wi-Fi connection info, or "" when there is no
     * WifiManager, no connection info or an exception. The system service is looked up through the
     * application context.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = (wifiManager != null) ? wifiManager.getConnectionInfo() : null;
            return (wifiInfo != null) ? wifiInfo.getMacAddress() : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Looks up a two-character code, so "43" gives Selangor. Codes 01-16 and 21-59 are mapped,
     * several of them to the same state; any other value, including null or "1" without its
     * leading zero, yields "Foreign Born". The map is rebuilt on every call.
     */
    public static String getStateName(String stateCode) {
        Map<String, String> listOfStates = new HashMap<>();
        listOfStates.put("01", "Johor");
        listOfStates.put("02", "Kedah");
        listOfStates.put("03", "Kelantan");
        listOfStates.put("04", "Malacca");
        listOfStates.put("05", "Negeri Sembilan");
        listOfStates.put("06", "Pahang");
        listOfStates.put("07", "Penang");
        listOfStates.put("08", "Perak");
        listOfStates.put("09", "Perlis");
        listOfStates.put("10", "Selangor");
        listOfStates.put("11", "Terengganu");
        listOfStates.put("12", "Sabah");
        listOfStates.put("13", "Sarawak");
        listOfStates.put("14", "Federal Territory of Kuala Lumpur");
        listOfStates.put("15", "Federal Territory of Labuan");
        listOfStates.put("16", "Federal Territory of Putrajaya");

        // Johor
        listOfStates.put("21", "Johor");
        listOfStates.put("22", "Johor");
        listOfStates.put("23", "Johor");
        listOfStates.put("24", "Johor");

        // Kedah
        listOfStates.put("25", "Kedah");
        listOfStates.put("26", "Kedah");
        listOfStates.put("27", "Kedah");

        // Kelantan
        listOfStates.put("28", "Kelantan");
        listOfStates.put("29", "Kelantan");

        // Malacca
        listOfStates.put("30", "Malacca");

        // Negeri Sembilan
        listOfStates.put("31", "Negeri Sembilan");

        // Pahang
        listOfStates.put("32", "Pahang");
        listOfStates.put("33", "Pahang");

        // Penang
        listOfStates.put("34", "Penang");
        listOfStates.put("35", "Penang");

        // Perak
        listOfStates.put("36", "Perak");
        listOfStates.put("37", "Perak");
        listOfStates.put("38", "Perak");
        listOfStates.put("39", "Perak");

        // Perlis
        listOfStates.put("40", "Perlis");

        // Selangor
        listOfStates.put("41", "Selangor");
        listOfStates.put("42", "Selangor");
        listOfStates.put("43", "Selangor");
        listOfStates.put("44", "Selangor");

        // Terengganu
        listOfStates.put("45", "Terengganu");
        listOfStates.put("46", "Terengganu");

        // Sabah
        listOfStates.put("47", "Sabah");
        listOfStates.put("48", "Sabah");
        listOfStates.put("49", "Sabah");

        // Sarawak
        listOfStates.put("50", "Sarawak");
        listOfStates.put("51", "Sarawak");
        listOfStates.put("52", "Sarawak");
        listOfStates.put("53", "Sarawak");

        // Kuala Lumpur
        listOfStates.put("54", "Federal Territory of Kuala Lumpur");
        listOfStates.put("55", "Federal Territory of Kuala Lumpur");
        listOfStates.put("56", "Federal Territory of Kuala Lumpur");
        listOfStates.put("57", "Federal Territory of Kuala Lumpur");

        listOfStates.put("58", "Federal Territory of Labuan");
        listOfStates.put("59", "Negeri Sembilan");

        if (listOfStates.containsKey(stateCode)) return listOfStates.get(stateCode);
        else return "Foreign Born";

    }

    /**
     * Encrypts the byte form of data with AES/CBC/PKCS7Padding, using padKey(256, uid) and the
     * fixed IV, and returns single-line Base64 that decryptAes accepts. The same data and uid
     * always give the same output. Any exception returns "".
     */
    public static String encryptAes(String data, String uid) {
        try {
            IvParameterSpec iv = new IvParameterSpec("MTIzNDU2Nzg5MDEy".getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(padKey(256, uid), "AES/CBC/PKCS7Padding");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] encrypted = cipher.doFinal((data).getBytes());
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Works like formatDateGmt8 but renders in UTC.
     */
    public static String formatDateUtc(Date date, String toFormat) {
        SimpleDateFormat outputDateFormat = new SimpleDateFormat(toFormat, new Locale("en", "US", "POSIX"));
        outputDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return outputDateFormat.format(date);
    }

    /**
     * Draws each character uniformly from 36 digits and lowercase letters using java.util.Random.
     * Length 0 gives "", and a negative length makes the StringBuilder constructor throw.
     */
    public static String randomString(int length) {
        Random random = new Random();
        String alphabet = "0123456789qwertyuiopasdfghjklzxcvbnm";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    /**
     * Returns TelephonyManager.getNetworkOperator, the numeric MCC+MNC of the registered network,
     * which can be empty when the device is not registered. It returns "NA" when the service is
     * missing or the call throws.
     */
    public static String getImsi(Context context) {
        try {
            TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = (telephonyManager != null) ? telephonyManager.getNetworkOperator() : "NA";
            return networkOperator;
        } catch (Exception e) {
            e.printStackTrace();
            return "NA";
        }
    }

    /**
     * Matches exactly and case-sensitively: "lelaki" becomes "M" and "perempuan" becomes "F".
     * Anything else, such as "Lelaki" or null, is returned as given.
     */
    public static String mapGenderCode(String gender) {
        Map<String, String> genderMap = new HashMap<>();
        genderMap.put("lelaki", "M");
        genderMap.put("perempuan", "F");
        return genderMap.containsKey(gender) ? genderMap.get(gender) : gender;
    }

    public static String getPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * Produces Base64 of the lowercase hex text of the MD5 digest, not of the raw 16 digest bytes,
     * so 32 hex characters always become 44 Base64 characters. It returns "" only if MD5 is
     * unavailable.
     */
    public static String md5Base64(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                // Integer.toHexString drops leading zeros, so a byte such as 0x0a gives "a" and is
                // padded to "0a" to keep two digits per byte.
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return Base64.encodeToString(hexString.toString().getBytes(), Base64.NO_WRAP);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
