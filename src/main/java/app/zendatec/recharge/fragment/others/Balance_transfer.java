/*
 * Runs the send-balance form. The user enters a recipient number, an amount and a remark, picks
 * one of two tabs, and submits. transferType, set by the tabs, decides whether transfer() or
 * utility_transfer() posts the request; both wrap the same six fields under a "Multi" key and send
 * the stored auth key in an "Authentication" header. If Multi.response is "Success", the returned
 * balance or balances are written to the shared preferences, the Dashboard's balance labels are
 * refreshed, Dashboard_frag_other is loaded and the back stack is cleared; "Fail" only shows the
 * server message. onCreateView must run first, because it sets every field the submit path reads.
 */
package app.zendatec.recharge.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class Balance_transfer extends Fragment{

    /**
     * Full-screen progress dialog. It is shown on submit and cancelled in both onResponse and
     * onError of whichever request ran.
     */
    CustomLoader loader;
    Button submitButton;
    SharedPreferences preferences;
    EditText mobileInput,amountInput,remarkInput;
    /**
     * userId, tokenNumber and authKey are read once from the "Mypreference" store in onCreateView;
     * transferType holds "default" or "utility" and is set by the tab buttons.
     */
    String userId,tokenNumber,authKey,transferType;
    /**
     * Copied from the inputs on each submit click, so the request methods send what was on screen
     * at that click.
     */
    String amount,remark,recipient;
    View rootView;
    RelativeLayout rootLayout;
    /**
     * Sent as requestId in both requests; nothing here changes it from "0".
     */
    String requestId="0";
    Button defaultTabButton, utilityTabButton;
    /**
     * The hosting activity, whose heading and balance labels this form updates.
     */
    Dashboard dashboard;

    /**
     * Builds a custom snackbar on rootLayout by hiding the stock text view and inserting the
     * snackbar_custom layout, with the message centred in white, at index 0 of the snackbar's own
     * layout. It needs rootLayout and a context, so it works only after onCreateView and while the
     * fragment is attached. The response handlers wrap their calls in try blocks so an error here
     * stays inside the listener.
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
     * Posts a main-balance transfer. Both request methods build the same body, {"Multi": {userId,
     * transferTo, requestId, amount, message, tokenNumber}}; they differ only in the endpoint and
     * in which balances the success path writes back.
     */
    private void transfer(){
        JSONObject jo = new JSONObject();
        JSONObject json = new JSONObject();
        // With org.json, putting a null value removes the key, so a missing preference such as
        // userId leaves that key out of the body instead of sending null. A JSONException is only
        // printed, and the request is still sent.
        try {
            json.put("userId", userId);
            json.put("transferTo", recipient);
            json.put("requestId",requestId);
            json.put("amount", amount);
            json.put("message",remark);
            json.put("tokenNumber",tokenNumber);
            jo.put("Multi",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the http, server and folder string resources joined with slashes, followed by
        // the TransferBalance endpoint name.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.TransferBalance))
                .addJSONObjectBody(jo)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closed first so the loader goes away on every reply, even one that
                        // fails to parse.
                        loader.cancel();
                        try {
                            // A reply without a Multi object, or with a status other than
                            // "Success" or "Fail", is ignored after the loader closes, so the user
                            // sees no message.
                            if(response.has("Multi")){
                                JSONObject multi = response.getJSONObject("Multi");
                                String status = multi.getString("response");
                                String message = multi.getString("Message");
                                if(status.equals("Success")){
                                    // commit() writes synchronously, so the new balances are
                                    // stored before the labels are refreshed and before the
                                    // fragment is replaced.
                                    preferences.edit()
                                            .putString("currentBalance",multi.getString("currentBalance"))
                                            .putString("utilityBalance",multi.getString("utilityBalance"))
                                            .commit();
                                    // The stored strings are kept as returned and only the labels
                                    // are rounded to two places, e.g. "1500" shows as 1500.00 and
                                    // "250.5" as 250.50.
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(multi.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(multi.getString("utilityBalance"))));
                                    // A form that was left before the reply has no Dashboard to
                                    // go home on.
                                    if (getContext() == null) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    // Exceptions from the snackbar are swallowed, so
                                    // clearBackstack below still runs after the dashboard fragment
                                    // has been loaded.
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if(status.equals("Fail")){
                                    // On "Fail" the server's message is the only feedback, and the
                                    // form keeps its inputs for another try.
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
                        // Network or HTTP errors only dismiss the loader; no message is shown.
                        loader.cancel();
                    }
                });
    }

    /**
     * Posts a utility-balance transfer with the same body as transfer() to the
     * UtilityBalanceTransfer endpoint.
     */
    private void utility_transfer(){
        JSONObject jo = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("transferTo", recipient);
            json.put("requestId",requestId);
            json.put("amount", amount);
            json.put("message",remark);
            json.put("tokenNumber",tokenNumber);
            jo.put("Multi",json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityBalanceTransfer))
                .addJSONObjectBody(jo)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closed first so the loader goes away on every reply, even one that
                        // fails to parse.
                        loader.cancel();
                        try {
                            if(response.has("Multi")){
                                JSONObject multi = response.getJSONObject("Multi");
                                String status = multi.getString("response");
                                String message = multi.getString("Message");
                                if(status.equals("Success")){
                                    // Only utilityBalance is stored and shown here; currentBalance
                                    // and the main balance label are left as they were.
                                    preferences.edit()
                                            .putString("utilityBalance",multi.getString("utilityBalance"))
                                            .commit();
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(multi.getString("utilityBalance"))));
                                    // A form that was left before the reply has no Dashboard to
                                    // go home on.
                                    if (getContext() == null) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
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
                        // Unlike transfer(), this also logs the error at debug level before the
                        // loader closes.
                        Log.d("kjkjkj",""+error);
                        loader.cancel();
                    }
                });
    }

    /**
     * Inflates the form, selects the default tab, loads the saved credentials and retitles the
     * Dashboard. Every field the listeners and request methods use is set here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.balance_transfer, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        mobileInput = (EditText) rootView.findViewById(R.id.mobile);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        remarkInput = (EditText) rootView.findViewById(R.id.remark);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        defaultTabButton = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button) rootView.findViewById(R.id.utility);
        // The default tab starts highlighted to match transferType = "default" set just below; the
        // utility tab keeps its layout styling until it is tapped.
        defaultTabButton.setBackgroundResource(R.color.active);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        transferType = "default";
        // This is the same "Mypreference" store that the success handlers write balances back to.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey",null);
        // The cast assumes the host activity is a Dashboard, whose heading and balance TextViews
        // are accessed directly.
        dashboard = ((Dashboard)getActivity());
        dashboard.heading.setText("Send Balance");
        dashboard.heading.setTextSize(16);

        // The two tab listeners swap the active and white colours between the buttons and set
        // transferType, so only "default" or "utility" ever reaches the submit check.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
                transferType = "default";
            }
        });

        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                transferType = "utility";
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty amount is rejected. Recipient and remark may be empty, and the
                // amount is sent as raw text, so "0" and "abc" both pass this check.
                amount = amountInput.getText().toString();
                remark = remarkInput.getText().toString();
                recipient = mobileInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else {
                    // The loader is shown only when a request is actually sent, because only the
                    // request callbacks cancel it.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        if(transferType.contentEquals("default")){
                            loader.show();
                            transfer();
                        } else if(transferType.contentEquals("utility")){
                            loader.show();
                            utility_transfer();
                        }
                    } else {
                        ShowSnackbar("No Internet Connection");
                    }
                }
            }
        });
        return rootView;
    }
}
