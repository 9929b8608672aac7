package com.dorvitra.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvitra.busapp.fragment.MultipleRouteFragment;
import com.dorvitra.busapp.fragment.StopTimesFragment;

import org.junit.Test;

public class SearchTest extends AppTest {

    private ListView results() {
        return activity.findViewById(R.id.list_search_results);
    }

    private void search(String query) {
        grantLocation(LAT, LON);
        launch();
        EditText field = activity.findViewById(R.id.edit_text_query);
        field.requestFocus();
        showKeyboard();
        field.setText(query);
        waitFor("results for " + query, () -> results().getAdapter().getCount() > 0);
    }

    private java.util.List<String> rows() {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < results().getAdapter().getCount(); i++) {
            rows.add(texts(results().getAdapter().getView(i, null, results())).get(0));
        }
        return rows;
    }

    @Test
    public void stopNumberListsStopNamesAndOpensStopTimes() {
        search("20001");
        System.out.println(rows());
        assertTrue(rows().contains("Central Station, Eddy Av"));
        int row = rows().indexOf("Central Station, Eddy Av");
        results().performItemClick(results().getAdapter().getView(row, null, results()), row, row);
        waitFor("stop times", () -> activity.getSupportFragmentManager()
                .findFragmentByTag(StopTimesFragment.class.getCanonicalName()) != null);
    }

    @Test
    public void shortRouteNameListsDirectionsAndOpensTheRoute() {
        search("m20");
        System.out.println(rows());
        results().performItemClick(results().getAdapter().getView(0, null, results()), 0, 0);
        waitFor("route", () -> activity.getSupportFragmentManager()
                .findFragmentByTag(MultipleRouteFragment.class.getCanonicalName()) != null);
    }
}
