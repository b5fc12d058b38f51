package com.lansatec.sunsights.commissioningapp.pinentry;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.lansatec.sunsights.commissioningapp.R;

/**
 * Entry field of a gateway id: an edit text that takes at most serialNumberLength characters.
 */
public class PinEntryView extends AppCompatEditText {

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.serialNumberLength))});
    }
}
