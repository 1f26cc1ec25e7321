/*
 * Sends a report for one bar to the server: a reason taken from the tag of the checked radio
 * button, a free-text note and any images picked in Belvedere's image stream, all posted as one
 * multipart form. onCreate reads the bar id from the launching intent, wires the radio buttons to
 * setToz, the attachment icon to the picker popup and the send icon to sendDataToServer. The
 * picker calls back into onMediaSelected and onMediaDeselected, which update the static selection
 * collections and then the count badge through refreshUi. A reply whose error flag is false
 * returns RESULT_OK to the caller and closes the screen; other outcomes show a toast and leave it
 * open.
 */
package com.velbedex.barex.activites;

import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.MultipartForm;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.velbedex.barex.R;
import com.velbedex.barex.libs.PrefManager;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import zendesk.belvedere.BelvedereUi;
import zendesk.belvedere.ImageStream;
import zendesk.belvedere.MediaResult;

public class AuthActivity extends AppCompatActivity implements ImageStream.Listener  {

    private static final String TAG = "App Log";
    /**
     * Value sent as the reason when no radio button has been clicked; setToz replaces it with the
     * tag of the checked button.
     */
    String reason = "احراز هویت";
    ArrayList<RadioButton> rb;
    PrefManager prefManager;
    private ImageStream imageStream;
    private EditText input;

    /**
     * Bar id from the launching intent's "id" extra, sent unchanged as bar_id; null if the extra
     * is absent.
     */
    private String BAR_ID;

    /**
     * Both collections are static, so selections outlive a recreation of this activity. onCreate
     * clears them when the screen is opened anew. mediaResults is the current selection, newest
     * first. extraResults keeps every item ever selected, without duplicates and in
     * first-insertion order, so deselected images are still offered in the picker.
     */
    static List<MediaResult> mediaResults = new ArrayList<>();
    static Collection<MediaResult> extraResults = new LinkedHashSet<>();

    /**
     * Shows how many images are in mediaResults; it starts at "0" and refreshUi rewrites it after
     * each selection change.
     */
    BadgeView badge;

    private ImageView selectAttachment;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        prefManager = new PrefManager(this);

        Intent myIntent = getIntent();
        BAR_ID = myIntent.getStringExtra("id");
        // Only a fresh start clears the selection; after a recreation savedInstanceState is
        // non-null, so the earlier picks stay.
        if (savedInstanceState == null) {
            mediaResults.clear();
            extraResults.clear();
        }

        input = findViewById(R.id.input);
        rb = new ArrayList<RadioButton>();
        rb.add(findViewById(R.id.rb1));
        rb.add(findViewById(R.id.rb2));

        // Both buttons share one handler that rescans the whole list, so only the checked state at
        // click time matters, not which button was clicked.
        for (final RadioButton r : rb ) {
            r.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setToz();
                }
            });
        }

        ImageView sendBtn = findViewById(R.id.send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 sendDataToServer();
            }
        });

        // Attaches the image stream to this activity; registering the activity as its listener
        // routes picker events into onMediaSelected and onMediaDeselected.
        imageStream = BelvedereUi.install(this);
        imageStream.addListener(this);


        selectAttachment = findViewById(R.id.attachment);
        badge = new BadgeView(this, selectAttachment);
        badge.setText("0");
        badge.show();
        selectAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker gets copies of both collections, so current picks show as selected
                // and earlier deselected ones as extra items; only this entry point forces full
                // screen.
                BelvedereUi.imageStream(AuthActivity.this)
                        .withCameraIntent()
                        .withSelectedItems(new ArrayList<>(mediaResults))
                        .withExtraItems(new ArrayList<>(extraResults))
                        .withFullScreenOnly(true)
                        .showPopup(AuthActivity.this);

            }
        });


    }

    /**
     * If no button is checked the previous reason stays; if several are checked, the last one in
     * list order wins. A checked button needs a non-null tag.
     */
    private void setToz() {
        for (RadioButton r : rb ) {
            if (r.isChecked()) {
               reason = r.getTag().toString();
            }
        }

        Log.d(TAG, "setToz: " + reason);
    }

    /**
     * The progress dialog is shown before the form is built, and the request callback dismisses it
     * on every path. Images are appended one by one under the repeated field name "FileUpload[]",
     * in mediaResults order, newest first.
     */
    private void sendDataToServer() {

        dialog = new ProgressDialog(this);
        dialog.setMessage("در حال ارسال عکس و اطلاعات ...");
        dialog.show();

        MultipartForm form = new MultipartForm()
                .add("bar_id", BAR_ID)
                .add("driver_id", prefManager.getDriverId())
                .add("reason", reason)
                .add("toz", input.getText());

        for (MediaResult r : mediaResults ) {
            File file;
            if (r == null) {
                continue;
            } else if (r.getFile() != null) {
                Log.d(TAG, "sendDataToServer: " + r.getFile().getPath());
                file = r.getFile();
                Log.d(TAG, "sendDataToServer: " + file.length());
                file = resizeMe(file);
                Log.d(TAG, "sendDataToServer: " + file.length());
            } else {
                String selectedFilePath = FilePath.getPath(this, r.getUri());
                file = new File(selectedFilePath);
            }
            Log.d(TAG, "sendDataToServer: " + file.getName());
            try {
                // An image that cannot be added is only logged and left out; the request still
                // goes out with the rest.
                form.add("FileUpload[]", file);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        Bridge.post("https://api.example/apiv2/authBar")
                .body(form)
                .request(new com.afollestad.bridge.Callback() {
                    @Override
                    public void response(@NotNull Request request, @Nullable Response response, @Nullable BridgeException e) {
                        try {
                            if (null != response) {
                                JSONObject json = response.asJsonObject();
                                // The server reports failure with error set to true and a text in
                                // "msg", which is shown as a toast while the screen stays open.
                                if (!json.getBoolean("error")) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    Toast.makeText(AuthActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(AuthActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_SHORT).show();
                            }
                        } catch (BridgeException e1) {
                            e1.printStackTrace();
                            Toast.makeText(AuthActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(AuthActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_SHORT).show();
                        }
                        // Runs on every path, so the dialog is also closed after a failure toast
                        // or a caught exception.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Images wider than 500 px are scaled to 500 px wide and written back over the same file as
     * JPEG at quality 50; narrower ones are returned untouched. Example: 2000x1500 gives
     * 1500*500/2000 = 375, so 500x375; multiplying first keeps the integer division exact enough.
     */
    private File resizeMe(File file) {
        Bitmap b = BitmapFactory.decodeFile( file.getPath() );
        int origWidth = b.getWidth();
        int origHeight = b.getHeight();
        final int destWidth = 500;
        if(origWidth >destWidth) {
            // keep the aspect ratio when scaling down to destWidth
            int destHeight = origHeight * destWidth / origWidth;
            Bitmap b2 = Bitmap.createScaledBitmap(b, destWidth, destHeight, false);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            b2.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
            // The output stream is only opened after compression has finished in memory, and it is
            // closed on leaving the block, also when the write fails.
            try (FileOutputStream fo = new FileOutputStream(file)) {
                fo.write(outStream.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file;
        }
        return file;
    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onMediaSelected(List<MediaResult> selectedMedia) {
        // New picks go to the front of the current selection, so sendDataToServer uploads the most
        // recent batch first.
        mediaResults.addAll(0, new ArrayList<MediaResult>(selectedMedia));
        extraResults.addAll(new ArrayList<MediaResult>(selectedMedia));
        refreshUi();
    }

    @Override
    public void onMediaDeselected(List<MediaResult> deselectedMedia) {
        // Only the current selection shrinks; extraResults keeps the items so the picker still
        // offers them.
        mediaResults.removeAll(new ArrayList<MediaResult>(deselectedMedia));
        refreshUi();
    }

    /**
     * Reads the media store's DATA column for the URI from the first row; calling loadInBackground
     * directly runs the query on the calling thread.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }


    /**
     * Reopens the picker if it has closed, so the user stays in it after each change, then sets
     * the badge to the selection count.
     */
    private void refreshUi() {
        if (!imageStream.isAttachmentsPopupVisible()) {
            showImageStream();
        }
        badge.setText(mediaResults.size()+"");
    }

    /**
     * Same popup as the attachment icon, but without the full-screen-only option.
     */
    private void showImageStream() {

        BelvedereUi.imageStream(AuthActivity.this)
                .withCameraIntent()
                .withSelectedItems(new ArrayList<>(mediaResults))
                .withExtraItems(new ArrayList<>(extraResults))
                .showPopup(AuthActivity.this);
    }



}
