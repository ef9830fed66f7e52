/*
 * Reads every row of the local DB.OPERATOR table into maps, with one entry per column named in
 * DB.Table.Name. It then shows three of those columns in a plain MapRowAdapter list. All the data
 * is local; nothing is fetched.
 */
package app.zendatec.recharge.fragment.APIuser;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.DB;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.MapRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Operator codes for API users: every operator row stored at login, with its name, code and service.
 */
public class operator_code extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    DB db;
    /**
     * This list survives a view recreation, so onCreateView clears it before reloading.
     */
    ArrayList<HashMap<String, String>> operators = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.operator_code, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        Dashboard dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Operator Code");
        dashboard.heading.setTextSize(16);

        // Without the clear, coming back from the back stack would append every operator a second
        // time.
        operators.clear();
        db = new DB(getContext());
        Cursor cursor = db.findCursor("SELECT * FROM " + DB.OPERATOR, null);
        while (cursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<>();
            // Every map gets the same key set: the names of the DB.Table.Name constants, as given
            // by toString.
            for (DB.Table.Name column : DB.Table.Name.values()) {
                map.put(column.toString(), cursor.getString(cursor.getColumnIndex(column.toString())));
            }
            operators.add(map);
        }
        // The cursor is closed once all rows are copied, because the adapter works only on the
        // maps.
        cursor.close();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // These three keys exist in the maps only if DB.Table.Name yields them as column names.
        recyclerView.setAdapter(new MapRowAdapter(getContext(), operators, R.layout.item_operator_code,
                new String[]{"operatorName", "operatorId", "serviceName"},
                new int[]{R.id.operator_name, R.id.operator_id, R.id.service_name}));
        return rootView;
    }
}
