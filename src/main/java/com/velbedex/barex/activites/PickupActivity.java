/*
 * Shows one shipment's customer details, passed in by the launching Intent, and lets the driver
 * place calls, toggle tracking, upload a list of codes, or open the signing, cancelling or
 * authorizing screens. onCreate reads the extras and fills the views. initAll then wires the
 * buttons, and setStatus syncs the tracking label and status animation with PrefManager's bar
 * list. barIsTracking, removeFromTracking and setStatus all key on BAR_ID and share prefManager
 * and trackBtn. A child screen that reports RESULT_OK, or a successful code upload, makes this
 * screen set RESULT_OK for its own caller and close.
 */
package com.velbedex.barex.activites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.MultipartForm;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.velbedex.barex.R;
import com.velbedex.barex.libs.PrefManager;

import fr.quentinklein.slt.LocationTracker;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class PickupActivity extends AppCompatActivity {

    /**
     * Copied from the launching Intent's extras in onCreate; getStringExtra gives null for any key
     * the caller did not put. BAR_ID is the key checked against PrefManager's bar list and is
     * passed to each child screen as "id".
     */
    String CName, CPhone, CTell, CAddr, CLoc , BAR_ID;
    /**
     * barrlist holds free text that the send button reads; the other views only display the Intent
     * values.
     */
    TextView CustomerName,CustomerPhone,CustomerCell, CustomerAddr,BarID ,barrlist;
    LocationTracker tracker;
    Context context;
    ImageView statusvw;
    Button mobBtn,phoneBtn,supBtn,trackBtn,sendBtn;
    PrefManager prefManager;
    /**
     * Loaded from R.anim.status_anim and played on statusvw only while BAR_ID is in the bar list;
     * see setStatus.
     */
    Animation StoryAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup);
        context = this;

        Intent myIntent = getIntent();
        BAR_ID = myIntent.getStringExtra("id");
        CName = myIntent.getStringExtra("name");
        CPhone = myIntent.getStringExtra("phone");
        CTell = myIntent.getStringExtra("cell");
        CAddr = myIntent.getStringExtra("addr");
        CLoc = myIntent.getStringExtra("loc");

        BarID = findViewById(R.id.bar_id);
        CustomerName = findViewById(R.id.customer_name);
        CustomerPhone = findViewById(R.id.customer_phone);
        CustomerCell = findViewById(R.id.customer_cell);
        CustomerAddr = findViewById(R.id.customer_address);
        barrlist = findViewById(R.id.Listebarha);

        BarID.setText(BAR_ID);
        CustomerName.setText(CName);
        CustomerPhone.setText(CPhone);
        CustomerCell.setText(CTell);
        CustomerAddr.setText(CAddr);

        statusvw = findViewById(R.id.status_light);
        StoryAnimation = AnimationUtils.loadAnimation(this, R.anim.status_anim);
        // prefManager must exist before setStatus runs, because barIsTracking reads the bar list
        // through it.
        prefManager = new PrefManager(this);


        // initAll must run before setStatus, since it assigns trackBtn, which setStatus writes to.
        initAll();
        setStatus();
    }

    /**
     * Long toast, used for the generic failure message in the upload callback.
     */
    private void showMsg(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }
    /**
     * Posts the code list with this driver's id, and the callback runs when Bridge delivers the
     * reply. With "error" false the server's "msg" is shown, RESULT_OK is set and the screen
     * closes; with "error" true only "msg" is shown and the driver can send again. A body that is
     * not JSON, or that lacks "error" or "msg", shows the generic message, and a null response
     * shows nothing.
     */
    private void sendpickupdata(String data) {
        try {

            MultipartForm params = new MultipartForm()
                    .add("data", data)
                    .add("driver_id", prefManager.getDriverId());

            Bridge.post("https://api.courier.example/apiv2/recivebar")
                    .body(params)
                    .request(new Callback() {
                        @Override public void response(@NotNull Request request, @Nullable Response response, @Nullable BridgeException e) {
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = response.asJsonObject();
                                    // getBoolean throws JSONException when "error" is missing or
                                    // not a boolean, which lands in the second catch below.
                                    if(!jsonObject.getBoolean("error"))
                                    {
                                        Intent returnIntent = new Intent();
                                        setResult(Activity.RESULT_OK,returnIntent);

                                        Toast.makeText(PickupActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                    else {
                                        Toast.makeText(PickupActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (BridgeException ex) {
                                    ex.printStackTrace();
                                    showMsg("متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید");
                                } catch (JSONException ex2) {
                                    ex2.printStackTrace();
                                    showMsg("متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید");
                                }
                                // Runs after either branch, even after finish() was called,
                                // because finish only schedules the close and does not stop this
                                // method.
                                Log.d("xxxx", "response: " + response.asString());
                            }
                        }
                    });
        } catch(Exception ex) {
            // Failures while building or starting the request are only logged; the driver gets no
            // message.
            Log.e(getClass().getSimpleName(), "Error writing bitmap", ex);
        }
    }

    /**
     * Looks up each button and attaches its handler. The three child screens each get BAR_ID as
     * "id" and their own request code (1001 sign, 1002 cancel, 1003 auth), which onActivityResult
     * matches.
     */
    @SuppressLint("MissingPermission")
    private void initAll() {
        Button finbtn = findViewById(R.id.finish_btn);
        finbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PickupActivity.this, SignActivity.class);
                intent.putExtra("id",BAR_ID);
                startActivityForResult(intent, 1001);

            }
            });

        supBtn = findViewById(R.id.support_btn);
        supBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly and needs the CALL_PHONE permission at run
                // time; the annotation only silences the lint check.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+"02100000000"));
                startActivity(callIntent);
            }
        });
        mobBtn = findViewById(R.id.mobile_btn);
        mobBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // Uses the number from the "cell" extra, while phoneBtn below uses the "phone"
                // extra.
                callIntent.setData(Uri.parse("tel:"+CTell));
                startActivity(callIntent);
            }
        });

        phoneBtn = findViewById(R.id.phone_btn);
        phoneBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:"+CPhone));
                startActivity(callIntent);
            }
        });

        sendBtn = findViewById(R.id.datasend_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bars = barrlist.getText().toString();
                // Each line of the text becomes one item separated by ';', so "A1\nB2\nC3" is sent
                // as "A1;B2;C3". Empty text is sent as an empty string.
                bars = bars.replace("\n"   ,";");
                sendpickupdata(bars);
            }
        });

        trackBtn = findViewById(R.id.tracking_btn);
        trackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips whether BAR_ID is in the bar list, then refreshes the label and animation
                // so they match the new state.
                if(barIsTracking())
                {
                    removeFromTracking();
                }
                else {
                    prefManager.addToBarList(BAR_ID);
                }
                setStatus();
            }
        });


        Button cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PickupActivity.this, CancelActivity.class);
                intent.putExtra("id",BAR_ID);
                startActivityForResult(intent, 1002);

            }
        });

        Button authBtn = findViewById(R.id.auth_btn);
        authBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PickupActivity.this, AuthActivity.class);
                intent.putExtra("id",BAR_ID);
                startActivityForResult(intent, 1003);
            }
        });
    }

    /**
     * Linear scan with equals over the set PrefManager returns; an empty set gives false.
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

    /**
     * The label names the action the button will take next. reset() rewinds the animation so it
     * starts from the beginning each time tracking turns on, and cancel() stops it when tracking
     * is off.
     */
    private void setStatus() {
        if(barIsTracking())
        {
            trackBtn.setText("توقف رهگیری");
            StoryAnimation.reset();
            statusvw.startAnimation(StoryAnimation);
        }
        else
        {
            trackBtn.setText("شروع رهگیری");
            StoryAnimation.cancel();
        }
    }

    /**
     * The three child screens close this one the same way on RESULT_OK: BAR_ID leaves the bar
     * list, RESULT_OK goes to this screen's caller, then finish. Any other result, such as
     * RESULT_CANCELED when the user backs out, leaves this screen open and the tracking state
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) { // Signed Successfully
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
}
