/*
 * The sign-in screen. The click handler checks both fields and the network, then login posts the
 * credentials with the device id. On Success, the listed string fields and JSON arrays from the
 * reply go into Mypreference, the operator table is replaced through DB, and Dashboard opens in
 * place of this screen. Every other outcome is reported through ShowSnackbar or left silent.
 */
package app.zendatec.recharge.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.DB;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.Utils.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen and the app's start. A successful login stores the session, balances and lists that
 * the other screens read from "Mypreference", fills the operator table and opens Dashboard.
 */
public class Login extends AppCompatActivity {
    EditText mobileField, passwordField;
    Button submitButton;
    RelativeLayout container;
    CustomLoader loader;
    SharedPreferences preferences;
    String mobileNumber, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        ReplaceFont.ReplaceDefaultFont(Login.this, "SERIF", "fonts/Arial Narrow.ttf");
        mobileField = findViewById(R.id.mobile);
        passwordField = findViewById(R.id.password);
        submitButton = findViewById(R.id.submit);
        container = findViewById(R.id.rl);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        // Browse_Plans reads the session from this same file.
        preferences = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(Login.this);
                mobileNumber = mobileField.getText().toString();
                password = passwordField.getText().toString();
                // Checks run in this order, so only the first problem is reported.
                if (mobileNumber.length() == 0)
                    ShowSnackbar("Please enter mobile number.");
                else if (password.length() == 0)
                    ShowSnackbar("Please enter password.");
                else if (Utils.isNetworkConnectedAvail(Login.this)) {
                    // The spinner is shown here, before the request, and cancelled in both
                    // callbacks of login.
                    loader.show();
                    login();
                } else
                    ShowSnackbar("No Internet Connection.");
            }
        });
    }

    /**
     * Relies on mobileNumber and password having been set by the click handler just before.
     */
    private void login() {
        JSONObject parent = new JSONObject();
        JSONObject child = new JSONObject();
        try {
            child.put("mobileNumber", mobileNumber);
            child.put("password", password);
            // The device's ANDROID_ID is sent along with the credentials.
            child.put("deviceId", Utils.getDeviceID(this));
            parent.put("Multi", child);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No Authentication header is sent here; the authoKey that later requests send is stored
        // from this reply.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.Login))
                .addJSONObjectBody(parent)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply without Multi, or with a status other than Success or Fail,
                            // leaves the form as it was.
                            if (response.has("Multi")) {
                                JSONObject child = response.getJSONObject("Multi");
                                String status = child.getString("response");
                                if (status.equals("Success")) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // child.getString throws if any of these keys is missing; the
                                    // catch below then skips commit, so nothing is saved and
                                    // Dashboard isn't opened.
                                    for (String key : new String[]{"userId", "tokenNumber", "authoKey", "userType", "companyName",
                                            "parentId", "currentBalance", "utilityBalance"}) {
                                        editor.putString(key, child.getString(key));
                                    }
                                    // The arrays are stored as their JSON text, since
                                    // SharedPreferences holds strings and not arrays.
                                    for (String key : new String[]{"holiday_array", "ret_holiday_array", "bank_array", "acc_array"}) {
                                        editor.putString(key, child.getJSONArray(key).toString());
                                    }
                                    // commit writes synchronously, so the values are saved before
                                    // Dashboard starts.
                                    editor.commit();
                                    DB db = new DB(Login.this);
                                    // If operators is missing, the preferences are already
                                    // committed, but the table is left as it was and Dashboard
                                    // doesn't open.
                                    db.replaceOperators(child.getJSONArray("operators"));
                                    db.close();
                                    startActivity(new Intent(Login.this, Dashboard.class));
                                    // Finishing takes Login off the back stack, so Back from
                                    // Dashboard doesn't return to this form.
                                    finish();
                                } else if (status.equals("Fail")) {
                                    ShowSnackbar(child.getString("Message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Only the spinner closes on a network error; the fields keep their text
                        // for another try.
                        loader.cancel();
                    }
                });
    }

    /**
     * Builds a long Snackbar on container that shows the inflated snackbar_custom view with the
     * message, centred and in white.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(container, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        // The built-in text view is made invisible so its empty text doesn't compete with the
        // inflated view added at index 0.
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(this).inflate(R.layout.snackbar_custom, null);
        TextView messageView = snackView.findViewById(R.id.tv);
        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }
}
