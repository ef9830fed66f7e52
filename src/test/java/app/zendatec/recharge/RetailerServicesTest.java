/*
 * Drives the retailer's Dashboard under Robolectric: each test signs in as RETAILER, opens a
 * service page from its home tile, types into fields by view id, then checks the snackbar, the
 * page shown and the main and utility balances. Balances are read both from the Mypreference store
 * and from the screen, and again after a second login. For offers and plans the tests take the
 * intent the Dashboard started and build that activity themselves. They then check that a tapped
 * row writes its amount back into the Dashboard's form.
 */
package app.zendatec.recharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.zendatec.recharge.Activity.*;
import app.zendatec.recharge.fragment.Retailer.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RetailerServicesTest extends AppTest {

    @Test
    public void homeTilesOpenTheirPagesAndBannerAdvances() {
        Dashboard d = login(RETAILER, "ret123");
        waitForPage(d, Dashboard_frag_retailer.class);
        ViewFlipper flipper = d.findViewById(R.id.viewflipper);
        // The banner holds three slides, and the commission text is on the middle one.
        assertEquals(3, flipper.getChildCount());
        assertEquals("Earn commission on every recharge.", text(flipper.getChildAt(1)));
        ViewPager pager = d.findViewById(R.id.pager);
        LinearLayout dots = d.findViewById(R.id.image_count);
        // The pager and its dot strip must match, one dot per page, so both counts are three.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // Nothing is tapped, so reaching page 1 shows that the banner advances on its own.
        waitFor(() -> pager.getCurrentItem() == 1);
        // the page scroll only runs when drawn: step the clock and the scroll by hand
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        // Only the dot of the current page, index 1, may carry the app colour; the loop also
        // checks that dots 0 and 2 do not.
        int active = d.getResources().getColor(R.color.color_app);
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 1, ((TextView) dots.getChildAt(i)).getCurrentTextColor() == active);
        }

        // Each row holds a tile id, the page class it should open and the heading it should show;
        // Money Transfer opens remitter_number.
        Object[][] tiles = {{R.id.prepaid, prepaid.class, "Prepaid"}, {R.id.postpaid, postpaid.class, "Postpaid"},
                {R.id.data_card, datacard.class, "Data Card"}, {R.id.dth_, dth.class, "DTH"},
                {R.id.gas, gasbill.class, "Gas Bill"}, {R.id.electricity, electricity.class, "Electricity Bill"},
                {R.id.water, water.class, "Water Bill"}, {R.id.moneytransfer, remitter_number.class, "Money Transfer"}};
        for (Object[] tile : tiles) {
            open(d, (Integer) tile[0], (Class<? extends Fragment>) tile[1]);
            assertEquals(tile[2], d.heading.getText().toString());
            // Back must reach home, because the next open call waits for Dashboard_frag_retailer
            // before clicking.
            d.onBackPressed();
        }
        // These eight tiles all open the same comingsoon page.
        for (int tile : new int[]{R.id.aps, R.id.flight, R.id.pan, R.id.hotel, R.id.bus, R.id.train, R.id.landline, R.id.insurance}) {
            open(d, tile, comingsoon.class);
            d.onBackPressed();
        }
        waitForPage(d, Dashboard_frag_retailer.class);

        // Back on the home page, with the back stack already empty, shows a freshly built home.
        View shown = page(d).getView();
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> page(d).getView() != null && page(d).getView() != shown);
        assertTrue(page(d) instanceof Dashboard_frag_retailer);
        // The rebuilt home replaces the page rather than being stacked on it.
        assertEquals(0, d.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void prepaidRechargeDebitsMainBalance() {
        Dashboard d = login(RETAILER, "ret123");
        open(d, R.id.prepaid, prepaid.class);
        assertEquals("Prepaid", d.heading.getText().toString());
        // The spinner starts on Skyline Prepaid, so no operator is picked; the offers test sees
        // this default as operator_id 1.
        assertEquals("Skyline Prepaid", text(((Spinner) d.findViewById(R.id.operator)).getSelectedView()));
        submit(d, "9811111111", "100");
        // This test and the electricity test both expect OPR1000001 and the same starting
        // balances, so each test needs fresh state.
        waitForSnackbar(d, "Recharge of Rs 100.00 for 9811111111 successful. Operator ref OPR1000001.");
        waitForPage(d, Dashboard_frag_retailer.class);
        assertEquals(0, d.getSupportFragmentManager().getBackStackEntryCount());
        // 2903.00 is 3000.00 less the 100.00 recharge, with 3.00 coming back; a prepaid recharge
        // leaves the 1500.00 utility balance alone.
        assertBalances(d, "2903.00", "1500.00");
        // A new login must report the same figures, so they cannot live only in this Dashboard.
        assertBalances(login(RETAILER, "ret123"), "2903.00", "1500.00");
    }

    @Test
    public void electricityBillIsTakenFromUtilityBalance() {
        Dashboard d = login(RETAILER, "ret123");
        open(d, R.id.electricity, electricity.class);
        // An empty consumer number is refused and the form stays open, so the next submit fills in
        // the same fields again.
        submit(d, "", "200");
        waitForSnackbar(d, "Please enter your consumer number.");
        submit(d, "EL-4471", "200");
        waitForSnackbar(d, "Bill payment of Rs 200.00 for EL-4471 successful. Operator ref OPR1000001.");
        waitForPage(d, Dashboard_frag_retailer.class);
        // Bills come out of the utility balance: 1500.00 less 200.00, plus 3.00 back, is 1303.00,
        // while main stays at 3000.00.
        assertBalances(d, "3000.00", "1303.00");
        assertBalances(login(RETAILER, "ret123"), "3000.00", "1303.00");
    }

    @Test
    public void billPaidAfterTheFormWasLeftStillUpdatesTheBalances() throws Exception {
        Dashboard d = login(RETAILER, "ret123");
        open(d, R.id.electricity, electricity.class);
        type(d, R.id.consmer_no, "EL-4471");
        type(d, R.id.amount, "200");
        // The reply comes after the form has been left, so the checks below show that the
        // Dashboard still applies it once home is back.
        tapAndLeaveBeforeTheReply(d, R.id.submit, success("data", 0));
        assertEquals("50.00", text(d.ubalance));
        assertTrue(page(d) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void homeBannerTimerStopsWithItsView() {
        Dashboard d = login(RETAILER, "ret123");
        waitForPage(d, Dashboard_frag_retailer.class);
        long before = timers();
        // Three round trips rebuild the home view three times; the count must fall back to its
        // starting figure or below, so no timer may outlive its view.
        for (int i = 0; i < 3; i++) {
            open(d, R.id.gas, gasbill.class);
            d.onBackPressed();
        }
        waitForPage(d, Dashboard_frag_retailer.class);
        waitFor(() -> timers() <= before);
    }

    /**
     * Counts the live threads whose names start with Timer-, the default name java.util.Timer
     * gives its thread.
     */
    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    @Test
    public void rechargeBeyondBalanceFails() {
        Dashboard d = login(RETAILER, "ret123");
        open(d, R.id.prepaid, prepaid.class);
        // Each submit fails at one check in turn: an empty number, then an empty amount, then 5000
        // against the 3000.00 main balance.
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
        // With no number typed, the button shows a snackbar instead of starting Offers.
        click(d, R.id.offers);
        waitForSnackbar(d, "Please enter mobile number.");
        type(d, R.id.consmer_no, "9811111111");
        Intent intent = started(d, R.id.offers);
        assertEquals(Offers.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("operator_id"));
        assertEquals("9811111111", intent.getStringExtra("mobile_no"));
        assertEquals("prepaid", intent.getStringExtra("requestFrom"));
        // Robolectric only records the started intent, so Offers is built from it here.
        Offers offers = Robolectric.buildActivity(Offers.class, intent).setup().get();
        RecyclerView rv = offers.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == 3);
        assertEquals("199", rs(rv, 1));
        assertTrue(text(rv.getChildAt(1).findViewById(R.id.desc)).startsWith("Your number's offer"));
        // Tapping an offer writes its amount into the Dashboard's amount field and finishes
        // Offers.
        assertTrue(rv.getChildAt(1).performClick());
        assertEquals("199", text(d.findViewById(R.id.amount)));
        assertTrue(offers.isFinishing());
    }

    @Test
    public void offerForNumberNotOfTenDigitsShowsMessageAndCloses() {
        Dashboard d = login(RETAILER, "ret123");
        open(d, R.id.dth_, dth.class);
        // The number has five digits, so Offers itself rejects it with a toast and finishes.
        type(d, R.id.consmer_no, "98111");
        Intent intent = started(d, R.id.offers);
        assertEquals("dth", intent.getStringExtra("requestFrom"));
        Offers offers = Robolectric.buildActivity(Offers.class, intent).setup().get();
        waitFor(offers::isFinishing);
        assertEquals("Please enter a valid mobile number.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browsedPlanFillsPrepaidAmount() {
        Dashboard d = login(RETAILER, "ret123");
        open(d, R.id.prepaid, prepaid.class);
        Intent intent = started(d, R.id.browse_plans);
        assertEquals("1", intent.getStringExtra("operator_id"));
        assertEquals("prepaid", intent.getStringExtra("requestFrom"));
        Browse_Plans plans = Robolectric.buildActivity(Browse_Plans.class, intent).setup().get();
        // Until a zone is picked, the toolbar and the plan-type tabs are hidden and only the zone
        // list in frame shows.
        assertEquals(View.GONE, plans.toolbar.getVisibility());
        assertEquals(View.GONE, plans.linear_scroll.getVisibility());
        RecyclerView zones = plans.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.rv);
        waitFor(() -> zones.getChildCount() > 4);
        assertEquals("Delhi NCR", text(zones.getChildAt(4).findViewById(R.id.zone_name)));
        assertTrue(zones.getChildAt(4).performClick());

        waitFor(() -> plans.toolbar.getVisibility() == View.VISIBLE);
        // Picking a zone hides the zone list and shows the toolbar and the tabs.
        assertEquals(View.GONE, plans.findViewById(R.id.frame).getVisibility());
        LinearLayout tabs = plans.linear_scroll;
        String types = "";
        for (int i = 0; i < tabs.getChildCount(); i++) {
            types += text(tabs.getChildAt(i)) + " ";
        }
        assertEquals("TOPUP FULLTT DATA COMBO ", types);
        assertTrue(tabs.getChildAt(0).isSelected());
        RecyclerView rv = plans.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("100", rs(rv, 1));
        assertTrue(tabs.getChildAt(3).performClick());
        assertTrue(tabs.getChildAt(3).isSelected());
        // Both tabs list two rows, so the wait also checks row 1's amount to know that the COMBO
        // list has replaced TOPUP's.
        waitFor(() -> rv.getChildCount() == 2 && "479".equals(rs(rv, 1)));
        assertTrue(rv.getChildAt(1).performClick());
        assertEquals("479", text(d.findViewById(R.id.amount)));
        assertTrue(plans.isFinishing());
    }

    @Test
    public void moneyTransferShowsRemitter() {
        Dashboard d = login(RETAILER, "ret123");
        open(d, R.id.moneytransfer, remitter_number.class);
        // Each pair is a number typed into the same field and the snackbar expected: a number that
        // is too short, a registered remitter and an unregistered one.
        for (String[] asked : new String[][]{{"98123", "Please enter a valid mobile number."},
                {"9812345670", "Remitter Ravi Kumar (9812345670), limit left Rs 25000.00."},
                {"9812345679", "Remitter not registered."}}) {
            type(d, R.id.remitter_no, asked[0]);
            click(d, R.id.submit);
            waitForSnackbar(d, asked[1]);
        }
    }

    /**
     * Waits for home so that the tile exists, then for the target page so that callers can use it
     * at once.
     */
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

    /**
     * The stored values and the on-screen views must hold the same strings.
     */
    private static void assertBalances(Dashboard d, String main, String utility) {
        SharedPreferences prefs = d.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        assertEquals(main, prefs.getString("currentBalance", null));
        assertEquals(utility, prefs.getString("utilityBalance", null));
        assertEquals(main, text(d.balance));
        assertEquals(utility, text(d.ubalance));
    }

    /**
     * Returns the intent the click started, taken from Robolectric's record of started activities.
     */
    private static Intent started(Dashboard d, int button) {
        click(d, button);
        return Shadows.shadowOf(d).getNextStartedActivity();
    }

    private static String rs(RecyclerView rv, int row) {
        return text(rv.getChildAt(row).findViewById(R.id.rs));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
