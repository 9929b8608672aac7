/*
 * Shows the settings screen as a vertical list whose rows come from SettingsAdapter. A new adapter
 * is built on each view creation, so the labels read the current preferences whenever the view is
 * recreated.
 */
package com.dorvitra.busapp.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitra.busapp.R;
import com.dorvitra.busapp.fragment.CoreFragment;

public class SettingsFragment extends CoreFragment {
    private RecyclerView recyclerView;
    private View view;

    /**
     * Create a new instance of SettingsFragment
     *
     * @return the settings fragment
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);

        recyclerView = view.findViewById(R.id.list_settings);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager); // set LayoutManager to RecyclerView

        addRecyclerviewDecoration(recyclerView);

        // The host activity is cast to SettingsInterface, so a host that does not implement it
        // fails with ClassCastException when the view is created.
        SettingsAdapter mSettingsAdapter = new SettingsAdapter((SettingsInterface) getActivity(), getMainActivity());
        recyclerView.setAdapter(mSettingsAdapter);

        return view;
    }
}
