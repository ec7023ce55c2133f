/*
 * Sets up the message store and image loading once per process. init configures Sugar ORM and the
 * Universal Image Loader, guarded by the loader's own initialised flag. The migration helpers read
 * stored messages through MessageCenterManager, then save each again with its id cleared.
 * customDatabaseParentPath gives a folder under external storage, and checkDataBase tests whether
 * the app's database file can be opened.
 */
package com.teltario.push.messagemgr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import com.teltario.push.messagemgr.bean.Message;
import com.teltario.push.messagemgr.db.MessageCenterManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orm.Config;
import com.orm.SugarContext;
import com.orm.util.ManifestHelper;

import java.io.File;
import java.util.List;

public class MessageMgrInit {
    public static void init(Context context) {
        // The image loader's flag acts as the only guard, so Sugar is started just on the first
        // call in a process and later calls do nothing.
        if (!ImageLoader.getInstance().isInited()) {
            Config dbconfig = new Config();
            dbconfig.setDomainPackageName("com.teltario.push.messagemgr.bean");
            dbconfig.setDatabaseVersion(3);
            SugarContext.init(context);

            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // The loader is built on the application context, so it does not hold the caller's
            // context; disk images go to the app cache directory with no size limit.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(defaultOptions)
                    .diskCache(new UnlimitedDiskCache(context.getCacheDir()))
                    .threadPriority(Thread.NORM_PRIORITY)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    public static String customDatabaseParentPath() {
        String SDCardPath = Environment.getExternalStorageDirectory().getPath();
        // Gives a "Push" folder inside an "ASUS" folder at the root of external storage.
        return SDCardPath + File.separator + "ASUS" + File.separator + "Push";
    }

    /**
     * Keep the old data when upgrading database
     * @param context
     * */
    private static void dataMigration(Context context, Config config){
        if(checkDataBase(context)) {
            Log.d("", "Start");
            Config dbconfig = new Config();
            dbconfig.setDatabaseVersion(3);
            SugarContext.init(context);
            List<Message> messageList = MessageCenterManager.getInstance(context).getAllMessages();
            SugarContext.terminate();
            SugarContext.init(context);
            for(Message msg : messageList) {
                // Clearing the id lets save store each message as a new record rather than update
                // a row by its old id.
                msg.setId(null);
                msg.save();
            }
            SugarContext.terminate();
            // The old database file is deleted only after every message has been saved again.
            context.deleteDatabase(ManifestHelper.getDatabaseName(context));
        }
    }

    /**
     * Keep the old data when upgrading database in lotus platform
     * @param context
     * @param config
     * */
    private static void externalHistory2appDataForLotus(Context context, Config config) {
        try {
            Config dbconfig = new Config();
            dbconfig.setCustomDatabasePath(customDatabaseParentPath());
            SugarContext.init(context);

            List<Message> messageList = MessageCenterManager.getInstance(context).getAllMessages();
            SugarContext.terminate();

            SugarContext.init(context);
            for(Message msg : messageList) {
                msg.setId(null);
                msg.save();
            }
            SugarContext.terminate();
        } catch (Exception e) {
        }
    }

    private static boolean checkDataBase(Context context) {
        SQLiteDatabase checkDB = null;
        try {
            // The path comes from the database name Sugar reads from the manifest.
            String path = context.getDatabasePath(ManifestHelper.getDatabaseName(context)).getPath();
            checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY,
                    new DatabaseErrorHandler() {
                        @Override
                        public void onCorruption(SQLiteDatabase dbObj) {
                        }
                    });
            checkDB.close();
        } catch (SQLiteException e) {
        }
        // checkDB stays null when opening throws SQLiteException, so this is true only if the file
        // opened read-only; it is closed at once and used just as a presence test.
        return checkDB != null;
    }

    private static boolean checkWriteExternalPermission(Context context) {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        int res = context.checkCallingOrSelfPermission(permission);
        // True only when this process or its caller holds write access to external storage.
        return (res == PackageManager.PERMISSION_GRANTED);
    }
}
