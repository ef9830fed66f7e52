/*
 * Exercises the report screens of the Dashboard: the ledger with its date and utility searches,
 * the margin per operator and rate lists, recharge history, complaints, the API user's home and
 * operator codes, and bank details. Tests first create data through the app itself, paying gas
 * bills or sending balance with the helpers at the end, and then read each list back as rows of '
 * | '-joined texts. Every date comes from one TODAY fixed when the class loads and is set through
 * the date picker dialog, so expected strings use the same zero-padded day-month-year form, with
 * clock times removed before comparing.
 */
package app.zendatec.recharge;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.fragment.APIuser.Dashboard_frag_api;
import app.zendatec.recharge.fragment.APIuser.operator_code;
import app.zendatec.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.zendatec.recharge.fragment.Retailer.complaint_list_retailer;
import app.zendatec.recharge.fragment.Retailer.frag_recharge_history_retailer;
import app.zendatec.recharge.fragment.Retailer.gasbill;
import app.zendatec.recharge.fragment.Retailer.operators_commission;
import app.zendatec.recharge.fragment.common.account_report_;
import app.zendatec.recharge.fragment.common.bank_details;
import app.zendatec.recharge.fragment.common.commisionRate;
import app.zendatec.recharge.fragment.common.contact_us;
import app.zendatec.recharge.fragment.others.Balance_transfer;
import app.zendatec.recharge.fragment.others.Dashboard_frag_other;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTest {
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * A failed reply carrying the no-data message, used where a reply only has to arrive after its
     * page was left.
     */
    private static final String NO_DATA = "{\"Multi\":{\"response\":\"Fail\",\"Message\":\"No data found.\"}}";

    @Test
    public void ledgerSearchShowsEntriesOfTheRangeBothEndsIncluded() {
        // The distributor's 250.00 transfer is the only debit: 20000.00 less 250.00 leaves
        // 19750.00 in the last column.
        Dashboard d = distributorSends("250");
        openLedger(d);
        // The entry dated today must show for yesterday to today and for today to tomorrow, so
        // both bounds are inclusive, and must not show for ranges that end before it or start
        // after it.
        search(d, TODAY.minusDays(1), TODAY);
        assertEquals(Arrays.asList("Gupta Mobile Shop | Success | " + day(TODAY) + " | 250.00 | Debit | Balance Transfer | 19750.00"),
                rows(rv(d), ReportsTest::withoutTime));
        search(d, TODAY, TODAY.plusDays(1));
        assertEquals(1, count(rv(d)));
        search(d, TODAY.plusDays(1), TODAY.plusDays(2));
        assertEquals(0, count(rv(d)));
        search(d, TODAY.minusDays(2), TODAY.minusDays(1));
        assertEquals(0, count(rv(d)));
        assertEquals("No data found.", snackbar(d));
    }

    @Test
    public void ledgerSearchWithoutDatesAsksForThem() {
        Dashboard d = login(DISTRIBUTOR, "dist123");
        openLedger(d);
        // Only the from date is picked, so the search must be refused and the list stays empty.
        pickDate(d, R.id.from_, TODAY);
        click(d, R.id.search);
        waitForSnackbar(d, "Please enter a valid date.");
        assertEquals(0, count(rv(d)));
    }

    @Test
    public void utilityLedgerSecondPageFollowsTheFirst() {
        Dashboard d = login(RETAILER, "ret123");
        // Six bills of 100.00 give twelve ledger entries, one bill and one commission each, which
        // is more than the first page of ten.
        for (int i = 0; i < 6; i++) {
            payGas(d, 0, "100");
        }
        openLedger(d);
        click(d, R.id.utility);
        RecyclerView rv = rv(d);
        waitFor(() -> count(rv) == 10);
        // A scroll far past the end reaches the last row, which must load the next page.
        rv.scrollBy(0, 100000);
        waitFor(() -> count(rv) == 12);
        // The end of the list asks for a third page, which is empty.
        rv.scrollBy(0, 100000);
        waitForSnackbar(d, "No data found.");
        assertEquals(12, count(rv));
        // Newest first; bill k leaves 1500 - 100k + 2(k-1), its 2.00 commission then 1500 - 98k.
        List<String> expected = new ArrayList<>();
        String prefix = "City Gas | Success | " + day(TODAY) + " | ";
        for (int k = 6; k >= 1; k--) {
            // For k = 1 the bill leaves 1400 and its commission gives 1402 = 1500 - 98; for k = 6
            // the bill leaves 1500 - 600 + 10 = 910 and the commission gives 912.
            expected.add(prefix + (1500 - 98 * k) + ".00 | 2.00 | Commission | 5551234567");
            expected.add(prefix + (1500 - 100 * k + 2 * (k - 1)) + ".00 | 100.00 | Bill Payment | 5551234567");
        }
        assertEquals(expected, rows(rv, ReportsTest::withoutTime));
    }

    @Test
    public void ledgerEndsLoadingWhateverTheReply() throws Exception {
        Dashboard d = login(RETAILER, "ret123");
        openLedger(d);
        replaceServer(success("result", 30, "PAYMENT_TO", "STATUS", "DATE_TIME", "USERBALANCE", "AMOUNT",
                "TRANSFERTYPE", "MOBILENUMBER"));
        click(d, R.id.utility);
        assertScrollAsksAgainAfterAnError(d);
        // an empty page, a reply without its fields and one without Multi
        for (String reply : new String[] {success("result", 0), "{\"Multi\":{\"response\":\"Success\"}}", "{}"}) {
            replaceServer(reply);
            click(d, R.id.utility);
            waitForUnblocked(d);
        }
        // The date search is checked apart from the tab path, first with a normal reply and then
        // with one that comes after leaving; the test expects to end on the retailer home.
        click(d, R.id.defaulttab);
        pickDate(d, R.id.from_, TODAY);
        pickDate(d, R.id.to_, TODAY);
        click(d, R.id.search);
        waitForUnblocked(d);
        // and a search answered after the page was left
        tapAndLeaveBeforeTheReply(d, R.id.search, NO_DATA);
        assertTrue(page(d) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void operatorsMarginSumsPerOperator() {
        Dashboard d = login(RETAILER, "ret123");
        // Three bills on two operators must give two rows, because amounts and margins are summed
        // per operator.
        payGas(d, 0, "100");
        payGas(d, 0, "50");
        payGas(d, 1, "200");
        click(d, R.id.operators_comm);
        waitForPage(d, operators_commission.class);
        search(d, TODAY, TODAY);
        // 150.00 is 100 + 50 at 2.00 margin each, so 4.00; 200.00 on the second operator gives
        // 1.00. The balance 1155.00 is 1500 - 350 + 5, the same 1500 opening balance that the
        // utility ledger sums imply.
        assertEquals(Arrays.asList("City Gas | 150.00 | 4.00", "Metro Gas | 200.00 | 1.00"), rows(rv(d), s -> s));
        assertEquals("1155.00", ((TextView) d.findViewById(R.id.u_balance)).getText().toString());
        // a later search without rows takes the earlier rows off the screen
        pickDate(d, R.id.from_, TODAY.plusDays(1));
        pickDate(d, R.id.to_, TODAY.plusDays(1));
        click(d, R.id.search);
        waitForSnackbar(d, "No data found.");
        // getChildCount counts attached row views, not adapter items, so this checks that the old
        // rows are gone from the screen itself.
        waitFor(() -> rv(d).getChildCount() == 0);
    }

    @Test
    public void marginRateListsEveryOperatorOnOpening() {
        Dashboard d = login(RETAILER, "ret123");
        click(d, R.id.commission_rate);
        waitForPage(d, commisionRate.class);
        // Fourteen operators load as the page opens, with no search; rows 0 and 7 pin one
        // percentage rate and one flat rate.
        waitFor(() -> count(rv(d)) == 14);
        List<String> rows = rows(rv(d), s -> s);
        assertEquals("Skyline Prepaid | 3.00 | Percentage", rows.get(0));
        assertEquals("Clearsky DTH | 5.00 | Flat", rows.get(7));
        // back from another page, the list is fetched again without doubling
        click(d, R.id.contactus);
        waitForPage(d, contact_us.class);
        d.onBackPressed();
        waitForPage(d, commisionRate.class);
        waitForUnblocked(d);
        // 14 rather than 28 means the fetch made on returning replaced the rows instead of adding
        // to the old list.
        assertEquals(14, count(rv(d)));
    }

    @Test
    public void marginRateFailingAfterThePageWasLeft() throws Exception {
        Dashboard d = login(RETAILER, "ret123");
        tapAndLeaveBeforeTheReply(d, R.id.commission_rate, NO_DATA);
        assertTrue(page(d) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void rechargeHistoryShowsOwnBillPayments() {
        Dashboard d = login(RETAILER, "ret123");
        payGas(d, 1, "120");
        click(d, R.id.recharge_report);
        waitForPage(d, frag_recharge_history_retailer.class);
        // Exactly one row is expected: the 120.00 bill paid in this test, shown with the second
        // operator's name.
        waitFor(() -> count(rv(d)) == 1);
        assertEquals(day(TODAY) + " | 5551234567 | 120.00 | Success | City Recharge Point | Metro Gas | OPR1000001",
                rows(rv(d), ReportsTest::withoutTime).get(0));
    }

    @Test
    public void complaintListShowsOwnComplaintsNewestFirst() {
        Dashboard d = login(RETAILER_OF_DISTRIBUTOR, "ret123");
        click(d, R.id.complain_list_ret);
        waitForPage(d, complaint_list_retailer.class);
        waitFor(() -> count(rv(d)) == 2);
        // The pending complaint has no reply yet, so its row has an empty text between two
        // separators.
        assertEquals(Arrays.asList(
                "2 | Balance not updated after transfer. | Pending |  | 05-12-2026 16:40:00",
                "1 | Recharge of 199 to 9811111111 not received. | Resolved | Recharge confirmed by the operator. | 02-11-2026 10:15:00"),
                rows(rv(d), s -> s));
    }

    @Test
    public void apiUserHomeFlipsHolidayNotices() {
        Dashboard d = login(API_USER, "api123");
        waitForPage(d, Dashboard_frag_api.class);
        TextView heading = d.findViewById(R.id.heading);
        assertEquals("Zendatec Recharge", heading.getText().toString());
        assertEquals(14f, heading.getTextSize(), 0.01f);
        ViewFlipper flipper = d.findViewById(R.id.viewflipper);
        assertEquals(3, flipper.getChildCount());
        // The flipper holds three notices; the second ends with a blank line and then the holiday
        // notice.
        assertTrue(((TextView) flipper.getChildAt(1)).getText().toString().endsWith("\n\nNew Year: support desk closed."));
    }

    @Test
    public void operatorCodesListStoredOperators() {
        Dashboard d = login(API_USER, "api123");
        click(d, R.id.operator_code);
        waitForPage(d, operator_code.class);
        // Counted without waiting, so the rows must already be in place when waitForPage returns;
        // the first row has code 1 and the last code 14.
        assertEquals(14, count(rv(d)));
        List<String> rows = rows(rv(d), s -> s);
        assertEquals("Skyline Prepaid | 1 | PREPAID", rows.get(0));
        assertEquals("Municipal Water | 14 | WATER", rows.get(13));
    }

    @Test
    public void bankDetailsOnlyForUsersUnderTheAdmin() {
        Dashboard d = login(RETAILER, "ret123");
        click(d, R.id.bank_detail);
        waitForPage(d, bank_details.class);
        assertEquals(Arrays.asList("State Bank | STBK0000123 | Connaught Place, New Delhi | 30012345678",
                "State Bank | STBK0000456 | Karol Bagh, New Delhi | 30087654321",
                "National Bank | NTBK0000789 | Fort, Mumbai | 50100012345"), rows(rv(d), s -> s));
        Dashboard other = login(RETAILER_OF_DISTRIBUTOR, "ret123");
        // A retailer under a distributor does not get this menu item at all.
        assertEquals(View.GONE, other.findViewById(R.id.bank_detail).getVisibility());
    }

    // ---- helpers ----

    /** Pays a gas bill of the amount to the spinner's operator at that position, from the retailer home. */
    private static void payGas(Dashboard d, int operator, String amount) {
        // Starts and ends on the retailer home, so calls can follow one another; the consumer
        // number never changes, which is why every ledger row ends with it.
        waitForPage(d, Dashboard_frag_retailer.class);
        click(d, R.id.gas);
        waitForPage(d, gasbill.class);
        ((Spinner) d.findViewById(R.id.operator)).setSelection(operator);
        type(d, R.id.consmer_no, "5551234567");
        type(d, R.id.amount, amount);
        click(d, R.id.submit);
        waitForPage(d, Dashboard_frag_retailer.class);
    }

    /** Signs in as the Distributor and sends that much main balance to its member; returns on its home. */
    private static Dashboard distributorSends(String amount) {
        Dashboard d = login(DISTRIBUTOR, "dist123");
        click(d, R.id.send_balance);
        waitForPage(d, Balance_transfer.class);
        // The transfer goes to RETAILER_OF_DISTRIBUTOR, whose shop name then appears as the payee
        // in the ledger row.
        type(d, R.id.mobile, RETAILER_OF_DISTRIBUTOR);
        type(d, R.id.amount, amount);
        click(d, R.id.submit);
        waitForPage(d, Dashboard_frag_other.class);
        return d;
    }

    private static void openLedger(Dashboard d) {
        click(d, R.id.ll_accreport);
        waitForPage(d, account_report_.class);
    }

    /** Picks both dates, taps Search and waits for the list that the reply builds. */
    private static void search(Dashboard d, LocalDate from, LocalDate to) {
        pickDate(d, R.id.from_, from);
        pickDate(d, R.id.to_, to);
        // The adapter from before the tap is kept so that the wait ends only once the reply has
        // installed a different adapter object; a reply that kept the same adapter would never end
        // this wait.
        RecyclerView.Adapter<?> before = rv(d).getAdapter();
        click(d, R.id.search);
        waitFor(() -> rv(d).getAdapter() != before);
    }

    private static void pickDate(Dashboard d, int id, LocalDate day) {
        click(d, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, while LocalDate months run from 1 to 12.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> day(day).equals(((TextView) d.findViewById(id)).getText().toString()));
    }

    private static String day(LocalDate day) {
        // Day and month are zero-padded and the year is not: day 5 of month 3 gives "05-03-"
        // followed by the year.
        return String.format("%02d-%02d-%d", day.getDayOfMonth(), day.getMonthValue(), day.getYear());
    }

    private static String withoutTime(String row) {
        // Removes every time written as a space and then hh:mm:ss, so rows stamped at any moment
        // of TODAY compare equal while the date stays.
        return row.replaceAll(" \\d\\d:\\d\\d:\\d\\d", "");
    }

    private static RecyclerView rv(Dashboard d) {
        return d.findViewById(R.id.rv);
    }

    private static int count(RecyclerView rv) {
        // A list with no adapter yet, as before the first reply, counts as empty.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Each row's texts as shown, joined with " | " and passed through the edit; the list is scrolled to each row. */
    private static List<String> rows(RecyclerView rv, UnaryOperator<String> edit) {
        // Unlike row() in PaymentRequestsTest, this reads only the direct children, each of which
        // must be a TextView or the cast throws; hidden children still add their text, so an empty
        // field shows as a blank between separators.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count(rv); i++) {
            final int position = i;
            rv.scrollToPosition(position);
            waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
            ViewGroup row = (ViewGroup) rv.findViewHolderForAdapterPosition(position).itemView;
            List<String> texts = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                texts.add(((TextView) row.getChildAt(j)).getText().toString());
            }
            rows.add(edit.apply(String.join(" | ", texts)));
        }
        return rows;
    }
}
