/*
 * An AppCompatEditText that adds only the two-argument constructor used when the view is inflated
 * from layout XML.
 */
package com.dorvitra.busapp.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The Home search field.
 */
public class EditTextBackEvent extends AppCompatEditText {

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
