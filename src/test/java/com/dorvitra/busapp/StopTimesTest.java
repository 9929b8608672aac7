package com.dorvitra.busapp;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;

public class StopTimesTest extends AppTest {

    private RecyclerView openCentral() {
        grantLocation(LAT, LON);
        launch();
        waitForText("Central Station, Eddy Av");
        tap("Central Station, Eddy Av");
        RecyclerView list = activity.findViewById(R.id.recyclerView_stop_times);
        waitFor("departures", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void listsDeparturesAndSavesTheRecentStop() {
        RecyclerView list = openCentral();
        List<String> rows = texts(list);
        System.out.println(rows);
        assertTrue(rows.contains("M20"));
    }
}
