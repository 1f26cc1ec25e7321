/*
 * Shows the driver's entries fetched from the server as draggable colored cards, lets the driver
 * reorder them by drag, and posts the new order back. getData sends the driver id through the
 * Volley queue and stores the returned "data" array in barList. It then calls fillPutList, which
 * rebuilds the CardBuilder with one card per entry and resets intArray to 1..n. During a drag,
 * onMove swaps formItems and intArray in step; when the drag ends, sendSortToServer posts intArray
 * and schedules a fresh getData. Only the "put" mode loads data: choosing "get" just records the
 * mode, and search input reloads the list for the current mode.
 */
package com.velbedex.barex.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import com.afollestad.bridge.MultipartForm;
import com.afollestad.bridge.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixvotra.card_master.CardBuilder;
import com.ixvotra.card_master.models.BaseCard;
import com.ixvotra.card_master.models.ColorBoxCard;
import com.velbedex.barex.R;
import com.velbedex.barex.libs.AppHelper;
import com.velbedex.barex.libs.PrefManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SortFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SortFragment extends Fragment {
    /**
     * Hidden as soon as the view is created; no shown code makes it visible again.
     */
    ProgressBar loader;
    /**
     * Replaced with a new builder on every fillPutList call, and cleared at the start of getData
     * when one already exists.
     */
    CardBuilder mcardBuilder;
    /**
     * Cards in their shown order; onMove swaps entries here in step with intArray.
     */
    List<BaseCard> formItems;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView mRecyclerView;
    /**
     * Sort order sent to the server: slot i holds the 1-based original position of the card now
     * shown at index i. It has 100 slots, and grows when the list holds more entries.
     */
    int[] intArray = new int[100];
    /**
     * Holds "put" or "get" as set by modeChanged; setTrackingForAll and the search listener reload
     * with it.
     */
    String current;
    /**
     * The "data" array of the last successful load. getData resets it to null before fetching
     * again when cards already exist.
     */
    JSONArray barList;
    PrefManager prefManager;
    SearchView searchView;
    RequestQueue requestQueue;
    String[] addrs = new String[50];
    /**
     * Toggled by setTrackingForAll, which either stores every entry's ref_id in preferences or
     * leaves the stored list empty.
     */
    boolean isTracking=false;

    private String mParam1;
    private String mParam2;

    public SortFragment() {
        // Required empty public constructor
    }

    public static SortFragment newInstance(String param1, String param2) {
        SortFragment fragment = new SortFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the factory arguments into mParam1 and mParam2 when they were set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // onCreateView has not run yet, so mRecyclerView is still unset here. The helper that acts
        // on the shown list is the one attached in onCreateView.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        prefManager = new PrefManager(getContext());
        // Every load goes through the one request queue.
        requestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers still on their way are dropped, and the queue's threads end with the fragment;
        // a reload scheduled after a drag or a save then sends nothing.
        AppHelper.releaseQueue(requestQueue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sort, container, false);
        SegmentedGroup segmentedGroup = v.findViewById(R.id.segmented2);
        segmentedGroup.setTintColor(getResources().getColor(R.color.color2), getResources().getColor(R.color.color1));
        loader = v.findViewById(R.id.loader);
        loader.setVisibility(View.GONE);
        // Must come before the load and the touch helper below, because it assigns mRecyclerView
        // and searchView.
        setUpRadioButtons(v);
        current="put";
        // Starts the first load in the default "put" mode.
        modeChanged("put");
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        Button btn = v.findViewById(R.id.trackAll);
        btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Sends the current order at once, the same request that ending a drag sends.
                setSaveAll();
            }
        });

        return v;
    }

    private void setSaveAll() {
        sendSortToServer();
    }

    private void setTrackingForAll() {
        // The stored list is cleared on every call. Turning tracking off therefore leaves it
        // empty, and turning it on refills it from barList.
        prefManager.clearBarList();
        if(isTracking) {
            isTracking = false;
            modeChanged(current);
            return;
        }
        // Needs a loaded barList, because its length is read without a null check. An entry
        // without "ref_id" is skipped after its stack trace is printed.
        for (int i = 0; i < barList.length(); i+=1) {
            try {
                JSONObject json = barList.getJSONObject(i);
                prefManager.addToBarList(json.getString("ref_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        isTracking = true;
        modeChanged(current);
    }

    private void setUpRadioButtons(View v) {
        RadioButton putbtn = v.findViewById(R.id.mode_put);
        RadioButton getbtn = v.findViewById(R.id.mode_get);
        mRecyclerView = v.findViewById(R.id.list_recycleview);
        searchView = v.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting reloads and returns true to mark the submit as handled. A text change
                // also reloads but returns false, leaving the view's default handling in place.
                modeChanged(current);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                modeChanged(current);
                return false;
            }
        });

        putbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The listener also fires when the button is unchecked, so only the newly checked
                // button changes the mode.
                if (compoundButton.isChecked()) {
                    modeChanged("put");
                }
            }
        });

        getbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    modeChanged("get");
                }
            }
        });
    }

    private void modeChanged(String cur_mode) {
        current = cur_mode;
        // Compares references. This holds because every caller passes the literal "put" or "get",
        // or current, which only ever holds those interned literals.
        if (cur_mode == "put") {
            getData();
        }
    }

    private void setupGetList() {
        mcardBuilder.clearElements();
    }

    private void fillPutList() {
        // Nothing is shown until a load has succeeded.
        if (barList == null) return;
        mcardBuilder = new CardBuilder(getActivity(), mRecyclerView, 1);
        formItems = new ArrayList<>();
        int len = barList.length();
        // The array only grows. A list of 150 entries replaces the 100 slots with 150 new zeroed
        // ones, while a shorter list keeps the old length and leaves the trailing slots as they
        // were.
        if (len > intArray.length) intArray = new int[len];
        for (int i = 0; i < barList.length(); i+=1) {
            // Resets the order to the loaded one, so with three entries the first slots become 1,
            // 2 and 3.
            intArray[i] = i+1;
            try {
                JSONObject json = barList.getJSONObject(i);
                // Each card takes its title from "ref_id", its serial from "indx" and its value
                // from "customer_addr", all on the same fixed background color.
                formItems.add(ColorBoxCard.createInstance(3)
                        .setTitle(json.getString("ref_id"))
                        .setSerial(json.getString("indx"))
                        .setValue(json.getString("customer_addr"))
                        .setBgColor(Color.parseColor("#ae1172")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mcardBuilder.addFormElements(formItems);
    }

    /**
     * Results delivered here are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }


    /**
     * Returns true when the given id equals one of the ref_ids stored by setTrackingForAll,
     * scanning the stored set one element at a time.
     */
    private Boolean barIsTracking(String id) {
        Set<String> ss = prefManager.getBarList();
        for (String s : ss) {
            if (s.equals(id)) return true;
        }
        return false;
    }

    public void getData() {
        // Existing cards and data are dropped only when a builder exists, that is after at least
        // one fillPutList call.
        if (mcardBuilder != null) {
            mcardBuilder.clearElements();
            barList = null;
        }

        Runnable objrun = new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The request body holds only the driver id, under "user_id".
                    jsonObject.put("user_id", prefManager.getDriverId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String url = "https://api.freight.example/apiv2/getListsort";
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley calls this on the main thread. A "success" of true replaces
                        // barList and rebuilds the cards, false shows a toast, and a missing field
                        // only prints a stack trace.
                        try {
                            Boolean success = response.getBoolean("success");
                            if (success){
                                barList = response.getJSONArray("data");
                                fillPutList();
                            } else{
                                Toast.makeText(getContext(),"error",Toast.LENGTH_LONG).show();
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
                requestQueue.add(jsonObjectRequest);
                jsonObjectRequest.setShouldCache(false);
                // Clearing the queue's cache right after adding keeps later loads from reusing a
                // stored answer.
                requestQueue.getCache().clear();
            }
        };
        // The request is built on a plain thread that a single-thread executor starts. shutdown
        // lets that one task run and then ends the executor's thread.
        final Thread objth = new Thread(objrun);
        ScheduledExecutorService tpe = Executors.newSingleThreadScheduledExecutor();
        Runnable task1 = new Runnable() {
            public void run() {
                objth.start();
            }
        };
        tpe.submit(task1);
        tpe.shutdown();
    }
    private void getData2() {
        // The body is written with single quotes, which are then turned into double quotes; a
        // driver id of 7 gives {"user_id":"7"}. A successful answer fills barList and the cards
        // the same way getData does.
        String params = "{";
        params += "'user_id':'"+ prefManager.getDriverId()+"'";
        params  += "}";
        params = params.replace("\"","'");
        params = params.replace("'", Character.toString('"'));
        String url = "https://api.freight.example/apiv2/getListsort";

        Bridge.get(url)
                .body(params)
                .throwIfNotSuccess()
                .request(new Callback() {
                    // A failed request arrives as e; otherwise the body is logged and then parsed.
                    @Override public void response(@NotNull Request request, @Nullable com.afollestad.bridge.Response response, @Nullable BridgeException e) {
                        if (e != null) {
                            e.reason();
                        } else {
                            Log.d("xxxxxxxx", "response: " + response.asString());
                            try {
                                JSONObject json = response.asJsonObject();
                                if (json.getBoolean("success")){
                                    barList = json.getJSONArray("data");
                                    fillPutList();
                                }
                            } catch (BridgeException e1) {
                                e1.printStackTrace();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Sends every slot of intArray as "bar_id", including the unused trailing ones, together
     * with the driver id as "toz".
     */
    private void sendSortToServer() {
        JSONArray mJSONArray = new JSONArray();
        // With three entries loaded into a fresh array and the first card dragged to the end, the
        // body lists 2, 3, 1 followed by 97 zeros.
        for (int i: intArray) {
            mJSONArray.put(i);
        }

        try {
            MultipartForm form = new MultipartForm().add("bar_id", mJSONArray)
                    .add("toz", prefManager.getDriverId());
            Bridge
                    .post("https://api.freight.example/apiv2/setsort")
                    .body(form)
                    .request(new Callback() {
                        @Override
                        public void response(@NotNull Request request, @org.jetbrains.annotations.Nullable com.afollestad.bridge.Response response, @org.jetbrains.annotations.Nullable BridgeException e) {
                            // A toast shows the server's "msg" only when "error" is false. A null
                            // response is ignored.
                            if (response != null) {
                                try {
                                    JSONObject json = response.asJsonObject();
                                    if (!json.getBoolean("error")){
                                        Toast.makeText(getContext(),json.getString("msg"),Toast.LENGTH_LONG).show();
                                    }
                                } catch (BridgeException e1) {
                                    e1.printStackTrace();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                Log.d("xxxx", "response: " + response.asString());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reload runs 1300 ms after the post is sent, on the thread that called this method,
        // and does not wait for the answer.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                getData();
            }
        }, 1300);
    }

    /**
     * Posts one entry id with a mode value and the driver id, then reloads after 900 ms. The
     * answer is parsed, but nothing is done with it.
     */
    private void sendbartosort(int bar,int mode) {
        try {
            MultipartForm form = new MultipartForm().add("bar_id",bar)
                    .add("mode",mode)
                    .add("toz", prefManager.getDriverId());
            Bridge
                    .post("https://api.freight.example/apiv2/sortdrag")
                    .body(form)
                    .request(new Callback() {
                        @Override
                        public void response(@NotNull Request request, @org.jetbrains.annotations.Nullable com.afollestad.bridge.Response response, @org.jetbrains.annotations.Nullable BridgeException e) {
                            if (response != null) {
                                try {
                                    JSONObject json = response.asJsonObject();
                                    if (!json.getBoolean("error")){
                                    }
                                } catch (BridgeException e1) {
                                    e1.printStackTrace();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                getData();
            }
        }, 900);
    }

    /**
     * Posts two entry ids, bar and bar2, with the driver id, then reloads after 600 ms. As in
     * sendbartosort, the answer changes nothing here.
     */
    private void senddragsort(String bar,String bar2) {
        try {
            MultipartForm form = new MultipartForm().add("bar_id",bar)
                    .add("bar2_id",bar2)
                    .add("toz", prefManager.getDriverId());
            Bridge
                    .post("https://api.freight.example/apiv2/sorteddrag")
                    .body(form)
                    .request(new Callback() {
                        @Override
                        public void response(@NotNull Request request, @org.jetbrains.annotations.Nullable com.afollestad.bridge.Response response, @org.jetbrains.annotations.Nullable BridgeException e) {
                            if (response != null) {
                                try {
                                    JSONObject json = response.asJsonObject();
                                    if (!json.getBoolean("error")){
                                    }
                                } catch (BridgeException e1) {
                                    e1.printStackTrace();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                getData();
            }
        }, 600);
    }

    /**
     * Allows dragging up and down and gives no swipe directions. onMove keeps intArray in step
     * with the cards, and onSelectedChanged sends the order when a drag ends.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
        boolean isSwiped = false;
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Called for each card the dragged one passes, so a long drag is a chain of adjacent
            // swaps. With 1, 2, 3, moving the first card to the end swaps slots 0 and 1, then 1
            // and 2, leaving intArray as 2, 3, 1.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            Collections.swap(formItems, fromPosition, toPosition);
            recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
            int temp =intArray[toPosition];
            intArray[toPosition] = intArray[fromPosition];
            intArray[fromPosition] = temp;

            // Returning false means ItemTouchHelper does not call onMoved; the adapter has already
            // been told of the move above.
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            // Idle is reported when the touched card is released, so every finished drag, even one
            // that moved nothing, sends the whole order. isSwiped is reset after each idle report.
            switch (actionState) {
                case ItemTouchHelper.ACTION_STATE_IDLE:
                    if (isSwiped) {
                        Toast.makeText(getContext(), "Swiping is over", Toast.LENGTH_SHORT).show();
                    } else {
                        sendSortToServer();
                    }
                    isSwiped = false;
                    break;
                case ItemTouchHelper.ACTION_STATE_SWIPE:
                    isSwiped = true;
                    break;
                case ItemTouchHelper.ACTION_STATE_DRAG:
                    isSwiped = false;
                    break;
            }
        }
    };

    private void shareLocation(double latitude, double longitude) {
        // For latitude 1.5 and longitude 2.25 this gives "geo:1.5,2.25?q=1.5,2.25", which is
        // opened with ACTION_VIEW by whichever app handles geo links.
        String uri = "geo:"+latitude+","+longitude+"?q="+latitude+","+longitude;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
