/*
 * Shows recharge offers for one operator and mobile number, both passed in the launching intent.
 * onCreate reads the session from "Mypreference", shows a blocking loader and calls
 * check_prepaid_offer. That method posts the lookup and cancels the loader when the reply or error
 * arrives. On "Success" it fills the shared static plans list with "rs" and "desc" maps and gives
 * it to offer_adapter through runAdapter. On "Fail" it shows the server message as a toast and
 * closes the screen.
 */
package app.zendatec.recharge.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.Utils.Utils;
import app.zendatec.recharge.adapters.Retailer.offer_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offers extends AppCompatActivity {
    RelativeLayout backButton;
    /**
     * operatorId, mobileNumber and requestFrom come from the "operator_id", "mobile_no" and
     * "requestFrom" intent extras. requestFrom is only passed on to the adapter.
     */
    String userId, mobileNumber, tokenNumber, authKey, operatorId, requestFrom;
    /**
     * These lists are static, so they outlive this activity and are shared by every instance.
     * plans is refilled on each reply.
     */
    public static ArrayList<String> rec_type = new ArrayList<>();
    /**
     * Each entry is one offer map with exactly the keys "rs" and "desc", as filled in
     * check_prepaid_offer.
     */
    public static ArrayList<HashMap<String, String>> plans = new ArrayList<HashMap<String, String>>();
    RecyclerView recyclerView;
    CustomLoader loader;
    public LinearLayout plans_layout, linear_scroll;
    public RelativeLayout toolbar;
    SharedPreferences preferences;
    LinearLayoutManager layoutManager;
    /**
     * super.onBackPressed finishes the activity first, and the override then sets a still enter
     * animation and a slide-out exit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ReplaceFont.ReplaceDefaultFont(Offers.this, "SERIF", "fonts/sansserif.ttf");
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        layoutManager=new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        backButton = (RelativeLayout) findViewById(R.id.back);
        plans_layout = (LinearLayout) findViewById(R.id.ll);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        linear_scroll = (LinearLayout) findViewById(R.id.linear_scrollbar);
        // A translucent, title-less theme, so the loader dialog covers the screen without a
        // visible window frame.
        loader=new CustomLoader(this,android.R.style.Theme_Translucent_NoTitleBar);
        preferences= getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        operatorId = getIntent().getStringExtra("operator_id");
        mobileNumber=getIntent().getStringExtra("mobile_no");
        requestFrom=getIntent().getStringExtra("requestFrom");
        /*Show Loader*/
        loader.show();
        // The request is asynchronous. Both onResponse and onError cancel the loader shown just
        // above, so it never stays up after a reply or a network error.
        check_prepaid_offer();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes through finish() directly, so the custom exit animation set in
                // onBackPressed is not applied here.
                finish();
            }
        });
    }
    /**
     * Sends {"Multi":{"userId","operator","mobileNumber","tokenNumber"}} with the auth token in
     * the "Authentication" header. It posts to the http, server, folder and RofferApi string
     * resources joined as http+server/folder/RofferApi.
     */
    private void check_prepaid_offer() {
        JSONObject parent = new JSONObject();
        JSONObject child = new JSONObject();
        try {
            child.put("userId", userId);
            child.put("operator", operatorId);
            child.put("mobileNumber", mobileNumber);
            child.put("tokenNumber", tokenNumber);
            parent.put("Multi", child);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RofferApi))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        /*Cancel loader*/
                        loader.cancel();
                        // plans is cleared on every reply, even a malformed one, so plans from an
                        // earlier lookup are never mixed in.
                        if (plans != null) {
                            plans.clear();
                        }
                        try {
                            if (response.has("Multi")) {
                                JSONObject child = response.getJSONObject("Multi");
                                String status = child.getString("response");
                                // "Message" is read before the status is checked, so a reply
                                // without it throws JSONException even on "Success". No list is
                                // shown in that case.
                                String message = child.getString("Message");
                                if (status.equals("Success")) {
                                    // Each record must have "rs" and "desc". A missing key stops
                                    // the loop there: earlier records stay in plans, but
                                    // runAdapter is not reached.
                                    JSONArray records = child.getJSONArray("records");
                                    for (int j = 0; j < records.length(); j++) {
                                        JSONObject record = records.getJSONObject(j);
                                        HashMap<String, String> plan = new HashMap<String, String>();
                                        plan.put("rs", record.getString("rs"));
                                        plan.put("desc", record.getString("desc"));
                                        plans.add(plan);
                                    }
                                    // Runs only after every record has parsed, so the adapter
                                    // always sees the full list from this reply.
                                    runAdapter();
                                }
                                else if (status.equals("Fail")) {
                                    // The server message is shown for 1000 ms, then the screen
                                    // closes, returning to whatever launched it.
                                    Utils.showToast(getApplicationContext(),message,1000);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // On a network error only the loader is removed. The screen stays open and the
                    // list is left as it was.
                    @Override
                    public void onError(ANError anError) {
                        /*Cancel loader*/
                        loader.cancel();
                    }
                });
    }
    /**
     * A new adapter is created over the shared static plans list each time this runs.
     */
    private void runAdapter() {
        offer_adapter adapter=new offer_adapter(Offers.this,plans,requestFrom);
        recyclerView.setAdapter(adapter);
    }
}
