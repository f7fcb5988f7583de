/*
 * Lists the ECG, BP and HC plugins and decides from stored preferences, not from installed
 * packages, whether each shows its install or its delete sub-layout. The booleans "ecg_plugin",
 * "bp_plugin" and "hc_plugin" default to false, so a plugin with no stored value shows as
 * installable. A delete icon opens SelectDialogFragment with code 1, 2 or 3. Confirming clears
 * that preference, switches the parent's sub-layouts back to install and sets the GlobalData
 * enable flags by the same rule the search fragment uses. The sliding menu's touch mode is
 * switched on creation and switched back in onDestroy.
 */
package com.braveto.w22.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.PrefUtils2Plugin;

public class PluginManagerFragment extends Fragment implements
		View.OnClickListener {

	private View view;
	/**
	 * Static and shared across instances; set from the "KEY" argument or reset to "" on each view
	 * creation.
	 */
	public static String flag_plugin_measure = "";
	private RelativeLayout mRelativeLayout_ecgLayout;
	private RelativeLayout mRelativeLayout_bpLayout;
	private RelativeLayout mRelativeLayout_hcLayout;
	private LinearLayout mLinearLayout_ecg_delete;
	private LinearLayout mLinearLayout_ecg_install;
	private LinearLayout mLinearLayout_bp_delete;
	private LinearLayout mLinearLayout_bp_install;
	private LinearLayout mLinearLayout_hc_delete;
	private LinearLayout mLinearLayout_hc_install;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.
	 * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((MainActivity) getActivity()).updateMeasurementTitle(getString(R.string.plugin_title_text));
		// Inflates the same layout as PluGinsSearchNewFragment; this class reads its extra install
		// and delete sub-layouts.
		view = inflater.inflate(R.layout.fragment_plungin_search, null);
		initView(view);
		// Preferences are read here only on view creation; after that, only a confirmed dialog
		// changes the sub-layouts.
		initData();
		MainActivity.isPlungin = true;
		Bundle bd = getArguments();
		if (null != bd) {
			flag_plugin_measure = bd.getString("KEY");
		} else {
			flag_plugin_measure = "";
		}
		// 2: no touch mode
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
		return view;
	}

	private void initView(View view) {
		mRelativeLayout_ecgLayout = (RelativeLayout) view
				.findViewById(R.id.rl_ecg);
		mRelativeLayout_bpLayout = (RelativeLayout) view
				.findViewById(R.id.rl_bp);
		mRelativeLayout_hcLayout = (RelativeLayout) view
				.findViewById(R.id.rl_hc);
		ImageView mImageView_ecg_plugin_delete = (ImageView) view
				.findViewById(R.id.plugin_dele_ecg_plugin);
		ImageView mImageView_bp_plugin_delete = (ImageView) view
				.findViewById(R.id.plugin_dele_bp_plugin);
		ImageView mImageView_hc_plugin_delete = (ImageView) view
				.findViewById(R.id.plugin_dele_hc_plugin);
		mLinearLayout_ecg_install = (LinearLayout) view.findViewById(R.id.ll_ecg_install);
		mLinearLayout_ecg_delete = (LinearLayout) view.findViewById(R.id.ll_ecg_delete);
		mLinearLayout_bp_install = (LinearLayout) view.findViewById(R.id.ll_bp_install);
		mLinearLayout_bp_delete = (LinearLayout) view.findViewById(R.id.ll_bp_delete);
		mLinearLayout_hc_install = (LinearLayout) view.findViewById(R.id.ll_hc_install);
		mLinearLayout_hc_delete = (LinearLayout) view.findViewById(R.id.ll_hc_delete);
		mImageView_ecg_plugin_delete.setOnClickListener(this);
		mImageView_bp_plugin_delete.setOnClickListener(this);
		mImageView_hc_plugin_delete.setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plugin_dele_ecg_plugin:
			SelectDialogFragment dialogEcg = new SelectDialogFragment(1);
			// The parent must be set before the dialog is shown, because the confirm handler
			// writes to the parent's layout fields.
			dialogEcg.setParent(this);
			// Each dialog is registered with its own tag, so the three plugins' dialogs are told
			// apart in the fragment manager.
			dialogEcg.show(getFragmentManager(), "ecg");
			break;
		case R.id.plugin_dele_bp_plugin:
			SelectDialogFragment dialogBp = new SelectDialogFragment(2);
			dialogBp.setParent(this);
			dialogBp.show(getFragmentManager(), "bp");
			break;
		case R.id.plugin_dele_hc_plugin:
			SelectDialogFragment dialogHc = new SelectDialogFragment(3);
			dialogHc.setParent(this);
			dialogHc.show(getFragmentManager(), "hc");
			break;
		default:
			break;
		}
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		// Exactly one of each plugin's two sub-layouts is visible: install when the preference is
		// false, delete when it is true.
		if (PrefUtils2Plugin.getBoolean(getActivity(),
				"ecg_plugin", false)) {
			mLinearLayout_ecg_install.setVisibility(View.GONE);
			mLinearLayout_ecg_delete.setVisibility(View.VISIBLE);
		} else {
			mLinearLayout_ecg_install.setVisibility(View.VISIBLE);
			mLinearLayout_ecg_delete.setVisibility(View.GONE);
		}
		if (PrefUtils2Plugin.getBoolean(getActivity(),
				"bp_plugin", false)) {
			mLinearLayout_bp_install.setVisibility(View.GONE);
			mLinearLayout_bp_delete.setVisibility(View.VISIBLE);
		} else {
			mLinearLayout_bp_install.setVisibility(View.VISIBLE);
			mLinearLayout_bp_delete.setVisibility(View.GONE);
		}
		if (PrefUtils2Plugin.getBoolean(getActivity(),
				"hc_plugin", false)) {
			mLinearLayout_hc_install.setVisibility(View.GONE);
			mLinearLayout_hc_delete.setVisibility(View.VISIBLE);
		} else {
			mLinearLayout_hc_install.setVisibility(View.VISIBLE);
			mLinearLayout_hc_delete.setVisibility(View.GONE);
		}

	}

	/*
	 * Restores full-screen touch on the sliding menu.
	 * 
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 1: full-screen touch mode
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
	}

	/*
	 * 删除插件的确认对话框
	 */

	public static class SelectDialogFragment extends DialogFragment {
		// 父类

		PluginManagerFragment parent;

		// 要删除的插件：1 ECG，2 BP，3 HC

		private int flag;

		/**
		 * The framework recreates dialog fragments through this constructor; flag is then 0, no
		 * switch case matches, the text keeps its layout value and confirming only dismisses.
		 */
		public SelectDialogFragment() {

		}

		/**
		 * The code lives only in this field and is not put in the arguments, so only the instance
		 * built in onClick carries it.
		 */
		public SelectDialogFragment(int flag) {
			this.flag = flag;
		}

		/**
		 * 将父类当做自己的参数传入
		 *
		 * @param parent
		 */
		public void setParent(PluginManagerFragment parent) {
			this.parent = parent;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// The dialog is built by hand so it can use the custom animation style and the
			// plugin-deletion layout.
			final Dialog setConditionDialog = new Dialog(getActivity());
			setConditionDialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
			// requestFeature must come before setContentView, or Android throws when the feature
			// is requested after content is added.
			setConditionDialog.getWindow().requestFeature(
					Window.FEATURE_NO_TITLE);

			setConditionDialog.setContentView(R.layout.dialog_delete_plugin);
			TextView mTextView = (TextView) setConditionDialog
					.findViewById(R.id.dialog_plugin_text);
			// Picks the confirmation message for the plugin being deleted: 1 is ECG, 2 is BP and 3
			// is HC.
			switch (flag) {
			case 1:
				mTextView.setText(getActivity().getString(
						R.string.plugin_delete_content_ecg));
				break;
			case 2:
				mTextView.setText(getActivity().getString(
						R.string.plugin_delete_content_bp));
				break;
			case 3:
				mTextView.setText(getActivity().getString(
						R.string.plugin_delete_content_hc));
				break;

			}

			setConditionDialog.findViewById(R.id.bt_yes).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (flag) {
							case 1:
								PrefUtils2Plugin.setBoolean(getActivity(),
										"ecg_plugin",
										false);
								// Updates the parent's views directly, so the list reflects the
								// deletion without rereading preferences.
								parent.mLinearLayout_ecg_install
										.setVisibility(View.VISIBLE);
								parent.mLinearLayout_ecg_delete
										.setVisibility(View.GONE);
								// Example: with "hc_plugin" true, ENABLE_ECG stays true after ECG
								// is deleted; otherwise it becomes false.
								if (PrefUtils2Plugin
										.getBoolean(
												getActivity(),
												"hc_plugin",
												false)) {
									GlobalData.ENABLE_ECG = true;
								} else {
									GlobalData.ENABLE_ECG = false;
								}
								break;
							case 2:
								PrefUtils2Plugin.setBoolean(getActivity(),
										"bp_plugin",
										false);
								parent.mLinearLayout_bp_install
										.setVisibility(View.VISIBLE);
								parent.mLinearLayout_bp_delete
										.setVisibility(View.GONE);
								if (PrefUtils2Plugin
										.getBoolean(
												getActivity(),
												"hc_plugin",
												false)) {
									GlobalData.ENABLE_BP = true;
								} else {
									GlobalData.ENABLE_BP = false;
								}
								break;
							case 3:
								PrefUtils2Plugin.setBoolean(getActivity(),
										"hc_plugin",
										false);
								parent.mLinearLayout_hc_install
										.setVisibility(View.VISIBLE);
								parent.mLinearLayout_hc_delete
										.setVisibility(View.GONE);
								// Deleting HC clears both enable flags, matching the search
								// fragment's handling.
								GlobalData.ENABLE_BP = false;
								GlobalData.ENABLE_ECG = false;
								break;
							}
							// Runs after every case, including an unmatched flag, so the dialog
							// always closes on confirm.
							dismiss();
						}
					});
			setConditionDialog.findViewById(R.id.bt_no).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Cancelling leaves preferences, layouts and GlobalData flags
							// unchanged.
							dismiss();

						}
					});

			return setConditionDialog;

		}

	}
}
