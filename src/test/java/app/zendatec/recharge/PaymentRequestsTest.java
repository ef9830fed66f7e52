/*
 * Drives the payment-request screens of a signed-in Dashboard under Robolectric: the sent-request
 * list opened from the drawer, the request form addressed to the admin or to the parent
 * distributor, and the acceptance of a received request. Each test waits for a page, a list or a
 * snackbar before it asserts, so every check runs only after the reply it depends on has reached
 * the screen. The private helpers turn a list row or a spinner into one '|'-joined string, so a
 * single assertEquals fixes both the order and the content of every visible text.
 */
package app.zendatec.recharge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.fragment.common.Add_request;
import app.zendatec.recharge.fragment.common.frag_sendpayment_request;
import app.zendatec.recharge.fragment.common.new_paymentrequest;
import app.zendatec.recharge.fragment.others.Dashboard_frag_other;
import app.zendatec.recharge.fragment.others.frag_receivedpayment_request_other;
import app.zendatec.recharge.fragment.others.send_balance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaymentRequestsTest extends AppTest {

    /** The texts of the row at this position, joined by "|". */
    private static String row(RecyclerView rv, int position) {
        // Scrolling first makes the RecyclerView bind the row, because
        // findViewHolderForAdapterPosition returns null for a position that has no attached
        // holder; the wait covers the layout pass that follows the scroll.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        StringBuilder out = new StringBuilder();
        texts(rv.findViewHolderForAdapterPosition(position).itemView, out);
        return out.toString();
    }

    /**
     * Walks the tree depth first, so texts come out in layout order, and each visible text is
     * followed by '|': the result always ends with a separator and an empty text shows as '||', as
     * with the blank admin remark in the new pending row. INVISIBLE or GONE text views add
     * nothing, but the walk still descends into a hidden ViewGroup.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Waits until the list shows at least `count` rows and returns it. */
    private static RecyclerView list(Dashboard dashboard, int count) {
        RecyclerView rv = page(dashboard).getView().findViewById(R.id.rv);
        // Waits for at least count rows, not exactly count, so a test that cares about the total
        // asserts it separately, as listShowsOwnRequestsOfEachTab does.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= count);
        return rv;
    }

    private static String items(Spinner spinner) {
        StringBuilder out = new StringBuilder();
        // Each item is appended through its toString and followed by '|', so two banks read as
        // "first|second|".
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            out.append(spinner.getAdapter().getItem(i)).append('|');
        }
        return out.toString();
    }

    private static Dashboard openList(String mobile, String password, int drawerRow) {
        // Always waits for the sent-request list whatever drawerRow is, so the row passed in must
        // be one that opens that list.
        Dashboard dashboard = login(mobile, password);
        click(dashboard, drawerRow);
        waitForPage(dashboard, frag_sendpayment_request.class);
        return dashboard;
    }

    @Test
    public void listShowsOwnRequestsOfEachTab() {
        Dashboard dashboard = openList(RETAILER, "ret123", R.id.payment_req);
        assertEquals("Payment Request", dashboard.heading.getText().toString());
        RecyclerView rv = list(dashboard, 1);
        assertEquals(1, rv.getAdapter().getItemCount());
        // Columns in layout order: id, reference, date and time, amount, user remark, admin
        // remark, status, bank.
        assertEquals("3|UTR99887766|01-12-2026 15:45:00|2000.00|Deposited in cash.|Credited.|Approved|State Bank|", row(rv, 0));

        // The utility tab reuses the same RecyclerView and empties it rather than adding rows to
        // it.
        click(dashboard, R.id.utility);
        waitForSnackbar(dashboard, "No data found.");
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void listEndsOnAnEmptyFirstPageAndRetriesAScrollAfterAnError() throws Exception {
        Dashboard dashboard = login(RETAILER, "ret123");
        replaceServer(success("data", 0));
        click(dashboard, R.id.payment_req);
        waitForPage(dashboard, frag_sendpayment_request.class);
        // The screen must be unblocked after the first reply before a second reply is installed,
        // so the reply built with 30 answers only the tab tap that follows.
        waitForUnblocked(dashboard);
        replaceServer(success("data", 30, "requestId", "paymentId", "addDate", "requestAmount", "userRemark",
                "adminRemark", "status", "bankName"));
        click(dashboard, R.id.defaulttab);
        assertScrollAsksAgainAfterAnError(dashboard);
    }

    @Test
    public void listLeftBeforeItsRequestFails() throws Exception {
        Dashboard dashboard = login(RETAILER, "ret123");
        tapAndLeaveBeforeTheReply(dashboard, R.id.payment_req, "");
    }

    @Test
    public void adminRequestFormComesBackAfterAnUnreadableReply() throws Exception {
        Dashboard dashboard = openList(RETAILER, "ret123", R.id.payment_req);
        list(dashboard, 1);
        click(dashboard, R.id.add_request);
        waitForPage(dashboard, new_paymentrequest.class);
        // All three fields are filled first, so the form's checks pass and every Submit reaches a
        // reply; the form must then survive an empty object, a non-success Multi with an empty
        // message, and an empty Multi.
        type(dashboard, R.id.ref_no, "UTR1");
        type(dashboard, R.id.amount, "100");
        type(dashboard, R.id.remark, "Cash");
        for (String reply : new String[] {"{}", "{\"Multi\":{\"response\":\"Pending\",\"Message\":\"\"}}", "{\"Multi\":{}}"}) {
            replaceServer(reply);
            click(dashboard, R.id.submit);
            waitForUnblocked(dashboard);
        }
        assertTrue(page(dashboard) instanceof new_paymentrequest);
    }

    @Test
    public void requestToAdminAppearsPendingInTheList() {
        Dashboard dashboard = openList(RETAILER, "ret123", R.id.payment_req);
        list(dashboard, 1);
        click(dashboard, R.id.add_request);
        waitForPage(dashboard, new_paymentrequest.class);
        Spinner bank = dashboard.findViewById(R.id.bank), acc = dashboard.findViewById(R.id.acc);
        // These banks and accounts match the bank details rows in ReportsTest: two accounts under
        // the first bank, one under the second.
        assertEquals("State Bank|National Bank|", items(bank));
        waitFor(() -> acc.getAdapter() != null);
        assertEquals("30012345678|30087654321|", items(acc));

        // Choosing the second bank must refill the account spinner with that bank's single
        // account.
        bank.setSelection(1);
        waitFor(() -> items(acc).equals("50100012345|"));
        type(dashboard, R.id.ref_no, "UTR555");
        type(dashboard, R.id.amount, "1500");
        type(dashboard, R.id.remark, "Cash deposit");
        click(dashboard, R.id.submit);
        // Id 4 follows the three requests the list started with, and the new row must head a list
        // that now holds two rows.
        waitForSnackbar(dashboard, "Payment request sent. Request id 4.");
        waitForPage(dashboard, frag_sendpayment_request.class);
        RecyclerView rv = list(dashboard, 2);
        assertTrue(row(rv, 0).startsWith("4|UTR555|"));
        assertTrue(row(rv, 0).endsWith("|1500.00|Cash deposit||Pending|National Bank|"));
    }

    @Test
    public void adminRequestFormChecksFieldsInOrder() {
        Dashboard dashboard = openList(RETAILER, "ret123", R.id.payment_req);
        list(dashboard, 1);
        click(dashboard, R.id.add_request);
        waitForPage(dashboard, new_paymentrequest.class);
        click(dashboard, R.id.submit);
        waitForSnackbar(dashboard, "Please enter reference Id.");
        type(dashboard, R.id.ref_no, "UTR1");
        click(dashboard, R.id.submit);
        waitForSnackbar(dashboard, "Please enter some amount.");
        type(dashboard, R.id.amount, "100");
        click(dashboard, R.id.submit);
        waitForSnackbar(dashboard, "Please enter remarks.");
        assertTrue(page(dashboard) instanceof new_paymentrequest);
    }

    @Test
    public void requestToParentReachesTheDistributor() {
        Dashboard dashboard = openList(RETAILER_OF_DISTRIBUTOR, "ret123", R.id.payment_req);
        list(dashboard, 1);
        click(dashboard, R.id.add_request);
        waitForPage(dashboard, Add_request.class);
        // This form has no reference field, so the first check it reports is the amount.
        click(dashboard, R.id.submit);
        waitForSnackbar(dashboard, "Please enter some amount.");
        type(dashboard, R.id.amount, "750");
        type(dashboard, R.id.remark, "Need stock");
        click(dashboard, R.id.submit);
        waitForSnackbar(dashboard, "Payment request sent to Sharma Distributors. Request id 4.");
        waitForPage(dashboard, frag_sendpayment_request.class);
        // A request to the parent carries no reference, shown as '-' in the second column.
        assertTrue(row(list(dashboard, 2), 0).startsWith("4|-|"));

        Dashboard parent = login(DISTRIBUTOR, "dist123");
        click(parent, R.id.rcvd_payment_request);
        waitForPage(parent, frag_receivedpayment_request_other.class);
        assertEquals("Received Payment Request", parent.heading.getText().toString());
        assertTrue(row(list(parent, 3), 0).startsWith("Gupta Mobile Shop|9000000003|750.00|Recharge|Need stock|Pending|"));
    }

    @Test
    public void acceptingReceivedRequestTransfersAndMarksItAccepted() {
        Dashboard dashboard = login(DISTRIBUTOR, "dist123");
        click(dashboard, R.id.rcvd_payment_request);
        waitForPage(dashboard, frag_receivedpayment_request_other.class);
        RecyclerView rv = list(dashboard, 2);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Gupta Mobile Shop|9000000003|1000.00|Recharge|Please add balance.|Pending|14-12-2026 11:00:00|Accept|", row(rv, 1));

        // performClick returns true only when the view has a click listener, so this also checks
        // that the Accept button is wired.
        assertTrue(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.accept).performClick());
        send_balance form = waitForPage(dashboard, send_balance.class);
        TextView mobile = form.getView().findViewById(R.id.mobile);
        assertEquals("9000000003", mobile.getText().toString());
        // The requester's mobile and the requested amount come filled in from the accepted row,
        // and the mobile field is disabled.
        assertFalse(mobile.isEnabled());
        assertEquals("1000.00", ((TextView) form.getView().findViewById(R.id.amount)).getText().toString());
        type(dashboard, R.id.remark, "Sent");
        click(dashboard, R.id.submit);
        waitForSnackbar(dashboard, "Rs 1000.00 transferred to Gupta Mobile Shop.");
        waitForPage(dashboard, Dashboard_frag_other.class);
        // 20000.00 less the 1000.00 sent gives 19000.00, the same opening balance that ReportsTest
        // implies with 19750.00 left after sending 250.00; the figure is read from the stored
        // preferences, not from a view.
        assertEquals("19000.00", dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE)
                .getString("currentBalance", null));

        click(dashboard, R.id.rcvd_payment_request);
        waitForPage(dashboard, frag_receivedpayment_request_other.class);
        // The row now ends at the date: the Accept text is no longer visible, so row() skips it.
        assertTrue(row(list(dashboard, 2), 1).endsWith("|Accepted|14-12-2026 11:00:00|"));

        Dashboard member = openList(RETAILER_OF_DISTRIBUTOR, "ret123", R.id.payment_req);
        // The requester's own list must show the acceptance too, with the admin remark still
        // empty.
        assertTrue(row(list(member, 1), 0).contains("|1000.00|Please add balance.||Accepted|"));
    }
}
