/*
 * Filters a contact list shown by an RVadapter by case-insensitive substring match on contact
 * names. The constructor copies the incoming list into originalList, and every query searches that
 * copy. The copy is needed because publishResults clears and refills the very list object the
 * adapter holds and then notifies the adapter. An empty query restores the full copy.
 */
package com.braveto.w22.utils;

import android.widget.Filter;

import com.braveto.w22.adpter.RVadapter;
import com.braveto.w22.model.WecareContact;

import java.util.ArrayList;
import java.util.List;

public class RVFilter extends Filter {
    private RVadapter rVadapter;
    private List<WecareContact> contactList;
    private List<WecareContact> originalList = new ArrayList<>();
    private List<WecareContact> contactListFiltered;

    public RVFilter(List<WecareContact> contactList, RVadapter rVadapter) {
        this.contactList = contactList;
        originalList.addAll(contactList); // original
        this.rVadapter = rVadapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        String charString = charSequence.toString();
        List<WecareContact> matches;
        if (charString.isEmpty()) {
            matches = originalList;
        } else {
            List<WecareContact> filteredList = new ArrayList<>();
            for (WecareContact row : originalList) {
                // name match condition
                if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                    filteredList.add(row);
                }
            }
            matches = filteredList;
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = matches;
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        contactListFiltered = (ArrayList<WecareContact>) filterResults.values;
        // originalList is a separate list, so clearing here never loses the unfiltered contacts.
        contactList.clear();
        contactList.addAll(contactListFiltered);
        rVadapter.notifyDataSetChanged();
    }
}
