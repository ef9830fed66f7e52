package app.zendatec.recharge.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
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
import app.zendatec.recharge.Utils.Utils;
import app.zendatec.recharge.adapters.MapRowAdapter;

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
 * The user's members, a page at a time as the list is scrolled down. Each row's Send and Revert
 * open send_balance and revert_balance for that member's number.
 */
public class frag_user_list extends Fragment {
    View rootView;
    SharedPreferences preferences;
    String userId, tokenNumber, authoKey;
    /** Page number sent as "index"; goes up by one after each successful page. */
    int pageIndex;
    /** False while a page request is in flight, so scrolling sends one request at a time. */
    private boolean loading = true;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArrayList<HashMap<String, String>> memberItems = new ArrayList<>();
    Parcelable scrollState;
    RelativeLayout loadingLayout;
    CustomLoader loader;
    Dashboard dashboard;

    /** Member rows: company, number and both balances, with Send and Revert. */
    public static class member_adapter extends MapRowAdapter {
        public member_adapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, items, R.layout.item_frag_user_list,
                    new String[]{"companyName", "mobileNumber", "currentBalance", "utilityBalance"},
                    new int[]{R.id.company_name, R.id.mobile_number, R.id.current_balance, R.id.utility_balance});
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            final String mobileNumber = items.get(position).get("mobileNumber");
            holder.itemView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send_balance fragment = new send_balance();
                    fragment.setArguments(number(mobileNumber));
                    ((Dashboard) context).load_fragment(fragment);
                }
            });
            holder.itemView.findViewById(R.id.revert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    revert_balance fragment = new revert_balance();
                    fragment.setArguments(number(mobileNumber));
                    ((Dashboard) context).load_fragment(fragment);
                }
            });
        }

        private static Bundle number(String mobileNumber) {
            Bundle args = new Bundle();
            args.putString("mob_no", mobileNumber);
            return args;
        }
    }

    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    private void get_members() {
        JSONObject mainObj = new JSONObject();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userId);
            jObject.put("index", Integer.toString(pageIndex));
            jObject.put("tokenNumber", tokenNumber);
            mainObj.put("Multi", jObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.MemberList);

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
                            if (response.has("Multi")) {
                                JSONObject innerObj = response.getJSONObject("Multi");
                                String responseRes = innerObj.getString("response");
                                if (responseRes.equals("Success")) {
                                    JSONArray responseArray = innerObj.getJSONArray("data");
                                    preferences.edit().putString("currentBalance", innerObj.getString("currentBalance"))
                                            .putString("utilityBalance", innerObj.getString("utilityBalance")).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(innerObj.getString("currentBalance"))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(innerObj.getString("utilityBalance"))));

                                    for (int i = 0; i < responseArray.length(); i++) {
                                        JSONObject object = responseArray.getJSONObject(i);
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("companyName", object.getString("companyName"));
                                        hashMap.put("mobileNumber", object.getString("mobileNumber"));
                                        hashMap.put("currentBalance", object.getString("currentBalance"));
                                        hashMap.put("utilityBalance", object.getString("utilityBalance"));
                                        memberItems.add(hashMap);
                                    }
                                    runAdapter();
                                    pageIndex++;
                                } else if (responseRes.equals("Fail")) {
                                    runAdapter();
                                    try {
                                        ShowSnackbar(innerObj.getString("Message"));
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                // A downward scroll that shows the last row asks for the next page.
                if (dy > 0 && loading && Utils.isNetworkConnectedAvail(getContext())) {
                    if (layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()) {
                        loading = false;
                        loadingLayout.setVisibility(View.VISIBLE);
                        get_members();
                    }
                }
            }
        });
    }

    /** Rebuilds the list from all rows loaded so far and keeps the scroll position. */
    private void runAdapter() {
        recyclerView.setAdapter(new member_adapter(getContext(), memberItems));
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_user_list, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        pageIndex = 0;
        memberItems.clear();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authoKey = preferences.getString("authoKey", null);

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Member List");
        dashboard.heading.setTextSize(16);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_members();
        } else {
            ShowSnackbar("No Internet Connection");
        }
        recyclerview_scroller();

        return rootView;
    }
}
