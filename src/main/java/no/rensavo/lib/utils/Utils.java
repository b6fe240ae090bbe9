/*
 * Static helpers for shuffling, MD5 hex hashing, a device id kept in memory and in shared
 * preferences, writing bytes to a file, approximate double comparison and reading a stream into a
 * string. The id methods share the uniqueID field and synchronize on the class, so reads and
 * writes of the cached id never interleave.
 */
package no.rensavo.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import no.rensavo.lib.BeatApp;

public class Utils {
    private static final String PREF_UNIQUE_ID_FROM_SERVER = "PREF_UNIQUE_ID_FROM_SERVER";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    /**
     * In-memory copy of the stored id; it stays null until id() or setUniqueIDFromServer first
     * runs.
     */
    static private String uniqueID;

    /** Randomly shuffles the array in place. */
    public static void shuffleArray(int[] array) {
        int index, temp;
        Random random = new Random();

        // Fisher–Yates shuffle: each position i, from the end down, swaps with a random index in
        // 0..i, so every ordering is equally likely; an empty array is left unchanged.
        for(int i = array.length - 1; i >= 0; i--) {
            index = random.nextInt(i + 1);
            temp = array[index];
            array[index] = array[i];
            array[i] = temp;
        }
    }

    static public String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into 0..255, and a value below 16 gives
                // one hex digit that is padded to two, so 0x0A becomes 0a and the result is 32
                // characters.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.e(e);
        }
        return "";
    }

    synchronized public static String id() {
        return id(BeatApp.getAppContext());
    }

    /**
     * The stored id is read only on first use; if none is stored, the fixed value localId is saved
     * and returned, and it stays until setUniqueIDFromServer stores another.
     */
    synchronized public static String id(Context context) {

        if (uniqueID == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID_FROM_SERVER, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID_FROM_SERVER, null);
            if (uniqueID == null) {
                uniqueID = "localId";
                setUniqueIDFromServer(uniqueID);
            }
        }
        return uniqueID;
    }

    synchronized public static void setUniqueIDFromServer(String id) {
        uniqueID = id;
        Context context = BeatApp.getAppContext();
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID_FROM_SERVER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREF_UNIQUE_ID_FROM_SERVER, uniqueID);
        // apply writes to disk asynchronously, but uniqueID is already updated, so id() sees the
        // new value at once.
        editor.apply();
    }

    public static void writeByteToFile(byte[] array) throws IOException {
        File file = new File(BeatApp.getAppContext().getFilesDir(), "key.asf");
        writeByteToFile(array, file);
    }

    public static void writeByteToFile(byte[] array, File file) throws IOException {
        // FileOutputStream opened without append replaces any existing content of the file.
        OutputStream os = new FileOutputStream(file);
        try {
            os.write(array);
        } finally {
            os.close();
        }
    }

    public static boolean equalsEps(double a, double b) {
        // The tolerance is the float 0.01 widened to double and the test is strict, so 1.0 and
        // 1.005 count as equal while 1.0 and 1.02 do not.
        double eps = 0.01f;
        return (Math.abs(b - a) < eps);
    }

    public static  String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line terminators, so a stream holding a, newline, b yields ab.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }
}
