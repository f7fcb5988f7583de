/*
 * Shows the stored notifications in a list and keeps an unread counter in preferences under
 * KEY_NOTIFICATION_COUNT. The list is loaded from NotificationDBHelper on a background task and
 * reloaded whenever the local broadcast ACTION_NEW_NOTIFICATION arrives, which
 * sendNotification_update sends. increase_notification_count raises the counter by one, and the
 * fragment resets it to 0 both when its view is created and when it is destroyed. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so the two calls stay paired.
 */
package com.braveto.w22.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.adpter.NotificationAdapter;
import com.braveto.w22.db.NotificationDBHelper;
import com.braveto.w22.utils.AsyncTaskHelper;
import com.braveto.w22.utils.NotificationModel;
import com.braveto.w22.utils.PrefUtils;

import java.util.ArrayList;

public class NotificationFragment extends Fragment {
    public static final String ACTION_NEW_NOTIFICATION = "action_new_notification";
    public static final String KEY_NOTIFICATION_COUNT = "notification_count";
    private TextView textViewEmpty;
    private NotificationAdapter adapter;
    /**
     * Each broadcast triggers a full reload from the database rather than an incremental insert.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNotifications();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((MainActivity) getActivity()).updateMeasurementTitle(getString(R.string.notifications_title));
        setnotification_read();
        View view = inflater.inflate(R.layout.fragment_notification, null);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(ACTION_NEW_NOTIFICATION));
        textViewEmpty = (TextView) view.findViewById(android.R.id.empty);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new NotificationAdapter(getActivity());
        listView.setAdapter(adapter);
        // Each delete button carries its row position as an Integer tag. Rows whose model id is 0
        // or less are only removed from the list; other rows are also deleted from the database.
        adapter.listener = new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                int pos = (int) v.getTag();
                NotificationModel item = adapter.getItem(pos);
                if (item.id > 0) {
                    NotificationDBHelper.getInstance().deleteNotification(item.id);
                }
                adapter.remove(pos);

                adapter.notifyDataSetChanged();
            }


        };
        loadNotifications();
        return view;
    }

    /**
     * Reads every notification off the main thread, then on the main thread clears the adapter
     * before adding the result, so repeated reloads never duplicate rows; an empty result shows
     * the empty-text view instead.
     */
    private void loadNotifications() {
        AsyncTask<Void, Void, ArrayList<NotificationModel>> task = new AsyncTask<Void, Void, ArrayList<NotificationModel>>() {
            @Override
            protected ArrayList<NotificationModel> doInBackground(Void... voids) {
                ArrayList<NotificationModel> arrayList = new ArrayList<>();
                arrayList.addAll(NotificationDBHelper.getInstance().loadNotifications());//loadNotifications()获取所有数据
                return arrayList;
            }

            @Override
            protected void onPostExecute(ArrayList<NotificationModel> arrayList) {
                super.onPostExecute(arrayList);

                adapter.clear();
                if (arrayList.isEmpty()) {
                    textViewEmpty.setVisibility(View.VISIBLE);
                } else {
                    textViewEmpty.setVisibility(View.GONE);
                    adapter.addAll(arrayList);
                }
                adapter.notifyDataSetChanged();
            }
        };
        AsyncTaskHelper.execute(task);
    }

    /**
     * Anything above zero counts as unread; for example a count of 2 returns false.
     */
    public static boolean isnotification_read() {
        return get_notification_count() == 0 ? true : false;
    }

    public static int get_notification_count() {
        return PrefUtils.getInt(MyApplication.getInstance(), KEY_NOTIFICATION_COUNT, 0);
    }

    public static void setnotification_read() {
        PrefUtils.setInt(MyApplication.getInstance(), KEY_NOTIFICATION_COUNT, 0);
    }

    /**
     * Reads the stored value and writes it back plus one: a count of 2 becomes 3.
     */
    public static void increase_notification_count() {
        PrefUtils.setInt(MyApplication.getInstance(), KEY_NOTIFICATION_COUNT, get_notification_count() + 1);
    }

    @Override
    public void onDestroyView() {
        // Notifications counted while the list was open are cleared again as it closes.
        setnotification_read();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Reaches only receivers registered through LocalBroadcastManager in this process, such as an
     * open instance of this fragment.
     */
    public static void sendNotification_update() {
        Intent intent = new Intent(ACTION_NEW_NOTIFICATION);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
    }
}
