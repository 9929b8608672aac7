/*
 * Shows a dialog offering the premium purchase, with a cancel button and a buy button. The buy
 * button asks the hosting MainActivity to start its purchase flow, then closes the dialog. The
 * host activity must be a MainActivity, or the cast in the click handler throws.
 */
package com.dorvitra.busapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorvitra.busapp.MainActivity;
import com.dorvitra.busapp.R;

public class PremiumFragment extends DialogFragment {



    private Button buttonCancel;
    private Button buttonSave;

    public static PremiumFragment newInstance(){
        return new PremiumFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog_premium, null);

        buttonCancel = view.findViewById(R.id.buttonCancel);
        buttonSave = view.findViewById(R.id.buttonSave);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        // The purchase flow is started before the dialog is cancelled, so the request is made
        // while the fragment is still attached to its activity.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).initiatePurchaseFlow();
                getDialog().cancel();
            }
        });

        return view;
    }
}
