/*
 * Shows the assistance category list. onCreateView starts a background task that reports the
 * available test item names. Its callback builds test items from those names, chooses the phone or
 * tablet category set, sets the ListView adapter, and swaps the loading view for the list.
 * onDestroyView cancels the task. The nested Category enum pairs each category with display and
 * icon resources and the tests linked to it. The search and action-expand callbacks only return
 * fixed values.
 */
package com.teltario.userfeedback.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.SearchView;

import com.teltario.userfeedback.MyApplication;
import com.teltario.userfeedback.R;
import com.teltario.userfeedback.diagnosis.GetSmmiTestItemtask;
import com.teltario.userfeedback.diagnosis.SmmiTestItem;
import com.teltario.userfeedback.util.UserFeedbackUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssistanceFragment extends Fragment implements MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener {

    /**
     * Kept so onDestroyView can cancel a load that is still running.
     */
    private GetSmmiTestItemtask mGetSmmiTestItemtask;
    /**
     * Set in onAttach. The load callback uses it to build the adapter and to check the keyboard
     * feature.
     */
    Context mContext;

    public static AssistanceFragment create() {
        return new AssistanceFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so this fragment receives onOptionsItemSelected for the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.assistance_phone_main, container, false);
        final View loadingView = rootView.findViewById(R.id.loading_section);
        final ListView listView = (ListView) rootView.findViewById(R.id.all_phone_listView);
        // Rows fade in through the layout animation when the adapter is set.
        listView.setLayoutAnimation(getListAnim());
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The callback receives the names of the available tests, and only those names become
        // rows.
        mGetSmmiTestItemtask = new GetSmmiTestItemtask(getActivity(), new GetSmmiTestItemtask.Callback() {
            @Override
            public void onGetItemList(List<String> itemNameList) {
                List<SmmiTestItem> testItemsList = new ArrayList<SmmiTestItem>();
                // The result is copied into a new list before resource ids are filled in.
                testItemsList.addAll(SmmiTestItem.filterItemsByNameList(itemNameList));
                SmmiTestItem.fillupResourceId(getActivity(), testItemsList);

                List<Category> category;
                // Devices where hasVoice is true get the phone set, which keeps keyboarddocking
                // only if the keyboard feature is present. Other devices get the tablet set, which
                // drops call.
                if (UserFeedbackUtil.hasVoice()) {
                    category = Category.getPhoneList(UserFeedbackUtil.hasfeature(mContext, "asus.hardware.keyboard"));
                } else {
                    category = Category.getPadList();
                }


                final AssistanceAdapter adapter = new AssistanceAdapter(mContext, category, testItemsList);
                listView.setAdapter(adapter);

                // The loading view is hidden only after the adapter is in place, so an empty list
                // never shows.
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

        });
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        mGetSmmiTestItemtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("asus.preference.userfeedback", Context.MODE_PRIVATE);
        @SuppressWarnings("unused")
        int sortType = sharedPreferences.getInt("sorting_type", 0);
        MyApplication.sendScreen("Assistance category list");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The null check covers a destroy that happens before onCreateView ran. cancel(false)
        // marks the task cancelled without interrupting its thread.
        if (null != mGetSmmiTestItemtask)
            mGetSmmiTestItemtask.cancel(false);
        super.onDestroyView();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Home goes back through the activity, and every other item is left to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private LayoutAnimationController getListAnim() {
        // The set is built with a shared interpolator. It holds one 200 ms alpha fade from 0 to 1,
        // and a delay of 0 starts every row's fade at the same moment.
        AnimationSet set = new AnimationSet(true);
        @SuppressWarnings("SuspiciousNameCombination")
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        set.addAnimation(animation);
        return new LayoutAnimationController(set, 0.0f);
    }

    /**
     * Returning true from both expand and collapse lets the action view open and close normally.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }

    /**
     * Returning false from both query callbacks leaves search handling to the SearchView's default
     * behaviour.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Declaration order sets the order of the lists built by getPhoneList and getPadList. Each
     * constant names the tests that belong to it.
     */
    public enum Category {
        software(R.string.category_software, R.drawable.assistance_icon_software),
        system(R.string.category_system, R.drawable.assistance_icon_system, SmmiTestItem.Receiver1_Test, SmmiTestItem.Vibrator_Test, SmmiTestItem.SDcard_Test),
        battery(R.string.category_battery, R.drawable.assistance_icon_battery),
        sound(R.string.category_sound, R.drawable.assistance_icon_sound, SmmiTestItem.BoardMic_Test, SmmiTestItem.Speaker_Test, SmmiTestItem.Receiver1_Test),
        displaytouch(R.string.category_displaytouch, R.drawable.assistance_icon_displaytouch, SmmiTestItem.Display_Test, SmmiTestItem.MultiTouch_Test, SmmiTestItem.Touch_Test, SmmiTestItem.Proximity_Test),
        simcard(R.string.category_simcard, R.drawable.assistance_icon_simcard, SmmiTestItem.SIMcard_Test, SmmiTestItem.SIMcard_Test2),
        threegwifi(R.string.category_3g_wifi, R.drawable.assistance_icon_wireless),
        call(R.string.category_call, R.drawable.assistance_icon_call, SmmiTestItem.BoardMic_Test, SmmiTestItem.Receiver1_Test),
        casebutton(R.string.category_case_button, R.drawable.assistance_icon_button, SmmiTestItem.Keypad_Test),
        cameraa(R.string.category_camera, R.drawable.assistance_icon_camera, SmmiTestItem.CameraFlash_Test, SmmiTestItem.MainCamCapture_Test, SmmiTestItem.VGACamCapture_Test),
        pairingusb(R.string.category_pairingusb, R.drawable.assistance_icon_pcusb),
        keyboarddocking(R.string.category_keyboard_docking, R.drawable.assistance_icon_keyboard),
        contactasus(R.string.category_contactasus, R.drawable.assistance_icon_contact_asus);

        private int displayResId;
        private int iconResId;
        private List<SmmiTestItem> testItemList;

        /**
         * With no tests given, Java passes an empty varargs array rather than null, so the else
         * branch runs only for an explicit null. The copy gives each constant its own list.
         */
        Category(int displayResId, int iconResId, SmmiTestItem... testItemList) {
            this.displayResId = displayResId;
            this.iconResId = iconResId;

            if (testItemList != null) {
                this.testItemList = new ArrayList<>(Arrays.asList(testItemList));
            } else {
                this.testItemList = new ArrayList<>();
            }
        }

        public final int getDisplayNameResId() {
            return displayResId;
        }

        public final int getIconResId() {
            return iconResId;
        }

        /**
         * Keeps the order of the given list and drops items not linked to this category. For
         * example, system given [Speaker_Test, SDcard_Test, Display_Test] returns [SDcard_Test].
         * Duplicates in the input stay duplicated.
         */
        public final List<SmmiTestItem> getTestItemList(List<SmmiTestItem> testItemList) {
            List<SmmiTestItem> cateTestItemList = new ArrayList<>(this.testItemList.size());
            for (SmmiTestItem testItem : testItemList) {
                if (this.testItemList.contains(testItem)) {
                    cateTestItemList.add(testItem);
                }
            }
            return cateTestItemList;
        }

        /**
         * Starts from every constant in declaration order and removes keyboarddocking only when no
         * keyboard is present.
         */
        public static List<Category> getPhoneList(boolean hasKeyboard) {
            List<Category> categoryList = new ArrayList<Category>(Arrays.asList(Category.values()));
            if (!hasKeyboard)
                categoryList.remove(Category.keyboarddocking);
            return categoryList;
        }

        /**
         * Removes only call, so keyboarddocking is always kept here.
         */
        public static List<Category> getPadList() {
            List<Category> categoryList = new ArrayList<Category>(Arrays.asList(Category.values()));
            categoryList.remove(Category.call);
            return categoryList;
        }

    }

}
