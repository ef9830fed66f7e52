/*
 * Runs a single remitter lookup. The submit listener hides the keyboard, checks the entered
 * number's length and the connection, shows the loader and calls getRemitter. getRemitter posts
 * the user id, number and token under "Multi" with the stored auth key, and its reply handler
 * closes the loader and shows the server's message in the custom snackbar. Nothing from the reply
 * is stored or passed on.
 */
package app.zendatec.recharge.fragment.Retailer;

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
 * Money transfer: looks up the remitter of a 10-digit mobile number with RemitterDetails and shows
 * the reply's message.
 */
public class remitter_number extends Fragment {
    View rootView;
    EditText remitterField;
    Button submitButton;
    CustomLoader loader;
    Dashboard dashboard;
    SharedPreferences preferences;
    /**
     * mobileNumber is captured on each tap and read later by getRemitter; the other three come
     * from shared preferences and may be null.
     */
    String mobileNumber, userId, tokenNumber, authKey;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remitter_number, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        remitterField = (EditText) rootView.findViewById(R.id.remitter_no);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Money Transfer");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // Read from the "authoKey" preference, the same key PagedListFragment uses, and sent as
        // the Authentication header.
        authKey = preferences.getString("authoKey", null);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before any check, so it closes on every tap.
                Utils.hideSoftKeyboard(getActivity());
                mobileNumber = remitterField.getText().toString();
                // Only the length is checked here: exactly 10 characters passes, while 9 or 11 are
                // refused before the network check.
                if (mobileNumber.length() != 10)
                    ShowSnackbar("Please enter a valid mobile number.");
                else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // The loader is shown before the request and is closed in both the reply
                    // callback and the error callback.
                    loader.show();
                    getRemitter();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });
        return rootView;
    }

    /**
     * Builds {"Multi":{"userId","mobileNumber","tokenNumber"}} from the fields and posts it to the
     * RemitterDetails endpoint.
     */
    private void getRemitter() {
        JSONObject parent = new JSONObject();
        JSONObject child = new JSONObject();
        try {
            child.put("userId", userId);
            child.put("mobileNumber", mobileNumber);
            child.put("tokenNumber", tokenNumber);
            parent.put("Multi", child);
        } catch (JSONException e) {
            // A JSONException here is only logged; the request is still sent with whatever was
            // put.
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterDetails))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader closes first, so it is gone even when the reply cannot be
                        // parsed.
                        loader.cancel();
                        try {
                            // A reply without "Multi", or without "Message", closes the loader and
                            // shows nothing.
                            if (response.has("Multi")) {
                                // Success and Fail both show the server's message.
                                ShowSnackbar(response.getJSONObject("Multi").getString("Message"));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error the loader closes, but no message is shown.
                        loader.cancel();
                    }
                });
    }

    /**
     * Draws the same custom snackbar as PagedListFragment: it hides the stock text, inserts
     * snackbar_custom at index 0 with the message centred in white, and anchors the bar on
     * dashboard.cl.
     */
    private void ShowSnackbar(String msg) {
        Snackbar mSnackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout mainLY = (Snackbar.SnackbarLayout) mSnackbar.getView();
        TextView tv = (TextView) mainLY.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View mCustomView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        TextView mTextView = (TextView) mCustomView.findViewById(R.id.tv);
        mTextView.setText(msg);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(Color.WHITE);
        mainLY.setPadding(10, 0, 0, 0);
        mainLY.addView(mCustomView, 0);
        mSnackbar.show();
    }
}
