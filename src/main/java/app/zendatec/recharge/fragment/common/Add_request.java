/*
 * Collects an amount and a remark, checks that both are filled in and that the network is up, then
 * posts a payment request to the AddPaymentRequest endpoint. The request type is read from the
 * static request_for field of frag_sendpayment_request when the request is sent. While the call is
 * pending, the activity window ignores touches and a loader is shown; both onResponse and onError
 * undo this. A Success reply reloads the request list, and a Fail reply only shows the server's
 * message.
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

/**
 * Payment request to the user's parent (a parent other than the admin): amount and remark, sent
 * for the tab last chosen on frag_sendpayment_request.
 */
public class Add_request extends Fragment {
    View rootView;
    RelativeLayout rootLayout;
    Dashboard dashboard;
    EditText amountInput, remarkInput;
    Button submitButton;
    /**
     * Opened once in onCreateView; userId, tokenNumber and authKey are read from it there and are
     * null for any key that was never stored.
     */
    SharedPreferences preferences;
    String userId, authKey, tokenNumber;
    /**
     * Written on each submit tap and read later by request(), so the body carries the values from
     * the moment of the tap.
     */
    String amount, remark;
    CustomLoader loader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_request, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        amountInput = rootView.findViewById(R.id.amount);
        remarkInput = rootView.findViewById(R.id.remark);
        submitButton = rootView.findViewById(R.id.submit);
        rootLayout = rootView.findViewById(R.id.rl);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Payment Request");
        dashboard.heading.setTextSize(16);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // Read from the key authoKey and sent as the Authentication header.
        authKey = preferences.getString("authoKey", null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is used as typed, with no trimming, so a remark made only of spaces passes
                // the empty check.
                amount = amountInput.getText().toString();
                remark = remarkInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Checks run in order and stop at the first failure: amount, then remark, then
                // connectivity. The request is sent only when all three pass.
                if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (remark.length() == 0) {
                    ShowSnackbar("Please enter remarks.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // Makes the window ignore touches, so a second tap can't start a duplicate
                    // request while this one is pending; both network callbacks clear the flag.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    loader.show();
                    request();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        return rootView;
    }

    private void ShowSnackbar(String message) {
        // Built with empty text and its own text view hidden. The custom layout carrying the
        // message is added at index 0, so only that layout's text shows.
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Posts {"Multi":{"userId","amount","message","requestFor","tokenNumber"}}; Success shows the
     * Message and loads the request list.
     */
    private void request() {
        JSONObject all = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("amount", amount);
            Multi.put("message", remark);
            // Read when the request is sent, not when this form opened, so it follows the tab most
            // recently picked on that screen.
            Multi.put("requestFor", frag_sendpayment_request.request_for);
            Multi.put("tokenNumber", tokenNumber);
            all.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins four string resources (scheme, server, folder and endpoint name) with
        // slashes between the last three.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddPaymentRequest))
                .addJSONObjectBody(all)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Runs before any parsing, so the window takes touches again even when the
                        // reply can't be read.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        try {
                            // A reply with no Multi, a response other than Success or Fail, or a
                            // missing field ends with no message. getString throws JSONException
                            // for a missing key, and the outer catch swallows it.
                            if (response.has("Multi")) {
                                JSONObject object = response.getJSONObject("Multi");
                                String res = object.getString("response");
                                String msg = object.getString("Message");
                                if (res.equals("Success")) {
                                    try {
                                        // Guarded because showing the message needs this form's
                                        // layout and context, which may be gone if the user has
                                        // left the form.
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                    // A form that was left before the reply has no list to go on to.
                                    if (getContext() == null) return;
                                    ((Dashboard) getContext()).load_fragment(new frag_sendpayment_request());
                                } else if (res.equals("Fail")) {
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failure only releases the loader and the window. No message is shown,
                        // and the typed amount and remark stay in the form.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
    }
}
