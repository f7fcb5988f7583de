/*
 * Shows a modal prompt for another user's care request and reports the user's choice to the
 * server. onCreateDialog builds the view, hides the blood-pressure and ECG boxes unless their
 * switches are on, and gives each checkbox a listener that sets a 0/1 care field and grows or
 * shrinks selectedCares, which controls whether accept is enabled. Refuse posts appstatus 2 with
 * the constructor's id, accept posts appstatus 1 with an id built from SpUtil and MainActivity
 * plus every care flag, and later posts nothing. Each post runs on a new thread while the click
 * handler goes straight on to clear SpUtil and dismiss, and onDestroy clears SpUtil once more.
 */
package com.braveto.w22.utils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class WecareDialog extends DialogFragment {

    /**
     * Request id given to the constructor; refuse sends it as the id parameter, while accept
     * builds its own id from the SpUtil "idid" value instead.
     */
    private long id;
    private String name;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Reply text of a post, written by the worker thread and read by the UI thread's log line in
     * the click handlers.
     */
    String result = null;
    private DataSources dataSource;
    /**
     * One flag per metric: 1 while its checkbox is ticked and 0 otherwise. Accept sends each flag
     * as text, so the server receives "0" or "1".
     */
    private int careBP = 0, careBR = 0, careECG = 0, careHR = 0, careMF = 0, careSteps = 0, careSQ = 0;
    /**
     * Serves only as a count of ticked boxes. Every tick appends an entry and every untick removes
     * the entry at index 0, so size() follows the number of ticked boxes, and zero means accept
     * must be disabled.
     */
    private List<Integer> selectedCares = new ArrayList<>();

    /**
     * The fragment framework calls this no-argument constructor when it re-creates the dialog.
     * Neither id nor name is kept in an arguments bundle, so such an instance starts with id 0 and
     * name null.
     */
    public WecareDialog() {
    }


    /**
     * Used when showing a new invitation; both values live only in fields.
     */
    public WecareDialog(long id, String name) {
        this.id = id;
        this.name = name;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Local broadcasts stay inside this app's process; the accept handler uses this manager to
        // announce that the follower list changed.
        localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.mApplication);
        Log.i("cq", "dialog id" + id);
        name = MyUtil.unicodeToUtf8(name);
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_wecaer_adduser);
        // Taps outside the window do not close it, so the three buttons and the back key are the
        // only ways out.
        dialog.setCanceledOnTouchOutside(false);
        TextView userNameInvite = (TextView) dialog.findViewById(R.id.tv_add_user_name);
        // The literal text "null" is treated like a missing or empty name. For example, name
        // "null" shows the no_name string followed by the invitation text. Calling equals on a
        // literal never throws, even when name is null.
        if (("null").equals(name) || name == null || ("").equals(name)) {
            userNameInvite.setText(getString(R.string.no_name) + getString(R.string.wecare_add_dialog));
        } else {
            userNameInvite.setText(name + getString(R.string.wecare_add_dialog));
        }
        final CheckBox cb_herat_rate = (CheckBox) dialog.findViewById(R.id.cb_herat_rate);
        final CheckBox cb_steps = (CheckBox) dialog.findViewById(R.id.cb_steps);
        final CheckBox cb_blood_pressure = (CheckBox) dialog.findViewById(R.id.cb_blood_pressure);
        final CheckBox cb_breath_rate = (CheckBox) dialog.findViewById(R.id.cb_breath_rate);
        final CheckBox cb_ecg = (CheckBox) dialog.findViewById(R.id.cb_ecg);
        final CheckBox cb_mood_fatigue = (CheckBox) dialog.findViewById(R.id.cb_mood_fatigue);
        final CheckBox cb_sleep_quality = (CheckBox) dialog.findViewById(R.id.cb_sleep_quality);
        final TextView accept = (TextView) dialog.findViewById(R.id.tv_accept);
        // Accept starts disabled with the refuse background and is enabled only once at least one
        // metric is ticked.
        accept.setEnabled(false);
        accept.setBackgroundResource(R.drawable.wecare_refuse);
        // The blood-pressure box appears only when the bp_plugin preference is true (default
        // false). When it is hidden it gets no listener, so careBP stays 0 and accept sends "0".
        if (!PrefUtils2Plugin.getBoolean(getActivity(), "bp_plugin", false)) {
            cb_blood_pressure.setVisibility(View.GONE);
        } else {
            cb_blood_pressure.setVisibility(View.VISIBLE);
            cb_blood_pressure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    CheckBox cb = (CheckBox) buttonView;
                    if (isChecked) {
                        careBP = 1;
                        selectedCares.add(1);
                        accept.setEnabled(true);
                        accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));

                    } else {
                        careBP = 0;
                        selectedCares.remove(0);
                        // After one entry is removed, an empty list means no box is still ticked,
                        // so accept returns to its disabled look.
                        if (selectedCares == null || selectedCares.size() == 0) {
                            accept.setEnabled(false);
                            accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
                        }
                    }
                }
            });
        }
        // The ECG box follows the GlobalData.ENABLE_ECG switch in the same way; when it is hidden,
        // careECG stays 0.
        if (!GlobalData.ENABLE_ECG) {
            cb_ecg.setVisibility(View.GONE);
        } else {
            cb_ecg.setVisibility(View.VISIBLE);
            cb_ecg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    CheckBox cb = (CheckBox) buttonView;
                    if (isChecked) {
                        careECG = 1;
                        selectedCares.add(1);
                        accept.setEnabled(true);
                        accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));

                    } else {
                        careECG = 0;
                        selectedCares.remove(0);
                        if (selectedCares == null || selectedCares.size() == 0) {
                            accept.setEnabled(false);
                            accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
                        }
                    }
                }
            });
        }

        // The five remaining boxes are always visible and follow the same pattern. A tick sets the
        // flag to 1, appends to selectedCares and enables accept. An untick clears the flag,
        // removes one entry, and disables accept once the list is empty. Example: tick steps and
        // sleep quality (size 2), untick steps (size 1, accept stays enabled), then untick sleep
        // quality (size 0, accept disabled).
        cb_herat_rate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox cb = (CheckBox) buttonView;
                if (isChecked) {
                    careHR = 1;
                    selectedCares.add(1);
                    accept.setEnabled(true);
                    accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
                } else {
                    selectedCares.remove(0);
                    careHR = 0;
                    if (selectedCares == null || selectedCares.size() == 0) {
                        accept.setEnabled(false);
                        accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
                    }
                }
            }
        });

        cb_steps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox cb = (CheckBox) buttonView;
                if (isChecked) {
                    careSteps = 1;
                    selectedCares.add(1);
                    accept.setEnabled(true);
                    accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
                } else {
                    careSteps = 0;
                    selectedCares.remove(0);
                    if (selectedCares == null || selectedCares.size() == 0) {
                        accept.setEnabled(false);
                        accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
                    }
                }
            }
        });

        cb_breath_rate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox cb = (CheckBox) buttonView;
                if (isChecked) {
                    careBR = 1;
                    selectedCares.add(1);
                    accept.setEnabled(true);
                    accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
                } else {
                    careBR = 0;
                    selectedCares.remove(0);
                    if (selectedCares == null || selectedCares.size() == 0) {
                        accept.setEnabled(false);
                        accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
                    }
                }
            }
        });

        cb_mood_fatigue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox cb = (CheckBox) buttonView;
                if (isChecked) {
                    careMF = 1;
                    selectedCares.add(1);
                    accept.setEnabled(true);
                    accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
                } else {
                    careMF = 0;
                    selectedCares.remove(0);
                    if (selectedCares == null || selectedCares.size() == 0) {
                        accept.setEnabled(false);
                        accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
                    }
                }
            }
        });

        cb_sleep_quality.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox cb = (CheckBox) buttonView;
                if (isChecked) {
                    careSQ = 1;
                    selectedCares.add(1);
                    accept.setEnabled(true);
                    accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
                } else {
                    careSQ = 0;
                    selectedCares.remove(0);
                    if (selectedCares == null || selectedCares.size() == 0) {
                        accept.setEnabled(false);
                        accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
                    }
                }
            }
        });

        // Later closes the prompt without contacting the server, so the invitation is neither
        // accepted nor refused; only the SpUtil store is cleared.
        dialog.findViewById(R.id.tv_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpUtil.removeAllSp(getActivity());
                dismiss();
            }
        });
        dialog.findViewById(R.id.tv_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first. With no network the user sees a toast, and the
                // handler still clears SpUtil and dismisses, so the answer is dropped rather than
                // retried.
                if (HttpNetworkAccess.isNetworkAvailableIntime(getActivity())) {
                    if ("php".equals("php")) {

                        // The post runs off the main thread because Android does not allow network
                        // calls there. The handler does not wait for it to finish.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String uid = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                                String[] paramsName = new String[]{"userId", "id", "appstatus"};
                                // Refuse sends appstatus 2 with the constructor's id; the values
                                // line up with paramsName by position.
                                Map<String, String> paramValues = NetWorkAccessTools.getParameterMap(paramsName, "" + uid, "" + id, "2");
                                result = RestHelper.getInstance().postCall(getActivity(), HttpUtil.getPHPUrlWithAction(""), paramValues);

                            }
                        }).start();
                    } else {
                        StringBuilder result1 = new StringBuilder();
                        String url = HttpUrlRequest.getInstance().getUriWrite("friends/updatefriendsrequestappstatus.action", result1).toString();
                        BasicNameValuePair idParam = new BasicNameValuePair("id", "" + id);
                        BasicNameValuePair refuseParam = new BasicNameValuePair("appstatus", "2");
                        String uid = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                        BasicNameValuePair userId = new BasicNameValuePair("userId", uid);
                        List<org.apache.http.NameValuePair> valuePairs = new ArrayList<>();
                        valuePairs.add(idParam);
                        valuePairs.add(refuseParam);
                        valuePairs.add(userId);

                        result = HttpNetworkAccess.getPostRequest(getActivity(), url, valuePairs);
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.text_toast_loginnocnn));
                }

                // This line runs right after start(), so the worker's reply usually lands in
                // result only later; the log shows whatever result held at that moment.
                Log.i("cqrefuse", "result=------------->" + result);
                SpUtil.removeAllSp(getActivity());
                dismiss();
            }
        });

        dialog.findViewById(R.id.tv_accept).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Uses the same connectivity gate as refuse: no network means a toast, with no
                // post.
                if (HttpNetworkAccess.isNetworkAvailableIntime(getActivity())) {
                    if ("php".equals("php")) {

                        // read before the thread starts: the dialog is dismissed and SpUtil cleared right after
                        String uid = PrefUtils.getString(getActivity(), "User_Info_UserId", "");

                        Log.d("ZAB", "数据" + MainActivity.flage);
                        Log.d("ZAB", "num" + MainActivity.num);
                        // long1 is assigned exactly once on each branch, which keeps it
                        // effectively final so the Runnable below can capture it.
                        Long long1;
                        // The id sent on accept is the stored "idid" value, plus MainActivity.num
                        // when MainActivity.flage is set. For example, idid 40 and num 3 give 43
                        // with flage true and 40 with flage false. A missing idid counts as 0.
                        if (MainActivity.flage) {
                            long1 = SpUtil.getLong(getActivity(), "idid", 0L) + MainActivity.num;
                        } else {
                            long1 = SpUtil.getLong(getActivity(), "idid", 0L);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Accept sends appstatus 1 and eight care fields. The values after
                                // uid, id and status must follow paramsName in the same order;
                                // reordering one list without the other sends flags under the
                                // wrong names.
                                String[] paramsName = new String[]{"userId", "id", "appstatus", "careBloodPressure", "careBreathRate", "careEcg", "careFatigue", "careHeartRate", "careSteps", "careMood", "careSleepQuality"};
                                Map<String, String> paramValues = NetWorkAccessTools.getParameterMap(paramsName, "" + uid, "" + long1, "1", "" + careBP, "" + careBR, "" + careECG
                                        , "" + careMF, "" + careHR, "" + careSteps, "" + careMF, "" + careSQ);
                                result = RestHelper.getInstance().postCall(getActivity(), HttpUtil.getPHPUrlWithAction(""), paramValues);

                            }
                        }).start();
                    } else {
                        StringBuilder result1 = new StringBuilder();
                        String url = HttpUrlRequest.getInstance().getUriWrite("friends/updatefriendsrequestappstatus.action", result1).toString();
                        Log.d("ZAB", "" + SpUtil.getLong(getActivity(), "idid", 0L) + "Dialog");
                        Log.d("ZAB", "数据" + MainActivity.flage);
                        Log.d("ZAB", "num" + MainActivity.num);
                        Long long1;
                        if (MainActivity.flage) {
                            long1 = SpUtil.getLong(getActivity(), "idid", 0L) + MainActivity.num;
                        } else {
                            long1 = SpUtil.getLong(getActivity(), "idid", 0L);
                        }
                        Log.d("ZAB","long1数据"+long1);
                        BasicNameValuePair idParam = new BasicNameValuePair("id", "" + long1);
                        BasicNameValuePair refuseParam = new BasicNameValuePair("appstatus", "1");
                        String uid = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                        BasicNameValuePair userId = new BasicNameValuePair("userId", uid);
                        BasicNameValuePair bp = new BasicNameValuePair("careBloodPressure", "" + careBP);
                        BasicNameValuePair br = new BasicNameValuePair("careBreathRate", "" + careBR);
                        BasicNameValuePair ecg = new BasicNameValuePair("careEcg", "" + careECG);
                        BasicNameValuePair mf = new BasicNameValuePair("careFatigue", "" + careMF);
                        BasicNameValuePair heartRate = new BasicNameValuePair("careHeartRate", "" + careHR);
                        BasicNameValuePair steps = new BasicNameValuePair("careSteps", "" + careSteps);
                        BasicNameValuePair mood = new BasicNameValuePair("careMood", "" + careMF);
                        BasicNameValuePair sq = new BasicNameValuePair("careSleepQuality", "" + careSQ);
                        List<org.apache.http.NameValuePair> valuePairs = new ArrayList<>();
                        valuePairs.add(idParam);
                        valuePairs.add(refuseParam);
                        valuePairs.add(userId);
                        valuePairs.add(sq);
                        valuePairs.add(bp);
                        valuePairs.add(br);
                        valuePairs.add(ecg);
                        valuePairs.add(mf);
                        valuePairs.add(heartRate);
                        valuePairs.add(mood);
                        valuePairs.add(steps);

                        result = HttpNetworkAccess.getPostRequest(getActivity(), url, valuePairs);
                        MainActivity.flage = false;
                        MainActivity.num = 0;
                    }
                } else {
                    UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.text_toast_loginnocnn));
                }

                Log.i("cqrefuse", "result=------------->" + result);
                // Dismiss and clear happen before the broadcast. The broadcast is sent even when
                // there was no network and nothing was posted, so listeners refresh the follower
                // list in either case.
                dismiss();
                SpUtil.removeAllSp(getActivity());
                Intent intent = new Intent();
                // Receivers must register for exactly this action string with the
                // LocalBroadcastManager; a receiver registered through Context.registerReceiver
                // does not get it.
                intent.setAction("com.braveto.w22.MY_BROADCASTRECEIVER_REFRESH_FOLLOWER");
                localBroadcastManager.sendBroadcast(intent);
            }
        });

        return dialog;
    }

    /**
     * SpUtil is cleared again on every teardown, so this also runs when the dialog closes through
     * the back key rather than one of the three buttons.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SpUtil.removeAllSp(getActivity());
    }

    public void setDataSource(DataSources dataSource) {
        this.dataSource = dataSource;
    }

    public interface DataSources {
        boolean getData();

        long getNum();
    }


}
