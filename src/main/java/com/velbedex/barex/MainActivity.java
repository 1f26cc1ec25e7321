/*
 * Home screen of a driver app: it shows the driver's name and code, four stat figures fetched from
 * a rating endpoint, and a five-tab bottom bar whose tabs swap fragments into one container.
 * onCreate asks for location, phone and storage permissions, finds the stat views, builds the bar,
 * fills driver data from PrefManager, starts the stats request and starts LocationService. Both
 * rating methods write into the shared stat views from their callbacks once a reply arrives. Going
 * back to the first tab removes all fragments and fetches the stats again.
 */
package com.velbedex.barex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.MultipartForm;
import com.afollestad.bridge.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.velbedex.barex.fragments.DeliveryFragment;
import com.velbedex.barex.fragments.PickupFragment;
import com.velbedex.barex.fragments.SettingsFragment;
import com.velbedex.barex.fragments.SortFragment;
import com.velbedex.barex.fragments.SortslideFragment;
import com.velbedex.barex.libs.AppHelper;
import com.velbedex.barex.libs.PrefManager;
import com.velbedex.barex.location.LocationService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity  {

    private AHBottomNavigation bottomNavigation ;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private Fragment fragment;
    private double lat,lang ;
    Context ctx;
    TextView income,shift,delivery,failed;
    RequestQueue requestQueue;

    PrefManager prefManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The permissions are requested with request code 1 before super.onCreate and
        // setContentView; the call does not block, so the screen keeps building while the user
        // answers.
        ActivityCompat.requestPermissions(this,
                new String[]{
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.CALL_PHONE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        ctx=this;
        prefManager=new PrefManager(this);
        requestQueue = Volley.newRequestQueue(this);
        fragmentManager = getSupportFragmentManager();
        // The four stat views must be found before getRating runs, because its callback writes
        // into them.
        income=findViewById(R.id.income);
        shift=findViewById(R.id.shift);
        delivery=findViewById(R.id.delivery);
        failed=findViewById(R.id.failed);
        setupBottomNav();
        loadDriverData();
        getRating();
        // This runs on every creation of the activity; Android passes the intent to a service that
        // is already running instead of starting a second one.
        Intent locationService = new Intent(this, LocationService.class);
        startService(locationService);
    }

    /**
     * Drops the rating requests still queued and stops the queue's threads.
     */
    @Override
    protected void onDestroy() {
        AppHelper.releaseQueue(requestQueue);
        super.onDestroy();
    }

/**
 * Runs the Volley request from a new thread, started by a single-thread executor. Calling shutdown
 * right after submit still lets the submitted task run. Every call uses the screen's RequestQueue,
 * made in onCreate.
 */
public void getRating2(){
    Log.d("TAG", "response: "+"Start ");
    Runnable objrun = new Runnable(){

        @Override
        public void run() {

            // If put fails, the stack trace is printed and the request goes out with an empty body
            // object.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("driver_id", prefManager.getDriverId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("TAG", "response: "+"P2 ");
            String url = "https://tms.courier.example/apiv2/rating";


            // With a non-null body this Volley constructor sends a POST, and both listeners run on
            // the main thread, where views may be changed.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        public void onResponse(JSONObject response) {
                            try {
                                Log.d("TAG", "response: "+"P3 ");
                                Toast.makeText(MainActivity.this, "NOT error", Toast.LENGTH_LONG).show();

                                // getString throws on a missing key; the catch below prints it and
                                // leaves that view and the ones after it unchanged.
                                income.setText(response.getString("income")+"  تومان  ");
                                shift.setText(response.getString("shift"));
                                delivery.setText(response.getString("delivery"));
                                failed.setText(response.getString("failed"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }



                        }


                    }, new Response.ErrorListener() {

                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(MainActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                }
            });

            requestQueue.add(jsonObjectRequest);
            jsonObjectRequest.setShouldCache(false);
            // The cache cleared here belongs to the shared queue, so the cached entries of any
            // other request on it are dropped too.
            requestQueue.getCache().clear();

        }
    };
    // A fresh Thread is made on each call and is started only from task1, so it runs at most once.
    final Thread objth = new Thread(objrun);

    // The executor's single worker only calls objth.start; the request itself is built on objth.
    ScheduledExecutorService tpe =Executors.newSingleThreadScheduledExecutor();

    Runnable task1 = new Runnable()
    {

        public void run()
        {

            objth.start();



        }

    };

    tpe.submit(task1);
    tpe.shutdown();
    Log.d("TAG", "response: "+"P4 ");

   }

    /**
     * Posts driver_id as a multipart form and fills the four stat views from the JSON reply. A
     * null response shows a generic message. A missing key stops at that key, so later views keep
     * their old text.
     */
    private void getRating(){



        MultipartForm form = new MultipartForm()
                .add("driver_id",prefManager.getDriverId());
        // The request runs asynchronously; its callback gets the response, which may be null,
        // together with any BridgeException.
        Bridge.post("https://tms.courier.example/apiv2/rating")
                .body(form)
                .request(new com.afollestad.bridge.Callback() {
                    @Override
                    public void response(@NotNull Request request, @Nullable com.afollestad.bridge.Response response, @Nullable BridgeException e) {
                        if (response!=null) {

                            Log.d("TAG", "response: "+response.asString());
                            try {
                                // asJsonObject can throw BridgeException when the body cannot be
                                // read as a JSON object; both exception types are only printed.
                                JSONObject json = response.asJsonObject();
                                income.setText(json.getString("income")+"  تومان  ");
                                shift.setText(json.getString("shift"));
                                delivery.setText(json.getString("delivery"));
                                failed.setText(json.getString("failed"));

                            }catch (BridgeException e1){
                                e1.printStackTrace();
                            }catch (JSONException ee){
                                ee.printStackTrace();
                            }
                        }
                        else {
                            Toast.makeText(MainActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    private void loadDriverData(){

        CircleImageView driver_avatar=findViewById(R.id.driver_avatar);
        TextView driver_name=findViewById(R.id.driver_name);
        TextView driver_id=findViewById(R.id.driver_code);
        // With a stored id of 57 the code view reads TR-57.
        driver_name.setText(prefManager.getDriverName());
        driver_id.setText("TR-"+prefManager.getDriverId());

    }

    /**
     * Resolves a color resource to its ARGB value through ContextCompat, which also works on
     * platform versions without the themed getColor.
     */
    private int fetchColor(@ColorRes int color) {
        return ContextCompat.getColor(this, color);
    }

    private void setupBottomNav(){

       bottomNavigation = findViewById(R.id.bottom_navigation);


        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.menu_home, R.drawable.ic_dashboard, R.color.color1);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.menu_putget, R.drawable.ic_repeat, R.color.color1);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.menu_pickup, R.drawable.ic_location, R.color.color1);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.menu_inbox, R.drawable.ic_getup, R.color.color1);
        AHBottomNavigationItem item6 = new AHBottomNavigationItem(R.string.menu_sort, R.drawable.ic_swap, R.color.color1);


       //Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item5);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item6);

        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setForceTint(true);
      bottomNavigation.setColoredModeColors(fetchColor(R.color.color2), fetchColor(R.color.colorAccent));
        bottomNavigation.setTranslucentNavigationEnabled(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.SHOW_WHEN_ACTIVE);
        bottomNavigation.setColored(true);
        // This selects tab 0 before the listener is set, so it changes no fragment.
        bottomNavigation.setCurrentItem(0);
        bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"));



        // Set listeners
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                // Position 0 clears back to the dashboard and reloads stats; 1 to 4 each build a
                // new fragment. wasSelected is not checked, so if the bar reports a tab that is
                // already selected, its action runs again with a fresh instance.
                switch (position){
                    case 0:clearFragments();break;
                    case 1:showDelivery();break;
                    case 2:showPickup();break;
                    case 3:showSort();break;
                    case 4:showSort2();break;
                    default:break;

                }

                // True for every position, so each selection is accepted, including ones the
                // switch ignores.
                return true;
            }
        });





    }

    /**
     * All fragments share the tag web and the single fragment_container; replace removes whatever
     * sits in the container before adding pf, and add is used only while the manager holds no
     * fragments.
     */
    private void addFragment(Fragment pf){
        // add ChildFragment
        fragmentTransaction = fragmentManager.beginTransaction();

        // Set before replace or add so that the slide animations apply to this transaction's
        // change.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        // replace any previously added fragment to avoid duplications
        if (getSupportFragmentManager().getFragments().size() > 0)
            fragmentTransaction.replace(R.id.fragment_container, pf, "web");
        else
            fragmentTransaction.add(R.id.fragment_container, pf, "web");

        // commit is asynchronous, and it throws IllegalStateException if called after the
        // activity's state has been saved.
        fragmentTransaction.commit();
    }

    public void clearFragments() {

        // Each fragment is removed in its own commit; null entries in the list are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null)
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        // Back on the dashboard the stat figures are requested again, so they show the server's
        // latest values.
        getRating();
    }

    public  void showDelivery(){

        // Each show method builds a new instance with two empty arguments and hands it to
        // addFragment, which replaces whatever is shown.
        DeliveryFragment pf=DeliveryFragment.newInstance("","");
        addFragment(pf);
    }
    public  void showSort(){

        SortslideFragment pf=SortslideFragment.newInstance("","");
        addFragment(pf);
    }
    public  void showSort2(){

        SortFragment pf=SortFragment.newInstance("","");
        addFragment(pf);
    }
    public  void showPickup(){

        PickupFragment pf=PickupFragment.newInstance("","");
        addFragment(pf);
    }
    public  void showSetting(){
        SettingsFragment pf=new SettingsFragment();
        addFragment(pf);
    }




}
