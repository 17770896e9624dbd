/*
 * Picks a directory for app files by comparing free megabytes on internal storage with free
 * megabytes on "sdcard"-named siblings of the external storage root. It caches the choice in a
 * static field and in the "Game" shared preferences, so later calls and later processes skip the
 * scan. clean() clears both caches so the next call rescans. The context field must be assigned
 * before any preference or directory lookup, and the remaining helpers report free or total space
 * through StatFs.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

/**
 * Obtain available memory size and path
 * @method static:
 * getOptimalFilesDir: obtain optimal directory path for storage which contains available memory size.
 */
public class StorageUtil {
    /**
     * Must be set before getPreferences or getOptimalFilesDir runs, because both dereference it
     * directly and would throw NullPointerException.
     */
    public static Context context = null;

    private static final String FILES_DIR = "filesDir";
    private static final String SDCARD = "sdcard";
    /**
     * Null means not resolved yet, and "" means the scan produced no candidate.
     */
    private static String filesDir = null;
    private static final int ERROR = -1;

    private static final StringBuffer errorBuffer = new StringBuffer();

    private static class StorageInfo {
        public String path;
        /**
         * Holds whole megabytes, since calculateAvailableMemorySize returns an int.
         */
        public float size; // MB
    }

    public static SharedPreferences getPreferences() {
        return context.getSharedPreferences("Game",
                Context.MODE_PRIVATE);
    }

    /**
     * Obtain optimal files directory path to store files. It contains
     * available memory size.
     * 
     * @return Optimal storage file path.
     */
    public static String getOptimalFilesDir() {
        // The lookup order is the in-memory cache, then the persisted preference, then a full
        // scan.
        if (filesDir != null) {
            return filesDir;
        }
        
        SharedPreferences preferences = getPreferences();
        // A persisted path is reused as is; its free space and writability are not checked again.
        String path = preferences.getString(FILES_DIR, null);
        if (path != null) {
            filesDir = path;
            return filesDir;
        }

        // when none of the listed storages has available memory capacity,
        // still returns the largest one.
        List<StorageInfo> storageInfos = new ArrayList<StorageInfo>();

        // internal storage
        addInternalStorage(storageInfos, context);
        // external storage
        addExternalStorage(storageInfos, context);

        StorageInfo[] infoArray = new StorageInfo[storageInfos.size()];
        storageInfos.toArray(infoArray);
        // order by size asc
        Arrays.sort(infoArray, new Comparator<StorageInfo>() {
            @Override
            public int compare(StorageInfo lhs, StorageInfo rhs) {
                float diff = lhs.size - rhs.size;
                // The sort is ascending by free megabytes.
                // Arrays.sort on objects is stable, so on a tie the later-added external entry
                // stays last and is chosen.
                return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
            }
        });

        // get last one
        if (infoArray.length > 0) {
            // The last entry has the most free space; for example, internal 500 MB and one sdcard
            // at 1200 MB selects the sdcard path.
            StorageInfo selected = infoArray[infoArray.length - 1];
            filesDir = selected.path;
            // create directory
            File sDir = new File(filesDir);
            // Creates the chosen directory so callers can write into it right away; the boolean
            // result is ignored.
            sDir.mkdirs();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(FILES_DIR, filesDir);
            // commit writes synchronously, so the choice is stored before this method returns.
            editor.commit();
        } else {
            filesDir = "";
        }

        if (errorBuffer.length() > 0) {
            errorBuffer.append("correct path: " + filesDir + "\n");
        }

        return filesDir;
    }
    
    /**
     * Clears both the static cache and the stored preference; clearing only one would let the
     * other supply the old path again.
     */
    public static void clean(){
        filesDir = null;
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(FILES_DIR);
        editor.commit();
    }

    /**
     * Guarantees a trailing separator so names like "test.txt" can be appended by plain
     * concatenation, e.g. "/data/files" becomes "/data/files/".
     */
    private static String fixPath(String path) {
        if (!path.endsWith(File.separator)) {
            return path + File.separatorChar;
        }
        return path;
    }

    private static void addInternalStorage(List<StorageInfo> storageInfos,
            Context context) {
        StorageInfo storageInfo = new StorageInfo();
        // The internal entry is added without the write test, and its size is measured on the data
        // partition rather than on the files directory itself.
        storageInfo.path = fixPath(context.getFilesDir().getAbsolutePath());
        storageInfo.size = getAvailableInternalMemorySize();
        storageInfos.add(storageInfo);
    }

    private static void addExternalStorage(List<StorageInfo> storageInfos,
            Context context) {
        if (!externalMemoryAvailable()) {
            Log.i(StorageUtil.class.getName(),
                    "the external storage is not available!");
        } else {
            // Takes the parent of the external root so sibling mount points can be scanned; with
            // root /mnt/sdcard the parent is /mnt, and children like /mnt/sdcard or
            // /mnt/external_sdcard pass the filter.
            File sdcards = Environment.getExternalStorageDirectory()
                    .getParentFile();
            File[] sdcardlist = sdcards.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Keeps entries whose lower-cased name contains "sdcard".
                    return pathname.getName().toLowerCase(Locale.getDefault())
                            .indexOf(SDCARD) != -1;
                }
            });

            // When listFiles returns null or nothing matches the name filter, the external root
            // itself becomes the only candidate.
            if (sdcardlist == null || sdcardlist.length == 0) {
                File sdcard = Environment.getExternalStorageDirectory();
                if (sdcard == null) {
                    Log.i(StorageUtil.class.getName(), "no sdcard");
                    return;
                } else {
                    sdcardlist = new File[1];
                    sdcardlist[0] = sdcard;
                }
            }

            String filesDir = null;
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                filesDir = context.getExternalFilesDir(null).getAbsolutePath();
                // Searching starts past the parent path, its separator and one name character, so
                // the hit is the separator ending the card name; with parent "/mnt" and
                // "/mnt/sdcard/Android/data/pkg/files" the search starts at 6, finds '/' at 11,
                // and keeps "/Android/data/pkg/files".
                int index = filesDir.toLowerCase(Locale.getDefault())
                        .indexOf(File.separatorChar,
                                sdcards.getAbsolutePath().length() + 2); // 2 is
                                                                         // extra
                                                                         // for
                                                                         // the
                                                                         // separatorChar
                                                                         // and
                                                                         // find
                                                                         // the
                                                                         // next
                                                                         // match
                                                                         // one.
                filesDir = filesDir.substring(index);
            } else {
                // Without an external files dir from the context, the app-relative suffix is built
                // from the package name instead.
                String packName = context.getPackageName();
                filesDir = "/Android/data/" + packName + "/files";
            }

            for (int i = 0; i < sdcardlist.length; i++) {
                StorageInfo info = new StorageInfo();
                // Each candidate is the card root plus the shared app-relative suffix, while its
                // size is measured on the card root.
                info.path = fixPath(sdcardlist[i].getAbsolutePath() + filesDir);
                info.size = calculateAvailableMemorySize(sdcardlist[i]
                        .getAbsolutePath());
                // avoid add invalidate memory
                if (validateSDCard(info.path) && info.size > 0) {
                    storageInfos.add(info);
                }
            }
        }
    }

    /**
     * write a txt file and read it again to check this file is valid.
     */
    private static boolean validateSDCard(String sdcard) {
        // Returns true only when the text written under the candidate path reads back identically
        // and the test file is then deleted; parent directories created here are left in place.
        boolean result = false;

        final String testStr = "This a test!这是一个测试！";

        File txtFile = new File(sdcard + "test.txt");
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            if (!txtFile.exists()) {
                txtFile.getParentFile().mkdirs();
                txtFile.createNewFile();
            }

            fos = new FileOutputStream(txtFile);
            // On Android the default charset is UTF-8, so these bytes match the UTF-8 decoding
            // below.
            fos.write(testStr.getBytes());
            fis = new FileInputStream(txtFile);
            // available() on the freshly written local file gives its full length, so one read
            // fills the buffer.
            byte[] readbytes = new byte[fis.available()];
            fis.read(readbytes);
            String read = EncodingUtils.getString(readbytes, "UTF-8");
            // Both streams are closed before comparing; the finally block closes them again only
            // matters when an exception skipped this point.
            fos.close();
            fis.close();

            if (testStr.equals(read)) {
                txtFile.delete();
                // delete successfully result = true
                if (!txtFile.exists()) {
                    result = true;
                }
            }
        } catch (IOException e) {
            // storage is not writable, treat as invalid
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
        // Stays false on any IOException, on a content mismatch, or when the test file could not
        // be deleted.
        return result;

    }

    protected static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Measures the data partition, in whole megabytes.
     */
    protected static int getAvailableInternalMemorySize() {
        return calculateAvailableMemorySize(Environment.getDataDirectory()
                .getPath());
    }

    @SuppressWarnings("deprecation")
    private static int calculateAvailableMemorySize(String dirPath) {
        // Stays 0 for a missing path or a non-directory, which addExternalStorage treats as
        // unusable through its size > 0 check.
        int availMegs = 0;

        File path = new File(dirPath);
        if (path.exists() && path.isDirectory()) {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();

            // the block count is narrowed to int before multiplying.
            int availBlocks = (int) availableBlocks;
            // With 4096-byte blocks and 262144 available blocks, the long product 1073741824
            // divided twice by 1024 gives 1024 MB.
            availMegs = (int) (availBlocks * blockSize / 1024 / 1024);
        } else {
            Log.i(StorageUtil.class.getName(), "can't not analyse the path: "
                    + dirPath);
        }

        return availMegs;
    }

    public static int getAvailableMemorySize() {
        // Returns 0 until getOptimalFilesDir has resolved a path, or when it resolved to "".
        if (filesDir == null || filesDir == "") {
            return 0;
        }

        return calculateAvailableMemorySize(filesDir);
    }

    @SuppressWarnings("deprecation")
    protected static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Returns bytes, unlike the megabyte-based helpers above.
        return totalBlocks * blockSize;
    }

    @SuppressWarnings("deprecation")
    protected static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            // Returns ERROR (-1) whenever external storage is not mounted.
            return ERROR;
        }
    }

    /**
     * Reports free megabytes on the external root through calculateAvailableMemorySize, widened to
     * float.
     */
    protected static float getTotalExternalMemorySize() {
        return calculateAvailableMemorySize(Environment
                .getExternalStorageDirectory().getPath());
    }
}
