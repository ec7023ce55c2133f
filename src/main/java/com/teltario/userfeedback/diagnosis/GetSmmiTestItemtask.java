/*
 * Loads test item names in the background from a content provider, retrying when the query yields
 * nothing. It then drops any items listed as disabled and hands the list to a Callback on the main
 * thread. The first query runs without delay. Before each retry the task initialises SmmiTestItem
 * once and sleeps for RETRY_DURATION_MS. Cancellation is checked before each attempt and again
 * before delivery.
 */
package com.teltario.userfeedback.diagnosis;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.uservoice.uservoicesdk.util.CommonUtils;
import com.teltario.userfeedback.util.GTMUtils;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GetSmmiTestItemtask extends AsyncTask<Object, Object, List<String>> {

    private static final String TAG = GetSmmiTestItemtask.class.getSimpleName();

    /**
     * Counts retries after the first attempt, so a value of 2 allows up to three queries in total,
     * about one second apart.
     */
    public static final int RETRY_TIMES = 2;
    public static final int RETRY_DURATION_MS = 1000;

    private Callback mCallback;
    private Context mContext;

    public GetSmmiTestItemtask(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected List<String> doInBackground(Object... params) {
        Cursor cursor = null;
        boolean initialized = false;
        List<String> itemList = new ArrayList<>();
        ContentResolver resolver = mContext.getContentResolver();

        int retryCount = 0;
        boolean shouldWait = false;
        do {
            try {
                if (isCancelled()) {
                    LogUtils.d(TAG, "doInBackground: cancelled");
                    return itemList;
                }

                if (shouldWait) {
                    // Initialisation runs only before the first retry. If it fails, the task
                    // returns the empty list without querying again.
                    if (!initialized) {
                        if (!SmmiTestItem.initSmmiTestItem(mContext)) {
                            LogUtils.d(TAG, "doInBackground: init failed");
                            return itemList;
                        }
                        initialized = true;
                    }

                    LogUtils.d(TAG, "Retry time: ", retryCount, ", wait duration: ", RETRY_DURATION_MS);
                    Thread.sleep(RETRY_DURATION_MS);
                }

                final String smmiUri = "content://com.teltario.atd.smmitest.provider.TestItemProvider/TestItem";
                cursor = resolver.query(Uri.parse(smmiUri), null, null, null, null);
                if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // Only column index 1 of each row is read, starting from the first row and
                    // continuing to the last.
                    itemList.add(cursor.getString(1));
                    while (cursor.moveToNext()) {
                        itemList.add(cursor.getString(1));
                    }
                    LogUtils.d(TAG, "SMMI item count: ", itemList.size());
                    break;
                } else {
                    LogUtils.d(TAG, "no SMMI item found");
                }
            } catch (Exception ex) {
                LogUtils.e(TAG, "get smmi test failed", ex);
            } finally {
                // The cursor is closed and nulled after every attempt, so a retry never touches
                // the previous cursor.
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }

            ++retryCount;
            shouldWait = true;
        } while (CommonUtils.isCollectionEmpty(itemList) && retryCount <= RETRY_TIMES);

        // Disabled items are removed case-insensitively, including when the list is empty after
        // all retries.
        List<String> disabledItemList = GTMUtils.getDisabledSmmiTestItems(mContext, SmmiTestItem.getDefaultDisabledItems());
        if (!CommonUtils.isCollectionEmpty(disabledItemList)) {
            for (String item : disabledItemList) {
                CommonUtils.removeIgnoreCase(itemList, item);
            }
        }

        return itemList;
    }

    @Override
    protected void onPostExecute(List<String> itemList) {
        // A cancelled task makes no callback, and a null callback is skipped too.
        if (isCancelled()) {
            LogUtils.d(TAG, "onPostExecute: cancelled");
            return;
        }

        if (null != mCallback) {
            mCallback.onGetItemList(itemList);
        }
    }

    public interface Callback {
        void onGetItemList(List<String> productList);
    }
}
