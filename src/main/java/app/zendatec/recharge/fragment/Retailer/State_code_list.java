/*
 * Shows a list of zones in a RecyclerView inside the Browse_Plans activity, hiding that activity's
 * toolbar and linear_scroll. Each zone name from one string-array resource is paired with the code
 * at the same index in another, and each pair is stored as a map with the keys "zone_name" and
 * "zone_code". The list of maps is handed to the state_code adapter.
 */
package app.zendatec.recharge.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.zendatec.recharge.Activity.Browse_Plans;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.Retailer.state_code;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class State_code_list extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    /**
     * Created with the fragment rather than the view, so it outlives view recreation; that is why
     * it is cleared before each refill.
     */
    ArrayList<HashMap<String, String>> zoneList = new ArrayList<>();
    List<String> zoneNames;
    List<String> zoneCodes;
    Browse_Plans browsePlans;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.state_code, container, false);

        // The host must be Browse_Plans; any other activity makes this cast throw. The host's
        // hidden views are not shown again here.
        browsePlans=(Browse_Plans) getActivity();
        browsePlans.toolbar.setVisibility(View.GONE);
        browsePlans.linear_scroll.setVisibility(View.GONE);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Zone_name and Zone_code are paired by index. Zone_code needs at least as many entries as
        // Zone_name, or get(i) throws. Extra codes are ignored. The list is refilled from empty
        // each time the view is made.
        zoneList.clear();
        zoneNames=Arrays.asList(getResources().getStringArray(R.array.Zone_name));
        zoneCodes=Arrays.asList(getResources().getStringArray(R.array.Zone_code));

        for (int i=0; i<zoneNames.size(); i++){
            HashMap<String, String> map=new HashMap<>();
            map.put("zone_name", zoneNames.get(i));
            map.put("zone_code", zoneCodes.get(i));
            zoneList.add(map);
        }

        // The adapter gets this fragment's own list, so it sees the maps built just above under
        // the two fixed keys.
        state_code adapter=new state_code(getContext(), zoneList);
        recyclerView.setAdapter(adapter);

        return rootView;
    }
}
