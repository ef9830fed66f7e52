/*
 * Gives the Robolectric screen tests a shared harness. Each test gets a stub API server on port
 * 8080, started before it and stopped after it. replaceServer can swap that server for a plain
 * HttpServer that answers every path with one fixed reply, or for nothing at all. The sign-in
 * helpers build Login, fill and submit it, then build the Dashboard from the intent Login started.
 * Replies are handled on the main looper, so every wait goes through waitFor, which idles that
 * looper and polls a condition. The held latch lets a test keep the replacement's answers back
 * until the page is gone.
 */
package app.zendatec.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Login.Login;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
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
    /**
     * Mobile numbers used as sign-in ids. The subclasses pair them with the passwords ret123,
     * dist123 and api123.
     */
    public static final String DISTRIBUTOR = "9000000002", RETAILER_OF_DISTRIBUTOR = "9000000003",
            RETAILER = "9000000004", API_USER = "9000000005";

    /**
     * Started fresh for each test. It is stopped after the test, and also by replaceServer, so
     * that port 8080 is free for a replacement.
     */
    protected ApiServer server;
    /** Stands in for the stub server after replaceServer; counts the calls it answered. */
    private HttpServer fixedServer;
    /**
     * Incremented only after the replacement has written and closed a reply, so a value of n means
     * n responses were fully sent. It is never reset within a test, so the counts of successive
     * replacements add up.
     */
    protected final AtomicInteger answered = new AtomicInteger();
    /** Closed by tapAndLeaveBeforeTheReply: the replacement server holds its answers till then. */
    private volatile CountDownLatch held = new CountDownLatch(0);

    @Before
    public void startServer() throws Exception {
        // replaceServer binds this same port again, which works only once this server has been
        // stopped.
        server = ApiServer.start(8080);
    }

    @After
    public void stopServer() {
        server.stop();
        // Releases any handler still blocked on held, so a held request does not keep a server
        // thread waiting beyond the test.
        held.countDown();
        if (fixedServer != null) {
            // A delay of 0 closes the server without waiting for open exchanges to finish.
            fixedServer.stop(0);
        }
    }

    /**
     * Stops the stub server (and any earlier replacement): every later call then fails as with no
     * network or, given a reply, gets that reply whatever it asks; an empty reply is an HTTP 500.
     */
    protected void replaceServer(String reply) throws IOException {
        // Frees port 8080 from the stub server and from any earlier replacement before binding it
        // again.
        stopServer();
        fixedServer = null;
        // With a null reply nothing listens on the port, so the app's connections are refused.
        if (reply != null) {
            fixedServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
            fixedServer.createContext("/", exchange -> {
                try {
                    // Every exchange blocks here until held reaches zero. The default latch has a
                    // count of 0, so normally the handler passes straight through.
                    held.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpServer that no body follows. So "" yields status 500
                // with an empty body, while "{}" yields 200 with 2 bytes.
                exchange.sendResponseHeaders(reply.isEmpty() ? 500 : 200, body.length > 0 ? body.length : -1);
                exchange.getResponseBody().write(body);
                exchange.close();
                answered.incrementAndGet();
            });
            fixedServer.start();
        }
    }

    /** A Success reply with both balances and n rows under key, each row holding every field. */
    public static String success(String key, int n, String... fields) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < n; i++) {
            JSONObject row = new JSONObject();
            for (String field : fields) {
                // Each value is the field name plus the row index. For example, n=2 with the field
                // status gives rows whose status is "status 0" and "status 1".
                row.put(field, field + " " + i);
            }
            rows.put(row);
        }
        // The rows sit under Multi next to response Success and the two balances. With n=0 the key
        // still holds an empty array, which the tests use as a reply with no rows.
        return new JSONObject().put("Multi", new JSONObject().put("response", "Success").put("Message", "Done.")
                .put("currentBalance", "100.00").put("utilityBalance", "50.00").put(key, rows)).toString();
    }

    /** Waits until no loader shows and the window takes touches again. */
    public static void waitForUnblocked(Activity activity) {
        waitFor(() -> {
            Dialog loader = ShadowDialog.getLatestDialog();
            // Both conditions must hold. The most recent dialog is taken as the loader, but
            // FLAG_NOT_TOUCHABLE is cleared on its own, so a hidden loader does not yet mean the
            // window takes touches again.
            return (loader == null || !loader.isShowing())
                    && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
        });
    }

    /**
     * Taps the view, then goes Back off the page while the request it starts runs and lets the page's
     * exit animation end, so that the page is detached when the reply comes; waits for that reply.
     */
    public void tapAndLeaveBeforeTheReply(Dashboard dashboard, int id, String reply) throws IOException {
        replaceServer(reply);
        // Set after replaceServer, because replaceServer calls stopServer, which counts held down.
        // A latch set earlier would already be open.
        held = new CountDownLatch(1);
        click(dashboard, id);
        // Commits whatever the tap queued before Back is pressed.
        dashboard.getSupportFragmentManager().executePendingTransactions();
        dashboard.onBackPressed();
        dashboard.getSupportFragmentManager().executePendingTransactions();
        // Advances the main looper clock by one second so the exit animation ends and the page's
        // view is detached. The server is still holding the reply at this point.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only now may the server answer, so the reply reaches a page that has already been left.
        held.countDown();
        waitForUnblocked(dashboard);
    }

    /**
     * With a long list shown, the page that a scroll to its end asks for fails; the next scroll to the
     * end must ask again, which shows the footer.
     */
    public void assertScrollAsksAgainAfterAnError(Dashboard dashboard) throws IOException {
        RecyclerView rv = dashboard.findViewById(R.id.rv);
        View footer = dashboard.findViewById(R.id.loadItemsLayout_recyclerView);
        waitFor(() -> rv.getChildCount() > 0);
        // Removes the server so that the next page request fails.
        replaceServer(null);
        // Scrolling far past the end asks for the next page. The footer must be visible at once,
        // before any reply arrives.
        rv.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // The footer hides once the failure has been handled.
        waitFor(() -> footer.getVisibility() != View.VISIBLE);
        rv.scrollBy(0, -100000);
        // Scrolling away and back to the end must ask again. The footer showing a second time is
        // the sign that a new request was made.
        rv.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitForUnblocked(dashboard);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check, so work already queued can satisfy the condition without
            // any sleep.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that turns true on the
            // last pass still passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // The pause lets server threads post their replies to the looper before the next
                // idle.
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
        // performClick returns false when the view has no click listener, so a tap that does
        // nothing fails the test here.
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Fills the Login form and submits it; returns the Login activity. */
    public static Login submitLogin(String mobile, String password) {
        // setup() takes the activity through create, start and resume, so the form is ready to
        // fill.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.mobile, mobile);
        type(login, R.id.password, password);
        click(login, R.id.submit);
        return login;
    }

    /** Signs in through Login and starts the Dashboard that it opens. */
    public static Dashboard login(String mobile, String password) {
        final Login login = submitLogin(mobile, password);
        // Login finishes itself after a successful sign-in. That is the sign the reply was
        // handled.
        waitFor(login::isFinishing);
        
        // peek leaves the intent in the queue. Robolectric does not start the next activity, so
        // the Dashboard is built from this intent by hand.
        Intent intent = Shadows.shadowOf(login).peekNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Dashboard.class.getName(), intent.getComponent().getClassName());
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
        // The home page is put in the frame after setup, so wait until the frame holds a fragment.
        waitFor(() -> page(dashboard) != null);
        return dashboard;
    }

    /** The page shown in the Dashboard's frame. */
    public static Fragment page(Dashboard dashboard) {
        // Commits pending transactions first, so a page that was just requested is already in the
        // frame.
        dashboard.getSupportFragmentManager().executePendingTransactions();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Waits until the Dashboard shows a page of the given class, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T waitForPage(Dashboard dashboard, Class<T> type) {
        // Also requires a view, so the page has been created and not merely added.
        waitFor(() -> type.isInstance(page(dashboard)) && page(dashboard).getView() != null);
        // This cast is backed by the isInstance check that just passed.
        return (T) page(dashboard);
    }

    /** The text of the newest custom snackbar on the screen, or null. */
    public static String snackbar(Activity activity) {
        // A one-slot array lets the recursive walk hand back its match.
        TextView[] found = new TextView[1];
        // The walk visits views in tree order and later matches overwrite earlier ones, so the
        // last match is the one returned.
        collect(activity.getWindow().getDecorView(), found);
        return found[0] == null ? null : found[0].getText().toString();
    }

    /** Waits for a snackbar with exactly this text. */
    public static void waitForSnackbar(Activity activity, String text) {
        waitFor(() -> text.equals(snackbar(activity)));
    }

    private static void collect(View view, TextView[] found) {
        // A view counts only if it has the id tv, is a TextView, still has a parent, and sits
        // under a view whose class name contains Snackbar.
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
        // The walk stops where getParent no longer returns a View, at the top of the view tree.
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p.getClass().getName().contains("Snackbar")) {
                return true;
            }
        }
        return false;
    }
}
