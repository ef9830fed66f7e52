/*
 * Loads the user's per-operator commission rates from the server and lists them in a RecyclerView.
 * onCreateView reads the session values from preferences, gives the list a LinearLayoutManager
 * and, when the device is online, shows the loader and calls get_Rate at once, so each creation of
 * the view sends a fresh request. The reply handler dismisses the loader, stores and shows the
 * returned balances, rebuilds commissionRates from the "data" array and binds it through
 * runAdapter. A "Fail" reply or an offline device is reported in a snackbar on the Dashboard's cl
 * view.
 */
package app.zendatec.recharge.fragment.common;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zendatec.recharge.R;
import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.Utils.Utils;
import app.zendatec.recharge.adapters.common.commission_rate;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requires a Dashboard host activity, whose heading, balance views and cl layout it uses.
 */
public class commisionRate extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Dashboard dashboard;
    CustomLoader loader;
    RelativeLayout layout;
    RelativeLayout noDataLayout;
    SharedPreferences preferences;
    String userId,tokenNumber,authKey;
    /**
     * Holds one map per operator, each with the string keys commissionPercentage, operatorName and
     * amountType; this list is what runAdapter hands to the adapter.
     */
    ArrayList<HashMap<String, String>> commissionRates  =  new ArrayList<>();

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
     * Sends {"Multi":{userId, tokenNumber}} with the auth key in the "Authentication" header.
     * Called only from onCreateView, after the loader is shown.
     */
    private void get_Rate() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId", userId);
            jsonObject1.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi", jsonObject1);
            // The request, URL, reply and errors are all logged under the tag "kok---".
            Log.d("kok---",String.valueOf(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The address joins the http, server, folder and OperatorCommission resources with
        // slashes.
        String url=getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorCommission);
        Log.d("kok---",url);
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("kok---",String.valueOf(response));
                        // Cancelled first, so every reply dismisses the loader even if parsing
                        // fails.
                        loader.cancel();

                        try {
                            // A reply without "Multi", or one missing a key read below, ends
                            // quietly through the empty catch.
                            if (response.has("Multi")) {
                                JSONObject multi = response.getJSONObject("Multi");
                                final String status = multi.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray jsonArray = multi.getJSONArray("data");
                                    // Balances are saved as raw strings with a synchronous commit,
                                    // then shown in the header rounded to two places, so "250"
                                    // becomes "250.00".
                                    preferences.edit().putString("currentBalance", multi.getString("currentBalance")).putString("utilityBalance", multi.getString("utilityBalance")).commit();
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat( multi.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat( multi.getString("utilityBalance"))));
                                    // If any row lacks one of the three keys, getString throws and
                                    // the catch skips runAdapter. Rows added before that row are
                                    // then not displayed. Rows of an earlier view are dropped first.
                                    commissionRates.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject rate = jsonArray.getJSONObject(i);
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("commissionPercentage", rate.getString("commissionPercentage"));
                                        hashMap.put("operatorName", rate.getString("operatorName"));
                                        hashMap.put("amountType", rate.getString("amountType"));
                                        commissionRates.add(hashMap);
                                    }
                                    // An empty "data" array sets no adapter and shows no message,
                                    // so the list keeps whatever adapter it had, or stays blank on
                                    // first load.
                                    if (commissionRates.size() > 0)
                                        runAdapter();

                                } else {
                                    // Statuses other than "Success" and "Fail" show nothing.
                                    if (status.equals("Fail")) {
                                        final String message = multi.getString("Message");
                                        try {
                                            ShowSnackbar(message);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Failures only dismiss the loader and log the error; the list stays as it
                        // was.
                        loader.cancel();
                        Log.d("kok---",String.valueOf(anError));
                    }
                });
    }

    /**
     * Builds a new adapter over commissionRates on each call and replaces any previous one.
     */
    private void runAdapter() {
        commission_rate adapter = new commission_rate(getContext(), commissionRates);
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.commission_rate, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        recyclerView = rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        layout = rootView.findViewById(R.id.rl);
        noDataLayout = rootView.findViewById(R.id.Nodata);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Margin Rate");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        // The RecyclerView lays out no rows until a layout manager is set; the default here is a
        // vertical list.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // When offline, no request is sent and the list stays empty until the view is created
        // again.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_Rate();
        } else {
            ShowSnackbar("No Internet Connection.");
        }
        return rootView;
    }
}
