/*
 * Prints rather than checks, so apart from login giving a Dashboard, only the findViewById lookups
 * and TextView casts can fail; the last line names the fragment shown by its class.
 */
package app.zendatec.recharge;

import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the API server that is already running on localhost:8080,
 * signs in with -Dmobile and -Dpassword and prints what the Dashboard shows. Run it as the README says;
 * the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // With no -D values, System.getProperty gives null, and both are passed to login
        // unchanged.
        Dashboard dashboard = AppTest.login(System.getProperty("mobile"), System.getProperty("password"));
        System.out.println("Heading:          " + text(dashboard, R.id.heading));
        System.out.println("Company:          " + text(dashboard, R.id.cname_tv));
        System.out.println("Balance:          " + text(dashboard, R.id.balance));
        System.out.println("Utility balance:  " + text(dashboard, R.id.u_balance));
        System.out.println("Page:             " + AppTest.page(dashboard).getClass().getSimpleName());
    }

    private static String text(Dashboard dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }
}
