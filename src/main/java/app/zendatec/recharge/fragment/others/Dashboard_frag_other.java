/*
 * Shows the home screen of this section. The Dashboard heading is set back to the app name, and
 * notices stored as a JSON array under "holiday_array" become text pages in a ViewFlipper. Four
 * tiles each open another fragment through Dashboard.load_fragment. Balance_transfer and
 * add_member load a fresh instance of this fragment after a successful request.
 */
package app.zendatec.recharge.fragment.others;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Dashboard_frag_other extends Fragment{

    View rootView;
    SharedPreferences preferences;
    RelativeLayout sendBalanceLayout,transferReportLayout,revertLayout,userListLayout;
    Dashboard dashboard;
    /**
     * Parsed anew in each onCreateView. Each element needs a "dateTime" in epoch seconds and a
     * "message".
     */
    JSONArray holidayArray;
    ViewFlipper viewFlipper;


    /**
     * data holds epoch seconds; it is parsed and multiplied by 1000. For example
     * "86400" gives "Jan-02-1970, Friday " in UTC, but the result follows the device time zone. A
     * trailing space is part of the pattern.
     */
    public String getDate(String data){
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong(data) * 1000);
        return DateFormat.format("MMM-dd-yyyy, EEEE ", calendar).toString();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_other_new, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewflipper);
        revertLayout = (RelativeLayout) rootView.findViewById(R.id.revert);
        transferReportLayout = (RelativeLayout) rootView.findViewById(R.id.transfer_report);
        sendBalanceLayout = (RelativeLayout) rootView.findViewById(R.id.send_balance);
        userListLayout = (RelativeLayout) rootView.findViewById(R.id.user_list);

        dashboard = ((Dashboard)getActivity());
        // Restores the app name at size 14; the form fragments set their own titles at size 16.
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        dashboard.heading.setTextSize(14);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // A JSONException, from the stored string or from any element, stops the loop; pages
        // already added stay in the flipper.
        try {
            holidayArray = new JSONArray(preferences.getString("holiday_array", null));
            for(int i = 0; i < holidayArray.length(); i++) {
                String date = getDate(holidayArray.getJSONObject(i).getString("dateTime"));
                // The page text is the formatted date, a blank line, then the message, e.g.
                // "Jan-02-1970, Friday \n\n" followed by the message text.
                String notice = date +"\n\n"+ holidayArray.getJSONObject(i).getString("message");
                SpannableString ss = new SpannableString(notice);
                // Characters 0 to 11 are exactly the "MMM-dd-yyyy" part, e.g. "Jan-02-1970". The
                // date is drawn at 1.7 times the 17sp base size, while the weekday and message
                // stay at base size.
                ss.setSpan(new RelativeSizeSpan(1.7f), 0, 11, 0);
                TextView noticeView = new TextView(getContext());
                noticeView.setTextColor(Color.WHITE);
                noticeView.setText(ss);
                noticeView.setTextSize(17);
                noticeView.setTypeface(Typeface.DEFAULT);
                // Pages are appended after any children the layout already gives the flipper.
                viewFlipper.addView(noticeView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each tile builds a new fragment instance on every tap and passes it to
        // Dashboard.load_fragment.
        revertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revert_balance revertFragment = new revert_balance();
                ((Dashboard) getActivity()).load_fragment(revertFragment);
            }
        });

        transferReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag_transfer_report reportFragment = new frag_transfer_report();
                ((Dashboard) getActivity()).load_fragment(reportFragment);
            }
        });

        sendBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Balance_transfer transferFragment = new Balance_transfer();
                ((Dashboard) getActivity()).load_fragment(transferFragment);
            }
        });

        userListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag_user_list userList = new frag_user_list();
                ((Dashboard)getActivity()).load_fragment(userList);
            }
        });
        return rootView;
    }

}
