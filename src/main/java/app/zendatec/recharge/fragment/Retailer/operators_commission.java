/*
 * Shows the retailer's operator margins for a date range: two date fields are filled from date
 * pickers, and tapping search posts the range to the recharge commission endpoint and lists one
 * row per operator. The picked dates live in two Calendar objects shared between each field's
 * click handler and its date listener, so a picker reopens on the last date chosen. commissionList
 * is the one list behind the RecyclerView; search empties it, and the reply refills it and sets a
 * new adapter. A successful reply also refreshes the balances stored in preferences and shown on
 * the Dashboard.
 */
package app.zendatec.recharge.fragment.Retailer;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.Utils.Utils;
import app.zendatec.recharge.adapters.Retailer.operators_comm_;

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

public class operators_commission extends Fragment {
    View rootView;
    Dashboard dashboard;
    //variables
    String authKey, userId, tokenNumber;
    //SharedPreferences
    SharedPreferences preferences;
    EditText fromDateField, toDateField;
    CustomLoader loader;
    RecyclerView recyclerView;
    /**
     * Holds maps keyed "operatorName", "rechargeAmount" and "commissionAmount", one per row of the
     * reply's "data" array.
     */
    ArrayList<HashMap<String, String>> commissionList = new ArrayList<HashMap<String, String>>();
    LinearLayoutManager layoutManager;
    LinearLayout searchLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.operator_commission, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        //representing layout views
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        fromDateField = (EditText) rootView.findViewById(R.id.from_);
        toDateField = (EditText) rootView.findViewById(R.id.to_);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.search);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        //getdashboard's data
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Operators Margin");
        dashboard.heading.setTextSize(16);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        //refresh the list before fetching data
        if (commissionList != null)
            commissionList.clear();
        //manages how items are arranged in recycler view
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Both calendars start at the current date and change only through their date listeners.
        final Calendar fromCalendar = Calendar.getInstance();
        final Calendar toCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear counts from 0, as Calendar.MONTH does, so it is stored without
                // adjustment.
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(fromCalendar);
            }

        };
        final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(toCalendar);
            }

        };

        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                // The picker opens on the calendar's current values, the last date picked or
                // today.
                new DatePickerDialog(getContext(), fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is emptied before validation, so even a rejected search starts from an
                // empty list, and the rows on screen go with it.
                if (commissionList != null)
                    commissionList.clear();
                if (recyclerView.getAdapter() != null)
                    recyclerView.getAdapter().notifyDataSetChanged();
                // Each date is only checked for being non-empty; nothing compares the two dates,
                // so a from date later than the to date is still sent.
                if (fromDateField.getText().toString().length() == 0 || toDateField.getText().toString().length() == 0)
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception ex) {
                    }
                else {
                    // The loader is cancelled in both onResponse and onError of search_recharge.
                    loader.show();
                    search_recharge();
                }
            }
        });
        return rootView;
    }

    /**
     * A new operators_comm_ adapter is set for every successful search that returns rows.
     */
    private void runAdapter() {
        //adapter class which is used to bind the data to layout.
        operators_comm_ adapter = new operators_comm_(getContext(), commissionList);
        //assign the adapter to recyclerview.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sends userId, the two dates as typed in the fields (dd-MM-yyyy) and tokenNumber under
     * "Multi", with the auth key in the "Authentication" header.
     */
    private void search_recharge() {
        JSONObject parentObj = new JSONObject();
        JSONObject childObj = new JSONObject();
        try {
            childObj.put("userId", userId);
            childObj.put("fromDate", fromDateField.getText().toString());
            childObj.put("toDate", toDateField.getText().toString());
            childObj.put("tokenNumber", tokenNumber);
            parentObj.put("Multi", childObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is built from string resources as http + server + "/" + folder + "/" +
        // RechargeCommission.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) +
                "/" + getString(R.string.folder) +
                "/" + getString(R.string.RechargeCommission))
                .addJSONObjectBody(parentObj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject multi = response.getJSONObject("Multi");

                                String status = multi.getString("response");//getting response string either Success or Fail
                                if (status.equals("Success")) {
                                    // "data" is read before the balances, so a "Success" reply
                                    // without it goes to the JSONException catch, with no balance
                                    // update and no rows.
                                    JSONArray jsonArray = multi.getJSONArray("data");
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("currentBalance", multi.getString("currentBalance"));
                                    editor.putString("utilityBalance", multi.getString("utilityBalance"));
                                    editor.commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));
                                    // Each array element adds one row in reply order; a missing
                                    // field in any element ends the loop through the JSONException
                                    // catch, leaving the rows added so far in the list without a
                                    // new adapter.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("operatorName", jsonObject.getString("operatorName"));
                                        map.put("rechargeAmount", jsonObject.getString("rechargeAmount"));
                                        map.put("commissionAmount", jsonObject.getString("commissionAmount"));
                                        commissionList.add(map);
                                    }
                                    // With an empty "data" array no adapter is set; the list was
                                    // already cleared and any previous adapter notified, so the
                                    // screen stays empty.
                                    if (commissionList.size() > 0) {
                                        runAdapter();
                                    }

                                } else if (status.equals("Fail")) {
                                    // Unlike the gas bill form, "Message" is read only on "Fail",
                                    // so a "Success" reply needs no message.
                                    String msg = multi.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });

    }

    /**
     * Same custom Snackbar as the gas bill form: the built-in text is hidden and snackbar_custom
     * is inserted at index 0 with the message centred in white on the dashboard's cl view.
     */
    private void ShowSnackbar(String msg) {
        Snackbar mSnackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout mainLY = (Snackbar.SnackbarLayout) mSnackbar.getView();
        TextView tv = (TextView) mainLY.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View mCustomView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView mImageView = (ImageView) mCustomView.findViewById(R.id.image);
        TextView mTextView = (TextView) mCustomView.findViewById(R.id.tv);
        mTextView.setText(msg);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(Color.WHITE);
        mainLY.setPadding(10, 0, 0, 0);
        mainLY.addView(mCustomView, 0);
        mSnackbar.show();

    }


    /**
     * Writes the date as dd-MM-yyyy; day 5 with monthOfYear 2 gives "05-03-" followed by the
     * four-digit year. Locale.US keeps the digits Western whatever the device language, since this
     * text is sent to the server.
     */
    private void updateFromDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fromDateField.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Same format as updateFromDate, so both request fields share one date layout.
     */
    private void updateToDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        toDateField.setText(sdf.format(myCalendar.getTime()));
    }

}
