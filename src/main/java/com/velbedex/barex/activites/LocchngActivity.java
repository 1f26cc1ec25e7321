/*
 * Shows the customer address from the "addr" extra and loads a map page for the bar id in a
 * WebView with JavaScript and DOM storage enabled and caching turned off. The submit button
 * finishes the activity with RESULT_OK without sending anything. CheckPod posts the bar id, driver
 * id and the text of a Podcode field to the checkPod endpoint, and shows the server's msg from the
 * answer.
 */
package com.velbedex.barex.activites;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

public class LocchngActivity extends AppCompatActivity {

    private String BAR_ID;
    private String CAddr;
    ProgressDialog dialog;
    PrefManager prefManager;
    TextView chek;
    WebView webview;
    TextView  CustomerName;
    TextView  Serv;
    TextView  pay;
    TextView  amount;

    private String Cname;
    private String Amount;
    private String Service;
    private String Payment;
    private EditText check;
    int rate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locchng);

        prefManager = new PrefManager(this);
        Intent myIntent = getIntent();
        BAR_ID = myIntent.getStringExtra("id");
        CAddr = myIntent.getStringExtra("addr");
        chek = findViewById(R.id.textView6);
        chek.setText(CAddr);
        webview = findViewById(R.id.locWebView);
        // Setting a WebViewClient keeps page navigation inside this WebView instead of handing
        // links to an external browser.
        webview.setWebViewClient(new MyWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true); // enable javascript
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setDomStorageEnabled(true);

        // LOAD_NO_CACHE makes each load fetch the map page from the network.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);


        // The bar id is appended directly to the path. A missing "id" extra produces a path ending
        // in "null".
        webview.loadUrl("https://tms.courier.example/bars/ViewMapchange/"+BAR_ID);

        Button submit_sign = findViewById(R.id.sign_submit);
        submit_sign.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK with an empty intent. No server call is made from this button.
                Intent intent = new Intent();
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
    private void showMsg(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    private void CheckPod() {
        dialog = new ProgressDialog(this);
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

                            if (response != null) {
                                try {
                                    JSONObject json = response.asJsonObject();
                                    if (!json.getBoolean("error")) {
                                        Intent intent = new Intent();
                                        Toast.makeText(LocchngActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                        setResult(RESULT_OK,intent);
                                        finish();
                                    }else{
                                        Toast.makeText(LocchngActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();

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
        }catch (Exception e){
            e.printStackTrace();
        }
        // The dialog is dismissed as soon as the asynchronous request is queued, not when the
        // answer arrives. The callback never touches the dialog.
        dialog.dismiss();
    }
    /**
     * Overrides only onPageStarted, with an empty body. Every other behaviour comes from
     * WebViewClient.
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

    }
}
