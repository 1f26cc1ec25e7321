/*
 * Collects a customer signature and a rating for one shipment and uploads both, with the shipment
 * id and the driver id, to the server. onCreate reads the "id" extra and wires the clear button,
 * the rating group and the submit button. Submit requires a drawn signature and a chosen rating
 * before it calls RegisterBar. RegisterBar scales the signature, writes it as a JPEG in the app's
 * files directory and posts it as a multipart form. A reply with "error" false returns RESULT_OK
 * to the caller; for PickupActivity, which starts this with request code 1001, that closes the
 * shipment.
 */
package com.velbedex.barex.activites;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Callback;
import com.afollestad.bridge.MultipartForm;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.velbedex.barex.R;
import com.velbedex.barex.libs.PrefManager;
import com.kyanogen.signatureview.SignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends AppCompatActivity {

    private String BAR_ID;
    SignatureView signatureView;
    PrefManager prefManager;
    /**
     * Position of the selected rating button, or -1 until the user picks one; submit refuses to
     * send while it is negative.
     */
    int rate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        prefManager = new PrefManager(this);

        rate = -1;
        signatureView = findViewById(R.id.signature_view);
        RadioRealButtonGroup group = findViewById(R.id.sign_rate_options);



        BAR_ID = getIntent().getStringExtra("id");

        Button clear_sign = findViewById(R.id.sign_clear);
        clear_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signatureView.clearCanvas();
            }
        });

        group.setOnClickedButtonListener(new RadioRealButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(RadioRealButton button, int position) {
                // position is the index within the group, so the first option is 0. That is why
                // -1, not 0, marks "no choice yet".
                rate = position;
            }
        });

        Button submit_sign = findViewById(R.id.sign_submit);
        submit_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order, so with neither a signature nor a rating only the
                // signature prompt appears.
                if(signatureView.isBitmapEmpty())
                {
                    showMsg("لطفا امضای خود را وارد کنید");
                }
                else if (rate < 0) {
                    showMsg("لطفا رفتار راکب را ارزیابی کنید");
                }
                else {
                    RegisterBar();
                }

            }
        });
    }

    private void showMsg(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fits the longer side to 400 pixels and divides the other side by the same ratio. For
     * example, 1200x600 gives ratio 3 and becomes 400x200, and 300x900 gives ratio 2.25 and
     * becomes 133x400, with 133.3 truncated by the int cast. A square becomes 400x400, and bitmaps
     * smaller than 400 are scaled up by the same rule.
     */
    private Bitmap scaleBitmap(Bitmap bm)
    {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int maxWidth = 400;
        int maxHeight = 400;
        Log.v("Pictures", "Width and height are " + width + "--" + height);

        if (width > height) {
            // landscape
            float ratio = (float) width / maxWidth;
            width = maxWidth;
            height = (int)(height / ratio);
        } else if (height > width) {
            // portrait
            float ratio = (float) height / maxHeight;
            height = maxHeight;
            width = (int)(width / ratio);
        } else {
            // square
            height = maxHeight;
            width = maxWidth;
        }

        Log.v("Pictures", "after scaling Width and height are " + width + "--" + height);
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    private void RegisterBar() {
        // The fixed name means each submit overwrites the signature file left by the previous one
        // in getFilesDir().
        File path = getFilesDir();

        File imageFile = new File(path,"sign.jpg");
        Bitmap bitmap = signatureView.getSignatureBitmap();
        bitmap = scaleBitmap(bitmap);
        try {
            OutputStream os = new FileOutputStream(imageFile);
            // JPEG quality 15 out of 100 gives heavy compression. The stream is flushed and closed
            // before the form is built, so the file is fully written when it is attached.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 15, os);
            os.flush();
            os.close();
            // rate is sent as the group index and BAR_ID as received in the "id" extra.
            MultipartForm params = new MultipartForm()
                    .add("bar_id", BAR_ID)
                    .add("rate", rate)
                    .add("driver_id",prefManager.getDriverId())

                    .add("FileUpload", imageFile);
            Bridge.post("https://api.courier.example/apiv2/registerBar")
                    .body(params)
                    .request(new Callback() {
                        // When "error" is false, the result goes back to the caller and this
                        // screen closes. Otherwise the server's "msg" (a generic message when the
                        // request fails or the reply is not JSON) is shown and the user can submit
                        // again.
                        @Override public void response(@NotNull Request request, @Nullable Response response, @Nullable BridgeException e) {
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = response.asJsonObject();
                                    if(!jsonObject.getBoolean("error"))
                                    {
                                        Intent returnIntent = new Intent();
                                        setResult(Activity.RESULT_OK,returnIntent);
                                        finish();
                                    }
                                    else {
                                        Toast.makeText(SignActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (BridgeException ex) {
                                    ex.printStackTrace();
                                    showMsg("متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید");
                                } catch (JSONException ex2) {
                                    ex2.printStackTrace();
                                    showMsg("متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید");
                                }
                                Log.d("xxxx", "response: "+response.asString());
                            }
                            else {
                                showMsg("متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید");
                            }
                        }
                    });
        } catch(Exception ex) {
            // Failures while writing the file or starting the request are logged only and show no
            // toast.
            Log.e(getClass().getSimpleName(), "Error writing bitmap", ex);
        }
    }

}
