/*
 * Shows a paged list of transfer records under two tabs, "default" and "utility", each loaded from
 * its own server endpoint by JSON POST. onCreateView reads the user's credentials from
 * SharedPreferences, requests page 0 of the default tab, and wires the tab buttons and a scroll
 * listener. Each accepted reply appends rows to one shared list, rebuilds the adapter, stores and
 * shows the balances on the host Dashboard, and advances the static page index. The static
 * request_for decides which endpoint the scroll listener calls and which replies are kept, and the
 * loading flag lets one scroll-triggered request run at a time.
 */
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.Utils.Utils;
import app.zendatec.recharge.adapters.others.transfer_report;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_transfer_report extends Fragment {
    View rootView;
    Button defaultTabButton, utilityTabButton;
    SharedPreferences preferences;
    String userId, tokenNumber, authoKey;

    /**
     * Static, so it is shared by every instance of this class and survives view recreation. It is
     * reset to 0 in onCreateView and on each tab click, and raised only after a Success reply.
     * After two Success replies it is 2, and the next body carries "index":"2".
     */
    static int pageIndex;
    /**
     * Gate for scroll paging. The scroll listener clears it before a request, and a reply for the
     * current tab sets it again, as does onError, so only one page request runs from scrolling at
     * a time.
     */
    private boolean loading = true;
    /**
     * Refreshed from the layout manager on each downward scroll and used only for the end-of-list
     * test.
     */
    int firstVisiblePosition, visibleItemCount, totalItemCount;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Holds rows from every page loaded so far for the active tab. Each map has the keys
     * transferAmount, companyName, mobileNumber and addDate, which the adapter reads.
     */
    ArrayList<HashMap<String, String>> transferItems = new ArrayList<>();
    /**
     * Saved on every scroll event and restored after each adapter rebuild, so the list keeps its
     * position instead of jumping to the top. Before the first scroll it is null.
     */
    Parcelable scrollState;
    RelativeLayout loadingLayout;
    CustomLoader loader;
    /**
     * Static tab selector holding "default" or "utility". It picks the endpoint in the scroll
     * listener, and each response handler returns early when it no longer matches its own tab.
     */
    public static String request_for;
    Dashboard dashboard;

    /**
     * Builds a long snackbar on the Dashboard's cl view, hides the built-in text view and inserts
     * a custom layout at index 0 with the message in centered white text. It needs the fragment
     * attached, since it uses getContext and dashboard, so the response handlers wrap the call in
     * try/catch.
     */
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

    /**
     * Body sent is {"Multi":{"userId":…,"index":pageIndex,"tokenNumber":…}}, the index as a string.
     * A null userId or tokenNumber drops that key, because JSONObject.put removes a name whose
     * value is null.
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

        // Built from four string resources with "/" only before the folder and the endpoint, so
        // the http resource has to carry the scheme and the server resource the host.
        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.TransferList);

        // The call is asynchronous, so the listener runs after get_request has returned. The
        // parameter named loading shadows the field inside this class, which is why the handlers
        // write the field through frag_transfer_report.this.
        AndroidNetworking.post(url)
                .addJSONObjectBody(mainObj)
                .addHeaders("Authentication", authoKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply that comes after the user switched tabs belongs to the other
                        // list, so it is dropped.
                        if (!request_for.contentEquals("default")) return;
                        try {
                            if (response.has("Multi")) {
                                JSONObject innerObj = response.getJSONObject("Multi");

                                // A missing key here or below throws JSONException to the outer
                                // catch, which skips runAdapter, so on that path the loader and
                                // footer are not hidden by this handler.
                                String responseRes = innerObj.getString("response");
                                if (responseRes.equals("Success")) {
                                    JSONArray responseArray = innerObj.getJSONArray("data");

                                    //Update UI
                                    preferences.edit().putString("currentBalance", innerObj.getString("currentBalance"))
                                            .putString("utilityBalance", innerObj.getString("utilityBalance")).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(innerObj.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(innerObj.getString("utilityBalance"))));

                                    // Each element of data becomes one map of four strings. If an
                                    // element lacks a field, the loop stops there, and rows
                                    // already added from this page stay in the list.
                                    for (int i = 0; i < responseArray.length(); i++) {
                                        JSONObject object = responseArray.getJSONObject(i);
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("transferAmount", object.getString("transferAmount"));
                                        hashMap.put("companyName", object.getString("companyName"));
                                        hashMap.put("mobileNumber", object.getString("mobileNumber"));
                                        hashMap.put("addDate", object.getString("addDate"));

                                        transferItems.add(hashMap);
                                    }
                                    // A new adapter is built over the whole accumulated list, not
                                    // only the rows from this page. An empty page also ends the
                                    // loading state this way.
                                    runAdapter();
                                    // Raised only on Success, so a Fail reply or a network error
                                    // leaves the index unchanged and the next scroll asks for the
                                    // same page. An empty Success page still moves the index on,
                                    // so page 0 then page 1 are requested as "0" and "1".
                                    pageIndex++;
                                } else if (responseRes.equals("Fail")) {
                                    // On Fail the loader and footer are hidden and the current
                                    // rows are redrawn before the server's Message is shown. The
                                    // index is unchanged.
                                    runAdapter();
                                    String message = innerObj.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    }
                                    catch (Exception ex){
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                        // Runs after every parsed or unparsable reply for this tab, whether Success,
                        // Fail or neither.
                        frag_transfer_report.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Restores touch input and hides both the loader and the footer. The
                        // loading flag is set again, so the next scroll asks for the page again.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        frag_transfer_report.this.loading = true;
                    }
                });
    }

    /**
     * Does the same as get_request, but posts to the UtilityTransferList endpoint and keeps
     * replies only while request_for is "utility". It uses the same body, parsing, shared list and
     * static page index, so switching tabs must reset both, as the click handlers do.
     */
    private void get_request_utility(final boolean loading) {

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

        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityTransferList);

        AndroidNetworking.post(url)
                .addJSONObjectBody(mainObj)
                .addHeaders("Authentication", authoKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Drops a reply that arrives after the user switched to the default tab.
                        if (!request_for.contentEquals("utility")) return;
                        try {
                            if (response.has("Multi")) {
                                JSONObject innerObj = response.getJSONObject("Multi");

                                String responseRes = innerObj.getString("response");
                                if (responseRes.equals("Success")) {
                                    JSONArray responseArray = innerObj.getJSONArray("data");

                                    //Update UI
                                    preferences.edit().putString("currentBalance", innerObj.getString("currentBalance"))
                                            .putString("utilityBalance", innerObj.getString("utilityBalance")).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(innerObj.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(innerObj.getString("utilityBalance"))));

                                    for (int i = 0; i < responseArray.length(); i++) {
                                        JSONObject object = responseArray.getJSONObject(i);
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("transferAmount", object.getString("transferAmount"));
                                        hashMap.put("companyName", object.getString("companyName"));
                                        hashMap.put("mobileNumber", object.getString("mobileNumber"));
                                        hashMap.put("addDate", object.getString("addDate"));

                                        transferItems.add(hashMap);
                                    }
                                    runAdapter();
                                    pageIndex++;
                                } else if (responseRes.equals("Fail")) {
                                    runAdapter();
                                    String message = innerObj.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    }
                                    catch (Exception ex){
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                        frag_transfer_report.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Performs the same recovery as the default tab's onError, in a different
                        // order.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        frag_transfer_report.this.loading = true;
                    }
                });
    }

    /**
     * Registers the paging listener. Each scroll event saves the layout state first. Then, when
     * the device is online, the scroll is downward and the gate is open, it checks whether the
     * last item is visible. For example, 10 visible children starting at position 15 in a list of
     * 25 gives 10 + 15 = 25, which meets the total, so the next page of the active tab is
     * requested.
     */
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                // When offline, paging is skipped quietly, and no snackbar is shown.
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if (dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            if ((visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                                // The gate is closed before the request, so further scroll events
                                // during the request cannot start a second request for the same
                                // page.
                                loading = false;
                                loadingLayout.setVisibility(View.VISIBLE);
                                if (request_for.contentEquals("default")) {
                                    get_request(loading);
                                } else if (request_for.contentEquals("utility")) {
                                    get_request_utility(loading);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets a new adapter over the whole list each time instead of notifying the old one, then
     * clears the no-touch window flag, cancels the loader and hides the footer. It is used after
     * every handled Success or Fail reply and on each tab switch to show the emptied list.
     */
    private void runAdapter() {
        transfer_report adapter = new transfer_report(getContext(), transferItems);
        recyclerView.setAdapter(adapter);
        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        // Restoring after setAdapter keeps the scroll position across the adapter swap. On a tab
        // switch, the state restored is the last one saved while scrolling the previous tab.
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.transfer_request_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        // Both statics outlive the view, so a new view resets them to start on the default tab at
        // page 0.
        pageIndex = 0;
        request_for = "default";
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        defaultTabButton = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button) rootView.findViewById(R.id.utility);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Missing preferences give null. A null userId or tokenNumber then drops that key from the
        // request body.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authoKey = preferences.getString("authoKey", null);

        // The list is an instance field that outlives the view, so rows from an earlier view of
        // this fragment are dropped here.
        if (transferItems != null) {
            transferItems.clear();
        }

        // The host activity must be a Dashboard, or this cast throws ClassCastException. Its
        // heading, balance labels, cl view and window are used throughout.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Transfer Report");
        dashboard.heading.setTextSize(16);

        defaultTabButton.setBackgroundResource(R.color.active);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // When offline at start, only a snackbar is shown. The empty list cannot scroll, so a tab
        // click is the way to retry.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_request(loading);
        } else {
            ShowSnackbar("No Internet Connection");
        }

        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter, page and list are reset before the request, so late replies for the
                // utility tab are dropped and this tab restarts from page 0.
                request_for = "default";
                pageIndex = 0;
                if (transferItems != null) {
                    transferItems.clear();
                }
                runAdapter();
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    get_request(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The utility tab follows the same reset order as the default tab: selector, page
                // index, then the emptied list.
                request_for = "utility";
                pageIndex = 0;
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                if (transferItems != null) {
                    transferItems.clear();
                }
                // Clears the visible rows at once, as the default tab does.
                runAdapter();
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    loader.show();
                    get_request_utility(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // Added once per created view, so the listener is registered on each new RecyclerView.
        recyclerview_scroller();

        return rootView;
    }
}
