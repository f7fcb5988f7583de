/*
 * Lets the user enter up to three emergency contacts, each made of a name, a number and a country
 * prefix, and sends them to the server. onClick runs checkInput, which copies the trimmed inputs
 * and normalized prefixes into the name, number and prefix fields. The request it starts reports
 * back through the RequestTaskListener callbacks, which show and dismiss a progress dialog and, on
 * a success status, persist those same fields through GuardianSOSUtil. The GET branch of
 * onRequestSuccess instead reads the fields from the response, persists them and displays them
 * with initShow. The view changes the main activity's sliding-menu touch mode when it is created
 * and resets it in onDestroy.
 */
package com.braveto.w22.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.CountrySpinnerItem;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.GuardianSOSUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.view.MySpinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuardianSOSFragment extends Fragment implements NetWorkAccessTools.RequestTaskListener<JSONObject>,View.OnClickListener{
	/**
	 * Tag used by the Log.d calls.
	 */
	private static final String TAG=GuardianSOSFragment.class.getName();
	  /**
	   * Held between onRequestStart and onRequestFinish so that the finish callback can dismiss
	   * the dialog the start callback showed.
	   */
	  protected ProgressDialog pd;
	  /**
	   * Filled by initDate from the asset file; this one list backs all three spinners and is
	   * indexed by spinner position in the listeners and in initShow.
	   */
	  private List<CountrySpinnerItem> prefixSpinnerItems ;
	  /**
	   * Sent with the commit request and matched in onRequestSuccess to pick the branch that
	   * persists what the user entered and leaves the screen.
	   */
	  private static final int REQUEST_CODE_COMMIT_GUARDIAN_SOS = 291;
	  /**
	   * Selects the branch of onRequestSuccess that takes the contacts from the server response.
	   */
	  private static final int REQUEST_CODE_GET_GUARDIAN_SOS = 292;
		private EditText name1EditText;
		private EditText number1EditText;
		private EditText name2EditText;
		private EditText number2EditText;
		private EditText name3EditText;
		private EditText number3EditText;
		private MySpinner prefix1Spinner;
		private MySpinner prefix2Spinner;
		private MySpinner prefix3Spinner;
		private TextView tv_sos1prefix;
	    private TextView tv_sos2prefix;
	    private TextView tv_sos3prefix;
		/**
		 * Working copies of the three contacts. checkInput overwrites them from the inputs and the
		 * GET response overwrites them from the server, and both success branches persist whatever
		 * they hold at that moment.
		 */
		private String name1="";
		private String name2="";
		private String name3="";
		private String number1="";
		private String number2="";
		private String number3="";
		private String prefix1="";
		private String prefix2="";
		private String prefix3="";
	    /**
	     * Record whether the first position-0 selection on each spinner has already been skipped;
	     * see initAdapter.
	     */
	    private int flag_sos1prefix;
	    private int flag_sos2prefix;
	    private int flag_sos3prefix;
		private RelativeLayout rl_complete;
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated against the container without attaching it, as a fragment's view must be.
		View  view= inflater.inflate(R.layout.fragment_leftmenu_collection, container, false);
		TextView textViewContent=(TextView)view.findViewById(R.id.text_collection_instruction);
		textViewContent.setText(R.string.text_sos_first1);
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
		return view;
	}
   /**
    * Reads the asset line by line. Each non-empty line that splits on ';' into exactly two parts
    * becomes a CountrySpinnerItem built from the two trimmed parts, in file order. Any other part
    * count is skipped, so "A;B;C" adds nothing. An IOException while opening or reading is printed
    * and leaves the list holding whatever lines were read before it.
    */
   private void initDate()
   {
	   prefixSpinnerItems = new ArrayList<>();
       try {
           InputStream is = getActivity().getAssets().open("PrefissIntern.txt");
           BufferedReader br = new BufferedReader(new InputStreamReader(is));
           String line;
           try {
               while ((line = br.readLine()) != null) {
                   if (!TextUtils.isEmpty(line)) {
                       String[] prefix = line.split(";");
                       if (prefix.length == 2) {
                           prefixSpinnerItems.add(new CountrySpinnerItem(prefix[0].trim(), prefix[1].trim()));
                       }
                   }
               }
           } catch (IOException e) {
               e.printStackTrace();
           }
       } catch (IOException e) {
           e.printStackTrace();
       }
   }
@Override
    public void onResume() {
        super.onResume();
        // Marks the global state as not being on the main fragment while this screen is visible.
        GlobalData.isMainFragment = false;
    }
@Override
    public void onDestroyView() {
       
         
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
         
        // After the fragment's own teardown, the sliding-menu touch mode changed in onCreateView
        // is set back.
        super.onDestroy();
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
    }

	/**
	 * One adapter instance is shared by all three spinners, so they show the same list and a
	 * position means the same item in each; the dropdown rows use their own layout.
	 */
	private void initAdapter() {
        ArrayAdapter<CountrySpinnerItem> prefixSpinnerAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, prefixSpinnerItems);
        prefixSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

        prefix1Spinner.setAdapter(prefixSpinnerAdapter);
        prefix2Spinner.setAdapter(prefixSpinnerAdapter);
        prefix3Spinner.setAdapter(prefixSpinnerAdapter);

        prefix1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                     @Override
                                                     public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                         // The first event at position 0 while the flag is
                                                         // still 0 only increments the flag, so the prefix
                                                         // label is left as laid out. Every later event,
                                                         // including a return to position 0, writes the
                                                         // picked item's name into tv_sos1prefix.
                                                         if (position == 0 && flag_sos1prefix == 0) {
                                                             flag_sos1prefix++;
                                                         } else {
                                                             tv_sos1prefix.setText(prefixSpinnerItems.get(position).getName());
                                                         }
                                                     }

                                                     @Override
                                                     public void onNothingSelected(AdapterView<?> parent) {
                                                     }
                                                 }
        );
        prefix2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                     @Override
                                                     public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                         // Same one-time skip as the first spinner, tracked
                                                         // by flag_sos2prefix.
                                                         if (position == 0 && flag_sos2prefix == 0) {
                                                             flag_sos2prefix++;
                                                         } else {
                                                             tv_sos2prefix.setText(prefixSpinnerItems.get(position).getName());
                                                         }
                                                     }

                                                     @Override
                                                     public void onNothingSelected(AdapterView<?> parent) {

                                                     }
                                                 }
        );
        prefix3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                     @Override
                                                     public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                         // Same pattern for the third spinner, tracked by
                                                         // flag_sos3prefix.
                                                         if (position == 0 && flag_sos3prefix == 0) {
                                                             flag_sos3prefix++;
                                                         } else {
                                                             tv_sos3prefix.setText(prefixSpinnerItems.get(position).getName());
                                                         }
                                                     }

                                                     @Override
                                                     public void onNothingSelected(AdapterView<?> parent) {

                                                     }
                                                 }
        );


    }

	/**
	 * Binds the prefix labels, the three spinners, the name and number inputs and the save button.
	 * The button gets this fragment as its click listener so that onClick receives it.
	 */
	private void initView(View view) {
		tv_sos1prefix=(TextView)view.findViewById(R.id.tv_sos1prefix);
		tv_sos2prefix=(TextView)view.findViewById(R.id.tv_sos2prefix);
		tv_sos3prefix=(TextView)view.findViewById(R.id.tv_sos3prefix);
		prefix1Spinner = (MySpinner) view.findViewById(R.id.edt_settings_sos1prefix);
        prefix2Spinner = (MySpinner) view.findViewById(R.id.edt_settings_sos2prefix);
        prefix3Spinner = (MySpinner) view.findViewById(R.id.edt_settings_sos3prefix);
		name1EditText = (EditText) view.findViewById(R.id.edt_settingschengeinfo_sos1name);
		name2EditText = (EditText) view.findViewById(R.id.edt_settingschengeinfo_sos2name);
		name3EditText = (EditText) view.findViewById(R.id.edt_settingschengeinfo_sos3name);
		number1EditText = (EditText) view.findViewById(R.id.edt_settingschengeinfo_sos1num);
		number2EditText = (EditText) view.findViewById(R.id.edt_settingschengeinfo_sos2num);
		number3EditText = (EditText) view.findViewById(R.id.edt_settingschengeinfo_sos3num);
		rl_complete = (RelativeLayout) view.findViewById(R.id.layout_setting_changeinfo_completed);
		rl_complete.setOnClickListener(this);
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_setting_changeinfo_completed://保存并提交按钮
			// checkInput both validates and fills the fields sent below; when it returns false
			// nothing is sent and no message is shown here.
			if(!checkInput()) break;
			System.out.println("prefix1" + prefix1);
			System.out.println("prefix2" + prefix2);
			System.out.println("prefix3" + prefix3);
			// The key array and the values line up by position: userID first, then the three
			// names, the three numbers and the three prefixes.
			Map<String,String> map = NetWorkAccessTools.getParameterMap(
			        new String[]{"userID","sosUserName1","sosUserName2","sosUserName3",
			                "sosPhoneNumber1","sosPhoneNumber2","sosPhoneNumber3","prefix1","prefix2","prefix3"},
			        UserInformationUtils.getUserIDLocal(getActivity()),name1,name2,name3,number1,number2,number3,
			        prefix1,prefix2,prefix3);
			// Tagged with the commit code so that the success callback persists the submitted
			// contacts and switches the content.
			NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(HttpUtil.getURLWithActionNameWrite("addsos.do"), map,  REQUEST_CODE_COMMIT_GUARDIAN_SOS, this);
			break;

		default:
			break;
		}
	
	}

	/**
	 * Returns false when any contact has a name but no number, when a number is entered while its
	 * prefix code is "-1", or when no network is available. The fields are assigned before any
	 * check, so they hold the latest inputs even when it returns false. On success, a prefix
	 * starting with "00" becomes "+" followed by the rest, so "0044" turns into "+44"; other
	 * prefixes are kept as they are. Each spinner must have a selected item, because
	 * getSelectedItem is cast and dereferenced.
	 */
	private boolean checkInput()
    {
        name1=name1EditText.getText().toString().trim();
        name2=name2EditText.getText().toString().trim();
        name3=name3EditText.getText().toString().trim();
        number1=number1EditText.getText().toString().trim();
        number2=number2EditText.getText().toString().trim();
        number3=number3EditText.getText().toString().trim();
        prefix1 = ((CountrySpinnerItem) prefix1Spinner.getSelectedItem()).getCode();
        prefix2 = ((CountrySpinnerItem) prefix2Spinner.getSelectedItem()).getCode();
        prefix3 = ((CountrySpinnerItem) prefix3Spinner.getSelectedItem()).getCode();

        // && binds tighter than ||, so this reads as three name-without-number tests joined by or.
        if (!TextUtils.isEmpty(name1) && TextUtils.isEmpty(number1) ||
                !TextUtils.isEmpty(name2) && TextUtils.isEmpty(number2) ||
                !TextUtils.isEmpty(name3) && TextUtils.isEmpty(number3)) {
            return false;
        }

        if (TextUtils.equals(prefix1, "-1") && !TextUtils.isEmpty(number1)) {
            return false;
        }
        if (TextUtils.equals(prefix2, "-1") && !TextUtils.isEmpty(number2)) {
            return false;
        }
        if (TextUtils.equals(prefix3, "-1") && !TextUtils.isEmpty(number3)) {
            return false;
        }

        // Runs after the field checks, so invalid input returns false before the network is
        // queried.
        if (!HttpNetworkAccess.isNetworkAvailable(getActivity())) {
            return false;
        }

        if (!prefix1.isEmpty() && prefix1.substring(0, 2).equals("00")) {
            prefix1 = "+" + prefix1.substring(2);
        }
        if (!prefix2.isEmpty() && prefix2.substring(0, 2).equals("00")) {
            prefix2 = "+" + prefix2.substring(2);
        }
        if (!prefix3.isEmpty() && prefix3.substring(0, 2).equals("00")) {
            prefix3 = "+" + prefix3.substring(2);
        }
        return true;
    }


    /**
     * Shows a non-cancelable, indeterminate progress dialog for every request type;
     * onRequestFinish dismisses it.
     */
    @Override
    public void onRequestStart(int type) {
        Log.d(TAG, "onRequestStart");
        pd = new ProgressDialog(getActivity());
        pd.setTitle(getString(R.string.loading));
        pd.setMessage(getString(R.string.text_text_dialog_registration));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    @Override
    public void onRequestLoading(int type, long currentBytes, long totalBytes) {

    }

    @Override
    public void onRequestSuccess(JSONObject jsonObject, int type) {
        // Stays -1 if statusCode is missing or not an int, which sends either branch to its else
        // path, since only 1 counts as success.
        int returnCode = -1;
        Log.d(TAG, "onRequestSuccess and the json is " + jsonObject.toString());
        switch (type) {
            case REQUEST_CODE_GET_GUARDIAN_SOS:
                try {
                	returnCode = jsonObject.getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (returnCode == 1) {
                    try {
                        // Only the first object of the array is read; an empty array throws
                        // JSONException, which is caught below.
                        JSONArray jsonArray = jsonObject.getJSONArray("");
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        name1 = jsonObject1.getString("sosUserName1");
                        number1 = jsonObject1.getString("sosPhoneNumber1");
                        name2 = jsonObject1.getString("sosUserName2");
                        number2 = jsonObject1.getString("sosPhoneNumber2");
                        name3 = jsonObject1.getString("sosUserName3");
                        number3 = jsonObject1.getString("sosPhoneNumber3");
                        prefix1=jsonObject1.getString("prefix1");
                        prefix2 = jsonObject1.getString("prefix2");
                        prefix3 = jsonObject1.getString("prefix3");
                        // The record is saved first and then displayed by initShow, which reads
                        // the saved record back through GuardianSOSUtil rather than from these
                        // fields.
                        GuardianSOSUtil.SOS sosinfo = new GuardianSOSUtil.SOS(name1, name2, name3, number1, number2, number3,prefix1,prefix2,prefix3);
                        GuardianSOSUtil.persistenceSOSInfo(getActivity(), sosinfo);
                        initShow();
                        Log.d(TAG, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "");
                    }

                } else {
                    Log.d(TAG, "");
                }
                break;
            case REQUEST_CODE_COMMIT_GUARDIAN_SOS:
                try {
                    returnCode = jsonObject.getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (returnCode == 1) {
                    Log.d(TAG, "RETURN_CODE_PERSONAL_INFO_COMMIT ok");
                    // These fields are the ones checkInput set just before the request, with their
                    // prefixes already normalized.
                    GuardianSOSUtil.SOS sosinfo = new GuardianSOSUtil.SOS(name1, name2, name3, number1, number2, number3,prefix1,prefix2,prefix3);
                    GuardianSOSUtil.persistenceSOSInfo(getActivity(), sosinfo);
                    // Cleared before the content is switched to MainContentFragment.
                    GlobalData.isMain = false;

                    ((MainActivity) getActivity()).switchConent(new MainContentFragment(), true);
                } else {
                    Log.d(TAG, "RETURN_CODE_PERSONAL_INFO_COMMIT error");
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onRequestFail(int type) {

        switch (type) {
            case REQUEST_CODE_COMMIT_GUARDIAN_SOS:
            case REQUEST_CODE_GET_GUARDIAN_SOS:
        }
    }

    @Override
    public void onRequestFinish() {
        Log.d(TAG, "onRequestFinish");
        // The null check and the reset make a repeated finish, or a finish without a prior start,
        // do nothing.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    
	}
	
	/*根据SharedPreferences显示页面的SOS信息*/
	private void initShow()
	{
		// Returns without touching the inputs when no record is stored.
		GuardianSOSUtil.SOS sosinfo=GuardianSOSUtil.getGuardianSOSFromSP(getActivity());
		if (sosinfo == null)return;
		// Each non-empty name gets its first character upper-cased in the default locale, so
		// "anna" becomes "Anna"; the change is written back into sosinfo before display.
		if(!TextUtils.isEmpty(sosinfo.getSosname1())){
			String s1=sosinfo.getSosname1();
			s1=s1.substring(0,1).toUpperCase(Locale.getDefault())+s1.substring(1);
			sosinfo.setSosname1(s1);
		}
		if(!TextUtils.isEmpty(sosinfo.getSosname2())){
			String s2=sosinfo.getSosname2();
			s2=s2.substring(0,1).toUpperCase(Locale.getDefault())+s2.substring(1);
			sosinfo.setSosname2(s2);
		}
		if(!TextUtils.isEmpty(sosinfo.getSosname3())){
			String s3=sosinfo.getSosname3();
			s3=s3.substring(0,1).toUpperCase(Locale.getDefault())+s3.substring(1);
			sosinfo.setSosname3(s3);
		}
		name1EditText.setText(sosinfo.getSosname1());
		name2EditText.setText(sosinfo.getSosname2());
		name3EditText.setText(sosinfo.getSosname3());
		number1EditText.setText(sosinfo.getSosnumber1());
		number2EditText.setText(sosinfo.getSosnumber2());
		number3EditText.setText(sosinfo.getSosnumber3());
		// Every item whose code equals the stored prefix is selected in turn, so with duplicate
		// codes the last match wins, and with no match the spinner keeps its current selection.
		// prefixSpinnerItems must already be filled and the spinners bound before this runs.
		for (int i = 0; i < prefixSpinnerItems.size(); i++) {
            if(TextUtils.equals(prefixSpinnerItems.get(i).getCode(),sosinfo.getSosprefix1())){
                prefix1Spinner.setSelection(i);
            }
        }
		for (int i = 0; i < prefixSpinnerItems.size(); i++) {
            if(TextUtils.equals(prefixSpinnerItems.get(i).getCode(),sosinfo.getSosprefix2())){
                prefix2Spinner.setSelection(i);
            }
        }
        for (int i = 0; i < prefixSpinnerItems.size(); i++) {
            if(TextUtils.equals(prefixSpinnerItems.get(i).getCode(),sosinfo.getSosprefix3())){
                prefix3Spinner.setSelection(i);
            }
        }
		
	}
	
}
