/*
 * RecyclerView adapter that binds WecareContact entries to RVViewHolder rows. The context passed
 * in is used for styling and also as the click target that the holder casts to RviewClickListener.
 * A contact with a blank name shows only its number, in a larger style; otherwise both name and
 * number show. getFilter lazily builds one RVFilter over the same list and this adapter.
 */
package com.braveto.w22.adpter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.model.WecareContact;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.RVFilter;

import java.util.List;

public class RVadapter extends RecyclerView.Adapter implements Filterable {
    private List<WecareContact> contactList;
    private Context context;
    private List<WecareContact> contactListFiltered;
    private RVFilter rvFilter;

    public RVadapter(Context context, List<WecareContact> contactList) {
        this.context = context;
        this.contactList = contactList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wecarecontact_child, parent, false);
        // Passes the adapter's context rather than the parent's, because the holder casts it to
        // RviewClickListener on click.
        return new RVViewHolder(context, v);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WecareContact co = contactList.get(position);
        RVViewHolder rvh = (RVViewHolder) holder;
        rvh.num.setText(co.getNumber());
        rvh.name.setText(MyUtil.unicodeToUtf8(co.getName()));
        // Rows are recycled, so both branches set visibility and styles explicitly. An empty name
        // or a single space counts as blank.
        if (TextUtils.isEmpty(co.getName()) || " ".equals(co.getName())) {
            rvh.name.setVisibility(View.GONE);
            // The two-argument setTextAppearance serves releases before API 23, where the
            // one-argument form does not exist.
            if (Build.VERSION.SDK_INT < 23) {
                rvh.num.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            } else {
                rvh.num.setTextAppearance(android.R.style.TextAppearance_Medium);
            }
            rvh.num.setTypeface(MyApplication.sRegular);
        } else {
            rvh.name.setVisibility(View.VISIBLE);
            // Undo the number style a blank-name row may have left: 16sp as in the layout.
            rvh.num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            rvh.num.setTypeface(Typeface.DEFAULT);
            if (Build.VERSION.SDK_INT < 23) {
                rvh.name.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            } else {
                rvh.name.setTextAppearance(android.R.style.TextAppearance_Medium);
            }
            rvh.name.setTypeface(MyApplication.sRegular);
        }
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so later calls return the same filter instance.
        if (rvFilter == null)
            rvFilter = new RVFilter(contactList, this);
        return rvFilter;

    }
}
