/*
 * Checks signing in from the Login form through to the Dashboard for the retailer, API user and
 * distributor. Each user type gets its own home page, balances and set of drawer rows. The file
 * also covers the form's checks, the balance refresh, logout, and moving between pages. Every test
 * signs in against the stub server through login or submitLogin from AppTest. The names and
 * figures asserted are the ones the stub returns for those accounts.
 */
package app.zendatec.recharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Login.Login;
import app.zendatec.recharge.fragment.APIuser.Dashboard_frag_api;
import app.zendatec.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.zendatec.recharge.fragment.common.contact_us;
import app.zendatec.recharge.fragment.common.feedback;
import app.zendatec.recharge.fragment.others.Dashboard_frag_other;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing in, the Dashboard each user type gets, its balance box, navigation and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    private static String text(Dashboard dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    /**
     * The resource entry name is the assertion message, so a failure names the drawer row at
     * fault.
     */
    private static void assertRows(Dashboard dashboard, int visibility, int... ids) {
        for (int id : ids) {
            assertEquals(dashboard.getResources().getResourceEntryName(id), visibility,
                    dashboard.findViewById(id).getVisibility());
        }
    }

    @Test
    public void retailerGetsRetailerDrawerHomeAndBalances() {
        Dashboard dashboard = login(RETAILER, "ret123");
        waitForPage(dashboard, Dashboard_frag_retailer.class);
        assertEquals("City Recharge Point", text(dashboard, R.id.cname_tv));
        assertEquals("3000.00", text(dashboard, R.id.balance));
        assertEquals("1500.00", text(dashboard, R.id.u_balance));
        // The retailer sees the reports, payment request, profile and bank rows.
        assertRows(dashboard, View.VISIBLE, R.id.ll_accreport, R.id.recharge_report, R.id.payment_req,
                R.id.operators_comm, R.id.complain_list_ret, R.id.update_profile, R.id.change_password,
                R.id.bank_detail, R.id.logout, R.id.home_ll);
        // The member management rows stay hidden for the retailer.
        assertRows(dashboard, View.GONE, R.id.member_list, R.id.member_reg, R.id.send_paymnt_request,
                R.id.operator_code, R.id.rcvd_payment_request);
    }

    @Test
    public void apiUserGetsApiDrawerAndHome() {
        Dashboard dashboard = login(API_USER, "api123");
        waitForPage(dashboard, Dashboard_frag_api.class);
        assertEquals("10000.00", text(dashboard, R.id.balance));
        assertEquals("5000.00", text(dashboard, R.id.u_balance));
        assertRows(dashboard, View.VISIBLE, R.id.send_paymnt_request, R.id.operator_code, R.id.complain_list_ret);
        // The API user has the payment request and operator code rows, but no retailer payment
        // request, member list or profile row.
        assertRows(dashboard, View.GONE, R.id.payment_req, R.id.member_list, R.id.update_profile);
    }

    @Test
    public void distributorGetsMemberDrawerAndHome() {
        Dashboard dashboard = login(DISTRIBUTOR, "dist123");
        // The distributor's home page is Dashboard_frag_other, and its drawer has member rows in
        // place of the retailer's report rows.
        waitForPage(dashboard, Dashboard_frag_other.class);
        assertEquals("20000.00", text(dashboard, R.id.balance));
        assertRows(dashboard, View.VISIBLE, R.id.member_recharge_report, R.id.send_paymnt_request,
                R.id.rcvd_payment_request, R.id.member_reg, R.id.member_list, R.id.complaint_other);
        assertRows(dashboard, View.GONE, R.id.recharge_report, R.id.operator_code, R.id.complain_list_ret);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        Login login = submitLogin(RETAILER, "wrong");
        // The snackbar shows the server's message, and Login stays open.
        waitForSnackbar(login, "Invalid mobile number or password.");
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        // The mobile is checked first. Only once a mobile is entered does the password check
        // appear.
        Login login = submitLogin("", "");
        waitForSnackbar(login, "Please enter mobile number.");
        type(login, R.id.mobile, RETAILER);
        click(login, R.id.submit);
        waitForSnackbar(login, "Please enter password.");
    }

    @Test
    public void tappingBalanceShowsServerFigures() {
        Dashboard dashboard = login(RETAILER, "ret123");
        ((TextView) dashboard.findViewById(R.id.balance)).setText("0.00");
        // The stored currentBalance is blanked too, so the 3000.00 asserted afterwards can come
        // only from the new request.
        dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE).edit().putString("currentBalance", "0").commit();
        click(dashboard, R.id.balance_layout);
        // The small loader shows at once, before any reply.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.loaderSmall).getVisibility());
        // blnc shows again once the reply is handled, and by then the loader is gone.
        waitFor(() -> dashboard.findViewById(R.id.blnc).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dashboard.findViewById(R.id.loaderSmall).getVisibility());
        assertEquals("3000.00", text(dashboard, R.id.balance));
        assertEquals("3000.00", dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE)
                .getString("currentBalance", null));
    }

    @Test
    public void logoutReturnsToLogin() {
        Dashboard dashboard = login(DISTRIBUTOR, "dist123");
        click(dashboard, R.id.logout);
        // Logout finishes the Dashboard, clears authoKey and tokenNumber, and starts Login.
        assertTrue(dashboard.isFinishing());
        SharedPreferences prefs = dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        assertNull(prefs.getString("authoKey", null));
        assertNull(prefs.getString("tokenNumber", null));
        assertEquals(Login.class.getName(),
                Shadows.shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeAndBackMoveBetweenPages() {
        Dashboard dashboard = login(RETAILER, "ret123");
        click(dashboard, R.id.contactus);
        waitForPage(dashboard, contact_us.class);
        // Back from contact_us returns to the retailer home.
        dashboard.onBackPressed();
        waitForPage(dashboard, Dashboard_frag_retailer.class);
        click(dashboard, R.id.feedback);
        waitForPage(dashboard, feedback.class);
        // home_ll returns to the home page from feedback, and the heading goes back to the app
        // name.
        click(dashboard, R.id.home_ll);
        waitForPage(dashboard, Dashboard_frag_retailer.class);
        assertEquals(dashboard.getString(R.string.app_name), text(dashboard, R.id.heading));
    }
}
