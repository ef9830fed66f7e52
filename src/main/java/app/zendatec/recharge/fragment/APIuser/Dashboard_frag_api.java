/*
 * Builds the API user's home screen from data already in shared preferences. It sets the activity
 * heading, then turns each saved holiday notice into a white TextView inside the flipper, with the
 * date part enlarged. No request is made here.
 */
package app.zendatec.recharge.fragment.APIuser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * API user landing screen: a flipper of the holiday notices, shown as on the other users' home.
 */
public class Dashboard_frag_api extends Fragment {

    View rootView;
    SharedPreferences preferences;
    Dashboard dashboard;
    JSONArray holidayArray;
    ViewFlipper viewFlipper;

    /** Epoch seconds as "MMM-dd-yyyy, EEEE " in the device time zone. */
    public String getDate(String data) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // The stored value is in seconds, so it is scaled to milliseconds; a value of "1" becomes
        // 1000 ms.
        calendar.setTimeInMillis(Long.parseLong(data) * 1000);
        // The pattern ends in a space, and that space stays in the notice text.
        return DateFormat.format("MMM-dd-yyyy, EEEE ", calendar).toString();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_frag_api, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewflipper);

        dashboard = ((Dashboard) getActivity());
        // The activity heading is shared by every fragment, so each screen resets both its text
        // and its size.
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        dashboard.heading.setTextSize(14);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        try {
            // A malformed string, or a row without dateTime or message, throws JSONException; that
            // ends the loop and keeps the notices already added.
            holidayArray = new JSONArray(preferences.getString("holiday_array", null));
            for (int i = 0; i < holidayArray.length(); i++) {
                String notice = getDate(holidayArray.getJSONObject(i).getString("dateTime")) + "\n\n"
                        + holidayArray.getJSONObject(i).getString("message");
                SpannableString ss = new SpannableString(notice);
                // The first 11 characters are the "MMM-dd-yyyy" date.
                ss.setSpan(new RelativeSizeSpan(1.7f), 0, 11, 0);
                TextView noticeView = new TextView(getContext());
                noticeView.setTextColor(Color.WHITE);
                noticeView.setText(ss);
                noticeView.setTextSize(17);
                noticeView.setTypeface(Typeface.DEFAULT);
                // Each notice is its own child, so the flipper shows one notice at a time.
                viewFlipper.addView(noticeView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }
}
