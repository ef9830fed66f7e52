/*
 * Main screen shown after login. onCreate reads the stored session from the "Mypreference" shared
 * preferences, shows the company name and two balances, and makes drawer entries visible according
 * to the stored user type. It then loads that user type's home fragment into R.id.frame. Drawer
 * taps go through load_fragment, which puts each screen on the back stack. The home entry and the
 * first screen use load_firstfragment, which does not add to the back stack. Tapping the balance
 * area calls get_bal, which reposts to the server, saves and shows the new figures, and passes a
 * "Fail" message to ShowSnackbar.
 */
package app.zendatec.recharge.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.Login.Login;
import app.zendatec.recharge.R;
import app.zendatec.recharge.Utils.Utils;
import app.zendatec.recharge.fragment.APIuser.Dashboard_frag_api;
import app.zendatec.recharge.fragment.APIuser.operator_code;
import app.zendatec.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.zendatec.recharge.fragment.Retailer.complaint_list_retailer;
import app.zendatec.recharge.fragment.Retailer.frag_recharge_history_retailer;
import app.zendatec.recharge.fragment.Retailer.operators_commission;
import app.zendatec.recharge.fragment.common.account_report_;
import app.zendatec.recharge.fragment.common.bank_details;
import app.zendatec.recharge.fragment.common.change_password;
import app.zendatec.recharge.fragment.common.commisionRate;
import app.zendatec.recharge.fragment.common.contact_us;
import app.zendatec.recharge.fragment.common.feedback;
import app.zendatec.recharge.fragment.common.frag_sendpayment_request;
import app.zendatec.recharge.fragment.common.update_profile;
import app.zendatec.recharge.fragment.others.Dashboard_frag_other;
import app.zendatec.recharge.fragment.others.add_member;
import app.zendatec.recharge.fragment.others.complain_other;
import app.zendatec.recharge.fragment.others.frag_receivedpayment_request_other;
import app.zendatec.recharge.fragment.others.frag_user_list;
import app.zendatec.recharge.fragment.others.member_recharge_report;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {

    LinearLayout homeLayout;
    RelativeLayout menuLayout;
    public DrawerLayout sidemenu;
    public TextView heading;
    public TextView balance;
    public TextView ubalance;
    LinearLayout memberReportLayout,balanceBox,sendPaymentLayout,receivedPaymentLayout,memberRegLayout,memberListLayout;
    LinearLayout commissionLayout,complaintOtherLayout,updateProfileLayout,changePasswordLayout,logoutLayout;
    LinearLayout rechargeReportLayout,paymentRequestLayout,complaintListLayout,operatorsCommissionLayout;
    LinearLayout accountReportLayout,operatorCodeLayout,bankDetailLayout,feedbackLayout,contactUsLayout;
    RelativeLayout drawerLayout,balanceLayout;
    TextView companyNameView;
    SharedPreferences preferences;
    /**
     * Session values read once in onCreate. get_bal writes refreshed balances to preferences and
     * the views but does not update currentBalance or utilityBalance here, so these two keep their
     * onCreate values.
     */
    String companyName,userType,currentBalance,utilityBalance,authKey,userId,tokenNumber,parentId;
    public ConstraintLayout cl;
    ProgressBar loader;
    /**
     * Pops every back stack entry, from the first one upward, so the stack ends empty.
     * getBackStackEntryAt(0) needs at least one entry, so only call this after load_fragment; its
     * pending transaction is run first. executePendingTransactions makes the pop finish before
     * returning, so a fragment loaded right after it lands on an empty stack.
     */
    public void clearBackstack(){
        FragmentManager fm = getSupportFragmentManager();
        fm.executePendingTransactions();
        FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
        fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.executePendingTransactions();
    }
    /**
     * Replaces whatever is in R.id.frame without an animation and without adding a back stack
     * entry, so Back does not return to the fragment being replaced. Entries already pushed by
     * load_fragment stay on the stack. The keyboard is hidden first so it does not stay over the
     * new screen.
     */
    public void load_firstfragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        Utils.hideSoftKeyboard(this);
        fm.beginTransaction().replace(R.id.frame, fragment).commit();

    }
    /**
     * Each call pushes one unnamed back stack entry, even when the same screen is opened twice, so
     * Back steps through them one at a time. The four animations are enter, exit, pop-enter and
     * pop-exit. On Back the returning fragment uses "nothing" and the leaving one slides out with
     * out_from_left.
     */
    public void load_fragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        Utils.hideSoftKeyboard(this);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.nothing, R.anim.out_from_left);
        transaction.replace(R.id.frame, fragment).addToBackStack(null).commit();
    }
    /**
     * The order matters. An open drawer is closed first. Otherwise one back stack entry is popped.
     * Only with an empty stack is the task moved to the background, which leaves this activity
     * alive instead of finishing it.
     */
    @Override
    public void onBackPressed() {
        if(sidemenu.isDrawerOpen(Gravity.START)){
            sidemenu.closeDrawer(Gravity.START);
        }else if(getSupportFragmentManager().getBackStackEntryCount()>0){
            getSupportFragmentManager().popBackStack();
        }else{
            moveTaskToBack(true);
        }}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_activity);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        // Swaps the app-wide "SERIF" typeface for the bundled Arial Narrow asset, so text that
        // uses serif draws in that font.
        ReplaceFont.ReplaceDefaultFont(Dashboard.this,"SERIF","fonts/Arial Narrow.ttf");
        sidemenu = findViewById(R.id.drawer_layout);
        heading= findViewById(R.id.heading);
        balance= findViewById(R.id.balance);
        menuLayout= findViewById(R.id.menu_ll);
        ubalance= findViewById(R.id.u_balance);
        homeLayout= findViewById(R.id.home_ll);
        balanceBox= findViewById(R.id.blnc);
        bankDetailLayout= findViewById(R.id.bank_detail);
        contactUsLayout= findViewById(R.id.contactus);
        feedbackLayout= findViewById(R.id.feedback);
        operatorCodeLayout= findViewById(R.id.operator_code);
        accountReportLayout= findViewById(R.id.ll_accreport);
        memberReportLayout= findViewById(R.id.member_recharge_report);
        rechargeReportLayout= findViewById(R.id.recharge_report);
        paymentRequestLayout= findViewById(R.id.payment_req);
        commissionLayout= findViewById(R.id.commission_rate);
        complaintListLayout= findViewById(R.id.complain_list_ret);
        updateProfileLayout= findViewById(R.id.update_profile);
        changePasswordLayout= findViewById(R.id.change_password);
        logoutLayout= findViewById(R.id.logout);
        sendPaymentLayout= findViewById(R.id.send_paymnt_request);
        receivedPaymentLayout= findViewById(R.id.rcvd_payment_request);
        memberRegLayout= findViewById(R.id.member_reg);
        memberListLayout= findViewById(R.id.member_list);
        complaintOtherLayout= findViewById(R.id.complaint_other);
        operatorsCommissionLayout= findViewById(R.id.operators_comm);
        drawerLayout=findViewById(R.id.drawer);
        companyNameView= findViewById(R.id.cname_tv);
        cl=findViewById(R.id.cl);
        loader= findViewById(R.id.loaderSmall);
        balanceLayout=findViewById(R.id.balance_layout);
        // Keys are read exactly as stored, including "authoKey" for the auth token. Every default
        // is null.
        preferences = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        companyName=preferences.getString("companyName", null);
        currentBalance= preferences.getString("currentBalance", null);
        utilityBalance= preferences.getString("utilityBalance", null);
        userType= preferences.getString("userType", null);
        authKey= preferences.getString("authoKey", null);
        userId=preferences.getString("userId",null);
        tokenNumber=preferences.getString("tokenNumber",null);
        parentId = preferences.getString("parentId", null);
        companyNameView.setText(companyName);
        // Both balances must be stored as numeric strings for parseFloat. For example "1234.5" is
        // shown as "1234.50". String.format uses the device's default locale, so the decimal
        // separator can differ between devices.
        balance.setText(String.format("%.2f", Float.parseFloat(currentBalance)));
        ubalance.setText(String.format("%.2f", Float.parseFloat(utilityBalance)));
        // Tapping the balance hides the figures and shows the spinner while the balance is fetched
        // again. get_bal hides the spinner and shows the box again on every reply or error.
        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loader.setVisibility(View.VISIBLE);
                balanceBox.setVisibility(View.GONE);
                get_bal();
            }
        });
        /*if Retailer*/
        if (userType.contentEquals("Retailer")) {
            accountReportLayout.setVisibility(View.VISIBLE);
            rechargeReportLayout.setVisibility(View.VISIBLE);
            paymentRequestLayout.setVisibility(View.VISIBLE);
            operatorsCommissionLayout.setVisibility(View.VISIBLE);
            complaintListLayout.setVisibility(View.VISIBLE);
            updateProfileLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.VISIBLE);
        }
        /*if API User*/
        else if (userType.contentEquals("ApiUser")) {
            accountReportLayout.setVisibility(View.VISIBLE);
            rechargeReportLayout.setVisibility(View.VISIBLE);
            operatorsCommissionLayout.setVisibility(View.VISIBLE);
            sendPaymentLayout.setVisibility(View.VISIBLE);
            operatorCodeLayout.setVisibility(View.VISIBLE);
            complaintListLayout.setVisibility(View.VISIBLE);
        }
        /*if other user*/
        else {
            accountReportLayout.setVisibility(View.VISIBLE);
            memberReportLayout.setVisibility(View.VISIBLE);
            sendPaymentLayout.setVisibility(View.VISIBLE);
            receivedPaymentLayout.setVisibility(View.VISIBLE);
            memberRegLayout.setVisibility(View.VISIBLE);
            memberListLayout.setVisibility(View.VISIBLE);
            complaintOtherLayout.setVisibility(View.VISIBLE);
            updateProfileLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.VISIBLE);
        }
        // Logout is shown for every user type.
        logoutLayout.setVisibility(View.VISIBLE);
        // Bank details appear only when the stored parent id is exactly "1". A null parentId makes
        // contentEquals throw here.
        if(parentId.contentEquals("1")){
            bankDetailLayout.setVisibility(View.VISIBLE);
        }else{
            bankDetailLayout.setVisibility(View.GONE);
        }
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sidemenu.openDrawer(Gravity.START);
            }
        });
        sidemenu.addDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerStateChanged(int newState) {
            }
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
            public void onDrawerOpened(View drawerView) {
            }
            public void onDrawerClosed(View drawerView) {
            }
        });

      /*SET DEFAULT FRAGMENT*/
        if (userType.contentEquals("Retailer")){
            load_firstfragment(new Dashboard_frag_retailer());
        }else if (userType.contentEquals("ApiUser")){
            load_firstfragment(new Dashboard_frag_api());
        }else{
            load_firstfragment(new Dashboard_frag_other());
        }
        // A new home fragment instance is created on each tap rather than an existing one being
        // reused.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userType.contentEquals("Retailer")) {
                    load_firstfragment(new Dashboard_frag_retailer());
                } else if (userType.contentEquals("ApiUser")) {
                    load_firstfragment(new Dashboard_frag_api());
                }else{
                    load_firstfragment(new Dashboard_frag_other());
                }
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        // Every drawer entry below follows one pattern: push a new fragment with load_fragment,
        // then close the drawer.
        accountReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new account_report_());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        memberReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new member_recharge_report());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        rechargeReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new frag_recharge_history_retailer());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new contact_us());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        sendPaymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new frag_sendpayment_request());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        // Opens the same fragment as the send-payment entry. This entry is made visible for
        // Retailer, and the send-payment entry for ApiUser and the other types.
        paymentRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new frag_sendpayment_request());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        commissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new commisionRate());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        // Made visible for both Retailer and ApiUser users.
        complaintListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new complaint_list_retailer());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        updateProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new update_profile());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new change_password());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new feedback());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        // commit() writes synchronously, so the stored session is gone before Login starts. finish()
        // removes this screen, so Back from Login does not return here.
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the editor removes every key in "Mypreference", including balances, ids
                // and the auth token, not only the login flag.
                preferences.edit().clear().commit();
                Intent to_login = new Intent(Dashboard.this, Login.class);
                startActivity(to_login);
                finish();
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        receivedPaymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new frag_receivedpayment_request_other());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        memberRegLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new add_member());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        memberListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new frag_user_list());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        complaintOtherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new complain_other());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        operatorsCommissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Made visible for Retailer and ApiUser users.
                load_fragment(new operators_commission());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        operatorCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Made visible only for ApiUser users.
                load_fragment(new operator_code());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
        bankDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reachable only when parentId is "1", as set in onCreate.
                load_fragment(new bank_details());
                sidemenu.closeDrawer(Gravity.START);
            }
        });
    }
    /**
     * Sends {"Multi":{"userId","tokenNumber"}} with the auth token in the "Authentication" header.
     * The URL is the http, server, folder and GetBalance string resources joined as
     * http+server/folder/GetBalance. The reply must hold a "Multi" object whose "response" is
     * "Success" or "Fail". Any other status, a missing "Multi" or a JSONException only hides the
     * spinner and brings the balances back as they were.
     */
    private void get_bal() {
        // The JSON puts only fail on a bad key, which these fixed names avoid. A null userId or
        // tokenNumber makes put remove or skip the key, so the request goes out without it.
        JSONObject parent = new JSONObject();
        JSONObject child = new JSONObject();
        try {
            child.put("userId", userId);
            child.put("tokenNumber", tokenNumber);
            parent.put("Multi", child);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.GetBalance))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.setVisibility(View.GONE);
                        balanceBox.setVisibility(View.VISIBLE);
                        try {
                            // Without a "Multi" object nothing is shown; the spinner has already
                            // been hidden and the old figures restored just above.
                            if (response.has("Multi")) {
                                JSONObject child = response.getJSONObject("Multi");
                                String status = child.getString("response");
                                if (status.equals("Success")) {
                                    // The new figures are saved to preferences with a synchronous
                                    // commit before they are shown, so screens that read
                                    // "currentBalance" or "utilityBalance" later see the refreshed
                                    // values. Example: a reply of "250" shows as "250.00".
                                    preferences.edit().putString("currentBalance", child.getString("currentBalance"))
                                            .putString("utilityBalance", child.getString("utilityBalance")).commit();
                                    balance.setText(String.format("%.2f", Float.parseFloat(child.getString("currentBalance"))));
                                    ubalance.setText(String.format("%.2f", Float.parseFloat(child.getString("utilityBalance"))));
                                    balanceBox.setVisibility(View.VISIBLE);
                                } else if (status.equals("Fail")) {
                                    // The failure text is read from "Message" with a capital M. If
                                    // it is absent, getString throws and the outer catch leaves
                                    // only the restored balance box.
                                    String Message = child.getString("Message");
                                    try {
                                        // Any exception thrown while building or showing the
                                        // snackbar is swallowed, so a failure here never reaches
                                        // the network callback.
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        loader.setVisibility(View.GONE);
                        balanceBox.setVisibility(View.VISIBLE);
                    }
                });
    }

  /**
   * Builds a long snackbar on the cl layout with empty text and hides its built-in text view. It
   * then inflates snackbar_custom and inserts it as the first child of the snackbar layout. The
   * message is drawn in white and centred in the inflated view's "tv" TextView. The snackbar
   * layout gets a 10-pixel left padding and no other padding.
   */
  private void ShowSnackbar(final String str){
      Snackbar snackbar = Snackbar.make(cl, "", Snackbar.LENGTH_LONG);
      Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
      TextView tv = (TextView)layout.findViewById(R.id.snackbar_text);
      tv.setVisibility(View.INVISIBLE);
      View snackbarView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imv = (ImageView) snackbarView.findViewById(R.id.image);
        TextView text_view = (TextView) snackbarView.findViewById(R.id.tv);
      text_view.setText(str);
      text_view.setGravity(Gravity.CENTER);
      text_view.setTextColor(Color.WHITE);
      layout.setPadding(10, 0, 0, 0);
      layout.addView(snackbarView, 0);
      snackbar.show();
  }


    }
