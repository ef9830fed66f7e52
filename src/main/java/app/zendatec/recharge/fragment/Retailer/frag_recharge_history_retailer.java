package app.zendatec.recharge.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.Utils.Utils;
import app.zendatec.recharge.adapters.others.member_recharge_report_adapter;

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
 * The user's own recharges and bill payments, loaded page by page as the list is scrolled to the end.
 */
public class frag_recharge_history_retailer extends Fragment {
    View rootView;
    SharedPreferences preferences;
    String userId, tokenNumber, authoKey;
    /** Sent as "index"; advances after each Success page. */
    static int pageIndex;
    /** Cleared while a scroll page request runs, set again on its reply. */
    private boolean loading = true;
    int firstVisiblePosition, visibleItemCount, totalItemCount;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArrayList<HashMap<String, String>> rechargeItems = new ArrayList<>();
    Parcelable scrollState;
    RelativeLayout loadingLayout;
    CustomLoader loader;
    Dashboard dashboard;

    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    private void get_history() {
        JSONObject mainObj = new JSONObject();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("index", Integer.toString(pageIndex));
            jObject.put("tokenNumber", tokenNumber);
            mainObj.put("Multi", jObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RechargeHistory);

        AndroidNetworking.post(url)
                .addJSONObjectBody(mainObj)
                .addHeaders("Authentication", authoKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                JSONObject innerObj = new JSONObject(response.toString()).getJSONObject("Multi");
                                String responseRes = innerObj.getString("response");
                                if (responseRes.equals("Success")) {
                                    JSONArray responseArray = innerObj.getJSONArray("data");
                                    preferences.edit().putString("currentBalance", innerObj.getString("currentBalance"))
                                            .putString("utilityBalance", innerObj.getString("utilityBalance")).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(innerObj.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(innerObj.getString("utilityBalance"))));

                                    for (int i = 0; i < responseArray.length(); i++) {
                                        JSONObject object = responseArray.getJSONObject(i);
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("addDate", object.getString("addDate"));
                                        hashMap.put("mobileNumber", object.getString("mobileNumber"));
                                        hashMap.put("rechargeAmount", object.getString("rechargeAmount"));
                                        hashMap.put("status", object.getString("status"));
                                        hashMap.put("companyName", object.getString("companyName"));
                                        hashMap.put("operatorName", object.getString("operatorName"));
                                        hashMap.put("operatorNumber", object.getString("operatorNumber"));
                                        rechargeItems.add(hashMap);
                                    }
                                    if (rechargeItems.size() > 0) {
                                        runAdapter();
                                    }
                                    pageIndex++;
                                } else if (responseRes.equals("Fail")) {
                                    runAdapter();
                                    try {
                                        ShowSnackbar(innerObj.getString("Message"));
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                        frag_recharge_history_retailer.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                    }
                });
    }

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // Next page once the last row is on screen.
                    if (loading && (visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                        loading = false;
                        loadingLayout.setVisibility(View.VISIBLE);
                        get_history();
                    }
                }
            }
        });
    }

    /** A new adapter over all rows so far; the saved scroll state keeps the user's place. */
    private void runAdapter() {
        member_recharge_report_adapter adapter = new member_recharge_report_adapter(getContext(), rechargeItems);
        recyclerView.setAdapter(adapter);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_recharge_history_retailer, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        pageIndex = 0;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authoKey = preferences.getString("authoKey", null);
        if (rechargeItems != null) {
            rechargeItems.clear();
        }

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Recharge Report");
        dashboard.heading.setTextSize(16);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_history();
        } else {
            ShowSnackbar("No Internet Connection");
        }
        recyclerview_scroller();
        return rootView;
    }
}
