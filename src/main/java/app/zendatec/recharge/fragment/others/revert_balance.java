/*
 * Shows a form that takes a mobile number and an amount and asks the server to revert that much
 * balance, either from the main balance or from the utility balance. onCreateView wires the views,
 * reads userId, tokenNumber and authKey from the "Mypreference" store, and sets up two tab buttons
 * whose clicks record the choice in selectedTab. The submit click copies the inputs into the
 * amount and mobileNumber fields, shows the loader and calls revert() or utility_revert(), which
 * read those fields when building the request. Each reply closes the loader; on success the
 * returned balances are saved and shown on the Dashboard, and the app loads Dashboard_frag_other.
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

public class revert_balance extends Fragment {

    View rootView;

    /**
     * Read from preferences in each onCreateView; a key absent from the store leaves its field
     * null.
     */
    String userId, tokenNumber, authKey;

    EditText mobileInput,amountInput;

    Button defaultTab,utilityTab,submitButton;

    /**
     * selectedTab only ever holds "default" or "utility" and decides which endpoint submit calls.
     * amount and mobileNumber are captured at each submit click and read later by the request
     * builders, so they must be set before revert() or utility_revert() runs.
     */
    String selectedTab,amount, mobileNumber, initialMobileNumber;

    RelativeLayout rootLayout;

    /**
     * Shown by the submit click just before a request starts, and cancelled in each response and
     * error callback.
     */
    CustomLoader loader;

    SharedPreferences prefs;

    Dashboard dashboard;

    /**
     * Builds a long Snackbar on rootLayout but hides its stock text view and adds the inflated
     * snackbar_custom view at index 0, so the message appears in that view in white. It inflates
     * with getContext(), so it needs the fragment attached; the network callbacks call it inside
     * try blocks that discard any exception.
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
     * Posts to the RevertBalance endpoint with the body {"Multi": {userId, mobileNumber, amount,
     * tokenNumber}}, all as strings. org.json removes a key whose value is null, so a userId or
     * token missing from preferences is simply absent from the body.
     */
    private void revert(){
        JSONObject req = new JSONObject();
        JSONObject reqbody = new JSONObject();
        try {
            reqbody.put("userId", userId);
            reqbody.put("mobileNumber", mobileNumber);
            reqbody.put("amount", amount);
            reqbody.put("tokenNumber", tokenNumber);
            req.put("Multi", reqbody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+ getString(R.string.server) + "/" + getString(R.string.folder) +"/"+ getString(R.string.RevertBalance))
                .addJSONObjectBody(req) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // Only a reply carrying a "Multi" object is acted on; a JSONException
                            // from any getString below is caught and ends the callback with
                            // nothing shown beyond the closed loader.
                            if(response.has("Multi")){
                                JSONObject multi = response.getJSONObject("Multi");
                                String status = multi.getString("response");
                                String message = multi.getString("Message");

                                // Statuses are matched exactly: "Success" updates the balances and
                                // navigates, "Fail" only shows the message, and any other value
                                // shows nothing.
                                if(status.equals("Success")){
                                    // Both balances are stored as the server's strings; commit()
                                    // writes them synchronously before the display changes.
                                    prefs.edit().putString("currentBalance", multi.getString("currentBalance"))
                                            .putString("utilityBalance", multi.getString("utilityBalance")).commit();
                                    // Shown with two decimals, e.g. a currentBalance of "125.5"
                                    // appears as "125.50". This uses the dashboard reference taken
                                    // in onCreateView, so the store and display update even when
                                    // the fragment has since been left.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));
                                    // A form that was left before the reply has no Dashboard to
                                    // go home on.
                                    if (getContext() == null) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    // Runs while this fragment is still attached, before the back
                                    // stack is cleared. Any exception from showing the message is
                                    // swallowed, so the navigation stands.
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
                        // An error only closes the loader; the form stays as it was and no message
                        // is shown.
                        loader.cancel();
                    }
                });
    }

    /**
     * Same request body and reply handling as revert(), but against the UtilityBalanceRevert
     * endpoint; on success only utilityBalance is stored and shown, leaving the stored
     * currentBalance as it was.
     */
    private void utility_revert(){
        JSONObject req = new JSONObject();
        JSONObject reqbody = new JSONObject();
        try {
            reqbody.put("userId", userId);
            reqbody.put("mobileNumber", mobileNumber);
            reqbody.put("amount", amount);
            reqbody.put("tokenNumber", tokenNumber);
            req.put("Multi", reqbody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+ getString(R.string.server) + "/" + getString(R.string.folder) +"/"+ getString(R.string.UtilityBalanceRevert))
                .addJSONObjectBody(req) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // As in revert(), closed first so the loader goes away even if the parsing
                        // below throws.
                        loader.cancel();
                        try {
                            if(response.has("Multi")){
                                JSONObject multi = response.getJSONObject("Multi");
                                String status = multi.getString("response");
                                String message = multi.getString("Message");

                                if(status.equals("Success")){

                                    prefs.edit().putString("utilityBalance", multi.getString("utilityBalance")).commit();
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));

                                    // Same attach check as in revert(); the utility balance is
                                    // already saved and shown by this point.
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

                        loader.cancel();
                    }
                });
    }

    /**
     * Runs on each view creation, so preferences are reread, listeners reattached and the tab
     * reset to "default" whatever was chosen before.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.revert_balance, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        mobileInput = (EditText) rootView.findViewById(R.id.mobile);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        submitButton = (Button) rootView.findViewById(R.id.submit);

        loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);

        defaultTab = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTab = (Button) rootView.findViewById(R.id.utility);

        // authKey is read under the key "authoKey".
        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);

        defaultTab.setBackgroundResource(R.color.active);
        defaultTab.setTextColor(getResources().getColor(R.color.white));

        selectedTab = "default";

        // The host activity must be a Dashboard or this cast throws ClassCastException; the
        // reference is kept for the balance updates in the callbacks.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Revert Balance");
        dashboard.heading.setTextSize(16);

        // When opened with arguments, the number comes from "mob_no" and the field is disabled, so
        // only the amount is typed.
        if(getArguments()!=null){
            initialMobileNumber = getArguments().getString("mob_no");
            mobileInput.setText(initialMobileNumber);
            mobileInput.setEnabled(false);
        }

        // Each tab click swaps the colours of both buttons and sets selectedTab; nothing else
        // happens until submit.
        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultTab.setBackgroundResource(R.color.active);
                defaultTab.setTextColor(getResources().getColor(R.color.white));
                utilityTab.setBackgroundResource(R.color.white);
                utilityTab.setTextColor(getResources().getColor(R.color.validity));
                selectedTab = "default";
            }
        });

        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utilityTab.setBackgroundResource(R.color.active);
                utilityTab.setTextColor(getResources().getColor(R.color.white));
                defaultTab.setBackgroundResource(R.color.white);
                defaultTab.setTextColor(getResources().getColor(R.color.validity));
                selectedTab = "utility";
            }
        });

        // Validation only checks for empty text, amount first and then mobile number, so with both
        // empty only the amount message shows. Whitespace or non-numeric text goes to the server
        // as typed.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amount = amountInput.getText().toString();
                mobileNumber = mobileInput.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                if (amount.length() == 0){
                    ShowSnackbar("Please enter some amount.");
                }
                else if(mobileNumber.length() == 0){
                    ShowSnackbar("Please enter mobile number.");
                }
                else{
                    // The loader is shown only once the checks pass, just before a request, so
                    // each show is matched by the cancel in that request's callbacks.
                    if (Utils.isNetworkConnectedAvail(getContext())){
                        // selectedTab holds no values other than these two, so one of the branches
                        // always runs.
                        if(selectedTab.contentEquals("default")){
                            loader.show();
                            revert();
                        }
                        else if(selectedTab.contentEquals("utility")){
                            loader.show();
                            utility_revert();
                        }

                    }else{
                        ShowSnackbar("No Internet Connection");
                    }
                }
            }
        });

        return  rootView;
    }

}
