/*
 * Shows a delivery's customer name, service, payment type and amount taken from intent extras, and
 * lets the driver confirm the delivery with a code. Tapping submit runs CheckPod, which posts the
 * bar id, driver id and the typed code to the checkPod endpoint and finishes with RESULT_OK when
 * the server answers error false. RegisterBar posts only the bar and driver ids to the registerBar
 * endpoint and handles a successful answer the same way.
 */
package com.velbedex.barex.activites;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.MultipartForm;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.velbedex.barex.R;
import com.velbedex.barex.libs.PrefManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeActivity extends AppCompatActivity {

    /**
     * These five fields come from the intent extras "id", "name", "price", "service" and
     * "payment", and are displayed without any formatting.
     */
    private String BAR_ID;
    private String Cname;
    private String Amount;
    private String Service;
    private String Payment;
    ProgressDialog dialog;
    PrefManager prefManager;

    TextView  CustomerName;
    TextView  Serv;
    TextView  pay;
    TextView  amount;
    TextView  chek;
    private EditText check;
    int rate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        prefManager = new PrefManager(this);
        Intent myIntent = getIntent();
        BAR_ID = myIntent.getStringExtra("id");
        Cname = myIntent.getStringExtra("name");
        Amount = myIntent.getStringExtra("price");
        Service = myIntent.getStringExtra("service");
        Payment = myIntent.getStringExtra("payment");
        CustomerName = findViewById(R.id.CRtext);
        CustomerName.setText(Cname);

        Serv = findViewById(R.id.CStext);
        Serv.setText(Service);

        pay = findViewById(R.id.CPtext);
        pay.setText(Payment);
        amount = findViewById(R.id.CAtext);
        // The amount is shown followed by a currency word. A missing "price" extra prints as
        // "null", because string concatenation renders null that way.
        amount.setText(Amount+" ریال " );

        Button submit_sign = findViewById(R.id.sign_submit);
        submit_sign.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                CheckPod();
            }
        });
    }
    private void showMsg(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Shows no dialog. A success answer finishes with RESULT_OK, and an error answer shows msg.
     * Parse failures are only printed. The outer catch covers only exceptions raised while the
     * form is built or the request is dispatched, not those inside the callback.
     */
    private void RegisterBar() {
        try {
            MultipartForm form = new MultipartForm()
                    .add("bar_id", BAR_ID)
                    .add("driver_id", prefManager.getDriverId());
            Bridge.post("https://tms.courier.example/apiv2/registerBar")
                    .body(form)
                    .request(new com.afollestad.bridge.Callback() {
                        @Override
                        public void response(@NotNull Request request, @Nullable Response response, @Nullable BridgeException e) {

                            if (response != null) {
                                try {
                                    JSONObject json = response.asJsonObject();
                                    if (!json.getBoolean("error")) {
                                        Intent intent = new Intent();
                                        setResult(RESULT_OK,intent);
                                        finish();
                                    }else{
                                        Toast.makeText(CodeActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();

                                    }
                                } catch (BridgeException e1) {
                                    e1.printStackTrace();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                // The raw body is logged after handling, on both success and error
                                // answers.
                                Log.d("xxxx", "response: " + response.asString());
                            }
                        }

                    });
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }
    }

    /**
     * Sends the entered code with the bar and driver ids. The request is asynchronous, so the
     * dialog stays up until the answer arrives, and closes at once only when the request cannot be
     * built.
     */
    private void CheckPod() {
        dialog = new ProgressDialog(this);
        // The code field is looked up again on every submit. Its Editable text is sent as pod.
        check=findViewById(R.id.Podcode);
        dialog.setMessage("در حال بررسی کد...");
        dialog.show();
        try {
        MultipartForm form = new MultipartForm()
                    .add("bar_id", BAR_ID)
                    .add("driver_id", prefManager.getDriverId())
                    .add("pod", check.getText());
        Bridge.post("https://tms.courier.example/apiv2/checkPod")
                    .body(form)
                    .request(new com.afollestad.bridge.Callback() {
                        @Override
                        public void response(@NotNull Request request, @Nullable Response response, @Nullable BridgeException e) {
                            // Dismissing first closes the dialog on every outcome, including a
                            // null response.
                            dialog.dismiss();

                            // A null response, as on a failed request, shows a generic message.
                            if (response != null) {
                                try {
                                    JSONObject json = response.asJsonObject();
                                    if (!json.getBoolean("error")) {
                                        Intent intent = new Intent();
                                        // On success the server's msg is shown before the screen
                                        // closes. On error the same msg is shown and the screen
                                        // stays open for another try.
                                        Toast.makeText(CodeActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                        setResult(RESULT_OK,intent);
                                        finish();
                                    }else{
                                        Toast.makeText(CodeActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();

                                    }
                                } catch (BridgeException e1) {
                                    e1.printStackTrace();
                                    showMsg("متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    showMsg("متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید");
                                }
                                // Logged after handling, so a finished activity still logs the
                                // body.
                                Log.d("xxxx", "response: " + response.asString());
                            }
                            else {
                                showMsg("متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید");
                            }
                        }

                    });
        }catch (Exception e){
            e.printStackTrace();
            dialog.dismiss();
        }
    }
}
