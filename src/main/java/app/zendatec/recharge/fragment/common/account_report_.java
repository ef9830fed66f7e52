/*
 * Shows a ledger report in a list with two tabs. The default tab posts a typed date range to the
 * account report endpoint when search is tapped. The utility tab loads pages from the utility
 * endpoint, first when the tab is tapped and then each time the list is scrolled to its end. Both
 * tabs share the items list, the static pageIndex and request_for, and runAdapter uses request_for
 * to pick the adapter. Each Success reply also saves currentBalance and utilityBalance to shared
 * preferences and shows them in the Dashboard's balance fields.
 */
package app.zendatec.recharge.fragment.common;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.Utils.Utils;
import app.zendatec.recharge.adapters.common.acc_report;
import app.zendatec.recharge.adapters.common.utility_acc_report;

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

public class account_report_ extends Fragment {

        View rootView;
        EditText fromDate,toDate;
        LinearLayout search,searchBar;
        RecyclerView recyclerview;
        CustomLoader loader;
        SharedPreferences sharedPreferences;
        Button defaulttab,utility;
        /**
         * Layout manager state, saved on every utility scroll. runAdapter restores it after
         * setting a new adapter, so the list keeps its place when it is rebuilt.
         */
        Parcelable recyclerState;
        /**
         * Guards the scroll loading. It is set to false when a utility page request starts, so
         * further scroll events don't ask for the same page again. It is set back to true when a
         * response or an error arrives.
         */
        private boolean loading = true;
        /**
         * Static, so every instance of this fragment shares it; onCreateView, the search and the
         * utility tab reset it to 0. It is sent as the "index" field and advanced after a "Success"
         * response.
         */
        static int pageIndex=0;
        String ownerid,ownertoken,auth;
        RelativeLayout loadingLayout;
        /**
         * Read from llm on each downward utility scroll to test whether the last row is on screen.
         */
        int pastVisibleItems,visibleItemCount,totalItemCount;
        LinearLayoutManager llm;
        Dashboard dashboard;
        /**
         * Rows shown by whichever adapter is active. The fragment instance can outlive its view,
         * so the list is cleared on view creation, on search and on each tab switch. Each Success
         * reply appends to it.
         */
        ArrayList<HashMap<String,String>> items = new ArrayList<>();
        /**
         * Holds "default" or "utility". It is public static, so it is shared across instances. It
         * decides which adapter runAdapter builds and whether scrolling loads more pages.
         */
        public static String request_for;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            rootView =inflater.inflate(R.layout.account_report,container,false);
            ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
            recyclerview=(RecyclerView)rootView.findViewById(R.id.rv);
            fromDate=(EditText)rootView.findViewById(R.id.from_);
            toDate=(EditText)rootView.findViewById(R.id.to_);
            search=(LinearLayout) rootView.findViewById(R.id.search);
            searchBar=(LinearLayout) rootView.findViewById(R.id.searchbar);
            defaulttab=(Button) rootView.findViewById(R.id.defaulttab);
            utility=(Button) rootView.findViewById(R.id.utility);
            loadingLayout=(RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

            loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

            // Each new view starts on the default tab at page 0, whatever an earlier view left in
            // these static fields.
            pageIndex=0;
            request_for="default";
            // The cast assumes the host is a Dashboard. Its heading, balance fields, cl and window
            // are all used through this reference.
            dashboard=(Dashboard) getActivity();
            dashboard.heading.setText("Ledger Report");
            dashboard.heading.setTextSize(16);
            // Only the default tab is styled as active here. The utility tab keeps the look from
            // the layout until a tab is tapped.
            defaulttab.setBackgroundResource(R.color.active);
            defaulttab.setTextColor(getResources().getColor(R.color.white));

            llm=new LinearLayoutManager(getContext());
            recyclerview.setLayoutManager(llm);

            // get stored data
            sharedPreferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
            // Any of these is null if the key was never stored. The values are sent as they are in
            // every request body and header.
            ownerid=sharedPreferences.getString("userId",null);
            ownertoken=sharedPreferences.getString("tokenNumber",null);
            auth=sharedPreferences.getString("authoKey",null);

            if (items != null) {
                items.clear();
            }

            // DatePicker
            final Calendar fromCalendar = Calendar.getInstance();
            final Calendar toCalendar = Calendar.getInstance();

           // DatePicker gives a zero-based month, and Calendar.MONTH uses the same base, so the
           // value is set unchanged.
           final DatePickerDialog.OnDateSetListener dateFrom=new
                    DatePickerDialog.OnDateSetListener(){
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            fromCalendar.set(Calendar.YEAR, year);
                            fromCalendar.set(Calendar.MONTH, month);
                            fromCalendar.set(Calendar.DAY_OF_MONTH, day);
                            updateFd(fromCalendar);
                        }
                    };

           final DatePickerDialog.OnDateSetListener dateTo=new
                    DatePickerDialog.OnDateSetListener(){
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            toCalendar.set(Calendar.YEAR, year);
                            toCalendar.set(Calendar.MONTH, month);
                            toCalendar.set(Calendar.DAY_OF_MONTH, day);
                            updateTd(toCalendar);
                        }
                    };

            fromDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The date fields are EditTexts, so the keyboard is hidden before the dialog
                    // opens.
                    Utils.hideSoftKeyboard(getActivity());
                    new DatePickerDialog(getContext(), dateFrom, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            toDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideSoftKeyboard(getActivity());
                    new DatePickerDialog(getContext(),dateTo, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(items != null)
                    {
                        items.clear();
                    }

                    // Only emptiness is checked. Normally the text comes from updateFd/updateTd as
                    // dd-MM-yyyy.
                    if((fromDate.getText().toString().length() == 0) || (toDate.getText().toString().length() == 0))
                    {
                        try {
                            ShowSnackbar("Please enter a valid date.");
                        } catch (Exception e) {}
                    }
                    else {
                        if (Utils.isNetworkConnectedAvail(getContext())) {
                            // A new search always asks for page 0. The scroll listener only pages
                            // in utility mode, so the default report shows one page per search.
                            pageIndex=0;
                            loader.show();
                            acc_report();
                        } else {
                                ShowSnackbar("No Internet Connection.");
                        }
                    }
                }
            });

            defaulttab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back to the default tab clears the dates and the list. runAdapter then
                    // sets an empty acc_report adapter, and nothing is fetched until the next
                    // search.
                    searchBar.setVisibility(View.VISIBLE);
                    request_for="default";
                    fromDate.setText("");
                    toDate.setText("");
                    if (items != null) { items.clear();}
                    runAdapter();
                    defaulttab.setBackgroundResource(R.color.active);
                    defaulttab.setTextColor(getResources().getColor(R.color.white));
                    utility.setBackgroundResource(R.color.color_grey);
                    utility.setTextColor(getResources().getColor(R.color.validity));
                }
            });

            utility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The utility report needs no dates, so the search bar is hidden and page 0 is
                    // requested at once.
                    searchBar.setVisibility(View.GONE);
                    request_for="utility";
                    utility.setBackgroundResource(R.color.active);
                    utility.setTextColor(getResources().getColor(R.color.white));
                    defaulttab.setBackgroundResource(R.color.color_grey);
                    defaulttab.setTextColor(getResources().getColor(R.color.validity));
                    if (items != null) { items.clear();}
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        pageIndex=0;
                        request_for="utility";
                        loader.show();
                        // Blocks touches on the whole window while the request runs; every reply and
                        // onError clear the flag.
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        get_report_utility(loading);
                    } else {
                        ShowSnackbar("No Internet Connection");
                    }
                }
            });
            // One scroll listener is added per created view. It acts only while request_for is
            // "utility".
            recyclerview_scroller();
            return rootView;
        }

    /**
     * Locale.US keeps the digits ASCII on any device locale. This text is posted as fromDate as it
     * stands.
     */
    private void updateFd(Calendar c) {
        SimpleDateFormat dates = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        fromDate.setText(dates.format(c.getTime()));
    }

    /**
     * Same format as updateFd. The result is posted as toDate.
     */
    private void updateTd(Calendar end) {
        SimpleDateFormat dates = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        toDate.setText(dates.format(end.getTime()));
    }


    private void recyclerview_scroller() {
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if(request_for.contentEquals("utility"))
                {
                    // Saved before any load starts, so runAdapter can put the list back here after
                    // it swaps the adapter.
                    recyclerState= recyclerView.getLayoutManager().onSaveInstanceState();
                    // Only downward scrolls with a network connection count. Upward scrolls never
                    // trigger a load.
                    if(Utils.isNetworkConnectedAvail(getContext()) && dy>0){
                        visibleItemCount = llm.getChildCount();
                        totalItemCount = llm.getItemCount();
                        pastVisibleItems = llm.findFirstVisibleItemPosition();
                        if(loading) {
                            // The end counts as reached when the first visible position plus the
                            // visible count reaches the total. Example: 20 rows, first visible 14,
                            // 6 on screen gives 14+6=20 >= 20, so the next page loads. First
                            // visible 10 gives 16 < 20, so nothing happens.
                            if((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                loading=false;
                                // Touches stay blocked and the footer spinner stays shown until
                                // the reply or the error handler clears them.
                                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                loadingLayout.setVisibility(View.VISIBLE);
                                get_report_utility(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts {"Multi":{userId,index,fromDate,toDate,tokenNumber}}, with index as a string. The
     * reply's rows are appended to items and shown through the acc_report adapter.
     */
    private void acc_report() {
        String index=Integer.toString(pageIndex);
        JSONObject jsonBody1 = new JSONObject();
        JSONObject parameters = new JSONObject();

        try {
            // Post parameters
            parameters.put("userId",ownerid);
            parameters.put("index",index);
            parameters.put("fromDate", fromDate.getText().toString());
            parameters.put("toDate", toDate.getText().toString());
            parameters.put("tokenNumber",ownertoken);
            jsonBody1.put("Multi",parameters);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins four string resources: the http prefix and server, then folder and
        // endpoint separated by "/". The stored auth key is sent in the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AccountReport))
                .addJSONObjectBody(jsonBody1) // posting json
                .addHeaders("Authentication",auth)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // A reply without "Multi", or with a status other than Success or
                            // Fail, changes nothing here and goes straight to the shared cleanup
                            // below.
                            if (response.has("Multi")) {
                                JSONObject multi = response.getJSONObject("Multi");
                                String status = multi.getString("response");

                                if (status.equals("Success")) {

                                    JSONArray array = multi.getJSONArray("result");

                                    // An empty result leaves the stored balances alone and
                                    // rebuilds the adapter over the current items, which is empty
                                    // after a fresh search.
                                    if (array.length() > 0) {

                                        // commit writes to disk before returning, so the saved
                                        // balances are in place before the fields below are set.
                                        sharedPreferences
                                                .edit()
                                                .putString("currentBalance", multi.getString("currentBalance"))
                                                .putString("utilityBalance", multi.getString("utilityBalance"))
                                                .commit();

                                            // Shows two decimals. For example, "1234.5" is parsed
                                            // and shown as "1234.50".
                                            dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                            dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));
                                            // Each row copies seven fields. If any field is
                                            // missing, getString throws and the catch below skips
                                            // runAdapter and pageIndex++. Rows added before the
                                            // throw stay in items.
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject object = array.getJSONObject(i);
                                                HashMap<String, String> hashmap = new HashMap<>();

                                                hashmap.put("PAYMENT_TO", object.getString("PAYMENT_TO"));
                                                hashmap.put("STATUS", object.getString("STATUS"));
                                                hashmap.put("DATE_TIME", object.getString("DATE_TIME"));
                                                hashmap.put("AMOUNT", object.getString("AMOUNT"));
                                                hashmap.put("CREDIT_DEBIT", object.getString("CREDIT_DEBIT"));
                                                hashmap.put("TRANSFERTYPE", object.getString("TRANSFERTYPE"));
                                                hashmap.put("USERBALANCE", object.getString("USERBALANCE"));
                                                items.add(hashmap);
                                            }

                                        if (items.size() > 0) { runAdapter(); }
                                        } else {
                                            runAdapter();
                                        }
                                    // Moves on after every Success, including one with an empty
                                    // result.
                                    pageIndex++;
                                } else if(multi.getString("response").equals("Fail")) {
                                    // On Fail the list is rebuilt from the rows already held, and
                                    // the server's Message is shown.
                                    runAdapter();
                                    String message = multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                        // Any other reply, or one that failed to parse, also gives touch back and
                        // closes the loader and the footer.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        // The error path leaves items and pageIndex as they were and shows no
                        // message.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Posts the same body as acc_report without the dates, using the utility endpoint and the same
     * index paging. The rows are shown through utility_acc_report.
     */
    private void get_report_utility(boolean l) {
        String index=Integer.toString(pageIndex);
        JSONObject jsonBody1 = new JSONObject();
        JSONObject parameters = new JSONObject();

        try {
            // Post parameters
            parameters.put("userId",ownerid);
            parameters.put("index",index);
            parameters.put("tokenNumber",ownertoken);
            jsonBody1.put("Multi",parameters);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityAccountReport))
                .addJSONObjectBody(jsonBody1) // posting json
                .addHeaders("Authentication",auth)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                JSONObject multi = response.getJSONObject("Multi");
                                String status = multi.getString("response");

                                if (status.equals("Success")) {

                                    JSONArray array = multi.getJSONArray("result");

                                    // Unlike acc_report, balances are saved and the adapter is
                                    // rebuilt even when result is empty.
                                    sharedPreferences
                                                .edit()
                                                .putString("currentBalance", multi.getString("currentBalance"))
                                                .putString("utilityBalance", multi.getString("utilityBalance"))
                                                .commit();

                                        dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                        dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));

                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            HashMap<String, String> hashmap = new HashMap<>();
                                            // These maps use different keys from the default rows.
                                            // USERBALANCE becomes FINAL_AMOUNT, AMOUNT becomes
                                            // DEBIT and MOBILENUMBER becomes MOBILE_NUMBER, so the
                                            // two adapters expect different maps.
                                            hashmap.put("PAYMENT_TO",object.getString("PAYMENT_TO"));
                                            hashmap.put("STATUS",object.getString("STATUS"));
                                            hashmap.put("DATE_TIME",object.getString("DATE_TIME"));
                                            hashmap.put("FINAL_AMOUNT",object.getString("USERBALANCE"));
                                            hashmap.put("DEBIT",object.getString("AMOUNT"));
                                            hashmap.put("TRANSFERTYPE",object.getString("TRANSFERTYPE"));
                                            hashmap.put("MOBILE_NUMBER",object.getString("MOBILENUMBER"));
                                            items.add(hashmap);
                                        }

                                        // The new adapter covers every page loaded so far, and
                                        // runAdapter restores the saved scroll position.
                                        runAdapter();
                                    // The next scroll to the end asks for the following index.
                                    // Example: after pages 0 and 1 succeed, pageIndex is 2.
                                    pageIndex++;
                                } else if(multi.getString("response").equals("Fail")) {
                                        // On Fail, pageIndex stays put, so the next scroll to the
                                        // end asks for the same page again.
                                        runAdapter();
                                    String message = multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                        // As in acc_report, every reply ends the loading state.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        // The next scroll to the end asks for the same page again.
                        loading = true;
                    }
                });
    }

    /**
     * Builds a new adapter over the whole items list each time, then gives touch back and hides
     * the loader and the footer.
     */
    private void runAdapter() {
        // If request_for holds any other value, no adapter is set and touch, loader and footer are
        // left as they are.
        if(request_for.contentEquals("default"))
        {
            acc_report adapter=new acc_report(getContext(), items);
            recyclerview.setAdapter(adapter);
            dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loader.cancel();
            loadingLayout.setVisibility(View.INVISIBLE);
        }
        else if(request_for.contentEquals("utility"))
        {
            utility_acc_report adapter=new utility_acc_report(getContext(), items);
            recyclerview.setAdapter(adapter);
            dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loader.cancel();
            loadingLayout.setVisibility(View.INVISIBLE);
            // Puts back the position saved by the scroll listener, which runs only in utility
            // mode. The default tab therefore always shows from the top.
            recyclerview.getLayoutManager().onRestoreInstanceState(recyclerState);
        }
    }

    /**
     * Hides the Snackbar's own text and inserts an inflated snackbar_custom view at index 0 to
     * carry the message. It is anchored on the Dashboard's cl view and shown for LENGTH_LONG.
     */
    private void ShowSnackbar(String msg){
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

}
