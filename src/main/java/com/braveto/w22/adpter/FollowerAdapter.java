/*
 * Backs a list of followers in which each row shows a gender icon, a display name and either the
 * measurements that follower shares (status "1") or a waiting note (status "0"); any other status
 * hides the row's background layout. Tapping the delete icon asks for confirmation, removes the
 * entry from the list, redraws, then calls deleteFrends on a new thread. Long-pressing a confirmed
 * name opens ModifyRemarksDialogFragment, which receives this adapter through setAdapter. On save,
 * the dialog posts the new remark on a thread and writes it into the same list entry at the
 * captured position. The constructor keeps the caller's list reference, so the adapter and the
 * dialog both change that list in place.
 */
package com.braveto.w22.adpter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.constant.FollowerInfo.FrendsInfo;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.SpUtil;
import com.braveto.w22.utils.RestHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Used as the owner of the delete confirmation dialog and as the context for reading the
     * stored user id in deleteFrends.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The caller's own list; removals and remark edits made here are visible to whoever passed it
     * in.
     */
    private List<FrendsInfo> frendsinfos;
    /**
     * Only its child fragment manager is used, to host the remark dialog.
     */
    private Fragment manager;

    public FollowerAdapter(List<FrendsInfo> forwardfinfos, Context context, Activity act, Fragment fragment) {
        this.context = context;
        this.frendsinfos = forwardfinfos;
        inflater = LayoutInflater.from(context);
        activity = act;
        manager = fragment;
    }

    @Override
    public int getCount() {
        return frendsinfos.size();
    }

    @Override
    public Object getItem(int position) {
        return frendsinfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after a removal every later entry's id drops by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A fresh row is inflated only when there is no recycled view; the looked-up children are
        // cached in a ViewHolder stored as the view's tag so that reused rows skip findViewById.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_wecare_follower, parent, false);
            viewHolder.ivgender = (ImageView) convertView.findViewById(R.id.iv_wecare_follower_gender);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_wecare_follower_frends_name);
            viewHolder.tvShare = (TextView) convertView.findViewById(R.id.tv_wecare_follower_share);
            viewHolder.ivdelete = (ImageView) convertView.findViewById(R.id.iv_wecare_follower_delete);
            viewHolder.llBackGround = (LinearLayout) convertView.findViewById(R.id.ll_follower);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FrendsInfo frendsInfo = frendsinfos.get(position);

        // Final copies let the listeners below reach this row's views, its entry and its position;
        // the position is fixed at bind time.
        final ViewHolder holder = viewHolder;
        //appstatus 0待确认 1确认
        if ("1".equals(frendsInfo.getAppstatus())) {
            viewHolder.llBackGround.setVisibility(View.VISIBLE);
            // The transparent background marks a confirmed follower; pending rows get the wait
            // colour instead.
            viewHolder.llBackGround.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            viewHolder.ivdelete.setImageResource(R.drawable.delete);
            // Only "2" picks the female icon; "1", null and any other value show the male icon.
            if ("1".equals(frendsInfo.getSex())) {
                viewHolder.ivgender.setImageResource(R.drawable.male);
            } else if ("2".equals(frendsInfo.getSex())) {
                viewHolder.ivgender.setImageResource(R.drawable.female);
            } else {
                viewHolder.ivgender.setImageResource(R.drawable.male);
            }
            // Each share flag equal to "1" appends its label plus "."; blood pressure and ECG also
            // need their GlobalData switches, and fatigue or mood add one shared label once.
            // Example: only breath and steps flagged gives prefix + breathLabel + "." + stepLabel
            // + ".". With no flags, only the prefix is shown.
            StringBuilder sb = new StringBuilder();
            if (GlobalData.ENABLE_BP && "1".equals(frendsInfo.getCareBloodPressure())) {
                sb.append(context.getResources().getString(R.string.measureblood) + ".");
            }
            if ("1".equals(frendsInfo.getCareBreathRate())) {
                sb.append(context.getResources().getString(R.string.measurebreath) + ".");
            }
            if (GlobalData.ENABLE_ECG && "1".equals(frendsInfo.getCareEcg())) {
                sb.append(context.getResources().getString(R.string.measureecg) + ".");
            }
            if ("1".equals(frendsInfo.getCareFatigue()) || "1".equals(frendsInfo.getCareMood())) {
                sb.append(context.getResources().getString(R.string.text_myreport_mf) + ".");
            }
            if ("1".equals(frendsInfo.getCareSleepQuality())) {
                sb.append(context.getResources().getString(R.string.string_wecare_sleep) + ".");
            }
            if ("1".equals(frendsInfo.getCareHeartRate())) {
                sb.append(context.getResources().getString(R.string.measurehr) + ".");
            }
            if ("1".equals(frendsInfo.getCareSteps())) {
                sb.append(context.getResources().getString(R.string.measurestep) + ".");
            }
            if ("1".equals(frendsInfo.getCareOxygen())) {
                sb.append(context.getResources().getString(R.string.oxygen) + ".");
            }
            Log.i("ZABQQ", "sb=" + sb.toString());
            viewHolder.tvShare.setText(context.getResources().getString(R.string.we_care_you_share) + sb);

            // A non-empty remark wins over the name, and a non-empty name wins over the no_name
            // placeholder, so a saved remark changes the shown name on the next redraw.
            if (frendsInfo.getFollowerRemarks() != null && !"".equals(frendsInfo.getFollowerRemarks())) {

                viewHolder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getFollowerRemarks()));
            } else if (frendsInfo.getName() != null && !frendsInfo.getName().isEmpty()) {
                viewHolder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getName()));
            } else {
                viewHolder.tvName.setText(R.string.no_name);
            }
            // Listeners are set again on every bind because a recycled view still carries the ones
            // from its previous row. Returning false leaves the long press unconsumed.
            viewHolder.tvName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String name2Re = holder.tvName.getText().toString();
                    // The current on-screen text, which may be a remark, becomes the dialog's
                    // starting value; both ids are turned into strings by concatenation.
                    ModifyRemarksDialogFragment dialogFragment = new ModifyRemarksDialogFragment(name2Re, frendsInfo.getUserId() + "", frendsInfo.getFriendsTableId() + "", position);
                    dialogFragment.setAdapter(FollowerAdapter.this);
                    // Showing it under the fragment's child manager ties the dialog to that
                    // fragment's lifecycle.
                    dialogFragment.show(manager.getChildFragmentManager(), "");
                    return false;
                }
            });

            viewHolder.ivdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(context.getString(R.string.wecare_delete));
                    builder.setMessage(context.getString(R.string.wecare_delete_follower));
                    builder.setPositiveButton(context.getString(R.string.excited_sure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The entry is removed and the list redrawn before the server
                                    // request starts, and the deletion is not undone whatever the
                                    // request returns. Only confirmed rows also clear SpUtil's
                                    // stored data.
                                    frendsinfos.remove(position);
                                    SpUtil.removeAllSp(context);
                                    notifyDataSetChanged();
                                    // The request runs on its own thread so the dialog click,
                                    // which runs on the UI thread, does no network work.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // frendsInfo was captured before the removal, so its
                                            // table id is still available here.
                                            deleteFrends(frendsInfo.getFriendsTableId() + "");
                                        }
                                    }).start();
                                }
                            });
                    builder.setNegativeButton(context.getString(R.string.excited_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            });
        } else if ("0".equals(frendsInfo.getAppstatus())) {//待确认
            viewHolder.llBackGround.setVisibility(View.VISIBLE);
            viewHolder.llBackGround.setBackgroundColor(context.getResources().getColor(R.color.wecare_wait_bg));
            viewHolder.ivdelete.setImageResource(R.drawable.delete);
            if ("1".equals(frendsInfo.getSex())) {
                viewHolder.ivgender.setImageResource(R.drawable.male);
            } else if ("2".equals(frendsInfo.getSex())) {
                viewHolder.ivgender.setImageResource(R.drawable.female);
            } else {
                viewHolder.ivgender.setImageResource(R.drawable.male);
            }
            viewHolder.tvShare.setText(R.string.wecare_wait_firm);

            if (frendsInfo.getFollowerRemarks() != null && !"".equals(frendsInfo.getFollowerRemarks())) {

                viewHolder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getFollowerRemarks()));
            } else if (frendsInfo.getName() != null && !frendsInfo.getName().isEmpty()) {
                viewHolder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getName()));
            } else {
                viewHolder.tvName.setText(R.string.no_name);
            }
            // Pending rows replace any edit listener left by a recycled confirmed row with one
            // that does nothing, so their names cannot be renamed.
            viewHolder.tvName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

            viewHolder.ivdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(context.getString(R.string.wecare_delete));
                    builder.setMessage(context.getString(R.string.wecare_delete_follower));
                    builder.setPositiveButton(context.getString(R.string.excited_sure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    frendsinfos.remove(position);
                                    notifyDataSetChanged();

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            deleteFrends(frendsInfo.getFriendsTableId() + "");
                                        }
                                    }).start();
                                }
                            });
                    builder.setNegativeButton(context.getString(R.string.excited_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            });
        } else {

            // Only the ll_follower layout is hidden; texts and listeners from a previous use of a
            // recycled view are not reset here.
            viewHolder.llBackGround.setVisibility(View.GONE);

        }

        return convertView;
    }

    class ViewHolder {

        TextView tvName;
        TextView tvShare;
        ImageView ivgender;
        ImageView ivdelete;
        LinearLayout llBackGround;
    }

    /**
     * 删除好友
     */
    protected void deleteFrends(String friendsTableId) {
        String userId = PrefUtils.getString(activity, "User_Info_UserId", "");
        String str = "";
        // Names are paired with the values passed to getParameterMap by position: userId first,
        // then friendsTableId.
        String param[] = {"userId", "friendsTableId"};
        // Both sides are the same literal, so this test holds and the request goes through
        // RestHelper.postCall.
        if (("php".equals("php"))) {

            Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(param, userId, friendsTableId);
            str = RestHelper.getInstance().postCall(context,
                    HttpUtil.getPHPUrlWithAction(""), parameterMap);
        } else {
            str = HttpUrlRequest.getInstance().FollowerDeleteFrends(activity, userId, friendsTableId, "friends/deletefollowerinfobycondition.action");
        }
        Log.i("ZAB", str + "");
        if (str != null) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                int statusCode = jsonObject.getInt("statusCode");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Static, with a public no-argument constructor, so the system can recreate it. The adapter
     * and position are not saved, so a recreated dialog has a null adapter and updates only the
     * server.
     */
    public static class ModifyRemarksDialogFragment extends DialogFragment {

        private String remarkName;
        /**
         * Receives the raw server reply; in the thread branch it is written from the worker thread
         * and not read again.
         */
        String remarkNickName2ServerWecareDetail = "";
        private EditText etModifyRemarks;
        private String userId;
        private String friendsTableId;
        private FollowerAdapter adapter;
        private int position;
        private InputMethodManager inputManager;


        public ModifyRemarksDialogFragment() {
        }

        /**
         * The values are held only in fields; the two ids survive recreation through
         * onSaveInstanceState, while the name and position do not.
         */
        public ModifyRemarksDialogFragment(String name, String userId, String friendsTableId, int position) {
            this.remarkName = name;
            this.userId = userId;
            this.friendsTableId = friendsTableId;
            this.position = position;

        }

        /**
         * Must be called before show for a saved remark to appear in the list right away; without
         * it, only the server is updated.
         */
        public void setAdapter(FollowerAdapter adapter1) {
            this.adapter = adapter1;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // recreated by the system through the empty constructor: take back whose remark this is (the typed name
            // comes back with the dialog's own state; the adapter of the old list cannot)
            if (savedInstanceState != null) {
                userId = savedInstanceState.getString("userId");
                friendsTableId = savedInstanceState.getString("friendsTableId");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("userId", userId);
            outState.putString("friendsTableId", friendsTableId);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            // The title feature is requested before setContentView, because Android rejects
            // requestFeature once content has been added.
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_wecare_change_name);
            // Touches outside do not close the dialog, so it ends only through its two buttons or
            // the back key.
            dialog.setCanceledOnTouchOutside(false);
            etModifyRemarks = (EditText) dialog.findViewById(R.id.modifi_remark);

            etModifyRemarks.setText(remarkName);
            Editable editable = etModifyRemarks.getText();
            // Places the cursor after the prefilled name so typing adds to its end.
            Selection.setSelection(editable, editable.length());
            inputManager = (InputMethodManager) etModifyRemarks.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard open for editing; the same toggle runs again after a save.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            Log.i("cq", "remarkName+" + remarkName);
            dialog.findViewById(R.id.tv_yes_modefy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String changeName = etModifyRemarks.getText().toString();
                    // An empty entry keeps the dialog open and shows an error on the field; text
                    // made only of spaces is accepted.
                    if ("".equals(changeName)) {
                        etModifyRemarks.setError(getString(R.string.error_null));
                    } else {
                        Log.i("cq", "changeName=" + changeName);
                        if (("php".equals("php"))) {
                            // The remark is posted on a background thread while the dialog closes
                            // and the list updates at once, without waiting for the reply.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String param[] = {"friendsTableId", "followerRemarks"};
                                    // Pairs friendsTableId and then followerRemarks with the table
                                    // id and the typed text, in that order.
                                    Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(param, friendsTableId, changeName);
                                    remarkNickName2ServerWecareDetail = RestHelper.getInstance().postCall(getActivity(),
                                            HttpUtil.getPHPUrlWithAction(""), parameterMap);
                                }
                            }).start();
                            dismiss();
                            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            // position is the row index captured at long-press time; the entry
                            // there gets the new remark, which then takes precedence as the shown
                            // name.
                            if (adapter != null) {
                                adapter.frendsinfos.get(position).setFollowerRemarks(changeName);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // In this branch the request is made directly on the click's thread,
                            // and the list is updated only when a non-null reply comes back.
                            remarkNickName2ServerWecareDetail = HttpUrlRequest.getInstance()
                                    .remarkNickName2ServerWecareDetail(getActivity(), userId, friendsTableId, "", changeName, "friends/updatefriendrequestremarksbycondition.action");
                            dismiss();
                            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            if (remarkNickName2ServerWecareDetail != null) {
                                if (adapter != null) {
                                    FrendsInfo frendsInfo = adapter.frendsinfos.get(position);
                                    frendsInfo.setFollowerRemarks(changeName);
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        }

                    }
                }
            });

            // Cancelling only dismisses the dialog; nothing is sent and the list is unchanged.
            dialog.findViewById(R.id.tv_no_modefy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return dialog;
        }
    }
}
