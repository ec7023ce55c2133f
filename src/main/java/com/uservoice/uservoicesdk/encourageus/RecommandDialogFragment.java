/*
 * Shows a "rate us" prompt in one of two layouts and sends the user on to rate an app when they
 * accept. newInstance stores the package name and three flags in the argument bundle. onCreate
 * reads them back and falls back to the host's own package name. onCreateDialog then inflates the
 * chosen layout, fills in text, icon and colours, and wires the buttons. Accepting calls
 * EncourageUsUtils.encourageus. In both styles, the shown-and-ticked checkbox stores a "check"
 * flag in the "faq_setting" preferences, and showing the dialog can log an analytics event.
 */
package com.uservoice.uservoicesdk.encourageus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.ga.GAManager;
import com.uservoice.uservoicesdk.gtm.SimpleGA;

/**
 * The framework uses the public no-arg constructor to recreate the fragment, so build instances
 * through newInstance. onCreate calls getArguments() without a null check.
 */
public class RecommandDialogFragment extends DialogFragment {
    private static final String TAG = "RecommandDialogFragment";

    /**
     * The package handed to EncourageUsUtils.encourageus when the user chooses to rate.
     */
    String mPackagename;
    boolean mUseGA, mNewStyle;
    /**
     * Says whether the opt-out box is shown. onCreateDialog hides this name behind a local
     * CheckBox view, so the click handlers reach the flag through RecommandDialogFragment.this.
     */
    boolean mCheckBox;

    public RecommandDialogFragment(){
        super();
    }

    /**
     * Only the new-style rate button calls this, after it dismisses the dialog.
     */
    public interface OnRatedListener {
        public void onRated();
    }

    /**
     * The bundle keys here must match the ones onCreate reads.
     */
    public static RecommandDialogFragment newInstance(String pkg, boolean useGA, boolean newStyle,boolean checkbox){
        RecommandDialogFragment f = new RecommandDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("packagename", pkg);
        bundle.putBoolean("ga", useGA);
        bundle.putBoolean("new_style", newStyle);
        bundle.putBoolean("checkbox", checkbox);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPackagename = getArguments().getString("packagename");
        mUseGA = getArguments().getBoolean("ga", false);
        mNewStyle = getArguments().getBoolean("new_style", false);
        mCheckBox = getArguments().getBoolean("checkbox",false);
        // A null package argument means the prompt targets the app that hosts the activity.
        if(mPackagename == null)
            mPackagename = getActivity().getPackageName();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = null;
        if(mNewStyle) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.uf_sdk_encourageus_newstyle,null);
        }else {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.uf_sdk_encourageus,null);
        }
        TextView txt = (TextView) view.findViewById(R.id.recommand_text);
        String appLabel;
        Drawable icon = null;
        PackageManager pm = getActivity().getPackageManager();
        try {
            // The label and icon come from the host activity's package, not from mPackagename.
            final PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appLabel = packageInfo.applicationInfo.loadLabel(pm).toString();
            icon = packageInfo.applicationInfo.loadIcon(pm);
        }catch (Exception ex) {
            // Any lookup failure leaves icon null and puts a placeholder into the message.
            appLabel = "unKnown";
        }
        txt.setText(getString(R.string.uf_sdk_rate_us_detail,appLabel));
        // Makes links inside the formatted string respond to taps.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        final CheckBox mCheckBox = (CheckBox)view.findViewById(R.id.recommand_check);
        // When the flag is off, the box keeps whatever visibility the layout gives it.
        if(this.mCheckBox){
            mCheckBox.setVisibility(View.VISIBLE);
        }
        alertDialog.setView(view);

        final Dialog dialog;
        if(mNewStyle){
            // This orange is the fallback. If there is no meta-data bundle or "primary_color"
            // resource, the exception below is caught and the orange stays.
            int ret = Color.parseColor("#ff8400");
            try {
                ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                Bundle aBundle = ai.metaData;
                int rId = aBundle.getInt("primary_color");
                ret = getResources().getColor(rId);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
            // Overwrites the text set above, so appLabel only appears in the original style.
            txt.setText(getString(R.string.uf_sdk_rate_us_detail_new));
            ImageView mIcon = (ImageView) view.findViewById(R.id.app_icon);
            ImageView mCancel = (ImageView) view.findViewById(R.id.cancel_icon);
            TextView mOk =  (TextView) view.findViewById(R.id.ok_button);
            TextView mTitle = (TextView) view.findViewById(R.id.title);
            mTitle.setText(getString(R.string.uf_sdk_rate_us_title_new));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            // Half the button height gives rounded pill ends. For example, a 48px height gives a
            // 24px radius.
            drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.uf_sdk_rate_button_high)/2);
            drawable.setColor(ret);
            ImageView mCircle = (ImageView) view.findViewById(R.id.circle);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor("#e6ffffff"));
            mCircle.setImageDrawable(circle);
            circle.setStroke(3,Color.parseColor("#09090909"));
            // View.setBackground only exists from API 16, so older releases use the deprecated
            // call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mOk.setBackgroundDrawable(drawable);
            }else {
                mOk.setBackground(drawable);
            }

            if(icon != null)
                mIcon.setImageDrawable(icon);
            // The dialog is created before the custom listeners because they capture the final
            // dialog in order to dismiss it.
            dialog = alertDialog.create();
            mOk.setText(R.string.uf_sdk_rate_us_rating);
            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EncourageUsUtils.encourageus(getActivity(),mPackagename,mUseGA,mNewStyle);
                    // The preference is written only when the box was enabled for this instance
                    // and the user ticked it.
                    if(RecommandDialogFragment.this.mCheckBox && mCheckBox != null && mCheckBox.isChecked()){
                        getActivity().getSharedPreferences("faq_setting", Context.MODE_PRIVATE)
                                .edit().putBoolean("check", true).apply();
                    }
                    // These are plain views, not AlertDialog buttons, so the dialog has to be
                    // closed by hand.
                    dialog.dismiss();
                    Activity activityThatCalled = getActivity();
                    // instanceof is already false for null, so the null check adds nothing beyond
                    // clarity.
                    if (activityThatCalled != null && activityThatCalled instanceof OnRatedListener) {
                        ((OnRatedListener) activityThatCalled).onRated();
                    }
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(RecommandDialogFragment.this.mCheckBox && mCheckBox != null && mCheckBox.isChecked()){
                        getActivity().getSharedPreferences("faq_setting", Context.MODE_PRIVATE)
                                .edit().putBoolean("check", true).apply();
                    }
                    dialog.dismiss();
                }
            });
            // Taps outside are ignored. The back key can still close the dialog, and that skips
            // the preference write.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // In this branch mNewStyle is true, so the label stays "label_style_new".
                    if (mUseGA && GAManager.isGAEnable()) {
                        String label = "label_style_new";
                        if (!mNewStyle) label = "label_style_original";
                        Log.d("EncourageUsUtils", "send ga {rate_us_dialog, action_view_dialog, " + label + "}");
                        SimpleGA.sendEvent(getActivity(), "UA-00000000-0", "rate_us_dialog", "action_view_dialog", label);
                    }
                }
            });
        }else {
            // AlertDialog dismisses itself after either standard button. This style therefore
            // needs no explicit dismiss, and it never notifies OnRatedListener.
            alertDialog.setTitle(R.string.uf_sdk_rate_us_title);
            alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(RecommandDialogFragment.this.mCheckBox && mCheckBox != null && mCheckBox.isChecked()){
                        getActivity().getSharedPreferences("faq_setting", Context.MODE_PRIVATE)
                                .edit().putBoolean("check", true).apply();
                    }
                }
            });
            // Rating and the optional preference write both happen before the automatic dismiss.
            alertDialog.setPositiveButton(R.string.uf_sdk_rate_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EncourageUsUtils.encourageus(getActivity(),mPackagename,mUseGA,mNewStyle);
                    if(RecommandDialogFragment.this.mCheckBox && mCheckBox != null && mCheckBox.isChecked()){
                        getActivity().getSharedPreferences("faq_setting", Context.MODE_PRIVATE)
                                .edit().putBoolean("check", true).apply();
                    }
                }
            });
            dialog = alertDialog.create();
            // As in the new style, outside taps do not close the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Here mNewStyle is false, so the event carries "label_style_original".
                    if (mUseGA && GAManager.isGAEnable()) {
                        String label = "label_style_new";
                        if (!mNewStyle) label = "label_style_original";
                        Log.d("EncourageUsUtils", "send ga {rate_us_dialog, action_view_dialog, " + label + "}");
                        SimpleGA.sendEvent(getActivity(), "UA-00000000-0", "rate_us_dialog", "action_view_dialog", label);
                    }
                }
            });
        }

        // DialogFragment owns the returned dialog and shows and dismisses it through the
        // fragment's lifecycle.
        return dialog;
    }
}
