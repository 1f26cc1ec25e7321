/*
 * Signs a driver in. After both EditTextEx fields pass checkForError, the username and password
 * are sent as a JSON body to the auth endpoint. A success answer stores the returned profile
 * through PrefManager and starts MainActivity on a cleared task, and every failure shows a toast,
 * with a fallback text when no message is available. The progress bar is shown when a request
 * starts and hidden when its callback ends.
 */
package com.velbedex.barex.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.bridge.Bridge;
import com.afollestad.bridge.BridgeException;
import com.afollestad.bridge.Request;
import com.afollestad.bridge.Response;
import com.velbedex.barex.MainActivity;
import com.velbedex.barex.R;
import com.velbedex.barex.form.EditTextEx;
import com.velbedex.barex.libs.PrefManager;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditTextEx username;
    EditTextEx password;
    PrefManager prefManager;
    ProgressBar loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefManager = new PrefManager(this);
        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        loader = findViewById(R.id.loader);

        Button signupBtn = findViewById(R.id.login_submit);
        signupBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                boolean isValidData = validateForm();
                if (isValidData){
                    startLoginProcess();
                }
            }
        });
    }

    private void startLoginProcess(){
        loader.setVisibility(View.VISIBLE);
        // build the JSON body with proper escaping of the user input
        JSONObject body = new JSONObject();
        // put fails only with a JSONException. In that case the exception is printed and the body
        // is sent without that key.
        try {
            body.put("username", String.valueOf(username.getText()));
            body.put("password", String.valueOf(password.getText()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String params = body.toString();
        // The JSON string travels as the body of a GET request. throwIfNotSuccess makes a
        // non-success HTTP status arrive as e instead of as a readable response.
        Bridge.get("https://tms.courier.example/apiv2/auth")
                .body(params)
                .throwIfNotSuccess()
                .request(new com.afollestad.bridge.Callback() {
                    @Override
                    public void response(@NotNull Request request, @Nullable Response response, @Nullable BridgeException e) {

                        // When e is set, the response is not read and the generic text is shown.
                        if (e != null) {
                            e.reason();
                            showError("");
                        }else{
                            Log.d("xxxxxxxx", "response: " + response.asString());
                            try {
                                JSONObject json = response.asJsonObject();
                                // success true: the profile is stored and MainActivity is started,
                                // then the server's msg is shown. Otherwise only msg is shown.
                                if (json.getBoolean("success")){
                                    startApplication(json.getJSONObject("profile"));
                                    showError(json.getString("msg"));

                                }else {
                                    showError(json.getString("msg"));

                                }
                            } catch (BridgeException e1) {
                                showError("");
                                e1.printStackTrace();
                            } catch (JSONException e1) {
                                showError("");
                                e1.printStackTrace();
                            }
                        }

                        // Runs after every branch, so the loader is always hidden once an answer
                        // or error arrives.
                        loader.setVisibility(View.INVISIBLE);
                    }

                });
    }

    private void showError(String msg){
        // An empty msg selects the generic fallback text, so callers pass "" when they have no
        // server message.
        Toast.makeText(this, msg.equals("")?"متاسفانه اشکالی بوجود آمد لطفا دوباره سعی کنید":msg, Toast.LENGTH_LONG).show();
    }

    /**
     * All nine profile values are read before setProfile runs. A single missing or mistyped key
     * throws a JSONException, so nothing is stored and MainActivity is not started. The exception
     * is only printed.
     */
    private void startApplication(JSONObject result){
        try {
            prefManager.setProfile(result.getInt("id"), result.getString("name"), result.getString("phone")
                    , result.getString("cell"), result.getString("avatar"), result.getString("created_at")
            , result.getString("score"), result.getString("delivery"), result.getString("rate"));
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TOP starts the main screen with any existing
            // MainActivity instance and the activities above it cleared from the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * checkForError returns true on an error. The username is checked first, and if it fails, the
     * password is not checked at all.
     */
    private boolean validateForm() {

        if(username.checkForError()){
            return false;
        }

        if(password.checkForError()){
            return false;
        }
        return true;
    }
}
