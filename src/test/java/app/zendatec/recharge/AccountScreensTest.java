/*
 * Robolectric tests that drive the account screens through a signed-in Dashboard. Each test logs
 * in as one user type, opens a page from the drawer, fills in fields, taps submit, then waits for
 * the expected snackbar text and the next page. The helpers open, submit, text and pref cover the
 * repeated steps, while login, click, waitForPage and waitForSnackbar are inherited from AppTest.
 * Some tests sign in again afterwards to show that a change took effect beyond the current screen.
 */
package app.zendatec.recharge;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.zendatec.recharge.fragment.Retailer.complaint_list_retailer;
import app.zendatec.recharge.fragment.common.change_password;
import app.zendatec.recharge.fragment.common.contact_us;
import app.zendatec.recharge.fragment.common.feedback;
import app.zendatec.recharge.fragment.common.update_profile;
import app.zendatec.recharge.fragment.others.Dashboard_frag_other;
import app.zendatec.recharge.fragment.others.complain_other;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTest {

    /** Taps a drawer row and returns the page it opens. */
    private static <T extends Fragment> T open(Dashboard dashboard, int row, Class<T> type) {
        click(dashboard, row);
        return waitForPage(dashboard, type);
    }

    /** Fills the page's fields (id, text pairs) and taps its submit button. */
    private static void submit(Fragment page, Object... fields) {
        // Fields come as id and text pairs, so the loop steps by two. Text set by earlier calls
        // stays in place, so each call adds a field. With no pairs the helper just taps submit,
        // which is how the tests trigger the first empty-field message.
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) page.getView().findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // Every page under test uses the id submit for its button.
        page.getView().findViewById(R.id.submit).performClick();
    }

    private static String text(android.app.Activity activity, int id) {
        // Searches the whole window, so it finds the Dashboard's heading and balance, which sit
        // outside the page's own view.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String pref(Context context, String key) {
        // Reads the same Mypreference store the screens write to, returning null for a missing
        // key.
        return context.getSharedPreferences("Mypreference", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void changePasswordLetsOnlyTheNewPasswordSignIn() {
        Dashboard dashboard = login(RETAILER, "ret123");
        change_password page = open(dashboard, R.id.change_password, change_password.class);
        assertEquals("Change Password", text(dashboard, R.id.heading));
        submit(page, R.id.oldP, "ret123", R.id.newP, "fresh99", R.id.confirmP, "fresh99");
        waitForSnackbar(dashboard, "Password changed successfully.");
        waitForPage(dashboard, Dashboard_frag_retailer.class);
        // After the change, the retailer home shows the balance that was stored at sign-in.
        assertEquals(pref(dashboard, "currentBalance"), text(dashboard, R.id.balance));

        // The old password must now be refused and the new one accepted.
        waitForSnackbar(submitLogin(RETAILER, "ret123"), "Invalid mobile number or password.");
        login(RETAILER, "fresh99");
    }

    @Test
    public void passwordChangedAfterTheFormWasLeft() throws Exception {
        Dashboard dashboard = login(RETAILER, "ret123");
        open(dashboard, R.id.change_password, change_password.class);
        type(dashboard, R.id.oldP, "ret123");
        type(dashboard, R.id.newP, "fresh99");
        type(dashboard, R.id.confirmP, "fresh99");
        // Leaves the form before the reply arrives. The test passes only if the late reply leaves
        // the retailer home in place without throwing.
        tapAndLeaveBeforeTheReply(dashboard, R.id.submit, success("data", 0));
        assertEquals("100.00", text(dashboard, R.id.balance));
        assertTrue(page(dashboard) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void changePasswordChecksInOrder() {
        Dashboard dashboard = login(RETAILER, "ret123");
        change_password page = open(dashboard, R.id.change_password, change_password.class);
        // Each call adds a field to those typed before it, so the messages follow the form's
        // checks in order. For example, abc has 3 characters, so it fails the length rule before
        // the match check is reached.
        submit(page);
        waitForSnackbar(dashboard, "Please enter old password.");
        submit(page, R.id.oldP, "ret123");
        waitForSnackbar(dashboard, "Please enter new password.");
        submit(page, R.id.newP, "abc");
        waitForSnackbar(dashboard, "Please enter new password again.");
        submit(page, R.id.confirmP, "abc");
        waitForSnackbar(dashboard, "Password should be of minimum 6 characters.");
        // Both values have 6 characters but differ in the last letter, so they pass the length
        // rule and reach the match check.
        submit(page, R.id.newP, "abcdef", R.id.confirmP, "abcdeg");
        waitForSnackbar(dashboard, "Password do not matched.");
    }

    @Test
    public void changePasswordWithWrongOldPasswordShowsServerMessage() {
        Dashboard dashboard = login(RETAILER, "ret123");
        change_password page = open(dashboard, R.id.change_password, change_password.class);
        submit(page, R.id.oldP, "nope12", R.id.newP, "fresh99", R.id.confirmP, "fresh99");
        waitForSnackbar(dashboard, "Old password is incorrect.");
        // On Fail the same page stays shown, and the next line confirms the old password still
        // works.
        assertEquals(page, page(dashboard));
        login(RETAILER, "ret123");
    }

    @Test
    public void feedbackThanksAndGoesHome() {
        Dashboard dashboard = login(RETAILER, "ret123");
        feedback page = open(dashboard, R.id.feedback, feedback.class);
        assertEquals("Feedback", text(dashboard, R.id.heading));
        submit(page);
        waitForSnackbar(dashboard, "Please enter your feedback.");
        // Submits with the text filled in, after the empty-field message above.
        submit(page, R.id.feedback, "Fast recharges, thanks.");
        waitForSnackbar(dashboard, "Thankyou for your feedback.");
        waitForPage(dashboard, Dashboard_frag_retailer.class);
    }

    @Test
    public void updateProfileChecksThenStoresNewName() {
        Dashboard dashboard = login(DISTRIBUTOR, "dist123");
        update_profile page = open(dashboard, R.id.update_profile, update_profile.class);
        assertEquals("Update Profile", text(dashboard, R.id.heading));
        submit(page);
        waitForSnackbar(dashboard, "Please enter name.");
        submit(page, R.id.name, "New Name Traders");
        waitForSnackbar(dashboard, "Please enter address.");
        submit(page, R.id.address, "12 Market Road");
        waitForSnackbar(dashboard, "Please enter pin number.");
        submit(page, R.id.pin, "1100");
        waitForSnackbar(dashboard, "The Pin number must be at least 6 characters in length.");
        // Typed fields build up one per call. A pin of 1100 has 4 characters and is refused;
        // 110001 has 6 and goes through.
        submit(page, R.id.pin, "110001");
        waitForSnackbar(dashboard, "Profile updated successfully.");
        // A Distributor is not a Retailer, so the profile form sends it to Dashboard_frag_other.
        waitForPage(dashboard, Dashboard_frag_other.class);
        assertEquals("New Name Traders", pref(dashboard, "companyName"));

        // The server keeps it: the next sign-in stores the same name.
        dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE).edit().clear().commit();
        // The store was cleared just before, so a leftover local value can't make this pass.
        assertEquals("New Name Traders", pref(login(DISTRIBUTOR, "dist123"), "companyName"));
    }

    @Test
    public void contactUsShowsItsPage() {
        Dashboard dashboard = login(API_USER, "api123");
        contact_us page = open(dashboard, R.id.contactus, contact_us.class);
        assertEquals("Contact Us", text(dashboard, R.id.heading));
        // The page's body text is the second child of its root view.
        TextView body = (TextView) ((android.view.ViewGroup) page.getView()).getChildAt(1);
        assertTrue(body.getText().toString().startsWith("For any question about recharges"));
    }

    @Test
    public void complaintIsRegisteredAndListed() {
        Dashboard dashboard = login(DISTRIBUTOR, "dist123");
        complain_other page = open(dashboard, R.id.complaint_other, complain_other.class);
        assertEquals("Complaint", text(dashboard, R.id.heading));
        submit(page);
        waitForSnackbar(dashboard, "Please enter your complaint.");
        submit(page, R.id.complaint, "Transfer to member not received.");
        // The success message comes from the server reply.
        waitForSnackbar(dashboard, "Complaint registered. Complaint id 5.");
        waitForPage(dashboard, Dashboard_frag_other.class);

        // The drawer shows the complaint list to Retailers and ApiUsers only, so the list
        // screen is loaded as its drawer row loads it.
        dashboard.load_fragment(new complaint_list_retailer());
        // Rows are filled in asynchronously, so the test waits for the first child before counting
        // them.
        RecyclerView list = waitForPage(dashboard, complaint_list_retailer.class).getView().findViewById(R.id.rv);
        waitFor(() -> list.getChildCount() > 0);
        // This user's list must hold exactly one row: the complaint just filed, still Pending.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Transfer to member not received.", text(list.getChildAt(0), R.id.message));
        assertEquals("Pending", text(list.getChildAt(0), R.id.status));
    }
}
