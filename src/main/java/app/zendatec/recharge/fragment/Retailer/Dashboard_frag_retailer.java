/*
 * Builds the retailer home screen inside the Dashboard activity. It fills a text flipper with the
 * "message" fields of a JSON array kept in shared preferences, and sets up a paged carousel with
 * one dot per page. A Timer moves the carousel forward from its own thread through SliderTimer.
 * Each service tile swaps in a fragment through Dashboard.load_fragment. The timer is created in
 * onCreateView and must be cancelled in onDestroyView, so every view lifetime owns exactly one
 * timer.
 */
package app.zendatec.recharge.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CubeOutPageTransformer;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.Retailer.CustomPagerAdapter;
import app.zendatec.recharge.fragment.common.frag_sendpayment_request;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard_frag_retailer extends Fragment {
    View rootView;
    RelativeLayout prepaidLayout, postpaidLayout, dataCardLayout, dthLayout,
            gasLayout, electricityLayout, apsLayout, flightLayout, panLayout,
            hotelLayout, busLayout, trainLayout, landlineLayout, waterLayout,
            insuranceLayout, moneyTransferLayout;

    Dashboard dashboard;
    ViewFlipper viewFlipper;
    SharedPreferences preferences;
    JSONArray holidayArray;
    ViewPager pager;
    /**
     * Static, so it is shared by every instance of this fragment; each onCreateView replaces it
     * with a new array sized to the current adapter.
     */
    public static TextView[] mDotsText;
    LinearLayout imageCountLayout;
    /**
     * Read once from the adapter after it is attached; the dot array and the scroll listener both
     * rely on this count staying fixed.
     */
    Integer pageCount;
    CustomPagerAdapter pagerAdapter;
    /** Advances the banner; made with the view and cancelled with it. */
    Timer timer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_retailer, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        prepaidLayout = (RelativeLayout) rootView.findViewById(R.id.prepaid);
        postpaidLayout = (RelativeLayout) rootView.findViewById(R.id.postpaid);
        dataCardLayout = (RelativeLayout) rootView.findViewById(R.id.data_card);
        dthLayout = (RelativeLayout) rootView.findViewById(R.id.dth_);
        gasLayout = (RelativeLayout) rootView.findViewById(R.id.gas);
        electricityLayout = (RelativeLayout) rootView.findViewById(R.id.electricity);
        apsLayout = (RelativeLayout) rootView.findViewById(R.id.aps);
        flightLayout = (RelativeLayout) rootView.findViewById(R.id.flight);
        panLayout = (RelativeLayout) rootView.findViewById(R.id.pan);
        hotelLayout = (RelativeLayout) rootView.findViewById(R.id.hotel);
        busLayout = (RelativeLayout) rootView.findViewById(R.id.bus);
        trainLayout = (RelativeLayout) rootView.findViewById(R.id.train);
        landlineLayout = (RelativeLayout) rootView.findViewById(R.id.landline);
        waterLayout = (RelativeLayout) rootView.findViewById(R.id.water);
        insuranceLayout = (RelativeLayout) rootView.findViewById(R.id.insurance);
        moneyTransferLayout = (RelativeLayout) rootView.findViewById(R.id.moneytransfer);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewflipper);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        imageCountLayout = (LinearLayout) rootView.findViewById(R.id.image_count);

        // The host must be a Dashboard: the cast throws ClassCastException otherwise, and the
        // heading and load_fragment calls below need it.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        dashboard.heading.setTextSize(14);

        // Writes a static field of frag_sendpayment_request each time this view is built, so later
        // readers of that field see "Recharge".
        frag_sendpayment_request.request_for = "Recharge";
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        try {
            // Any JSONException, from malformed stored text or an element lacking "message", jumps
            // to the catch; items added before the failure stay in the flipper.
            holidayArray = new JSONArray(preferences.getString("ret_holiday_array", null));
            for (int i = 0; i < holidayArray.length(); i++) {
                JSONObject jsonObject = holidayArray.getJSONObject(i);
                String message = jsonObject.getString("message");


                SpannableString sb = new SpannableString(message);
                // The span end is clamped to the message length, so a 5-character message gets a
                // span over 0..5 instead of 0..11. A scale of 1 keeps that span at the view's own
                // size.
                sb.setSpan(new RelativeSizeSpan(1), 0, Math.min(11, message.length()), 0);
                TextView textView = new TextView(getContext());
                textView.setTextColor(getContext().getResources().getColor(R.color.iconcolor2));
                textView.setText(sb);
                textView.setTextSize(17);
                textView.setTypeface(Typeface.DEFAULT);
                viewFlipper.addView(textView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pagerAdapter = new CustomPagerAdapter(getContext());
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new CubeOutPageTransformer());
        // The dot count follows the adapter; with a count of 0 the array is empty and no dots are
        // added.
        pageCount = pager.getAdapter().getCount();

        mDotsText = new TextView[pageCount];

        for (int i = 0; i < pageCount; i++) {
            mDotsText[i] = new TextView(getContext());
            mDotsText[i].setText(".");
            mDotsText[i].setTextSize(45);
            mDotsText[i].setTextColor(Color.GRAY);
            imageCountLayout.addView(mDotsText[i]);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Every dot is reset before one is highlighted, so only one dot is ever coloured.
                // The position here is the leftmost page in view during a drag. Swiping from page
                // 1 to page 2 therefore keeps dot 1 lit until the scroll settles on page 2.
                for (int i = 0; i < pageCount; i++)
                    mDotsText[i].setTextColor(getResources().getColor(R.color.validity));

                mDotsText[position].setTextColor(getResources().getColor(R.color.color_app));

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A new Timer is made per view; onDestroyView cancels it, and SliderTimer's activity check
        // covers runs that fire after detach.
        timer = new Timer();
        // The first advance comes 4000 ms after creation, then one every 6000 ms at a fixed rate.
        // Delays can make runs bunch together to catch up with the schedule.
        timer.scheduleAtFixedRate(new SliderTimer(), 4000, 6000);

        prepaidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new fragment instance rather than reusing one, so the target
                // screen starts from a fresh state.
                Fragment fragment = new prepaid();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });

        postpaidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new postpaid();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });

        dataCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new datacard();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });

        dthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new dth();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });

        gasLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new gasbill();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });

        electricityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new electricity();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });

        apsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Several tiles (this one through insurance, except water) open the same
                // comingsoon fragment.
                Fragment fragment = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        flightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        panLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        hotelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        busLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        trainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        landlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        waterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new water();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });
        insuranceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new comingsoon();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });

        moneyTransferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The money transfer tile opens remitter_number rather than a service screen named
                // after the tile.
                Fragment fragment = new remitter_number();
                ((Dashboard) getActivity()).load_fragment(fragment);
            }
        });

        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back replaces this screen with a fresh instance of itself and then clears the
                // back stack. Returning true stops the activity from handling the key as well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Fragment fragment = new Dashboard_frag_retailer();
                    ((Dashboard) getActivity()).load_fragment(fragment);
                    ((Dashboard) getContext()).clearBackstack();
                    return true;
                }

                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops the timer from posting page changes to a pager that no longer
        // belongs to a live view.
        timer.cancel();
    }

    // Advances the banner pager one page, wrapping back to the first page.
    private class SliderTimer extends TimerTask {

        @Override
        public void run() {
            // The timer thread can fire after the fragment has left its activity; without this
            // check getActivity() would be null.
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Page changes must run on the UI thread, so the work is posted there. Any
                        // exception from the pager is caught and dropped so the timer keeps
                        // running.
                        try {
                            // With 3 pages, items 0 and 1 move forward by one, and item 2 wraps
                            // back to 0.
                            if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
                                pager.setCurrentItem(pager.getCurrentItem() + 1);
                            } else {
                                pager.setCurrentItem(0);
                            }

                        } catch (Exception ex) {
                        }
                    }
                });
        }

    }
}
