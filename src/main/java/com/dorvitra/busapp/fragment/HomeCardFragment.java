/*
 * One home-screen card that lists recent or favourite stops or routes, as chosen by CARD_TYPE.
 * newInstance or update sets the type and the click interface. onCreateView inflates the layout
 * once, then sets the heading and starts a background load through DBHelper. The loaded list
 * becomes a HomeCardAdapter on the UI thread. update reloads both the data and the heading of a
 * card that already exists.
 */
package com.dorvitra.busapp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitra.busapp.R;
import com.dorvitra.busapp.adapter.HomeCardAdapter;
import com.dorvitra.busapp.callback.HomeCardInterface;
import com.dorvitra.busapp.helper.DBHelper;

import java.util.List;

public class HomeCardFragment extends CoreFragment {
    /**
     * The type decides both the heading wording and which rows DBHelper returns; MainFragment also
     * uses its name as the child fragment tag.
     */
    public enum CARD_TYPE {
        RECENT_STOPS,
        RECENT_ROUTES,
        FAVOURITE_STOPS,
        FAVOURITE_ROUTES
    }

    /**
     * Null until newInstance or update sets it; while it is null, setHeadingText and getRecentData
     * do nothing.
     */
    private CARD_TYPE type = null;
    /**
     * Kept across onCreateView calls, so the card is inflated and bound only once and returns with
     * the same list and heading.
     */
    public View view;
    public TextView textViewHeading;
    public RecyclerView recyclerView;
    public HomeCardInterface homeCardInterface;

    public static HomeCardFragment newInstance(HomeCardInterface interfaces, HomeCardFragment.CARD_TYPE type) {
        HomeCardFragment homeCardFragment = new HomeCardFragment();
        homeCardFragment.homeCardInterface = interfaces;
        homeCardFragment.type = type;
        return homeCardFragment;
    }

    /**
     * The recent or favourite title is a format pattern whose placeholder gets "stops" or
     * "routes"; for example, FAVOURITE_ROUTES formats the favourite title with "routes".
     * textViewHeading must already be bound, so this must run after onCreateView.
     */
    private void setHeadingText() {
        if (type != null) {
            String heading = null;

            if (type == CARD_TYPE.RECENT_STOPS || type == CARD_TYPE.RECENT_ROUTES) {
                heading = getResources().getText(R.string.label_card_title_recent).toString();
            } else {
                heading = getResources().getText(R.string.label_card_title_favourite).toString();
            }
            String cardType = "routes";
            if (type == CARD_TYPE.RECENT_STOPS || type == CARD_TYPE.FAVOURITE_STOPS) {
                cardType = "stops";
            }
            textViewHeading.setText(String.format(heading, cardType));
        }
    }

    /**
     * The query runs on a background thread, and the adapter is attached on the UI thread because
     * views can only be changed there. The activity is checked again after the query because the
     * fragment may have detached in the meantime. A null list leaves the current adapter in place.
     */
    private void getRecentData() {
        if (type != null && homeCardInterface != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && type != null) {
                        final List list = DBHelper.Companion.getDataByType(getActivity(), type);
                        if (list != null && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HomeCardAdapter adapter = new HomeCardAdapter(list, type, homeCardInterface);
                                    recyclerView.setAdapter(adapter);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_stop_card, container, false);
            recyclerView = view.findViewById(R.id.recyclerView_recent_stop_times);
            textViewHeading = view.findViewById(R.id.textViewHeading);

            // addRecyclerviewDecoration below installs its own vertical layout manager over this
            // one. Nested scrolling is turned off so the list does not scroll on its own inside a
            // scrolling parent.
            LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(llm);
            recyclerView.setNestedScrollingEnabled(false);
            addRecyclerviewDecoration(recyclerView);

            setHeadingText();
            getRecentData();
        }
        return view;
    }

    /**
     * Used by MainFragment when a card with this tag already exists. The fields are replaced
     * before reloading, so the new type drives both the query and the heading.
     */
    public void update(HomeCardInterface interfaces, HomeCardFragment.CARD_TYPE type) {
        this.homeCardInterface = interfaces;
        this.type = type;
        getRecentData();
        setHeadingText();
    }
}
