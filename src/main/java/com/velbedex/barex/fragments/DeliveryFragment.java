/*
 * Shows a driver's deliveries in two modes, put and get, each loaded from its own JSON endpoint
 * through one Volley queue and drawn as CardBuilder cards into the same RecyclerView. modeChanged
 * is the single entry point: it records the mode in current and starts getData or getDatadone.
 * Their responses store the array in barList or barListt and redraw only if the mode still
 * matches. Search text, the radio buttons, the track-all button and an OK return from BarActivity
 * all call modeChanged again, so every change fetches from the server instead of filtering stored
 * data. Tracked ref_ids are kept in PrefManager and set each card's tracking flag.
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
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixvotra.card_master.CardBuilder;
import com.ixvotra.card_master.listiner.OnClickListiner;
import com.ixvotra.card_master.models.BaseCard;
import com.ixvotra.card_master.models.ColorBoxCard;
import com.velbedex.barex.R;
import com.velbedex.barex.activites.BarActivity;
import com.velbedex.barex.libs.AppHelper;
import com.velbedex.barex.libs.PrefManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryFragment extends Fragment {

    /**
     * Shows lqty, the adapter's item count after each redraw.
     */
    TextView listqty;
    int lqty;
    ProgressBar loader;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView mRecyclerView;
    RecyclerView mRecyclerVieww;
    /**
     * Last data array from the put endpoint. It is set to null when a reload starts while a
     * builder exists, and setTrackingForAll reads it.
     */
    JSONArray barList;
    /**
     * Last data array from the get endpoint, drawn by setupGetList.
     */
    JSONArray barListt;
    /**
     * Selected mode, "put" or "get"; the response handlers compare against it before drawing.
     */
    String current;
    boolean isTracking = false;
    PrefManager prefManager;
    SearchView searchView;
    RequestQueue requestQueue;

    /**
     * Replaced on every redraw and cleared before each load, so old cards vanish while a request
     * is in flight.
     */
    CardBuilder mcardBuilder;

    private String mParam1;
    private String mParam2;


    /**
     * The framework recreates fragments through this no-argument constructor; newInstance is the
     * way to pass arguments.
     */
    public DeliveryFragment() {

    }

    /**
     * Stores both strings in the arguments bundle so they survive recreation; onCreate reads them
     * back into mParam1 and mParam2.
     */
    public static DeliveryFragment newInstance(String param1, String param2) {
        DeliveryFragment fragment = new DeliveryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Created here rather than in onCreateView because modeChanged, called from onCreateView,
        // needs it to read the driver id. Every load goes through the one request queue.
        prefManager = new PrefManager(getContext());
        requestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers still on their way are dropped, and the queue's threads end with the fragment.
        AppHelper.releaseQueue(requestQueue);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_delivery, container, false);

        SegmentedGroup segmentedGroup = v.findViewById(R.id.segmented2);
        segmentedGroup.setTintColor(getResources().getColor(R.color.color2), getResources().getColor(R.color.color1));

        loader = v.findViewById(R.id.loader);
        // Hidden at the start; only getData2 and getDatadone2 show and hide it.
        loader.setVisibility(View.GONE);
        listqty = v.findViewById(R.id.listqty);

        setUpRadioButtons(v);

        // Starts in put mode and fetches that list at once.
        current = "put";
        modeChanged("put");

        Button btn = v.findViewById(R.id.trackAll);


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always takes the put list, barList, whichever mode is shown, then reloads the
                // current mode so the cards redraw with their tracking flag.
                setTrackingForAll();
                modeChanged(current);
            }
        });

        return v;
    }

    /**
     * Replaces the stored tracked set with exactly the ref_ids in barList, so ids missing from the
     * current put list are dropped. A row without ref_id is skipped with a logged stack trace, and
     * the rest are still added.
     */
    private void setTrackingForAll() {
        prefManager.clearBarList();
        for (int i = 0; i < barList.length(); i++) {
            try {
                JSONObject json = barList.getJSONObject(i);
                prefManager.addToBarList(json.getString("ref_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        isTracking = false;
    }


    /**
     * Also finds the recycler views and the search view that the list builders read later, so it
     * must run before any load draws.
     */
    private void setUpRadioButtons(View v) {
        RadioButton putbtn = v.findViewById(R.id.mode_put);
        RadioButton getbtn = v.findViewById(R.id.mode_get);

        mRecyclerView = v.findViewById(R.id.list_recycleview);
        mRecyclerVieww = v.findViewById(R.id.list2_recycleview);

        searchView = v.findViewById(R.id.search_view);
        // A submit and every keystroke both fetch the current mode again; the filter is applied
        // while the cards are built, against searchView.getQuery().
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                modeChanged(current);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                modeChanged(current);
                // Returning false lets the SearchView carry out its default handling of the
                // change.
                return false;
            }
        });

        putbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                // The listener also fires for the button being unchecked; the isChecked test keeps
                // only the newly selected mode, so one switch starts one load.
                if (btn.isChecked()) {
                    modeChanged("put");
                }
            }
        });
        getbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                if (btn.isChecked()) {
                    modeChanged("get");
                }
            }
        });
    }

    private void modeChanged(String cur_mode) {
        current = cur_mode;

        // Any mode other than "put" loads the get list.
        if (cur_mode == "put") {
            getData();
        } else {
            getDatadone();
        }
    }

    /**
     * Draws barListt as get-mode cards. The old cards are cleared first.
     */
    private void setupGetList() {

        if (mcardBuilder != null) {
            mcardBuilder.clearElements();
        }

        // With no get data held, for example before the first answer or while a reload is pending,
        // it stops after clearing and leaves the previous count text.
        if (barListt == null) {
            return;
        }

        mcardBuilder = new CardBuilder(getActivity(), mRecyclerView, 1);
        List<BaseCard> formItems2 = new ArrayList<>();

        for (int i = 0; i < barListt.length(); i++) {
            try {
                int cc = 6;
                JSONObject json = barListt.getJSONObject(i);
                // Card type starts at 6 and becomes 4 for status 5. A non-numeric status throws
                // NumberFormatException, which this loop's JSONException catch does not take, so
                // the whole redraw ends in the caller's catch.
                if (Integer.parseInt(json.getString("status")) == 5) {
                    cc = 4;
                }
                // Keeps a row when the query appears in the name or address or is a prefix of
                // ref_id; e.g. query "12" matches ref_id "1205" but not "3120". An empty query
                // matches every row, because contains of an empty sequence is true.
                if (json.getString("customer_name").contains(searchView.getQuery())
                        || json.getString("ref_id").startsWith(searchView.getQuery().toString())
                        || json.getString("customer_addr").contains(searchView.getQuery())
                        || searchView.getQuery().equals("")) {
                    // Only status-5 rows get a click listener. E.g. status "5" gives a type-4 card
                    // that can be tapped, and status "3" gives a type-6 card that cannot open
                    // BarActivity.
                    if (Integer.parseInt(json.getString("status")) == 5) {
                        formItems2.add(ColorBoxCard.createInstance(cc)
                                .setTitle(json.getString("customer_name"))
                                .setSerial(json.getString("ref_id"))
                                .setTracking(barIsTracking(json.getString("ref_id")))
                                .setValue(json.getString("customer_addr"))
                                .setBgColor(Color.parseColor("#ae1172"))
                                .setOnClickListiner(new OnClickListiner() {
                                    @Override
                                    public void onItemClicked(BaseCard card, View v) throws JSONException {
                                        // Reads the fields from the json captured for this row, so
                                        // each card opens BarActivity with its own data; a missing
                                        // key throws JSONException out of onItemClicked.
                                        Intent i = new Intent(getContext(), BarActivity.class);
                                        i.putExtra("id", json.getString("ref_id"));
                                        i.putExtra("name", json.getString("customer_name"));
                                        i.putExtra("phone", json.getString("customer_phone"));
                                        i.putExtra("cell", json.getString("customer_cell"));
                                        i.putExtra("addr", json.getString("customer_addr"));
                                        i.putExtra("lat", json.getString("lat"));
                                        i.putExtra("lang", json.getString("lang"));
                                        i.putExtra("karfarma", json.getString("user"));
                                        i.putExtra("service", json.getString("service"));
                                        i.putExtra("payment", json.getString("payment"));
                                        i.putExtra("price", json.getString("price"));
                                        i.putExtra("zibal", json.getString("zibal"));

                                        // onActivityResult checks request code 1000 to reload the
                                        // list.
                                        startActivityForResult(i, 1000);
                                    }
                                }));
                    } else {
                        formItems2.add(ColorBoxCard.createInstance(cc)
                                .setTitle(json.getString("customer_name"))
                                .setSerial(json.getString("ref_id"))
                                .setTracking(barIsTracking(json.getString("ref_id")))
                                .setValue(json.getString("customer_addr"))
                                .setBgColor(Color.parseColor("#ae1172")));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mcardBuilder.addFormElements(formItems2);
        // Counts what the adapter holds after adding, not barListt.length(); e.g. 10 rows with 3
        // matching the query show 3.
        lqty  = mRecyclerView.getAdapter().getItemCount();
        listqty.setText("تعداد رکوردهای موجود: " + lqty + " عدد ");
    }

    /**
     * Draws barList as put-mode cards in the same way as setupGetList, except that every matching
     * row can be tapped and carries its sort value.
     */
    private void fillPutList() {

        if (mcardBuilder != null) {
            mcardBuilder.clearElements();
        }
        if (barList == null) {
            return;
        }

        mcardBuilder = new CardBuilder(getActivity(), mRecyclerView, 1);
        List<BaseCard> formItems = new ArrayList<>();

        for (int i = 0; i < barList.length(); i++) {
            try {
                // Type 4 by default and 1 for status 4; e.g. status "4" gives type 1, and status
                // "2" gives type 4.
                int cc = 4;
                JSONObject json = barList.getJSONObject(i);
                if (Integer.parseInt(json.getString("status")) == 4) {
                    cc = 1;
                } 
                if (json.getString("customer_name").contains(searchView.getQuery())
                        || json.getString("ref_id").startsWith(searchView.getQuery().toString())
                        || json.getString("customer_addr").contains(searchView.getQuery())
                        || searchView.getQuery().equals("")) {
                    // A row without a sort key throws JSONException here and is left out of the
                    // list.
                    formItems.add(ColorBoxCard.createInstance(cc)
                            .setTitle(json.getString("customer_name"))
                            .setSerial(json.getString("ref_id"))
                            .setSort(json.getString("sort"))
                            .setTracking(barIsTracking(json.getString("ref_id")))

                            .setValue(json.getString("customer_addr"))
                            .setBgColor(Color.parseColor("#ae1172"))
                            .setOnClickListiner(new OnClickListiner() {
                                @Override
                                public void onItemClicked(BaseCard card, View v) throws JSONException {
                                    Intent i = new Intent(getContext(), BarActivity.class);
                                    i.putExtra("id", json.getString("ref_id"));
                                    i.putExtra("name", json.getString("customer_name"));
                                    i.putExtra("phone", json.getString("customer_phone"));
                                    i.putExtra("cell", json.getString("customer_cell"));
                                    i.putExtra("addr", json.getString("customer_addr"));
                                    i.putExtra("lat", json.getString("lat"));
                                    i.putExtra("lang", json.getString("lang"));
                                    i.putExtra("karfarma", json.getString("user"));
                                    i.putExtra("service", json.getString("service"));
                                    i.putExtra("payment", json.getString("payment"));
                                    i.putExtra("price", json.getString("price"));
                                    i.putExtra("zibal", json.getString("zibal"));

                                    startActivityForResult(i, 1000);
                                }
                            }));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mcardBuilder.addFormElements(formItems);
        lqty  = mRecyclerView.getAdapter().getItemCount();
        listqty.setText("تعداد رکوردهای موجود: " + lqty + " عدد ");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // When BarActivity returns OK, the list of the selected mode is reloaded.
        // mcardBuilder exists here because a card was tapped to get here.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {

            mcardBuilder.clearElements();
            modeChanged(current);
        }
    }

    /**
     * Scans the stored set with equals, so an empty set gives false.
     */
    private Boolean barIsTracking(String id) {
        Set<String> ss = prefManager.getBarList();
        for(String s : ss) {
            if(s.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the cards and drops barList before fetching the put list, so the screen empties at
     * once. barList is set to null only when a builder exists, that is, after a first draw.
     */
    public void getData() {

        if (mcardBuilder != null) {
            mcardBuilder.clearElements();
            barList = null;
        }

        // Builds and queues the request on a worker thread. Volley delivers onResponse and
        // onErrorResponse back on the main thread, where the cards are drawn.
        final Runnable objrun = new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The body is {"user_id": driver id}; if put throws, the empty object is still
                    // sent.
                    jsonObject.put("user_id", prefManager.getDriverId());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String url = "https://tms.delivery.example/apiv2/putList";

                // With a non-null body, this constructor without a method argument sends a POST.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                        (url, jsonObject, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // When success is false, a toast is shown. A missing success
                                    // or data key throws and is only logged, and the cleared list
                                    // stays empty.
                                    Boolean success = response.getBoolean("success");
                                    if (success) {
                                        Log.d("TAG", "response: " + response);

                                        // The answer replaces barList whole, and setTrackingForAll
                                        // reads this same array later.
                                        barList = response.getJSONArray("data");
                                        // Drawn only while put mode is still selected.
                                        if (current == "put") {
                                            fillPutList();
                                        }
                                    } else {
                                        Toast.makeText(getContext(), "error", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network or HTTP error only shows a toast; the list stays empty
                                // until the next mode change or search.
                                Toast.makeText(getContext(), "ERROR", Toast.LENGTH_LONG).show();
                            }
                        });

                requestQueue.add(jsonObjectRequest);

                // Caching is switched off on the request and the queue's cache is emptied, both
                // after the request has been added.
                jsonObjectRequest.setShouldCache(false);
                requestQueue.getCache().clear();
            }
        };
        final Thread objth = new Thread(objrun);

        // The executor's only task is to start objth. shutdown still lets the submitted task run,
        // and then the executor's thread ends.
        ScheduledExecutorService tpe = Executors.newSingleThreadScheduledExecutor();
        Runnable task1 = new Runnable() {
            @Override
            public void run() {
                objth.start();
            }

        };
        tpe.submit(task1);
        tpe.shutdown();


    }

    /**
     * Loads the get list in the same way as getData and stores it in barListt, except that the
     * worker thread is started directly.
     */
    private void getDatadone() {
        if (mcardBuilder != null) {
            mcardBuilder.clearElements();
            barListt = null;
        }

        final Runnable objrun2 = new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject2 = new JSONObject();
                try {
                    jsonObject2.put("user_id", prefManager.getDriverId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

        String url2 = "https://tms.delivery.example/apiv2/getList";

        JsonObjectRequest jsonObjectRequest2 = new JsonObjectRequest
                (url2, jsonObject2, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response2) {
                        try {
                            Boolean success2 = response2.getBoolean("success");
                            if (success2) {
                                barListt = response2.getJSONArray("data");
                                Log.d("xxxxxxxx", "response: " + response2.toString());
                                // Drawn only while get mode is still selected.
                                if (current != "put") {
                                    setupGetList();
                                }
                            } else {
                                Toast.makeText(getContext(), "error", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getContext(), "ERROR", Toast.LENGTH_LONG).show();
                    }
                });

        requestQueue.add(jsonObjectRequest2);

        jsonObjectRequest2.setShouldCache(false);
        requestQueue.getCache().clear();
            }
        };
        final Thread objth2 = new Thread(objrun2);
        objth2.start();

    }

    /**
     * Loads the put list through Bridge, and stores the result in barList without drawing it.
     */
    private void getData2() {
        // Builds the body with single quotes and then turns every quote into a double quote (char
        // 34). E.g. driver id 7 gives {"user_id":"7"}, and any quote inside the id also becomes a
        // double quote.
        String params = "{";
        params += "'user_id':'"+prefManager.getDriverId()+"'";
        params = (params+"}").replace("\"", "'");
        params = params.replace("'", Character.toString((char)34));
        // Shows the loader; the callback hides it again on both the error and the success branch.
        loader.setVisibility(View.VISIBLE);

        final Runnable objrun = new Runnable() {
            @Override
            public void run() {}
        };


        // Sends a GET carrying the JSON string as its body. A failure arrives as the callback's e
        // argument, which is read but not shown to the user.
        Bridge.get("https://tms.delivery.example/apiv2/putList")
                .body(params)
                .throwIfNotSuccess()
                .request(new Callback() {
                    @Override
                    public void response(@NotNull Request request,
                                         @Nullable com.afollestad.bridge.Response response,
                                         @Nullable BridgeException e) {

                        if (e != null) {
                            e.reason();
                        } else {
                            Log.d("xxxxxxxx", "response: " + response.asString());
                            try {
                                final JSONObject json = response.asJsonObject();
                                if (json.getBoolean("success")) {
                                    barList = json.getJSONArray("data");
                                }
                            } catch (BridgeException e1) {
                                e1.printStackTrace();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        loader.setVisibility(View.GONE);
                    }
                });

        final Thread objth = new Thread(objrun);
        objth.start();

    }

    /**
     * Loads the get list through Bridge with the same body building as getData2, then stores
     * barListt and draws it at once without checking current.
     */
    private void getDatadone2() {
        String params = "{";
        params += "'user_id':'" + prefManager.getDriverId() + "'";
        params = (params + "}").replace("\"", "'");
        params = params.replace("'", Character.toString((char) 34));
        loader.setVisibility(View.VISIBLE);

        Bridge.get("https://tms.delivery.example/apiv2/getList")
                .body(params)
                .throwIfNotSuccess()
                .request(new Callback() {
                    @Override
                    public void response(@NotNull Request request,
                                         @Nullable com.afollestad.bridge.Response response,
                                         @Nullable BridgeException e) {

                        if (e != null) {
                            e.reason();
                        } else {
                            Log.d("xxxxxxxx", "response: " + response.asString());
                            try {
                                final JSONObject json = response.asJsonObject();
                                if (json.getBoolean("success")) {
                                    barListt = json.getJSONArray("data");
                                    setupGetList();
                                }
                            } catch (BridgeException e1) {
                                e1.printStackTrace();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        loader.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Opens any app that handles geo: URIs, passing the coordinates as both the location and the
     * query. E.g. 1.5 and 2.25 give geo:1.5,2.25?q=1.5,2.25. If no app handles the intent,
     * startActivity throws ActivityNotFoundException.
     */
    private void shareLocation(double latitude, double longitude) {
        String uri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }

}
