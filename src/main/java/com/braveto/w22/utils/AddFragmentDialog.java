/*
 * Shows a dialog for one entry of a follower list, where the user picks which health readings to
 * share with that follower and then posts the choice to a server. The constructor copies the
 * entry's stored flags into the int fields through init. onCreateDialog pre-checks the matching
 * boxes from those fields, and each checkbox listener keeps its field and the checkedList count in
 * step. The accept button is enabled only while checkedList is non-empty. Accept posts the flags
 * with appstatus "1" on a background thread and, when the reply's statusCode is 1 or 200, writes
 * them back into the list entry on the main thread and refreshes the adapter.
 */
package com.braveto.w22.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.adpter.FollowerAdapter;
import com.braveto.w22.constant.FollowerInfo.FrendsInfo;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class AddFragmentDialog extends DialogFragment {
	private String name;
	private long frendsid;
	/**
	 * Share flags. The UI only ever sets them to 0 or 1, but init may load any integer the entry
	 * holds, and checkPointDefault leaves a box untouched for any value other than 0 or 1.
	 */
	private int careBP = 0;
	private int careBR = 0;
	private int careECG = 0;
	private int careHR = 0;
	/**
	 * One flag stands for both mood and fatigue: the accept request sends it under careFatigue and
	 * careMood, and the write-back stores it into both.
	 */
	private int careMF = 0;
	private int careSteps = 0;
	private int careSQ = 0;
	/**
	 * No checkbox changes this flag, so it keeps whatever init loaded and is posted back unchanged
	 * on accept.
	 */
	private int careUv = 0;
	private int careOxygen = 0;
	/**
	 * Works only as a counter of checked boxes, and every entry in it is the value 1. A check
	 * appends one, an uncheck removes the first entry, and the size decides whether accept is
	 * enabled. For example, two pre-checked boxes give size 2; unchecking one drops it to 1 and
	 * accept stays green.
	 */
	private List<Integer> checkedList = new ArrayList<Integer>();

	private FollowerAdapter adapter;
	/**
	 * Index of the shown entry in frendsinfos; init and the accept write-back both read
	 * frendsinfos.get(position).
	 */
	private int position;

	private List<FrendsInfo> frendsinfos;

	/**
	 * Receives the accept reply; the refuse listener declares its own result field that shadows
	 * this one.
	 */
	String result = null;

	/**
	 * Leaves every field at its default, so all flags are 0, checkedList stays empty and the
	 * accept button starts disabled.
	 */
	public AddFragmentDialog() {
	}

	/**
	 * init must run after frendsinfos and position are assigned, because it reads
	 * frendsinfos.get(position).
	 */
	public AddFragmentDialog(int position, String name, long frendsid,
			FollowerAdapter adapter, List<FrendsInfo> frendsinfos) {
		this.position = position;
		this.frendsid = frendsid;
		this.name = name;
		this.adapter = adapter;
		this.frendsinfos = frendsinfos;
		init();

	}

	/**
	 * Parses each non-null flag string with Integer.valueOf and leaves the field at 0 when the
	 * string is null. A null or empty list skips all parsing, and a non-numeric string makes
	 * Integer.valueOf throw NumberFormatException out of the constructor.
	 */
	private void init() {
		if (frendsinfos == null || frendsinfos.size() == 0) {
			return;
		}
		if (frendsinfos.get(position).getCareBloodPressure() != null) {
			careBP = Integer.valueOf(frendsinfos.get(position)
					.getCareBloodPressure());
		}
		if (frendsinfos.get(position).getCareBreathRate() != null) {
			careBR = Integer.valueOf(frendsinfos.get(position)
					.getCareBreathRate());
		}
		if (frendsinfos.get(position).getCareEcg() != null) {
			careECG = Integer.valueOf(frendsinfos.get(position).getCareEcg());
		}
		if (frendsinfos.get(position).getCareHeartRate() != null) {
			careHR = Integer.valueOf(frendsinfos.get(position)
					.getCareHeartRate());
		}
		// careMF is loaded from the mood value only when both fatigue and mood are non-null; if
		// either is null it stays 0.
		if (frendsinfos.get(position).getCareFatigue() != null
				&& frendsinfos.get(position).getCareMood() != null) {
			careMF = Integer.valueOf(frendsinfos.get(position).getCareMood());
		}
		if (frendsinfos.get(position).getCareSteps() != null) {
			careSteps = Integer.valueOf(frendsinfos.get(position)
					.getCareSteps());
		}
		if (frendsinfos.get(position).getCareSleepQuality() != null) {
			careSQ = Integer.valueOf(frendsinfos.get(position)
					.getCareSleepQuality());
		}
		if (frendsinfos.get(position).getCareUv() != null) {
			careUv = Integer.valueOf(frendsinfos.get(position).getCareUv());
		}
		if (frendsinfos.get(position).getCareOxygen() != null) {
			careOxygen = Integer.valueOf(frendsinfos.get(position)
					.getCareOxygen());
		}

	}

	/**
	 * Walks the boxes and the flag array in parallel by index, so the array needs at least
	 * cbList.size() elements. This runs before any listener is attached, so these setChecked calls
	 * reach no listener and the counter is built here alone. For example, flags {1,0,1,0,0,0,0,0}
	 * check boxes 0 and 2 and leave checkedList at size 2.
	 */
	private void checkPointDefault(List<CheckBox> cbList, int[] isChecked) {
		for (int i = 0; i < cbList.size(); i++) {
			switch (isChecked[i]) {
			case 0:
				cbList.get(i).setChecked(false);
				break;
			case 1:
				cbList.get(i).setChecked(true);
				checkedList.add(1);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Builds the dialog from its layout, seeds the checkboxes from the flag fields, attaches one
	 * listener per box and one per button, then hands the dialog to DialogFragment.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dialog = new Dialog(getActivity());
				// Window features have to be requested before setContentView adds content, or the
				// window throws.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_wecaer_adduser);
		((TextView) dialog.findViewById(R.id.tv_add_user_name)).setText(name
				+ getString(R.string.wecare_add_dialog));

		CheckBox cbHeartRate = (CheckBox) dialog
				.findViewById(R.id.cb_herat_rate);
		CheckBox cbSteps = (CheckBox) dialog.findViewById(R.id.cb_steps);
		CheckBox cbBP = (CheckBox) dialog.findViewById(R.id.cb_blood_pressure);
		CheckBox cbBR = (CheckBox) dialog.findViewById(R.id.cb_breath_rate);
		CheckBox cbECG = (CheckBox) dialog.findViewById(R.id.cb_ecg);
		CheckBox cbMF = (CheckBox) dialog.findViewById(R.id.cb_mood_fatigue);
		CheckBox cbSQ = (CheckBox) dialog.findViewById(R.id.cb_sleep_quality);
		CheckBox cbOxygen = (CheckBox) dialog.findViewById(R.id.cb_oxygen);

		final TextView accept = (TextView) dialog.findViewById(R.id.tv_accept);
		// Accept starts disabled with the refuse drawable; the block after checkPointDefault turns
		// it green again when any flag was pre-checked.
		accept.setEnabled(false);
		accept.setBackgroundResource(R.drawable.wecare_refuse);
		// The order of cbList must match the order of the flag array passed to checkPointDefault:
		// heart rate, steps, blood pressure, breath rate, ECG, mood and fatigue, sleep quality,
		// oxygen.
		List<CheckBox> cbList = new ArrayList<CheckBox>();
		cbList.add(cbHeartRate);
		cbList.add(cbSteps);
		cbList.add(cbBP);
		cbList.add(cbBR);
		cbList.add(cbECG);
		cbList.add(cbMF);
		cbList.add(cbSQ);
		cbList.add(cbOxygen);
		checkPointDefault(cbList, new int[] { careHR, careSteps, careBP,
				careBR, careECG, careMF, careSQ, careOxygen });
		if (checkedList == null || checkedList.size() == 0) {
			accept.setEnabled(false);
			accept.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.wecare_refuse));
		} else {
			accept.setEnabled(true);
			accept.setBackground(getResources().getDrawable(
					R.drawable.wecare_accept_green_btn));
		}

		// The blood pressure box is shown and gets a listener only when the bp_plugin preference
		// is true. A hidden box can still have been checked by checkPointDefault, and it then
		// counts in checkedList and careBP is still sent.
		if (!PrefUtils2Plugin.getBoolean(getActivity(), "bp_plugin", false)) {
			cbBP.setVisibility(View.GONE);
		} else {
			cbBP.setVisibility(View.VISIBLE);
			cbBP.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					CheckBox cb = (CheckBox) buttonView;

					// Checking sets the flag and always enables accept. Unchecking drops one
					// counter entry and disables accept only once the count reaches zero.
					if (isChecked) {
						careBP = 1;
						checkedList.add(1);
						accept.setEnabled(true);
						accept.setBackground(getResources().getDrawable(
								R.drawable.wecare_accept_green_btn));
					} else {
						careBP = 0;
						checkedList.remove(0);
						if (checkedList == null || checkedList.size() == 0) {
							accept.setEnabled(false);
							accept.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.wecare_refuse));
						}
					}
				}
			});
		}

		Log.d("ZABQQ", "" + PrefUtils2Plugin.getBoolean(getActivity(), "ecg_plugin", false));

		// The ECG box follows the same gating as blood pressure, keyed on the ecg_plugin
		// preference.
		if (!PrefUtils2Plugin.getBoolean(getActivity(), "ecg_plugin", false)) {
			cbECG.setVisibility(View.GONE);
		} else {
			cbECG.setVisibility(View.VISIBLE);
			cbECG.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					CheckBox cb = (CheckBox) buttonView;

					if (isChecked) {
						careECG = 1;
						checkedList.add(1);
						accept.setEnabled(true);
						accept.setBackground(getResources().getDrawable(
								R.drawable.wecare_accept_green_btn));
					} else {
						careECG = 0;
						checkedList.remove(0);
						if (checkedList == null || checkedList.size() == 0) {
							accept.setEnabled(false);
							accept.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.wecare_refuse));
						}
					}
				}
			});
		}

		// The remaining listeners are attached without any preference check and follow the same
		// pattern, so after each toggle the matching flag equals the box state.
		cbHeartRate.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					careHR = 1;
					checkedList.add(1);
					accept.setEnabled(true);
					accept.setBackground(getResources().getDrawable(
							R.drawable.wecare_accept_green_btn));
				} else {
					// Here the counter entry goes before the flag is cleared; the two updates are
					// independent, so their order does not change the result.
					checkedList.remove(0);
					careHR = 0;
					if (checkedList == null || checkedList.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.wecare_refuse));
					}

				}
			}
		});

		cbSteps.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					careSteps = 1;
					checkedList.add(1);
					accept.setEnabled(true);
					accept.setBackground(getResources().getDrawable(
							R.drawable.wecare_accept_green_btn));
				} else {
					careSteps = 0;
					checkedList.remove(0);
					if (checkedList == null || checkedList.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.wecare_refuse));
					}

				}
			}
		});

		cbBR.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					careBR = 1;
					checkedList.add(1);
					accept.setEnabled(true);
					accept.setBackground(getResources().getDrawable(
							R.drawable.wecare_accept_green_btn));
				} else {
					careBR = 0;
					checkedList.remove(0);
					if (checkedList == null || checkedList.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.wecare_refuse));
					}

				}
			}
		});

		// This one box sets careMF, which accept sends as both careFatigue and careMood.
		cbMF.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					careMF = 1;
					checkedList.add(1);
					accept.setEnabled(true);
					accept.setBackground(getResources().getDrawable(
							R.drawable.wecare_accept_green_btn));
				} else {
					careMF = 0;
					checkedList.remove(0);
					if (checkedList == null || checkedList.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.wecare_refuse));
					}

				}
			}
		});

		cbSQ.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					careSQ = 1;
					checkedList.add(1);
					accept.setEnabled(true);
					accept.setBackground(getResources().getDrawable(
							R.drawable.wecare_accept_green_btn));
				} else {
					careSQ = 0;
					checkedList.remove(0);
					if (checkedList == null || checkedList.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.wecare_refuse));
					}

				}
			}
		});

		cbOxygen.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					careOxygen = 1;
					checkedList.add(1);
					accept.setEnabled(true);
					accept.setBackground(getResources().getDrawable(
							R.drawable.wecare_accept_green_btn));
				} else {
					careOxygen = 0;
					checkedList.remove(0);
					if (checkedList == null || checkedList.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.wecare_refuse));
					}

				}
			}
		});

		// Closes without sending anything, leaving the list entry and its flags unchanged.
		dialog.findViewById(R.id.tv_later).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		// Refuse posts only the user id, frendsid and appstatus "2"; none of the flags are sent
		// and the list entry is not updated.
		dialog.findViewById(R.id.tv_refuse).setOnClickListener(
				new OnClickListener() {
					// Shadows the fragment's result, so the refuse reply stays inside this
					// listener.
					String result = null;

					@Override
					public void onClick(View v) {

						// Without connectivity a toast is shown and no request is made, but the
						// dialog is still dismissed below.
						if (HttpNetworkAccess.isNetworkAvailableIntime(getActivity())) {
							if ("php".equals("php")) {
								// The request runs on a new thread so that the postCall work stays
								// off the UI thread.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										// The user id is read from preferences with an empty
										// default, so a missing id is sent as an empty string.
										String userId = PrefUtils.getString(
												getActivity(),
												"User_Info_UserId", "");
                                        // Keys and values are listed in matching order: userId,
                                        // id, appstatus.
                                        Map<String, String> params = NetWorkAccessTools
                                                .getParameterMap(
                                                    new String[]{"userId",
                                                            "id", "appstatus"},
														"" + userId,
														"" + frendsid, "2");
								

							    result = RestHelper.getInstance().postCall(getActivity(),
                                        HttpUtil.getPHPUrlWithAction(""),
                                                params);
									}
								}).start();
								
							}else{
							
							StringBuilder stringBuilder = new StringBuilder();
							stringBuilder = HttpUrlRequest.getInstance()
									.getUriWrite(
											"friends/updatefriendsrequestappstatus.action",
											stringBuilder);
							List paray = new ArrayList();
							BasicNameValuePair fid = new BasicNameValuePair(
									"id", "" + frendsid);
							BasicNameValuePair appstatus = new BasicNameValuePair(
									"appstatus", "2");
							String userId = PrefUtils.getString(getActivity(),
									"User_Info_UserId", "");
							BasicNameValuePair userIds = new BasicNameValuePair(
									"userId", userId);
							paray.add(fid);
							paray.add(appstatus);
							paray.add(userIds);
							result = HttpNetworkAccess.getPostRequest(
									getActivity(), stringBuilder.toString(),
									paray);
							}
						} else {
							UIToastUtil
									.setToast(
											getActivity(),
											getActivity()
													.getResources()
													.getString(
															R.string.text_toast_loginnocnn));
						}
						Log.i("cqrefuse", "result=------------->" + result);
						// Closes the dialog right after the request is started, whether or not it
						// has finished.
						dismiss();
					}
				});

		dialog.findViewById(R.id.tv_accept).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Same connectivity gate as refuse: offline, the user sees a toast and the
						// dialog closes with no request.
						if (HttpNetworkAccess.isNetworkAvailableIntime(getActivity())) {
							if ("php".equals("php")) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										String userId = PrefUtils.getString(
												getActivity(),
												"User_Info_UserId", "");
                                        // Thirteen keys paired with thirteen values in the same
                                        // order. careMF fills both careFatigue and careMood, and
                                        // careUv goes out as init loaded it.
                                        Map<String, String> params = NetWorkAccessTools
                                                .getParameterMap(
                                                    new String[]{
                                                            "userId",
                                                            "id",
                                                            "appstatus",
                                                            "careBloodPressure",
                                                            "careBreathRate",
                                                            "careEcg",
                                                            "careFatigue",
                                                            "careHeartRate",
                                                            "careSteps",
                                                            "careMood",
                                                            "careSleepQuality",
                                                            "careUv",
                                                            "careOxygen"},
														"" + userId,
														"" + frendsid,
														"1", "" + careBP,
														"" + careBR,
														"" + careECG,
														"" + careMF,
														"" + careHR,
														"" + careSteps,
														"" + careMF,
														"" + careSQ,
														"" + careUv,
														"" + careOxygen);

								

							// The reply is stored in the fragment's result field, which the log
							// below also reads.
							result = RestHelper.getInstance().postCall(getActivity(),

                                        HttpUtil.getPHPUrlWithAction(""),

                                                params);
										// -1 is passed as the fallback for statusCode; only a code
										// of 1 or 200 leads to the local update.
										int code = JSONHelper.getInt(JSONHelper.json(result), "statusCode", -1);
										if (code == 1 || code == 200) {
											// The write-back is posted to the main thread handler
											// because the list entry feeds the adapter, and
											// notifyDataSetChanged has to run on the UI thread.
											MyApplication.getInstance().mainThreadHandler.post(new Runnable() {

												@Override
												public void run() {
													// Mirrors exactly what was sent: appstatus "1" and
													// each flag as a string, with careMF written to both
													// fatigue and mood, so the list shows the new state
													// without a reload.
													frendsinfos.get(position).setAppstatus("1");
													frendsinfos.get(position).setCareBloodPressure(
															"" + careBP);
													frendsinfos.get(position).setCareBreathRate(
															"" + careBR);
													frendsinfos.get(position).setCareEcg("" + careECG);
													frendsinfos.get(position).setCareFatigue("" + careMF);
													frendsinfos.get(position).setCareHeartRate("" + careHR);
													frendsinfos.get(position).setCareMood("" + careMF);
													frendsinfos.get(position).setCareSleepQuality(
															"" + careSQ);
													frendsinfos.get(position).setCareSteps(
															"" + careSteps);
													frendsinfos.get(position).setCareUv("" + careUv);
													frendsinfos.get(position).setCareOxygen("" + careOxygen);
													adapter.notifyDataSetChanged();
												}
											});
										}
									}
								}).start();
								
							}else{
							
							StringBuilder stringBuilder = new StringBuilder();
							stringBuilder = HttpUrlRequest.getInstance()
									.getUriWrite(
											"friends/updatefriendsrequestappstatus.action",
											stringBuilder);
							List paray = new ArrayList();
							BasicNameValuePair fid = new BasicNameValuePair(
									"id", "" + frendsid);
							BasicNameValuePair appstatus = new BasicNameValuePair(
									"appstatus", "1");
							String userId = PrefUtils.getString(getActivity(),
									"User_Info_UserId", "");
							BasicNameValuePair userIds = new BasicNameValuePair(
									"userId", userId);
							BasicNameValuePair careBloodPressures = new BasicNameValuePair(
									"careBloodPressure", "" + careBP);
							BasicNameValuePair careBreathRates = new BasicNameValuePair(
									"careBreathRate", "" + careBR);
							BasicNameValuePair careEcgs = new BasicNameValuePair(
									"careEcg", "" + careECG);
							BasicNameValuePair careFatigues = new BasicNameValuePair(
									"careFatigue", "" + careMF);
							BasicNameValuePair careHeartRates = new BasicNameValuePair(
									"careHeartRate", "" + careHR);
							BasicNameValuePair careStepsPair = new BasicNameValuePair(
									"careSteps", "" + careSteps);
							BasicNameValuePair careMoodPair = new BasicNameValuePair(
									"careMood", "" + careMF);
							BasicNameValuePair careSleepQuality = new BasicNameValuePair(
									"careSleepQuality", "" + careSQ);
							BasicNameValuePair careuv = new BasicNameValuePair(
									"careUv", "" + careUv);
							BasicNameValuePair careOxygen = new BasicNameValuePair(
									"careOxygen", "" + AddFragmentDialog.this.careOxygen);
							paray.add(fid);
							paray.add(appstatus);
							paray.add(userIds);
							paray.add(careSleepQuality);
							paray.add(careBloodPressures);
							paray.add(careBreathRates);
							paray.add(careEcgs);
							paray.add(careFatigues);
							paray.add(careHeartRates);
							paray.add(careMoodPair);
							paray.add(careStepsPair);
							paray.add(careuv);
							paray.add(careOxygen);
							result = HttpNetworkAccess.getPostRequest(
									getActivity(), stringBuilder.toString(),
									paray);
							}
						} else {
							UIToastUtil
									.setToast(
											getActivity(),
											getActivity()
													.getResources()
													.getString(
															R.string.text_toast_loginnocnn));
						}
						Log.i("cqrefuse", "result=------------->" + result);
						// Dismisses at once. The background thread keeps its captured references
						// to frendsinfos, position and adapter and applies the update later.
						dismiss();

					}
				});

		// DialogFragment shows this Dialog and closes it when dismiss() is called from any of the
		// three buttons.
		return dialog;
	}
}
