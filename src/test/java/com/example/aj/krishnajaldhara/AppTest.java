package com.example.aj.krishnajaldhara;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.StandInServer;

/** Runs each test against a freshly seeded stand-in server, on the port that WebAddress names. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {
    static final String TRUCK = "GJ01AB1234";

    /** Keeps the real httpclient: android-all still carries stale org.apache.http classes. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.").build();
        }
    }

    StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(8080);
        // Picasso's singleton keeps a thread that Robolectric stops after each test.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        setTruck(TRUCK);
    }

    /** Lets the screens' requests still running end and deliver before the server goes. */
    @After
    public void stopServer() throws InterruptedException {
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(getMainLooper()).idle();
        server.stop();
    }

    static void setTruck(String truck) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .edit().putString("truckID", truck).commit();
    }

    /**
     * Runs the main looper until the condition holds, while the app's requests reach the server.
     * The clock moves on too, for Picasso's retry of a missing photo.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits until the screen's list holds that many rows. */
    static ListView list(Activity a, int id, int rows) throws InterruptedException {
        ListView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lays the list out and returns its row at the position. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position);
    }
}
