/*
 * Shows the device's available self-tests. A background task fetches the test names; its callback
 * maps them to items with their resources, hands them to an adapter on the list and hides the
 * loading bar. The task is cancelled when the screen is destroyed.
 */
package com.teltario.userfeedback;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.userfeedback.diagnosis.GetSmmiTestItemtask;
import com.teltario.userfeedback.diagnosis.SmmiTestItem;
import com.teltario.userfeedback.fragment.AssistanceCategoryFAQAdapter;

import java.util.List;

/**
 * The device's self-tests: the ones the SMMI app offers; a tap starts that test in it.
 */
public class DeviceExamineActivity extends Activity {

    /**
     * Kept as a field only so that onDestroy can cancel it.
     */
    private GetSmmiTestItemtask mGetSmmiTestItemtask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistance_item_list);
        final RecyclerView list = (RecyclerView) findViewById(R.id.uv_portal_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mGetSmmiTestItemtask = new GetSmmiTestItemtask(this, new GetSmmiTestItemtask.Callback() {
            @Override
            public void onGetItemList(List<String> itemNameList) {
                List<SmmiTestItem> testItems = SmmiTestItem.filterItemsByNameList(itemNameList);
                SmmiTestItem.fillupResourceId(DeviceExamineActivity.this, testItems);
                AssistanceCategoryFAQAdapter adapter = new AssistanceCategoryFAQAdapter(DeviceExamineActivity.this);
                adapter.setTestItemList(testItems);
                list.setAdapter(adapter);
                findViewById(R.id.loading_bar).setVisibility(View.GONE);
            }
        });
        // The thread pool executor runs the task alongside other AsyncTasks instead of queueing it
        // behind them on the default serial executor.
        mGetSmmiTestItemtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // cancel(false) only marks the task as cancelled; it does not interrupt background work
        // that is already running.
        mGetSmmiTestItemtask.cancel(false);
        super.onDestroy();
    }
}
