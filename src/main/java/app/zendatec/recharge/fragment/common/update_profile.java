/*
 * Edits the signed-in user's name, address and pin. The submit handler checks the fields in order
 * and, if the device is online, shows the loader and calls update() to post them to UpdateProfile.
 * On Success the response handler stores the new name under companyName in the shared Mypreference
 * store and shows the server's message. It then opens the home page that matches the stored
 * userType and clears the back stack. The field values and session keys are kept in fields shared
 * by onCreateView, the click handler and update().
 */
package app.zendatec.recharge.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.Utils.Utils;
import app.zendatec.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.zendatec.recharge.fragment.others.Dashboard_frag_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile form: name, address and a pin of at least 6 characters, posted to UpdateProfile.
 * On success the new name is stored as companyName and the user goes home.
 */
public class update_profile extends Fragment {

    View rootView;
    Button submitButton;
    Dashboard dashboard;
    EditText nameInput, addressInput, pinInput;
    CustomLoader loader;
    /**
     * companyName, address and pincode are captured on each tap. userId, tokenNumber, authKey and
     * userType are read from preferences once, in onCreateView.
     */
    String companyName, address, pincode, userId, tokenNumber, authKey, userType;
    SharedPreferences preferences;
    /**
     * The form's own layout with id rl, used as the snackbar's anchor.
     */
    RelativeLayout snackbarLayout;

    private void ShowSnackbar(String message) {
        // Built with empty text, with the default text view hidden. The custom view added at index
        // 0 carries the message.
        Snackbar snackbar = Snackbar.make(snackbarLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /** Body: {"Multi": {userId, companyName, address, pincode, tokenNumber}}. */
    private void update() {
        // The outer object wraps the fields under Multi, the same key the reply is read from.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId", userId);
            jsonObject1.put("companyName", companyName);
            jsonObject1.put("address", address);
            jsonObject1.put("pincode", pincode);
            jsonObject1.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", jsonObject1);
        } catch (JSONException e) {
            // A failed put is only logged, and the request still goes out with the keys added so
            // far.
            e.printStackTrace();
        }
        // Joins the scheme, server, folder and UpdateProfile string resources, with slashes
        // between the last three.
        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UpdateProfile);
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closed before parsing, so the loader goes away whatever the reply
                        // contains.
                        loader.cancel();
                        try {
                            // A reply without Multi, with a missing field, or with a status other
                            // than Success or Fail leaves the form as it is and shows no message.
                            if (response.has("Multi")) {
                                JSONObject multi = response.getJSONObject("Multi");
                                String status = multi.getString("response");
                                String message = multi.getString("Message");
                                if (status.equals("Success")) {
                                    // The name stored here is the one typed on the tap that
                                    // started this request. commit() writes synchronously, so the
                                    // value is saved before the home page is loaded.
                                    preferences.edit().putString("companyName", companyName).commit();
                                    // Shown before leaving, while this screen's layout is attached.
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {}
                                    // A form that was left before the reply has no Dashboard to go home on.
                                    if (getContext() == null) return;
                                    // Uses the userType read in onCreateView: Retailer opens
                                    // Dashboard_frag_retailer, and any other value, such as
                                    // Distributor, opens Dashboard_frag_other. The back stack is
                                    // then cleared, so Back can't return to this form.
                                    if (userType.contentEquals("Retailer")) {
                                        ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    } else {
                                        ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (status.equals("Fail")) {
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {}
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failure only closes the loader. The typed values stay in place, ready
                        // to be submitted again.
                        loader.cancel();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.update_profile, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        nameInput = rootView.findViewById(R.id.name);
        addressInput = rootView.findViewById(R.id.address);
        pinInput = rootView.findViewById(R.id.pin);
        submitButton = rootView.findViewById(R.id.submit);
        snackbarLayout = rootView.findViewById(R.id.rl);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Update Profile");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // Read from the key authoKey and sent as the Authentication header.
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companyName = nameInput.getText().toString();
                address = addressInput.getText().toString();
                pincode = pinInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Stops at the first failing check, in this order: name, address, empty pin, short
                // pin, network. For example, a pin of 1100 has 4 characters and gets the length
                // message, while 110001 has 6 and goes on to the network check.
                if (companyName.length() == 0) {
                    ShowSnackbar("Please enter name.");
                } else if (address.length() == 0) {
                    ShowSnackbar("Please enter address.");
                } else if (pincode.length() == 0) {
                    ShowSnackbar("Please enter pin number.");
                } else if (pincode.length() < 6) {
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // The loader stays up until onResponse or onError closes it.
                    loader.show();
                    update();
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        return rootView;
    }
}
