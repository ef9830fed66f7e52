package app.zendatec.recharge.fragment.others;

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
import app.zendatec.recharge.adapters.others.received_request_adapter;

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
 * Payment requests received from the user's members, one page at a time, more pages on scroll
 * (frag_transfer_report's pattern). A Pending row's Accept opens send_balance.
 */
public class frag_receivedpayment_request_other extends Fragment {
    View rootView;
    SharedPreferences preferences;
    String userId, tokenNumber, authoKey;
    /** Reset when the view is created; advances only after a Success page. */
    static int pageIndex;
    /** Paging gate: one page request in flight at a time. */
    private boolean loading = true;
    int firstVisiblePosition, visibleItemCount, totalItemCount;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArrayList<HashMap<String, String>> requestItems = new ArrayList<>();
    Parcelable scrollState;
    RelativeLayout loadingLayout;
    CustomLoader loader;
    Dashboard dashboard;

    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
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
     * Posts {"Multi":{"userId","index","tokenNumber"}} with the page index as a string.
     */
    private void get_request(final boolean loading) {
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

        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.ReceivedPaymentRequestList);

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
                                JSONObject innerObj = response.getJSONObject("Multi");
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
                                        for (String key : new String[]{"requestId", "companyName", "mobileNumber", "requestAmount",
                                                "requestFor", "userRemark", "status", "addDate"}) {
                                            hashMap.put(key, object.getString(key));
                                        }
                                        requestItems.add(hashMap);
                                    }
                                    if (requestItems.size() > 0) {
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
                        frag_receivedpayment_request_other.this.loading = true;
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
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0 && loading) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // The last row is on screen: fetch the next page.
                    if ((visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                        loading = false;
                        loadingLayout.setVisibility(View.VISIBLE);
                        get_request(loading);
                    }
                }
            }
        });
    }

    /** A new adapter over the whole list; the saved scroll position is restored. */
    private void runAdapter() {
        recyclerView.setAdapter(new received_request_adapter(getContext(), requestItems));
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_receivedpayment_request_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        pageIndex = 0;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authoKey = preferences.getString("authoKey", null);

        // The instance may come back from the back stack with its old rows.
        requestItems.clear();

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Received Payment Request");
        dashboard.heading.setTextSize(16);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_request(loading);
        } else {
            ShowSnackbar("No Internet Connection");
        }

        recyclerview_scroller();

        return rootView;
    }
}
