/*
 * Shows one bar whose details arrive as intent extras and offers the driver actions on it: calling
 * the customer or support, opening the location in a map app, posting requests to the server, or
 * opening another screen for a result. LocchngActivity and CodeActivity are started with request
 * code 1001, CancelActivity with 1002 and AuthActivity with 1003. When any of them returns
 * RESULT_OK, onActivityResult removes the bar from the tracked set kept by PrefManager and closes
 * this screen with RESULT_OK as well. If the price extra is not exactly "0", the finish and
 * authentication buttons first show a payment reminder dialog. On opening, the customer's cell
 * number is copied to the clipboard.
 */
package com.velbedex.barex.activites;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.MultipartForm;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.velbedex.barex.R;
import com.velbedex.barex.libs.PrefManager;

import fr.quentinklein.slt.LocationTracker;

import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class BarActivity extends AppCompatActivity {

    Context context;
    /**
     * Labels filled once in onCreate from the extras; nothing updates them afterwards.
     */
    TextView BarID, CustomerName, CustomerPhone, CustomerCell, CustomerAddr, Karfarma, zibal, pay, amount;
    /**
     * Raw strings from the intent extras, null for any extra that is missing; initAll needs Amount
     * non-null, and the map button needs CLat and CLang to parse as numbers.
     */
    String BAR_ID, Kuser, CName, CPhone, CTell, CAddr, CLat, CLang, Ser, Pay, Amount, Zibal;
    PrefManager prefManager;
    LocationTracker tracker;
    ImageView statusvw;
    Animation StoryAnimation;
    Button supBtn, mobBtn, phoneBtn, trackBtn, podBtn, mapnavi, smsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar);
        context = this;

        Intent myIntent = getIntent(); // gets the previously created intent
        BAR_ID = myIntent.getStringExtra("id");
        CName = myIntent.getStringExtra("name");
        CPhone = myIntent.getStringExtra("phone");
        CTell = myIntent.getStringExtra("cell");
        CAddr = myIntent.getStringExtra("addr");
        CLat = myIntent.getStringExtra("lat");
        CLang = myIntent.getStringExtra("lang");
        Kuser = myIntent.getStringExtra("karfarma");
        Ser = myIntent.getStringExtra("service");
        Pay = myIntent.getStringExtra("payment");
        Amount = myIntent.getStringExtra("price");
        Zibal = myIntent.getStringExtra("zibal");

        BarID = findViewById(R.id.bar_id);
        CustomerName = findViewById(R.id.customer_name);
        CustomerPhone = findViewById(R.id.customer_phone);
        CustomerCell = findViewById(R.id.customer_cell);
        CustomerAddr = findViewById(R.id.customer_address);
        Karfarma = findViewById(R.id.karfarma);
        pay = findViewById(R.id.payment);
        amount = findViewById(R.id.amount);
        zibal = findViewById(R.id.zibal);

        // Values are shown as received; only the payment line, the price and the note get fixed
        // text around them.
        BarID.setText(BAR_ID);
        CustomerName.setText(CName);
        CustomerPhone.setText(CPhone);
        CustomerCell.setText(CTell);
        CustomerAddr.setText(CAddr);
        Karfarma.setText(Kuser);
        pay.setText(Pay +" - "+ Ser);
        amount.setText(Amount +" ریال ");
        zibal.setText("توضیحات: "+Zibal);
        statusvw = findViewById(R.id.status_light);
        StoryAnimation = AnimationUtils.loadAnimation(this, R.anim.status_anim);

        // Places the cell number on the clipboard under the label "cell" each time the screen is
        // created, replacing whatever was there.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("cell", CTell);
        clipboard.setPrimaryClip(clip);

        prefManager = new PrefManager(this);
        initAll();
        setStatus();
    }

    private void initAll(){


        // Opens the location change screen with the bar id and address; it shares request code
        // 1001 with finishing, so its RESULT_OK also closes this screen.
        Button locbtn=findViewById(R.id.mapnav2);
        locbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(BarActivity.this, LocchngActivity.class);
                myIntent.putExtra("id", BAR_ID);
                myIntent.putExtra("addr", CAddr);
                startActivityForResult(myIntent, 1001);
            }
        });


        Button finbtn=findViewById(R.id.finish_btn);
        // The test is on the text, not the number: only exactly "0" skips the reminder, so "0.0"
        // or "00" still shows it.
        if (!Amount.equals("0")) {
            finbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(BarActivity.this);
                    alert.setTitle("یادآوری دریافت وجه");
                    alert.setMessage("برای تحویل این محموله میبایست مبلغ " + Amount + " ریال دریافت کنید");
                    // Only the positive button continues to CodeActivity; closing the dialog any
                    // other way starts nothing.
                    alert.setPositiveButton("باشه!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent myIntent = new Intent(BarActivity.this, CodeActivity.class);
                            myIntent.putExtra("id", BAR_ID);
                            myIntent.putExtra("name", CName);
                            myIntent.putExtra("service", Ser);
                            myIntent.putExtra("payment", Pay);
                            myIntent.putExtra("price", Amount);
                            startActivityForResult(myIntent, 1001);
                        }
                    });
                    alert.show();
                }
            });
        } else {
            finbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(BarActivity.this, CodeActivity.class);
                    myIntent.putExtra("id", BAR_ID);
                    myIntent.putExtra("name", CName);
                    myIntent.putExtra("service", Ser);
                    myIntent.putExtra("payment", Pay);
                    myIntent.putExtra("price", Amount);
                    startActivityForResult(myIntent, 1001);
                }
            });
        }




        Button mapnavi = findViewById(R.id.mapnav);
        mapnavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are parsed on every click; a non-numeric extra throws
                // NumberFormatException here.
                double lat = Double.parseDouble(CLat);
                double lang = Double.parseDouble(CLang);
                // Only latitude is checked, so a latitude of 0 shows the no-location toast
                // whatever the longitude is.
                if (lat == 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), "لوکشینی برای این بسته ثبت نشده", Toast.LENGTH_LONG);
                    toast.show();
                } else {

                    // Locale.ENGLISH keeps '.' as the decimal separator; lat 35.7 and lang 51.4
                    // give "geo:35.700000,51.400000", since %f prints six decimals.
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f", lat, lang);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);

                }
            }
        });

        supBtn = findViewById(R.id.support_btn);
        supBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once instead of opening the dialer, so the CALL_PHONE
                // permission must be granted; the annotation only silences the lint check.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + "02100000000"));
                startActivity(callIntent);
            }
        });

        mobBtn = findViewById(R.id.mobile_btn);
        mobBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + CTell));
                startActivity(callIntent);
            }
        });

        phoneBtn = findViewById(R.id.phone_btn);

        phoneBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + CPhone));
                startActivity(callIntent);
            }
        });

        podBtn = findViewById(R.id.podbtn);

        podBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is hidden before the request so it cannot be pressed twice. A failed
                // request or a reply that is not JSON shows it again for another try.
                podBtn.setVisibility(View.GONE);
                Sendsmspod();
            }
        });



        // Cancelling uses its own request code, 1002, but onActivityResult handles it exactly like
        // the others.
        Button cancelBtn=findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(BarActivity.this, CancelActivity.class);
                myIntent.putExtra("id", BAR_ID);
                startActivityForResult(myIntent, 1002);
            }
        });

        Button authBtn=findViewById(R.id.auth_btn);
        // Same split on Amount as the finish button: a reminder first unless the price text is
        // exactly "0".
        if (!Amount.equals("0")) {
            authBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(BarActivity.this);
                    alert.setTitle("یادآوری دریافت وجه");
                    alert.setMessage("برای تحویل این محموله میبایست مبلغ "+Amount+" ریال دریافت کنید");
                    alert.setPositiveButton("باشه!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent myIntent = new Intent(BarActivity.this, AuthActivity.class);
                            myIntent.putExtra("id", BAR_ID);
                            startActivityForResult(myIntent, 1003);
                        }
                    });
                    alert.show();
                }
            });
        } else {
            authBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(BarActivity.this, AuthActivity.class);
                    myIntent.putExtra("id", BAR_ID);
                    startActivityForResult(myIntent, 1003);
                }
            });
        }
    }



    /**
     * Linear scan of the tracked set for an exact string match with BAR_ID; an empty set gives
     * false.
     */
    private boolean barIsTracking(){
        Set<String> ss = prefManager.getBarList();
        for (String s : ss){
            if(s.equals(BAR_ID)){
                return true;
            }
        }
        return false;
    }

    /**
     * Drops this bar from the set kept by PrefManager.
     */
    private void removeFromTracking(){
        prefManager.removeFromBarList(BAR_ID);
    }

    private void setStatus(){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1001)&&(resultCode == RESULT_OK)) {
            removeFromTracking();
            setResult(RESULT_OK);
            finish();
        }
        if ((requestCode == 1002)&&(resultCode == RESULT_OK)) {
            removeFromTracking();
            setResult(RESULT_OK);
            finish();
        }
        if ((requestCode == 1003)&&(resultCode == RESULT_OK)) {
            removeFromTracking();
            setResult(RESULT_OK);
            finish();
        }
    }



    /**
     * Posts the bar and driver ids. If error is false, it shows the server message and closes with
     * RESULT_OK without removing the bar from the tracked set. If error is true, it only shows the
     * message. A null response or a caught exception is only logged.
     */
    private void Sendsms(){
        try {
            MultipartForm form = new MultipartForm()
                    .add("bar_id", BAR_ID)
                    .add("driver_id", prefManager.getDriverId());
            Bridge.post("https://api.example/apiv2/bareTurah")
                    .body(form)
                    .request(new com.afollestad.bridge.Callback() {
                        @Override
                        public void response(@NotNull Request request, @Nullable Response response, @Nullable BridgeException e) {
                            try {
                                if (null != response) {
                                    JSONObject json = response.asJsonObject();
                                    if (!json.getBoolean("error")) {
                                        Intent intent = new Intent();
                                        Toast.makeText(BarActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                    else{
                                        Toast.makeText(BarActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                    }

                                }
                            } catch (BridgeException e1) {
                                e1.printStackTrace();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // The raw body is logged whether or not the JSON could be read.
                            if (null != response) {
                                Log.d("xxxx", "response: "+ response.asString());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as Sendsms against a different endpoint. On success this screen also closes with
     * RESULT_OK while the bar stays in the tracked set. A failed request or a reply that is not the
     * expected JSON shows a message and the POD button again.
     */
    private void Sendsmspod(){
        try {
            MultipartForm form = new MultipartForm()
                    .add("bar_id", BAR_ID)
                    .add("driver_id", prefManager.getDriverId());
            Bridge.post("https://api.example/apiv2/podtocustomer")
                    .body(form)
                    .request(new com.afollestad.bridge.Callback() {
                        @Override
                        public void response(@NotNull Request request, @Nullable Response response, @Nullable BridgeException e) {
                            try {
                                if (null != response) {
                                    JSONObject json = response.asJsonObject();
                                    if (!json.getBoolean("error")) {
                                        Intent intent = new Intent();
                                        Toast.makeText(BarActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                    else{
                                        Toast.makeText(BarActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                    }

                                }
                                else{
                                    // A null response is treated as a failed request: the driver
                                    // gets a generic message and the POD button comes back.
                                    Toast.makeText(BarActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                                    podBtn.setVisibility(View.VISIBLE);
                                }
                            } catch (BridgeException e1) {
                                e1.printStackTrace();
                                Toast.makeText(BarActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                                podBtn.setVisibility(View.VISIBLE);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Toast.makeText(BarActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_LONG).show();
                                podBtn.setVisibility(View.VISIBLE);
                            }
                            // Logged after handling, so it also runs when parsing threw and the
                            // button was shown again.
                            if (null != response) {
                                Log.d("xxxx", "response: "+ response.asString());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
