/*
 * Shows a static layout: it inflates payment_bus and sets the activity heading to "Payment" at
 * size 16, with no data loaded and no listeners attached.
 */
package app.zendatec.recharge.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.R;

/**
 * Payment screen opened by bus_details Done: sets the heading and inflates payment_bus.
 */
public class payment_bus extends Fragment {
    View rootView;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_bus, container, false);
        // The hosting activity must be a Dashboard, or this cast fails before the heading can be
        // set.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Payment");
        dashboard.heading.setTextSize(16);
        return rootView;
    }
}
