/*
 * Exercises the retailer's bus screens: the bus list and its filter dialog, the two-deck seat map,
 * and the step to payment. Each test signs in as the retailer and loads bus_list straight into the
 * Dashboard. The seat tests then tap the second row to reach bus_details. Seats are the children
 * of the column layouts left_seat, right_seat and right_bed. The footer counts the picked seats
 * and prices them at 500 each. Switching deck starts the count again from zero.
 */
package app.zendatec.recharge;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.zendatec.recharge.fragment.Retailer.bus_details;
import app.zendatec.recharge.fragment.Retailer.bus_list;
import app.zendatec.recharge.fragment.Retailer.payment_bus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusTest extends AppTest {

    private static Dashboard openBusList() {
        Dashboard dashboard = login(RETAILER, "ret123");
        waitForPage(dashboard, Dashboard_frag_retailer.class);
        // load_fragment is called directly, so no home tile is involved.
        dashboard.load_fragment(new bus_list());
        waitForPage(dashboard, bus_list.class);
        // Waits for a laid-out row so that the tests can tap children straight away.
        waitFor(() -> ((RecyclerView) dashboard.findViewById(R.id.rv)).getChildCount() > 0);
        return dashboard;
    }

    /**
     * Opens the second row; busListShowsRowsFilterAndOpensDetails opens the first.
     */
    private static Dashboard openDetails() {
        Dashboard dashboard = openBusList();
        ((RecyclerView) dashboard.findViewById(R.id.rv)).getChildAt(1).performClick();
        waitForPage(dashboard, bus_details.class);
        return dashboard;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the index-th child of the given column layout.
     */
    private static ImageView seat(Dashboard dashboard, int column, int index) {
        return (ImageView) ((ViewGroup) dashboard.findViewById(column)).getChildAt(index);
    }

    private static int count(Dashboard dashboard, int column) {
        return ((ViewGroup) dashboard.findViewById(column)).getChildCount();
    }

    private static int image(ImageView view) {
        // The resource id the drawable was created from lets the seat state be compared with
        // drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int colorOf(View view) {
        // Works only where the background is a ColorDrawable, as on the deck tabs.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void busListShowsRowsFilterAndOpensDetails() {
        Dashboard dashboard = openBusList();
        RecyclerView rv = dashboard.findViewById(R.id.rv);
        String[] operators = dashboard.getResources().getStringArray(R.array.bus_operator);
        // There is one row per entry of the bus_operator array. The first row's operator and time
        // match index 0 of bus_operator and bus_times.
        assertEquals(operators.length, rv.getAdapter().getItemCount());
        View row = rv.getChildAt(0);
        assertEquals(operators[0], text(row, R.id.operator));
        assertEquals(dashboard.getResources().getStringArray(R.array.bus_times)[0], text(row, R.id.time));
        assertEquals("₹ 500", text(row, R.id.fare));

        click(dashboard, R.id.filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter.isShowing());
        // Tapping rl inside the filter dialog closes it.
        assertTrue(filter.findViewById(R.id.rl).performClick());
        assertFalse(filter.isShowing());

        rv.getChildAt(0).performClick();
        waitForPage(dashboard, bus_details.class);
        assertEquals("Bus Tickets", dashboard.heading.getText().toString());
    }

    @Test
    public void busDetailsDecksAndInfoDialog() {
        Dashboard dashboard = openDetails();
        int active = dashboard.getResources().getColor(R.color.active);
        // The lower deck is active at first: 6 left seats, 4 right seats and 4 right beds. The
        // footer is hidden because nothing is picked.
        assertEquals(active, colorOf(dashboard.findViewById(R.id.lower)));
        assertEquals(6, count(dashboard, R.id.left_seat));
        assertEquals(4, count(dashboard, R.id.right_seat));
        assertEquals(4, count(dashboard, R.id.right_bed));
        assertEquals(View.GONE, dashboard.findViewById(R.id.footer).getVisibility());

        // The same column views now hold the upper deck's counts: no right seats and 6 right beds.
        click(dashboard, R.id.upper);
        assertEquals(active, colorOf(dashboard.findViewById(R.id.upper)));
        assertEquals(6, count(dashboard, R.id.left_seat));
        assertEquals(0, count(dashboard, R.id.right_seat));
        assertEquals(6, count(dashboard, R.id.right_bed));

        click(dashboard, R.id.lower);
        assertEquals(active, colorOf(dashboard.findViewById(R.id.lower)));
        assertEquals(4, count(dashboard, R.id.right_seat));

        click(dashboard, R.id.info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(info.findViewById(R.id.rl).performClick());
        assertFalse(info.isShowing());
    }

    @Test
    public void switchingDeckStartsTheCountAgain() {
        Dashboard dashboard = openDetails();
        View footer = dashboard.findViewById(R.id.footer);
        // Two lower-deck picks are made before the switch.
        seat(dashboard, R.id.left_seat, 0).performClick();
        seat(dashboard, R.id.left_seat, 1).performClick();
        click(dashboard, R.id.upper);
        assertEquals(View.GONE, footer.getVisibility());
        seat(dashboard, R.id.right_bed, 0).performClick();
        // After the switch only the one upper bed counts, so the footer shows Seat: 1 and ₹ 500,
        // not 3 seats and ₹ 1500.
        assertEquals("Seat: 1", text(footer, R.id.seat));
        assertEquals("₹ 500", text(footer, R.id.price));
    }

    @Test
    public void doneOpensPayment() {
        Dashboard dashboard = openDetails();
        // One seat is picked before Done. Done leads to payment_bus, whose heading is Payment.
        assertTrue(seat(dashboard, R.id.left_seat, 0).performClick());
        click(dashboard, R.id.done);
        waitForPage(dashboard, payment_bus.class);
        assertEquals("Payment", dashboard.heading.getText().toString());
    }

    @Test
    public void seatsUpdateCountPriceAndHideFooterAtZero() {
        Dashboard dashboard = openDetails();
        View footer = dashboard.findViewById(R.id.footer);
        ImageView left = seat(dashboard, R.id.left_seat, 2);
        ImageView small = seat(dashboard, R.id.right_seat, 0);
        ImageView bed = seat(dashboard, R.id.right_bed, 3);

        // One pick turns the left seat green, shows the footer, and prices 1 × 500.
        left.performClick();
        assertEquals(R.drawable.ic_vertical_rectangle_with_frame_green, image(left));
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("Seat: 1", text(footer, R.id.seat));
        assertEquals("₹ 500", text(footer, R.id.price));

        small.performClick();
        bed.performClick();
        assertEquals(R.drawable.ic_rectangle_green, image(small));
        // Three picks give 3 × 500 = ₹ 1500. The small right seat uses the plain green rectangle
        // drawable.
        assertEquals("Seat: 3", text(footer, R.id.seat));
        assertEquals("₹ 1500", text(footer, R.id.price));

        small.performClick();
        assertEquals(R.drawable.ic_rectangle_, image(small));
        // Tapping a picked seat again unpicks it: 2 seats, ₹ 1000.
        assertEquals("Seat: 2", text(footer, R.id.seat));
        assertEquals("₹ 1000", text(footer, R.id.price));

        left.performClick();
        bed.performClick();
        assertEquals(R.drawable.ic_vertical_rectangle_with_frame, image(left));
        // Unpicking the last two seats brings the count to 0, which hides the footer and returns
        // the left seat to its framed drawable.
        assertEquals(View.GONE, footer.getVisibility());
    }
}
