/*
 * Shared Robolectric base that starts one Backend per test class. All helpers use it through the
 * static backend field. Tests wait for the app's worker-thread requests with waitFor, which idles
 * the main looper so that posted runOnUiThread work runs. The backend log is used to read SMS
 * codes, registered uids and requests the server received. register drives the real Register
 * screen end to end, login writes the same preferences the login screens write, and call sends
 * direct requests for a test's own setup.
 */
package com.example.hyairclass;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.hyairclass.loginandregister.Register;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the backend stand-in once, seeded from its data file and the tests' own
 * (src/test/resources/backend-test-data.json: the accounts a test needs, a member among them),
 * and waits for the app's network threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        // The two data files are given as one comma-separated property, set before Backend.start
        // is called.
        System.setProperty("backend.data", "stubs/backend-data.json,src/test/resources/backend-test-data.json");
        backend = Backend.start();
    }

    /** Runs the main looper until the condition holds; the app's requests run on their own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms. Each pass idles the looper, checks the condition, then sleeps
        // 20 ms, so the condition is checked roughly every 20 ms plus the idle time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop and the test.
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity the given one started, waiting for it. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // A one-element array holds the Intent because a lambda can capture only effectively final
        // locals. getNextStartedActivity removes the intent it returns, so later calls return the
        // next one.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** 服务器日志里发给该号码的验证码，按发送顺序 */
    protected static List<String> codes(String phone) {
        List<String> c = new ArrayList<>();
        for (String line : backend.log()) {
            // Matches log lines such as "SMS to 13800000000: code 1234" and takes the last four
            // characters as the code.
            if (line.startsWith("SMS to " + phone + ": code ")) {
                c.add(line.substring(line.length() - 4));
            }
        }
        return c;
    }

    protected static String waitForCode(String phone, int n) {
        waitFor(() -> codes(phone).size() >= n);
        // n counts from 1: n = 2 returns the second code sent to that number.
        return codes(phone).get(n - 1);
    }

    protected static boolean serverSaw(String text) {
        return backend.log().stream().anyMatch(l -> l.contains(text));
    }

    /** 像用户一样在注册页注册新号码，返回服务器给的uid */
    protected static String register(String phone, String pwd) {
        Register reg = Robolectric.buildActivity(Register.class).setup().get();
        type(reg, R.id.reg_phone, phone);
        // Counts the codes already sent, so a number that got codes earlier waits for the new one;
        // for example, one earlier code gives n = 2.
        int n = codes(phone).size() + 1;
        reg.findViewById(R.id.reg_getyan).performClick();
        type(reg, R.id.reg_yan, waitForCode(phone, n));
        type(reg, R.id.reg_pwd, pwd);
        reg.findViewById(R.id.reg_register).performClick();
        // Register calls finish only on a "200" reply, so this line waits for a successful
        // registration.
        waitFor(reg::isFinishing);
        String prefix = "registered " + phone + " as uid ";
        // Uses the first matching log line; get() throws NoSuchElementException if there is none.
        return backend.log().stream().filter(l -> l.startsWith(prefix)).findFirst().get().substring(prefix.length());
    }

    /** Stores a login the way the login screens do (uid, and the account when given). */
    protected static void login(String uid, String account) {
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so a screen started next reads the
        // stored values.
        context().getSharedPreferences("hyzhangmi", 0).edit().putString("uid", uid).putString("account", account).commit();
    }

    /** A request straight to the backend stand-in, for a test's own set-up. */
    protected static String call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.lessons.example" + path).openConnection();
        // Without a body the request stays a GET.
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole response as UTF-8; an error status makes getInputStream throw
        // IOException to the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
