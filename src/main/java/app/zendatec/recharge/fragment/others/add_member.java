/*
 * Runs the add-user form. Name, mobile number, address and pin are read on submit and checked in a
 * fixed order; if all pass and a network is available, register() posts them to the AddMember
 * endpoint. The body wraps those fields, with the stored userId and tokenNumber, under a "Multi"
 * key, and the stored auth key goes in an "Authentication" header. A "Success" reply stores and
 * shows the returned current and utility balances, loads Dashboard_frag_other and clears the back
 * stack; a "Fail" reply only shows the server message.
 */
package app.zendatec.recharge.fragment.others;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.Utils.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class add_member extends Fragment{

    CustomLoader loader;
    Button submitButton;
    SharedPreferences preferences;
    EditText nameInput,mobileInput,addressInput,pinInput;
    /**
     * Read once from "Mypreference" in onCreateView; register() relies on them being set.
     */
    String userId,tokenNumber,authKey;
    /**
     * Copied from the inputs on each submit click; the name input is sent as companyName.
     */
    String companyName,mobileNumber,pincode,address;
    View rootView;
    RelativeLayout rootLayout;
    Dashboard dashboard;

    /**
     * Builds the same custom snackbar as the other forms: the stock text is hidden and
     * snackbar_custom, holding the message, is inserted at index 0. It needs rootLayout from
     * onCreateView and an attached context.
     */
    private void ShowSnackbar(String message){
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView snackTv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        snackTv.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Builds {"Multi": {userId, companyName, mobileNumber, address, pincode, tokenNumber}}. A null
     * field drops its key, and a JSONException is printed while the request is still sent.
     */
    private void register(){
        JSONObject parent = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("companyName", companyName);
            json.put("mobileNumber",mobileNumber);
            json.put("address",address);
            json.put("pincode",pincode);
            json.put("tokenNumber", tokenNumber);
            parent.put("Multi",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint URL joins the http, server and folder resources with slashes, followed by
        // the AddMember name.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddMember))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        loader.cancel();
                        try {
                            // A reply without Multi, or with a status other than "Success" or
                            // "Fail", leaves the screen unchanged once the loader has closed.
                            if(response.has("Multi")){
                                JSONObject multi = response.getJSONObject("Multi");
                                String status = multi.getString("response");
                                String message = multi.getString("Message");
                                if(status.equals("Success")){
                                    // The balances returned after adding a user are written with a
                                    // synchronous commit and then shown rounded to two places,
                                    // e.g. "980" as 980.00.
                                    preferences.edit()
                                            .putString("currentBalance",multi.getString("currentBalance"))
                                            .putString("utilityBalance",multi.getString("utilityBalance"))
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(multi.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(multi.getString("utilityBalance"))));
                                    // A form that was left before the reply has no Dashboard to go home on.
                                    if (getContext() == null) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    // The message is shown while this fragment is still attached,
                                    // before the back stack is cleared. Errors here are printed,
                                    // not rethrown.
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if(status.equals("Fail")){
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // Request errors only dismiss the loader, so the user gets no message.
                        loader.cancel();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_user, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        nameInput = (EditText) rootView.findViewById(R.id.name);
        mobileInput = (EditText) rootView.findViewById(R.id.mobile);
        addressInput = (EditText) rootView.findViewById(R.id.address);
        pinInput = (EditText) rootView.findViewById(R.id.pin);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        // Created here and shown only just before register(), because only the request callbacks
        // cancel it.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey",null);
        // The cast assumes the host activity is a Dashboard; its heading becomes "Add User" at
        // size 16.
        dashboard = ((Dashboard)getActivity());
        dashboard.heading.setText("Add User");
        dashboard.heading.setTextSize(16);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumber = mobileInput.getText().toString();
                companyName = nameInput.getText().toString();
                address = addressInput.getText().toString();
                pincode = pinInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Checks run in order and stop at the first failure, so one message shows per tap.
                // Lengths are minimums only: a 9-character mobile is rejected but 11 characters
                // pass, and a pin of "12345" is rejected while "1234567" passes. Neither value is
                // checked for digits.
                if (companyName.length() == 0) {
                    ShowSnackbar("Please enter name.");
                } else if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else if (mobileNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (address.length() == 0) {
                    ShowSnackbar("Please enter address.");
                } else if (pincode.length() == 0) {
                    ShowSnackbar("Please enter pin number.");
                } else if (pincode.length() < 6) {
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                } else {
                    // No request is made offline, and the inputs remain for a retry.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        register();
                    } else {
                        ShowSnackbar("No Internet Connection");
                    }
                }
            }
        });
        return rootView;
    }
}
