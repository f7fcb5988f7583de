/*
 * Lists the people the signed-in user follows, paged from the server. Each request runs on a new
 * worker thread that captures the activity first and posts its outcome to handler, which applies
 * it on the handler's thread and drops it once the view is gone. The first page is loaded on view
 * creation, on pull to refresh and when the refresh broadcast arrives; load more fetches
 * pageNumber + 1 and appends it. Each first-page load then applies the VIP rule through the
 * adapter, the click check and the status listener.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.adpter.FollowingAdapter;
import com.braveto.w22.constant.FollowingInfo;
import com.braveto.w22.constant.FollowingInfo.FollowingFrendsInfo;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我关心的人: the people the user follows, with pull to refresh and load more. An accepted
 * friend's row opens their data (WeCareFriendDateFragment). Without VIP only the first accepted
 * friend can be opened (the adapter greys the others) and no further person can be added, which
 * is reported to the page through WeCareStatusListener.
 */
public class WeCarePeopleFragment extends Fragment implements AdapterView.OnItemClickListener,
        RefreshListView.OnRefreshListener {

    /**
     * Message codes for handler: SETADAPTER and REFRESH carry a fresh first page, UPDATE a further
     * page, WARN a failed load more and SHOWTOAST a failed first-page load.
     */
    private static final int SETADAPTER = 120;
    private static final int SHOWTOAST = 232323;
    private static final int REFRESH = 23;
    private static final int UPDATE = 2323;
    private static final int WARN = 232;
    private static final String PAGE_SIZE = "20";
    /**
     * The sender must broadcast this exact action through LocalBroadcastManager for
     * RefreshFriendsReceiver to reload.
     */
    private static final String ACTION_REFRESH = "com.braveto.w22.MY_BROADCASTRECEIVER_REFRESH";

    private WeCareStatusListener mListener;
    private RefreshListView lv_wecare_following;
    /**
     * Null until the first successful load, which is why onItemClick and the UPDATE case check it.
     */
    private List<FollowingFrendsInfo> frendsInfos;
    private FollowingAdapter adapter;
    private LocalBroadcastManager localBroadcastManager;
    private RefreshFriendsReceiver refreshReceiver;
    /**
     * Last page merged into the list; reset to 1 by every first-page load and raised only when a
     * further page arrives, so a failed load more asks for the same page again.
     */
    private int pageNumber = 1;
    /**
     * 0 means no VIP; read once per view creation, so a changed preference takes effect on the
     * next view.
     */
    private int vip;

    public void setListener(WeCareStatusListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wecare_following_own, container, false);
        lv_wecare_following = (RefreshListView) view.findViewById(R.id.lv_wecare_following);
        lv_wecare_following.setOnItemClickListener(this);
        lv_wecare_following.setOnRefreshListener(this);
        vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);

        loadFirstPage(SETADAPTER, SHOWTOAST);

        // Sent when a push message says a followed person answered a request.
        refreshReceiver = new RefreshFriendsReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view.
        localBroadcastManager.registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops results still queued; one posted later by a running thread is ignored by the
        // getView check in handler.
        handler.removeCallbacksAndMessages(null);
        if (localBroadcastManager != null && refreshReceiver != null) {
            localBroadcastManager.unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Loads the first page on a worker thread and posts okWhat with the list, or failWhat when
     * there is no usable answer.
     */
    private void loadFirstPage(final int okWhat, final int failWhat) {
        // Read on the calling thread because the fragment may be detached when the worker runs; a
        // null activity makes getData return null, which ends in failWhat.
        final FragmentActivity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FollowingFrendsInfo> list = getData(activity, "");
                if (list != null) {
                    handler.obtainMessage(okWhat, list).sendToTarget();
                } else {
                    handler.sendEmptyMessage(failWhat);
                }
            }
        }).start();
    }

    /**
     * One page of the people the user follows; page "" is the first. Null when the request
     * failed or the answer's statusCode is neither 1 nor 200.
     */
    private List<FollowingFrendsInfo> getData(Context context, String page) {
        if (context == null) {
            return null;
        }
        String userId = PrefUtils.getString(context, "User_Info_UserId", "");
        TimeZone tz = TimeZone.getDefault();
        Map<String, String> parameters = NetWorkAccessTools.getParameterMap(
                new String[]{"userId", "pageNumber", "pageSize"}, userId, page, PAGE_SIZE);
        // Header values are milliseconds from the default zone; getDSTSavings gives the zone's DST
        // amount whether or not DST is in effect now.
        Map<String, String> headers = NetWorkAccessTools.getParameterMap(new String[]{"time-zone", "time-dst"},
                String.valueOf(tz.getRawOffset()), String.valueOf(tz.getDSTSavings()));
        String result = RestHelper.getInstance().postCallWithHeader(context,
                HttpUtil.getPHPUrlWithAction(""), parameters, headers);
        if (result == null || result.length() == 0) {
            return null;
        }
        try {
            // getInt throws when statusCode is missing or not numeric, which also ends in null.
            int statusCode = new JSONObject(result).getInt("statusCode");
            if (statusCode != 1 && statusCode != 200) {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // An accepted answer without an info list counts as an empty page, not as a failure.
        FollowingInfo followingInfo = JsonUtil.parseOneDay(result, FollowingInfo.class);
        if (followingInfo == null || followingInfo.getInfo() == null) {
            return new ArrayList<FollowingFrendsInfo>();
        }
        return followingInfo.getInfo();
    }

    private void setAdapter(List<FollowingFrendsInfo> list) {
        if (getActivity() == null) {
            return;
        }
        frendsInfos = list;
        // noVipCanShow needs frendsInfos assigned first.
        adapter = new FollowingAdapter(frendsInfos, getActivity(), getActivity(), vip, mListener, noVipCanShow());
        lv_wecare_following.setAdapter(adapter);
        lv_wecare_following.onRefreshComplete(true);
        reportStatus();
    }

    /**
     * The one row a user without VIP may open: the first accepted friend.
     */
    private int noVipCanShow() {
        // Index of the first row with appstatus "1", e.g. statuses "0","1","1" give 1; with no
        // accepted row it returns 0, yet onItemClick still refuses that row because its status is
        // not "1".
        for (int i = 0; i < frendsInfos.size(); i++) {
            if ("1".equals(frendsInfos.get(i).getAppstatus())) {
                return i;
            }
        }
        return 0;
    }

    private void reportStatus() {
        if (mListener == null) {
            return;
        }
        // E.g. vip 0 with a single pending request gives noMoreFriendsFollowing; an empty list, or
        // any non-zero vip, gives moreFriendsFollowing.
        if (vip == 0 && frendsInfos != null && !frendsInfos.isEmpty()) {
            mListener.noMoreFriendsFollowing();
        } else {
            mListener.moreFriendsFollowing();
        }
    }

    /**
     * Clears the static field after dismissing, so a second call does nothing.
     */
    private static void dismissProgress() {
        if (MainActivity.m_pDialog != null) {
            MainActivity.m_pDialog.dismiss();
            MainActivity.m_pDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (frendsInfos == null || position < 0 || position >= frendsInfos.size()) {
            return;
        }
        FollowingFrendsInfo frendsInfo = frendsInfos.get(position);
        // Pending and refused requests have no data to show.
        if (!"1".equals(frendsInfo.getAppstatus())) {
            return;
        }
        // Recomputed from the current list, which load more may have extended since the adapter
        // was built.
        if (vip == 0 && position != noVipCanShow()) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            // The friend page receives the whole list and the clicked position.
            GlobalData.isMain = false;
            ((MainActivity) getActivity()).switchConent(new WeCareFriendDateFragment(frendsInfos, position), false);
        }
    }

    @Override
    public void onRefresh() {
        loadFirstPage(REFRESH, SHOWTOAST);
    }

    @Override
    public void onLoadMore() {
        final FragmentActivity activity = getActivity();
        // Fixed before the thread starts; two quick load-more calls both ask for the same page.
        final int nextPage = pageNumber + 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FollowingFrendsInfo> more = getData(activity, String.valueOf(nextPage));
                // An empty page is reported through WARN like a failed request, which is how the
                // end of the list shows.
                if (more == null || more.isEmpty()) {
                    handler.sendEmptyMessage(WARN);
                } else {
                    handler.obtainMessage(UPDATE, nextPage, 0, more).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Handler() binds to the looper of the thread constructing the fragment, where every case
     * below updates the views.
     */
    @SuppressWarnings("unchecked")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null || getView() == null) {
                return;
            }
            switch (msg.what) {
                case SETADAPTER:
                    dismissProgress();
                    pageNumber = 1;
                    setAdapter((List<FollowingFrendsInfo>) msg.obj);
                    break;
                case REFRESH:
                    pageNumber = 1;
                    setAdapter((List<FollowingFrendsInfo>) msg.obj);
                    Toast.makeText(getActivity(), R.string.text_myreport_refresh_success, Toast.LENGTH_SHORT).show();
                    break;
                case UPDATE:
                    // Rows are appended to frendsInfos in place before the redraw; without a
                    // loaded list the page is dropped, but the list's refresh state is still
                    // completed.
                    pageNumber = msg.arg1;
                    if (frendsInfos != null && adapter != null) {
                        frendsInfos.addAll((List<FollowingFrendsInfo>) msg.obj);
                        adapter.notifyDataSetChanged();
                    }
                    lv_wecare_following.onRefreshComplete(true);
                    break;
                case WARN:
                    lv_wecare_following.onRefreshComplete(false);
                    Toast.makeText(getActivity(), R.string.text_myreport_loadmore_fail, Toast.LENGTH_SHORT).show();
                    break;
                case SHOWTOAST:
                    dismissProgress();
                    lv_wecare_following.onRefreshComplete(false);
                    // Without an answer the limit is unknown; adding stays possible.
                    if (mListener != null) {
                        mListener.moreFriendsFollowing();
                    }
                    Toast.makeText(getActivity(), R.string.wecare_add_fail_toast, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private class RefreshFriendsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any received broadcast reloads the first page through SETADAPTER, replacing the list
            // and resetting paging.
            loadFirstPage(SETADAPTER, SHOWTOAST);
        }
    }
}
