package app.zendatec.recharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.zendatec.recharge.Activity.Browse_Plans;
import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Activity.Offers;
import app.zendatec.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.zendatec.recharge.fragment.Retailer.comingsoon;
import app.zendatec.recharge.fragment.Retailer.datacard;
import app.zendatec.recharge.fragment.Retailer.dth;
import app.zendatec.recharge.fragment.Retailer.electricity;
import app.zendatec.recharge.fragment.Retailer.gasbill;
import app.zendatec.recharge.fragment.Retailer.postpaid;
import app.zendatec.recharge.fragment.Retailer.prepaid;
import app.zendatec.recharge.fragment.Retailer.remitter_number;
import app.zendatec.recharge.fragment.Retailer.water;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RetailerServicesTest extends AppTest {

    @Test
    public void homeTilesOpenTheirPagesAndBannerAdvances() {
        Dashboard d = login(RETAILER, "ret123");
        waitForPage(d, Dashboard_frag_retailer.class);
        ViewFlipper flipper = d.findViewById(R.id.viewflipper);
        assertEquals(3, flipper.getChildCount());
        assertEquals("Earn commission on every recharge.", text(flipper.getChildAt(1)));
        ViewPager pager = d.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) d.findViewById(R.id.image_count)).getChildCount());
        waitFor(() -> pager.getCurrentItem() == 1);

        Object[][] tiles = {{R.id.prepaid, prepaid.class, "Prepaid"}, {R.id.postpaid, postpaid.class, "Postpaid"},
                {R.id.data_card, datacard.class, "Data Card"}, {R.id.dth_, dth.class, "DTH"},
                {R.id.gas, gasbill.class, "Gas Bill"}, {R.id.electricity, electricity.class, "Electricity Bill"},
                {R.id.water, water.class, "Water Bill"}, {R.id.moneytransfer, remitter_number.class, "Money Transfer"},
                {R.id.aps, comingsoon.class, null}, {R.id.flight, comingsoon.class, null}, {R.id.pan, comingsoon.class, null},
                {R.id.hotel, comingsoon.class, null}, {R.id.bus, comingsoon.class, null}, {R.id.train, comingsoon.class, null},
                {R.id.landline, comingsoon.class, null}, {R.id.insurance, comingsoon.class, null}};
        for (Object[] tile : tiles) {
            click(d, (Integer) tile[0]);
            waitForPage(d, (Class<? extends Fragment>) tile[1]);
            if (tile[2] != null) {
                assertEquals(tile[2], d.heading.getText().toString());
            }
            d.onBackPressed();
            waitForPage(d, Dashboard_frag_retailer.class);
        }

        // Back on the home page, with the back stack already empty, shows a freshly built home.
        View shown = page(d).getView();
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> page(d).getView() != null && page(d).getView() != shown);
        assertTrue(page(d) instanceof Dashboard_frag_retailer);
        assertEquals(0, d.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void prepaidRechargeDebitsMainBalance() {
        Dashboard d = login(RETAILER, "ret123");
        open(d, R.id.prepaid, prepaid.class);
        assertEquals("Prepaid", d.heading.getText().toString());
        assertEquals("Skyline Prepaid", text(((Spinner) d.findViewById(R.id.operator)).getSelectedView()));
        submit(d, "9811111111", "100");
        waitForSnackbar(d, "Recharge of Rs 100.00 for 9811111111 successful. Operator ref OPR1000001.");
        waitForPage(d, Dashboard_frag_retailer.class);
        assertEquals(0, d.getSupportFragmentManager().getBackStackEntryCount());
        assertBalances(d, "2903.00", "1500.00");
        assertBalances(login(RETAILER, "ret123"), "2903.00", "1500.00");
    }

    @Test
    public void electricityBillIsTakenFromUtilityBalance() {
        Dashboard d = login(RETAILER, "ret123");
        open(d, R.id.electricity, electricity.class);
        assertEquals("State Power Board", text(((Spinner) d.findViewById(R.id.operator)).getSelectedView()));
        submit(d, "", "200");
        waitForSnackbar(d, "Please enter your consumer number.");
        submit(d, "EL-4471", "200");
        waitForSnackbar(d, "Bill payment of Rs 200.00 for EL-4471 successful. Operator ref OPR1000001.");
        waitForPage(d, Dashboard_frag_retailer.class);
        assertBalances(d, "3000.00", "1303.00");
        assertBalances(login(RETAILER, "ret123"), "3000.00", "1303.00");
    }

    @Test
    public void rechargeBeyondBalanceFails() {
        Dashboard d = login(RETAILER, "ret123");
        open(d, R.id.prepaid, prepaid.class);
        submit(d, "", "100");
        waitForSnackbar(d, "Please enter mobile number.");
        submit(d, "9811111111", "");
        waitForSnackbar(d, "Please enter some amount.");
        submit(d, "9811111111", "5000");
        waitForSnackbar(d, "Insufficient balance.");
        assertTrue(page(d) instanceof prepaid);
        assertBalances(d, "3000.00", "1500.00");
    }

    @Test
    public void offerFillsPrepaidAmount() {
        Dashboard d = login(RETAILER, "ret123");
        open(d, R.id.prepaid, prepaid.class);
        click(d, R.id.offers);
        waitForSnackbar(d, "Please enter mobile number.");
        type(d, R.id.consmer_no, "9811111111");
        click(d, R.id.offers);
        Intent intent = Shadows.shadowOf(d).getNextStartedActivity();
        assertEquals(Offers.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("operator_id"));
        assertEquals("9811111111", intent.getStringExtra("mobile_no"));
        assertEquals("prepaid", intent.getStringExtra("requestFrom"));
        Offers offers = Robolectric.buildActivity(Offers.class, intent).setup().get();
        RecyclerView rv = offers.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == 3);
        assertEquals("199", text(rv.getChildAt(1).findViewById(R.id.rs)));
        assertEquals("Your number's offer: unlimited calls, 1.5GB/day, 28 days", text(rv.getChildAt(1).findViewById(R.id.desc)));
        assertTrue(rv.getChildAt(1).performClick());
        assertEquals("199", text(d.findViewById(R.id.amount)));
        assertTrue(offers.isFinishing());
    }

    @Test
    public void offerForNumberNotOfTenDigitsShowsMessageAndCloses() {
        Dashboard d = login(RETAILER, "ret123");
        open(d, R.id.dth_, dth.class);
        type(d, R.id.consmer_no, "98111");
        click(d, R.id.offers);
        Intent intent = Shadows.shadowOf(d).getNextStartedActivity();
        assertEquals("dth", intent.getStringExtra("requestFrom"));
        Offers offers = Robolectric.buildActivity(Offers.class, intent).setup().get();
        waitFor(offers::isFinishing);
        assertEquals("Please enter a valid mobile number.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browsedPlanFillsPrepaidAmount() {
        Dashboard d = login(RETAILER, "ret123");
        open(d, R.id.prepaid, prepaid.class);
        click(d, R.id.browse_plans);
        Intent intent = Shadows.shadowOf(d).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("operator_id"));
        assertEquals("prepaid", intent.getStringExtra("requestFrom"));
        Browse_Plans plans = Robolectric.buildActivity(Browse_Plans.class, intent).setup().get();
        assertEquals(View.GONE, plans.toolbar.getVisibility());
        assertEquals(View.GONE, plans.linear_scroll.getVisibility());
        RecyclerView zones = plans.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.rv);
        waitFor(() -> zones.getChildCount() > 4);
        assertEquals("Delhi NCR", text(zones.getChildAt(4).findViewById(R.id.zone_name)));
        assertTrue(zones.getChildAt(4).performClick());

        waitFor(() -> plans.toolbar.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, plans.findViewById(R.id.frame).getVisibility());
        LinearLayout tabs = plans.linear_scroll;
        assertEquals(4, tabs.getChildCount());
        assertEquals("TOPUP FULLTT DATA COMBO", text(tabs.getChildAt(0)) + " " + text(tabs.getChildAt(1)) + " "
                + text(tabs.getChildAt(2)) + " " + text(tabs.getChildAt(3)));
        assertTrue(tabs.getChildAt(0).isSelected());
        RecyclerView rv = plans.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("100", text(rv.getChildAt(1).findViewById(R.id.rs)));
        assertTrue(tabs.getChildAt(3).performClick());
        assertTrue(tabs.getChildAt(3).isSelected());
        waitFor(() -> rv.getChildCount() == 2 && "479".equals(text(rv.getChildAt(1).findViewById(R.id.rs))));
        assertTrue(rv.getChildAt(1).performClick());
        assertEquals("479", text(d.findViewById(R.id.amount)));
        assertTrue(plans.isFinishing());
    }

    @Test
    public void moneyTransferShowsRemitter() {
        Dashboard d = login(RETAILER, "ret123");
        open(d, R.id.moneytransfer, remitter_number.class);
        type(d, R.id.remitter_no, "98123");
        click(d, R.id.submit);
        waitForSnackbar(d, "Please enter a valid mobile number.");
        type(d, R.id.remitter_no, "9812345670");
        click(d, R.id.submit);
        waitForSnackbar(d, "Remitter Ravi Kumar (9812345670), limit left Rs 25000.00.");
        type(d, R.id.remitter_no, "9812345679");
        click(d, R.id.submit);
        waitForSnackbar(d, "Remitter not registered.");
    }

    private static void open(Dashboard d, int tile, Class<? extends Fragment> page) {
        waitForPage(d, Dashboard_frag_retailer.class);
        click(d, tile);
        waitForPage(d, page);
    }

    private static void submit(Dashboard d, String number, String amount) {
        type(d, R.id.consmer_no, number);
        type(d, R.id.amount, amount);
        click(d, R.id.submit);
    }

    private static void assertBalances(Dashboard d, String main, String utility) {
        SharedPreferences prefs = d.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        assertEquals(main, prefs.getString("currentBalance", null));
        assertEquals(utility, prefs.getString("utilityBalance", null));
        assertEquals(main, text(d.balance));
        assertEquals(utility, text(d.ubalance));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
