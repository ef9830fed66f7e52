package app.zendatec.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Login.Login;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Base of the screen tests: a fresh stub API server on localhost:8080 for each test, sign-in through
 * the Login screen, and waiting for the replies that arrive on the main looper.
 */
public abstract class AppTest {
    public static final String DISTRIBUTOR = "9000000002", RETAILER_OF_DISTRIBUTOR = "9000000003",
            RETAILER = "9000000004", API_USER = "9000000005";

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(8080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Fills the Login form and submits it; returns the Login activity. */
    public static Login submitLogin(String mobile, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.mobile, mobile);
        type(login, R.id.password, password);
        click(login, R.id.submit);
        return login;
    }

    /** Signs in through Login and starts the Dashboard that it opens. */
    public static Dashboard login(String mobile, String password) {
        final Login login = submitLogin(mobile, password);
        waitFor(login::isFinishing);
        
        Intent intent = Shadows.shadowOf(login).peekNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Dashboard.class.getName(), intent.getComponent().getClassName());
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
        waitFor(() -> page(dashboard) != null);
        return dashboard;
    }

    /** The page shown in the Dashboard's frame. */
    public static Fragment page(Dashboard dashboard) {
        dashboard.getSupportFragmentManager().executePendingTransactions();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Waits until the Dashboard shows a page of the given class, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T waitForPage(Dashboard dashboard, Class<T> type) {
        waitFor(() -> type.isInstance(page(dashboard)) && page(dashboard).getView() != null);
        return (T) page(dashboard);
    }

    /** The text of the newest custom snackbar on the screen, or null. */
    public static String snackbar(Activity activity) {
        TextView[] found = new TextView[1];
        collect(activity.getWindow().getDecorView(), found);
        return found[0] == null ? null : found[0].getText().toString();
    }

    /** Waits for a snackbar with exactly this text. */
    public static void waitForSnackbar(Activity activity, String text) {
        waitFor(() -> text.equals(snackbar(activity)));
    }

    private static void collect(View view, TextView[] found) {
        if (view.getId() == R.id.tv && view instanceof TextView && view.getParent() != null
                && isInSnackbar(view)) {
            found[0] = (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    private static boolean isInSnackbar(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p.getClass().getName().contains("Snackbar")) {
                return true;
            }
        }
        return false;
    }
}
