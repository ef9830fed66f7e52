/*
 * Shows a form for sending balance to a mobile number from either the main balance or the utility
 * balance, along with a remark and a requestId that defaults to "0". onCreateView reads
 * credentials from the "Mypreference" store, pre-fills number, request id and amount from
 * arguments, and sets up two tabs that set the static request_for to "Recharge" or "Utility".
 * Submit copies the inputs into amount, remark and transferTo, shows the loader, makes the window
 * ignore touches and calls transfer() or utility_transfer(). Each reply closes the loader and
 * restores touches; on success the returned balances are saved and shown on the Dashboard, and the
 * app loads Dashboard_frag_other.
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
import android.view.WindowManager;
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

public class send_balance extends Fragment {

    View rootView;

    String userId, tokenNumber, authKey;

    EditText mobileInput,amountInput;

    Button defaultTab,utilityTab,submitButton;

    EditText remarkInput;

    /**
     * requestId starts as "0" and is replaced only from the "req_id" argument. amount, remark and
     * transferTo are captured at each submit click and read by the request builders.
     */
    String requestId="0",amount, remark, transferTo, initialAmount;

    RelativeLayout rootLayout;

    CustomLoader loader;

    SharedPreferences prefs;

    Dashboard dashboard;



    /**
     * Static, so one value is shared by every instance of this fragment; onCreateView resets it to
     * "Recharge" each time the view is built, matching the highlighted default tab.
     */
    public static String request_for;

    /**
     * Same custom Snackbar as in revert_balance: the stock text is hidden and snackbar_custom is
     * added at index 0 with the message in white. It inflates from getContext(), and the callbacks
     * call it inside try blocks that discard any exception.
     */
    private void ShowSnackbar(String msg){
        Snackbar snackbar = Snackbar.make(rootLayout,"", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViewSnackMsg = (TextView) layout.findViewById(R.id.snackbar_text);
        textViewSnackMsg.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageview = (ImageView) snackView.findViewById(R.id.image);
        TextView textviewMessage = (TextView) snackView.findViewById(R.id.tv);
        textviewMessage.setText(msg);
        // for centering text in textviewMessage
        textviewMessage.setGravity(Gravity.CENTER);
        textviewMessage.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Posts to the TransferBalance endpoint with the body {"Multi": {userId, transferTo,
     * requestId, amount, message, tokenNumber}}, where message carries the remark text. A null
     * value, such as a userId missing from preferences, leaves that key out of the body.
     */
    private void transfer(){

        JSONObject req = new JSONObject();
        JSONObject reqbody = new JSONObject();
        try {
            reqbody.put("userId", userId);
            reqbody.put("transferTo", transferTo);
            reqbody.put("requestId", requestId);
            reqbody.put("amount", amount);
            reqbody.put("message", remark);
            reqbody.put("tokenNumber", tokenNumber);
            req.put("Multi", reqbody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+ getString(R.string.server) + "/" + getString(R.string.folder) +"/"+ getString(R.string.TransferBalance))
                .addJSONObjectBody(req) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both the loader and the touch block set at submit are lifted before any
                        // parsing, so whatever the reply holds, the screen takes touches again.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        try {
                            // Only a reply with a "Multi" object is handled; a JSONException from
                            // any getString below is caught and nothing is shown.
                            if(response.has("Multi")){
                                JSONObject multi = response.getJSONObject("Multi");
                                String status = multi.getString("response");
                                String message = multi.getString("Message");
                                // Statuses are matched exactly: "Success" updates the balances and
                                // navigates, "Fail" only shows the message, and any other status
                                // shows nothing.
                                if(status.equals("Success")){
                                    // Both balances are written synchronously by commit() and then
                                    // shown with two decimals, e.g. "980" becomes "980.00". The
                                    // saved dashboard reference is used, so this happens even when
                                    // the form was left before the reply.
                                    prefs.edit().putString("currentBalance", multi.getString("currentBalance"))
                                            .putString("utilityBalance", multi.getString("utilityBalance")).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));

                                    // A form that was left before the reply has no Dashboard to
                                    // go home on.
                                    if (getContext() == null) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e){

                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                }else if(status.equals("Fail")){
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e){

                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // A failed request restores touches and closes the loader but shows no
                        // message.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });

    }

    /**
     * Same body and reply handling as transfer(), but against the UtilityBalanceTransfer endpoint;
     * on success only utilityBalance is saved and shown, leaving the stored currentBalance as it
     * was.
     */
    private void utility_transfer(){
        JSONObject req = new JSONObject();
        JSONObject reqbody = new JSONObject();
        try {
            reqbody.put("userId", userId);
            reqbody.put("transferTo", transferTo);
            reqbody.put("requestId", requestId);
            reqbody.put("amount", amount);
            reqbody.put("message", remark);
            reqbody.put("tokenNumber", tokenNumber);
            req.put("Multi", reqbody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+ getString(R.string.server) + "/" + getString(R.string.folder) +"/"+ getString(R.string.UtilityBalanceTransfer))
                .addJSONObjectBody(req) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        try {
                            if(response.has("Multi")){
                                JSONObject multi = response.getJSONObject("Multi");
                                String status = multi.getString("response");
                                String message = multi.getString("Message");
                                if(status.equals("Success")){
                                    prefs.edit().putString("utilityBalance", multi.getString("utilityBalance")).commit();
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));

                                    // A form that was left before the reply has no Dashboard to
                                    // go home on.
                                    if (getContext() == null) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e){

                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                }else if(status.equals("Fail")){
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e){

                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // The order differs from transfer()'s error path, but both steps run
                        // either way.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                    }
                });

    }

    /**
     * Each view creation rereads preferences, resets request_for and reattaches the listeners.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_send_bal, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        mobileInput = (EditText) rootView.findViewById(R.id.mobile);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        remarkInput = (EditText) rootView.findViewById(R.id.remark);
        submitButton = (Button) rootView.findViewById(R.id.submit);

        loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);

        defaultTab = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTab = (Button) rootView.findViewById(R.id.utility);

        defaultTab.setBackgroundResource(R.color.active);
        defaultTab.setTextColor(getResources().getColor(R.color.white));
        // Must agree with the tab highlighted just above, since submit picks the endpoint from
        // request_for alone.
        request_for = "Recharge";

        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);

        // The host must be a Dashboard; the reference is reused in the callbacks to clear the
        // window flag and update balances.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Send Balance");
        dashboard.heading.setTextSize(16);

        // With arguments, the number is fixed from "mob_no" and the amount is pre-filled from
        // "amt" but stays editable. When "req_id" is missing, requestId falls back to "0", so the
        // body always carries a non-null request id.
        if(getArguments()!=null){
            transferTo = getArguments().getString("mob_no");
            requestId = getArguments().getString("req_id");
            initialAmount = getArguments().getString("amt");
            if (requestId == null){
                requestId = "0";
            }
            mobileInput.setText(transferTo);
            mobileInput.setEnabled(false);
            amountInput.setText(initialAmount);
        }

        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultTab.setBackgroundResource(R.color.active);
                defaultTab.setTextColor(getResources().getColor(R.color.white));
                utilityTab.setBackgroundResource(R.color.white);
                utilityTab.setTextColor(getResources().getColor(R.color.validity));
                request_for = "Recharge";
            }
        });

        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utilityTab.setBackgroundResource(R.color.active);
                utilityTab.setTextColor(getResources().getColor(R.color.white));
                defaultTab.setBackgroundResource(R.color.white);
                defaultTab.setTextColor(getResources().getColor(R.color.validity));
                request_for = "Utility";
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amount = amountInput.getText().toString();
                remark = remarkInput.getText().toString();
                // Reread from the input even when it was pre-filled from arguments; the disabled
                // field still holds that value.
                transferTo = mobileInput.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                // Only the amount is checked for emptiness; an empty number or remark is sent as
                // an empty string.
                if (amount.length() == 0){
                    ShowSnackbar("Please enter some amount.");
                }
                else{
                    if (Utils.isNetworkConnectedAvail(getContext())){
                        // Within this class request_for is only ever set to these two values.
                        if(request_for.contentEquals("Recharge")){
                            loader.show();
                            // FLAG_NOT_TOUCHABLE makes the window ignore touches, so no second
                            // submit can start until a callback clears it. The flag is set through
                            // getActivity() here and cleared through the dashboard reference.
                            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            transfer();
                        }
                        else if(request_for.contentEquals("Utility")){
                            loader.show();
                            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            utility_transfer();
                        }

                    }else{
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        return  rootView;
    }

}
