/*
 * Shows a pull-to-refresh, paged list of the FrendsInfo records that the server returns for the
 * stored user id. Three paths fetch JSON on worker threads: getData for the first load and for
 * broadcast reloads, onRefresh for a pull-down and onLoadMore for paging. Each path writes the
 * shared frendsinfos list and posts a message code to handler, which updates the adapter, ends the
 * list's refresh state and shows toasts on the main thread. The reload receiver is registered in
 * onCreateView and unregistered in onDestroyView. Tapping a row opens AddFragmentDialog with that
 * row's display name and id.
 */
package com.braveto.w22.fragment.wecare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.adpter.FollowerAdapter;
import com.braveto.w22.constant.FollowerInfo;
import com.braveto.w22.constant.FollowerInfo.FrendsInfo;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.AddFragmentDialog;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.view.RefreshListView;
import com.braveto.w22.view.RefreshListView.OnRefreshListener;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谁关心我
 */
public class PeopleCareMeFragment extends Fragment implements
        OnItemClickListener, OnRefreshListener {

    /**
     * REFRESH, UPDATE, WARN, SETADAPTER and SHOWTOAST are message codes that handleMessage
     * switches on, so their values must stay distinct.
     */
    private static final int REFRESH = 23;
    private RefreshListView lv_wecare_follower;
    private Context context;
    /**
     * The list the adapter shows. getData and onRefresh replace it, onLoadMore appends to it in
     * place, and it is written on worker threads but read on the main thread.
     */
    private List<FrendsInfo> frendsinfos;
    /**
     * Holds only the page fetched by the most recent onLoadMore.
     */
    private List<FrendsInfo> frends;
    private FollowerAdapter adapter;
    private String name;
    private long frendsId;

    private static final int UPDATE = 2323;
    private static final int WARN = 232;
    private FollowerInfo followerInfo;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Page index for paging. It starts at 1, each onLoadMore raises it before its request, and a
     * successful refresh resets it to 1.
     */
    private int pageNumber = 1;
    private String pageSize = "10";
    private static final int SETADAPTER = 120;
    private static final int SHOWTOAST = 232323;
    private FollowerFreshFrendsBroadcastReceiver freshFrendsBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wecare_follower, container,
                false);

        setView(view);

        // The network call stays off the main thread. The result is routed through handler:
        // SETADAPTER when a list came back, and SHOWTOAST when getData returned null.
        new Thread() {
            @Override
            public void run() {
                frendsinfos = getData();
                Log.i("yxc", "" + frendsinfos + "=======frendsinfos========");
                if (frendsinfos != null) {
                    handler.sendEmptyMessage(SETADAPTER);
                } else {
                    handler.sendEmptyMessage(SHOWTOAST);
                }
            }

            ;
        }.start();
        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager
        // inside this process trigger a reload.
        freshFrendsBroadcastReceiver = new FollowerFreshFrendsBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.braveto.w22.MY_BROADCASTRECEIVER_REFRESH_FOLLOWER");
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(
                freshFrendsBroadcastReceiver, filter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each created view holds exactly one
        // registered receiver.
        localBroadcastManager.unregisterReceiver(freshFrendsBroadcastReceiver);
    }

    private void setView(View view) {
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        lv_wecare_follower = (RefreshListView) view
                .findViewById(R.id.lv_wecare_follower);

        context = getActivity();
    }

    /**
     * Each call builds a new adapter over the current frendsinfos, so both the first load and a
     * refresh replace the whole list. The listeners are attached even when the list is null, and
     * onRefreshComplete(true) ends any pull indicator.
     */
    private void setAdapter() {
        if (frendsinfos != null) {
            adapter = new FollowerAdapter(frendsinfos, context, getActivity(), this.getParentFragment());
            lv_wecare_follower.setAdapter(adapter);
        }
        lv_wecare_follower.setOnItemClickListener(this);
        lv_wecare_follower.setOnRefreshListener(this);
        lv_wecare_follower.onRefreshComplete(true);
    }

    // 获取谁关注我的数据
    private List<FrendsInfo> getData() {
        // Falls back to an empty user id when none is stored.
        String userId = PrefUtils.getString(getActivity(),
                "User_Info_UserId", "");
        String functionUrl;

        // The condition compares two equal literals, so this branch runs. The else branch targets
        // the action endpoint, which signals success with statusCode 1 and reads getInfo.
        if ("php".equals("php")) {
            TimeZone tz = TimeZone.getDefault();
            // Both values are in milliseconds. For example, a UTC+8 zone sends "28800000", and
            // time-dst is "3600000" in a zone with a one-hour shift or "0" in a zone without
            // daylight saving time.
            long timeZone = tz.getRawOffset();
            long timeDST = tz.getDSTSavings();
            // The values are matched to the names in order, and pageNumber is sent as an empty
            // string for this first-page request.
            Map<String, String> parameters = NetWorkAccessTools.getParameterMap(
                    new String[]{"userId", "pageNumber", "pageSize"},
                    userId, "", pageSize);
            Map<String, String> headers = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"},
                    String.valueOf(timeZone), String.valueOf(timeDST));
            functionUrl = RestHelper.getInstance()
                    .postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), parameters, headers);

            if (functionUrl == null) {
                frendsinfos = null;
            } else {
                try {
                    // json转换
                    JSONObject json = new JSONObject(functionUrl);
                    // Only statusCode 200 counts as success here. Any other code yields null,
                    // which makes the caller show the failure toast.
                    if (json.getInt("statusCode") == 200) {
                        followerInfo = JsonUtil.parseOneDay(functionUrl, FollowerInfo.class);
                        frendsinfos = followerInfo.getData();
                    } else {
                        frendsinfos = null;
                    }
                } catch (JSONException e) {
                    // On malformed JSON, frendsinfos keeps whatever it held before, and that value
                    // is returned.
                    e.printStackTrace();
                }
            }
            return frendsinfos;
        } else {
            functionUrl = "friends/findfollowerbycondition.action";

            String jsonStr = HttpUrlRequest.getInstance().ListFollower(
                    getActivity(), userId, "", pageSize,
                    functionUrl);
            Log.i("sqs", "follower----------->" + jsonStr);

            if (jsonStr == null) {
                frendsinfos = null;
            } else {

                try {
                    // json转换
                    JSONObject json = new JSONObject(jsonStr);
                    if (json.getInt("statusCode") == 1) {
                        followerInfo = JsonUtil.parseOneDay(jsonStr,
                                FollowerInfo.class);
                        frendsinfos = followerInfo.getInfo();

                    } else {
                        frendsinfos = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return frendsinfos;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        FrendsInfo frendsInfo = (FrendsInfo) adapter.getItem(position);
        // The display name prefers the remark, then the name, and falls back to the no_name
        // string. For example, an empty remark with the name set shows the converted name.
        if (frendsInfo.getFollowerRemarks() != null
                && !"".equals(frendsInfo.getFollowerRemarks())) {
            name = MyUtil.unicodeToUtf8(frendsInfo.getFollowerRemarks());
        } else {
            if (frendsInfo.getName() != null
                    && !"".equals(frendsInfo.getName())) {
                name = MyUtil.unicodeToUtf8(frendsInfo.getName());
            } else {
                name = context.getResources().getString(R.string.no_name);
            }
        }
        frendsId = frendsInfo.getFriendsTableId();

        // The dialog receives the adapter and the backing list along with the row's position.
        AddFragmentDialog addFragmentDialog = new AddFragmentDialog(position,
                name, frendsId, adapter, frendsinfos);
        addFragmentDialog.show(getChildFragmentManager(), "");

    }

    @Override
    public void onRefresh() {
        // Uses the same request as getData, but without touching the failure toast or the progress
        // dialog.
        lv_wecare_follower.setScrollContainer(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                String jsonStr;
                if ("php".equals("php")) {
                    TimeZone tz = TimeZone.getDefault();
                    long timeZone = tz.getRawOffset();
                    long timeDST = tz.getDSTSavings();
                    Map<String, String> parameters = NetWorkAccessTools.getParameterMap(
                            new String[]{"userId", "pageNumber", "pageSize"},
                            userId, "", pageSize);
                    Map<String, String> headers = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"},
                            String.valueOf(timeZone), String.valueOf(timeDST));
                    jsonStr = RestHelper.getInstance()
                            .postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), parameters, headers);
                } else {
                    jsonStr = HttpUrlRequest.getInstance().ListFollower(
                            getActivity(),
                            userId,
                            "",
                            pageSize,
                            "friends/findfollowerbycondition.action");
                }
                Log.i("cq", "follower----------->" + jsonStr);
                if (jsonStr != null) {
                    try {
                        // json转换
                        JSONObject json = new JSONObject(jsonStr);
                        // Either success code is accepted, whichever endpoint answered. On failure
                        // nothing is posted, so handler is not told and the list's refresh state
                        // is left as it is.
                        if (json.getInt("statusCode") == 1 || json.getInt("statusCode") == 200) {
                            followerInfo = JsonUtil.parseOneDay(jsonStr,
                                    FollowerInfo.class);
                            if ("php".equals("php")) {
                                frendsinfos = followerInfo.getData();
                            } else {
                                frendsinfos = followerInfo.getInfo();

                            }
                            if (frendsinfos != null) {
                                handler.sendEmptyMessage(REFRESH);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    @Override
    public void onLoadMore() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Incremented on the worker thread before the request and not rolled back if the
                // request fails. For example, two failed load-mores from page 1 make the next
                // request ask for page 4.
                pageNumber++;
                String jsonStr;
                String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                if ("php".equals("php")) {
                    TimeZone tz = TimeZone.getDefault();
                    long timeZone = tz.getRawOffset();
                    long timeDST = tz.getDSTSavings();
                    Map<String, String> parameters = NetWorkAccessTools.getParameterMap(
                            new String[]{"userId", "pageNumber", "pageSize"},
                            userId, pageNumber + "", pageSize);
                    Map<String, String> headers = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"},
                            String.valueOf(timeZone), String.valueOf(timeDST));
                    jsonStr = RestHelper.getInstance().
                            postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), parameters, headers);
                } else {
                    jsonStr = HttpUrlRequest.getInstance().ListFollower(
                            getActivity(),
                            userId,
                            pageNumber + "",
                            pageSize,
                            "friends/findfollowerbycondition.action");
                }
                if (jsonStr != null) {
                    // 如果数据等于0.说明没有数据
                    try {
                        // json转换
                        JSONObject json = new JSONObject(jsonStr);
                        if (json.getInt("statusCode") == 1 || json.getInt("statusCode") == 200) {
                            FollowerInfo followerInfo = JsonUtil.parseOneDay(jsonStr, FollowerInfo.class);
                            if ("php".equalsIgnoreCase("php")) {
                                frends = followerInfo.getData();
                            } else {
                                frends = followerInfo.getInfo();
                            }

                            // New rows are appended to the same list object the adapter holds, so
                            // UPDATE only needs notifyDataSetChanged. A page that comes back as an
                            // empty list posts both UPDATE and WARN.
                            if (frends != null && frendsinfos != null) {
                                frendsinfos.addAll(frends);
                                handler.sendEmptyMessage(UPDATE);
                            }
                            if (frends == null || frends.size() == 0) {
                                handler.sendEmptyMessage(WARN);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Built while the fragment is constructed, so it is bound to that thread's Looper, and all
     * view and toast work for the worker threads runs there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    setAdapter();
                    lv_wecare_follower.onRefreshComplete(true);
                    if (getActivity() != null) {
                        Toast.makeText(
                                getActivity(),
                                getActivity().getResources().getString(
                                        R.string.text_myreport_refresh_success),
                                Toast.LENGTH_SHORT).show();
                    }

                    // Resetting to 1 makes the next onLoadMore ask for page 2.
                    pageNumber = 1;
                    break;
                case UPDATE:
                    adapter.notifyDataSetChanged();
                    lv_wecare_follower.onRefreshComplete(true);
                    break;
                case WARN:
                    lv_wecare_follower.onRefreshComplete(false);
                    if (getActivity() != null) {
                        Toast.makeText(
                                getActivity(),
                                getActivity().getResources().getString(
                                        R.string.text_myreport_loadmore_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SHOWTOAST:
                    // MainActivity's shared progress dialog is dismissed and cleared on both
                    // outcomes of the first load, so the next show starts from a fresh instance.
                    if (MainActivity.m_pDialog != null) {
                        MainActivity.m_pDialog.dismiss();
                        MainActivity.m_pDialog = null;
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.wecare_add_fail_toast), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SETADAPTER:
                    setAdapter();
                    if (MainActivity.m_pDialog != null) {
                        MainActivity.m_pDialog.dismiss();
                        MainActivity.m_pDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The reload goes through getData on a worker thread. It posts SETADAPTER only on success, so
     * a failed reload shows no toast, unlike the first load.
     */
    public class FollowerFreshFrendsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            new Thread() {
                @Override
                public void run() {
                    frendsinfos = getData();
                    if (frendsinfos != null) {
                        handler.sendEmptyMessage(SETADAPTER);
                    }
                }

            }.start();

        }

    }
}
