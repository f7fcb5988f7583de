/*
 * Presents a list through ArrayAdapter while hiding its first element, shifting the count, lookups
 * and positions by one. CountrySpinnerItem is a type parameter here, not a concrete class.
 */
package com.braveto.w22.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class MyArrayAdapter<CountrySpinnerItem> extends ArrayAdapter<CountrySpinnerItem> {
        private List<CountrySpinnerItem> countrySpinnerItems;

        public MyArrayAdapter(Context context, int textViewResourceId, List<CountrySpinnerItem> objects) {
            super(context, textViewResourceId, objects);
            this.countrySpinnerItems = objects;
        }

        @Override
        public int getCount() {
            // For the list [A, B, C], this reports 2.
            return super.getCount() - 1;
        }

        @Override
        public int getPosition(CountrySpinnerItem item) {
            int index = super.getPosition(item);
            // Continuing the example, C maps to 1 and a missing item to -1; the hidden A, at index
            // 0, also yields -1.
            return index < 0 ? -1 : index - 1;
        }

        @Override
        public CountrySpinnerItem getItem(int position) {
            // Position 0 returns the list's second element.
            return this.countrySpinnerItems.get(position + 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

    }
