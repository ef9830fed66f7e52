/*
 * Shows the user's payment requests in a paged list with two tabs, Recharge and Utility, which
 * pick the kind of request the server returns. onCreateView binds the views, reads session values
 * from shared preferences and starts the first fetch for the tab held in the static request_for.
 * Tab clicks empty the list, reset the static pageIndex to 0 and fetch again. get_request_default
 * posts the user, tab and page index, appends the returned rows to requestItems, updates the
 * dashboard balances and calls runAdapter, which rebuilds the list and lifts the touch block that
 * the caller set. The scroll listener asks for the next page when the last item comes into view,
 * and the loading flag keeps it to one request at a time.
 */
package app.zendatec.recharge.fragment.common;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.Utils.Utils;
import app.zendatec.recharge.adapters.common.Sendpayment_request_;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_sendpayment_request extends Fragment {
    View rootView;
    LinearLayoutManager layoutManager;
    CustomLoader loader;
    Dashboard dashboard;
    /**
     * Static, so it is shared across instances. onCreateView and each tab click reset it to 0, and
     * only a Success reply advances it, so the next fetch asks for the following page.
     */
    static int pageIndex;
    String userId,tokenNumber,authKey,parentId;
    /**
     * Read from the layout manager on each downward scroll to test whether the end of the list is
     * in view.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    ImageView addRequestButton;
    Button defaultTabButton,utilityTabButton;
    RecyclerView recyclerView;
    /**
     * Static, so the last chosen tab outlives the fragment and onCreateView reopens it. A value of
     * null means no tab has been chosen yet.
     */
    public static String request_for;
    /**
     * Paging gate. The scroll listener sets it to false before a fetch, and onResponse or onError
     * sets it back to true. This keeps one page request in flight at a time.
     */
    private boolean loading = true;
    SharedPreferences preferences;
    /**
     * Holds rows from every page of the current tab. The same list is handed to each new adapter,
     * so it must be cleared before a different tab is fetched.
     */
    ArrayList<HashMap<String, String>> requestItems = new ArrayList<HashMap<String, String>>();
    /**
     * Layout manager state saved on every scroll, so runAdapter can put the list back where it was
     * after it swaps in a new adapter.
     */
    Parcelable scrollState;
    /**
     * Footer indicator that is shown while a next page loads and hidden by runAdapter or onError.
     */
    RelativeLayout loadingLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_request_, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // Starts from the first page each time the view is built, because the static index may
        // still hold a count from an earlier visit.
        pageIndex=0;
        recyclerView = rootView.findViewById(R.id.rv);
        addRequestButton=rootView.findViewById(R.id.add_request);
        defaultTabButton=rootView.findViewById(R.id.defaulttab);
        utilityTabButton=rootView.findViewById(R.id.utility);
        loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout=rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        // Session values saved elsewhere in the app. authKey goes into the request header, userId
        // and tokenNumber go into the body, and parentId picks which add screen opens.
        preferences=getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey=preferences.getString("authoKey",null);
        parentId=preferences.getString("parentId",null);
        defaultTabButton.setBackgroundResource(R.color.active);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));

        // The fragment instance can outlive its view, for example on return from the back stack,
        // so rows from an earlier view are dropped before loading again.
        if (requestItems!= null) {
            requestItems.clear();
        }
        // The host activity must be Dashboard, because its heading, balances, window and
        // coordinator layout are used throughout.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Payment Request");
        dashboard.heading.setTextSize(16);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A parentId of "1" opens new_paymentrequest, and any other value opens
                // Add_request.
                if (parentId.contentEquals("1"))
                    dashboard.load_fragment(new new_paymentrequest());
                else
                    dashboard.load_fragment(new Add_request());
            }
        });
        if(Utils.isNetworkConnectedAvail(getContext())) {
            if (request_for==null) {
                // default tab; the load itself happens in the "Recharge" branch below
                request_for="Recharge";
            }
            // Each branch shows the full-screen loader and blocks touches on the window before
            // fetching. runAdapter lifts the block when a reply arrives, and onError lifts it on
            // failure. The tab colours are then set to match request_for.
            if (request_for.contentEquals("Recharge"))
            {
                request_for = "Recharge";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request_default(loading);
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
            else if (request_for.contentEquals("Utility"))
            {
                request_for = "Utility";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request_default(loading);
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
        } else {
            ShowSnackbar("No Internet Connection");
        }

        // The listener is attached even without a connection, because it checks connectivity
        // itself on every scroll.
        recyclerview_scroller();

        // Switching tab restarts paging: the list is emptied and pageIndex set to 0 so rows of the
        // two kinds never mix, then page 0 of the new tab is fetched.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.color_grey);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
                if(Utils.isNetworkConnectedAvail(getContext())) {
                    if (requestItems != null) {
                        requestItems.clear();
                    }
                    pageIndex = 0;
                    request_for = "Recharge";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_request_default(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               utilityTabButton.setBackgroundResource(R.color.active);
               utilityTabButton.setTextColor(getResources().getColor(R.color.white));
               defaultTabButton.setBackgroundResource(R.color.color_grey);
               defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                if(Utils.isNetworkConnectedAvail(getContext())) {
                    if (requestItems != null) {
                        requestItems.clear();
                    }
                    pageIndex = 0;
                    request_for = "Utility";
                    get_request_default(loading);
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        return rootView;
    }
    /**
     * Builds a long snackbar on the dashboard's coordinator layout, hides its built-in text view
     * and inserts the custom snackbar_custom view at index 0, which shows the message centred in
     * white.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViewsnack = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textViewsnack.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView iv = (ImageView) snackView.findViewById(R.id.image);
        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10,0,0,0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }


    /**
     * Posts one page request and handles the reply in the listener. The body is {"Multi": {userId,
     * requestFor, index, tokenNumber}} with index sent as a string, so pageIndex 2 goes out as
     * "2". The URL joins the http, server, folder and PaymentRequestList string resources with
     * slashes.
     */
    private void get_request_default(final boolean loading) {
        String index= Integer.toString(pageIndex);
        JSONObject jsonObject = new JSONObject(),jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId",userId);
            jsonObject1.put("requestFor",request_for);
            jsonObject1.put("index",index);
            jsonObject1.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi", jsonObject1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.PaymentRequestList))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("opppp",""+response);
                        try {
                            // A reply without Multi, or one whose missing fields throw
                            // JSONException, skips the list update. The loading flag is still
                            // reset below, so paging can try again.
                            if(response.has("Multi")) {
                                JSONObject multi = response.getJSONObject("Multi");
                                String status = multi.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray jsonArray = multi.getJSONArray("data");

                                    // Both balances are stored in preferences and shown on the
                                    // dashboard with two decimals, so "150.5" becomes "150.50".
                                    preferences.edit()
                                            .putString("currentBalance", multi.getString("currentBalance"))
                                            .putString("utilityBalance", multi.getString("utilityBalance"))
                                            .commit();
                                    dashboard.balance.setText( String.format("%.2f" ,Float.parseFloat(multi.getString("currentBalance"))) );
                                    dashboard.ubalance.setText(String.format("%.2f" ,Float.parseFloat(multi.getString("utilityBalance"))));
                                    JSONObject row;
                                    // Each row becomes a map of eight string fields and is
                                    // appended after the rows of earlier pages, so the list grows
                                    // page by page.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        row = jsonArray.getJSONObject(i);
                                        HashMap<String, String> requestItem = new HashMap<String, String>();
                                        requestItem.put("requestId", row.getString("requestId"));
                                        requestItem.put("paymentId", row.getString("paymentId"));
                                        requestItem.put("addDate", row.getString("addDate"));
                                        requestItem.put("requestAmount", row.getString("requestAmount"));
                                        requestItem.put("userRemark", row.getString("userRemark"));
                                        requestItem.put("adminRemark", row.getString("adminRemark"));
                                        requestItem.put("status", row.getString("status"));
                                        requestItem.put("bankName", row.getString("bankName"));
                                        requestItems.add(requestItem);
                                    }
                                    // runAdapter also dismisses the loader and clears the touch
                                    // block, so it runs for an empty page too.
                                    runAdapter();
                                    // Advanced only after a successful page, so after Fail or a
                                    // network error the next scroll requests the same index again.
                                    pageIndex++;
                                } else if (status.equals("Fail")) {
                                    // On Fail the rows already loaded are shown again and the
                                    // touch block is lifted before the server's Message is
                                    // displayed.
                                    runAdapter();
                                    String message=multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Reopens the paging gate after a Success or Fail reply, and also after a
                        // parse failure.
                        frag_sendpayment_request.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        // Lifts the touch block set before the request, so the screen stays usable
                        // after a network error, and lets the next scroll ask for the page again.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        frag_sendpayment_request.this.loading = true;
                    }
                });
    }

    /**
     * Fetches the next page when the user scrolls down and the last item is in view. For example,
     * with 5 children visible from position 15 of 20 items, 5 + 15 = 20 >= 20, so page pageIndex
     * is requested. Scrolling up (dy <= 0) never fetches.
     */
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Saved before the connectivity check, so the position is kept even when offline.
                scrollState= recyclerView.getLayoutManager().onSaveInstanceState();
                if (!Utils.isNetworkConnectedAvail(getContext()))
                    return;
                if (dy > 0)
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (loading)
                    {
                        if ( (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            loading = false;
                            // Touches stay blocked and the footer stays shown until runAdapter or
                            // onError undoes both.
                            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            loadingLayout.setVisibility(View.VISIBLE);
                            get_request_default(loading);
                        }
                    }

                }
            }
        });
    }

    /**
     * Builds a fresh adapter over the whole requestItems list on every reply rather than notifying
     * the old one. It then lifts the touch block, hides the loader and footer, and restores the
     * last scroll position so the list does not jump back to the top.
     */
    private void runAdapter() {

         Sendpayment_request_ adapter = new Sendpayment_request_(getContext(), requestItems);
         recyclerView.setAdapter(adapter);
         dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
         loader.cancel();
         loadingLayout.setVisibility(View.INVISIBLE);
         // scrollState is set only by the scroll listener, so before the first scroll it holds
         // null.
         recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);


    }
}
