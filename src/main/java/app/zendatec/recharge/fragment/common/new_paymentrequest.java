/*
 * Sends a payment request from a form. It reads the user's credentials and cached bank and account
 * arrays from shared preferences, fills a bank spinner, and refills an account spinner with the
 * accounts of the chosen bank. Submitting checks three text fields, blocks touch on the window,
 * shows a loader and posts the chosen ids and the typed text as JSON under "Multi". The reply's
 * status picks the snackbar message, and on success the dashboard loads frag_sendpayment_request.
 * The listeners share the selected ids and three parallel account lists, which must be filled
 * before the first bank selection fires.
 */
package app.zendatec.recharge.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose fields hold the parsed bank and account data and the form values so that the
 * spinner listeners, the submit handler and request() can all reach them.
 */
public class new_paymentrequest extends Fragment {
    View rootView;
    RelativeLayout rootLayout;
    Dashboard dashboard;

    /**
     * Filled from the "bank_array" preference; each entry's toString supplies the bank spinner
     * label.
     */
    List<banks> bankList;
    List<accounts> accountList;
    /**
     * These three lists run in parallel: index i in each describes the same entry of "acc_array",
     * and the bank listener reads all three at the same index.
     */
    List<String> bankIds;
    List<String> accountIds;
    List<String> accountNumbers;
    ArrayAdapter bankAdapter;
    ArrayAdapter accountAdapter;

    Spinner bankSpinner, accountSpinner;
    EditText refNoInput, amountInput, remarkInput;
    Button submitButton;
    SharedPreferences preferences;

    /**
     * Loaded once in onCreateView; authKey comes from the preference key "authoKey" and goes into
     * the request header.
     */
    String userId,authKey,tokenNumber,userType;
    String bankName,bankId,accountBankId,accountNumber,accountId;
    /**
     * selectedBankId is set by the bank listener and selectedAccountId by the account listener;
     * request() sends both as they stand when submit is pressed.
     */
    String selectedBankId,selectedAccountId;
    String referenceId,amount,remark;
    CustomLoader loader;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_payment_request, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");

        bankSpinner=rootView.findViewById(R.id.bank);
        accountSpinner=rootView.findViewById(R.id.acc);
        refNoInput=rootView.findViewById(R.id.ref_no);
        amountInput=rootView.findViewById(R.id.amount);
        remarkInput=rootView.findViewById(R.id.remark);
        submitButton=rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout =rootView.findViewById(R.id.rl);
        dashboard =(Dashboard)getActivity();
        dashboard.heading.setText("Payment Request");
        dashboard.heading.setTextSize(16.0f);

          // Preferences file "Mypreference"; getString returns null for any key that is not
          // stored.
          preferences=getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
          userId=preferences.getString("userId",null);
          tokenNumber=preferences.getString("tokenNumber",null);
          authKey=preferences.getString("authoKey",null);
          userType=preferences.getString("userType",null);

        try
        {
            // Each bank entry needs string fields "bankId" and "bankName"; a missing field throws
            // JSONException, which skips the rest of the block, so the bank spinner gets no
            // adapter.
            JSONArray bank_array=new JSONArray(preferences.getString("bank_array",null));

            // If onCreateView runs again on the same fragment instance, the existing list is
            // cleared so entries are not added a second time.
            if(bankList==null)
            {
                bankList=new ArrayList<>();
            }
            else
            {
                bankList.clear();
            }

            for (int i=0;i<bank_array.length();i++)
            {
                bankId=bank_array.getJSONObject(i).getString("bankId");
                bankName=bank_array.getJSONObject(i).getString("bankName");
                bankList.add(new banks(bankId,bankName));
            }
            //--------------  accounts -----------//
            JSONArray acc_array=new JSONArray(preferences.getString("acc_array",null));
            // The three lists are always created together, so they are either all null or all
            // present, and the else branch clears all three.
            if(this.bankIds==null && this.accountIds==null && this.accountNumbers==null)
            {
                bankIds=new ArrayList<>();
                accountIds=new ArrayList<>();
                accountNumbers=new ArrayList<>();
            }
            else
            {
                bankIds.clear();
                accountIds.clear();
                accountNumbers.clear();
            }

            // Each account entry adds one value to each list, so for two entries with bankId "5"
            // all three lists hold two items, index 0 for the first entry and index 1 for the
            // second.
            for (int i=0;i<acc_array.length();i++)
            {
                accountBankId=acc_array.getJSONObject(i).getString("bankId");
                accountNumber=acc_array.getJSONObject(i).getString("accountNumber");
                accountId=acc_array.getJSONObject(i).getString("accountId");

                bankIds.add(accountBankId);
                accountIds.add(accountId);
                accountNumbers.add(accountNumber);

            }

            //-----------  accounts ---------------//

            bankAdapter=new ArrayAdapter<banks>(getContext(),R.layout.outer_spinner,bankList);
            // The closed spinner uses outer_spinner and the open list uses the platform dropdown
            // row.
            bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Once the adapter is set, the spinner selects position 0 and fires the bank listener,
            // which builds the first account list.
            bankSpinner.setAdapter(bankAdapter);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }


        // ---------------------------  banks  ----------------------//

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // The adapter holds banks objects, so the item at the chosen position can be cast
               // back to read its id.
               banks currentbank=(banks)parent.getItemAtPosition(position);
                 selectedBankId=currentbank.bankId;

                 // fetch respective accounts from selected bank //
                 if(accountList==null)
                 {
                     accountList=new ArrayList<>();
                 }
                 else
                 {
                     accountList.clear();
                 }
// collectes accounts from selected bank
                 for (int i=0;i<bankIds.size();i++)
                 {
                     // Keeps the indices whose bank matches. For example, bankIds ["1","2","1"]
                     // with bank "1" selected adds the accounts at indices 0 and 2.
                     if(bankIds.get(i).contentEquals(currentbank.bankId))
                     {
                        String accId=accountIds.get(i);
                        String accNum=accountNumbers.get(i);
                        accountList.add(new accounts(accId,accNum));
                     }
                 }

                 // A new adapter is set on every bank selection. The spinner then selects its
                 // first account, which fires the account listener and sets selectedAccountId; a
                 // bank without accounts leaves none selected.
                 selectedAccountId=null;
                 accountAdapter=new ArrayAdapter<accounts>(getContext(),R.layout.support_simple_spinner_dropdown_item,accountList);
                accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                accountAdapter.notifyDataSetChanged();
                // Setting the adapter makes the account spinner reselect from the start, so the
                // account listener fires again for the new list.
                accountSpinner.setAdapter(accountAdapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        // --------------------------  banks --------------------------//



        // ---------------------------  accounts spiner  ----------------------//

        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
   accounts currentacc =(accounts)parent.getItemAtPosition(position);
                // This listener is the only place selectedAccountId gets a non-null value.
                selectedAccountId=currentacc.accountId;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // --------------------------  accounts  --------------------------//

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Copied into fields so that request() can read the same values when it builds the
              // body.
              referenceId=refNoInput.getText().toString();
              amount=amountInput.getText().toString();
              remark=remarkInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // The checks run in order and only the first empty field is reported; the amount
                // is only checked for being non-empty, not for being a number.
                if(referenceId.length()==0)
                {   ShowSnackbar("Please enter reference Id.");

                }
                else if(amount.length()==0)
                {   ShowSnackbar("Please enter some amount.");

                }
                else if(remark.length()==0)
                {   ShowSnackbar("Please enter remarks.");
                }
                else
                {
                    // Connectivity is checked only here, before sending; a later drop in the
                    // network reaches onError instead.
                    if(Utils.isNetworkConnectedAvail(getContext()))
                    {
                        // FLAG_NOT_TOUCHABLE stops all touches on the activity window until a
                        // response callback clears it, so the form cannot be submitted twice while
                        // the request is running.
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.show();
                        request();
                    }
                    else
                    {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        return rootView;
    }
    /**
     * Pairs a bank id with its name; toString returns the name so the spinner shows names while
     * the listener reads the id.
     */
    class banks
    {
        String bankName;
        String bankId;
        public banks(String bankId,String bankName)
        {
            this.bankId=bankId;
            this.bankName=bankName;

        }
        @Override
        public String toString() {
            return this.bankName;
        }
    }

    /**
     * Pairs an account id with its number; the spinner shows the number and the listener reads the
     * id.
     */
    class accounts
    {   String accountId;
        String accountNumber;

        public accounts(String accountId,String accountNumber)
        {
            this.accountId=accountId;
            this.accountNumber=accountNumber;
        }

        @Override
        public String toString() {
            return this.accountNumber;
        }
    }

//---------------------  snackbar ------------------ //
    private void ShowSnackbar(String message)
    {
        // The snackbar is created with empty text and its built-in text view is hidden, so only
        // the custom layout added below shows the message.
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackBarView.setPadding(10, 0, 0, 0);
        // Added at index 0, so the custom view comes before the snackbar's own children.
        snackBarView.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Builds a body of the form {"Multi":{...}} from the fields captured on submit, plus the
     * static request_for of frag_sendpayment_request, and posts it. Each callback clears the touch
     * block and cancels the loader.
     */
    private void request()
    { JSONObject all=new JSONObject();
        JSONObject Multi=new JSONObject();
        try
        {
            Multi.put("userId",userId);
            Multi.put("bankId",selectedBankId);
            Multi.put("accountId",selectedAccountId);
            Multi.put("referenceId",referenceId);
            Multi.put("amount",amount);
            Multi.put("message",remark);
            Multi.put("requestFor",frag_sendpayment_request.request_for);
            Multi.put("tokenNumber",tokenNumber);
            all.put("Multi",Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

// The URL is built from string resources as http + server + "/" + folder + "/" + endpoint name.
String url=getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddPaymentRequestToAdmin);
        AndroidNetworking.post(url)
                .addJSONObjectBody(all)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            // Only a body containing "Multi" is processed. Touch and the loader
                            // come back after every reply, below.
                            if(response.has("Multi"))
                            {
                                JSONObject multi=response.getJSONObject("Multi");
                                String status=multi.getString("response");
                                // Statuses are matched exactly; any value other than "Success" or
                                // "Fail" skips both branches and only the cleanup at the end of
                                // this callback runs.
                                if(status.equals("Success"))
                                {
                                    String msg=multi.getString("Message");
                                    try
                                    {
                                        // Any exception from showing the snackbar is swallowed, so
                                        // the navigation and cleanup below still run.
                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                    // A form that was left before the reply has no list to go to.
                                    if (getContext() != null)
                                        ((Dashboard)getContext()).load_fragment(new frag_sendpayment_request());
                                    // dashboard was kept from onCreateView, so the window flags
                                    // can still be cleared through it after the fragment has been
                                    // replaced.
                                    dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    loader.cancel();
                                }
                                else if(status.equals("Fail"))
                                {
                                    String msg=multi.getString("Message");
                                    try
                                    {
                                        ShowSnackbar(msg);
                                    }
                                    catch (Exception e)
                                    {

                                    }
                                    dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    loader.cancel();
                                }

                            }
                        }
                        catch(JSONException e)
                        {
                        }
                        // Any other reply, or one that fails to parse, gives the form back too.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                    }
                    @Override
                    public void onError(ANError anError)
                    {
                        // A failed request shows no message; it only hides the loader and gives
                        // touch back to the window.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });



    }
}
