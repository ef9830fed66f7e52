/*
 * Drives the distributor's screens against the stub server: home notices and tiles, adding a
 * member, sending and reverting main or utility balance, and the transfer and member recharge
 * reports. Most tests start from home, move between pages with open, and wait for a success
 * message and the return home with done. Balances are checked both on screen and in Mypreference.
 * Some tests use replaceServer to feed fixed, empty or failing replies, and
 * tapAndLeaveBeforeTheReply to have a reply arrive after its page is gone. The expected figures
 * start from the distributor's 20000.00 main and 10000.00 utility balances.
 */
package app.zendatec.recharge;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.zendatec.recharge.fragment.Retailer.gasbill;
import app.zendatec.recharge.fragment.others.*;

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
import static org.junit.Assert.assertTrue;

/** Distributor home, members, sending and reverting balance, and the transfer and member recharge reports. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest extends AppTest {
    /** The Distributor's member and its shop. */
    private static final String MEMBER = RETAILER_OF_DISTRIBUTOR, SHOP = "Gupta Mobile Shop";

    /** The texts of the views, joined by "|". */
    private static String texts(View root, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // The separator goes only between values, so one view gives its plain text and two
            // give "a|b".
            b.append(b.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
        }
        return b.toString();
    }

    private static String text(Dashboard d, int id) {
        return texts(d.getWindow().getDecorView(), id);
    }

    private static Dashboard home() {
        Dashboard d = login(DISTRIBUTOR, "dist123");
        waitForPage(d, Dashboard_frag_other.class);
        return d;
    }

    /** Waits for the success message and the return home. */
    private static void done(Dashboard d, String message) {
        // Waits for the message first, then for the home page the form returns to.
        waitForSnackbar(d, message);
        waitForPage(d, Dashboard_frag_other.class);
    }

    /** Waits for n rows; returns the first. */
    private static View row(Dashboard d, int n) {
        RecyclerView rv = d.findViewById(R.id.rv);
        // Waits for exactly n items and at least one laid-out child, so a list with a different
        // count does not pass.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n && rv.getChildCount() > 0);
        return rv.getChildAt(0);
    }

    /** Clicks a view and waits for the page it opens. */
    private static <T extends Fragment> T open(Dashboard d, int id, Class<T> page) {
        click(d, id);
        return waitForPage(d, page);
    }

    /** Fills and submits the open send or revert form. */
    private static void submit(Dashboard d, boolean utility, String mobile, String amount) {
        // Picks the main or utility tab before filling the form. A null mobile leaves the field
        // untouched, as on forms where the number is locked.
        click(d, utility ? R.id.utility : R.id.defaulttab);
        if (mobile != null) {
            type(d, R.id.mobile, mobile);
        }
        type(d, R.id.amount, amount);
        click(d, R.id.submit);
    }

    /** Both balances, as shown and as stored. */
    private static void assertBalances(Dashboard d, String main, String utility) {
        SharedPreferences prefs = d.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Main and utility are compared as one "main|utility" string, so a mismatch shows both
        // values.
        assertEquals(main + "|" + utility, text(d, R.id.balance) + "|" + text(d, R.id.u_balance));
        // The stored copies default to "", so a missing key fails the comparison.
        assertEquals(main + "|" + utility, prefs.getString("currentBalance", "") + "|" + prefs.getString("utilityBalance", ""));
    }

    /** The member's number is filled in and cannot be changed. */
    private static void assertLocked(Dashboard d) {
        assertEquals(MEMBER, text(d, R.id.mobile));
        assertFalse(d.findViewById(R.id.mobile).isEnabled());
    }

    /** Sets both report dates to today through their pickers. */
    private static void pickToday(Dashboard d) {
        // Accepts the picker's preset date for both fields.
        for (int field : new int[] {R.id.from_, R.id.to_}) {
            click(d, field);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits for the picker to close before opening the next one.
            waitFor(() -> !picker.isShowing());
        }
    }

    @Test
    public void homeShowsNoticesAndTilesOpenTheirPages() {
        Dashboard d = home();
        ViewFlipper flipper = d.findViewById(R.id.viewflipper);
        assertEquals(3, flipper.getChildCount());
        // The first notice begins with the stub's notice time shown in the system zone, as
        // month-day-year and weekday with a trailing space. Two line breaks and the notice text
        // follow.
        String date = DateTimeFormatter.ofPattern("MMM-dd-yyyy, EEEE ", Locale.ENGLISH)
                .format(Instant.ofEpochSecond(1798169400L).atZone(ZoneId.systemDefault()));
        assertEquals(date + "\n\nChristmas: bank transfers are credited the next working day.",
                ((TextView) flipper.getChildAt(0)).getText().toString());
        int[] tiles = {R.id.revert, R.id.transfer_report, R.id.send_balance, R.id.user_list};
        String[] headings = {"Revert Balance", "Transfer Report", "Send Balance", "Member List"};
        for (int i = 0; i < tiles.length; i++) {
            click(d, tiles[i]);
            String heading = headings[i];
            // Each tile must set its own heading. Back must then return home before the next tile
            // is tried.
            waitFor(() -> heading.equals(text(d, R.id.heading)));
            d.onBackPressed();
            waitForPage(d, Dashboard_frag_other.class);
        }
    }

    @Test
    public void addMemberChecksFieldsThenMemberSignsInAndIsListed() {
        Dashboard d = home();
        open(d, R.id.member_reg, add_member.class);
        int[] ids = {R.id.name, R.id.mobile, R.id.mobile, R.id.address, R.id.pin, R.id.pin};
        String[] values = {"New Shop", "98765", RETAILER, "5 Lake Road", "3020", "302005"};
        String[] checks = {"Please enter name.", "Please enter mobile number.", "Mobile no. should be of 10 digits.",
                "Please enter address.", "Please enter pin number.", "The Pin number must be at least 6 characters in length."};
        // Each submit reports the first missing or bad field, which is then filled. Mobile and pin
        // are filled twice, first too short (98765, 3020) and then well formed.
        for (int i = 0; i < ids.length; i++) {
            click(d, R.id.submit);
            waitForSnackbar(d, checks[i]);
            type(d, ids[i], values[i]);
        }
        click(d, R.id.submit);
        // The second mobile value is an existing retailer's number, so the submit is refused as
        // already registered.
        waitForSnackbar(d, "Mobile number already registered.");
        type(d, R.id.mobile, "9876543210");
        click(d, R.id.submit);
        waitFor(() -> snackbar(d).startsWith("Member added."));
        // Keeps the digits between " is " and the final full stop of the message. They are used as
        // the new member's password.
        String password = snackbar(d).replaceAll(".* is (\\d+)\\.$", "$1");
        waitForPage(d, Dashboard_frag_other.class);

        open(d, R.id.member_list, frag_user_list.class);
        View member = row(d, 2);
        // The list now holds two members, and the new one comes first with 0.00.
        assertEquals("New Shop|9876543210|0.00", texts(member, R.id.company_name, R.id.mobile_number, R.id.current_balance));

        Dashboard newMember = login("9876543210", password);
        waitForPage(newMember, Dashboard_frag_retailer.class);
        // The new member signs in and is a Retailer.
        assertEquals("Retailer", newMember.getSharedPreferences("Mypreference", Context.MODE_PRIVATE).getString("userType", ""));
    }

    @Test
    public void memberListSendsAndRevertsWithTheNumberLocked() {
        Dashboard d = home();
        open(d, R.id.member_list, frag_user_list.class);
        View member = row(d, 1);
        int[] ids = {R.id.company_name, R.id.mobile_number, R.id.current_balance, R.id.utility_balance};
        assertEquals(SHOP + "|9000000003|5000.00|2000.00", texts(member, ids));

        member.findViewById(R.id.send).performClick();
        waitForPage(d, send_balance.class);
        assertLocked(d);
        submit(d, false, null, "100");
        done(d, "Rs 100.00 transferred to " + SHOP + ".");
        // Sending 100 from main takes 20000.00 to 19900.00 and leaves utility at 10000.00.
        assertBalances(d, "19900.00", "10000.00");

        open(d, R.id.member_list, frag_user_list.class);
        member = row(d, 1);
        // The member's main balance has gone from 5000.00 to 5100.00.
        assertEquals(SHOP + "|9000000003|5100.00|2000.00", texts(member, ids));
        member.findViewById(R.id.revert).performClick();
        waitForPage(d, revert_balance.class);
        assertLocked(d);
        // One paisa over the member's 5100.00 is refused.
        submit(d, false, null, "5100.01");
        waitForSnackbar(d, "Insufficient balance.");
        submit(d, false, null, "60");
        done(d, "Rs 60.00 reverted from " + SHOP + ".");
        // Reverting 60 gives 19900 + 60 = 19960.00.
        assertBalances(d, "19960.00", "10000.00");
    }

    @Test
    public void utilityTransferAndRevertMoveOnlyTheUtilityBalance() {
        Dashboard d = home();
        open(d, R.id.send_balance, Balance_transfer.class);
        submit(d, true, MEMBER, "250");
        done(d, "Rs 250.00 transferred to " + SHOP + ".");
        // A utility send of 250 takes 10000.00 to 9750.00, and main stays at 20000.00.
        assertBalances(d, "20000.00", "9750.00");

        open(d, R.id.revert, revert_balance.class);
        submit(d, true, MEMBER, "2250.50");
        // 2250.50 is just over the member's utility balance of 2000 + 250 = 2250.00.
        waitForSnackbar(d, "Insufficient balance.");
        submit(d, true, RETAILER, "10");
        // The retailer's number is not among this distributor's members.
        waitForSnackbar(d, "Member not found.");
        submit(d, true, MEMBER, "40");
        done(d, "Rs 40.00 reverted from " + SHOP + ".");
        assertBalances(d, "20000.00", "9790.00");

        Dashboard member = login(MEMBER, "ret123");
        // Reverting 40 gives the distributor 9790.00, and leaves the member with 2250 - 40 =
        // 2210.00.
        assertBalances(member, "5000.00", "2210.00");
    }

    @Test
    public void transferFailsBeyondBalanceOrToANonMember() {
        Dashboard d = home();
        open(d, R.id.send_balance, Balance_transfer.class);
        click(d, R.id.submit);
        // The empty amount is checked before anything is sent.
        waitForSnackbar(d, "Please enter some amount.");
        submit(d, false, RETAILER, "10");
        waitForSnackbar(d, "Member not found.");
        submit(d, false, MEMBER, "20000.01");
        waitForSnackbar(d, "Insufficient balance.");
        // After all three failures, neither balance has moved.
        assertBalances(d, "20000.00", "10000.00");
    }

    @Test
    public void transferReportPagesOnScrollAndHasAUtilityTab() {
        Dashboard d = home();
        // Sends amounts 1 to 11, making eleven transfers.
        for (int i = 1; i <= 11; i++) {
            open(d, R.id.send_balance, Balance_transfer.class);
            submit(d, false, MEMBER, String.valueOf(i));
            waitForPage(d, Dashboard_frag_other.class);
        }
        open(d, R.id.transfer_report, frag_transfer_report.class);
        View first = row(d, 10);
        assertEquals("11.00|" + SHOP + "|9000000003",
                texts(first, R.id.transfer_amount, R.id.company_name, R.id.mobile_number));
        RecyclerView rv = d.findViewById(R.id.rv);
        rv.scrollBy(0, 100000);
        // Scrolling to the end loads the eleventh row.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        click(d, R.id.utility);
        waitForSnackbar(d, "No data found.");
        // The utility tab has no transfers, so its list is empty.
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void transferReportRecoversFromFailedRequests() throws Exception {
        Dashboard d = home();
        // Every request gets the same 30 rows, which makes a list long enough to scroll.
        replaceServer(success("data", 30, "transferAmount", "companyName", "mobileNumber", "addDate"));
        open(d, R.id.transfer_report, frag_transfer_report.class);
        assertScrollAsksAgainAfterAnError(d);
        // offline, the utility tab takes the other tab's rows off the screen
        RecyclerView rv = d.findViewById(R.id.rv);
        // The server is still gone after the scroll check, so this tab's request fails. The old
        // rows must still leave the screen.
        click(d, R.id.utility);
        waitForUnblocked(d);
        waitFor(() -> rv.getChildCount() == 0);
        // and a request that fails after the page was left
        tapAndLeaveBeforeTheReply(d, R.id.defaulttab, "");
    }

    @Test
    public void transferReportDropsTheReplyOfTheTabLeft() throws Exception {
        Dashboard d = home();
        replaceServer(success("data", 3, "transferAmount", "companyName", "mobileNumber", "addDate"));
        click(d, R.id.transfer_report);
        // Only commits the pending transaction, so that the utility tab can be clicked.
        page(d);
        click(d, R.id.utility);
        // Opening the report and switching tabs at once sends two requests, and both are answered.
        waitFor(() -> answered.get() == 2);
        long end = System.currentTimeMillis() + 500;
        // A further half second gives any late handling time to run.
        waitFor(() -> System.currentTimeMillis() > end);
        // Both replies carry the same 3 rows. A count of 3 and not 6 shows they were not both
        // added.
        assertEquals(3, ((RecyclerView) d.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void memberRechargeReportRecoversFromFailedAndEmptyReplies() throws Exception {
        Dashboard d = home();
        open(d, R.id.member_recharge_report, member_recharge_report.class);
        // Dates and a valid member number are set first, so the search passes its checks.
        pickToday(d);
        type(d, R.id.searchview, MEMBER);
        replaceServer(success("data", 30, "addDate", "mobileNumber", "rechargeAmount", "status", "companyName",
                "operatorName", "operatorNumber"));
        click(d, R.id.search_icon);
        assertScrollAsksAgainAfterAnError(d);
        // a new search without rows ends the loading and takes the old rows off the screen
        replaceServer(success("data", 0));
        click(d, R.id.search_icon);
        waitForUnblocked(d);
        RecyclerView rv = d.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == 0);
        // and a search that fails after the page was left
        tapAndLeaveBeforeTheReply(d, R.id.search_icon, "");
    }

    @Test
    public void sendAndRevertFinishedAfterTheFormWasLeftStillUpdateTheBalances() throws Exception {
        Dashboard d = home();
        for (int form : new int[] {R.id.send_balance, R.id.revert}) {
            ((TextView) d.findViewById(R.id.balance)).setText("");
            click(d, form);
            page(d);
            type(d, R.id.mobile, MEMBER);
            type(d, R.id.amount, "100");
            // The fixed reply carries currentBalance 100.00.
            tapAndLeaveBeforeTheReply(d, R.id.submit, success("data", 0));
            // 100.00 on screen shows the reply was applied even though its form was gone.
            assertEquals("100.00", text(d, R.id.balance));
            assertTrue(page(d) instanceof Dashboard_frag_other);
        }
        // an unreadable reply to a utility revert still closes the loader
        open(d, R.id.revert, revert_balance.class);
        // "{}" is answered with status 200 but has no Multi object.
        replaceServer("{}");
        submit(d, true, MEMBER, "10");
        waitForUnblocked(d);
    }

    @Test
    public void memberRechargeReportShowsTheMembersBillPayments() {
        // The member first pays a gas bill of 120, so a utility row exists for the report.
        Dashboard retailer = login(MEMBER, "ret123");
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
        // The dates are checked first.
        waitForSnackbar(d, "Please enter a valid date.");
        pickToday(d);
        type(d, R.id.searchview, "900000000");
        click(d, R.id.search_icon);
        // A 9-digit number is refused.
        waitForSnackbar(d, "Please enter a valid mobile number.");
        type(d, R.id.searchview, MEMBER);
        click(d, R.id.search_icon);
        View row = row(d, 1);
        // The row carries the bill's consumer number, amount, status, the member's shop, the
        // operator and its number.
        assertEquals("4455667788|120.00|Success|" + SHOP + "|City Gas|OPR1000001", texts(row, R.id.mobile_number,
                R.id.recharge_amount, R.id.status, R.id.company_name, R.id.operator_name, R.id.operator_number));

        click(d, R.id.defaulttab);
        pickToday(d);
        type(d, R.id.searchview, MEMBER);
        click(d, R.id.search_icon);
        // The main tab has no recharge by the member, so the search finds nothing.
        waitForSnackbar(d, "No data found.");
    }
}
