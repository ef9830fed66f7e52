package app.zendatec.recharge;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.zendatec.recharge.fragment.Retailer.gasbill;
import app.zendatec.recharge.fragment.others.Balance_transfer;
import app.zendatec.recharge.fragment.others.Dashboard_frag_other;
import app.zendatec.recharge.fragment.others.add_member;
import app.zendatec.recharge.fragment.others.frag_transfer_report;
import app.zendatec.recharge.fragment.others.frag_user_list;
import app.zendatec.recharge.fragment.others.member_recharge_report;
import app.zendatec.recharge.fragment.others.revert_balance;
import app.zendatec.recharge.fragment.others.send_balance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Distributor home, members, sending and reverting balance, and the transfer and member recharge reports. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest extends AppTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dashboard d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    private static String pref(Dashboard d, String key) {
        return d.getSharedPreferences("Mypreference", 0).getString(key, null);
    }

    private static Dashboard home() {
        Dashboard d = login(DISTRIBUTOR, "dist123");
        waitForPage(d, Dashboard_frag_other.class);
        return d;
    }

    /** Waits until the list holds n rows and returns row i. */
    private static View row(Dashboard d, int n, int i) {
        RecyclerView rv = d.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n && rv.getChildCount() > i);
        return rv.getChildAt(i);
    }

    /** Clicks a view and waits for the page it opens. */
    private static <T extends Fragment> T open(Dashboard d, int id, Class<T> page) {
        click(d, id);
        return waitForPage(d, page);
    }

    /** Fills and submits the open send or revert form. */
    private static void submit(Dashboard d, boolean utility, String mobile, String amount) {
        click(d, utility ? R.id.utility : R.id.defaulttab);
        if (mobile != null) {
            type(d, R.id.mobile, mobile);
        }
        type(d, R.id.amount, amount);
        click(d, R.id.submit);
    }

    private static void assertBalances(Dashboard d, String main, String utility) {
        assertEquals(main, text(d, R.id.balance));
        assertEquals(utility, text(d, R.id.u_balance));
        assertEquals(main, pref(d, "currentBalance"));
        assertEquals(utility, pref(d, "utilityBalance"));
    }

    private static void pickToday(Dashboard d, int field) {
        click(d, field);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void homeShowsNoticesAndTilesOpenTheirPages() {
        Dashboard d = home();
        ViewFlipper flipper = d.findViewById(R.id.viewflipper);
        assertEquals(3, flipper.getChildCount());
        String date = DateTimeFormatter.ofPattern("MMM-dd-yyyy, EEEE ", Locale.ENGLISH)
                .format(Instant.ofEpochSecond(1798169400L).atZone(ZoneId.systemDefault()));
        assertEquals(date + "\n\nChristmas: bank transfers are credited the next working day.",
                ((TextView) flipper.getChildAt(0)).getText().toString());
        int[] tiles = {R.id.revert, R.id.transfer_report, R.id.send_balance, R.id.user_list};
        Class<?>[] pages = {revert_balance.class, frag_transfer_report.class, Balance_transfer.class, frag_user_list.class};
        String[] headings = {"Revert Balance", "Transfer Report", "Send Balance", "Member List"};
        for (int i = 0; i < tiles.length; i++) {
            open(d, tiles[i], pages[i].asSubclass(Fragment.class));
            assertEquals(headings[i], text(d, R.id.heading));
            d.onBackPressed();
            waitForPage(d, Dashboard_frag_other.class);
        }
    }

    @Test
    public void addMemberChecksFieldsThenMemberSignsInAndIsListed() {
        Dashboard d = home();
        open(d, R.id.member_reg, add_member.class);
        String[][] steps = {{R.id.name + "", "New Shop", "Please enter name."},
                {R.id.mobile + "", "98765", "Please enter mobile number."},
                {R.id.mobile + "", "9876543210", "Mobile no. should be of 10 digits."},
                {R.id.address + "", "5 Lake Road", "Please enter address."},
                {R.id.pin + "", "3020", "Please enter pin number."},
                {R.id.pin + "", "302005", "The Pin number must be at least 6 characters in length."}};
        for (String[] step : steps) {
            click(d, R.id.submit);
            waitForSnackbar(d, step[2]);
            type(d, Integer.parseInt(step[0]), step[1]);
        }
        click(d, R.id.submit);
        waitForSnackbar(d, "Member added. Login password is 543210.");
        waitForPage(d, Dashboard_frag_other.class);

        open(d, R.id.member_list, frag_user_list.class);
        View member = row(d, 2, 0);
        assertEquals("New Shop", text(member, R.id.company_name));
        assertEquals("9876543210", text(member, R.id.mobile_number));
        assertEquals("0.00", text(member, R.id.current_balance));

        open(d, R.id.member_reg, add_member.class);
        String[] form = {"Other Shop", "9876543210", "5 Lake Road", "302005"};
        int[] ids = {R.id.name, R.id.mobile, R.id.address, R.id.pin};
        for (int i = 0; i < ids.length; i++) {
            type(d, ids[i], form[i]);
        }
        click(d, R.id.submit);
        waitForSnackbar(d, "Mobile number already registered.");

        Dashboard member2 = login("9876543210", "543210");
        waitForPage(member2, Dashboard_frag_retailer.class);
        assertEquals("Retailer", pref(member2, "userType"));
    }

    @Test
    public void memberListSendsAndRevertsWithTheNumberLocked() {
        Dashboard d = home();
        open(d, R.id.member_list, frag_user_list.class);
        View member = row(d, 1, 0);
        assertEquals("Gupta Mobile Shop", text(member, R.id.company_name));
        assertEquals("9000000003", text(member, R.id.mobile_number));
        assertEquals("5000.00", text(member, R.id.current_balance));
        assertEquals("2000.00", text(member, R.id.utility_balance));

        member.findViewById(R.id.send).performClick();
        waitForPage(d, send_balance.class);
        assertEquals("9000000003", text(d, R.id.mobile));
        assertFalse(d.findViewById(R.id.mobile).isEnabled());
        click(d, R.id.submit);
        waitForSnackbar(d, "Please enter some amount.");
        submit(d, false, null, "100");
        waitForSnackbar(d, "Rs 100.00 transferred to Gupta Mobile Shop.");
        waitForPage(d, Dashboard_frag_other.class);
        assertBalances(d, "19900.00", "10000.00");

        open(d, R.id.member_list, frag_user_list.class);
        member = row(d, 1, 0);
        assertEquals("5100.00", text(member, R.id.current_balance));
        assertEquals("2000.00", text(member, R.id.utility_balance));
        member.findViewById(R.id.revert).performClick();
        waitForPage(d, revert_balance.class);
        assertEquals("9000000003", text(d, R.id.mobile));
        assertFalse(d.findViewById(R.id.mobile).isEnabled());
        submit(d, false, null, "5100.01");
        waitForSnackbar(d, "Insufficient balance.");
        submit(d, false, null, "60");
        waitForSnackbar(d, "Rs 60.00 reverted from Gupta Mobile Shop.");
        waitForPage(d, Dashboard_frag_other.class);
        assertBalances(d, "19960.00", "10000.00");
    }

    @Test
    public void utilityTransferAndRevertMoveOnlyTheUtilityBalance() {
        Dashboard d = home();
        open(d, R.id.send_balance, Balance_transfer.class);
        submit(d, true, "9000000003", "250");
        waitForSnackbar(d, "Rs 250.00 transferred to Gupta Mobile Shop.");
        waitForPage(d, Dashboard_frag_other.class);
        assertBalances(d, "20000.00", "9750.00");

        open(d, R.id.revert, revert_balance.class);
        submit(d, true, "9000000003", "2250.50");
        waitForSnackbar(d, "Insufficient balance.");
        submit(d, false, "9000000003", "50");
        waitForPage(d, Dashboard_frag_other.class);
        open(d, R.id.revert, revert_balance.class);
        submit(d, true, "9000000003", "40");
        waitForSnackbar(d, "Rs 40.00 reverted from Gupta Mobile Shop.");
        waitForPage(d, Dashboard_frag_other.class);
        assertBalances(d, "20050.00", "9790.00");

        Dashboard member = login(RETAILER_OF_DISTRIBUTOR, "ret123");
        assertBalances(member, "4950.00", "2210.00");
    }

    @Test
    public void transferFailsBeyondBalanceOrToANonMember() {
        Dashboard d = home();
        open(d, R.id.send_balance, Balance_transfer.class);
        click(d, R.id.submit);
        waitForSnackbar(d, "Please enter some amount.");
        submit(d, false, "9000000004", "10");
        waitForSnackbar(d, "Member not found.");
        submit(d, false, "9000000003", "20000.01");
        waitForSnackbar(d, "Insufficient balance.");
        open(d, R.id.revert, revert_balance.class);
        submit(d, false, "9000000004", "10");
        waitForSnackbar(d, "Member not found.");
        assertBalances(d, "20000.00", "10000.00");
    }

    @Test
    public void transferReportPagesOnScrollAndHasAUtilityTab() {
        Dashboard d = home();
        for (int i = 1; i <= 11; i++) {
            open(d, R.id.send_balance, Balance_transfer.class);
            submit(d, false, "9000000003", String.valueOf(i));
            waitForPage(d, Dashboard_frag_other.class);
        }
        open(d, R.id.transfer_report, frag_transfer_report.class);
        View first = row(d, 10, 0);
        assertEquals("11.00", text(first, R.id.transfer_amount));
        assertEquals("Gupta Mobile Shop", text(first, R.id.company_name));
        assertEquals("9000000003", text(first, R.id.mobile_number));
        RecyclerView rv = d.findViewById(R.id.rv);
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        click(d, R.id.utility);
        waitForSnackbar(d, "No data found.");
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void memberRechargeReportShowsTheMembersBillPayments() {
        Dashboard retailer = login(RETAILER_OF_DISTRIBUTOR, "ret123");
        waitForPage(retailer, Dashboard_frag_retailer.class);
        open(retailer, R.id.gas, gasbill.class);
        type(retailer, R.id.consmer_no, "4455667788");
        type(retailer, R.id.amount, "120");
        click(retailer, R.id.submit);
        waitForPage(retailer, Dashboard_frag_retailer.class);

        Dashboard d = home();
        open(d, R.id.member_recharge_report, member_recharge_report.class);
        click(d, R.id.utility);
        click(d, R.id.search_icon);
        waitForSnackbar(d, "Please enter a valid date.");
        pickToday(d, R.id.from_);
        pickToday(d, R.id.to_);
        type(d, R.id.searchview, "900000000");
        click(d, R.id.search_icon);
        waitForSnackbar(d, "Please enter a valid mobile number.");
        type(d, R.id.searchview, RETAILER_OF_DISTRIBUTOR);
        click(d, R.id.search_icon);
        View row = row(d, 1, 0);
        assertEquals("4455667788", text(row, R.id.mobile_number));
        assertEquals("120.00", text(row, R.id.recharge_amount));
        assertEquals("Success", text(row, R.id.status));
        assertEquals("Gupta Mobile Shop", text(row, R.id.company_name));
        assertEquals("City Gas", text(row, R.id.operator_name));
        assertEquals("OPR1000001", text(row, R.id.operator_number));

        click(d, R.id.defaulttab);
        pickToday(d, R.id.from_);
        pickToday(d, R.id.to_);
        type(d, R.id.searchview, RETAILER_OF_DISTRIBUTOR);
        click(d, R.id.search_icon);
        waitForSnackbar(d, "No data found.");
    }
}
