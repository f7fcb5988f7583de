/*
 * Shows the child devices registered under one WGN id and lets the user add the current target
 * device to it under a name they type. The wgn id comes from the fragment arguments, and the list
 * request is posted to the server when the view is created. Results come back through
 * onRequestSuccess, keyed by request code, and are handed to a main-thread Handler. The Handler
 * rebuilds the adapter over the shared dataList. A successful add appends the new row locally and
 * reuses the same rebuild path, without fetching the list again.
 */
package com.braveto.w22.fragment.wgn;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.constant.RegisterWGN_List_domin;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.EncryDecryHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.TextViewUtil;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * wgn 下面的设备列表
 */
public class RegisterWGN_ListFragment extends Fragment implements View.OnClickListener,
        NetWorkAccessTools.RequestTaskListener<JSONObject> {

    /**
     * Codes 1 and 3 tag network requests and come back as requestCode in onRequestSuccess; codes
     * 2, 4 and 5 are Handler message what values. Both sets share one numbering, so a new code
     * must not reuse any of these five values.
     */
    private static final int GETDEVICELISTFROMSERVER = 1;           //请求服务器的设备列表
    private static final int NETWORKERROR = 2;                      //网络错误
    private static final int ADD_DEVICE_TO_SERVER = 3;              //保存wgn 信息到服务器
    private static final int ADD_DEVICE_TO_SERVER_SUCCESS = 4;      //保存wgn 信息到服务器成功
    private static final int QUERY_DEVICE_LIST_TO_SERVER_SUCCESS = 5;   //查询所有的wgn 设备列表成功

    /**
     * Argument key read by getWGNID; without it wgnId stays null and getData sends no request.
     */
    public static final String GETWGNID = "get_wgn_id";            //wgn id 的参数键
    private EditText et_add_device_name;
    private RelativeLayout rl_image_add_new_helo, rl_image_pair_new_helo;
    private TextView tv_wgn_add_new_helo, tv_wgn_pair_new_helo;
    private TextView tv_add_new_helo_text1, tv_add_new_helo_text2, tv_helo_text;
    private ScrollView sl_image_add_new_helo;
    private String userIDHelo;
    private ProgressDialog mPd;
    private ListView lv_wgn_helo_list;                              //wgn 连接成功以后  查询所连接wgn 下面的所有的设备
    private Handler handler;
    /**
     * Passed by reference to each adapter built in the Handler, so rows appended here appear once
     * a new adapter is set on the ListView.
     */
    private List<RegisterWGN_List_domin> dataList = new ArrayList<RegisterWGN_List_domin>();
    private RegisterWGN_List_Adapter mRegisterWGN_List_Adapter;

    private String wgnId = null;
    /**
     * Set in onClick just before addNewHeloToServer sends them; upDateQueryList reads them again
     * after the server confirms, so the locally added row matches the values sent.
     */
    private String deviceNameForAdd = null;       //wgn 连接成功后 为子设备起的名称        用户设置
    private String deviceIDMac = null;            //wgn 子设备的mac 地址


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: getWGNID must run before getData, which needs wgnId. initHandler
        // must also come before getData, because the success callback posts to handler.
        // initListener creates the adapter whose listener the QUERY case copies, so it must have
        // run before that message is handled.
        View view = inflater.inflate(R.layout.fragment_register_wgn_list,container,false);
        initView(view);
        initHandler();
        getWGNID();
        getData();
        initListener();
        return view;
    }

    private void getWGNID() {
        Bundle bundle = getArguments();
        if(bundle != null){
            // Returns null when the key is absent, which keeps getData from sending anything.
            wgnId = bundle.getString(GETWGNID,null);
        }
    }

    private void initView(View v) {
        lv_wgn_helo_list = (ListView) v.findViewById(R.id.lv_wgn_helo_list);
        tv_wgn_pair_new_helo = (TextView) v.findViewById(R.id.tv_wgn_pair_new_helo);
        tv_wgn_pair_new_helo.setOnClickListener(this);
        tv_helo_text = (TextView) v.findViewById(R.id.tv_helo_text);
        // Passes the character range 24 to 36 and red to TextViewUtil.changeColorForText to
        // highlight part of the resource string.
        SpannableStringBuilder spannableString1 = TextViewUtil.changeColorForText(getResources().getString(R.string.register_your_wgn_helo_list_text),24,36, Color.RED);
        tv_helo_text.setText(spannableString1);
        rl_image_pair_new_helo = (RelativeLayout) v.findViewById(R.id.rl_image_pair_new_helo);
        rl_image_add_new_helo = (RelativeLayout) v.findViewById(R.id.rl_image_add_new_helo);
        tv_add_new_helo_text1 = (TextView) v.findViewById(R.id.tv_add_new_helo_text1);
        tv_add_new_helo_text2 = (TextView) v.findViewById(R.id.tv_add_new_helo_text2);
        et_add_device_name = (EditText) v.findViewById(R.id.et_add_device_name);
        tv_wgn_add_new_helo = (TextView) v.findViewById(R.id.tv_wgn_add_new_helo);
        tv_wgn_add_new_helo.setOnClickListener(this);
        sl_image_add_new_helo = (ScrollView) v.findViewById(R.id.sl_image_add_new_helo);
    }

    private void initListener() {
        // This adapter has no data and is never set on the ListView; it only carries the rename
        // listener, which the Handler copies onto every data-bearing adapter. A rename only
        // updates dataList at that position and redraws; no request is sent.
        mRegisterWGN_List_Adapter = new RegisterWGN_List_Adapter();
        mRegisterWGN_List_Adapter.setChangeDeviceNameListener(new RegisterWGN_List_Adapter.ChangeDeviceName() {
            @Override
            public void setEditDeviceNameToServer(String deviceName, int position) {
                Log.d("sqs","wgn修改设备名: "+deviceName  + ", position = " + position);
                dataList.get(position).setDeviceName(deviceName);
                mRegisterWGN_List_Adapter.notifyDataSetChanged();
            }
        });

    }

    private void changeView() {
        // Hides the pair panel and shows the add panel with its scroll area; characters 25 to 32
        // of the prompt are coloured green.
        rl_image_pair_new_helo.setVisibility(View.GONE);
        rl_image_add_new_helo.setVisibility(View.VISIBLE);
        sl_image_add_new_helo.setVisibility(View.VISIBLE);
        SpannableStringBuilder spannableString1 = TextViewUtil.changeColorForText(getResources().getString(R.string.register_your_wgn_helo_add_new_helo_text),25,32, Color.GREEN);
        tv_add_new_helo_text1.setText(spannableString1);
    }

    /**
     * 请求服务器的网络访问
     */
    private void getData() {
        userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
        // If either the user id or the wgn id is null, nothing is requested and the list stays
        // empty without any message to the user.
        if(userIDHelo !=null && wgnId != null){
            // Keys and values are given in matching order, so any new parameter must be added to
            // both lists at the same position.
            Map<String , String> map = NetWorkAccessTools.getParameterMap(
                    new String[] {"key_check", "deviceid",
                            "action", "UserIDHelo","wgnid","appkey"},
                    HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()),
                    "get_info_deviceid",userIDHelo,wgnId,EncryDecryHelper.getInstance().decrypt("Dkp4kruH55YbN8GVxXTF8nM9Jl0FPdfH"));
            String url = connEnvironment();
            // The response arrives in onRequestSuccess with GETDEVICELISTFROMSERVER as
            // requestCode.
            NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(url, map, null, GETDEVICELISTFROMSERVER, this);
        }

    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the creating thread, which is the main
        // thread here, so handleMessage may touch views.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case NETWORKERROR:  //网络错误
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.net_work_error_));
                        break;
                    // A new adapter is built for each successful query or added device, and it reads
                    // the current target mac when constructed.
                    case QUERY_DEVICE_LIST_TO_SERVER_SUCCESS:
                        //更新dataList 变量   之后更新listView
                        RegisterWGN_List_Adapter.ChangeDeviceName listener = mRegisterWGN_List_Adapter.listener;
                        // The listener is taken from the old adapter before it is replaced, so the
                        // rename callback set in initListener carries over to each new one.
                        mRegisterWGN_List_Adapter = new RegisterWGN_List_Adapter(getActivity(), dataList);
                        mRegisterWGN_List_Adapter.setChangeDeviceNameListener(listener);
                        lv_wgn_helo_list.setAdapter(mRegisterWGN_List_Adapter);
                        break;
                    // Matches only the add request code; nothing is done for it here.
                    case ADD_DEVICE_TO_SERVER:
                        break;
                    case ADD_DEVICE_TO_SERVER_SUCCESS:
                        //成功提示
                        UIToastUtil.setToast(getActivity(), getResources().getString(R.string.guardian_sos_success_));
                        //更新ui
                        upDateQueryList();
                        break;
                }
            }

            //更新查询队列  更新界面
            private void upDateQueryList() {
                // Builds a row from the mac and name that were just sent, appends it to dataList,
                // then posts QUERY_DEVICE_LIST_TO_SERVER_SUCCESS so the adapter is rebuilt and its
                // name snapshot includes the new row.
                RegisterWGN_List_domin data = new RegisterWGN_List_domin();
                data.setDeviceMacAddress(deviceIDMac);
                data.setDeviceName(deviceNameForAdd);
                dataList.add(data);
                sendEmptyMessage(QUERY_DEVICE_LIST_TO_SERVER_SUCCESS);

            }
        };
    }

    /**
     * 保存wgn信息  添加新的设备
     */

    private void addNewHeloToServer() {
        // Reuses userIDHelo captured by getData, together with the name and mac read in onClick.
        Map<String , String> map = NetWorkAccessTools.getParameterMap(
                new String[] {"key_check", "deviceid",
                        "action", "UserIDHelo","wgnid","nomedevice","deviceIdHelo",
                        "appkey"},
                HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()),
                "add_deviceidinfo",userIDHelo,wgnId,deviceNameForAdd,deviceIDMac,
                EncryDecryHelper.getInstance().decrypt("Dkp4kruH55YbN8GVxXTF8nM9Jl0FPdfH"));
        String url = connEnvironment();
        // Completion comes back as ADD_DEVICE_TO_SERVER in onRequestSuccess.
        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(url, map, null, ADD_DEVICE_TO_SERVER, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_wgn_pair_new_helo:
                changeView();
                break;
            case R.id.tv_wgn_add_new_helo:
                // The mac is read from the "Target" preference at click time, the same key the
                // adapter uses to highlight a row; if it is unset, no request is sent.
                deviceIDMac = PrefUtils.getString(getActivity(), "Target", null); //目标设备的mac 地址
                // getText().toString() returns a string even when the field is empty, so the null
                // check passes and an empty name is sent as is.
                deviceNameForAdd = et_add_device_name.getText().toString();   //用户输入
                if(deviceNameForAdd != null && deviceIDMac != null){
                    addNewHeloToServer();
                }
                break;
        }
    }

    private String connEnvironment() {
        // Evaluated on every request. If either marker file exists at the external storage root,
        // the dev endpoint is used; otherwise the production URL from HttpCommonUtil is used.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_dev.txt");
        File file_stg = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_stg.txt");
        if(file.exists() || file_stg.exists()) {
            Log.d("sqs", "使用dev wgn");
            return "https://portal.example/registrationhelodev.php";
        } else {
            Log.d("sqs", "使用produ wgn");
            return HttpCommonUtil.getProfileUrl();
        }
    }

    @Override
    public void onRequestStart(int requestCode) {
        // The dialog stays up until onRequestFinish dismisses it.
        createProgressDialog();
    }

    @Override
    public void onRequestSuccess(JSONObject result, int requestCode) {
        Log.d("sqs","网络访问成功:"+result.toString());
        // Stays -1 when "success" is missing or not an int, so neither branch below acts on the
        // result.
        int success = -1;
        try {
            success = result.getInt("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (requestCode){
            case GETDEVICELISTFROMSERVER:
                Log.d("sqs","请求服务器的wgn设备列表成功");
                if(success == 1){
                    // Each element maps "deviceIdHelo" to the mac and "nomedevice" to the name;
                    // optString gives an empty string for a missing field.
                    JSONArray deviceListArray = result.optJSONArray("devicelist");
                    for (int i = 0;i < deviceListArray.length();i++){
                        RegisterWGN_List_domin data = new RegisterWGN_List_domin();
                        data.setDeviceMacAddress(deviceListArray.optJSONObject(i).optString("deviceIdHelo"));
                        data.setDeviceName(deviceListArray.optJSONObject(i).optString("nomedevice"));
                        dataList.add(data);
                    }
                    // The list is filled here, but the view update is left to the Handler.
                    handler.sendEmptyMessage(QUERY_DEVICE_LIST_TO_SERVER_SUCCESS);
                }
                break;
            case ADD_DEVICE_TO_SERVER:
                Log.d("sqs","向服务器添加一个wgn设备成功");
                if(success == 1){
                    handler.sendEmptyMessage(ADD_DEVICE_TO_SERVER_SUCCESS);
                }
                break;
        }
    }

    /**
     * Failures are not acted on; the list keeps whatever it already shows.
     */
    @Override
    public void onRequestFail(int requestCode) {
    }

    @Override
    public void onRequestFinish() {
        // Clearing mPd after dismissing makes a second finish call do nothing.
        if(mPd != null)
        {
            mPd.dismiss();
            mPd = null;
        }
    }

    @Override
    public void onRequestLoading(int requestCode, long bytesLoaded, long totalBytes) {

    }

    /**
     * 显示加载
     */
    private void createProgressDialog()
    {

        // Each call replaces the mPd reference; because the dialog is not cancelable, the user
        // cannot close it while a request runs.
        mPd = new ProgressDialog(getActivity());
        mPd.setMessage(getString(R.string.text_text_dialog_registration));
        mPd.setCancelable(false);
        mPd.show();

    }
}
