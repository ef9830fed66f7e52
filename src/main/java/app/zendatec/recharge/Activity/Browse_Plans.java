/*
 * Shows one operator's plans in two stages. First a zone list fragment fills the frame. Once a
 * zone is chosen, the frame is hidden and a row of type tabs above a RecyclerView takes its place.
 * loadPlans posts the request with the session read from Mypreference and refills plans and
 * rec_type from the reply. showTabs then builds one tab per type, and selectTab filters plans into
 * a new offer_adapter. A tab's index is its position in rec_type, so the two lists must stay in
 * step between loadPlans and selectTab.
 */
package app.zendatec.recharge.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.Utils.Utils;
import app.zendatec.recharge.adapters.Retailer.offer_adapter;
import app.zendatec.recharge.fragment.Retailer.State_code_list;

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
 * Plans of the operator_id passed in the intent. It starts with the zone list (State_code_list);
 * a tapped zone loads BrowsePlans for that circle and shows one tab per rec_type with that type's
 * plans. requestFrom is handed unchanged to offer_adapter.
 */
public class Browse_Plans extends AppCompatActivity {
    public RelativeLayout toolbar;
    public LinearLayout linear_scroll;
    RelativeLayout backButton;
    FrameLayout frame;
    RecyclerView recyclerView;
    CustomLoader loader;
    SharedPreferences preferences;
    String userId, tokenNumber, authKey, operatorId, requestFrom;
    /**
     * Every plan of the last successful reply, each a map with rs, desc and rec_type keys;
     * selectTab filters it by type and never changes it.
     */
    ArrayList<HashMap<String, String>> plans = new ArrayList<>();
    /**
     * The distinct rec_type values in order of first appearance; index i here is tab i in
     * linear_scroll.
     */
    ArrayList<String> rec_type = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_plans);
        ReplaceFont.ReplaceDefaultFont(Browse_Plans.this, "SERIF", "fonts/sansserif.ttf");
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        linear_scroll = (LinearLayout) findViewById(R.id.linear_scroll);
        backButton = (RelativeLayout) findViewById(R.id.back);
        frame = (FrameLayout) findViewById(R.id.frame);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        // Same preference file and keys that Login fills after a successful sign-in; a missing key
        // reads as null.
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        operatorId = getIntent().getStringExtra("operator_id");
        requestFrom = getIntent().getStringExtra("requestFrom");
        // The zone list is shown first; a tapped zone row reaches loadPlans through the state_code
        // adapter, which casts its context to this activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, new State_code_list()).commit();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Loads the plans of the operator for the zone tapped in State_code_list. */
    public void loadPlans(String circle) {
        // The fields go inside a Multi object, the same envelope the reply is read from below.
        JSONObject parent = new JSONObject();
        JSONObject child = new JSONObject();
        try {
            child.put("userId", userId);
            child.put("operator", operatorId);
            child.put("circle", circle);
            child.put("tokenNumber", tokenNumber);
            parent.put("Multi", child);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog can't be cancelled by the user and covers the screen, so no second zone can
        // be tapped until one of the callbacks cancels it.
        loader.show();
        // The URL is built from the http, server, folder and BrowsePlans string resources, and the
        // Authentication header carries the key Login stored.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BrowsePlans))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply without Multi, or with a status other than Success or Fail,
                            // leaves the zone list on screen and nothing changed.
                            if (response.has("Multi")) {
                                JSONObject child = response.getJSONObject("Multi");
                                String status = child.getString("response");
                                String message = child.getString("Message");
                                if (status.equals("Success")) {
                                    // The lists are cleared only on success, so a new reply
                                    // replaces earlier plans instead of adding to them.
                                    plans.clear();
                                    rec_type.clear();
                                    // If records or a field in a record is missing, the
                                    // JSONException ends the loop: the lists keep what was read so
                                    // far, but the views are never switched.
                                    JSONArray records = child.getJSONArray("records");
                                    for (int j = 0; j < records.length(); j++) {
                                        JSONObject record = records.getJSONObject(j);
                                        HashMap<String, String> row = new HashMap<String, String>();
                                        row.put("rs", record.getString("rs"));
                                        row.put("desc", record.getString("desc"));
                                        row.put("rec_type", record.getString("rec_type"));
                                        plans.add(row);
                                        // Keeps first-seen order without duplicates; for example,
                                        // types A, B, A give rec_type [A, B] and so two tabs.
                                        if (!rec_type.contains(record.getString("rec_type")))
                                            rec_type.add(record.getString("rec_type"));
                                    }
                                    // Hiding the frame removes the zone list from view, and the
                                    // tab row and toolbar take its place.
                                    frame.setVisibility(View.GONE);
                                    toolbar.setVisibility(View.VISIBLE);
                                    linear_scroll.setVisibility(View.VISIBLE);
                                    showTabs();
                                } else if (status.equals("Fail")) {
                                    // On Fail the server's message shows for about a second and
                                    // the activity closes.
                                    Utils.showToast(getApplicationContext(), message, 1000);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Only the spinner closes, so the zone list stays up for another tap.
                        loader.cancel();
                    }
                });
    }

    /** One tab per plan type, the first one selected. */
    private void showTabs() {
        // Clearing first means a repeated loadPlans rebuilds the tabs instead of appending to
        // them.
        linear_scroll.removeAllViews();
        for (int i = 0; i < rec_type.size(); i++) {
            // The loop index is copied to a final local so each tab's listener keeps its own
            // number.
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(rec_type.get(i));
            tab.setTextSize(14);
            tab.setPadding(30, 20, 30, 20);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            linear_scroll.addView(tab);
        }
        // With no records there are no tabs and the RecyclerView keeps whatever adapter it had
        // before.
        if (rec_type.size() > 0)
            selectTab(0);
    }

    /** Marks the tab and lists the plans of its type. */
    private void selectTab(int index) {
        // The cast relies on showTabs putting only TextViews into linear_scroll.
        for (int i = 0; i < linear_scroll.getChildCount(); i++) {
            TextView tab = (TextView) linear_scroll.getChildAt(i);
            tab.setSelected(i == index);
            tab.setBackgroundColor(getResources().getColor(i == index ? R.color.color_app : R.color.white));
            tab.setTextColor(getResources().getColor(i == index ? R.color.white : R.color.black));
        }
        // A fresh filtered list and adapter are built on every tap; for example, tab 1 with
        // rec_type [A, B] lists only the plans whose type is B.
        ArrayList<HashMap<String, String>> typePlans = new ArrayList<>();
        for (HashMap<String, String> plan : plans) {
            if (plan.get("rec_type").equals(rec_type.get(index)))
                typePlans.add(plan);
        }
        // requestFrom decides which form's amount field offer_adapter writes the tapped price
        // into.
        recyclerView.setAdapter(new offer_adapter(Browse_Plans.this, typePlans, requestFrom));
    }
}
