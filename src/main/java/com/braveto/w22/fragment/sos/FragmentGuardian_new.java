/*
 * Shows a screen where the user sets low and high alert limits for diastolic and systolic blood
 * pressure, heart rate and breath rate, and picks any of three notification channels through check
 * boxes. Users whose stored VIP value is 0 get the threshold controls made invisible and an
 * upgrade button that opens a store page. VIP users get their saved choices restored from
 * preferences, with defaults written on first use. On creation the follower list is requested. The
 * response is filtered, copied into name and id lists and posted to a main-thread handler that
 * sets the follower check box. Tapping that box opens a follower dialog whose result returns
 * through onActivityResult, and saving validates the limits, writes preferences and posts both the
 * thresholds and the per-follower guardian flags to the server.
 */
package com.braveto.w22.fragment.sos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.FollowerInfo;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;
import com.braveto.w22.utils.TextViewUtil;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SOS主页面Fragment
 */
public class FragmentGuardian_new extends Fragment implements View.OnClickListener,
        NetWorkAccessTools.RequestTaskListener<JSONObject>, AdapterView.OnItemSelectedListener {

    /**
     * Parsed follower response, kept so that the list can be taken from it.
     */
    private FollowerInfo followerInfo;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Request code for the follower fetch; the handler also has a case for it that does nothing.
     */
    private static final int WECARE_FOLLOWER_REQUEST = 1001;

    private String mParam1;
    private String mParam2;

    /**
     * Cleared in onDetach; onButtonPressed forwards to it only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created by setProgressWait when a request starts, then dismissed and set back to null in
     * onRequestFinish.
     */
    private ProgressDialog m_pDialog;
    private LinearLayout rl_guardian_middle_all;
    private View view;
    private CheckBox radio_button1, radio_button2, radio_button3;
    private TextView tv_guardian_br,tv_guardian_hr,tv_guardian_blood,tv_guardian_sys,tv_guardian_dyas,tv_guardian_upgrade, tv_sos_vip, tv_lower_value;
    private ScrollView guradian_sl;
    private LinearLayout ll_radio_button1,ll_radio_button2,ll_radio_button3;
    /**
     * Each spinner's selected position indexes the string array of the same name (dyslower,
     * syshigher and so on), and every read below goes through that array.
     */
    private Spinner spinner_dys_low,
            spinner_sys_low, spinner_hr_low,spinner_br_low,
            spinner_dys_higher, spinner_sys_higher,
            spinner_hr_higher,spinner_br_higher;
    /**
     * Current limit values as the array strings, for example "40"; checkData refreshes them from
     * the spinners and setJsonObj parses them to ints for the upload.
     */
    private String low_dys;
    private String low_sys;
    private String low_hr;
    private String low_br;
    private String high_dys;
    private String high_sys;
    private String high_hr;
    private String high_br;
    private TextView chk_txt;

    /**
     * Read from preferences in showVip; 0 means non-VIP and decides what the upgrade button does
     * in onClick.
     */
    private int vip =0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, and the
     * view updates here rely on that being the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int checkedCount=0;
            super.handleMessage(msg);
            switch (msg.what) {
                case WECARE_FOLLOWER_REQUEST:

                    break;
                case WECAREFROMSERVER:

                    // Counts followers already marked as guardians; for example, flags 0,1,0 give
                    // a count of 1.
                    if(frendsinfos!=null&&frendsinfos.size()>0){
                        for (int i = 0; i <frendsinfos.size() ; i++) {
                            if(frendsinfos.get(i).getIsGuardian()==1){
                                checkedCount++;
                            }
                        }
                    }


                    // Click listeners are attached only when at least one follower survived
                    // filtering, so with an empty list tapping these views opens no dialog.
                    if (frendsinfos.size() > 0) {
                        radio_button3.setOnClickListener(FragmentGuardian_new.this);
                        ll_radio_button3.setOnClickListener(FragmentGuardian_new.this);
                        chk_txt.setOnClickListener(FragmentGuardian_new.this);
                    }
                    // The server's guardian flags override the value getSpToEditText restored from
                    // preferences: the box is ticked when any follower is a guardian.
                    if (checkedCount != 0) {
                        radio_button3.setChecked(true);

                    } else {
                        radio_button3.setChecked(false);
                    }

                    break;
                case SAVE_THRESHOLD_TO_SERVER_SUCCESS:
                    // Fragment.getResources throws once the fragment is detached, and the save
                    // reply may arrive after that, so the toast is shown only while the fragment
                    // is added.
                    if(isAdded()){
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.guardian_sos_saved));
                    }

                    break;
            }
        }

        ;
    };

    /**
     * Replaced with the server list on each follower response; onActivityResult changes its
     * guardian flags, and onClick hands it to the dialog.
     */
    private List<FollowerInfo.FrendsInfo> frendsinfos=new ArrayList<FollowerInfo.FrendsInfo>();

    private static final int pageSize = 20;
    /**
     * Handler message code for "follower list ready"; 1005 is the handler code for a successful
     * threshold save, while 1004 and 1006 are request codes passed to the network layer.
     */
    private static final int WECAREFROMSERVER = 1002;
    private static final int SAVE_THRESHOLD_TO_SERVER = 1004;
    private static final int SAVE_THRESHOLD_TO_SERVER_SUCCESS = 1005;
    private static final int SAVE_FOLLOWERID_TO_SERVER = 1006;
    /**
     * Parallel to userIdList: index i holds the follower's name, or the id as text when the name
     * is null. Entries are appended in response order.
     */
    private ArrayList<String> userNameList = new ArrayList<String>();
    private ArrayList<Integer> userIdList = new ArrayList<Integer>();
    /**
     * Bundle keys under which the name and id lists are passed to the follower dialog.
     */
    public static final String followerUserNameList = "follower_user_name_list";
    public static final String followerUserIdList = "follower_user_id_list";

    private GuardianFollowerList mGuardianFollowerList;
    private int flag_trail_vip=0;
    /**
     * 0, the default, disables touch on the sliding menu and stretches the scroll view; it must be
     * set before onCreateView to take effect.
     */
    private int openSlidingMenu=0;
    /**
     * Ids the user ticked in the follower dialog; it stays null until the dialog returns
     * RESULT_OK.
     */
    private List<Integer> friendId;
    public void setOpenSlidingMenu(int openSlidingMenu){
        this.openSlidingMenu=openSlidingMenu;
    }
    public int getOpenSlidingMenu(){
        return openSlidingMenu;
    }
    /**
     * Request code set as the dialog's target request code; onActivityResult matches on it.
     */
    public static final int DIALOG_FRAGMENT = 1003;


    /**
     * Returns true when there is no dialog object, it has no Dialog yet, or that Dialog is not on
     * screen, and false only while it is showing.
     */
    public boolean isShowDiaLog(GuardianFollowerList guardianFollowerList) {
        if (guardianFollowerList == null || guardianFollowerList.getDialog() == null || !guardianFollowerList.getDialog().isShowing()) {
            return true;
        } else {
            return false;
        }
    }




    /**
     * Use this factory method to create a new instance of this fragment
     * using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentGuardian_new.
     */
    public static FragmentGuardian_new newInstance(String param1, String param2) {
        FragmentGuardian_new fragment = new FragmentGuardian_new();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Parameters travel in the arguments Bundle so that they survive the fragment being
        // recreated by the system.
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentGuardian_new() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) getActivity()).updateMeasurementTitle(getString(R.string.guardian_new));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_fragment_guardian_new,
                container, false);


        // Views must be found before showVip and getSpToEditText touch them.
        initView(view);


        showVip();
        // Started after showVip, so a later server reply can overwrite the follower check box
        // restored from preferences.
        getWeCareFollowerData();
        if(getOpenSlidingMenu()==0){
            // 2: disable touch on the sliding menu above view
            ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(
                    2
            );
        }

        return view;
    }

    /**
     * Called from onCreateView and again from every onResume with the same root view, which also
     * resets the limit fields to each array's first entry.
     */
    private void initView(View view) {
        rl_guardian_middle_all = (LinearLayout) view.findViewById(R.id.rl_guardian_middle_all);

        ll_radio_button1 = (LinearLayout) view.findViewById(R.id.ll_radio_button1);
        ll_radio_button3 = (LinearLayout) view.findViewById(R.id.ll_radio_button3);
        tv_sos_vip = (TextView) view.findViewById(R.id.tv_sos_vip);
        tv_guardian_upgrade = (TextView) view.findViewById(R.id.tv_guardian_upgrade);
        guradian_sl= (ScrollView) view.findViewById(R.id.guradian_sl);

        guradian_title=(TextView) view.findViewById(R.id.guradian_title);
        chk_txt= (TextView) view.findViewById(R.id.chk_txt);
        // The params object is modified in place; setLayoutParams applies it only when the sliding
        // menu is not to be opened.
        ViewGroup.LayoutParams lin_param = guradian_sl.getLayoutParams();
        lin_param.height=ViewGroup.LayoutParams.MATCH_PARENT;
        if(getOpenSlidingMenu()==0){
            guradian_sl.setLayoutParams(lin_param);
        }
        tv_guardian_upgrade.setOnClickListener(this);

        radio_button1 = (CheckBox) view.findViewById(R.id.radio_button1);
        radio_button2 = (CheckBox) view.findViewById(R.id.radio_button2);
        radio_button3 = (CheckBox) view.findViewById(R.id.radio_button3);
        spinner_dys_low=(Spinner)view. findViewById(R.id.spinner_dys_low);
        spinner_sys_low=(Spinner)view. findViewById(R.id.spinner_sys_low);
        spinner_hr_low=(Spinner)view. findViewById(R.id.spinner_hr_low);
        spinner_br_low=(Spinner)view. findViewById(R.id.spinner_br_low);
        spinner_dys_higher=(Spinner)view. findViewById(R.id.spinner_dys_higher);
        spinner_sys_higher=(Spinner)view. findViewById(R.id.spinner_sys_higher);
        spinner_hr_higher=(Spinner)view. findViewById(R.id.spinner_hr_higher);
        spinner_br_higher=(Spinner)view. findViewById(R.id.spinner_br_higher);
        spinner_dys_low.setOnItemSelectedListener(this);
        spinner_sys_low.setOnItemSelectedListener(this);
        spinner_hr_low.setOnItemSelectedListener(this);
        spinner_br_low.setOnItemSelectedListener(this);
        spinner_dys_higher.setOnItemSelectedListener(this);
        spinner_sys_higher.setOnItemSelectedListener(this);
        spinner_hr_higher.setOnItemSelectedListener(this);
        spinner_br_higher.setOnItemSelectedListener(this);

        // Starting values are the first entry of each array, matching an untouched spinner at
        // position 0.
        low_dys=getResources().getStringArray(R.array.dyslower)[0];
        low_sys=getResources().getStringArray(R.array.syslower)[0];
        low_hr=getResources().getStringArray(R.array.hrlower)[0];
        low_br=getResources().getStringArray(R.array.brlower)[0];
        high_dys=getResources().getStringArray(R.array.dyshigher)[0];
        high_sys=getResources().getStringArray(R.array.syshigher)[0];
        high_hr=getResources().getStringArray(R.array.hrhigher)[0];
        high_br=getResources().getStringArray(R.array.brhigher)[0];
        // Without the blood-pressure plugin flag the pressure rows are hidden, but their spinners
        // still hold positions that checkData validates and setJsonObj sends.
        if(!PrefUtils2Plugin.getBoolean(getActivity(),"bp_plugin",false)){
            view.findViewById(R.id.tv_guardian_blood).setVisibility(View.GONE);
            view.findViewById(R.id.tv_guardian_sys).setVisibility(View.GONE);
            view.findViewById(R.id.tv_guardian_dyas).setVisibility(View.GONE);
            view.findViewById(R.id.spinner_sys_low).setVisibility(View.GONE);
            view.findViewById(R.id.spinner_dys_low).setVisibility(View.GONE);
            view.findViewById(R.id.spinner_sys_higher).setVisibility(View.GONE);
            view.findViewById(R.id.spinner_dys_higher).setVisibility(View.GONE);
        }
    }
    private TextView guradian_title;

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets the hosting activity be released after detachment.
        mListener = null;
    }

    /**
     * Initialize the flag.
     *
     */
    private void showFlagTrailVip() {

        // The value read from the arguments is discarded, and flag_trail_vip ends at 0 in every
        // case.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getInt("FLAG_TRAIL_VIP_KEY_FIRST");
        }
        flag_trail_vip = 0;

    }

    @Override
    public void onDestroy() {
        // Restores full-screen touch on the sliding menu whatever openSlidingMenu was.
        super.onDestroy();
        // 1: full screen touch on the sliding menu above view
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(
                1
        );
    }

    /**
     * Show different content when user has VIP status or not.
     */
    private void showVip() {
        // Missing preference counts as 0, so a fresh install is treated as non-VIP.
        vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);


        if (vip == 0) { // 0 please upgrade to VIP member

            rl_guardian_middle_all.setVisibility(view.INVISIBLE);
            ll_radio_button1.setVisibility(view.INVISIBLE);
            ll_radio_button3.setVisibility(view.INVISIBLE);

            // Joins three string resources into one styled text for the upgrade message.
            SpannableStringBuilder sp = TextViewUtil.setSOS_SpanString(getActivity(), getString(R.string.guardian2_vip1), getString(R.string.guardian2_vip2),
                    getString(R.string.guardian2_vip3));
            tv_sos_vip.setText(sp);

            tv_guardian_upgrade.setText(R.string.sos_vip_upgrade);

        } else { // VIP member can change the threshold

            rl_guardian_middle_all.setVisibility(view.VISIBLE);
            ll_radio_button1.setVisibility(view.VISIBLE);
            ll_radio_button3.setVisibility(view.VISIBLE);

            tv_sos_vip.setText(R.string.guardian_message2);
            tv_guardian_upgrade.setText(R.string.guardian2_upgrade);
            // Only VIP users get stored limits restored; non-VIP spinners stay at position 0.
            getSpToEditText();
            showFlagTrailVip();
        }
    }

    /**
     * Finds the label views and applies the application's shared typefaces: bold for the main
     * labels and italic for the pressure sub-labels.
     */
    public void setFont(View view) {
        TextView titles = (TextView) view.findViewById(R.id.guradian_titles);
        titles.setTypeface(MyApplication.sLight);

        tv_guardian_blood = (TextView) view.findViewById(R.id.tv_guardian_blood);
        tv_guardian_hr = (TextView) view.findViewById(R.id.tv_guardian_hr);
        tv_guardian_br = (TextView) view.findViewById(R.id.tv_guardian_br);
        tv_guardian_sys= (TextView) view.findViewById(R.id.tv_guardian_sys);
        tv_guardian_dyas= (TextView) view.findViewById(R.id.tv_guardian_dyas);
        tv_lower_value = (TextView) view.findViewById(R.id.tv_lower_value);

        tv_guardian_blood.setTypeface(MyApplication.sBold);
        tv_guardian_hr.setTypeface(MyApplication.sBold);
        tv_guardian_br.setTypeface(MyApplication.sBold);

        tv_guardian_sys.setTypeface(MyApplication.sItalic);
        tv_guardian_dyas.setTypeface(MyApplication.sItalic);

        tv_lower_value.setTypeface(MyApplication.sBold);
        tv_lower_value.setTypeface(MyApplication.sBold);

    }

    /**
     * Validates before any save: re-reads all eight spinner positions into the string fields,
     * requires at least one notification channel, and requires every low limit to be below its
     * high limit. Every entry of the limit arrays must parse as an integer, or Integer.valueOf
     * throws.
     */
    private boolean checkData() {
        boolean notifyMe = radio_button1.isChecked();
        boolean bSOSFunction = radio_button2.isChecked();
        boolean bWeCare = radio_button3.isChecked();
        int lowerpositon_dys = spinner_dys_low.getSelectedItemPosition();
        int lowerpositon_sys = spinner_sys_low.getSelectedItemPosition();
        int lowerpositon_hr = spinner_hr_low.getSelectedItemPosition();
        int lowerpositon_br = spinner_br_low.getSelectedItemPosition();
        int higherpositon_dys = spinner_dys_higher.getSelectedItemPosition();
        int higherpositon_sys = spinner_sys_higher.getSelectedItemPosition();
        int higherpositon_hr = spinner_hr_higher.getSelectedItemPosition();
        int higherpositon_br = spinner_br_higher.getSelectedItemPosition();
        low_dys=getResources().getStringArray(R.array.dyslower)[lowerpositon_dys];
        low_sys=getResources().getStringArray(R.array.syslower)[lowerpositon_sys];
        low_hr=getResources().getStringArray(R.array.hrlower)[lowerpositon_hr];
        low_br=getResources().getStringArray(R.array.brlower)[lowerpositon_br];
        high_dys=getResources().getStringArray(R.array.dyshigher)[higherpositon_dys];
        high_sys=getResources().getStringArray(R.array.syshigher)[higherpositon_sys];
        high_hr=getResources().getStringArray(R.array.hrhigher)[higherpositon_hr];
        high_br=getResources().getStringArray(R.array.brhigher)[higherpositon_br];

        // All three channels unticked means the save is refused with a toast.
        if (!notifyMe && !bSOSFunction && !bWeCare) {
            UIToastUtil.setToast(getActivity(), getResources().getString(R.string.guardian_notify_range4));
            return false;
        }

        Log.d("sqs","low_dys"+low_dys);
        Log.d("sqs","high_dys"+high_dys);
        Log.d("sqs","low_sys"+low_sys);
        Log.d("sqs","high_sys"+high_sys);
        Log.d("sqs","low_hr"+low_hr);
        // Strict comparison, so equal limits fail: low heart rate "60" with high "60" is rejected,
        // while "40" with "120" passes.
        if(!(Integer.valueOf(low_dys)<Integer.valueOf(high_dys)&&Integer.valueOf( low_sys)<Integer.valueOf(high_sys)&&Integer.valueOf( low_hr)<Integer.valueOf(high_hr)&&Integer.valueOf(low_br)<Integer.valueOf(high_br))){
            UIToastUtil.setToast(getActivity(), getResources().getString(R.string.guardian_notify_range1));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the text label and its row open the same follower dialog.
            case R.id.chk_txt:
            case R.id.ll_radio_button3: {
                // A fresh dialog is built each time; setting this fragment as target sends its
                // result to onActivityResult with DIALOG_FRAGMENT.
                mGuardianFollowerList = new GuardianFollowerList();
                mGuardianFollowerList.setTargetFragment(this, DIALOG_FRAGMENT);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(followerUserNameList, userNameList);
                bundle.putIntegerArrayList(followerUserIdList, userIdList);
                // The list is put into the bundle through a Serializable cast, so the runtime list
                // object must implement Serializable.
                bundle.putSerializable("tests",(Serializable)frendsinfos);
                mGuardianFollowerList.setArguments(bundle);
                mGuardianFollowerList.show(getActivity().getSupportFragmentManager(),"");
            }
                break;
            case R.id.radio_button3:{
                mGuardianFollowerList = new GuardianFollowerList();
                mGuardianFollowerList.setTargetFragment(this, DIALOG_FRAGMENT);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(followerUserNameList, userNameList);
                bundle.putIntegerArrayList(followerUserIdList, userIdList);
                bundle.putSerializable("tests",(Serializable)frendsinfos);
                mGuardianFollowerList.setArguments(bundle);
                mGuardianFollowerList.show(getActivity().getSupportFragmentManager(),"");
            }
                break;
            case R.id.tv_guardian_upgrade:
                // Non-VIP users get a browser view of the store page instead of a save.
                if (vip == 0) { // 0 please upgrade to VIP member
                    // Choose an upgrade way
                    Uri uri = Uri.parse("https://shop.example/store");

                    Intent vipIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // Open vip url
                    startActivity(vipIntent);
                } else {

                    // check if String empty or null
                    if (checkData()) {
                        getEditTextContentSaveToSP();
                        saveThresholdToServer();
                        saveFollowerChecked();
                    }
                }
                break;
        }
    }

    /**
     * Sends the guardian choice for each follower. On the path taken the data parameter is
     * getIdArray, built from the flags onActivityResult set on frendsinfos.
     */
    private void saveFollowerChecked() {

        JSONArray mFollowArray=setFollowerJsonObj();
        Log.d("ZABQQ",">>>>>"+setFollowerJsonObj());
        Map<String, String> parmMap = null;
        String key_id;
        // Both operands are the same literal, so key_id is "userId" and the plain HashMap branch
        // below runs.
        if ("php".equals("php")) {
            key_id = "userId";
        } else {
            key_id = "userID";
        }

        if ("php".equals("php")) {
            parmMap = new HashMap<String, String>();
            parmMap.put(key_id,
                    UserInformationUtils.getUserIDLocal(getActivity()));
            parmMap.put("data", getIdArray().toString());

        } else {
            parmMap = NetWorkAccessTools.getParameterMap(new String[]{key_id, "data"}
                    , UserInformationUtils.getUserIDLocal(getActivity()), String.valueOf(mFollowArray));
        }
        Log.d("sqs","friendId构建json对象完全:"+mFollowArray);
        if ("php".equals("php")) {

            // Posted to the PHP endpoint with an empty action; the reply is handled under
            // SAVE_FOLLOWERID_TO_SERVER.
            HttpNetworkAccess.postReq(getActivity(), HttpUtil.getPHPUrlWithAction(""), parmMap, SAVE_FOLLOWERID_TO_SERVER,
                    this);
        } else {

            NetWorkAccessTools
                    .initNetWorkAccessTools(getActivity()).getRequest(
                            HttpUtil.getURLWithActionNameWrite("saveWeCareGuardian.do"),
                            parmMap, SAVE_FOLLOWERID_TO_SERVER, this);
        }
    }

    /**
     * Builds one object per follower from its current flags; for example, followers 5 and 7 with
     * flags 0 and 1 give [{"friendId":5,"isGuardian":0},{"friendId":7,"isGuardian":1}].
     */
    private JSONArray getIdArray() {
        JSONArray mIdArray = new JSONArray();
        Iterator<FollowerInfo.FrendsInfo> ite = frendsinfos
                .iterator();
        while (ite.hasNext()) {
            JSONObject mId_isGuard = new JSONObject();
            FollowerInfo.FrendsInfo frendsinfo = ite
                    .next();
            try {
                mId_isGuard.put("friendId", frendsinfo.getUserId());
                mId_isGuard.put("isGuardian", frendsinfo.getIsGuardian());
                mIdArray.put(mId_isGuard);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mIdArray;
    }

    /**
     * Marks each follower 1 if its id is in friendId and 0 otherwise. With followers [5,7] and
     * friendId [7], follower 5 reaches the last j unmatched and gets 0, and follower 7 matches and
     * breaks out with 1. When friendId is empty the inner loop never runs, so the array stays
     * empty.
     */
    private JSONArray setFollowerJsonObj() {
        JSONArray mIdArray = new JSONArray();

        Log.d("ZABQQ",friendId+"f");
        if (friendId != null) {
            if (frendsinfos != null) {
                Log.d("sqs", "frendsinfos.size():remove之前" + frendsinfos.size());

                List<FollowerInfo.FrendsInfo> listtestFrends =new ArrayList<FollowerInfo.FrendsInfo>();
                listtestFrends=frendsinfos;
                for (int i = 0; i < frendsinfos.size(); i++) {
                    for (int j = 0; j < friendId.size(); j++) {

                        // getUserId is compared as an int, and the break stops the loop before the
                        // last-index check can also emit a 0.
                        if (frendsinfos.get(i).getUserId() == friendId.get(j).intValue()) {
                            JSONObject mId_isGuard = new JSONObject();

                            //已被选中的ID给个1
                            try {
                                mId_isGuard.put("friendId", friendId.get(j).intValue());
                                mId_isGuard.put("isGuardian", 1);
                                mIdArray.put(mId_isGuard);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        if (j == friendId.size() - 1) {

                            //未被选中的ID给个0
                            try {
                                JSONObject mId_isGuard = new JSONObject();
                                mId_isGuard.put("friendId", frendsinfos.get(i).getUserId());
                                mId_isGuard.put("isGuardian", 0);
                                mIdArray.put(mId_isGuard);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }
                Log.d("sqs", "frendsinfos.size():remove之后" + listtestFrends.size());
            }
        } else {
            Log.d("sqs", "friendId构建json对象时为null");
        }
        return mIdArray;
    }

    /**
     * Save the new threshold to the server.
     */
    private void saveThresholdToServer() {
        // Uploads the limits and channel flags as one JSON string under "data", with the user id
        // under "userId".
        String key_id, key_data;

        if ("php".equals("php")) {
            key_id = "userId";
        } else {
            key_id = "userID";
        }
        key_data = "data";
        // Relies on checkData having refreshed the limit fields just before.
        JSONObject obj = setJsonObj();

        Map<String, String> parmMap = NetWorkAccessTools.getParameterMap(
                new String[]{key_id, key_data},
                UserInformationUtils.getUserIDLocal(getActivity()),
                String.valueOf(obj));

        if ("php".equals("php")) {

            HttpNetworkAccess.postReq(getActivity(),
                    HttpUtil.getPHPUrlWithAction(""),

                    parmMap, SAVE_THRESHOLD_TO_SERVER, this);
        } else {

            NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(
                    HttpUtil.getURLWithActionNameWrite("saveGuardian.do"),
                    parmMap, SAVE_THRESHOLD_TO_SERVER, this);
        }
    }

    /**
     * Builds the upload object. Limits whose string is null or empty are left out, each other
     * limit is sent as an int, and the three channels are sent as 1 or 0. The key spellings are
     * part of the server contract.
     */
    private JSONObject setJsonObj() {
        JSONObject obj = new JSONObject();
        try {
            if (low_dys!= null && !"".equals(low_dys)) {
                obj.put("dyastolicLower", Integer.parseInt(low_dys));
            }
            if (high_dys != null && !"".equals(high_dys)) {
                obj.put("dyastolicHighter", Integer.parseInt(high_dys));
            }
            if (low_sys != null && !"".equals(low_sys)) {
                obj.put("systolicLower", Integer.parseInt(low_sys));
            }
            if (high_sys != null && !"".equals(high_sys)) {
                obj.put("systolicHighter", Integer.parseInt(high_sys));
            }
            if (low_hr != null && !"".equals(low_hr)) {
                obj.put("heartLower", Integer.parseInt(low_hr));
            }
            if (high_hr != null && !"".equals(high_hr)) {
                obj.put("heartHighter", Integer.parseInt(high_hr));
            }
            if (low_br != null && !"".equals(low_br)) {
                obj.put("breathLower", Integer.parseInt(low_br));
            }
            if (high_br != null && !"".equals(high_br)) {
                obj.put("breathHighter", Integer.parseInt(high_br));
            }

            // Check box 1 is notify-me, 2 is SOS and 3 is the follower channel, matching the
            // preference keys used elsewhere.
            obj.put("isToMe", radio_button1.isChecked() ? 1 : 0);
            obj.put("isToSOS", radio_button2.isChecked() ? 1 : 0);
            obj.put("isToWeCare", radio_button3.isChecked() ? 1 : 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;

    }

    /**
     * Get WeCare follower datum.
     */
    private void getWeCareFollowerData() {

        Map<String, String> parmMap = null;
        Map<String, String> phpParmMap = null;


        parmMap = NetWorkAccessTools.getParameterMap(new String[]{
                        "userId", "pageNumber", "pageSize"},
                UserInformationUtils.getUserIDLocal(getActivity()), "", "20");
        if ("php".equals("php")) {

            TimeZone tz = TimeZone.getDefault();
            long localTime = tz.getRawOffset();
            long timeDiff = tz.getDSTSavings();

            phpParmMap = NetWorkAccessTools.getParameterMap(new String[]{
                            "userId", "pageNumber", "pageSize"},
                    UserInformationUtils.getUserIDLocal(getActivity()), "",
                    "20");


            // The network layer is posted to the PHP endpoint with the second parameter map.
            NetWorkAccessTools
                    .initNetWorkAccessTools(getActivity()).postRequest(
                            HttpUtil
                                    .getPHPUrlWithAction(""),
                            phpParmMap, null, WECARE_FOLLOWER_REQUEST, this);
        } else {
            NetWorkAccessTools
                    .initNetWorkAccessTools(getActivity()).getRequest(
                            HttpUtil.getURLWithActionNameRead("friends/findfollowerbycondition.action"),
                            parmMap, WECARE_FOLLOWER_REQUEST, this);
        }
    }

    /**
     * Restore the saved thresholds and notification choices into the views.
     */
    private void getSpToEditText() {

        String inputSp_dys_low = PrefUtils.getString(getActivity(), "GUARDIAN_LOWERVALUE_DYASTOLIC", "");
        String inputSp_sys_low = PrefUtils.getString(getActivity(), "GUARDIAN_LOWERVALUE_SYSTOLIC", "");
        String inputSp_hr_low = PrefUtils.getString(getActivity(), "GUARDIAN_LOWERVALUE_HEARTRATE", "");
        String inputSp_br_low = PrefUtils.getString(getActivity(), "GUARDIAN_LOWERVALUE_BREATHRATE", "");
        String inputSp_dys_high= PrefUtils.getString(getActivity(), "GUARDIAN_HIGHERVALUE_DYASTOLIC", "");
        String inputSp_sys_high = PrefUtils.getString(getActivity(), "GUARDIAN_HIGHERVALUE_SYSTOLIC", "");
        String inputSp_hr_high = PrefUtils.getString(getActivity(), "GUARDIAN_HIGHERVALUE_HEARTRATE", "");
        String inputSp_chr_high = PrefUtils.getString(getActivity(), "GUARDIAN_HIGHERVALUE_BREATHRATE", "");
        low_dys=inputSp_dys_low;
        low_sys=inputSp_sys_low;
        low_hr=inputSp_hr_low;
        low_br=inputSp_br_low;
        high_dys=inputSp_dys_high;
        high_sys=inputSp_sys_high;
        high_hr=inputSp_hr_high;
        high_br=inputSp_chr_high;

        String inputSp_notifyMe = PrefUtils.getString(getActivity(),
                "GUARDIAN_NOTIFYONME", "0");
        if ("0".equals(inputSp_notifyMe)) {
            radio_button1.setChecked(false);
        } else if ("1".equals(inputSp_notifyMe)) {
            radio_button1.setChecked(true);
        }
        String inputSp_SosFunction = PrefUtils.getString(getActivity(),
                "GUARDIAN_SOS_FUNCTION", "0");
        if ("0".equals(inputSp_SosFunction)) {
            radio_button2.setChecked(false);
        } else if ("1".equals(inputSp_SosFunction)) {
            radio_button2.setChecked(true);
        }
        String inputSp_ToMyFollower = PrefUtils.getString(getActivity(),
                "GUARDIAN_TOMYFOLLOWERONWECARE", "0");
        if ("0".equals(inputSp_ToMyFollower)) {
            radio_button3.setChecked(false);
        } else if ("1".equals(inputSp_ToMyFollower)) {
            radio_button3.setChecked(true);
        }



        // An empty stored value means first use: the spinner gets a fixed default index and that
        // entry is written back to preferences. For diastolic only, notify-me is also switched on
        // and saved.
        if ("".equals(inputSp_dys_low)) {
            spinner_dys_low.setSelection(5,true);
            PrefUtils.setString(getActivity(),"GUARDIAN_LOWERVALUE_DYASTOLIC",getResources().getStringArray(R.array.dyslower)[5]);
            radio_button1.setChecked(true);
            PrefUtils.setString(getActivity(),"GUARDIAN_NOTIFYONME","1");

        } else {
            // Stored values are matched back to positions by text, so a value missing from the
            // array lands on position 0.
            spinner_dys_low.setSelection(checkPosition(R.array.dyslower,inputSp_dys_low));
        }
        if ("".equals(inputSp_sys_low)) {
            spinner_sys_low.setSelection(2,true);
            PrefUtils.setString(getActivity(),"GUARDIAN_LOWERVALUE_SYSTOLIC",getResources().getStringArray(R.array.syslower)[2]);
        } else {
            spinner_sys_low.setSelection(checkPosition(R.array.syslower,inputSp_sys_low));
        }
        if ("".equals(inputSp_hr_low)) {
            spinner_hr_low.setSelection(0,true);
            PrefUtils.setString(getActivity(),"GUARDIAN_LOWERVALUE_HEARTRATE",getResources().getStringArray(R.array.hrlower)[0]);
        } else {
            spinner_hr_low.setSelection(checkPosition(R.array.hrlower,inputSp_hr_low));
        }
        if ("".equals(inputSp_br_low)) {
            spinner_br_low.setSelection(1,true);
            PrefUtils.setString(getActivity(),"GUARDIAN_LOWERVALUE_BREATHRATE",getResources().getStringArray(R.array.brlower)[1]);
        } else {
            spinner_br_low.setSelection(checkPosition(R.array.brlower,inputSp_br_low));
        }
        if ("".equals(inputSp_dys_high)) {
            spinner_dys_higher.setSelection(4,true);
            PrefUtils.setString(getActivity(),"GUARDIAN_HIGHERVALUE_DYASTOLIC",getResources().getStringArray(R.array.dyshigher)[4]);
        } else {
            spinner_dys_higher.setSelection(checkPosition(R.array.dyshigher,inputSp_dys_high));
        }
        if ("".equals(inputSp_sys_high)) {
            spinner_sys_higher.setSelection(8,true);
            PrefUtils.setString(getActivity(),"GUARDIAN_HIGHERVALUE_SYSTOLIC",getResources().getStringArray(R.array.syshigher)[8]);
        } else {
            spinner_sys_higher.setSelection(checkPosition(R.array.syshigher,inputSp_sys_high));
        }
        if ("".equals(inputSp_hr_high)) {
            // setSelection with animate true; the same index is used to read the array entry so
            // that the preference and the spinner agree.
            spinner_hr_higher.setSelection(39,true);
            PrefUtils.setString(getActivity(),"GUARDIAN_HIGHERVALUE_HEARTRATE",getResources().getStringArray(R.array.hrhigher)[39]);
        } else {
            spinner_hr_higher.setSelection(checkPosition(R.array.hrhigher,inputSp_hr_high));
        }

        if ("".equals(inputSp_chr_high)) {
            spinner_br_higher.setSelection(2,true);
            PrefUtils.setString(getActivity(),"GUARDIAN_HIGHERVALUE_BREATHRATE",getResources().getStringArray(R.array.brhigher)[2]);
        } else {
            spinner_br_higher.setSelection(checkPosition(R.array.brhigher,inputSp_chr_high));
        }

    }
    /**
     * Returns the first index whose entry equals text, or 0 when none does; for example, "70" in
     * ["50","60","70"] gives 2.
     */
    private int checkPosition(int array_id,String text){
        String[] str=getResources().getStringArray(array_id);
        for (int i = 0; i <str.length ; i++) {
            if(text.equals(str[i])){
                return i;
            }
        }
        return 0;
    }

    /**
     * Stores the selected entries themselves, not positions, so getSpToEditText can map them back
     * with checkPosition. The channel boxes are stored as "1" or "0".
     */
    private void getEditTextContentSaveToSP() {
        int lowerpositon_dys = spinner_dys_low.getSelectedItemPosition();
        int lowerpositon_sys = spinner_sys_low.getSelectedItemPosition();
        int lowerpositon_hr = spinner_hr_low.getSelectedItemPosition();
        int lowerpositon_br = spinner_br_low.getSelectedItemPosition();
        int higherpositon_dys = spinner_dys_higher.getSelectedItemPosition();
        int higherpositon_sys = spinner_sys_higher.getSelectedItemPosition();
        int higherpositon_hr = spinner_hr_higher.getSelectedItemPosition();
        int higherpositon_br = spinner_br_higher.getSelectedItemPosition();
        Log.d("sqs","lowerValueInt2存sp"+lowerpositon_sys);
        PrefUtils.setString(getActivity(),
                "GUARDIAN_LOWERVALUE_DYASTOLIC",
                getResources().getStringArray(R.array.dyslower)[lowerpositon_dys]);
        PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_SYSTOLIC",
                getResources().getStringArray(R.array.syslower)[lowerpositon_sys]);
        PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_HEARTRATE",
                getResources().getStringArray(R.array.hrlower)[lowerpositon_hr]);
        PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_BREATHRATE",
                getResources().getStringArray(R.array.brlower)[lowerpositon_br]);
        PrefUtils.setString(getActivity(),
                "GUARDIAN_HIGHERVALUE_DYASTOLIC",
                getResources().getStringArray(R.array.dyshigher)[higherpositon_dys]);
        PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_SYSTOLIC",
                getResources().getStringArray(R.array.syshigher)[higherpositon_sys]);
        PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_HEARTRATE",
                getResources().getStringArray(R.array.hrhigher)[higherpositon_hr]);
        PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_BREATHRATE",
                getResources().getStringArray(R.array.brhigher)[higherpositon_br]);
        // save checkbox
        if (radio_button1.isChecked()) {
            PrefUtils.setString(getActivity(), "GUARDIAN_NOTIFYONME", "1");
        } else if (!radio_button1.isChecked()) {
            PrefUtils.setString(getActivity(), "GUARDIAN_NOTIFYONME", "0");
        }
        if (radio_button2.isChecked()) {
            PrefUtils.setString(getActivity(),
                    "GUARDIAN_SOS_FUNCTION", "1");
        } else if (!radio_button2.isChecked()) {
            PrefUtils.setString(getActivity(),
                    "GUARDIAN_SOS_FUNCTION", "0");
        }
        if (radio_button3.isChecked()) {
            PrefUtils.setString(getActivity(),
                    "GUARDIAN_TOMYFOLLOWERONWECARE", "1");
        } else if (!radio_button3.isChecked()) {
            PrefUtils.setString(getActivity(),
                    "GUARDIAN_TOMYFOLLOWERONWECARE", "0");
        }

    }
    /**
     * Only the two fetch or save requests that block the screen show a progress dialog; the
     * follower-id save runs without one.
     */
    @Override
    public void onRequestStart(int requestCode) {
        switch (requestCode) {
            case WECARE_FOLLOWER_REQUEST:
                setProgressWait();
                Log.d("sqs", "开始请求wecarefollower数据");
                break;
            case SAVE_THRESHOLD_TO_SERVER:
                setProgressWait();
                Log.d("sqs", "");
                break;
            case SAVE_FOLLOWERID_TO_SERVER:
                Log.d("sqs", "开始请求保存FOLLOWERID数据");
                break;
        }
    }

    @Override
    public void onRequestLoading(int requestCode, long current, long total) {

    }

    /**
     * Dispatches replies by request code. Statuses 1 and 200 both count as success for the
     * follower and threshold requests.
     */
    @Override
    public void onRequestSuccess(JSONObject reponse, int requestCode) {
        switch (requestCode) {
            case WECARE_FOLLOWER_REQUEST:
                if (reponse != null) {
                    String jsonObject = reponse.toString();
                    Log.d("sqs", "WECARE_FOLLOWER_REQUEST:"
                            + jsonObject);
                    try {
                        JSONObject jsonObjectContent = new JSONObject(
                                jsonObject);
                        // The literal comparison is always true, so a successful status with
                        // "next" equal to 0 shows a no-follower toast and skips parsing.
                        if ((jsonObjectContent.getInt("statusCode") == 1 || jsonObjectContent
                                .getInt("statusCode") == 200)
                                && jsonObjectContent.getInt("next") == 0
                                && !"php".equals("jav")) {
                            UIToastUtil.setLongToast(getActivity(),
                                    "No Follower available in WeCare.");
                        } else if (jsonObjectContent.getInt("statusCode") == 1
                                || jsonObjectContent.getInt("statusCode") == 200) {
                            // Parses the reply into FollowerInfo, then takes the follower list
                            // from getData.
                            followerInfo = JsonUtil.parseOneDay(jsonObject, FollowerInfo.class);
                            if ("php".equals("php")) {
                                frendsinfos = followerInfo.getData();
                            } else {
                                frendsinfos = followerInfo.getInfo();
                            }

                            // keep only followers whose app status is "1"
                            for (int i = 0; i < frendsinfos.size(); i++) {
                                if (!"1".equals(frendsinfos.get(i).getAppstatus())) {
                                    frendsinfos.remove(i);
                                    i--;
                                }

                            }

                            if (frendsinfos != null) {
                                int size = frendsinfos
                                        .size();

                                // Builds the name and id lists passed to the dialog, falling back
                                // to the id as text when a follower has no name.
                                for (int i = 0; i < size; i++) {
                                    String userName = frendsinfos.get(i).getName();
                                    int userId = frendsinfos.get(i)
                                            .getUserId();

                                    if (userName != null)
                                        userNameList.add(userName);
                                    else
                                        userNameList.add(userId + "");
                                    userIdList.add(userId);
                                }
                                // View changes happen in the handler on its looper rather than in
                                // this callback.
                                handler.sendEmptyMessage(WECAREFROMSERVER);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                break;
            case SAVE_THRESHOLD_TO_SERVER:
                Log.d("sqs", reponse.toString());
                try {
                    JSONObject resultJson = new JSONObject(
                            reponse.toString());
                    int stateCodeDay = resultJson.getInt("statusCode");
                    switch (stateCodeDay) {

                        // Both success codes show the saved toast through the handler; 101001 and
                        // any other status produce no feedback.
                        case 200:
                        case 1:
                            handler.sendEmptyMessage(SAVE_THRESHOLD_TO_SERVER_SUCCESS);
                            break;
                        case 101001:
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case SAVE_FOLLOWERID_TO_SERVER:
                // The follower-id save reply is only logged.
                Log.d("sqs", "保存followerchecked数据成功！" + reponse.toString());
                break;
        }
    }

    @Override
    public void onRequestFail(int requestCode) {
        // Failures are only logged; the progress dialog is still closed by onRequestFinish.
        Log.d("sqs", requestCode + "");
    }

    /**
     * Takes no request code, so whichever request finishes first closes the one shared progress
     * dialog.
     */
    @Override
    public void onRequestFinish() {
        if (m_pDialog != null) {
            Log.d("sqs", "取消进度条");
            m_pDialog.dismiss();
            m_pDialog = null;
        }
    }

    /**
     * In this function we will update navigation icons.
     */
    @Override
    public void onResume() {

        super.onResume();
        MainActivity parent = (MainActivity) getActivity();
        if (parent != null) {
            parent.updateBottomButtons(this);
        }
        initView(view);
    }

    /**
     * Builds a spinner-style progress dialog into m_pDialog. The later setCancelable(true) is the
     * one in effect, so the back key can dismiss it.
     */
    private void setProgressWait() {

        m_pDialog = new ProgressDialog(getActivity());
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setCancelable(false);
        m_pDialog.setMessage(getResources().getString(
                R.string.text_text_dialog_registration));
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(true);
        Log.d("sqs", "开始创建进度条");
        m_pDialog.show();
    }

    /**
     * Handles the follower dialog result. The returned ids replace friendId, CHECKEDFOLLOWER sets
     * check box 3, and each follower's guardian flag is set from membership. For followers [5,7,9]
     * and returned ids [7,9] the flags become 0,1,1; when no id array is returned, friendId stays
     * empty and every flag becomes 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==FragmentGuardian_new.DIALOG_FRAGMENT)
        {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    friendId = new ArrayList<Integer>();
                    Log.d("sqs","RESULT_OK");
                    // Any non-zero count ticks the follower channel, and 0 clears it.
                    int iWeCareCheckBox = data.getIntExtra("CHECKEDFOLLOWER", 0);
                    if(radio_button3!=null){
                        if (iWeCareCheckBox != 0) {
                            radio_button3.setChecked(true);
                        } else if (iWeCareCheckBox == 0) {
                            radio_button3.setChecked(false);
                        }

                    }else {
                        Log.d("sqs","RESULT_OK控件为null");
                    }


                    Bundle bunde =data.getExtras();
                    int[] jsonArray = bunde.getIntArray("CHECKED_FRIEND_ID");

                    if(jsonArray != null){
                        for (int i = 0; i < jsonArray.length; i++) {
                            friendId.add(jsonArray[i]);
                        }
                        Log.d("ZABQQ","friendId"+friendId);
                    }

                    for (int i = 0; i <frendsinfos.size(); i++) {
                        FollowerInfo.FrendsInfo temp=frendsinfos.get(i);
                        // contains boxes the int id to Integer, and Integer.equals compares by
                        // value, so equal ids match.
                        if(friendId.contains(temp.getUserId())){
                            temp.setIsGuardian(1);
                        }else{
                            temp.setIsGuardian(0);
                        }
                        frendsinfos.set(i,temp);
                    }
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity and potentially other fragments contained in that activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Update argument.
         * @param uri the uri.
         */
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Records the chosen entry in the matching limit field by switching on the id of the view
     * passed in, and returns early when no item view is given. checkData re-reads every spinner
     * before saving, so the save path does not depend on these fields.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(view==null){
            return;
        }
        switch (view.getId()){
            case R.id.spinner_dys_low:
                low_dys=getResources().getStringArray(R.array.dyslower)[position];
                break;
            case R.id.spinner_hr_low:
                low_hr=getResources().getStringArray(R.array.hrlower)[position];
                break;
            case R.id.spinner_sys_low:
                low_sys=getResources().getStringArray(R.array.syslower)[position];
                break;
            case R.id.spinner_br_low:
                low_br=getResources().getStringArray(R.array.brlower)[position];
                break;
            case R.id.spinner_dys_higher:
                high_dys=getResources().getStringArray(R.array.dyshigher)[position];
                break;
            case R.id.spinner_sys_higher:
                high_sys=getResources().getStringArray(R.array.syshigher)[position];
                break;
            case R.id.spinner_hr_higher:
                high_hr=getResources().getStringArray(R.array.hrhigher)[position];
                break;
            case R.id.spinner_br_higher:
                high_br=getResources().getStringArray(R.array.brhigher)[position];
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
