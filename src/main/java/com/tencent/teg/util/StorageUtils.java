package com.tencent.teg.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.io.File;

/**
 * The utilities of storage.
 */
public enum StorageUtils {
    INSTANCE;

    private static final ReceiverProvider<BroadcastReceiver, Void> mediaReceiverProvider = new MediaReceiverProvider();
    private static final Object lock = new Object();
    /**
     * -1 means not yet cached. Otherwise it holds 0, 1 or 2 as returned by queryStorageState.
     */
    private static int storageState = -1;
    /**
     * Volatile so the unlocked check in registerMediaReceiver sees a registration made by another
     * thread.
     */
    private static volatile boolean mediaReceiverRegistered = false;

    /**
     * Get path of directory.
     * <p>
     * <p>get path of directory on external storage, {@code null} if it is not mounted
     *
     * @param context    {@link Context}
     * @param dirName    name of directory, such as video, image, cache and so on
     * @param privateDir {@code true} : use the "cache" sub directory
     * @return path of directory
     */
    public static String getStorageDir(Context context, String dirName, boolean privateDir) {
        String path = null;
        // Only a read-write mount counts. Read-only storage returns null, the same as unmounted
        // storage.
        if (isStorageMounted(context)) {
            File file = null;
            if (!privateDir) {
                file = AppDirs.getAppDir(context);
            } else {
                file = AppDirs.getAppSubDir(context, "cache");
            }
            if (file != null) {
                path = file.getAbsolutePath();
            }
        }
        if (path == null) {
            return null;
        }
        // A null or empty dirName returns the base directory without creating anything.
        if (isEmptyName(dirName)) {
            return path;
        }
        String absoluteName = path + File.separator + dirName;
        File file = new File(absoluteName);
        // A plain file with the same name is deleted so the directory can take its place. The
        // check is repeated under the lock because another thread may have created the directory
        // meanwhile.
        if (!file.exists() || !file.isDirectory()) {
            synchronized (lock) {
                // quickly check again, if dir is created by another thread
                if (!file.isDirectory()) {
                    // clear
                    file.delete();
                    // create
                    file.mkdirs();
                } else if (!file.exists()) {
                    // create
                    file.mkdirs();
                }
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Load storage state.
     */
    static void initStorageState() {
        storageState = queryStorageState();
    }

    /**
     * Check whether storage state is {@code MEDIA_MOUNTED}.
     *
     * @return {@code true} is MEDIA_MOUNTED
     */
    public static boolean isStorageMounted(Context context) {
        // The cached value is used only once it has been set. Before that, every call queries
        // Environment.
        if (storageState != -1) {
            return storageState == 0;
        }
        final int tempStorageState = queryStorageState();
        // The state is cached only after the media receiver is registered. With a null context it
        // is never cached and is queried on each call.
        if (registerMediaReceiver(context)) {
            storageState = tempStorageState;
        }
        return tempStorageState == 0;
    }

    /**
     * check whether the file belong to data directory of android platform
     *
     * @param filePath apsolute path of file
     * @return true, belong to data
     */
    public static boolean isInternalDataPath(String filePath) {
        String dataMountedPoint = Environment.getDataDirectory().getAbsolutePath();
        // Prefix test against the data directory path. A null path returns false.
        return filePath != null && filePath.startsWith(dataMountedPoint);
    }

    /**
     * Query storage state
     *
     * @return {@code MEDIA_MOUNTED} is 0, {@code MEDIA_MOUNTED_READ_ONLY} is 1,
     * {@code MEDIA_REMOVED, MEDIA_UNMOUNTED, etc} is 2
     */
    private static int queryStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return 0;
        }
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return 1;
        }
        return 2;
    }

    /**
     * Get cache path and just application itself can access.
     *
     * @param context     {@link Context}
     * @param subCacheDir name of directory, which as sub directory of {@code appCacheDir} in internal flash.
     * @param privateDir  {@code true} : get {@code context#getFilesDir()} path
     * @return cache path and just application itself can access
     */
    public static String getCacheDirectory(Context context, String subCacheDir, boolean privateDir) {
        String path;
        // With privateDir false the path is context.getCacheDir(). With true it is a "cache"
        // folder under getFilesDir(), e.g. <files>/cache/<subCacheDir>.
        if (!privateDir) {
            path = context.getCacheDir().getAbsolutePath();
        } else {
            path = context.getFilesDir().getAbsolutePath() + File.separator + "cache";
        }
        if (isEmptyName(subCacheDir)) {
            return path;
        }
        String absoluteName = path + File.separator + subCacheDir;
        File file = new File(absoluteName);
        if (!file.exists() || !file.isDirectory()) {
            synchronized (lock) {
                // quickly check again, if dir is created by another thread
                if (!file.isDirectory()) {
                    // clear
                    file.delete();
                    // create
                    file.mkdirs();
                } else if (!file.exists()) {
                    // create
                    file.mkdirs();
                }
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * register receiver for listener the state of storage device.
     *
     * @param context {@link Context}
     * @return {@code true} if receiver has been registered successfully or receiver has been registered
     */
    private static boolean registerMediaReceiver(Context context) {
        // The unlocked read skips locking once registered. The locked re-read stops two threads
        // from registering the receiver twice.
        if (mediaReceiverRegistered) {
            return true;
        }
        if (context == null || context.getApplicationContext() == null) {
            return false;
        }
        synchronized (mediaReceiverProvider) {
            // quickly check again, if receiver has been registered by another thread
            if (mediaReceiverRegistered) {
                return true;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            // Media broadcasts carry file: URIs, so without this data scheme the filter matches
            // none of them.
            filter.addDataScheme("file");
            // Registered on the application context so the receiver is not tied to the lifetime of
            // the caller's context.
            context.getApplicationContext().registerReceiver(mediaReceiverProvider.get(null), filter);
            mediaReceiverRegistered = true;
        }
        return true;
    }

    private static boolean isEmptyName(String name) {
        return name == null || name.length() == 0;
    }
}
