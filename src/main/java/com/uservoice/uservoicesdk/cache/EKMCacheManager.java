/*
 * Stores and reads strings in a disk LRU cache keyed by the MD5 hex of the caller's key. Each
 * saveCache or get call opens its own DiskLruCache, preferring an "articles" folder in external
 * cache storage and falling back to the internal cache dir. The call closes that cache when it is
 * done. Writes run on a shared ten-thread pool and return at once, while reads block the caller
 * and accept only serialized String objects. The app version code serves as the cache version, so
 * DiskLruCache discards entries written by a different app version.
 */
package com.uservoice.uservoicesdk.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EKMCacheManager {
    static final String TAG = EKMCacheManager.class.getSimpleName();
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; DiskLruCache evicts the least recently used entries
     * once the stored total exceeds this.
     */
    private static final int CACHE_SIZE_LIMIT = 10 * 1024 * 1024;      // 10M
    private static final String  CACHE_DIR_NAME = "articles";
    /**
     * One value per entry, so every read and write uses index 0.
     */
    private static final int VALUES_PER_KEY = 1;
    /**
     * Shared by all saveCache calls; up to ten writes run at once, each with the cache instance
     * its caller opened.
     */
    private static ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(10);

    public static void saveCache(Context context, final String key, final String value) {
        // A null key or value returns before any cache is opened, so nothing is written.
        if(key == null || value == null) {
            LogUtils.v(TAG, "saveCache abort!");
            return;
        }
        // The cache is opened on the caller's thread; the task below then owns it and closes it
        // after the write.
        final DiskLruCache availableDiskLruCache = getAvailableDiskLruCache(context);
        if(availableDiskLruCache == null) {
            LogUtils.w(TAG, "Invalid disk LRU cache instance!");
            return;
        }

        try {
            mFixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String diskKey = hashKeyForDisk(key);   // Unique Key, E.g. MD5 result for url
                        // edit returns null while another edit of the same entry is open on this
                        // instance; the value is then skipped, but the cache is still flushed and
                        // closed.
                        DiskLruCache.Editor editor = availableDiskLruCache.edit(diskKey);
                        if (editor != null) {
                            // Write to buffer
                            ObjectOutputStream oos = new ObjectOutputStream(editor.newOutputStream(0));
                            oos.writeObject(value);
                            oos.close();
                            // The stream is closed before commit, so the committed entry holds the
                            // complete serialized bytes.
                            editor.commit();
                        }
                        availableDiskLruCache.flush();
                    } catch (IOException e) {
                        LogUtils.w(TAG, "Unable to write data to cache!", e);
                    } finally {
                        try {
                            // Every call opens its own instance, so each write closes it here;
                            // pool threads keep nothing between tasks.
                            availableDiskLruCache.close();
                        } catch (Exception ignore) {
                        }
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached string for key, or null when no cache opens, the key has no entry, or
     * reading fails; this runs on the caller's thread.
     */
    public static String get(Context context, String key) {
        String result = null;
        final DiskLruCache availableDiskLruCache = getAvailableDiskLruCache(context);
        if(availableDiskLruCache == null) {
            LogUtils.w(TAG, "Invalid disk LRU cache instance!");
            return result;
        }

        try {
            String diskKey = hashKeyForDisk(key);   // Unique Key, E.g. MD5 result for url
            DiskLruCache.Snapshot snapShot = availableDiskLruCache.get(diskKey);
            if (snapShot != null) {
                // Read from buffer
                ObjectInputStream ois = new ObjectInputStream(snapShot.getInputStream(0)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(),
                                    "Unexpected class in cache entry");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces)
                            throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unexpected proxy class in cache entry");
                    }
                };
                String content = (String)ois.readObject();
                snapShot.close();
                result = content;
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "Unable to get data from cache!", e);
        } catch (ClassNotFoundException e) {
            LogUtils.w(TAG, "Unable to get data from cache!", e);
        }  finally{
            try{
                // Closing after each read matches the per-call open in getAvailableDiskLruCache.
                availableDiskLruCache.close();
            } catch (Exception ignore){}
        }

        return result;
    }

    // Try to open DiskLruCache.
    // Try external (sdcard) first, then internal (cache dir) second.
    private static DiskLruCache getAvailableDiskLruCache(Context context) {
        // Returns null when neither location opens; both public methods then log and return
        // without touching disk.
        DiskLruCache externalCache = null;
        DiskLruCache internalCache = null;
        int androidAppVersion = getAppVersion(context);

        // Try external (sdcard) first
        if ("mounted".equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            LogUtils.v(TAG, "Open LRU cache from external storage...");
            try {
                // getExternalCacheDir can return null when storage is unavailable; the resulting
                // exception lands in the generic catch, and the internal dir is tried next.
                String cacheDir = context.getExternalCacheDir().getPath();
                File cacheFolder = new File(cacheDir + File.separator + CACHE_DIR_NAME);
                if(!cacheFolder.exists()){
                    cacheFolder.mkdirs();
                }
                externalCache = DiskLruCache.open(cacheFolder,
                        androidAppVersion, VALUES_PER_KEY, CACHE_SIZE_LIMIT);
            } catch (IOException e) {
                LogUtils.w(TAG, "Open disk LRU cache failed!",e);
            } catch (Exception e){
                LogUtils.w(TAG, "Something goes wrong!", e);
            }
        }

        // This path is also reached when external storage was skipped entirely because it is
        // removable and not mounted.
        if(externalCache == null) {
            // Try internal (cache dir) second
            LogUtils.v(TAG, "Open LRU cache from internal storage...");
            try {
                String cacheDir = context.getCacheDir().getPath();
                File cacheFolder = new File(cacheDir + File.separator + CACHE_DIR_NAME);
                if(!cacheFolder.exists()){
                    cacheFolder.mkdirs();
                }
                internalCache = DiskLruCache.open(cacheFolder,
                        androidAppVersion, VALUES_PER_KEY, CACHE_SIZE_LIMIT);
            } catch (IOException e) {
                LogUtils.w(TAG, "Open disk LRU cache failed!",e);
            } catch (Exception e) {
                LogUtils.w(TAG, "Something goes wrong!", e);
            }
        }

        return externalCache != null ? externalCache : internalCache;
    }

    private static int getAppVersion(Context context) {
        // Version 1 is used when the package lookup fails, so the cache can still open.
        int result = 1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            result = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Unique Key, E.g. MD5 result for url
    static String hashKeyForDisk(String key) {
        // Hashing maps any key, such as a URL with slashes, to a 32-character lowercase hex name
        // usable as a DiskLruCache key. Without MD5, the decimal String.hashCode is used, which
        // may start with "-".
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            md5 = bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            md5 = String.valueOf(key.hashCode());
        }
        return md5;
    }

    /**
     * Each byte is masked to 0–255 and padded to two digits. For example, 0x0A gives "a" and then
     * "0a", and the byte -13 gives 243, which is "f3". A 16-byte MD5 digest yields 32 characters.
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
