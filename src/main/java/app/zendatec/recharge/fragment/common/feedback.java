/*
 * Collects a free-text feedback message and posts it to the server with the session values read
 * from preferences. The submit click rejects an empty message, checks connectivity, shows the
 * loader and calls sendFeedback, which reads the message from an instance field. On a "Success"
 * reply it thanks the user, replaces the screen with the dashboard fragment for the user type
 * (retailer, API user or other) and clears the back stack. On "Fail" it shows the server's
 * message. Unlike the other forms, this one reads no balances from the reply.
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
import android.widget.TextView;

import app.zendatec.recharge.R;
import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.Utils.Utils;
import app.zendatec.recharge.fragment.APIuser.Dashboard_frag_api;
import app.zendatec.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.zendatec.recharge.fragment.others.Dashboard_frag_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class feedback extends Fragment {
    View rootView;
    EditText feedbackField;
    Button submitButton;
    CustomLoader loader;
    SharedPreferences preferences;

    /**
     * feedbackMessage is set on each click; the other strings come from preferences once per view
     * creation and may be null.
     */
    String feedbackMessage,userId,tokenNumber,authKey,userType;
    Dashboard dashboard;
    /**
     * Anchored to the activity's cl view; the built-in text is hidden and the message is shown in
     * an inflated custom view inserted at index 0.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }
    /**
     * Sends {"Multi":{userId, message, tokenNumber}} with the auth key in the "Authentication"
     * header. The loader must already be showing; both listener methods cancel it.
     */
    private void sendFeedback() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId", userId);
            jsonObject1.put("message", feedbackMessage);
            jsonObject1.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The address joins the http, server, folder and AddFeedBack resources with slashes.
        String url=getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddFeedBack);
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing so every reply frees the screen.
                        loader.cancel();
                        try {
                            // There is no has("Multi") check, and "Message" is read before the
                            // status is tested. A reply lacking either throws, and the empty catch
                            // ends the handler, so even a success then gets no thanks and no
                            // navigation.
                            JSONObject multi = response.getJSONObject("Multi");
                            final String status = multi.getString("response");
                            final String message = multi.getString("Message");
                            if (status.equals("Success")) {
                                try {
                                    // A fixed thank-you text is shown for success; the server's
                                    // message is shown only for "Fail".
                                    ShowSnackbar("Thankyou for your feedback.");
                                }
                                catch (Exception e){}
                                // A form that was left before the reply has no Dashboard to go home on.
                                if (getContext() == null) return;
                                // userType must be non-null. Exact, case-sensitive matches pick
                                // the retailer or API-user dashboard; every other value gets
                                // Dashboard_frag_other.
                                if (userType.contentEquals("Retailer")) {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                }
                                else if(userType.contentEquals("ApiUser"))
                                {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_api());
                                    ((Dashboard) getContext()).clearBackstack();
                                }
                                else {
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard) getContext()).clearBackstack();
                                }
                            } else {
                                // Statuses other than "Success" and "Fail" show nothing.
                                if (status.equals("Fail")) {
                                    try {
                                        ShowSnackbar(message);
                                    }catch (Exception e){}
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Failures only hide the loader; the text stays in the field so the user
                        // can send it again.
                        loader.cancel();
                    }
                });
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        rootView=inflater.inflate(R.layout.feedback,container,false);
        feedbackField=rootView.findViewById(R.id.feedback);
        submitButton=rootView.findViewById(R.id.submit);
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Feedback");
        dashboard.heading.setTextSize(16);
        // Session values are read once per view creation, so later changes are not seen until the
        // view is rebuilt.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber= preferences.getString("tokenNumber",null);
        authKey= preferences.getString("authoKey",null);
        userType= preferences.getString("userType",null);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is not trimmed, so one made only of spaces passes the empty check
                // and is sent.
                feedbackMessage = feedbackField.getText().toString();
                if (feedbackMessage.length() == 0) {

                    ShowSnackbar("Please enter your feedback.");

                } else {
                    // When offline, no request is made and the loader never appears.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        sendFeedback();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        return rootView;
    }

    }
