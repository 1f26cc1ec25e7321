package com.velbedex.barex;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.velbedex.barex.libs.PrefManager;

import courier.CourierServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in courier server for each test; every URL the app names reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected CourierServer server;

    @Before
    public void startServer() throws Exception {
        server = CourierServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores the seeded driver's profile, as a sign-in does.
     */
    protected void signIn(int id) throws Exception {
        JSONObject d = server.driver(id);
        new PrefManager(context()).setProfile(id, d.getString("name"), d.getString("phone"), d.getString("cell"),
                d.getString("avatar"), d.getString("created_at"), d.getString("score"), "0", d.getString("rate"));
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive from other threads).
     */
    protected void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            Thread.sleep(10);
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
