package app.zendatec.recharge;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.zendatec.recharge.fragment.common.change_password;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTest {

    /** Taps a drawer row and returns the page it opens. */
    private static <T extends Fragment> T open(Dashboard dashboard, int row, Class<T> type) {
        click(dashboard, row);
        return waitForPage(dashboard, type);
    }

    /** Fills the page's fields (id, text pairs) and taps its submit button. */
    private static void submit(Fragment page, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) page.getView().findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        page.getView().findViewById(R.id.submit).performClick();
    }

    private static String heading(Dashboard dashboard) {
        return ((TextView) dashboard.findViewById(R.id.heading)).getText().toString();
    }

    private static String pref(Dashboard dashboard, String key) {
        return dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void changePasswordChecksInOrder() {
        Dashboard dashboard = login(RETAILER, "ret123");
        change_password page = open(dashboard, R.id.change_password, change_password.class);
        assertEquals("Change Password", heading(dashboard));
        submit(page);
        waitForSnackbar(dashboard, "Please enter old password.");
        submit(page, R.id.oldP, "ret123");
        waitForSnackbar(dashboard, "Please enter new password.");
        submit(page, R.id.newP, "abc");
        waitForSnackbar(dashboard, "Please enter new password again.");
        submit(page, R.id.confirmP, "abc");
        waitForSnackbar(dashboard, "Password should be of minimum 6 characters.");
        submit(page, R.id.newP, "abcdef", R.id.confirmP, "abcdeg");
        waitForSnackbar(dashboard, "Password do not matched.");
    }
}
