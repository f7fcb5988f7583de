/*
 * Dialog that reports plugin changes in one of two modes chosen by flage, which survives
 * recreation through the saved state. With flage 1 it reads the installed package map from
 * ErgodicUtils, shows a row for each recognised plugin present and turns on the matching
 * GlobalData flags and PrefUtils2Plugin preferences. With any other value it shows rows for the
 * packages in NewMainContentFramgment.deletePackName and recomputes those flags from what is still
 * installed. Text, colours and bold spans differ per mode; the button clears the removed-package
 * list before closing, and every pause sends a Refresh broadcast.
 */
package com.braveto.w22.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.constant.AppInfo;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.utils.BroadcastHelper;
import com.braveto.w22.utils.ErgodicUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;

import java.util.List;
import java.util.Map;

public class PluGinsDiaLogFragment extends DialogFragment implements View.OnClickListener {

    private Button mPluginButton;
    private TextView pluginTextdesc;
    private TextView pluginTextdesc2;
    private TextView pluginTextTitle;
    private SpannableString msp = null;
    private SpannableString msp2 = null;
    /**
     * Installed plugin packages keyed by package name, filled by isNewInstalledUi or
     * UninstAllPlugin and tested here only for the HC, ECG and BP keys.
     */
    private Map<String, AppInfo> packMap;
    private DBManager db;
    /**
     * Same list object as NewMainContentFramgment.deletePackName, not a copy, so clearing it here
     * empties that shared list too.
     */
    private List<String> deletePackName;

    private LinearLayout HeartCheckTrend;
       private LinearLayout HeartRateGraph;
    private LinearLayout PressureIndicator;

    /**
     * Mode switch read once in initView: 1 selects the installed path, any other value the removal
     * path.
     */
    private int flage;

   /**
    * The system recreates fragments through this constructor; onCreate takes flage back from the
    * saved state.
    */
   public  PluGinsDiaLogFragment(){
       super();
   }

    @SuppressLint("ValidFragment")
    public PluGinsDiaLogFragment(int flage) {
        super();
        // flage: 1 for a newly installed plugIn,
        //        anything else for an uninstAlled plugIn.
        this.flage = flage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the mode after the system recreates the fragment through the no-argument
        // constructor, which leaves flage at 0.
        if (savedInstanceState != null) {
            flage = savedInstanceState.getInt("flage");
        }
        db = new DBManager(getActivity());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("flage", flage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //remove title bar

        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Add for animaiton
        this.getDialog().getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
        // Outside touches no longer cancel the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(R.layout.dialog_plugins, container);
        initView(rootView);
        return rootView;
    }


    private void initView(View rootView) {
        mPluginButton = (Button) rootView.findViewById(R.id.uninstalled);
        pluginTextdesc = (TextView) rootView.findViewById(R.id.plugin_textview_desc);
        pluginTextdesc2 = (TextView) rootView.findViewById(R.id.plugin_textview_desc2);
        pluginTextTitle = (TextView) rootView.findViewById(R.id.plugin_title);
        HeartCheckTrend = (LinearLayout) rootView.findViewById(R.id.HeartCheckTrend);
       HeartRateGraph = (LinearLayout) rootView.findViewById(R.id.HeartRateGraph);
        PressureIndicator = (LinearLayout) rootView.findViewById(R.id.PressureIndicator);
        mPluginButton.setOnClickListener(this);

        // Order matters: isNewInstalledUi fills packMap before CheckPlugin reads it; reversed,
        // CheckPlugin would find packMap null and change no flag. The removal path fetches its own
        // map inside UninstAllPlugin.
        if (flage == 1) {
            isNewInstalled();
            isNewInstalledUi();
            CheckPlugin();
        } else {
            isUninstAlled();
            isUninstAlledUi();
            UninstAllPlugin();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Clearing the shared list marks the removals as reported before the dialog closes.
            case R.id.uninstalled:
                if (deletePackName != null) {
                    deletePackName.clear();
                }

                dismiss();
                break;
        }
    }

    public void isNewInstalledUi() {
        packMap = ErgodicUtils.getInstance(getActivity()).getPackMap(getActivity());


        // A row is visible only if its package key is present; rows for absent plugins are set to
        // GONE.
        HeartCheckTrend.setVisibility((packMap.containsKey(GlobalData.PACKNAMEHC)) ? View.VISIBLE : View.GONE);

      HeartRateGraph.setVisibility((packMap.containsKey(GlobalData.PACKNAMEECG)) ? View.VISIBLE : View.GONE);
        PressureIndicator.setVisibility((packMap.containsKey(GlobalData.PACKNAMEBP)) ? View.VISIBLE : View.GONE);
    }

    public void isUninstAlledUi() {
        Log.d("ZABQQ", db.queryPlugin().toString());
        deletePackName = NewMainContentFramgment.deletePackName;

        // With a null or empty list the rows keep the visibility set in the layout.
        if (deletePackName != null && deletePackName.size() > 0) {
            HeartCheckTrend.setVisibility((deletePackName.contains(GlobalData.PACKNAMEHC)) ? View.VISIBLE : View.GONE);

            HeartRateGraph.setVisibility((deletePackName.contains(GlobalData.PACKNAMEECG)) ? View.VISIBLE : View.GONE);
            PressureIndicator.setVisibility((deletePackName.contains(GlobalData.PACKNAMEBP)) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Sent on every pause, not only when the dialog is dismissed, so receivers of Refresh may
        // run more than once.
        Intent intent = new Intent();
        intent.setAction("Refresh");
        BroadcastHelper.sendBroadcast(getActivity(), intent);

    }

    /**
     * Only ever turns flags on. The HC package enables both BP and ECG and sets all three
     * preferences, while the BP and ECG packages each enable their own. For a map holding only the
     * ECG key, ENABLE_ECG and ecg_plugin become true and the BP settings are left as they were.
     */
    public void CheckPlugin() {
        if (packMap == null) {
            return;
        }
        if (packMap.size() <= 0) {
            return;
        }
        for (int i = 0; i < packMap.size(); i++) {
            if (packMap.get(GlobalData.PACKNAMEHC) != null) {
                GlobalData.ENABLE_BP = true;
                GlobalData.ENABLE_ECG = true;
                PrefUtils2Plugin.setBoolean(getActivity(), "hc_plugin", true);
                PrefUtils2Plugin.setBoolean(getActivity(), "bp_plugin", true);
                PrefUtils2Plugin.setBoolean(getActivity(), "ecg_plugin", true);
            }
            if (packMap.get(GlobalData.PACKNAMEBP) != null) {
                GlobalData.ENABLE_BP = true;
                PrefUtils2Plugin.setBoolean(getActivity(), "bp_plugin", true);
            }
            if (packMap.get(GlobalData.PACKNAMEECG) != null) {
                GlobalData.ENABLE_ECG = true;
                PrefUtils2Plugin.setBoolean(getActivity(), "ecg_plugin", true);
            }
        }

    }

    /**
     * A null or empty map disables everything. Otherwise each missing package clears its own
     * preference, and BP or ECG stays enabled only if a still-set preference supports it. Example:
     * with only the BP key present, hc_plugin, ecg_plugin and ENABLE_ECG end up false, and
     * ENABLE_BP equals the stored bp_plugin value.
     */
    public void UninstAllPlugin() {
        packMap = ErgodicUtils.getInstance(getActivity()).getPackMap(getActivity());
        if (packMap == null || packMap.size() == 0) {
            GlobalData.ENABLE_BP = false;
            GlobalData.ENABLE_ECG = false;
            PrefUtils2Plugin.setBoolean(getActivity(), "hc_plugin", false);
            PrefUtils2Plugin.setBoolean(getActivity(), "bp_plugin", false);
            PrefUtils2Plugin.setBoolean(getActivity(), "ecg_plugin", false);
            return;
        }
        for (int i = 0; i < packMap.size(); i++) {
            if (packMap.get(GlobalData.PACKNAMEHC) == null) {
                //These two plugins are in HC plugin. only when both uninstalled ,close
                //follow steps
                GlobalData.ENABLE_BP = false;
                GlobalData.ENABLE_ECG = false;
                PrefUtils2Plugin.setBoolean(getActivity(), "hc_plugin", false);
                if (PrefUtils2Plugin.getBoolean(getActivity(), "bp_plugin", false)) {
                    GlobalData.ENABLE_BP = true;
                }
                if (PrefUtils2Plugin.getBoolean(getActivity(), "ecg_plugin", false)) {
                    GlobalData.ENABLE_ECG = true;
                }

            }
            if (packMap.get(GlobalData.PACKNAMEBP) == null) {
                PrefUtils2Plugin.setBoolean(getActivity(), "bp_plugin", false);
                GlobalData.ENABLE_BP = false;
                if (PrefUtils2Plugin.getBoolean(getActivity(), "hc_plugin", false)) {
                    GlobalData.ENABLE_BP = true;
                }
            }

            if (packMap.get(GlobalData.PACKNAMEECG) == null) {
                PrefUtils2Plugin.setBoolean(getActivity(), "ecg_plugin", false);
                GlobalData.ENABLE_ECG = false;
                if (PrefUtils2Plugin.getBoolean(getActivity(), "hc_plugin", false)) {
                    GlobalData.ENABLE_ECG = true;
                }
            }
        }


    }

    public void isUninstAlled() {

        mPluginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rettangolo_red));

        pluginTextTitle.setText(getResources().getString(R.string.plugin_uninstalled));
        pluginTextTitle.setBackgroundColor(Color.parseColor("#B80000"));
        //Font bold.

        msp = new SpannableString(getResources().getString(R.string.plugin_been_desc));
        // The bold span covers character offsets 0 to 36 of the loaded string; setSpan throws
        // IndexOutOfBoundsException if the string is shorter than 36 characters.
        msp.setSpan(new StyleSpan(Typeface.BOLD), 0, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pluginTextdesc.setText(msp);
        pluginTextdesc2.setText(getResources().getString(R.string.plugin_been_measure));
    }

    public void isNewInstalled() {

        mPluginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rettangolo_green));

        pluginTextTitle.setBackgroundColor(Color.parseColor("#10AF23"));
        pluginTextTitle.setText(getResources().getString(R.string.plugin_new));


        msp = new SpannableString(getResources().getString(R.string.plugin_new_desc));

        // Three bold ranges at fixed character offsets, the last running from 132 to the end, so
        // the loaded string needs at least 132 characters or setSpan throws.
        msp.setSpan(new StyleSpan(Typeface.BOLD), 0, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.BOLD), 39, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new StyleSpan(Typeface.BOLD), 132, getResources().getString(R.string.plugin_new_desc).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pluginTextdesc.setText(msp);

        msp2 = new SpannableString(getResources().getString(R.string.plugin_new_uninstall_desc));
        // The same fixed-offset rule applies to the second text, which needs at least 81
        // characters.
        msp2.setSpan(new StyleSpan(Typeface.BOLD), 0, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp2.setSpan(new StyleSpan(Typeface.BOLD), 72, 81, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pluginTextdesc2.setText(msp2);


    }


}
