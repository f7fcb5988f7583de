/*
 * Displays a refreshable list of collection entries built from ten hard-coded items. onCreateView
 * inflates the layout, registers this fragment for the list's refresh callbacks and calls getData,
 * which fills mList and attaches a ListAdapter that reads mList directly. Each row shows an icon
 * chosen by the item's type string, plus the date text and the value text. Both refresh callbacks
 * are empty, so the list stays as getData built it.
 */
package com.braveto.w22.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionFragment extends Fragment implements RefreshListView.OnRefreshListener {
	private RefreshListView mRefreshListView;
	private List<ItemCollection> mList;
	private MyHandler handler;
	private int flag = 0;
	private View view;
	public MyCollectionFragment() {	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHandler();
	}
	private void initHandler() {
		// getActivity() is read in onCreate, when the fragment is already attached; handleMessage
		// only defers to MyHandler's own handling.
		handler = new MyHandler(getActivity()){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_leftmenu_collection, container, false);
		initView(view);
		getData();
		return view;	
	}

	private void initView(View view) {
		mRefreshListView = (RefreshListView)view.findViewById(R.id.my_collection_listviews1);
		mRefreshListView.setOnRefreshListener(this);
	}
	private void getData() {
		mList = new ArrayList<ItemCollection>();
		// Every item gets the value 80 and the same date text; indices 1 to 8 get a type, while 0
		// and 9 fall to default and keep a null type.
		for (int i = 0; i < 10; i++) {
			ItemCollection item = new ItemCollection();
			item.setData("80");
			item.setDate("SAT 29 / 11:32");

			switch (i) {
			case 1:
				item.setType("Heart Rate");
				break;
			case 2:
				item.setType("ECG");
				break;
			case 3:
				item.setType("BP");
				break;
			case 4:
				item.setType("BR");
				break;
			case 5:
				item.setType("MOOD");
				break;
			case 6:
				item.setType("FATIGUE");
				break;
			case 7:
				item.setType("SLEEP");
				break;
			case 8:
				item.setType("STEP");
				break;
			default:
				break;
			}
			mList.add(item);
		}
		// The adapter holds no copy: getCount and getView read mList, so mList must be filled
		// before setAdapter.
		ListAdapter adapter = new ListAdapter();
	    mRefreshListView.setAdapter(adapter);
	}
	/**
	 * Holds the three strings one row displays: type picks the icon, date and data are shown as
	 * text.
	 */
	class ItemCollection{
		 private String type;
		 private String date;
		 private String data;
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getData() {
			return data;
		}
		public void setData(String data) {
			this.data = data;
		}
	}
	class ListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View dailyView = LayoutInflater.from(getActivity()).inflate(
					R.layout.mainexplist_item_view, null);
			// The icon view is looked up by the support library's icon id, not by an id from this
			// app's own resources.
			ImageView measureIco = (ImageView) dailyView
					.findViewById(android.support.v4.R.id.icon);

			TextView measureTime = (TextView) dailyView
					.findViewById(R.id.contact_list_item_name);
			TextView detailStatus = (TextView) dailyView
					.findViewById(R.id.cpntact_list_item_state);

			TextView measureResult = (TextView) dailyView
					.findViewById(R.id.item_maindata_measureresult);
			String type = mList.get(position).getType();

			// The literal comes first in each comparison, so a null type matches no branch and no
			// icon is set here.
			if ("Heart Rate".equals(type)) {
				measureIco.setImageResource(R.drawable.icon_maindata_hr);

			} else if ("ECG".equals(type)) {
				measureIco.setImageResource(R.drawable.icon_maindata_ecg);

			} else if ("BP".equals(type)) {
				measureIco.setImageResource(R.drawable.icon_maindata_blood);

			} else if ("BR".equals(type)) {
				measureIco.setImageResource(R.drawable.icon_maindata_breath);

			} else if ("MOOD".equals(type)) {
				measureIco.setImageResource(R.drawable.icon_maindata_mood);

			} else if ("FATIGUE".equals(type)) {
				measureIco.setImageResource(R.drawable.icon_maindata_fatigue);
				

			} else if ("STEP".equals(type)) {
				measureIco.setImageResource(R.drawable.icon_maindata_steps);

			} else if ("SLEEP".equals(type)) {
				measureIco.setImageResource(R.drawable.icon_maindata_sleep);

			}

			// The date goes into the view with the list-item name id and the value into the
			// measure-result view.
			measureTime.setText(mList.get(position).getDate());
	
            measureResult.setText(mList.get(position).getData());
			return dailyView;
		}	
	}
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		
	}
	
	
}
