/*
 * Lists bank accounts from data already held in shared preferences, without any network request.
 * The stored bank_array and acc_array are joined on bankId. Every account whose bankId matches a
 * bank becomes one row with the bank name, IFSC code, address and account number. Rows come out
 * grouped in bankArray order, and each group keeps the account order. The list is built once in
 * onCreateView and shown through bank_detail_adapter.
 */
package app.zendatec.recharge.fragment.common;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.common.bank_detail_adapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class bank_details extends Fragment {

    /**
     * An empty public constructor lets the framework recreate the fragment.
     */
    public bank_details() { }
    View rootView;
    RecyclerView recyclerview;
    CustomLoader loader;
    SharedPreferences sharedPreferences;
    ArrayList<HashMap<String,String>> items = new ArrayList<>();
    LinearLayoutManager llm;
    RelativeLayout rl,Nodata;
    String ownerid,ownertoken,auth;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView =inflater.inflate(R.layout.bank_details,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        recyclerview =(RecyclerView)rootView.findViewById(R.id.rv);
        loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl=(RelativeLayout)rootView.findViewById(R.id.rl);
        Nodata=(RelativeLayout)rootView.findViewById(R.id.Nodata);
        dashboard=(Dashboard) getActivity();
        dashboard.heading.setText("Bank Details");
        dashboard.heading.setTextSize(16);

        sharedPreferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        ownerid=sharedPreferences.getString("userId",null);
        ownertoken=sharedPreferences.getString("tokenNumber",null);
        auth=sharedPreferences.getString("authoKey",null);

        try {
            // Both arrays are read as stored JSON strings. A JSONException while parsing or
            // joining stops the join, and runAdapter still shows the rows built so far.
            JSONArray bankArray=new JSONArray(sharedPreferences.getString("bank_array",null));
            JSONArray account_array=new JSONArray(sharedPreferences.getString("acc_array",null));
            String bankid,bankname;
            // Cleared because the fragment instance can keep the list when its view is recreated.
            if(items != null) { items.clear(); }
            for(int i=0;i<bankArray.length();i++){
                bankid=bankArray.getJSONObject(i).getString("bankId");
                bankname=bankArray.getJSONObject(i).getString("bankName");

                // Every account is compared with every bank. For example, banks A,B and accounts
                // with bankIds B,A,A give rows A,A,B. An account whose bankId matches no bank is
                // left out.
                for(int j=0;j<account_array.length();j++){
                    // A map is made for each account, but it is added only when the bankId
                    // matches.
                    HashMap<String,String> map=new HashMap<>();
                    if(account_array.getJSONObject(j).getString("bankId").contentEquals(bankid)){
                        map.put("bankName",bankname);
                        map.put("ifscCode",account_array.getJSONObject(j).getString("ifscCode"));
                        map.put("bankAddress",account_array.getJSONObject(j).getString("bankAddress"));
                        map.put("accountNumber",account_array.getJSONObject(j).getString("accountNumber"));
                        items.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        llm=new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(llm);
        // Runs after the layout manager is set, over the joined rows. With no matches, the list is
        // empty.
        runAdapter();
        return  rootView;
    }

    private void runAdapter() {
            bank_detail_adapter adapter=new bank_detail_adapter(getContext(), items);
            recyclerview.setAdapter(adapter);
    }

    /**
     * Same custom Snackbar as in account_report_: the default text is hidden and snackbar_custom
     * carries the message, anchored on the Dashboard's cl view.
     */
    private void ShowSnackbar(String msg){
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView Sa = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        Sa.setVisibility(View.INVISIBLE);
        Context context=getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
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
