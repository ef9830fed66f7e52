/*
 * Shows a static contact layout inside the Dashboard and sets the header title to "Contact Us" at
 * 16sp; it holds no input, network or state.
 */
package app.zendatec.recharge.fragment.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.zendatec.recharge.R;
import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.ReplaceFont;

public class contact_us extends Fragment {
    View rootView;
    Dashboard dashboard;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.contactus_new,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // The host must be a Dashboard, or this cast throws ClassCastException.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Contact Us");
        dashboard.heading.setTextSize(16);
        return rootView;
    }
}
