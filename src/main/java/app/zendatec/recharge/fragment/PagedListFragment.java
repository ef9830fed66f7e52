/*
 * Runs a server list that grows page by page. onCreateView resets the state, reads the credentials
 * from shared preferences and requests page 0, and the scroll listener asks for the next page when
 * the last row shows. Each Success reply appends its rows to items, updates the saved balances and
 * the activity's balance views, rebuilds the adapter and advances pageIndex. The loading flag lets
 * only one scroll request run at a time, and stopLoading undoes the loader and the footer.
 */
package app.zendatec.recharge.fragment;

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
 * A list loaded page by page as it is scrolled to the end.
 * Posts {"Multi":{"userId","index","tokenNumber"}} to the given endpoint and keeps the given keys of
 * each "data" row; subclasses name the heading, endpoint, keys and adapter.
 */
public abstract class PagedListFragment extends Fragment {
    View rootView;
    SharedPreferences preferences;
    /**
     * These are read from shared preferences on each onCreateView, and any of them may be null if
     * it is not stored.
     */
    String userId, tokenNumber, authoKey;
    /** Sent as "index"; advances after each Success page. */
    int pageIndex;
    /** Cleared while a scroll page request runs, set again on its reply or error. */
    boolean loading = true;
    int firstVisiblePosition, visibleItemCount, totalItemCount;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Holds every row of every page loaded so far; the adapter is rebuilt over this list after
     * each page.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<>();
    /**
     * The layout manager's state, saved on every scroll so that runAdapter can put the list back
     * at the same place.
     */
    Parcelable scrollState;
    RelativeLayout loadingLayout;
    CustomLoader loader;
    Dashboard dashboard;

    private final String heading;
    private final int endpoint;
    /**
     * The field names copied from each "data" row; every row must carry all of them, or parsing of
     * that page stops.
     */
    private final String[] keys;

    protected PagedListFragment(String heading, int endpoint, String... keys) {
        this.heading = heading;
        this.endpoint = endpoint;
        this.keys = keys;
    }

    /** The adapter over all rows loaded so far. */
    protected abstract RecyclerView.Adapter<?> adapter(ArrayList<HashMap<String, String>> items);

    /**
     * Replaces the Snackbar's own text with the snackbar_custom view, inserted at index 0, and
     * anchors the bar on the activity's dashboard.cl view.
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
     * Posts one request for the current pageIndex; the reply handler does the appending, so
     * pageIndex must not change until the reply arrives.
     */
    private void get_page() {
        JSONObject mainObj = new JSONObject();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            // The index is sent as a string; page 2, for example, is sent as "2".
            jObject.put("index", Integer.toString(pageIndex));
            jObject.put("tokenNumber", tokenNumber);
            mainObj.put("Multi", jObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The address joins the http, server and folder strings with the subclass's endpoint
        // string resource.
        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(endpoint);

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
                            // A reply without "Multi" changes nothing but re-arms loading, so the
                            // footer and the loader stay as they are.
                            if (response.has("Multi")) {
                                JSONObject innerObj = response.getJSONObject("Multi");
                                String responseRes = innerObj.getString("response");
                                if (responseRes.equals("Success")) {
                                    JSONArray responseArray = innerObj.getJSONArray("data");
                                    preferences.edit().putString("currentBalance", innerObj.getString("currentBalance"))
                                            .putString("utilityBalance", innerObj.getString("utilityBalance")).commit();
                                    // Balances are shown with two decimals, so "150.5" becomes
                                    // "150.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(innerObj.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(innerObj.getString("utilityBalance"))));

                                    for (int i = 0; i < responseArray.length(); i++) {
                                        JSONObject object = responseArray.getJSONObject(i);
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        // A missing key throws JSONException, which skips
                                        // runAdapter and leaves pageIndex unchanged.
                                        for (String key : keys) {
                                            hashMap.put(key, object.getString(key));
                                        }
                                        items.add(hashMap);
                                    }
                                    // The adapter is rebuilt before pageIndex advances, and this
                                    // happens even when the page has no rows.
                                    runAdapter();
                                    // Only a Success page advances the index; after Fail or an
                                    // error, the next scroll asks for the same page again.
                                    pageIndex++;
                                } else if (responseRes.equals("Fail")) {
                                    // A Fail reply still rebuilds the adapter, and its stopLoading
                                    // call hides the loader and the footer before the server's
                                    // Message is shown.
                                    runAdapter();
                                    try {
                                        ShowSnackbar(innerObj.getString("Message"));
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                        // Every parsed or unparsed reply lets the next end-of-list scroll send a
                        // request.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network error shows no message; it only clears the loading state.
                        stopLoading();
                        loading = true;
                    }
                });
    }

    /** Restores touch input and hides the loader and the footer. */
    private void stopLoading() {
        // Clearing FLAG_NOT_TOUCHABLE lets the dashboard window take touches again.
        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The state is saved before any check, so upward scrolls also update the position
                // that is restored later.
                scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Only downward scrolls, with a connection, can request a page.
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    // With 6 rows on screen starting at position 14 of 20 loaded, 6 + 14 = 20
                    // reaches the total, so a request starts.
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // Next page once the last row is on screen.
                    if (loading && (visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                        // The flag is cleared before the request so that later scroll events
                        // cannot start a second request for the same page.
                        loading = false;
                        loadingLayout.setVisibility(View.VISIBLE);
                        get_page();
                    }
                }
            }
        });
    }

    /** A new adapter over all rows so far; the saved scroll state keeps the user's place. */
    private void runAdapter() {
        // A fresh adapter is built over the whole list each time; the saved layout state is
        // restored after it, so the view returns to the last scroll position.
        recyclerView.setAdapter(adapter(items));
        stopLoading();
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.paged_list_fragment, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // Every new view starts again from page 0.
        pageIndex = 0;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authoKey = preferences.getString("authoKey", null);
        // The instance may come back from the back stack with its old rows.
        items.clear();

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText(heading);
        dashboard.heading.setTextSize(16);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The first page is requested at once, behind the full-screen loader; when offline, only a
        // message is shown.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_page();
        } else {
            ShowSnackbar("No Internet Connection");
        }
        recyclerview_scroller();
        return rootView;
    }
}
