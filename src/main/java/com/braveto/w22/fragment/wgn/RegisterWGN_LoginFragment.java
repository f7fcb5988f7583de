/*
 * Links the signed-in Helo user to a WGN account, and moves to the list screen once a link exists.
 * On creation it posts a getHelo lookup. A successful reply stores the returned username in
 * preferences and switches the host MainActivity to RegisterWGN_ListFragment, passing the account
 * id. Tapping the link text posts a setHelo request with the entered username and an MD5 sign.
 * Success stores the username parsed from the reply and switches screens, while failure shows
 * LinkFailDialog, whose retry calls linkAccount again. Both requests report back to this fragment,
 * are told apart by request code, and show a progress dialog while running.
 */
package com.braveto.w22.fragment.wgn;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.EncryDecryHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWGN_LoginFragment extends Fragment implements View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {
    private static final int FAIL = 0;
    /**
     * Compared with the integer "result" field of each reply; any other value counts as failure.
     */
    private static final int SUCCESS = 1;

    private TextView mTv_wgn_forgotPwd;
    private EditText mEt_username;
    private EditText mEt_pwd;
    private TextView tv_link;
    private ProgressDialog mPd;
    /**
     * Re-read from UserInformationUtils before each request, so it holds the id sent in the latest
     * request.
     */
    private String userIDHelo;
    private String username_wgn;
    private String message;
    /**
     * Request codes given to postRequest and handed back to onRequestSuccess, to tell the link
     * reply from the lookup reply.
     */
    private static final int REQUEST_CODE_LINK_ACCOUNT = 0;
    private static final int REQUEST_CODE_GET_ACCOUNT = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_wgn_login, container, false);
        initView(view);
        initListener();
        // The lookup runs on every view creation, so a user who is already linked is moved
        // straight to the list screen without entering credentials.
        checkIsLinked();
        return view;
    }

    private void initListener() {
        tv_link.setOnClickListener(this);

    }

    private void initView(View view) {
        mTv_wgn_forgotPwd = (TextView) view.findViewById(R.id.tv_wgn_forgot_pwd);
        mEt_username = (EditText) view.findViewById(R.id.wgn_et_username);
        mEt_pwd = (EditText) view.findViewById(R.id.wgn_et_pwd);
        tv_link = (TextView) view.findViewById(R.id.tv_wgn_link);
        forgotPwdLink();
    }

    /**
     * LinkMovementMethod is needed for the HTML anchor to respond to taps; without it the link
     * text renders but does nothing.
     */
    private void forgotPwdLink() {
        String forgotPwdLink = "<a href='https://accounts.vendor.example/lostpass.php'>"
                + getResources().getString(R.string.world_account_web_link_1)
                + "</a>";
        mTv_wgn_forgotPwd.setText(Html.fromHtml(forgotPwdLink));
        mTv_wgn_forgotPwd.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wgn_link:
                //Link the WGN account
                linkAccount();
                break;
        }
    }


    private void checkIsLinked() {
        userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
        // Keys and values are given in matching order, so adding a parameter means adding both at
        // the same position.
        Map<String, String> result = NetWorkAccessTools.getParameterMap(new String[]{
                "key_check",
                "deviceid",
                "action",
                "task",
                "UserIDHelo",
                "appkey"
        }, HttpUtil.getOrigKeyCheck(getActivity()),
                PhoneUtil.getDeviceID(getActivity()),
                "joinhelo",
                "getHelo",
                userIDHelo,
                EncryDecryHelper.getInstance().decrypt("Dkp4kruH55YbN8GVxXTF8nM9Jl0FPdfH"));
        String url = connEnvironment();
        // The reply comes back to this fragment's onRequestSuccess tagged
        // REQUEST_CODE_GET_ACCOUNT.
        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(url,
                result, null, REQUEST_CODE_GET_ACCOUNT, this);
    }

    private void linkAccount() {
        String wgn_username = mEt_username.getText().toString().trim();
        // The username is trimmed but the password is not, so spaces in the password become part
        // of the sign.
        String wgn_pwd = mEt_pwd.getText().toString();
        // The sign is the MD5 of username, salt and password joined by colons; for example, user
        // "ann" with password "pw" hashes "ann:YOUR_SIGN_SALT:pw". The password itself is not put
        // into the parameter map.
        String encryptStr = NetWorkAccessTools.encodeByMD5(wgn_username + ":YOUR_SIGN_SALT:" + wgn_pwd);

        userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
        Map<String, String> result = NetWorkAccessTools.getParameterMap(new String[]{
                "key_check",
                "deviceid",
                "action",
                "task",
                "username",
                "UserIDHelo",
                "sign",
                "note",
                "appkey"
        }, HttpUtil.getOrigKeyCheck(getActivity()),
                PhoneUtil.getDeviceID(getActivity()),
                "joinhelo",
                "setHelo",
                wgn_username,
                userIDHelo,
                encryptStr,
                "jion HeloID with WGN Id",
                EncryDecryHelper.getInstance().decrypt("Dkp4kruH55YbN8GVxXTF8nM9Jl0FPdfH"));
        String url = connEnvironment();
        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(url,
                result, null, REQUEST_CODE_LINK_ACCOUNT, this);
    }

    // Marker files on external storage switch to the dev endpoint
    private String connEnvironment() {
        File file_dev = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_dev.txt");
        File file_stg = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_stg.txt");
        String url = null;
        // The staging marker also selects the dev URL, since either file is enough; with neither
        // file present the production URL comes from HttpCommonUtil.
        if (file_dev.exists() || file_stg.exists()) {
            Log.d("sqs", "使用dev wgn");
            url = "https://accounts.vendor.example/registrationhelodev.php";
        } else {
            Log.d("sqs", "使用produ wgn");
            url = HttpCommonUtil.getProfileUrl();
        }
        return url;
    }


    @Override
    public void onRequestStart(int requestCode) {
        // A new dialog is created for each request and dismissed in onRequestFinish.
        createProgressDialog();
    }

    @Override
    public void onRequestSuccess(JSONObject result, int requestCode) {
        Log.d("sqs", "WGN Register: check json = " + result.toString());
        // Defaults to 0, so a reply without an integer "result" field is handled as a failure.
        int isSuccess = 0;
        try {
            isSuccess = result.getInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (requestCode) {
            case REQUEST_CODE_LINK_ACCOUNT:
                //Save the wgn username to SharePreference
                if (isSuccess == SUCCESS) {
                    // Here "params" is read as a string; getUsername pulls the username out of its
                    // comma-separated key=value text.
                    String wgn_id = result.optString("params");
                    username_wgn = getUsername(wgn_id);
                    message = result.optString("message");
                    PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", username_wgn);

                    RegisterWGN_ListFragment registerWGN_listFragment = new RegisterWGN_ListFragment();
                    // Host-wide static flags are set before the switch, the same way as in the
                    // lookup branch.
                    GlobalData.isMain = false;
                    MainActivity.isMysetting = false;
                    MainActivity.isCheckForUpdates = true;
                    if (registerWGN_listFragment != null) {
                        switchFragment(registerWGN_listFragment, null, false);
                    }
                } else {
                    // Only the link request shows a failure dialog; a failed lookup leaves the
                    // login form in place.
                    LinkFailDialog dialog = new LinkFailDialog();
                    // The dialog holds a direct reference to this fragment so that its retry
                    // button can rerun linkAccount.
                    dialog.setParent(this);
                    dialog.show(getActivity().getSupportFragmentManager(), "");
                }
                break;
            case REQUEST_CODE_GET_ACCOUNT:
                if (isSuccess == SUCCESS) {
                    // A successful lookup reply must carry a "data" object holding both "username"
                    // and "userId".
                    username_wgn = result.optJSONObject("data").optString("username");
                    PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", username_wgn);

                    String wgn_id = result.optJSONObject("data").optString("userId");
                    Bundle bundle = new Bundle();
                    // The list fragment receives the account id under "get_wgn_id"; the link
                    // branch passes it no arguments.
                    bundle.putString("get_wgn_id", wgn_id);
                    RegisterWGN_ListFragment registerWGN_listFragment = new RegisterWGN_ListFragment();
                    registerWGN_listFragment.setArguments(bundle);

                    GlobalData.isMain = false;
                    MainActivity.isMysetting = false;
                    MainActivity.isCheckForUpdates = true;
                    if (registerWGN_listFragment != null) {
                        switchFragment(registerWGN_listFragment, null, false);
                    }
                }
                break;
        }
    }

    @SuppressLint("ValidFragment")
    public static class LinkFailDialog extends DialogFragment implements View.OnClickListener {
        private TextView tv_wgn_ok;
        private TextView tv_tryAgain;
        private TextView tv_ignore;
        private Dialog dialog;
        RegisterWGN_LoginFragment parent;

        public void setParent(RegisterWGN_LoginFragment parent) {
            this.parent = parent;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            dialog = new Dialog(getActivity());
            // requestFeature has to come before setContentView, because Android rejects feature
            // requests once content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setContentView(R.layout.dialog_wgn_link_fail);
            initView();
            initListener();
            return dialog;
        }

        private void initView() {
            tv_wgn_ok = (TextView) dialog.findViewById(R.id.tv_wgn_fail_ok);
            tv_ignore = (TextView) dialog.findViewById(R.id.tv_wgn_fail_ignore);
            tv_tryAgain = (TextView) dialog.findViewById(R.id.tv_wgn_fail_try_agin);
        }


        private void initListener() {
            tv_wgn_ok.setOnClickListener(this);
            tv_ignore.setOnClickListener(this);
            tv_tryAgain.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // OK and ignore only close the dialog; try again reruns the link using whatever is
                // still in the parent's fields.
                case R.id.tv_wgn_fail_ok:
                case R.id.tv_wgn_fail_ignore:
                    dialog.dismiss();
                    break;
                case R.id.tv_wgn_fail_try_agin:
                    if (parent != null)
                        parent.linkAccount();
                    dialog.dismiss();
                    break;
            }
            // The dialog reference is cleared after any click.
            dialog = null;
        }

    }

    @Override
    public void onRequestFail(int requestCode) {

    }

    @Override
    public void onRequestFinish() {
        // The null check and reset mean that a repeated finish callback does nothing.
        if (mPd != null) {
            mPd.dismiss();
            mPd = null;
        }
    }

    @Override
    public void onRequestLoading(int requestCode, long current, long total) {

    }

    /**
     * Returns without switching when the fragment has no activity or the host is not MainActivity.
     */
    private void switchFragment(final Fragment to, String tag, final Boolean addToBackStack) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            MainActivity hostActivity = (MainActivity) getActivity();
            hostActivity.switchConent(to, addToBackStack);
        }
    }

    /**
     * Splits on ", " and takes the text after the first "=" in any piece containing "username=";
     * for example, "id=7, username=ann" gives "ann". With no matching piece it returns an empty
     * string, and if several pieces match, the last one wins.
     */
    private String getUsername(String wgn_id) {
        String[] params = wgn_id.split(", ");
        String username = "";
        for (String param : params) {
            if (param.contains("username=")) {
                username = param.substring(param.indexOf("=") + 1);
                Log.d("sqs", "WGN_username=" + username);
            }
        }
        return username;
    }

    private void createProgressDialog() {
        mPd = new ProgressDialog(getActivity());
        mPd.setMessage(getString(R.string.text_text_dialog_registration));
        // Not cancelable, so the user waits until onRequestFinish dismisses it.
        mPd.setCancelable(false);
        mPd.show();
    }
}
