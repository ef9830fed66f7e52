/*
 * Shows a member's recharge history for one mobile number and date range, in two tabs that post to
 * different server endpoints. A search from the keyboard action or the search icon checks the
 * inputs, clears rechargeList, resets pageIndex to 0 and asks for the first page. Each Success
 * reply appends its rows to rechargeList, rebuilds the adapter, refreshes the cached and displayed
 * balances on the host Dashboard and moves pageIndex forward. Scrolling to the end of the list
 * asks for the next page through the method that request_for selects, and the loading flag guards
 * that call. The tab buttons switch request_for and clear the inputs and the list.
 */
package app.zendatec.recharge.fragment.others;

import android.app.DatePickerDialog;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both tabs share one list, one page counter and one loading flag, so switching tabs has to reset
 * all three before new rows arrive.
 */
public class member_recharge_report extends Fragment {
    View rootView;
    CustomLoader loader;
    ImageView searchIcon;
    /**
     * Each map is one row, keyed addDate, mobileNumber, rechargeAmount, status, companyName,
     * operatorName and operatorNumber. Every page appends to this list, and a search or a tab
     * switch clears it.
     */
    ArrayList<HashMap<String, String>> rechargeList = new ArrayList<>();
    RecyclerView recyclerView;
    EditText fromDateInput, toDateInput;
    LinearLayoutManager layoutManager;
    String userId;
    String tokenNumber;
    /**
     * Copied from the search box on each search action, before the length check runs, and reused
     * by every later page request from scrolling.
     */
    String mobileNumber;
    /**
     * Paging guard: false while a page request is in flight so repeated scroll events do not send
     * duplicate requests; set back to true once a reply for the current tab or an error has been
     * handled.
     */
    private boolean loading = true;
    SharedPreferences preferences;
    /**
     * Snapshots from the layout manager, taken on each downward scroll to test whether the last
     * row is on screen.
     */
    int visibleItemCount, totalItemCount;
    /**
     * Zero-based page number sent as "index". It is static, so it is shared by all instances, and
     * onCreateView resets it. It is set to 0 on each search and tab switch and is raised only
     * after a Success reply.
     */
    static int pageIndex;
    String authKey;
    Button defaultTab,utilityTab;
    /**
     * Holds "default" or "utility". It picks the endpoint for searches and paging, and each reply
     * handler checks it so that replies meant for the other tab are dropped.
     */
    public static String request_for;
    Dashboard dashboard;
    EditText searchView;
    RelativeLayout loadingLayout;
    int firstVisibleItem;
    /**
     * Layout manager state saved on every scroll and restored after each adapter rebuild, so a new
     * page keeps the user's place. It is null until the first scroll.
     */
    Parcelable listState;

    /**
     * Builds a Snackbar with empty text on the Dashboard's cl view and puts a custom view with the
     * centered white message in place of the stock text. Every caller wraps it in a try block that
     * ignores exceptions.
     */
    private void ShowSnackbar(String message){

        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);

        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10, 0, 0, 0);
        // Index 0 places the custom view ahead of the Snackbar's own children.
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Load-more trigger. For example, with 10 children shown, the first visible position at 40 and
     * 50 items in all, 10 + 40 = 50 meets 50, so the next page is requested.
     */
    private void recyclerview_scroller(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Saved on every scroll event, upward ones included, so the restore in runAdapter
                // returns to the latest position.
                listState = recyclerView.getLayoutManager().onSaveInstanceState();

                // While offline, no page is requested and the loading flag stays as it was.
                if (Utils.isNetworkConnectedAvail(getContext())) {

                    // Only downward scrolls can trigger a page load.
                    if (dy > 0) {

                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        if (loading) {

                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                // Cleared before the request so that scroll events arriving before
                                // the reply send nothing more. onResponse and onError set it back.
                                loading = false;

                                // Footer spinner below the list, hidden again by runAdapter or
                                // onError.
                                loadingLayout.setVisibility(View.VISIBLE);

                                if (request_for.contentEquals("default")){

                                    search_recharge(mobileNumber);

                                }else if(request_for.contentEquals("utility")){

                                    search_recharge_utility(mobileNumber);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Puts a new adapter over the same rechargeList each time, so every row is bound again. It
     * then removes the not-touchable flag from the host window, dismisses the loader and the
     * footer, and restores the saved scroll state. It runs after each Success or Fail reply and on
     * each tab switch.
     */
    private void runAdapter(){

        member_recharge_report_adapter adapter = new member_recharge_report_adapter(getContext(),rechargeList);
        recyclerView.setAdapter(adapter);

        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);

        recyclerView.getLayoutManager().onRestoreInstanceState(listState);

    }
    /**
     * Posts the body {"Multi": {userId, mobileNumber, fromDate, toDate, index, tokenNumber}} to
     * the MemberRechargeHistory endpoint, with authKey in the Authentication header. The dates go
     * as typed text in the dd-MM-yyyy form, and the index goes as a string, so pageIndex 2 is sent
     * as "2".
     */
    private void search_recharge(String mobileNumber) {

        String index = Integer.toString(pageIndex);

        JSONObject jsonObject = new JSONObject();
        JSONObject Multi = new JSONObject();

        // If a put fails, the trace is printed and the request is still sent with the keys added
        // so far. org.json drops a key whose value is null.
        try {
            Multi.put("userId", userId);
            Multi.put("mobileNumber", mobileNumber);
            Multi.put("fromDate", fromDateInput.getText().toString());
            Multi.put("toDate", toDateInput.getText().toString());
            Multi.put("index", index);
            Multi.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", Multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is made from string resources as http + server + "/" + folder + "/" + endpoint
        // name.
        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.MemberRechargeHistory);

        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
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

                            // A reply without "Multi", or with a response other than "Success" or
                            // "Fail", changes neither the list nor the loaders. It only lets
                            // paging resume.
                            if (response.has("Multi")) {

                                JSONObject result = response.getJSONObject("Multi");

                                String status = result.getString("response");

                                if (status.equals("Success")) {

                                    JSONArray data = result.getJSONArray("data");

                                    /** update current balance and utility balance in content_dashboard*/
                                    preferences.edit()
                                            .putString("currentBalance", result.getString("currentBalance"))
                                            .putString("utilityBalance", result.getString("utilityBalance"))
                                    .commit();

                                    // Balances arrive as strings and are shown with two decimals,
                                    // so "125.5" shows as "125.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(result.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(result.getString("utilityBalance"))));

                                    // A row missing any of the read keys throws JSONException and
                                    // ends the loop. Rows already added stay in the list, but the
                                    // adapter is not rebuilt and pageIndex does not move.
                                    for (int i = 0; i < data.length(); i++) {

                                        JSONObject row = data.getJSONObject(i);

                                        HashMap<String, String> map = new HashMap<>();


                                        map.put("addDate",row.getString("addDate"));
                                        map.put("mobileNumber",row.getString("mobileNumber"));
                                        map.put("rechargeAmount",row.getString("rechargeAmount"));
                                        map.put("status",row.getString("status"));
                                        map.put("companyName",row.getString("companyName"));
                                        map.put("operatorName",row.getString("operatorName"));
                                        map.put("status",row.getString("status"));
                                        map.put("operatorNumber",row.getString("operatorNumber"));

                                        rechargeList.add(map);
                                    }

                                    // The adapter is rebuilt for an empty page too, which clears
                                    // the old rows and the loader.
                                    runAdapter();

                                    // Raised only on Success, so after a Fail or a network error
                                    // the next scroll asks for the same index again.
                                    ++pageIndex;


                                } else if (status.equals("Fail")) {

                                    // On Fail the adapter is still rebuilt so that the loader, the
                                    // footer and the touch block are cleared. Then the server's
                                    // Message is shown.
                                    runAdapter();

                                    String message = result.getString("Message");

                                    try {

                                        ShowSnackbar(message);

                                    }catch (Exception e){

                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }

                        // Reached after success, failure or a JSON parse error, so paging can
                        // resume; onError sets it too.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error the loading indicators are removed, touch is
                        // re-enabled and the next scroll may ask for the page again.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    /**
     * Same request and reply handling as search_recharge, but it posts to
     * UtilityMemberRechargeHistory, drops replies unless request_for is "utility", and fills
     * operatorName from the row's serviceName so the adapter reads the same keys for both tabs.
     */
    private void search_recharge_utility(String mobileNumber) {

        String index = Integer.toString(pageIndex);

        JSONObject jsonObject = new JSONObject();
        JSONObject Multi = new JSONObject();

        try {
            Multi.put("userId", userId);
            Multi.put("mobileNumber", mobileNumber);
            Multi.put("fromDate", fromDateInput.getText().toString());
            Multi.put("toDate", toDateInput.getText().toString());
            Multi.put("index", index);
            Multi.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", Multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityMemberRechargeHistory);

        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (!request_for.contentEquals("utility")) return;

                        try {

                            if (response.has("Multi")) {

                                JSONObject result = response.getJSONObject("Multi");

                                String status = result.getString("response");

                                if (status.equals("Success")) {

                                    JSONArray data = result.getJSONArray("data");

                                    /** update current balance and utility balance in content_dashboard*/
                                    preferences.edit()
                                            .putString("currentBalance", result.getString("currentBalance"))
                                            .putString("utilityBalance", result.getString("utilityBalance"))
                                            .commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(result.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(result.getString("utilityBalance"))));

                                    for (int i = 0; i < data.length(); i++) {

                                        JSONObject row = data.getJSONObject(i);

                                        HashMap<String, String> map = new HashMap<>();


                                        map.put("addDate", row.getString("addDate"));
                                        map.put("mobileNumber", row.getString("mobileNumber"));
                                        map.put("rechargeAmount", row.getString("rechargeAmount"));
                                        map.put("status", row.getString("status"));
                                        map.put("companyName", row.getString("companyName"));
                                        // Utility rows carry serviceName, which is stored under
                                        // operatorName so that the shared adapter needs no second
                                        // key set.
                                        map.put("operatorName", row.getString("serviceName"));
                                        map.put("status", row.getString("status"));
                                        map.put("operatorNumber", row.getString("operatorNumber"));

                                        rechargeList.add(map);
                                    }

                                    runAdapter();

                                    // Same rule as the default tab: the page advances only after a
                                    // Success.
                                    ++pageIndex;


                                } else if (status.equals("Fail")) {

                                    runAdapter();

                                    String message = result.getString("Message");
                                    try {

                                        ShowSnackbar(message);

                                    }catch (Exception e){

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }

                        // Paging resumes on this tab after any handled reply.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }


    /**
     * Formats the picked date as a zero-padded day and month and a four-digit year. Locale.US
     * keeps the digits ASCII on any device. This text is what the server receives as fromDate.
     */
    private void updateFromDate(Calendar calendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fromDateInput.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Same format for the end of the range, sent as toDate.
     */
    private void updateToDate(Calendar calendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        toDateInput.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Resets the static paging state, binds the views, reads the session values, and wires up the
     * date pickers, both search triggers, the tab buttons and the scroll listener. The default tab
     * starts out active.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.member_recharge_report, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        // Static fields outlive fragment instances, so a new view must start again from page 0 on
        // the default tab.
        pageIndex = 0;

        request_for="default";

        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv);
        fromDateInput = (EditText) rootView.findViewById(R.id.from_);
        toDateInput = (EditText) rootView.findViewById(R.id.to_);
        searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
        searchView = (EditText) rootView.findViewById(R.id.searchview);
        defaultTab = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTab = (Button) rootView.findViewById(R.id.utility);

        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        // The host activity must be a Dashboard, or this cast throws ClassCastException. Its
        // heading, balance, ubalance and cl fields are used throughout the fragment.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Member Recharge Report");
        dashboard.heading.setTextSize(16);

        defaultTab.setBackgroundResource(R.color.active);
        defaultTab.setTextColor(getResources().getColor(R.color.white));

        /** Initialize Shared Preference variables */
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Session values from "Mypreference" can be null if they were never stored. A null userId
        // or tokenNumber is left out of the request body.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // The list is created with the field, so it is never null here. Clearing it drops rows
        // kept from an earlier view of this same fragment instance.
        if (rechargeList != null) {
            rechargeList.clear();
        }

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Both calendars start at the current date and keep the last picked date, so reopening a
        // dialog starts from that date.
        final Calendar fromDateCal = Calendar.getInstance();
        final Calendar toDateCal = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so the value is passed
                // through unchanged.
                fromDateCal.set(Calendar.YEAR, year);
                fromDateCal.set(Calendar.MONTH, monthOfYear);
                fromDateCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(fromDateCal);
            }
        };

        final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                toDateCal.set(Calendar.YEAR, year);
                toDateCal.set(Calendar.MONTH, monthOfYear);
                toDateCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(toDateCal);
            }
        };

        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden first so that it does not cover the date dialog.
                Utils.hideSoftKeyboard(getActivity());

                new DatePickerDialog(getContext(), fromDateListener, fromDateCal
                        .get(Calendar.YEAR), fromDateCal.get(Calendar.MONTH),
                        fromDateCal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideSoftKeyboard(getActivity());

                new DatePickerDialog(getContext(), toDateListener, toDateCal
                        .get(Calendar.YEAR), toDateCal.get(Calendar.MONTH),
                        toDateCal.get(Calendar.DAY_OF_MONTH)).show();
                          }
        });

        /**enter key event listner on searchview for search data*/
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is handled. Returning false leaves the event unconsumed,
                // so default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (rechargeList != null) {
                        rechargeList.clear();
                    }

                    Utils.hideSoftKeyboard(getActivity());

                    mobileNumber = searchView.getText().toString();

                    // Both dates must be filled in. Their order is not checked here.
                    if (fromDateInput.getText().toString().length() != 0 &&
                            toDateInput.getText().toString().length() != 0) {

                        // At least 10 characters are needed, with no upper limit and no digit
                        // check, so "12345" is rejected and the number message is shown.
                        if (mobileNumber.length() >= 10) {

                            loader.show();
                            // A new search starts again at page 0. The loader stays up until
                            // runAdapter or onError dismisses it.
                            pageIndex = 0;

                            if (request_for.contentEquals("default")) {

                                search_recharge(mobileNumber);

                            } else if (request_for.contentEquals("utility")) {

                                search_recharge_utility(mobileNumber);

                            }

                        } else {

                            try {
                                ShowSnackbar("Please enter a valid mobile number.");
                            } catch (Exception e) {

                            }

                        }
                    } else {

                        try {
                            ShowSnackbar("Please enter a valid date.");
                        } catch (Exception e) {

                        }
                    }
                }
                return false;
            }
        });

        // The search icon runs the same checks and request flow as the keyboard search action.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rechargeList != null) {
                    rechargeList.clear();
                }

                Utils.hideSoftKeyboard(getActivity());

                mobileNumber = searchView.getText().toString();

                if (fromDateInput.getText().toString().length() != 0 &&
                        toDateInput.getText().toString().length() != 0) {

                    if (mobileNumber.length() >= 10) {

                        loader.show();
                        pageIndex = 0;

                        if (request_for.contentEquals("default")) {

                            search_recharge(mobileNumber);

                        } else if (request_for.contentEquals("utility")) {

                            search_recharge_utility(mobileNumber);

                        }

                    } else {

                        try {
                            ShowSnackbar("Please enter a valid mobile number.");
                        } catch (Exception e) {

                        }
                    }
                } else {

                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception e) {

                    }
                }
            }
        });

        // Switches to the default tab. It clears the inputs and the list, rebuilds an empty
        // adapter and restyles both buttons. No request is sent, so the user must search again.
        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set first so that a reply still pending for the utility tab fails its tab check
                // and is dropped.
                request_for = "default";

                pageIndex =0;

                fromDateInput.setText("");
                toDateInput.setText("");
                searchView.setText("");

                if(rechargeList != null){
                    rechargeList.clear();
                    }

                // The empty adapter replaces the old tab's rows at once and clears any loader
                // still showing.
                runAdapter();

                defaultTab.setBackgroundResource(R.color.active);
                defaultTab.setTextColor(getResources().getColor(R.color.white));
                utilityTab.setBackgroundResource(R.color.white);
                utilityTab.setTextColor(getResources().getColor(R.color.validity));

            }
        });

        // Mirror of the default tab handler for the utility endpoint. The order differs only in
        // that the buttons are restyled before the list is cleared.
        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                request_for = "utility";

                pageIndex =0;

                fromDateInput.setText("");
                toDateInput.setText("");
                searchView.setText("");

                utilityTab.setBackgroundResource(R.color.active);
                utilityTab.setTextColor(getResources().getColor(R.color.white));

                defaultTab.setBackgroundResource(R.color.white);
                defaultTab.setTextColor(getResources().getColor(R.color.validity));

                if(rechargeList != null){
                    rechargeList.clear();
                }

                runAdapter();
            }
        });

        // Registered once per view creation. The listener reads request_for at each scroll, so it
        // serves both tabs.
        recyclerview_scroller();

        return rootView;
    }
}
