/*
 * Lets a retailer pay a gas bill: it lists the gas operators from the local operator table in a
 * spinner, checks the consumer number and amount, and posts them to the recharge endpoint.
 * onCreateView binds the views, reads the user id, token and auth key from the "Mypreference"
 * preferences and fills the spinner through getOperator, which calls the overridable
 * operatorCursor. The spinner listener keeps operatorId in step with the chosen row, and submit
 * reads it together with the typed fields. On a "Success" reply the stored and displayed balances
 * are updated and the retailer dashboard fragment replaces this one with the back stack cleared.
 */
package app.zendatec.recharge.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.DB;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.Utils.Utils;
import app.zendatec.recharge.adapters.Retailer.operator_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class gasbill extends Fragment {
    View rootView;
    /**
     * Static, so the list is shared by every instance of this class and its subclasses;
     * getOperator clears it before each load, and the spinner's positions index straight into it
     * because the adapter is built on this same list.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    CustomLoader loader;
    DB db;
    //widgets
    Spinner operatorSpinner;
    /**
     * The consumer number field and the amount field; their text is read only at submit time.
     */
    EditText consumerNoField, amountField;
    Button submitButton;
    RelativeLayout formLayout;
    //Dashboard
    Dashboard dashboard;
    //variables
    String amount, mobileNumber, operatorId, userId, tokenNumber, authKey, deviceId;
    SharedPreferences preferences;
    //shown for an empty number; the recharge forms ask for a mobile number
    String numberMessage = "Please enter your consumer number.";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gas, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        //representing layout views
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        formLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        consumerNoField = (EditText) rootView.findViewById(R.id.consmer_no);
        amountField = (EditText) rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        /*
         * db              object of Data Base class
        */
        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());

        //getdashbaord's data
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Gas Bill");
        dashboard.heading.setTextSize(16);
        //preferences data
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // These keys may be absent, in which case null is kept and later put into the request body
        // and header as is.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        //load operators, then handle spinner selection
        getOperator();
        // The listener is attached after getOperator has set the adapter; the spinner reports its
        // first selection (position 0) through it, so operatorId is set before the user touches
        // it.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position p maps to row p of operator_list, e.g. choosing the third entry reads
                // operator_list.get(2).get("operatorId").
                operatorId = operator_list.get(position).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //on submit button click
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                mobileNumber = consumerNoField.getText().toString();
                amount = amountField.getText().toString();

                // Only emptiness is checked, so a single space passes as a valid number or amount;
                // the number is tested first, so with both fields empty only numberMessage is
                // shown.
                if (mobileNumber.length() == 0)
                    ShowSnackbar(numberMessage);
                else if (amount.length() == 0)
                    ShowSnackbar("Please enter some amount.");
                else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // The loader stays up until submit's request calls back; both onResponse
                        // and onError cancel it.
                        loader.show();
                        submit();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * The operator rows this form lists; the forms that share this one override it with
     * operatorCursor(serviceName).
     */
    protected Cursor operatorCursor() {
        //query for gas operators
        String query = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'GAS'";
        return db.findCursor(query, null);
    }

    /**
     * The service name is passed as a bound argument rather than pasted into the SQL text.
     */
    protected Cursor operatorCursor(String serviceName) {
        return db.findCursor(" SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = ?", new String[]{serviceName});
    }

    /**
     * Reads every row of operatorCursor() into maps keyed "operatorId", "operatorName" and
     * "imgUrl", then either binds the spinner or reports that nothing was found.
     */
    private void getOperator() {
        operator_list.clear();
        Cursor cursor = operatorCursor();
        if (cursor != null) {
            // The first moveToNext puts the cursor on row 0; an empty result skips the loop and
            // leaves the list empty.
            if (cursor.moveToNext()) {

                // Each pass reads the current row, then advances; with 3 rows it reads rows 0, 1
                // and 2, and the last moveToNext steps past the end as i reaches 3.
                for (int i = 0; i < cursor.getCount(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                    map.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                    map.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));

                    operator_list.add(map);
                    cursor.moveToNext();
                }
            }
        }


        cursor.close();

        // With no operators for the service the spinner gets no adapter, so no selection event
        // fires and the listener never sets operatorId.
        if (operator_list.size() > 0)
            setSpinnerInfo();
        else {
            try {
                ShowSnackbar("Data not found.");
            } catch (Exception ex) {
            }
        }
    }

    /**
     * A new operator_adapter is made each time, backed by the shared static list.
     */
    private void setSpinnerInfo() {
        operator_adapter adapter = new operator_adapter(getContext(), operator_list);
        //bind the arrayList to adapter
        operatorSpinner.setAdapter(adapter);

    }

    /**
     * Wraps userId, operator, mobileNumber, amount, deviceId and tokenNumber in an object under
     * "Multi", posts it with the auth key in an "Authentication" header, and acts on the "Multi"
     * object of the reply.
     */
    private void submit() {
        JSONObject parentObj = new JSONObject();
        JSONObject childObj = new JSONObject();
        try {
            childObj.put("userId", userId);
            childObj.put("operator", operatorId);
            childObj.put("mobileNumber", mobileNumber);
            childObj.put("amount", amount);
            childObj.put("deviceId", deviceId);
            childObj.put("tokenNumber", tokenNumber);
            parentObj.put("Multi", childObj);
            Log.d("ouiyty", String.valueOf(parentObj));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is assembled from string resources as http + server + "/" + folder + "/" +
        // OperatorRecharge.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) +
                "/" + getString(R.string.folder) +
                "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(parentObj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("ouiyty", String.valueOf(response));
                        loader.cancel();
                        try {
                            // A reply without "Multi", or with a status other than "Success" or
                            // "Fail", changes nothing on screen beyond hiding the loader.
                            if (response.has("Multi")) {
                                JSONObject multi = response.getJSONObject("Multi");

                                String status = multi.getString("response");//getting response string either Success or Fail
                                String msg = multi.getString("Message");

                                if (status.equals("Success")) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // The new balances are stored first so later screens read them
                                    // from preferences, then shown with two decimals: a
                                    // currentBalance of "1234.5" is displayed as "1234.50".
                                    editor.putString("currentBalance", multi.getString("currentBalance"));
                                    editor.putString("utilityBalance", multi.getString("utilityBalance"));
                                    editor.commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance"))));
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                    // A form that was left before the reply has no Dashboard to
                                    // go home on.
                                    if (getContext() == null) return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();

                                } else if (status.equals("Fail"))
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ex) {
                                    }
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // A failed request only hides the loader; no message is shown and the form
                        // keeps its values.
                        loader.cancel();
                    }
                });
    }

    /**
     * Builds a long Snackbar on the dashboard's cl view whose own text is hidden and replaced by
     * the snackbar_custom layout, inserted at index 0, with the message centred in white.
     */
    protected void ShowSnackbar(String msg) {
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
}
