/*
 * Manages the app's offline audio files: it picks a data directory, reports which track and
 * episode ids are stored, and opens encrypting and decrypting streams for them. The data directory
 * is the app-specific external files directory, the internal files directory when that is
 * unavailable, or a removable-storage path when UserPrefs asks for SD card storage. Ids are read
 * back from file names of the form track_<id>.mp3 and episode_<id>.mp3. Stream ciphers come from
 * BeatCipher, keyed on the item id, the device id and the master user id, so setLoginManager must
 * be called before any stream method. Moving files between storages runs on a single background
 * thread, then rebuilds the singleton and sends a local broadcast; size statistics are computed in
 * AsyncTasks and also delivered by local broadcast.
 */
package no.rensavo.lib.data;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatCipher;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.exceptions.CipherInitException;
import no.rensavo.lib.exceptions.EncryptionException;
import no.rensavo.lib.exceptions.NoOfflineStreamException;
import no.rensavo.lib.exceptions.StorageFullException;
import no.rensavo.lib.exceptions.StorageNotAvailableException;
import no.rensavo.lib.exceptions.StorageNotWritableException;
import no.rensavo.lib.exceptions.StreamWriteException;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * Singleton obtained through get(); the constructor resolves every storage path once, so a new
 * instance is needed after the storage preference changes.
 */
public class StorageManager {
    /**
     * Shared instance; the move runnable sets it to null and calls get() again so that
     * dataDirectory is resolved from the updated preference.
     */
    private static volatile StorageManager storageManager = null;

    /**
     * Read from BeatApp in the constructor and passed to every cipher, so files written under one
     * device id decrypt only with the same id.
     */
    private String deviceId;

    /**
     * Static so that it survives the singleton being replaced; it is true while a move runnable is
     * running.
     */
    private static volatile boolean inMoving = false;
    /**
     * Supplies the master user id for the ciphers; the stream methods dereference it, so it must
     * be set first.
     */
    private LoginManager loginManager;

    /**
     * Looks up both named children with findFile; it returns false as soon as either is missing,
     * for example a folder holding only "Android".
     */
    public static boolean checkIsRootOfSDCard(DocumentFile file) {
        // root of the SDCard contains Android and DCIM folders so to check 'file' is root or not call following piece of code
        DocumentFile androidFile = file.findFile("Android");
        DocumentFile dcimFile = file.findFile("DCIM");
        return (androidFile != null && dcimFile != null);
    }

    /**
     * Naming scheme that getOfflineTrackFiles parses back, for example id "42" gives
     * "track_42.mp3".
     */
    public String getTrackFilename(String id) {
        return "track_" + id + ".mp3";
    }

    /**
     * Episode counterpart of getTrackFilename, for example id "7" gives "episode_7.mp3".
     */
    public String getEpisodeFilename(String id) {
        return "episode_" + id + ".mp3";
    }

    /**
     * Builds <sd root><appExternalStorageDir>offline/ and tests it. When the folder is missing,
     * the result is whether mkdirs could create it. When it exists, a "temp" file is created and
     * then removed as a write probe. No card, an empty card path or any exception gives false.
     */
    public boolean checkWritePermissionOnSDCard() {
        if (isSDcardExists()) {
            String sdCardDir = getSDCardDir();
            if (ValidationUtils.present(sdCardDir)) {
                sdCardDir += BeatApp.solver().appExternalStorageDir() + DATA_DIR + File.separator;
                File file = new File(sdCardDir);
                try {
                    if (!file.exists()) {
                        // create the folder recursively
                        return file.mkdirs();
                    } else {
                        // Any leftover probe file is removed first, because createNewFile returns
                        // false for an existing file and would report a writable card as
                        // unwritable.
                        File file1 = new File(sdCardDir + File.separator + "temp");
                        if (file1.exists()) {
                            file1.delete();
                        }
                        boolean created = file1.createNewFile();
                        if (created) {
                            file1.delete();
                        }
                        return created;
                    }

                } catch (Exception e) {
                    Log.e("creating file error", e.toString());
                }
            }
        }
        return false;
    }

    /**
     * One worker with an unbounded queue, so move requests run one at a time in the order they
     * were submitted.
     */
    private final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Does nothing when no removable storage is present or when the saved preference already
     * equals the target, so repeated calls with the same value queue nothing.
     */
    public void moveOfflineFiles(final boolean toSdCard) {
        if (!isSDcardExists())
            return;
        if (UserPrefs.getOnSDCard() == toSdCard)
            return;
        threadPoolExecutor.execute(getRunnable(toSdCard));

    }

    /**
     * The target is SD root + appExternalStorageDir + "/offline" for the card, or the app external
     * files directory otherwise. Tracks and then episodes are copied from the current
     * dataDirectory, the preference is saved, and the singleton is rebuilt. The flag is then
     * cleared and the broadcast sent.
     */
    private Runnable getRunnable(boolean toSdCard) {
        return () -> {
            inMoving = true;
            // Ids are collected from the current data directory before the target exists, so they
            // describe the source side.
            HashSet<String> files = getOfflineTrackFiles();
            File path = BeatApp.getAppContext().getExternalFilesDir(DATA_DIR);
            if (toSdCard) {
                path = new File(SDcardStorageDirectory + BeatApp.solver().appExternalStorageDir() + "/" + DATA_DIR);
            }

            // If the target is null, exists() throws here; the exception is caught and logged, the
            // copy block below is skipped, and the flag reset and broadcast still happen.
            try {
                if (!path.exists()) {
                    path.mkdirs();
                }
            } catch (Exception e) {
                Log.e("creating file error", e.toString());
            }
            if (path != null) {
                for (String file : files) {
                    // Sources are read from the current dataDirectory. Only names reported by
                    // getOfflineTrackFiles and getOfflineEpisodeFiles are copied.
                    File sourceFile = new File(dataDirectory.getAbsolutePath() + "/" + getTrackFilename(file));
                    File destFile = new File(path.getAbsolutePath() + "/" + getTrackFilename(file));
                    move(sourceFile, destFile);
                }
                for (String file : getOfflineEpisodeFiles()) {
                    move(new File(dataDirectory.getAbsolutePath() + "/" + getEpisodeFilename(file)),
                            new File(path.getAbsolutePath() + "/" + getEpisodeFilename(file)));
                }
                // Saved after every file has been attempted, whatever the individual move results
                // were.
                UserPrefs.setOnSDCard(toSdCard);
                // Dropping the instance forces the constructor to run again, and it picks the new
                // dataDirectory from the preference just saved.
                storageManager = null;
                StorageManager.get();
            }
            // Cleared only after the singleton has been rebuilt, so isInMoving stays true until
            // the new paths are in place.
            inMoving = false;
            finishMoving();
        };
    }

    public static boolean isInMoving() {
        return inMoving;
    }

    /**
     * Copies the file through FileChannels and, in the finally block, deletes the source when the
     * two lengths match. It returns true after a complete copy, and false when the source is
     * missing or any exception occurs.
     */
    private static boolean move(File sourceFile, File destFile) {

        Logger.i("move " + sourceFile.getName() + " to " + destFile.getAbsolutePath());

        FileChannel source = null;
        FileChannel destination = null;
        try {
            // An existing destination is replaced with an empty file, so the copy never starts on
            // top of old bytes.
            if (destFile.exists()) {
                destFile.delete();
                destFile.createNewFile();
            }

            // With both channels still null, the finally block neither compares lengths nor
            // deletes anything.
            if (!sourceFile.exists()) {
                Logger.e(sourceFile.getName() + " - Not exists");
                RuntimeLogger.add(sourceFile.getName() + " - Not exists", true);
                return false;
            }

            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            long count = 0;
            long size = source.size();
            // transferFrom may move fewer bytes than requested, so the loop continues from the
            // running count. For example, with a 10 MB source and 4 MB moved first, the next call
            // asks for the remaining 6 MB at position 4 MB.
            do {
                count += destination.transferFrom(source, count, size - count);
            } while (count < size);
            Logger.i(sourceFile.getName() + " - Done");
            RuntimeLogger.add(sourceFile.getName() + " - Done", false);
            return true;
        } catch (Exception e) {
            Logger.e(sourceFile.getName() + " - " + e.getMessage());
            RuntimeLogger.add(sourceFile.getName() + " - " + e.getMessage(), true);
            return false;
        } finally {
            // This also runs after a failure; a partial copy, such as 3,000,000 bytes of a
            // 5,000,000-byte source, leaves the lengths unequal, so the source is kept.
            try {
                if (source != null)
                    source.close();
                if (destination != null) {
                    // the source is only removed when the copy has the same size
                    long destCount = destFile.length();
                    long sourceFileCount = sourceFile.length();
                    Log.d("Test Copy", "move() called with: sourceFile count= [" + sourceFileCount + "], destFile count = [" + destCount + "]");
                    destination.close();
                    if (destCount==sourceFileCount) {
                        sourceFile.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Local broadcast with no extras, so only receivers inside this process learn that a move
     * finished.
     */
    private void finishMoving() {
        Intent intent = new Intent("no.rensavo.MOVE_STORAGE");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    /**
     * On API 23 and later, the app's external cache directories are scanned, and the root of the
     * first removable one is returned by cutting its path at "/Android". For example,
     * /storage/sdcard1/Android/data/app/cache gives /storage/sdcard1. Older versions split the
     * SECONDARY_STORAGE variable instead, and HashSet order decides which entry callers see first.
     */
    private static String[] getSecondaryStorageDirectories() {
        final Set<String> rv = new HashSet<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // use the first removable storage
            for (File file : BeatApp.getAppContext().getExternalCacheDirs()) {
                if (file == null) {
                    continue;
                }
                boolean b = false;
                try {
                    // An IllegalArgumentException from this check is treated as "not removable",
                    // and the scan moves on to the next directory.
                    b = Environment.isExternalStorageRemovable(file);
                } catch (IllegalArgumentException ignored) {
                }
                if (b) {
                    Collections.addAll(rv, file.getPath().split("/Android")[0]);
                    return rv.toArray(new String[0]);
                }
            }
        } else {

            final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
            // All Secondary SD-CARDs (all exclude primary) separated by the path separator
            if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {

                Collections.addAll(rv, rawSecondaryStoragesStr.split(File.pathSeparator));
            }
        }
        return rv.toArray(new String[0]);
    }

    /**
     * Only the first candidate is examined; it counts as present only when it exists and StatFs
     * reports more than zero available bytes, so a completely full card is treated as absent.
     */
    public static boolean isSDcardExists() {
        String[] dirs = getSecondaryStorageDirectories();
        if (dirs != null && dirs.length > 0) {
            File file = new File(dirs[0]);
            if (file.exists() && new File(dirs[0]).exists()) {
                StatFs statFs = new StatFs(new File(dirs[0]).getPath());
                long blocks = statFs.getAvailableBlocks();
                long blockSize = statFs.getBlockSize();
                // The block product is taken in double, so only its sign matters for the check
                // below.
                double space = (double) blocks * blockSize;
                return (space > 0);
            }
        }
        return false;
    }

    /**
     * Same checks as isSDcardExists, but it returns the path, or "" when no usable card is found;
     * callers test the result with ValidationUtils.present.
     */
    private String getSDCardDir() {
        String[] dirs = getSecondaryStorageDirectories();
        if (dirs != null && dirs.length > 0) {
            File file = new File(dirs[0]);
            if (file.exists() && new File(dirs[0]).exists()) {
                StatFs statFs = new StatFs(new File(dirs[0]).getPath());
                long blocks = statFs.getAvailableBlocks();
                long blockSize = statFs.getBlockSize();
                double space = (double) blocks * blockSize;
                if (space > 0)
                    return dirs[0];
            }
        }
        return "";
    }

    /**
     * Use a {@link HashSet} to get uniq id list
     *
     * @return uniq ids of offline TrackFiles
     */
    public HashSet<String> getOfflineTrackFiles() {
        // Lists the current data directory and extracts the digits from each matching name. A
        // missing directory or an unreadable listing gives an empty set.
        final File dir = getDataDir();
        if (!dir.exists())
            // no data dir, therefore list can not be reasonably instantiated.
            return new HashSet<>(0);
        // A null listing means the path is not a listable directory, which is different from an
        // empty folder.
        final String[] filenames = (dir.list());
        if (filenames == null) {
            // null as opposed to empty String[] only when there is some trouble with the dir
            Logger.e(".unexpected    ","dataDir is not a directory or non available");
            return new HashSet<>(0);
        }
        Logger.i("Offline files count: " + filenames.length);
        HashSet<String> result = new HashSet<String>(filenames.length);
        // find() also matches inside longer names, so "track_42.mp3.tmp" yields "42", and
        // "track_.mp3" yields an empty id. groupCount is always 1 for this pattern. For a name
        // with no match, group throws IllegalStateException, which is swallowed, so
        // "episode_7.mp3" is skipped.
        for (String filename : filenames) {
            Pattern regex = Pattern.compile("track_([0-9]*)\\.mp3");
            Matcher m = regex.matcher(filename);
            m.find();
            if (m.groupCount() == 1) {
                try {
                    result.add(m.group(1));
                } catch (NumberFormatException e) {
                    Logger.e(e);
                    Logger.e(filename);
                } catch (IllegalStateException e) {
                    // noop
                }
            }
        }
        return result;
    }

    /**
     * Returns "" rather than null when the file is absent, so callers test for an empty string.
     */
    public String getOfflineTrackPath(final String id) {
      File file = new File(getDataDir(), getTrackFilename(id));
      if (!file.exists()) {
          return "";
      } else {
          return file.getAbsolutePath();
      }
    }

    public String getOfflineEpisodePath(final String id) {
        File file = new File(getDataDir(), getEpisodeFilename(id));
        if (!file.exists()) {
            return "";
        } else {
            return file.getAbsolutePath();
        }
    }

    /**
     * Checks existence only; a partly written or empty file still counts as downloaded.
     */
    public boolean isTrackDownloaded(final String id) {
        File file = new File(getDataDir(), getTrackFilename(id));
        return file.exists();
    }

    /**
     * Same parsing as getOfflineTrackFiles with the episode prefix, for example "episode_7.mp3"
     * gives "7"; track files are skipped through the swallowed IllegalStateException.
     */
    public HashSet<String> getOfflineEpisodeFiles() {

        final File dir = getDataDir();
        if (!dir.exists())
            // no data dir, therefore list can not be reasonably instantiated.
            return new HashSet<>(0);
        String[] filenames = (dir.list());
        if (filenames == null) {
            // null as opposed to empty String[] only when there is some trouble with the dir
            Logger.e(".unexpected    ","dataDir is not a directory or non available");
            return new HashSet<>(0);
        }

        HashSet<String> result = new HashSet<String>(filenames.length);
        for (String filename : filenames) {
            Pattern regex = Pattern.compile("episode_([0-9]*)\\.mp3");
            Matcher m = regex.matcher(filename);
            m.find();
            if (m.groupCount() == 1) {
                try {
                    result.add(m.group(1));
                } catch (NumberFormatException e) {
                    Logger.e(e);
                    Logger.e(filename);
                } catch (IllegalStateException e) {
                    // noop
                }
            }
        }

        return result;
    }


    public boolean isEpisodeDownloaded(final String id) {
        File file = new File(getDataDir(), getEpisodeFilename(id));
        return file.exists();
    }

    /**
     * The delete result is ignored, so a file that could not be removed goes unreported.
     */
    public void deleteTrackStream(final String id) {
        File file = new File(getDataDir(), getTrackFilename(id));
        if (file.exists()) {
            file.delete();
        }
    }


    public void deleteEpisodeStream(final String id) {
        File file = new File(getDataDir(), getEpisodeFilename(id));
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * Throws only when external storage is neither mounted nor mounted read-only and an app
     * external directory is still reported; otherwise it returns silently.
     */
    public void requireStorageReadable() throws StorageNotAvailableException {
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state) &&
                !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // without an app specific external directory the internal storage is used instead
            if (BeatApp.getAppContext().getExternalFilesDir(DATA_DIR) != null) {
                Logger.e("Storage not readable");
                throw new StorageNotAvailableException();
            }
        }

    }


    /**
     * Stricter than the readable check: any state except MEDIA_MOUNTED fails, unless no app
     * external directory exists.
     */
    public void requireStorageWritable() throws StorageNotWritableException {

        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            // without an app specific external directory the internal storage is used instead
            if (BeatApp.getAppContext().getExternalFilesDir(DATA_DIR) != null) {
                Logger.e("Storage not writable");
                throw new StorageNotWritableException();
            }
        }

    }


    /**
     * Converts the free space on the data directory's volume to megabytes. For example, 12,800
     * free blocks of 4096 bytes is 52,428,800 bytes, which is 50 MB and passes because the test is
     * strictly less than MIN_REQUIRED_SPACE; 49.9 MB throws.
     */
    public void requireFreeSpace() throws StorageFullException {

        File dir = getDataDir();
        double space;
        StatFs statFs = new StatFs(dir.getPath());
        space = (double) statFs.getAvailableBlocks() * statFs.getBlockSize();
        space = space / (1024 * 1024);
        Logger.i("Free mb: " + space);

        if (space < MIN_REQUIRED_SPACE)
            throw new StorageFullException();
    }

    /**
     * Recursive byte total of every file below dir; a missing directory or a null listing counts
     * as 0.
     */
    private static long dirSize(File dir) {

        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            if (fileList == null)
                // unexpectedly null
                return 0;
            for (File aFileList : fileList) {

                // Recursive call if it's a directory
                if (aFileList.isDirectory()) {
                    result += dirSize(aFileList);
                } else {
                    // Sum the file size in bytes
                    result += aFileList.length();
                }
            }
            return result; // return the file size
        }
        return 0;
    }

    public void setLoginManager(LoginManager loginManager){
        this.loginManager = loginManager;
    }

    /**
     * Checks writability, then creates only the internal fallback directory; the external and SD
     * card data directories are not created here.
     */
    private void mkdirs() throws StorageNotWritableException {

        requireStorageWritable();

        // if there is no app specific external directory, we fall back to the internal storage
        if (BeatApp.getAppContext().getExternalFilesDir(DATA_DIR) == null) {
            final File internalDataDir = new File(
                    BeatApp.getAppContext().getFilesDir(), DATA_DIR);
            if (!internalDataDir.exists())
                internalDataDir.mkdirs();
        }
    }

    /**
     * The cipher is built before the file is opened, so a cipher failure raises
     * EncryptionException even when the file is missing. A missing file raises
     * NoOfflineStreamException.
     */
    public EncryptedInputStream getTrackInputStream(String trackId) throws StorageNotAvailableException, NoOfflineStreamException, EncryptionException {

        requireStorageReadable();

        Logger.i("Reading: " + getDataDir() + "/" + getTrackFilename(trackId));

        File f = new File(getDataDir(), getTrackFilename(trackId));

            FileInputStream in;
            Cipher c;
            try {
                c = BeatCipher.getFileDecryptionCipher(trackId, deviceId, loginManager.getMasterUserId());
            } catch (CipherInitException e) {
                throw new EncryptionException(e);
            }

            try {
                in = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                throw new NoOfflineStreamException(e);
            }

            return new EncryptedInputStream(in, c, trackId, deviceId, loginManager.getMasterUserId());
    }


    /**
     * Runs the directory, writability and free-space checks in that order before opening the file,
     * so a full or unwritable volume fails before any file is touched.
     */
    public OutputStream getTrackOutputStream(String trackId, boolean doubleWriteToInternalStorage) throws StorageNotWritableException, StreamWriteException, EncryptionException, StorageFullException {

        mkdirs();
        requireStorageWritable();
        requireFreeSpace();


        // create files
        File dataFile = new File(getDataDir() + File.separator + getTrackFilename(trackId));
        File backupTrackFile = doubleWriteToInternalStorage ? null :
                new File(getDataDir() + File.separator + getTrackFilename(trackId));

        // open streams.
        FileOutputStream trackDataStream;
        try {
            // Opened in append mode, so any bytes already in the file are kept and new ciphertext
            // is added after them.
            trackDataStream = new FileOutputStream(dataFile, true);
        } catch (FileNotFoundException e) {

            Logger.e(e);
            throw new StreamWriteException();
        }

        // init cipher
        Cipher cipher;
        try {
            cipher = BeatCipher.getFileEncryptionCipher(trackId, deviceId, loginManager.getMasterUserId());
        } catch (CipherInitException e) {
            throw new EncryptionException(e);
        }

        // prepare output stream
        OutputStream out = new EncryptedOutputStream(trackDataStream, cipher, dataFile, backupTrackFile);

        return out;
    }

    /**
     * Mirrors getTrackInputStream for episode files, with the same exception order.
     */
    public EncryptedInputStream getEpisodeInputStream(String episodeId) throws StorageNotAvailableException, NoOfflineStreamException, EncryptionException {

        requireStorageReadable();

        Logger.i("Reading: " + getDataDir() + "/" + getEpisodeFilename(episodeId));

        File f = new File(getDataDir(), getEpisodeFilename(episodeId));

            FileInputStream in;

            Cipher c;
            try {
                c = BeatCipher.getFileDecryptionCipher(episodeId, deviceId, loginManager.getMasterUserId());
            } catch (CipherInitException e) {
                throw new EncryptionException(e);
            }

            try {
                in = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                throw new NoOfflineStreamException(e);
            }

            return new EncryptedInputStream(in, c, episodeId, deviceId, loginManager.getMasterUserId());
    }


    /**
     * Mirrors getTrackOutputStream for episode files: same checks, append mode and per-id cipher.
     */
    public OutputStream getEpisodeOutputStream(String episodeId, boolean doubleWriteToInternalStorage) throws StorageNotWritableException, StreamWriteException, EncryptionException, StorageFullException {

        mkdirs();
        requireStorageWritable();
        requireFreeSpace();

        // create file
        File dataFile = new File(getDataDir(), getEpisodeFilename(episodeId));
        File backupEpisodeFile = doubleWriteToInternalStorage ? null :
                getDataDir();
        // open stream.
        FileOutputStream episodeDataStream;
        try {
            episodeDataStream = new FileOutputStream(dataFile, true);
        } catch (FileNotFoundException e) {
            Logger.e(e);
            throw new StreamWriteException();
        }
        // init cipher
        Cipher cipher;
        try {
            cipher = BeatCipher.getFileEncryptionCipher(episodeId, deviceId, loginManager.getMasterUserId());
        } catch (CipherInitException e) {
            throw new EncryptionException(e);
        }
        return new EncryptedOutputStream(episodeDataStream, cipher, dataFile, backupEpisodeFile);
    }

    /**
     * Resolved in the constructor and rebuilt lazily by getDataDir if it is null; the move
     * runnable reads its source files from here.
     */
    private File dataDirectory;

    /**
     * Storage roots are resolved first, because renameDirectory reads both of them. After the
     * legacy folders are migrated, dataDirectory is chosen from the preference. An SD card
     * preference with no usable card falls back to the primary external storage root.
     */
    private StorageManager() {
        deviceId = BeatApp.getAndroidDeviceId();

        externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        SDcardStorageDirectory = getSDCardDir();
        if (ValidationUtils.present(SDcardStorageDirectory)) {
            File file = new File(SDcardStorageDirectory);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        renameDirectory();
        if (UserPrefs.getOnSDCard()) {
            dataDirectory = new File(
            (isSDcardExists() ? SDcardStorageDirectory : externalStorageDirectory) + BeatApp.solver().appExternalStorageDir() + DATA_DIR);
        } else {
            dataDirectory = BeatApp.getAppContext().getExternalFilesDir(DATA_DIR);
            if (dataDirectory == null) {
                dataDirectory = new File(BeatApp.getAppContext().getFilesDir(), DATA_DIR);
            }
        }
    }

    /**
     * Synchronized lazy creation, so two threads calling this together receive the same instance.
     */
    public static synchronized StorageManager get(){
        if (storageManager == null)
            storageManager = new StorageManager();
        return storageManager;
    }

    /**
     * Inner class that wraps the file stream in a CipherOutputStream and keeps its own reference
     * to the underlying stream for close.
     */
    public class EncryptedOutputStream extends CipherOutputStream {

        OutputStream os;

        public EncryptedOutputStream(OutputStream stream, Cipher cipher, File destination) {
            this(stream, cipher, destination, null);
        }

        public EncryptedOutputStream(OutputStream stream, Cipher cipher, File destination, File destination2) {
            super(stream, cipher);
            os = stream;
        }

        @Override
        public void close() throws IOException {
            // CipherOutputStream.close writes the cipher's final output before the underlying
            // stream is closed again below.
            super.close();
            os.close();
        }

    }

    /**
     * Keeps the raw stream, the cipher and the key inputs so that skip can reposition the cipher
     * through BeatCipher.skip.
     */
    public static class EncryptedInputStream extends CipherInputStream {

        private InputStream mUpstream;
        private Cipher mCipher;
        private String id;
        private String deviceId;
        private String masterUserId;
        /**
         * Decremented on each read until it reaches 0, and reset to 10 by skip.
         */
        int remaining = 10;

        public EncryptedInputStream(InputStream upstream, Cipher cipher, final String id, final String deviceId, final String masterUserId) {
            super(upstream, cipher);
            mUpstream = upstream;
            mCipher = cipher;
            this.id = id;
            this.deviceId = deviceId;
            this.masterUserId = masterUserId;
        }

        /**
         * Reports the encrypted bytes left in the raw file stream, not any decrypted bytes the
         * cipher has buffered.
         */
        @Override
        public int available() throws IOException {
            return mUpstream.available();
        }

        /**
         * Caps each request at the raw bytes available. For example, a request for 8192 with 3000
         * available reads at most 3000, and with 0 available the request becomes 0. If an
         * ArrayIndexOutOfBoundsException is caught, the method returns 0.
         */
        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            int available = available();
            if (available < 0)
                return -1;
            if (available < byteCount) {
                byteCount = available;
            }
            int result = 0;
            try {
                if (remaining > 0) {
                    remaining--;
                }
                result = super.read(buffer, byteOffset, byteCount);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.toString();
            }
            return result;
        }

        /**
         * Splits the skip into a block-aligned part and a tail. For example, with a 16-byte block
         * and a 100-byte skip, the tail is 4 and 96 bytes are skipped on the raw stream.
         * BeatCipher.skip then repositions the cipher, 4 bytes are decrypted and discarded, and 96
         * + 4 = 100 is returned.
         */
        @Override
        public long skip(long bytes) throws IOException {

            remaining = 10;

            // workaround: first skip on the fs to commit to the fictional new position
            int tail = (int) (bytes % mCipher.getBlockSize());
            long blockAlignedBytes = bytes - tail;
            long trulySkipped = mUpstream.skip(blockAlignedBytes);

            try {
                // BeatCipher.skip is given the full requested byte count, not the aligned one. If
                // it throws, the method throws an IOException.
                BeatCipher.skip(bytes, mCipher, id, deviceId, masterUserId);
            } catch (Exception e) {
                throw new IOException(e);
            }

            // skip the tail by reading into an unused buffer
            byte[] buffer = new byte[tail];
            int read = super.read(buffer, 0, tail);
            return trulySkipped + read;
        }
    }


    /**
     * Result slots: [0] is the byte total of the params[0] tree, [1] the available bytes and [2]
     * the total bytes of either the internal data partition or the SD card path. isSDCard must be
     * set before execute, because both doInBackground and the broadcast read it.
     */
    static class CalculateSizeTask extends AsyncTask<String, Integer, long[]> {
        boolean isSDCard = false;
        private String sdCardDir;

        public CalculateSizeTask(String SDCardPath) {
            sdCardDir = SDCardPath;
        }

        @Override
        protected long[] doInBackground(String... params) {
            StatFs statFs;
            long blockSize, availableBlocks, blockCount;
            long[] usedStorage = new long[3];
            File path = new File(params[0]);
            usedStorage[0] = dirSize(path);

            // Get Device Available and Total Storage
            if (!isSDCard) {
                path = Environment.getDataDirectory();
                statFs = new StatFs(path.getPath());
                blockSize = statFs.getBlockSize();
                availableBlocks = statFs.getAvailableBlocks();
                blockCount = statFs.getBlockCount();
                usedStorage[1] = (availableBlocks * blockSize);
                usedStorage[2] = (blockCount * blockSize);

            } else {
                // A missing card path reports 0 for both slots. If StatFs throws
                // IllegalStateException, the slots keep their initial zeros.
                File file = new File(sdCardDir);
                if (file.exists()) {
                    try {
                        statFs = new StatFs(file.getPath());

                        blockSize = statFs.getBlockSize();
                        availableBlocks = statFs.getAvailableBlocks();
                        blockCount = statFs.getBlockCount();
                        usedStorage[1] = (availableBlocks * blockSize);
                        usedStorage[2] = (blockCount * blockSize);
                    } catch (IllegalStateException e) {
                        Logger.e(e);
                    }
                } else {
                    usedStorage[1] = 0;
                    usedStorage[2] = 0L;
                }
            }

            return usedStorage;
        }

        @Override
        protected void onPostExecute(long[] result) {
            Intent intent = new Intent("no.rensavo.USED_STORAGE_CALCULATED");
            intent.putExtra("UsedStorage", result);
            intent.putExtra("IsSDCard", isSDCard);
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
        }
    }

    /**
     * Always starts one task for the primary external storage tree, and a second one flagged
     * isSDCard when a usable card exists; each task sends its own broadcast.
     */
    public void calculateOfflineFilesSize() throws StorageNotAvailableException {

        requireStorageReadable();

        new CalculateSizeTask(getSDCardDir()).execute(externalStorageDirectory + BeatApp.solver().appExternalStorageDir());

        if (isSDcardExists()) {
            CalculateSizeTask task = new CalculateSizeTask(getSDCardDir());
            task.isSDCard = true;
            task.execute(SDcardStorageDirectory + BeatApp.solver().appExternalStorageDir());
        }
    }


    // -------------------------------------------------------

    // a directory on the external storage that must be (root/used) for our offline files.
    public final static String DATA_DIR = "offline";

    // minimum of what we need to have free in external storage (megabyte)
    public final static int MIN_REQUIRED_SPACE = 50;
// -------------------------------------------------------

    final static String CRLF = "\r\n";
    /**
     * Both roots are assigned once in the constructor and never change for the life of this
     * instance.
     */
    private final String externalStorageDirectory;
    private final String SDcardStorageDirectory;

    /**
     * Moves the legacy primary folder <root><appDir>offline to <root><appDir>files/offline, after
     * deleting whatever is at the target. If the rename fails, delete cannot remove the non-empty
     * old folder, so its data stays in place.
     */
    public void renameDirectory() {
        final File dataOldV2 = new File(externalStorageDirectory + BeatApp.solver().appExternalStorageDir()
                + "offline");
        if (dataOldV2.exists()) {
            BeatApp.getAppContext().getExternalFilesDir(null);
            File newV2Data = new File(externalStorageDirectory + BeatApp.solver().appExternalStorageDir()
                    + "files/offline");
            deleteRecursive(newV2Data);
            dataOldV2.renameTo(newV2Data);
            dataOldV2.delete();
        }

        // The legacy card path is built from appExternalStorageDir with "/files" removed. The new
        // target is created and then deleted, so the rename moves into a cleared path.
        if (isSDcardExists()) {
            final File dataOldV2SD = new File(SDcardStorageDirectory
                    + BeatApp.solver().appExternalStorageDir().replace("/files", "") + "offline");
            if (dataOldV2SD.exists()) {
                File SDCardV2Data = new File(SDcardStorageDirectory + BeatApp.solver().appExternalStorageDir()
                        + "/offline");

                if (!SDCardV2Data.exists()) {
                    SDCardV2Data.mkdirs();
                }
                deleteRecursive(SDCardV2Data);
                dataOldV2SD.renameTo(SDCardV2Data);
                dataOldV2SD.delete();
            }
        }

    }

    /**
     * Depth-first: children are removed before their parent, because File.delete cannot remove a
     * directory that still has contents.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }

    /**
     * While the preference says SD card but no usable card is found, a primary external path is
     * built fresh on each call and not cached. Otherwise the cached dataDirectory is returned, and
     * it is rebuilt by the same rules as the constructor when it is null.
     */
    public File getDataDir() {

        if (!isSDcardExists()) {
            if (UserPrefs.getOnSDCard())
                return new File(externalStorageDirectory + BeatApp.solver().appExternalStorageDir() + DATA_DIR);
        }
        if (dataDirectory == null) {
            if (UserPrefs.getOnSDCard()) {
                dataDirectory = new File(
                        (isSDcardExists() ? SDcardStorageDirectory : externalStorageDirectory) + BeatApp.solver().appExternalStorageDir() + DATA_DIR);
            } else {
                dataDirectory = BeatApp.getAppContext().getExternalFilesDir(DATA_DIR);
                if (dataDirectory == null) {
                    dataDirectory = new File(BeatApp.getAppContext().getFilesDir(), DATA_DIR);
                }
            }
        }
        return dataDirectory;
    }
}
