/*
 * Binds device rows that show a name and a mac, and highlights the row whose mac equals the saved
 * "Target" preference. An edit icon toggles an inline EditText in place of the name. Confirming
 * the edit shows the new text and reports it, with the row position, to the ChangeDeviceName
 * listener. While an editor has focus, one shared TextWatcher copies its text into the text array
 * at index, which is the row last touched. The no-argument constructor leaves the list and
 * inflater null, so that instance only holds a listener.
 */
package com.braveto.w22.fragment.wgn;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.constant.RegisterWGN_List_domin;
import com.braveto.w22.utils.PrefUtils;

import java.util.List;

public class RegisterWGN_List_Adapter extends BaseAdapter {

    private List<RegisterWGN_List_domin> dataList;
    private Activity context;
    private LayoutInflater inflater;
    /**
     * Public so the fragment can read it and move it onto a replacement adapter.
     */
    public  ChangeDeviceName listener;
    /**
     * -1 means no editor has been touched. The touch listener sets it on ACTION_UP; getView uses
     * it to give focus back to that row, and MyWatcher writes to text at this index.
     */
    private int index = -1;
    private MyWatcher mWatcher;
    /**
     * Names copied at construction and sized to the list at that time.
     */
    private String[] text;
    /**
     * A single value for the whole adapter: 0 means the next edit-icon click opens an editor, and
     * 1 means it confirms.
     */
    private int flag_edit = 0; //标记当前否点击修改界面
    /**
     * Read once in the constructor, so a later change to the target preference shows only after
     * the adapter is rebuilt.
     */
    private String currentMac = null;  //当前目标设备的mac地址


    public RegisterWGN_List_Adapter() {

    }


    public RegisterWGN_List_Adapter(Activity context, List<RegisterWGN_List_domin> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
        currentMac = PrefUtils.getString(context,"Target",null);
        Log.i("sqs", "当前目标的mac地址为:" + currentMac);
        if(dataList != null){
            text = new String[dataList.size()];
            for(int i = 0; i < dataList.size(); i++){
                text[i] = dataList.get(i).getDeviceName();
            }
        }
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift whenever rows are added.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in the tag is reused.
        if(convertView  == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_wgn_new_helo_list_item,parent,false);
            holder.ll_wgn_item = (LinearLayout) convertView.findViewById(R.id.ll_wgn_item);
            holder.tv_deviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.tv_macAddress = (TextView) convertView.findViewById(R.id.tv_device_mac);
            holder.iv_deleteDevice = (ImageView) convertView.findViewById(R.id.iv_delete_device);
            holder.iv_editClick = (ImageView) convertView.findViewById(R.id.iv_edit_device);
            holder.et_editDeviceName = (EditText) convertView.findViewById(R.id.et_device_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The background is set in both branches so a recycled view does not keep a highlight from
        // its previous row.
        if (currentMac != null && dataList.get(position).getDeviceMacAddress().equals(currentMac)) {
            holder.ll_wgn_item.setBackgroundColor(Color.parseColor("#F0FFD7"));
        } else {
            holder.ll_wgn_item.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.tv_deviceName.setText(dataList.get(position).getDeviceName());
        holder.tv_macAddress.setText(dataList.get(position).getDeviceMacAddress());
        //点击修改设备名
        holder.iv_editClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag_edit == 0) {
                    holder.et_editDeviceName.setVisibility(View.VISIBLE);
                    holder.tv_deviceName.setVisibility(View.GONE);
                    holder.iv_editClick.setImageResource(R.drawable.icon_left_main_quit);
                    flag_edit = 1;
                } else {
                    if (holder.et_editDeviceName.getText().toString() != null){
                        holder.et_editDeviceName.setVisibility(View.GONE);
                        holder.tv_deviceName.setVisibility(View.VISIBLE);
                        holder.tv_deviceName.setText(holder.et_editDeviceName.getText().toString());
                        holder.iv_editClick.setImageResource(R.drawable.wecare_edit_hui);
                        flag_edit = 0;
                        if (listener != null) {
                            // Passes the edited text and this row's position; the fragment writes
                            // it into dataList at that position.
                            listener.setEditDeviceNameToServer(holder.et_editDeviceName.getText().toString(), position);
                        }
                    }
                }
            }
        });
        //为edittext添加touchlistener ,
        //抬起时记录当前编辑的位置，
        holder.et_editDeviceName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    index = position;
                }
                // Returning false leaves the touch to the EditText, so it still places the cursor
                // and takes focus.
                return false;
            }
        });
        //为edittext添加onfoucs监听获取点击状态
        holder.et_editDeviceName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText et = (EditText) v;
                // One watcher is shared by all rows. It is attached when an editor gains focus and
                // removed when it loses focus, so only the focused editor writes to text.
                if(mWatcher == null)
                    mWatcher = new MyWatcher();
                if(hasFocus){
                    et.addTextChangedListener(mWatcher);
                }else{
                    et.removeTextChangedListener(mWatcher);
                }
            }
        });
        // Focus is cleared on every bind and given back only to the row at index, so after views
        // are recycled the last touched editor keeps focus.
        holder.et_editDeviceName.clearFocus();
        if(index != -1 && index == position){
            holder.et_editDeviceName.requestFocus();
        }
        // Moves the cursor to the end of the current text.
        holder.et_editDeviceName.setSelection(holder.et_editDeviceName.getText().length());
        return convertView;
    }
    class MyWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Writes to the slot chosen by index, which the touch listener must have set before
            // this editor gained focus.
            text[index] = editable.toString();
        }
    }

    public void setChangeDeviceNameListener(ChangeDeviceName listener){
        this.listener = listener;
    }

    class ViewHolder{
        LinearLayout ll_wgn_item;
        TextView tv_deviceName,tv_macAddress;
        ImageView iv_deleteDevice,iv_editClick;
        EditText et_editDeviceName;
    }

    /**
     * Implemented by the fragment to receive a confirmed name and the position of the row that was
     * edited.
     */
    public interface ChangeDeviceName{
        public void setEditDeviceNameToServer(String deviceName, int position);
    }

}
