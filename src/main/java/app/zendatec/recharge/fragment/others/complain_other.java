/*
 * Takes a single complaint text, requires it to be non-empty and the network to be available, then
 * posts it with the session's user id and token to AddComplaint. The reply's Multi object decides
 * what happens. On Success the message is shown, the other user type's home page is loaded and the
 * back stack is cleared. On Fail only the message is shown. The loader opened by the tap is closed
 * in both network callbacks.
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
 * Complaint form of the other user type. The text is posted to AddComplaint; on success the
 * server's message is shown and the other user's dashboard is loaded.
 */
public class complain_other extends Fragment {

    View rootView;
    EditText complaintField;
    Button submitButton;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * complaint is captured on each tap. The other three are read from preferences once, in
     * onCreateView.
     */
    String complaint, userId, tokenNumber, authKey;
    /**
     * Taken from getActivity() in onCreateView. ShowSnackbar anchors on its cl view rather than on
     * a layout of this form.
     */
    Dashboard dashboard;

    private void ShowSnackbar(String message) {
        // Anchored on the Dashboard's cl view, so the message is placed in the activity's layout,
        // not in this form's view.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        // The default text is hidden, so only the text of the custom view added below shows.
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

    /** Body: {"Multi": {userId, message, tokenNumber}}. */
    private void sendComplaint() {
        // The fields go under the key Multi, the same key the reply is read from.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId", userId);
            jsonObject1.put("message", complaint);
            jsonObject1.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", jsonObject1);
        } catch (JSONException e) {
            // A failed put is only logged, and the body is sent with the keys added before it.
            e.printStackTrace();
        }
        // Joins the scheme, server, folder and AddComplaint string resources, with slashes between
        // the last three.
        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddComplaint);
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closed first, so the loader goes away whatever the reply contains.
                        loader.cancel();
                        try {
                            // A reply with no Multi, or with a status other than Success or Fail,
                            // leaves the form unchanged and shows no message.
                            if (response.has("Multi")) {
                                JSONObject multi = response.getJSONObject("Multi");
                                String status = multi.getString("response");
                                // getString throws if Message is missing. That skips both
                                // branches, and the outer catch swallows the exception.
                                String message = multi.getString("Message");
                                if (status.equals("Success")) {
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {}
                                    // A form that was left before the reply has no Dashboard to go home on.
                                    if (getContext() == null) return;
                                    // Only the other user type has this screen in its menu.
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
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
                        // A failure only closes the loader. The complaint text stays in the field,
                        // ready to be sent again.
                        loader.cancel();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.complain_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        complaintField = rootView.findViewById(R.id.complaint);
        submitButton = rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Complaint");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // Read from the key authoKey and sent as the Authentication header.
        authKey = preferences.getString("authoKey", null);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden on every tap, whether or not the complaint passes the
                // checks.
                Utils.hideSoftKeyboard(getActivity());
                complaint = complaintField.getText().toString();
                // An empty field stops here. Only a non-empty complaint reaches the connectivity
                // check, and from there the request.
                if (complaint.length() == 0) {
                    ShowSnackbar("Please enter your complaint.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    // The loader shown above stays up until one of the network callbacks closes
                    // it.
                    sendComplaint();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });
        return rootView;
    }
}
