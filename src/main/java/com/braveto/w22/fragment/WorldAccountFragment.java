/*
 * Shows and manages the link between the signed-in user and a wgn account. On view creation it
 * asks the server whether a link exists, then shows either the link form or the unlink panel.
 * Link, unlink and check requests post a parameter map to one profile URL, and every response
 * comes back through onRequestSuccess, which branches on the request code and the JSON "result"
 * field. onRequestStart and onRequestFinish bracket each request with a progress dialog held in
 * mPd. The nested DialogFragments reach this fragment through setTargetFragment and call
 * linkAccount or unlinkAccount, reading the shared username field.
 */
package com.braveto.w22.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.WGNActivity;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.EncryDecryHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UserInformationUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WorldAccountFragment extends Fragment implements View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {
    private String TAG = getClass().getSimpleName();
    /**
     * The three request codes are passed to postRequest and handed back with each callback, so
     * onRequestSuccess can tell which response it holds; they must stay distinct.
     */
    private static final int REQUEST_CODE_LINK_ACCOUNT = 0;
    private static final int REQUEST_CODE_GET_ACCOUNT = 1;
    private static final int REQUEST_CODE_UNLINK_ACCOUNT = 2;
    /**
     * Compared with the integer "result" field of a response; any other value counts as failure,
     * including the default 0 used when the field cannot be read as an int.
     */
    private static final int FAIL = 0;
    private static final int SUCCESS = 1;
    private LinearLayout ll_link;
    private LinearLayout ll_unlink;
    private EditText mEt_username;
    private EditText mEt_pwd;
    private TextView mTv_wgn_forgotPwd;
    private TextView tv_link;
    private TextView tv_unlink;
    /**
     * Name of the linked account, either as reported by the account check or as typed for a
     * successful link; unlinkAccount signs with it and the unlink and link-success dialogs display
     * it, so it must be set before those run.
     */
    private String username;
    private String userIDHelo;
    private TextView tv_unlink_username;
    /**
     * Created fresh in onRequestStart, then dismissed and cleared in onRequestFinish, so at most
     * one progress dialog reference is held at a time.
     */
    private ProgressDialog mPd;
    private String message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is updated only when hosted by MainActivity; under any other host it is left
        // alone.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.updateMeasurementTitle(getString(R.string.setting_titletext_wgn_account));
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_worldaccount, container, false);
        initView(view);
        initListener();
        return view;
    }

    private void initListener() {
        tv_link.setOnClickListener(this);
        tv_unlink.setOnClickListener(this);
    }

    /**
     * Binds the views, puts the page in the link-form state and immediately fires the account
     * check; the page switches to the unlink state only if that check succeeds.
     */
    private void initView(View view) {
        ll_link = (LinearLayout) view.findViewById(R.id.wgn_ll_link);
        ll_unlink = (LinearLayout) view.findViewById(R.id.wgn_ll_unlink);
        mEt_username = (EditText) view.findViewById(R.id.wgn_et_username);
        mEt_pwd = (EditText) view.findViewById(R.id.wgn_et_pwd);
        mTv_wgn_forgotPwd = (TextView) view.findViewById(R.id.tv_wgn_forgot_pwd);
        tv_link = (TextView) view.findViewById(R.id.tv_wgn_link);
        tv_unlink_username = (TextView) view.findViewById(R.id.tv_wgn_unlink_username);

        tv_unlink = (TextView) view.findViewById(R.id.tv_wgn_unlink);
        forgotPwdLink();

        //页面逻辑处理
        ll_link.setVisibility(View.VISIBLE);
        ll_unlink.setVisibility(View.GONE);
        tv_link.setVisibility(View.VISIBLE);
        tv_unlink.setVisibility(View.GONE);
        //look whether wgn account has linked.
        userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
        // Names and values are paired by position, so the key array and the value list must stay
        // in the same order; the check uses task "getHelo", and the appkey value is decrypted from
        // a constant by EncryDecryHelper on each call.
        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"key_check", "deviceid", "action", "task", "UserIDHelo", "username", "appkey"}, HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()), "joinhelo", "getHelo", userIDHelo, username, EncryDecryHelper.getInstance().decrypt("Dkf3bnzU38UdR8TArFLA3zS0Eb3UIljW"));
        // Common parameters are merged only into this request; putAll overwrites any key that
        // getParameterMap already set.
        params.putAll(HttpCommonUtil.getCommonParams(getActivity()));
        String url = connEnvironment();
        // The response comes back tagged REQUEST_CODE_GET_ACCOUNT and is handled by that branch of
        // onRequestSuccess.
        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(url, params, null, REQUEST_CODE_GET_ACCOUNT, this);
    }

    /**
     * The anchor is rendered through Html.fromHtml, and LinkMovementMethod is what makes it
     * respond to taps; without it the text shows but clicking does nothing.
     */
    private void forgotPwdLink() {
        String str = "<a href='https://accounts.example/lostpass.php'>" + getResources().getString(R.string.world_account_web_link_1) + "</a>";
        mTv_wgn_forgotPwd.setText(Html.fromHtml(str));
        mTv_wgn_forgotPwd.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_wgn_link:
                // The username is checked first, and if it is empty the password is not checked,
                // so only one field error shows at a time. isEmpty looks at the raw text, so a
                // username of only spaces passes here and is trimmed later in linkAccount.
                if (TextUtils.isEmpty(mEt_username.getText().toString())) {
                    mEt_username.setError(getActivity().getString(R.string.pls_fill_username));
                } else {
                    if (TextUtils.isEmpty(mEt_pwd.getText().toString())) {
                        mEt_pwd.setError(getActivity().getString(R.string.pls_fill_pwd));
                    } else {
                        linkAccount();
                    }
                }
                break;
            case R.id.tv_wgn_unlink:
                // Unlinking needs the password again, so it goes through UnlinkDialog instead of
                // posting directly.
                createUnlinkDialog();
                break;
            default:
                break;
        }
    }

    private void createUnlinkDialog() {
        UnlinkDialog unlinkDialog = new UnlinkDialog();
        unlinkDialog.setParent(WorldAccountFragment.this);
        // setParent is called before show, so the dialog can fetch this fragment with
        // getTargetFragment in onCreateDialog.
        unlinkDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * link wgn account
     */
    private void linkAccount() {
        // The username is trimmed, but the password goes into the hash exactly as typed, so
        // leading or trailing spaces in it count.
        String account = mEt_username.getText().toString().trim();
        String pwd = mEt_pwd.getText().toString();
        // Only this sign is sent, not the password. It is the MD5 of the account, a fixed text and
        // the password joined by colons; for example, account "alice" with password "pw" hashes
        // "alice:" + fixed text + ":pw".
        String sign = NetWorkAccessTools.encodeByMD5(account + ":TNqOyTWYShnehaWluQdX:" + pwd);
        // The user ID is read again for each request rather than kept from initView.
        userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
        // Same key layout as unlinkAccount except task "setHelo"; the trimmed text from the field
        // is sent as username.
        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"key_check", "deviceid", "action", "task", "username", "UserIDHelo", "sign", "note", "appkey"}, HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()), "joinhelo", "setHelo", account, userIDHelo, sign, "jion HeloID with Partner Id", EncryDecryHelper.getInstance().decrypt("Dkf3bnzU38UdR8TArFLA3zS0Eb3UIljW"));
        String url = connEnvironment();
        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(url, params, null, REQUEST_CODE_LINK_ACCOUNT, this);
    }

    /**
     * Signs with the stored username field rather than the text field, so it relies on username
     * having been set by the account check or a successful link; pwd comes from UnlinkDialog or
     * UnlinkFailDialog.
     */
    private void unlinkAccount(String pwd) {
        String sign = NetWorkAccessTools.encodeByMD5(username + ":TNqOyTWYShnehaWluQdX:" + pwd);
        userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"key_check", "deviceid", "action", "task", "username", "UserIDHelo", "sign", "note", "appkey"}, HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()), "joinhelo", "unlinkHelo", username, userIDHelo, sign, "jion HeloID with Partner Id", EncryDecryHelper.getInstance().decrypt("Dkf3bnzU38UdR8TArFLA3zS0Eb3UIljW"));
        String url = connEnvironment();
        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(url, params, null, REQUEST_CODE_UNLINK_ACCOUNT, this);
    }

    @Override
    public void onRequestStart(int requestCode) {
        // A new ProgressDialog is built for every request start, and onRequestFinish dismisses it.
        createProgressDialog();
        mPd.show();
    }

    private void createProgressDialog() {
        mPd = new ProgressDialog(getActivity());
        mPd.setMessage(getString(R.string.text_text_dialog_registration));
        // Not cancelable, so back presses cannot close it before the request finishes.
        mPd.setCancelable(false);
    }

    @Override
    public void onRequestSuccess(JSONObject t, int requestCode) {
        Log.d(TAG, t.toString());
        // Starts at 0, so a response without a readable int "result" falls into the failure branch
        // of whichever case matches.
        int result = 0;
        try {
            result = t.getInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (requestCode) {
            case REQUEST_CODE_LINK_ACCOUNT:
                // On success it keeps the typed name, shows LinkSuccessDialog, stores the name
                // under "LINKED_WGN_ACCOUNT" and swaps to the unlink panel.
                if (result == SUCCESS) {
                    t.optString("params");
                    // username must be assigned before the dialog is created, because
                    // LinkSuccessDialog reads parent.username in its initView.
                    username = mEt_username.getText().toString().trim();
                    message = t.optString("message");

                    LinkSuccessDialog linkSuccessDialog = new LinkSuccessDialog();
                    linkSuccessDialog.setParent(WorldAccountFragment.this);
                    linkSuccessDialog.show(getActivity().getSupportFragmentManager(), "");
                    Log.d(TAG, "setUsername=" + username);
                    tv_unlink_username.setText(username);
                    PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", username);
                    ll_link.setVisibility(View.GONE);
                    ll_unlink.setVisibility(View.VISIBLE);
                    tv_link.setVisibility(View.GONE);
                    tv_unlink.setVisibility(View.VISIBLE);

                    FragmentActivity activity = getActivity();
                    // The host's label is changed to the next-step text only when the host is
                    // WGNActivity.
                    if (activity instanceof WGNActivity) {
                        WGNActivity wgnActivity = (WGNActivity) activity;
                        wgnActivity.updateLabel(getString(R.string.settings_human_detect_calibrations_next));
                    }
                } else {
                    // The server message is passed through the arguments bundle; LinkFailDialog
                    // uses a default string when it is empty.
                    String fail_message = t.optString("message");

                    LinkFailDialog linkFailDialog = new LinkFailDialog();
                    linkFailDialog.setParent(WorldAccountFragment.this);
                    Bundle bundle = new Bundle();
                    bundle.putString("message", fail_message);
                    linkFailDialog.setArguments(bundle);
                    linkFailDialog.show(getActivity().getSupportFragmentManager(), "");

                }
                break;
            case REQUEST_CODE_GET_ACCOUNT:
                // If the server reports an existing link, the page shows the unlink panel and
                // takes the name from the "data" object, saving it to prefs the same way a fresh
                // link does.
                if (result == SUCCESS) {
                    ll_link.setVisibility(View.GONE);
                    ll_unlink.setVisibility(View.VISIBLE);
                    tv_link.setVisibility(View.GONE);
                    tv_unlink.setVisibility(View.VISIBLE);
                    JSONObject data = t.optJSONObject("data");
                    username = data.optString("username");
                    PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", username);
                    Log.d(TAG, "setUsername=" + username);
                    tv_unlink_username.setText(username);
                } else {
                    // If no link exists, the form is shown; the link and unlink buttons keep the
                    // state set in initView.
                    ll_link.setVisibility(View.VISIBLE);
                    ll_unlink.setVisibility(View.GONE);
                }

                break;
            case REQUEST_CODE_UNLINK_ACCOUNT:
                if (result == SUCCESS) {
                    // There is no setParent here, because UnlinkSuccessDialog never calls back
                    // into this fragment.
                    UnlinkSuccessDialog unlinkSuccessDialog = new UnlinkSuccessDialog();
                    unlinkSuccessDialog.show(getActivity().getSupportFragmentManager(), "");

                    // The stored name is cleared to an empty string and both input fields are
                    // emptied, which returns the page to the same state initView starts with.
                    PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", "");
                    mEt_pwd.setText("");
                    mEt_username.setText("");
                    ll_link.setVisibility(View.VISIBLE);
                    ll_unlink.setVisibility(View.GONE);
                    tv_link.setVisibility(View.VISIBLE);
                    tv_unlink.setVisibility(View.GONE);
                } else {
                    // UnlinkFailDialog asks for the password again and retries unlinkAccount
                    // through its target fragment.
                    UnlinkFailDialog unlinkFailDialog = new UnlinkFailDialog();
                    unlinkFailDialog.setParent(WorldAccountFragment.this);
                    unlinkFailDialog.show(getActivity().getSupportFragmentManager(), "");
                }
                break;
            default:
                break;
        }
    }

    //get 'username' str from 'message' response from server.
    private String getUsername(String str) {
        // The string is split on ", " and the result is the text after the first "=" in the last
        // piece containing "username=". For example, "{result=1, username=bob}" splits into
        // "{result=1" and "username=bob}", which gives "bob}" and then "bob". Input without the
        // key returns "".
        String[] ss = str.split(", ");
        String uname = "";
        for (String s : ss) {
            if (s.contains("username=")) {
                uname = s.substring(s.indexOf("=") + 1);
                Log.d(TAG, "username=" + uname);
            }
        }
        // replace removes every "}" in the name, not only the trailing one.
        if (uname.endsWith("}")) {
            uname = uname.replace("}", "");
        }
        return uname;
    }

    @Override
    public void onRequestFail(int requestCode) {

    }

    @Override
    public void onRequestFinish() {
        // The null check and reset make a repeated call harmless, and the next request gets a new
        // dialog.
        if (mPd != null) {
            mPd.dismiss();
            mPd = null;
        }
    }

    @Override
    public void onRequestLoading(int requestCode, long current, long total) {

    }

    /**
     * connect Environment
     */
    private String connEnvironment() {
        // All three requests post to this same URL from HttpCommonUtil.
        return HttpCommonUtil.getProfileUrl();
    }

    /**
     * Shows the failure message and offers ignore or try again; try again re-runs linkAccount with
     * whatever is still in the parent's input fields.
     */
    public static class LinkFailDialog extends DialogFragment implements View.OnClickListener {
        TextView tv_wgn_link_fail_info;
        private Dialog dialog;
        private TextView tv_wgn_ok;
        private TextView tv_ignore;
        private TextView tv_tryAgain;
        WorldAccountFragment parent;

        public void setParent(WorldAccountFragment fragment) {
            // The parent is stored as the target fragment rather than a plain field, so the
            // fragment manager can restore it when the dialog is recreated; that is why
            // onCreateDialog reads it back each time.
            setTargetFragment(fragment, 0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            parent = (WorldAccountFragment) getTargetFragment();
            dialog = new Dialog(getActivity());
            // requestFeature has to be called before setContentView, or the window throws.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wgn_link_fail);
            initView();
            Bundle bundle = getArguments();
            // With no arguments bundle at all, the layout's own text is kept.
            if (bundle != null) {
                String message = bundle.getString("message");
                if (!TextUtils.isEmpty(message)) {
                    tv_wgn_link_fail_info.setText(message);
                } else {
                    tv_wgn_link_fail_info.setText(R.string.wgn_link_fail_info1);
                }
            }
            initListener();
            return dialog;
        }

        private void initView() {
            tv_wgn_ok = (TextView) dialog.findViewById(R.id.tv_wgn_fail_ok);
            tv_ignore = (TextView) dialog.findViewById(R.id.tv_wgn_fail_ignore);
            tv_wgn_link_fail_info = (TextView) dialog.findViewById(R.id.tv_wgn_link_fail_info);
            tv_tryAgain = (TextView) dialog.findViewById(R.id.tv_wgn_fail_try_agin);
        }

        private void initListener() {
            tv_ignore.setOnClickListener(this);
            tv_tryAgain.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_wgn_fail_ignore:
                    dialog.dismiss();
                    break;
                case R.id.tv_wgn_fail_try_agin:
                    // linkAccount is sent before the dialog closes, and its response reaches the
                    // parent through the usual callbacks.
                    parent.linkAccount();
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
            // The dialog reference is dropped after every click, including clicks on unmatched
            // ids.
            dialog = null;
        }
    }

    /**
     * Confirms a successful link by showing parent.username, and closes when OK is tapped.
     */
    public static class LinkSuccessDialog extends DialogFragment {
        WorldAccountFragment parent;
        private Dialog dialog;
        private TextView tv_wgn_ok;

        public void setParent(WorldAccountFragment fragment) {
            setTargetFragment(fragment, 0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            parent = (WorldAccountFragment) getTargetFragment();
            dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wgn_link_success);
            initView();
            initListener();
            return dialog;
        }

        private void initView() {
            TextView tv_wgn_account = (TextView) dialog.findViewById(R.id.tv_wgn_account);
            // parent is assigned in onCreateDialog before initView runs, and this read depends on
            // that order.
            tv_wgn_account.setText(parent.username);
            tv_wgn_ok = (TextView) dialog.findViewById(R.id.tv_wgn_ok);
        }

        private void initListener() {
            tv_wgn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    dialog = null;
                }
            });
        }
    }

    /**
     * Asks for the password again after a failed unlink; it uses its own layout and does not show
     * the username.
     */
    public static class UnlinkFailDialog extends DialogFragment implements View.OnClickListener {
        private Dialog dialog;
        WorldAccountFragment parent;
        private TextView tv_cancel;
        private TextView tv_confirm;
        private EditText et_pwd;

        public void setParent(WorldAccountFragment fragment) {
            setTargetFragment(fragment, 0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            parent = (WorldAccountFragment) getTargetFragment();
            dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wgn_unlink_fail);
            initView();
            initListener();
            return dialog;
        }

        private void initView() {
            tv_cancel = (TextView) dialog.findViewById(R.id.tv_unlink_cancel);
            tv_confirm = (TextView) dialog.findViewById(R.id.tv_unlink_confirm);
            et_pwd = (EditText) dialog.findViewById(R.id.et_unlink_pwd_again);
        }

        private void initListener() {
            tv_cancel.setOnClickListener(this);
            tv_confirm.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_unlink_cancel:

                    dialog.dismiss();
                    break;
                case R.id.tv_unlink_confirm:
                    String pwd = et_pwd.getText().toString();
                    // Retries with the newly typed password and the parent's stored username, then
                    // closes.
                    parent.unlinkAccount(pwd);
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
            dialog = null;
        }
    }

    /**
     * The first unlink prompt, which shows the linked name and takes the password used to sign the
     * request.
     */
    public static class UnlinkDialog extends DialogFragment implements View.OnClickListener {
        WorldAccountFragment parent;
        private Dialog dialog;
        private TextView tv_cancel;
        private TextView tv_confirm;
        private TextView tv_username;
        private EditText et_pwd;

        public void setParent(WorldAccountFragment fragment) {
            setTargetFragment(fragment, 0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            parent = (WorldAccountFragment) getTargetFragment();
            dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wgn_unlink);
            initView();
            initListener();
            return dialog;
        }

        private void initView() {
            tv_username = (TextView) dialog.findViewById(R.id.tv_unlink_username);
            tv_cancel = (TextView) dialog.findViewById(R.id.tv_unlink_cancel);
            tv_confirm = (TextView) dialog.findViewById(R.id.tv_unlink_confirm);
            et_pwd = (EditText) dialog.findViewById(R.id.et_unlink_pwd_confirm);
            tv_username.setText(parent.username);
        }

        private void initListener() {
            tv_cancel.setOnClickListener(this);
            tv_confirm.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_unlink_cancel:
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Only the cancel path hides the keyboard explicitly, using the password
                    // field's window token.
                    imm.hideSoftInputFromWindow(et_pwd.getWindowToken(), 0);
                    dialog.dismiss();
                    break;
                case R.id.tv_unlink_confirm:
                    String pwd = et_pwd.getText().toString();
                    // The unlink request is posted before dismissing; its outcome appears as
                    // UnlinkSuccessDialog or UnlinkFailDialog from the parent's callback.
                    parent.unlinkAccount(pwd);
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
            dialog = null;
        }
    }

    /**
     * 自定义Dialog - 提示
     */
    public static class UnlinkSuccessDialog extends DialogFragment {
        private Dialog dialog;
        private TextView tv_unlink_ok;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Has no parent link because it only confirms success and never calls back.
            dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wgn_unlink_success);
            initView();
            initListener();

            return dialog;
        }

        private void initView() {
            tv_unlink_ok = (TextView) dialog.findViewById(R.id.tv_wgn_unlink_ok);
        }

        private void initListener() {
            tv_unlink_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses and drops the reference, so a later tap cannot reach a closed
                    // dialog.
                    dialog.dismiss();
                    dialog = null;
                }
            });
        }
    }
}
