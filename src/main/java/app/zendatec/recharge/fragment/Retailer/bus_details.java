/*
 * Draws a tappable bus seat map for one deck at a time and tracks how many seats are picked. The
 * seats are ImageViews built into three column layouts. The lower deck is drawn on open, and the
 * two deck buttons redraw it. Each seat keeps its selected state in its view tag, and every tap
 * updates the shared selectedSeatCount, which drives a footer with the count and a price of 500
 * per seat. The info area opens a full-screen dialog that closes when its layout is tapped, and
 * the done button hands a new payment_bus fragment to the host Dashboard.
 */
package app.zendatec.recharge.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.R;

import java.util.ArrayList;

public class bus_details extends Fragment {
    View rootView;
    LinearLayout leftSeatLayout, rightSeatLayout, footerLayout, rightBedLayout;
    RelativeLayout infoLayout;
    Dashboard dashboard;
    Button lowerButton, upperButton, doneButton;
    TextView seatText, priceText;
    /**
     * Built once in onCreateView and shown again on each tap of the info area, so the same dialog
     * instance is reused.
     */
    private AlertDialog dialog;
    String berthType;
    /**
     * How many ImageViews each column gets on each deck; they are read by set_lower_seats and
     * set_upper_seats, so they must be assigned before either is called.
     */
    Integer lowerLeftSeatCount, lowerRightSeatCount, lowerRightBedCount, upperLeftSeatCount, upperRightBedCount;
    /**
     * Shared by every seat listener across all columns of the deck on screen, so picks in
     * different columns add up; both deck methods reset it to zero.
     */
    int selectedSeatCount = 0;
    ArrayList<Integer> lowerSeatIndexes = new ArrayList<>();
    /**
     * Positions (0 to upperLeftSeatCount - 1) within the upper deck's left column that are
     * currently picked, added on select and removed by value on deselect.
     */
    ArrayList<Integer> selectedSeatIndexes = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bus_details, container, false);

        leftSeatLayout = rootView.findViewById(R.id.left_seat);
        rightSeatLayout = rootView.findViewById(R.id.right_seat);
        footerLayout = rootView.findViewById(R.id.footer);
        rightBedLayout = rootView.findViewById(R.id.right_bed);
        infoLayout = rootView.findViewById(R.id.info);
        lowerButton = rootView.findViewById(R.id.lower);
        upperButton = rootView.findViewById(R.id.upper);
        doneButton = rootView.findViewById(R.id.done);
        seatText = rootView.findViewById(R.id.seat);
        priceText = rootView.findViewById(R.id.price);
        // Created before the listener further down reads dialog.dialogLayout, which the dialog's
        // constructor fills in.
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Assigned here, ahead of set_lower_seats below. The lower deck draws 6 + 4 + 4 = 14 seat
        // views and the upper deck 6 + 6 = 12.
        lowerLeftSeatCount = 6;
        lowerRightSeatCount = 4;
        lowerRightBedCount = 4;
        upperLeftSeatCount = 6;
        upperRightBedCount = 6;

        // The cast needs the host activity to be a Dashboard, since its heading view and
        // load_fragment are used here and on done.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Bus Tickets");
        dashboard.heading.setTextSize(16);

        // No click happens on open, so the lower button gets its active colours by hand here to
        // match the deck drawn next.
        berthType = "lower";
        lowerButton.setBackgroundResource(R.color.active);
        lowerButton.setTextColor(getResources().getColor(R.color.white));

        // berthType was just set to "lower", so the lower deck is what every fresh view shows
        // first.
        if (berthType.contentEquals("lower")) {
            set_lower_seats();
        }

        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });

        // dialogLayout is the dialog's root layout, so a tap anywhere on the dialog closes it.
        dialog.dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        lowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each deck button swaps the active and validity colours between the two buttons
                // and then redraws. The redraw drops any picks made on the other deck, because the
                // count is reset and new untagged views replace the old ones.
                berthType = "lower";
                lowerButton.setBackgroundResource(R.color.active);
                lowerButton.setTextColor(getResources().getColor(R.color.white));
                upperButton.setBackgroundResource(R.color.validity);
                upperButton.setTextColor(getResources().getColor(R.color.black));
                set_lower_seats();
            }
        });

        upperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                berthType = "upper";
                upperButton.setBackgroundResource(R.color.active);
                upperButton.setTextColor(getResources().getColor(R.color.white));
                lowerButton.setBackgroundResource(R.color.validity);
                lowerButton.setTextColor(getResources().getColor(R.color.black));
                set_upper_seats();
            }
        });

        // Navigation goes through the host's load_fragment.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payment_bus frag = new payment_bus();
                ((Dashboard) getActivity()).load_fragment(frag);
            }
        });

        return rootView;
    }

    /**
     * Draws the lower deck. The layouts are emptied first because each call appends fresh
     * ImageViews; without this, toggling decks would stack extra columns. Every seat starts
     * unselected, so the count starts again at zero and the footer is hidden.
     */
    private void set_lower_seats() {
        // Reset before any column is built, so the footer and count agree with the all-unselected
        // views created below.
        selectedSeatCount = 0;
        footerLayout.setVisibility(View.GONE);
        leftSeatLayout.removeAllViews();
        rightSeatLayout.removeAllViews();
        rightBedLayout.removeAllViews();

        try {
            // The sdp dimension resources are turned into pixel sizes because
            // LinearLayout.LayoutParams takes pixels.
            int seat_width = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int seat_height = getResources().getDimensionPixelSize(R.dimen._57sdp);
            int margin_top = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin_bottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            // Held in a final array so each anonymous listener can reach its own seat by the
            // captured position.
            final ImageView[] seats = new ImageView[lowerLeftSeatCount];

            for (int y = 0; y < lowerLeftSeatCount; y++) {
                seats[y] = new ImageView(getContext());
                seats[y].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(seat_width, seat_height);
                p.setMargins(0, margin_top, 0, margin_bottom);
                seats[y].setLayoutParams(p);
                seats[y].setScaleType(ImageView.ScaleType.FIT_XY);
                // The tag string is the only record of whether this seat is picked. The listener
                // reads it to decide which way to toggle.
                seats[y].setTag("sel_false");
                leftSeatLayout.addView(seats[y]);

                // Copied into a final local because the anonymous listener cannot capture the
                // changing loop variable y.
                final int position = y;

                seats[y].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap toggles the seat: "sel_false" turns green and adds one to the
                        // count, and "sel_true" turns plain again and takes one away.
                        if (seats[position].getTag().toString().contentEquals("sel_false")) {
                            seats[position].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            seats[position].setTag("sel_true");
                            selectedSeatCount = selectedSeatCount + 1;
                        } else if (seats[position].getTag().toString().contentEquals("sel_true")) {
                            seats[position].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            seats[position].setTag("sel_false");
                            selectedSeatCount = selectedSeatCount - 1;
                        }

                        // The footer is refreshed after every toggle. For example, picking two
                        // seats in different columns gives "Seat: 2" and "₹ 1000", and unpicking
                        // both brings the count back to 0 and hides the footer.
                        if (selectedSeatCount > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedSeatCount);
                            priceText.setText("₹ " + selectedSeatCount * 500);
                        } else if (selectedSeatCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Each column has its own try block, so a failure while building one column still lets
            // the next column be drawn.
            e.printStackTrace();
        }

        try {
            // The right seat column uses smaller 35x30 sdp tiles with the ic_rectangle_ drawable
            // and its green variant in place of the framed vertical ones.
            int seat_width = getResources().getDimensionPixelSize(R.dimen._35sdp);
            int seat_height = getResources().getDimensionPixelSize(R.dimen._30sdp);
            int margin_top = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin_bottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            final ImageView[] seats = new ImageView[lowerRightSeatCount];

            for (int y = 0; y < lowerRightSeatCount; y++) {
                seats[y] = new ImageView(getContext());
                seats[y].setImageResource(R.drawable.ic_rectangle_);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(seat_width, seat_height);
                // Only a bottom margin is set, so these tiles sit closer together than the framed
                // seats in the other columns.
                p.setMargins(0, 0, 0, margin_bottom);
                seats[y].setLayoutParams(p);
                seats[y].setScaleType(ImageView.ScaleType.FIT_XY);
                seats[y].setTag("sel_false");
                rightSeatLayout.addView(seats[y]);

                final int position = y;

                seats[y].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (seats[position].getTag().toString().contentEquals("sel_false")) {
                            seats[position].setImageResource(R.drawable.ic_rectangle_green);
                            seats[position].setTag("sel_true");
                            selectedSeatCount = selectedSeatCount + 1;
                        } else if (seats[position].getTag().toString().contentEquals("sel_true")) {
                            seats[position].setImageResource(R.drawable.ic_rectangle_);
                            seats[position].setTag("sel_false");
                            selectedSeatCount = selectedSeatCount - 1;
                        }

                        if (selectedSeatCount > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedSeatCount);
                            priceText.setText("₹ " + selectedSeatCount * 500);
                        } else if (selectedSeatCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The bed column uses the same framed drawables as the left column, but each bed is 55
            // sdp tall, not 57.
            int seat_width = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int seat_height = getResources().getDimensionPixelSize(R.dimen._55sdp);
            int margin_top = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin_bottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            final ImageView[] seats = new ImageView[lowerRightBedCount];

            for (int y = 0; y < lowerRightBedCount; y++) {
                seats[y] = new ImageView(getContext());
                seats[y].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(seat_width, seat_height);
                p.setMargins(0, margin_top, 0, margin_bottom);
                seats[y].setLayoutParams(p);
                seats[y].setScaleType(ImageView.ScaleType.FIT_XY);
                seats[y].setTag("sel_false");
                rightBedLayout.addView(seats[y]);

                final int position = y;

                seats[y].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (seats[position].getTag().toString().contentEquals("sel_false")) {
                            seats[position].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            seats[position].setTag("sel_true");
                            selectedSeatCount = selectedSeatCount + 1;
                        } else if (seats[position].getTag().toString().contentEquals("sel_true")) {
                            seats[position].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            seats[position].setTag("sel_false");
                            selectedSeatCount = selectedSeatCount - 1;
                        }

                        if (selectedSeatCount > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedSeatCount);
                            priceText.setText("₹ " + selectedSeatCount * 500);
                        } else if (selectedSeatCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the upper deck into the same three layouts. The right seat column stays empty here
     * because it is cleared and not refilled. As on the lower deck, the count starts again.
     */
    private void set_upper_seats() {
        // The same reset as on the lower deck, so switching decks always starts from zero picks
        // and a hidden footer.
        selectedSeatCount = 0;
        footerLayout.setVisibility(View.GONE);
        leftSeatLayout.removeAllViews();
        rightSeatLayout.removeAllViews();
        rightBedLayout.removeAllViews();

        try {
            int seat_width = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int seat_height = getResources().getDimensionPixelSize(R.dimen._55sdp);
            int margin_top = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin_bottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            // The upper deck's left column is the only one whose listener also records positions
            // in selectedSeatIndexes.
            final ImageView[] seats = new ImageView[upperLeftSeatCount];

            for (int y = 0; y < upperLeftSeatCount; y++) {
                seats[y] = new ImageView(getContext());
                seats[y].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(seat_width, seat_height);
                p.setMargins(0, margin_top, 0, margin_bottom);
                seats[y].setLayoutParams(p);
                seats[y].setScaleType(ImageView.ScaleType.FIT_XY);
                seats[y].setTag("sel_false");
                leftSeatLayout.addView(seats[y]);

                final int position = y;

                seats[y].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (seats[position].getTag().toString().contentEquals("sel_false")) {
                            seats[position].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            seats[position].setTag("sel_true");
                            selectedSeatCount = selectedSeatCount + 1;
                            // The position, from 0 to 5 for the six left-column seats, is
                            // autoboxed and appended.
                            selectedSeatIndexes.add(position);
                        } else if (seats[position].getTag().toString().contentEquals("sel_true")) {
                            seats[position].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            seats[position].setTag("sel_false");
                            selectedSeatCount = selectedSeatCount - 1;
                            if (selectedSeatIndexes.size() >= 0) {
                                // Integer.valueOf makes this call remove(Object), which deletes
                                // the matching value. A plain int would pick remove(int) and
                                // delete by list index.
                                selectedSeatIndexes.remove(Integer.valueOf(position));
                            }
                        }

                        if (selectedSeatCount > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedSeatCount);
                            priceText.setText("₹ " + selectedSeatCount * 500);
                        } else if (selectedSeatCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int seat_width = getResources().getDimensionPixelSize(R.dimen._40sdp);
            int seat_height = getResources().getDimensionPixelSize(R.dimen._55sdp);
            int margin_top = getResources().getDimensionPixelSize(R.dimen._5sdp);
            int margin_bottom = getResources().getDimensionPixelSize(R.dimen._5sdp);

            // The upper right bed column only updates the shared count and footer, not
            // selectedSeatIndexes.
            final ImageView[] seats = new ImageView[upperRightBedCount];

            for (int y = 0; y < upperRightBedCount; y++) {
                seats[y] = new ImageView(getContext());
                seats[y].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(seat_width, seat_height);
                p.setMargins(0, margin_top, 0, margin_bottom);
                seats[y].setLayoutParams(p);
                seats[y].setScaleType(ImageView.ScaleType.FIT_XY);
                seats[y].setTag("sel_false");
                rightBedLayout.addView(seats[y]);

                final int position = y;

                seats[y].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (seats[position].getTag().toString().contentEquals("sel_false")) {
                            seats[position].setImageResource(R.drawable.ic_vertical_rectangle_with_frame_green);
                            seats[position].setTag("sel_true");
                            selectedSeatCount = selectedSeatCount + 1;
                        } else if (seats[position].getTag().toString().contentEquals("sel_true")) {
                            seats[position].setImageResource(R.drawable.ic_vertical_rectangle_with_frame);
                            seats[position].setTag("sel_false");
                            selectedSeatCount = selectedSeatCount - 1;
                        }

                        if (selectedSeatCount > 0) {
                            footerLayout.setVisibility(View.VISIBLE);
                            seatText.setText("Seat: " + selectedSeatCount);
                            priceText.setText("₹ " + selectedSeatCount * 500);
                        } else if (selectedSeatCount <= 0) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A full-screen translucent dialog showing bus_info_dialog. Its root layout is exposed so the
     * fragment can attach a tap-to-close listener.
     */
    public static class AlertDialog extends Dialog {
        RelativeLayout dialogLayout;

        public AlertDialog(@NonNull Context context, int dialog_theme) {
            super(context, dialog_theme);
            setContentView(R.layout.bus_info_dialog);
            // Looked up after setContentView, since findViewById only finds views once the content
            // is set.
            dialogLayout = findViewById(R.id.rl);
        }
    }
}
