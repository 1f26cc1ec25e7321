/*
 * Shows two server lists of cards, a "put" list and a sort list, and lets the user report cards
 * from them. The two radio buttons pick the mode, and the mode is kept in current. getData or
 * getDatasort then posts the driver id through the shared Volley queue. A successful answer stores
 * its "data" array in barList, and fillPutList or fillGetList rebuilds the cards in mRecyclerView.
 * A left swipe sends that card's ref_id to the sorted endpoint and removes the card at once. The
 * save button posts to sortres and reloads the put list 700 ms later. onCreate must build
 * prefManager and requestQueue before onCreateView starts the first load.
 */
package com.velbedex.barex.fragments;

import android.app.Activity;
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
import com.ixvotra.card_master.adapter.CardAdapter;
import com.ixvotra.card_master.models.BaseCard;
import com.ixvotra.card_master.models.ColorBoxCard;
import com.velbedex.barex.R;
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

public class SortslideFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static int bb =0;

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    CardBuilder mcardBuilder;
    /**
     * Cards built by the last fillPutList, in the same order as barList; onSwiped reads and
     * removes entries here by adapter position.
     */
    List<BaseCard> formItems;
    /**
     * Cards built by the last fillGetList; onSwiped uses this list whenever current is not "put".
     */
    List<BaseCard> formItems2;
    RecyclerView mRecyclerView;
    RecyclerView mRecyclerView2;
    /**
     * Entries from the last successful answer's "data" array. getData and getDatasort set it to
     * null when they clear cards, so a fill called before the new answer arrives returns without
     * doing anything.
     */
    JSONArray barList;
    Button reset;
    /**
     * Slot i holds i + 1 after a fill, so for 3 entries it ends with 1, 2, 3 in the first three
     * slots. Slots past barList's length keep their older values.
     */
    int[] intArray = new int[100];
    SearchView searchView;
    /**
     * The mode last passed to modeChanged. The network answers and onSwiped read it when they run,
     * not when the request was sent.
     */
    String current;
    PrefManager prefManager;
    boolean isTracking = false;
    ProgressBar loader;
    RequestQueue requestQueue;
    /**
     * Created once by the first fill and kept in later fills, so both lists share the one swipe
     * callback.
     */
    ItemTouchHelper itemTouchHelper;



    public SortslideFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the argument Bundle rather than in fields. The framework restores
     * that Bundle when it re-creates the fragment, and onCreate reads them back from there.
     */
    public static SortslideFragment newInstance(String param1, String param2) {
        SortslideFragment fragment = new SortslideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the empty constructor has no arguments, and both params then stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // getContext() is available here because onCreate runs after the fragment is attached.
        // Every load goes through the one request queue.
        prefManager = new PrefManager(getContext());
        requestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers still on their way are dropped, and the queue's threads end with the fragment;
        // a reload that the save button scheduled then sends nothing.
        AppHelper.releaseQueue(requestQueue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sortslide, container, false);

        // Tints the segmented group that holds the mode buttons, using color2 and color1 from the
        // app resources.
        SegmentedGroup segmentedGroup = v.findViewById(R.id.segmented2);
        segmentedGroup.setTintColor(getResources().getColor(R.color.color2),getResources().getColor(R.color.color1));
        loader = v.findViewById(R.id.loader);
        loader.setVisibility(View.GONE);

        // Must run before the first modeChanged. It assigns mRecyclerView and searchView, which
        // the fills and listeners use.
        setUpRadioButtons(v);
        // set radiobtn to put list initially
        current = "put";
        // Sets current to "put" and loads the put list when the view is created. The radio
        // buttons' listeners react only to later changes of the checked state.
        modeChanged("put");

        // reset and btn point to the same trackAll view. Only btn gets a click listener.
        reset = v.findViewById(R.id.trackAll);
        Button btn = v.findViewById(R.id.trackAll);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSaveAll();
            }
        });

        return v;
    }

    /**
     * A tap on trackAll ends here and posts the sort result through sendSortToServer.
     */
    private void setSaveAll() {
            sendSortToServer();
    }

    private void setTrackingForAll() {
        prefManager.clearBarList();
        if (isTracking) {
            isTracking = false;
            modeChanged(current);
        } else {
            for (int i = 0; i < barList.length(); i++) {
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
    }

    private void setUpRadioButtons(View v) {

        RadioButton putbtn = v.findViewById(R.id.mode_put);
        RadioButton getbtn = v.findViewById(R.id.mode_get);
        mRecyclerView = v.findViewById(R.id.list_recycleview);
        searchView = v.findViewById(R.id.search_view);

        // Each submitted query or text change reloads the list for the current mode by calling
        // modeChanged again. The whole list is fetched again on every keystroke.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                modeChanged(current);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                modeChanged(current);
                return false;
            }
        });

        // The callback also fires when a button is unchecked. The isChecked test keeps only the
        // button that became checked, so switching modes starts one load, not two.
        putbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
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

    /**
     * Records the mode first, so an answer that is already on its way sees the new mode and drops
     * itself.
     */
    private void modeChanged(String cur_mode) {
        current = cur_mode;
        // The literal "put", passed by onCreateView and the put button, loads the put list. "get",
        // or any other mode, loads the sort list.
        if(cur_mode == "put"){
            getData();
        }else{
            setupGetList();
        }
    }

    private void setupGetList() {
        getDatasort();
    }

    private void fillPutList() {
        // Fill formItems Array
        if (barList == null) {
            return;
        }
        // A new builder is bound to mRecyclerView on every fill, and the card list is rebuilt
        // from barList. The one swipe helper is attached once.
        mcardBuilder = new CardBuilder(getActivity(), mRecyclerView, 1);
        formItems = new ArrayList<>();
        if (itemTouchHelper == null) itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        // intArray grows when barList holds more entries than its slots.
        int cn = barList.length();
        if (cn > intArray.length) intArray = new int[cn];
        // A JSONException on one entry skips only that card, and later entries are still added.
        // For example, if entry 2 of 4 has no customer_addr, formItems ends with 3 cards. In that
        // case card positions no longer match barList indices.
        for (int i = 0; i < barList.length(); i++) {
            intArray[i] = i + 1;
            try {
                JSONObject json = barList.getJSONObject(i);
                formItems.add(ColorBoxCard.createInstance(5)
                        .setTitle(json.getString("ref_id"))
                        .setSerial(json.getString("indx"))
                        .setValue(json.getString("customer_addr"))
                        .setBgColor(Color.parseColor("#ae1172")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Hands the finished list to the builder, which shows it in mRecyclerView.
        mcardBuilder.addFormElements(formItems);
    }

    private void fillGetList() {
        // Fill formItems Array
        if (barList == null) {
            return;
        }
        // Same fill as the put list.
        mcardBuilder = new CardBuilder(getActivity(), mRecyclerView, 1);
        formItems2 = new ArrayList<>();
        if (itemTouchHelper == null) itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        int cn = barList.length();
        if (cn > intArray.length) intArray = new int[cn];
        for (int i = 0; i < barList.length(); i++) {
            intArray[i] = i + 1;
            try {
                JSONObject json = barList.getJSONObject(i);
                formItems2.add(ColorBoxCard.createInstance(5)
                        .setTitle(json.getString("ref_id"))
                        .setSerial(json.getString("indx"))
                        .setValue(json.getString("customer_addr"))
                        .setBgColor(Color.parseColor("#ae1172")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mcardBuilder.addFormElements(formItems2);
    }

    /**
     * No drag directions and only LEFT swipes are enabled. onMove returns false, so cards cannot
     * be reordered.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // The position comes from the adapter. It must match the index in formItems or
            // formItems2, which holds as long as every entry built a card.
            int position = viewHolder.getAdapterPosition();
            // The swiped card's title, its ref_id, becomes the bar_id sent to the server. The
            // position is read from the list that is on screen.
            String barId = (current == "put" ? formItems : formItems2).get(position).getTitle();

            if (direction == ItemTouchHelper.LEFT) {
                // Called before the card is removed. The post runs in the background, so the card
                // leaves the list whether or not the server accepts it. Example: swiping position
                // 2 of 5 sends the third card's ref_id. Both lists then drop index 2 and keep 4
                // cards, with the later ones shifted down by one.
                senddriverstatus(barId, position);
                // The reported card leaves the list on screen.
                (current == "put" ? formItems : formItems2).remove(position);
                ((CardAdapter) mRecyclerView.getAdapter()).getDataset().remove(position);
                // notifyItemRemoved animates only the removed row, not a full redraw. The
                // adapter's count has already dropped by one, as it must.
                mRecyclerView.getAdapter().notifyItemRemoved(position);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A finished activity started with request code 1000 reloads the put list. If the mode is
        // no longer "put" when the answer comes back, the answer is dropped.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            getData();
        }
    }

    private Boolean barIsTracking(String id) {
        Set<String> ss = prefManager.getBarList();
        for (String s : ss) {
            if (s.equals(id)) return true;
        }
        return false;
    }

    /**
     * Clears the cards and forgets barList only when a builder exists. On the first load
     * mcardBuilder is still null, and there is nothing to clear.
     */
    public void getData() {
        if (mcardBuilder != null) {
            mcardBuilder.clearElements();
            barList = null;
        }

        // Builds a JSON body {"user_id": driver id}. A failed put is only logged, and the request
        // then goes out with an empty object.
        Runnable objrun = new Runnable() {
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user_id", prefManager.getDriverId());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String url = "https://api.courier.example/apiv2/putListsort";
                // With a non-null JSON body, Volley's JsonObjectRequest uses POST, so the user id
                // travels in the request body.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Boolean success = response.getBoolean("success");
                                    if (success) {
                                        // The response must hold a boolean "success" and, when
                                        // true, a "data" array. A missing key or a non-boolean
                                        // value ends up in the catch, and the list stays empty.
                                        // A put list that answers after the mode changed is dropped.
                                        if (current != "put") return;
                                        barList = response.getJSONArray("data");
                                        fillPutList();
                                    }else {
                                        // A "success" of false shows a plain "error" toast and
                                        // leaves the list empty.
                                        Toast.makeText(getContext(),"error", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network or HTTP failures show "ERROR". A missing answer and a
                                // bad status look the same to the user.
                                Toast.makeText(getContext(),"ERROR",Toast.LENGTH_LONG).show();
                            }
                        }
                );

                // Volley delivers onResponse and onErrorResponse on the main thread, so fillPutList
                // and the toasts run on the UI thread.
                requestQueue.add (jsonObjectRequest);
                jsonObjectRequest.setShouldCache(false);
                requestQueue.getCache().clear();
            }
        };

        // A single-thread executor starts a new thread, and that thread builds and queues the
        // request. shutdown() right after submit lets the already submitted task finish, and then
        // the executor's thread ends.
        Thread objth = new Thread(objrun);
        ScheduledExecutorService  tpe = Executors.newSingleThreadScheduledExecutor();
        Runnable task1 = new Runnable() {
            public void run() {
                objth.start();
            }
        };
        tpe.submit(task1);
        tpe.shutdown();
    }
    private void getData3() {
        String params = "{";
        params += "'user_id':'" + prefManager.getDriverId() + "'";
        params += "}";
        params = params.replace("\"", "'");
        params = params.replace("'", Character.toString((char) 34));
        loader.setVisibility( View.VISIBLE);
        Bridge.get("https://api.courier.example/apiv2/putListsort")
                .body(params)
                .throwIfNotSuccess()
                .request(new Callback() {
                    @Override
                    public void response(@NotNull Request request, @Nullable com.afollestad.bridge.Response response, @Nullable BridgeException e) {
                        if (e != null) {
                            e.reason();
                        } else {
                            try {
                                JSONObject json = response.asJsonObject();
                                if (json.getBoolean("success")) {
                                    barList = json.getJSONArray("data");
                                    fillPutList();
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
     * Same flow as getData, posting to getListsort instead. A successful answer fills the list
     * through fillGetList, and only while current is not "put".
     */
    public void getDatasort() {
        if (mcardBuilder != null) {
            mcardBuilder.clearElements();
            barList = null;
        }

        Runnable objrun = new Runnable() {
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user_id", prefManager.getDriverId());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String url = "https://api.courier.example/apiv2/getListsort";
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A missing "success" key or a missing "data" array is caught
                                    // below and only logged, which leaves the cards empty.
                                    Boolean success = response.getBoolean("success");
                                    if (success) {
                                        // A sort list that answers after the mode changed is dropped.
                                        if (current == "put") return;
                                        barList = response.getJSONArray("data");
                                        fillGetList();
                                    }else {
                                        Toast.makeText(getContext(),"error", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getContext(),"ERROR",Toast.LENGTH_LONG).show();
                            }
                        }
                );

                requestQueue.add (jsonObjectRequest);
                jsonObjectRequest.setShouldCache(false);
                requestQueue.getCache().clear();
            }
        };

        Thread objth = new Thread(objrun);
        ScheduledExecutorService  tpe = Executors.newSingleThreadScheduledExecutor();
        Runnable task1 = new Runnable() {
            public void run() {
                objth.start();
            }
        };
        tpe.submit(task1);
        tpe.shutdown();
    }
    private void getDatasort2() {
        String params = "{";
        params += "'user_id':'" + prefManager.getDriverId() + "'";
        params += "}";
        params = params.replace("\"", "'");
        params = params.replace("'", Character.toString((char) 34));
        loader.setVisibility( View.VISIBLE);
        Bridge.get("https://api.courier.example/apiv2/getListsort")
                .body(params)
                .throwIfNotSuccess()
                .request(new Callback() {
                    @Override
                    public void response(@NotNull Request request, @Nullable com.afollestad.bridge.Response response, @Nullable BridgeException e) {
                        if (e != null) {
                            e.reason();
                        } else {
                            Log.d("xxxxxxxx", "response: "+response.asString());
                            try {
                                JSONObject json = response.asJsonObject();
                                if (json.getBoolean("success")) {
                                    barList = json.getJSONArray("data");
                                    fillGetList();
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
     * bar_id is the constant 1, and toz is the driver id parsed as an int. A driver id that is not
     * a number throws NumberFormatException, and the outer catch logs it. Nothing is posted then,
     * but the reload below is still scheduled.
     */
    private void sendSortToServer() {
        try {
            MultipartForm form = new MultipartForm()
                    .add("bar_id", 1)
                    .add("toz", Integer.valueOf(prefManager.getDriverId()));


            Bridge.post("https://api.courier.example/apiv2/sortres")
                    .body(form)
                    .request(new Callback() {
                        @Override
                        public void response(@NotNull Request request, @org.jetbrains.annotations.Nullable com.afollestad.bridge.Response response, @org.jetbrains.annotations.Nullable BridgeException e) {
                            // With a null response nothing is shown. The "msg" toast appears for
                            // both values of "error".
                            if (response != null) {
                                try {
                                    JSONObject json = response.asJsonObject();
                                    if (!json.getBoolean("error")) {
                                        Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (BridgeException e1) {
                                    e1.printStackTrace();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                Log.d("xxxx", "response: "+response.asString());
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

        // reload the list shortly after the sort result was sent
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 700);
    }

    /**
     * Posts the swiped card's ref_id as bar_id together with the driver id. Unlike
     * sendSortToServer, this triggers no reload.
     */
    private void senddriverstatus(String bar, int position) {

        try {
            // Integer.valueOf fails on a driver id that is not a number. The catch below only logs
            // it, so nothing is sent and no toast appears, although the card has already been
            // removed.
            MultipartForm form = new MultipartForm()
                    .add("bar_id", bar)
                    .add("toz", Integer.valueOf(prefManager.getDriverId()));
                    Log.d("TAG",bar);

            // Bridge's request(Callback) runs the post without blocking, so this method returns at
            // once and onSwiped goes on to remove the card.
            Bridge.post("https://api.courier.example/apiv2/sorted")
                    .body(form)
                    .request(new Callback() {
                        @Override
                        public void response(@NotNull Request request, @org.jetbrains.annotations.Nullable com.afollestad.bridge.Response response, @org.jetbrains.annotations.Nullable BridgeException e) {
                            // The server's msg is shown whether "error" is false or true; a
                            // request that got no answer shows "ERROR".
                            if (response != null) {
                                try {
                                    JSONObject json = response.asJsonObject();
                                    if (!json.getBoolean("error")) {
                                        Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (BridgeException e1) {
                                    e1.printStackTrace();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getContext(), "ERROR", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void shareLocation(double latitude , double longitude){
        // Create a Uri from an intent string. Use the result to create an Intent.
        String uri = "geo:"+latitude+","+longitude+"?q="+latitude+","+longitude;
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        startActivity(mapIntent);
    }




}
