/*
 * Shows a dialog that saves either a bus stop or a route as a favourite under a nickname the user
 * types. Each newInstance factory puts one item in the arguments and keeps the caller as the
 * target fragment, and onCreate reads both back. The save button runs saveFavourite, which inserts
 * a row through the Room DAOs on a background thread. On success it posts back to the main thread,
 * closes the dialog and calls onFavouriteSaved on the target.
 */
package com.dorvitra.busapp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dorvitra.busapp.R;
import com.dorvitra.busapp.common.callback.ISimpleCallback;
import com.dorvitra.busapp.common.callback.TaskCallback;
import com.dorvitra.busapp.data.model.route.Route;
import com.dorvitra.busapp.data.model.stop.BusStop;
import com.dorvitra.busapp.data.storage.AppDatabase;
import com.dorvitra.busapp.data.storage.FavouriteBusStop;
import com.dorvitra.busapp.data.storage.FavouriteRoute;

/**
 * The type of item being saved is chosen by which of stop or route is non-null, and stop is
 * checked first.
 */
public class NewFavouriteFragment extends DialogFragment {

    private static final String ARG_STOP = "stop";
    private static final String ARG_ROUTE = "route";

    int dialogStyle = DialogFragment.STYLE_NO_TITLE;
    int dialogTheme = R.style.MyDialog;
    private BusStop stop;
    private Route route;
    private Button buttonCancel;
    private Button buttonSave;
    private EditText editTextNickname;
    private TextView textStopName;
    private NewFavouriteInterface mInterface;

    public interface NewFavouriteInterface {
        void onFavouriteSaved();
    }

    /**
     * The route goes in the arguments Bundle and the callback, a fragment, is kept as the target
     * fragment, so a fragment recreated by the system has both again in onCreate.
     */
    public static NewFavouriteFragment newInstance(Route route,
                                               NewFavouriteInterface callback){
        NewFavouriteFragment fragment = new NewFavouriteFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ROUTE, route);
        fragment.setArguments(args);
        fragment.setTargetFragment((Fragment) callback, 0);
        return fragment;
    }

    /**
     * Same as the route factory, but stores a bus stop. Only one key is set, so onCreate reads
     * null for the other key. The callback must be a Fragment or the cast throws.
     */
    public static NewFavouriteFragment newInstance(BusStop stop,
                                                   NewFavouriteInterface callback){
        NewFavouriteFragment fragment = new NewFavouriteFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_STOP, stop);
        fragment.setArguments(args);
        fragment.setTargetFragment((Fragment) callback, 0);
        return fragment;
    }

    /**
     * An empty nickname shows the hint as a toast and saves nothing. If neither stop nor route is
     * set, the background task returns before posting, so the callback never runs.
     */
    private void saveFavourite(ISimpleCallback callback){

        if(editTextNickname.getText() != null &&
                !editTextNickname.getText().toString().isEmpty()){

            // Room reads and writes run on a background thread. The success callback below is
            // posted back to the main thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if(stop != null){
                        FavouriteBusStop favouriteStop = new FavouriteBusStop(stop.stopID,
                                stop.stopLatitude,
                                stop.stopLongitude,
                                stop.stopName);
                        // The DAO's favourite count becomes the new row's rowOrder. With three
                        // stop favourites already stored, the new one gets rowOrder 3. The count
                        // is read before the insert, so the new row is not counted.
                        favouriteStop.rowOrder = AppDatabase.getAppDatabase(getActivity())
                                .favouriteStopsDAO().
                                countFavourites();
                        favouriteStop.nickname = editTextNickname.getText().toString();
                        AppDatabase.getAppDatabase(getActivity())
                                .favouriteStopsDAO().
                                insert(favouriteStop);
                    } else if(route == null) {
                        return;
                    } else {
                        FavouriteRoute favouriteRoute = new FavouriteRoute(route.getRouteId(),
                                route.getTripId(),
                                route.getRouteDirection(),
                                route.getShapeId(),
                                route.getTripHeadsign(),
                                route.getRouteShortName(),
                                route.getRouteLongName());
                        // Same ordering rule as for stops, but counted over route favourites only.
                        // Routes and stops keep separate order sequences.
                        favouriteRoute.rowOrder = AppDatabase.getAppDatabase(getActivity())
                                .favouriteRoutesDAO().
                                        countFavourites();
                        favouriteRoute.nickname = editTextNickname.getText().toString();
                        AppDatabase.getAppDatabase(getActivity())
                                .favouriteRoutesDAO()
                                .insert(favouriteRoute);
                    }
                    // The DAO calls above run off the main thread, so the callback is posted to
                    // the main looper. It runs only after the insert has returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onEvent(TaskCallback.SUCCESS, null);
                        }
                    });
                }
            });
        } else {
            Toast.makeText(getContext(),
                    getResources()
                            .getString(R.string.nickname_hint), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(dialogStyle, dialogTheme);
        // A missing key gives null here, so after either factory exactly one of stop and route is
        // set.
        stop = (BusStop) getArguments().getSerializable(ARG_STOP);
        route = (Route) getArguments().getSerializable(ARG_ROUTE);
        // The target fragment is the callback passed to newInstance. It is kept by the fragment
        // manager, so it is available again when the dialog is recreated.
        mInterface = (NewFavouriteInterface) getTargetFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog_favourite, null);

        buttonCancel = view.findViewById(R.id.buttonCancel);
        buttonSave = view.findViewById(R.id.buttonSave);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed and the target is notified only from the success callback.
                // An empty nickname leaves the dialog open.
                saveFavourite(new ISimpleCallback(){
                    @Override
                    public void onEvent(TaskCallback taskCallback, String message) {
                        getDialog().cancel();
                        mInterface.onFavouriteSaved();
                    }
                });
            }
        });
        editTextNickname = view.findViewById(R.id.nickname);
        textStopName = view.findViewById(R.id.textViewStopName);

        // A stop keeps the layout's default label and shows the stop name. A route swaps in the
        // route label and shows the route's short name.
        if(stop != null){
            textStopName.setText(stop.stopName);
        } else if(route != null){
            TextView label = view.findViewById(R.id.new_favourite_label);
            label.setText(R.string.label_favourite_route);
            textStopName.setText(route.getRouteShortName());
        }

        return view;
    }
}
