/*
 * Lets a signed-in user change the account password through a three-field form and posts the
 * change to the server. onCreateView reads the user id, token, auth key and user type from the
 * "Mypreference" preferences and wires the submit button. The click handler validates the fields,
 * shows a blocking loader and calls update_password, which reads the values the click stored in
 * instance fields. The reply handler dismisses the loader, copies the returned balances into
 * preferences and the Dashboard header, and shows the server's message. On success it also swaps
 * in the dashboard fragment that matches the user type and clears the back stack.
 */
package app.zendatec.recharge.fragment.common;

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

import app.zendatec.recharge.R;
import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.ReplaceFont;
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
 * Must be hosted by a Dashboard activity, since its heading, balance views and fragment loading
 * are used directly.
 */
public class change_password extends Fragment {

    View rootView;
    Button submitButton;
    Dashboard dashboard;
    EditText oldPasswordField,newPasswordField,confirmPasswordField;
    CustomLoader loader;
    /**
     * The three password strings are refilled on every submit click; the session values are read
     * once per view creation and stay null if the preferences never held them.
     */
    String oldPassword,newPassword,confirmPassword,userId,tokenNumber,authKey,userType;
    SharedPreferences preferences;
    RelativeLayout snackbarLayout;


    /**
     * Anchored to this fragment's own R.id.rl layout rather than to dashboard.cl. The built-in
     * text is hidden and a custom view carrying the message is inserted at index 0.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(snackbarLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so layout parameters on the XML root are ignored and the
        // snackbar layout decides the size.
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        // The padding values are raw pixels, not dp.
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }
    /**
     * Sends {"Multi":{userId, password, newPassword, tokenNumber}}, with the old password under
     * "password". The caller must have shown the loader and filled the instance fields; every path
     * through both listener methods cancels the loader.
     */
    private void update_password() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId", userId);
            jsonObject1.put("password", oldPassword);
            jsonObject1.put("newPassword", newPassword);
            jsonObject1.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The address is four string resources joined as http + server + "/" + folder + "/" +
        // UpdatePassword.
        String url=getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UpdatePassword);
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before any parsing, so a malformed reply still frees the
                        // screen.
                        loader.cancel();
                        try {
                            // A reply without "Multi", or one missing a key read below, ends the
                            // handler with no message, since the JSONException catch is empty.
                            if (response.has("Multi")) {
                                JSONObject multi = response.getJSONObject("Multi");
                                final String status = multi.getString("response");
                                if (status.equals("Success")) {
                                    final String message = multi.getString("Message");
                                    // commit() writes synchronously; the balances are kept as the
                                    // server's raw strings, and only the header shows them
                                    // rounded.
                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance")).putString("utilityBalance", multi.getString("utilityBalance")).commit();
                                    // %.2f rounds to two places, so "1234.567" becomes "1234.57";
                                    // String.format uses the default locale, so the decimal
                                    // separator may be a comma.
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat( multi.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat( multi.getString("utilityBalance"))));
                                    // Any exception from building the snackbar is swallowed so the
                                    // navigation below still runs.
                                    try {
                                        ShowSnackbar(message);
                                    }
                                    catch (Exception e){}
                                    // A screen that was left before the reply has no Dashboard to
                                    // go home on.
                                    if (getContext() == null) return;
                                    // userType must be non-null here. Only an exact "Retailer"
                                    // gets the retailer dashboard; every other value, "ApiUser"
                                    // included, gets Dashboard_frag_other.
                                    if (userType.contentEquals("Retailer")) {
                                        ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                        ((Dashboard) getContext()).clearBackstack();
                                    } else {
                                        ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                        ((Dashboard) getContext()).clearBackstack();
                                    }
                                } else {
                                    // Statuses other than "Success" and "Fail" show nothing.
                                    if (status.equals("Fail")) {
                                        final String message = multi.getString("Message");
                                        try {
                                            ShowSnackbar(message);
                                        }
                                        catch (Exception e){}
                                    }
                                }
                            }
                        }
                        catch (JSONException e)
                        {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                     // Network and HTTP failures only hide the loader; the user sees no message
                     // and the fields keep their text.
                     loader.cancel();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.change_password, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        submitButton = rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        oldPasswordField = rootView.findViewById(R.id.oldP);
        newPasswordField = rootView.findViewById(R.id.newP);
        confirmPasswordField = rootView.findViewById(R.id.confirmP);
        snackbarLayout = rootView.findViewById(R.id.rl);
        // Throws ClassCastException if the host activity is not a Dashboard.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Change Password");
        dashboard.heading.setTextSize(16);
        // Session values are read once here; a token stored later is not seen until the view is
        // created again.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        userType= preferences.getString("userType",null);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                // Fields are read as typed, without trimming, so spaces count toward length and
                // must match exactly.
                oldPassword = oldPasswordField.getText().toString();
                newPassword = newPasswordField.getText().toString();
                confirmPassword = confirmPasswordField.getText().toString();
                // Checks run in order and only the first failure is shown. For example, old "abc"
                // with new and confirm both "12345" fails the six-character rule, while new
                // "123456" with confirm "123457" fails the match. Only the new password's length
                // is checked, and contentEquals compares character by character, case included.
                if (oldPassword.length() == 0) {
                    ShowSnackbar("Please enter old password.");
                } else if (newPassword.length() == 0) {
                    ShowSnackbar("Please enter new password.");
                } else if (confirmPassword.length() == 0) {
                    ShowSnackbar("Please enter new password again.");
                } else if (newPassword.length() < 6) {
                    ShowSnackbar("Password should be of minimum 6 characters.");
                } else if (!newPassword.contentEquals(confirmPassword)) {
                    ShowSnackbar("Password do not matched.");
                } else {
                    // Connectivity is tested before the loader appears, so an offline click shows
                    // only the snackbar and sends nothing.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        update_password();
                    } else {
                        ShowSnackbar("No Internet Connection.");

                    }
                }

            }
        });

        return rootView;
    }
}
