/*
 * Shows the driver's pickup rows as a searchable card list below a map page in a WebView, and lets
 * the driver mark every loaded row as tracked. getData2 requests the rows for the driver id from
 * PrefManager. A reply whose success is true replaces barList, and modeChanged redraws from
 * barList, the mode held in current and the search query. In "put" mode one card is built per
 * matching row; any other mode clears the cards. Tracked rows are kept as a set of qty strings in
 * PrefManager, which barIsTracking reads for each card, and screens started with request code 1000
 * cause a reload when they return RESULT_OK.
 */
package com.velbedex.barex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.velbedex.barex.activites.PickupActivity;
import com.velbedex.barex.activites.PreqActivity;
import com.velbedex.barex.libs.PrefManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickupFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Rows from the last reply whose success was true; null until such a reply arrives.
     */
    JSONArray barList ;
    PrefManager prefManager ;

    /**
     * Changed only by the track-all button and never read from PrefManager, so each new fragment
     * starts with it false.
     */
    boolean isTracking=false;
    ProgressBar loader;
    /**
     * The selected mode, "put" or "get"; every redraw from search, tracking or a network reply
     * goes through modeChanged with this value.
     */
    String current ;
    /**
     * Replaced on each "put" redraw and null until the first one.
     */
    CardBuilder mcardBuilder ;
    RecyclerView mRecyclerView ;
    private String mParam1;
    private String mParam2;
    SearchView searchView;

    public PickupFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the arguments bundle, which survives recreation of the fragment;
     * onCreate reads them back.
     */
    public static PickupFragment newInstance(String param1, String param2) {
        PickupFragment fragment = new PickupFragment();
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
        // Created here so it exists before onCreateView, which reads the driver id from it for the
        // map page and the list request.
        prefManager =new PrefManager(getContext());
    }
    WebView webview;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_pickup, container, false);
        SegmentedGroup segmentedGroup = v.findViewById(R.id.segmented2);
        segmentedGroup.setTintColor(getResources().getColor(R.color.color2),getResources().getColor(R.color.color1));
        loader=v.findViewById(R.id.loader);
        // Hidden until getData2 starts a request.
        loader.setVisibility(View.GONE);
        // Looks up mRecyclerView and searchView, which every redraw reads, before the first
        // request is sent.
        setUpRadioButtons(v);
        webview = v.findViewById(R.id.myWebView);

        // Setting a WebViewClient keeps page navigation inside this WebView instead of passing it
        // to another app.
        webview.setWebViewClient(new MyWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);

        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE loads the map from the network each time instead of from the cache.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The map page is addressed by the same driver id that the list request sends.
        webview.loadUrl("https://tms.example/bars/ViewMap/"+prefManager.getDriverId());
        // Starts in "put" mode, so the first successful reply draws cards.
        current ="put";
        getData();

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
                // The pickup screen gets fixed extras. It shares request code 1000 with the card
                // screens, so RESULT_OK from either one reloads the list.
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
     * Toggles tracking for every loaded row. The stored set is cleared first on both paths.
     * Turning off leaves the set empty and redraws every card as untracked; turning on refills the
     * set and redraws. If no list has loaded, the set is still cleared and isTracking stays false.
     * Example: with rows whose qty is "A1" and "B2", the first press stores {"A1","B2"} and the
     * second press empties the set.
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
                // Rows are tracked by "qty", as the cards and PreqActivity read them. A row without
                // it is skipped and the rest are still stored.
                prefManager.addToBarList(json.getString("qty"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        isTracking =true;
        modeChanged(current);

    }

    /**
     * Wires the search box and the two mode buttons. Each input ends in modeChanged, so the cards
     * are rebuilt for the current query and mode.
     */
    private void setUpRadioButtons(View v) {
        final RadioButton putbtn =v.findViewById(R.id.mode_put);
        RadioButton getbtn =v.findViewById(R.id.mode_get);
        mRecyclerView = v.findViewById(R.id.list_recycleview);
        searchView=v.findViewById(R.id.search_view);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting returns true to mark the event handled, and typing returns false.
                // Both redraw, so the list is rebuilt on every keystroke.
                modeChanged(current);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                modeChanged(current);
                return false;
            }
        });



        // The listener fires for both the button being checked and the one being unchecked. The
        // isChecked test lets only the newly selected button redraw, so one switch causes one
        // redraw.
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
     * Stores the mode before drawing, so later redraws reuse it. Any value other than "put",
     * including "get", goes to setupGetList.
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
     * The "get" mode shows no cards; it only empties the builder left by the last "put" redraw.
     */
    private void setupGetList() {
        // the builder only exists once a list has been filled
        if(mcardBuilder ==null )return ;
        mcardBuilder.clearElements();
    }
    /**
     * Rebuilds the whole list: each call binds a new CardBuilder to mRecyclerView and gives it one
     * card for each row that passes the search. A row missing one of the fields read here throws,
     * is printed, and is skipped, while the other rows are still drawn.
     */
    private void fillPutList() {
        if(barList ==null )return ;
        mcardBuilder = new CardBuilder(getActivity(), mRecyclerView, 1);
        final List<BaseCard> formItems = new ArrayList<>();
        for (int  i=0; i < barList.length(); i++) {
            try {
                 final JSONObject json = barList.getJSONObject(i);
                // A row is kept if its user or comment contains the query, or its qty starts with
                // it. An empty query keeps every row because contains("") is true.
                if(!json.getString("user").contains(searchView.getQuery()) && !json.getString("qty").startsWith(searchView.getQuery().toString())
                        && !json.getString("comment").contains(searchView.getQuery())) continue;
                // Each card shows user as title, qty as serial and comment as value, and is marked
                // tracked when its qty is in the stored set.
                formItems.add(ColorBoxCard.createInstance(1)
                                .setTitle(json.getString("user"))
                                .setSerial(json.getString("qty"))
                                .setTracking(barIsTracking(json.getString("qty")))
                                .setValue(json.getString("comment"))
                                .setBgColor(Color.parseColor("#ae1172"))
                                .setOnClickListiner(new OnClickListiner() {
                                    // The listener captures this row's json, so each card opens
                                    // PreqActivity with its own row. A field missing there throws
                                    // JSONException out of onItemClicked before any screen opens.
                                    @Override
                                    public void onItemClicked(BaseCard card, View view) throws JSONException {
                                        Intent intent = new Intent(getContext(), PreqActivity.class);
                                        intent.putExtra("id", json.getString("user"));
                                        intent.putExtra("pid", json.getString("pid"));
                                        intent.putExtra("comment", json.getString("comment"));
                                        intent.putExtra("qty", json.getString("qty"));
                                        intent.putExtra("addr", json.getString("wh_addr"));
                                        intent.putExtra("lat", json.getString("lat"));
                                        intent.putExtra("lang", json.getString("lang"));

                                        // Request code 1000 routes the result back to
                                        // onActivityResult.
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
        // Only RESULT_OK from a screen started with code 1000 reloads; any other result leaves the
        // list as it is.
        if (requestCode == 1000) {
            if(resultCode == Activity.RESULT_OK){
                getData();
            }
        }
    }

    /**
     * Scans the stored set for an exact, case-sensitive match; an empty set gives false. Example:
     * with {"A1"} stored, "A1" gives true and "a1" gives false.
     */
    private Boolean  barIsTracking(String s) {
        Set<String>  ss =prefManager.getBarList();
        for (String s1 :ss){
            if(s1.equals(s))
            return true;
        }
        return false;
    }
    /**
     * Public entry for reloading; it only delegates to getData2.
     */
    public void getData(){
        getData2();
    }
    private void getData2() {
        // Builds the body with single quotes, then turns every single quote into a double quote.
        // Example: driver id 42 gives {'user_id':'42'}, then {"user_id":"42"}. A double quote
        // already in the id first becomes a single quote, so it too ends as a double quote.
        String params="{";
        params+="'user_id':'"+prefManager.getDriverId() +"'";
        params +="}";
        params = params.replace("\"", "'");
        params = params.replace("'", Character.toString('"'));

        // Shown here and hidden at the end of the callback.
        loader.setVisibility(View.VISIBLE);
        // throwIfNotSuccess makes a non-success HTTP status arrive in the callback as e, which
        // takes the error branch with a toast.
        Bridge.get("https://tms.example/apiv2/PickupList")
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
                            // A body that is not JSON, or that lacks success or data, is only
                            // printed and leaves barList unchanged.
                            try {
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
                        // Runs after both branches, so the loader is hidden after an error, a
                        // reply without success, and a parse failure alike.
                        loader.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Opens the point in an app that handles geo URIs, with the coordinates as both position and
     * query. Example: 35.7 and 51.4 give geo:35.7,51.4?q=35.7,51.4. With no such app,
     * startActivity throws ActivityNotFoundException.
     */
    private void shareLocation(double latitude, double longitude){
        String geoUri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude;
        Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
        startActivity(intent);
    }

    public class MyWebViewClient extends WebViewClient {


        /**
         * Overridden with an empty body, so a page start triggers nothing here.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

    }
}
