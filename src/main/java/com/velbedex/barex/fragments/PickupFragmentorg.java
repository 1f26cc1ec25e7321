/*
 * Shows the driver's customer rows as a searchable card list keyed by ref_id, with a track-all
 * toggle and a detail screen for each tapped row. getData requests the rows for the driver id from
 * PrefManager. A reply whose success is true replaces barList, and modeChanged then redraws from
 * barList, the mode in current and the search query. Tracked rows are kept in PrefManager as a set
 * of ref_id strings and read back for each card by barIsTracking. Screens started with request
 * code 1000 cause a reload when they return RESULT_OK.
 */
package com.velbedex.barex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.ixvotra.card_master.CardBuilder;
import com.ixvotra.card_master.listiner.OnClickListiner;
import com.ixvotra.card_master.models.BaseCard;
import com.ixvotra.card_master.models.ColorBoxCard;
import com.velbedex.barex.R;
import com.velbedex.barex.activites.BarActivity;
import com.velbedex.barex.activites.PickupActivity;
import com.velbedex.barex.libs.PrefManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickupFragmentorg extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Rows from the last reply whose success was true; null until one arrives.
     */
    JSONArray barList ;
    PrefManager prefManager ;

    /**
     * Set only by the track-all button and never read back from PrefManager, so each new fragment
     * starts with it false.
     */
    boolean isTracking=false;
    ProgressBar loader;
    /**
     * The selected mode; search input, tracking and network replies all redraw through modeChanged
     * with this value.
     */
    String current ;
    /**
     * Replaced on every "put" redraw and null before the first one.
     */
    CardBuilder mcardBuilder ;
    RecyclerView mRecyclerView ;
    private String mParam1;
    private String mParam2;
    SearchView searchView;

    public PickupFragmentorg() {
        // Required empty public constructor
    }

    /**
     * The two strings are kept in the arguments bundle so they are restored into mParam1 and
     * mParam2 in onCreate after recreation.
     */
    public static PickupFragmentorg newInstance(String param1, String param2) {
        PickupFragmentorg fragment = new PickupFragmentorg();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Built before onCreateView runs, which needs the driver id for the request.
        prefManager =new PrefManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_pickup, container, false);
        SegmentedGroup segmentedGroup = v.findViewById(R.id.segmented2);
        segmentedGroup.setTintColor(getResources().getColor(R.color.color2),getResources().getColor(R.color.color1));
        loader=v.findViewById(R.id.loader);
        loader.setVisibility(View.GONE);
        // Finds searchView and mRecyclerView before the request is sent, because drawing the reply
        // reads both.
        setUpRadioButtons(v);

        // The reply is drawn for the mode held in current when it arrives; current is set to "put"
        // right after the request is sent.
        getData();
        current ="put";

       Button btn= v.findViewById(R.id.trackAll);
       btn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               setTrackingForAll();
           }
       });

        Button pickupBtn= v.findViewById(R.id.button6);
        pickupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pickup screen gets fixed extras and request code 1000, the same code the
                // card screens use, so a RESULT_OK from it reloads the list.
                Intent intent = new Intent(getContext(), PickupActivity.class);
                intent.putExtra("id", "1");
                intent.putExtra("name", "2");
                intent.putExtra("phone", "3");
                intent.putExtra("cell", "4");
                intent.putExtra("addr", "5");
                intent.putExtra("loc", "6");

                startActivityForResult(intent,1000);
            }
        });



        return  v;
    }


    /**
     * Toggles tracking of all loaded rows. The stored set is emptied first on both paths. Turning
     * off redraws every card untracked; turning on stores each row's ref_id and redraws. With no
     * list loaded, the set is still emptied and isTracking stays false. Example: rows "R1" and
     * "R2" give {"R1","R2"} on the first press and an empty set on the next.
     */
    private void setTrackingForAll() {
        prefManager.clearBarList();
            if(isTracking){
                isTracking = false;
                modeChanged(current);
                return;
            }
        // nothing to track until the list has been loaded
        if(barList ==null )return ;
        for (int  i=0; i < barList.length(); i++) {
            try {
                JSONObject json = barList.getJSONObject(i);
                // Keyed by ref_id, the same value each card passes to barIsTracking; a row without
                // it is skipped while the rest are stored.
                prefManager.addToBarList(json.getString("ref_id"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        isTracking =true;
        modeChanged(current);

    }

    /**
     * Connects the search box and both mode buttons to modeChanged, so each change rebuilds the
     * cards for the current query and mode.
     */
    private void setUpRadioButtons(View v) {
        final RadioButton putbtn =v.findViewById(R.id.mode_put);
        RadioButton getbtn =v.findViewById(R.id.mode_get);
        mRecyclerView = v.findViewById(R.id.list_recycleview);
        searchView=v.findViewById(R.id.search_view);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit returns true to consume the event and change returns false. Both redraw,
                // so the cards are rebuilt on every keystroke.
                modeChanged(current);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                modeChanged(current);
                return false;
            }
        });



        // Checked-change fires on both buttons during a switch; only the button now checked calls
        // modeChanged, giving one redraw.
        putbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(compoundButton.isChecked()){
                    modeChanged("put");
                }
            }
        });
        getbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(compoundButton.isChecked()){
                    modeChanged("get");
                }
            }
        });
    }

    /**
     * Stores the mode first so later redraws reuse it. "put" fills the list, and any other value,
     * including "get", clears it.
     */
    private void modeChanged(String cur_mode){
        current =cur_mode;
        if(cur_mode =="put"){
            fillPutList();
        }else{
            setupGetList();
        }
    }

    /**
     * The "get" mode draws nothing; it only empties the builder from the last "put" redraw.
     */
    private void setupGetList() {
        // the builder only exists once a list has been filled
        if(mcardBuilder ==null )return ;
        mcardBuilder.clearElements();
    }
    /**
     * Rebuilds the list from scratch: a new CardBuilder is bound to mRecyclerView on each call and
     * receives one card per row that passes the filter. A row missing a field read here throws, is
     * printed, and is left out, while the others are still drawn.
     */
    private void fillPutList() {
        if(barList ==null )return ;
        mcardBuilder = new CardBuilder(getActivity(), mRecyclerView, 1);
        final List<BaseCard> formItems = new ArrayList<>();
        for (int  i=0; i < barList.length(); i++) {
            try {
                 final JSONObject json = barList.getJSONObject(i);
                // A row is kept when customer_name or customer_addr contains the query, or ref_id
                // starts with it. An empty query keeps every row, since any name contains "".
                // Example: query "12" keeps ref_id "1234" and drops "5120" unless its name or
                // address contains "12".
                if(!json.getString("customer_name").contains(searchView.getQuery()) && !json.getString("ref_id").startsWith(searchView.getQuery().toString())
                        && !json.getString("customer_addr").contains(searchView.getQuery())  && !searchView.getQuery().equals("") ) continue;
                // Title is customer_name, serial is ref_id and value is customer_addr; the tracked
                // mark comes from the stored set.
                formItems.add(ColorBoxCard.createInstance(1)
                                .setTitle(json.getString("customer_name"))
                                .setSerial(json.getString("ref_id"))
                                .setTracking(barIsTracking(json.getString("ref_id")))
                                .setValue(json.getString("customer_addr"))
                                .setBgColor(Color.parseColor("#ae1172"))
                                .setOnClickListiner(new OnClickListiner() {
                                    // The listener captures this row's json, so each card opens
                                    // BarActivity with its own fields. A missing field throws
                                    // JSONException from onItemClicked and no screen opens.
                                    @Override
                                    public void onItemClicked(BaseCard card, View view) throws JSONException {
                                        Intent intent = new Intent(getContext(), BarActivity.class);
                                        intent.putExtra("id", json.getString("ref_id"));
                                        intent.putExtra("name", json.getString("customer_name"));
                                        intent.putExtra("phone", json.getString("customer_phone"));
                                        intent.putExtra("cell", json.getString("customer_cell"));
                                        intent.putExtra("addr", json.getString("customer_addr"));
                                        intent.putExtra("loc", json.getString("location"));
                                        intent.putExtra("lat", json.getString("lat"));
                                        intent.putExtra("lang", json.getString("lang"));
                                        intent.putExtra("karfarma", json.getString("user"));
                                        intent.putExtra("service", json.getString("service"));
                                        intent.putExtra("payment", json.getString("payment"));
                                        intent.putExtra("price", json.getString("price"));
                                        intent.putExtra("zibal", json.getString("zibal"));
                                        // Code 1000 returns the result to onActivityResult.
                                        startActivityForResult(intent,1000);
                                    }
                                })

                );

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mcardBuilder.addFormElements(formItems);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 1000 reloads; other results keep the current list.
        if (requestCode == 1000) {
            if(resultCode == Activity.RESULT_OK){
                getData();
            }
        }
    }

    /**
     * Looks for an exact, case-sensitive match in the stored set; an empty set gives false.
     * Example: with {"R1"}, "R1" is true and "r1" is false.
     */
    private Boolean  barIsTracking(String s) {
        Set<String>  ss =prefManager.getBarList();
        for (String s1 :ss){
            if(s1.equals(s))
            return true;
        }
        return false;
    }

    private void getData() {
        // The body is written with single quotes and then converted to double quotes. Example:
        // driver id 7 gives {'user_id':'7'} and then {"user_id":"7"}. A double quote inside the id
        // is also turned into a single quote first, so it too ends as a double quote.
        String params="{";
        params+="'user_id':'"+prefManager.getDriverId() +"'";
        params +="}";
        params = params.replace("\"", "'");
        params = params.replace("'", Character.toString('"'));

        // Visible from here until the last line of the callback, which hides it on every path.
        loader.setVisibility(View.VISIBLE);
        // throwIfNotSuccess delivers a non-success HTTP status to the callback as e, which shows
        // the error toast.
        Bridge.get("https://tms.example/apiv2/putList")
                .body(params)
                .throwIfNotSuccess()
                .request(new Callback() {
                    @Override
                    public void response(@NotNull Request request, @Nullable Response response, @Nullable BridgeException e) {
                        if(e!=null){
                            e.reason();
                            Toast.makeText(getContext(), "ERROR", Toast.LENGTH_LONG).show();
                        }else {
                            Log.d("xxxxxxxx", "response: " + response.asString());
                            try {
                                // A body that is not JSON, or has no success or data field, is
                                // only printed and barList is kept.
                                JSONObject json =response.asJsonObject();
                                // Only a reply with success true replaces barList. Otherwise the
                                // previous list stays on screen. The cards are drawn for the
                                // selected mode.
                                if(json.getBoolean("success")){
                                    barList = json.getJSONArray("data");

                                    modeChanged(current);
                                } else {
                                    Toast.makeText(getContext(), "error", Toast.LENGTH_LONG).show();
                                }

                            } catch (BridgeException e1) {
                                e1.printStackTrace();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // After both branches, so the loader also hides after errors and failed
                        // parses.
                        loader.setVisibility(View.GONE);
                    }
                });
    }
    /**
     * Builds a geo URI with the coordinates as position and query, e.g. 35.7 and 51.4 give
     * geo:35.7,51.4?q=35.7,51.4, and opens it with ACTION_VIEW. With no app to handle it,
     * startActivity throws ActivityNotFoundException.
     */
    private void shareLocation(double latitude, double longitude){
        String geoUri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude;
        Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
        startActivity(intent);
    }
}
