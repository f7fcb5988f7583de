/*
 * Shows a date picker dialog that opens on a time passed in the fragment arguments. When a date is
 * picked, it reports that date to the parent fragment if the parent implements
 * IDateSelectedListener.
 */
package com.braveto.w22.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import com.braveto.hekaplus.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String EXTRA_PREV_TIME = "prev_time";
    private IDateSelectedListener iDateSelectedListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Fragment parentFragment = getParentFragment();
        // The listener is resolved from the parent fragment each time the dialog is created.
        onAttachToParentFragment(parentFragment);
        // The arguments must be set; if the key is missing, getLong returns 0 and the dialog opens
        // on the epoch date in the local time zone.
        long previousTime = getArguments().getLong(EXTRA_PREV_TIME);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(previousTime);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog uses.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), R.style.report_datepicker, this, year, month, day);
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Only the date fields are replaced, so the time of day stays at the moment of selection.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        // The listener is null when there is no parent fragment or the parent does not implement
        // the interface.
        if (iDateSelectedListener != null) {
            iDateSelectedListener.onDateSelected(c.getTime());
        }
    }

    public interface IDateSelectedListener {
        void onDateSelected(Date selectedDate);

        /**
         * Only the Date overload is called from this class.
         */
        void onDateSelected(int year, int month, int day);
    }

    public void onAttachToParentFragment(Fragment fragment) {
        try {
            // A non-implementing parent throws ClassCastException, which is swallowed and leaves
            // the listener unchanged; a null parent casts to null.
            iDateSelectedListener = (IDateSelectedListener) fragment;
        } catch (final ClassCastException e) {

        }
    }
}
