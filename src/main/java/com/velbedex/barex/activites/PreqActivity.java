/*
 * Shows a pickup request built from the launching Intent's extras and lets the driver open its
 * location in a map app, report the pickup to the server as done or failed, or open the
 * authorization screen. onCreate maps the extras into fields and views, and initAll attaches the
 * button handlers. The done and fail buttons post the "pid" value with the driver id and only show
 * the server's reply; they neither set a result nor close the screen. AuthActivity, started with
 * request code 1003, is the only child screen this class opens. Its RESULT_OK drops BAR_ID from
 * PrefManager's bar list, sets RESULT_OK for the caller and closes this screen.
 */
package com.velbedex.barex.activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.MultipartForm;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.velbedex.barex.R;
import com.velbedex.barex.libs.PrefManager;

import fr.quentinklein.slt.LocationTracker;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class PreqActivity extends AppCompatActivity {

    /**
     * Filled from the Intent in onCreate, with keys that differ from the field names: BAR_ID comes
     * from "qty", CName and Kuser both from "id", CPhone from "pid" and Zibal from "comment".
     * CPhone is the value the done and fail requests send as "pid".
     */
    String BAR_ID ,Pay ,Ser ,Kuser ,Zibal ,CName, CPhone, CTell, CAddr ,  CLang,CLat, Amount;
    TextView CustomerName,CustomerPhone,CustomerCell, CustomerAddr,amount,pay,zibal;
    TextView Karfarma;
    TextView BarID ;
    LocationTracker tracker;
    Context context;
    ImageView statusvw;
    Button mobBtn,phoneBtn,supBtn,trackBtn;
    Button mapnavi,smsBtn,podBtn;
    PrefManager prefManager;
    Animation StoryAnimation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar2);
        context = this;

        Intent myIntent = getIntent();
        // BAR_ID therefore holds the quantity. It is shown on the bar_id view, passed to
        // AuthActivity as "id" and removed from the bar list.
        BAR_ID = myIntent.getStringExtra("qty");
        CName = myIntent.getStringExtra("id");
        CPhone = myIntent.getStringExtra("pid");
        CAddr = myIntent.getStringExtra("addr");
        CLat = myIntent.getStringExtra("lat");
        CLang = myIntent.getStringExtra("lang");
        Kuser = myIntent.getStringExtra("id");
        Zibal = myIntent.getStringExtra("comment");

        BarID = findViewById(R.id.bar_id);
        CustomerName = findViewById(R.id.customer_name);
        CustomerPhone = findViewById(R.id.customer_phone);
        CustomerCell = findViewById(R.id.customer_cell);
        CustomerAddr = findViewById(R.id.customer_address);
        Karfarma = findViewById(R.id.karfarma);
        pay = findViewById(R.id.payment);
        amount = findViewById(R.id.amount);
        zibal = findViewById(R.id.zibal);


        // Surrounds the quantity with a fixed prefix and a unit word.
        BarID.setText("تعداد :  "+BAR_ID +" عدد ");
        CustomerName.setText(CName);
        CustomerPhone.setText(CPhone);
        CustomerCell.setText(CTell);
        CustomerAddr.setText(CAddr);
        Karfarma.setText(Kuser);
        // A missing "comment" extra shows as the text "null", since string concatenation turns a
        // null reference into that word.
        zibal.setText("توضیحات: "+ Zibal);


        statusvw = findViewById(R.id.status_light);
        StoryAnimation = AnimationUtils.loadAnimation(this, R.anim.status_anim);
        // prefManager is created before initAll so that it exists when the handlers run; the done
        // and fail handlers read the driver id through it.
        prefManager = new PrefManager(this);


        initAll();
        setStatus();
    }

    /**
     * Attaches handlers to the finish, map, cancel and auth buttons. Finish and cancel call the
     * server directly instead of opening a child screen.
     */
    private void initAll() {
        Button finbtn = findViewById(R.id.finish_btn);
        finbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendpreqdone();

            }
        });

        Button mapnavi = findViewById(R.id.mapnav);
        mapnavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the "lat" and "lang" extras must hold numeric text, because
                // Double.parseDouble throws NumberFormatException on other text and
                // NullPointerException on a missing extra, and nothing here catches either.
                double Lat = Double.parseDouble(CLat);
                double Lang = Double.parseDouble(CLang);
                // Only an exact latitude of 0 counts as "no location stored". Longitude is not
                // checked, so lat "0" with lang "51.4" still shows the message.
                if(Lat == 0)
                {
                    Toast toast = Toast.makeText(getApplicationContext(),"لوکیشنی برای این انبار ثبت نشده",Toast.LENGTH_LONG);
                    toast.show();
                }
                else {
                    // Locale.ENGLISH keeps '.' as the decimal separator and Latin digits whatever
                    // the device locale, so 35.7 and 51.4 become "geo:35.700000,51.400000" (%f
                    // prints six decimals). The ACTION_VIEW intent lets an installed map app open
                    // that point.
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f", Lat, Lang);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                }

            }
        });

        // Unlike PickupActivity, cancelling here reports the failure straight to the server
        // through sendpreqfail rather than opening CancelActivity.
        Button cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendpreqfail();
            }
        });

        Button authBtn = findViewById(R.id.auth_btn);
        authBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult matches request code 1003 to close this screen once
                // authorization returns RESULT_OK.
                Intent intent = new Intent(PreqActivity.this, AuthActivity.class);
                intent.putExtra("id",BAR_ID);
                startActivityForResult(intent, 1003);
            }
        });
    }

    /**
     * Same linear scan as in PickupActivity, here keyed on the quantity held in BAR_ID; an empty
     * set gives false.
     */
    private boolean barIsTracking() {
        Set<String> bl =  prefManager.getBarList();
        Iterator<String> iter = bl.iterator();
        while(iter.hasNext()) {
            String s = iter.next();
            if(s.equals(BAR_ID))
                return true;
        }
        return false;
    }

    private void removeFromTracking() {
        prefManager.removeFromBarList(BAR_ID);
    }

    private void setStatus() {
    }

    /**
     * Only request code 1003 is started from this class. On RESULT_OK it removes BAR_ID from the
     * bar list, passes RESULT_OK up and closes. The 1001 and 1002 branches act the same way for
     * those codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if(resultCode == Activity.RESULT_OK)
            {
                removeFromTracking();
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        if (requestCode == 1002) {
            if(resultCode == Activity.RESULT_OK)
            {
                removeFromTracking();
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        if (requestCode == 1003) {
            if(resultCode == Activity.RESULT_OK)
            {
                removeFromTracking();
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Reports the pickup as done for the "pid" value and this driver. The reply's "msg" is shown
     * whether "error" is true or false. The screen is not closed and no result is set. No reply,
     * or a reply that is not the expected JSON, shows a generic message.
     */
    private void sendpreqdone() {


        try {
            MultipartForm params = new MultipartForm()

                    .add("pid", CPhone)
                    .add("driver_id", prefManager.getDriverId());

            // The post runs asynchronously, so the callback's toast can appear after the driver
            // has already pressed another button.
            Bridge.post("https://api.courier.example/apiv2/Pickupdone")
                    .body(params)
                    .request(new Callback() {
                        @Override public void response(@NotNull Request request, @Nullable Response response, @Nullable BridgeException e) {
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = response.asJsonObject();
                                    // getBoolean throws JSONException when "error" is missing or
                                    // not a boolean, which leads to the generic message.
                                    if(!jsonObject.getBoolean("error"))
                                    {

                                        Toast.makeText(PreqActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        Toast.makeText(PreqActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (BridgeException ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(PreqActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                                } catch (JSONException ex2) {
                                    ex2.printStackTrace();
                                    Toast.makeText(PreqActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                                }

                            }
                            else {
                                Toast.makeText(PreqActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

        } catch(Exception ex) {
            // Exceptions thrown while building or starting the request are only printed; the
            // driver sees no message.
            ex.printStackTrace();
        }
    }

    /**
     * Same exchange as sendpreqdone, with the same fields, against the fail endpoint. The server's
     * "msg", or the same generic message, is the only feedback.
     */
    private void sendpreqfail() {


        try {
            MultipartForm params = new MultipartForm()

                    .add("pid", CPhone)
                    .add("driver_id", prefManager.getDriverId());

            // Differs from sendpreqdone only in the endpoint path, so any change to the reply
            // handling has to be made in both copies.
            Bridge.post("https://api.courier.example/apiv2/Pickupfail")
                    .body(params)
                    .request(new Callback() {
                        @Override public void response(@NotNull Request request, @Nullable Response response, @Nullable BridgeException e) {
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = response.asJsonObject();
                                    if(!jsonObject.getBoolean("error"))
                                    {

                                        Toast.makeText(PreqActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        Toast.makeText(PreqActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (BridgeException ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(PreqActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                                } catch (JSONException ex2) {
                                    ex2.printStackTrace();
                                    Toast.makeText(PreqActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                                }

                            }
                            else {
                                Toast.makeText(PreqActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

        } catch(Exception ex) {
            // As in sendpreqdone, a failure to build or start the request is printed only.
            ex.printStackTrace();
        }
    }


}
