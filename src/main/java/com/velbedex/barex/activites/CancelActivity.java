/*
 * Collects a cancellation for one bar id: a reason from five radio buttons, free text typed by the
 * driver, and optional photos picked through a Belvedere image stream, then posts them all as one
 * multipart form. Picked media live in two static collections that onMediaSelected and
 * onMediaDeselected update and that sendDataToServer reads when it builds the form. Items that
 * carry a local File are shrunk in place by resizeMe before upload, and the others are resolved to
 * a path from their Uri. When the server answers with error false, the activity finishes with
 * RESULT_OK.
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

public class CancelActivity extends AppCompatActivity implements ImageStream.Listener {

    private static final String TAG = "App Log";

    /**
     * Read from the "id" extra and sent as bar_id.
     */
    private String BAR_ID;
    /**
     * Static, so the selection outlives a recreation of this activity. onCreate clears it when the
     * screen is opened anew. New picks are prepended and deselected items are removed.
     */
    static List<MediaResult> mediaResults = new ArrayList<>();
    /**
     * Every item ever selected, kept even after it is deselected, because onMediaDeselected
     * removes items only from mediaResults. It is handed to the picker as extra items. The
     * LinkedHashSet keeps insertion order and holds an item equal to one already present only
     * once.
     */
    static Collection<MediaResult> extraResults = new LinkedHashSet<>();
    /**
     * Sent as-is when no radio button is clicked before sending. setToz replaces it with the tag
     * of the checked button.
     */
    String reason = "انصراف مشتری از دریافت";
    ArrayList<RadioButton> rb;
    ProgressDialog dialog;
    private EditText input;

    private ImageView selectAttachment;
    BadgeView badge;
    private ImageStream imageStream;
    PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel);

        prefManager = new PrefManager(this);
        Intent myIntent = getIntent();
        BAR_ID = myIntent.getStringExtra("id");
        if (savedInstanceState == null) {
            mediaResults.clear();
            extraResults.clear();
        }

        input = findViewById(R.id.input);

        rb = new ArrayList<RadioButton>();
        rb.add(findViewById(R.id.rb1));
        rb.add(findViewById(R.id.rb2));
        rb.add(findViewById(R.id.rb3));
        rb.add(findViewById(R.id.rb4));
        rb.add(findViewById(R.id.rb5));


        // Each click re-reads all five buttons, so reason always follows whichever one is checked
        // at that moment.
        for (RadioButton r : rb) {
            r.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setToz();
                }
            });
        }

        ImageView sendBtn = findViewById(R.id.send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataToServer();
            }
        });


        // The stream is bound to this activity, and registering the listener routes its select and
        // deselect events to the callbacks below.
        imageStream = BelvedereUi.install(this);
        imageStream.addListener(this);
        selectAttachment = findViewById(R.id.attachment);

        // Shows the number of items in mediaResults. refreshUi keeps it up to date after each
        // selection change.
        badge = new BadgeView(this, selectAttachment);
        badge.setText("0");
        badge.show();

        selectAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker gets copies of both collections, so its own changes reach the
                // activity only through the listener callbacks. This opening is full screen only,
                // unlike showImageStream.
                BelvedereUi.imageStream(CancelActivity.this)
                        .withCameraIntent()
                        .withSelectedItems(new ArrayList<>(mediaResults))
                        .withExtraItems(new ArrayList<>(extraResults))
                        .withFullScreenOnly(true)
                        .showPopup(CancelActivity.this);
            }
        });
    }

    /**
     * If more than one button reports checked, the last one in list order wins. Every button needs
     * a tag set in the layout, because getTag() is dereferenced.
     */
    private void setToz(){
        for (RadioButton r : rb) {
            if (r.isChecked()){
                reason = r.getTag().toString();
            }
        }
        Log.d(TAG, "setToz: "+ reason);
    }

    private void sendDataToServer() {
        // A new dialog is stored in the field on each call so that the asynchronous callback can
        // dismiss it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("در حال انتقال اطلاعات ...");
        dialog.show();
        MultipartForm form = new MultipartForm()
                .add("bar_id", BAR_ID)
                .add("driver_id", prefManager.getDriverId())
                .add("reason", reason)
                .add("toz", input.getText());
        // Newest picks come first, because onMediaSelected prepends them. Null entries are
        // skipped.
        for (MediaResult r:mediaResults) {
            if (r == null){
                continue;
            }
            File file;
            // Camera or local results with a File are resized before upload. Otherwise the path is
            // looked up from the Uri through FilePath.
            if (r.getFile() != null) {
                Log.d(TAG, "sendDataToServer: "+ r.getFile().getPath());
                file = r.getFile();
                Log.d(TAG, "sendDataToServer: "+file.length());
                file = resizeMe(file);
                Log.d(TAG, "sendDataToServer: "+file.length());
            } else {
                String selectedFilePath = FilePath.getPath(this, r.getUri());
                file = new File(selectedFilePath);
            }
            Log.d(TAG, "sendDataToServer: "+ file.getName());
            try {
                // Every file goes under the same array-style field name. An IOException is only
                // printed, and the loop moves on to the next item.
                form.add("FileUpload[]", file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bridge.post("https://tms.courier.example/apiv2/cancelBar")
                .body(form)
                .request(new com.afollestad.bridge.Callback() {
                    @Override
                    public void response(@NotNull Request request, @Nullable Response response, @Nullable BridgeException e) {

                        if (response != null) {
                            try {
                                JSONObject json = response.asJsonObject();
                                // error false: close the dialog, return RESULT_OK with an empty
                                // intent and finish. error true: show the server's msg and stay on
                                // this screen.
                                if (!json.getBoolean("error")) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    Toast.makeText(CancelActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (BridgeException e1) {
                                e1.printStackTrace();
                                Toast.makeText(CancelActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_SHORT).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Toast.makeText(CancelActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(CancelActivity.this, "متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید", Toast.LENGTH_SHORT).show();
                        }
                        // Also reached when response is null.
                        dialog.dismiss();
                    }

                });
    }

    /**
     * Scales only pictures wider than 300 pixels, keeping the aspect ratio. For example, 1200x900
     * gives destHeight = 900*300/1200 = 225, so the result is 300x225. Multiplying before dividing
     * means integer rounding happens once: 1000x333 gives 99900/1000 = 99. The result is written
     * over the same file as JPEG at quality 35, and the same File object is returned whether or
     * not it was resized.
     */
    private File resizeMe(File file) {
        Bitmap b = BitmapFactory.decodeFile(file.getPath());
        int origWidth = b.getWidth();
        int origHeight = b.getHeight();
        final int destWidth = 300;//or the width you need
        if(origWidth > destWidth){
            // picture is wider than we want it, we calculate its target height
            int destHeight = origHeight * destWidth / origWidth;
            // we create an scaled bitmap so it reduces the image, not just trim it
            Bitmap b2 = Bitmap.createScaledBitmap(b, destWidth, destHeight, false);
            // The compressed bytes are buffered in memory first, so the FileOutputStream truncates
            // the original only after compression has finished.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // compress to the format you want, JPEG, PNG...
            // 35 is the 0-100 quality percentage
            b2.compress(Bitmap.CompressFormat.JPEG, 35 ,outStream);
            // we save the file, at least until we have made use of it
            try (FileOutputStream fo = new FileOutputStream(file)) {
                fo.write(outStream.toByteArray());
                // the stream is closed on leaving the block, also when the write fails

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }


    /**
     * Required by ImageStream.Listener. Nothing happens when the picker opens or closes.
     */
    @Override
    public void onDismissed() {
    }

    @Override
    public void onVisible() {
    }

    @Override
    public void onMediaSelected(List<MediaResult> selected) {
        // New picks are inserted at index 0 of mediaResults and also recorded in extraResults.
        mediaResults.addAll(0, new ArrayList<>(selected));
        extraResults.addAll(new ArrayList<>(selected));
        refreshUi();

    }

    @Override
    public void onMediaDeselected(List<MediaResult> deselected) {
        // Only the selection shrinks. extraResults keeps these items so the picker still offers
        // them.
        mediaResults.removeAll(new ArrayList<>(deselected));
        refreshUi();
    }

    /**
     * Reads the MediaStore DATA column from the first row for the given Uri. loadInBackground runs
     * the query synchronously on the calling thread.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = new CursorLoader(this,
                contentUri, proj, null, null, null).loadInBackground();
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    private void refreshUi() {
        // Reopens the picker if its popup has closed, then sets the badge to the current selection
        // count.
        if (!imageStream.isAttachmentsPopupVisible()) showImageStream();
        badge.setText(mediaResults.size()+"");

    }

    /**
     * Same options as the attachment click handler except full-screen-only, so this popup may open
     * in its default layout.
     */
    private void showImageStream() {
        BelvedereUi.imageStream(CancelActivity.this)
                .withCameraIntent()
                .withSelectedItems(new ArrayList<>(mediaResults))
                .withExtraItems(new ArrayList<>(extraResults))
                .showPopup(CancelActivity.this);
    }
}
