package com.alvivex.leads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.alvivex.leads.common.MyPreference;
import com.alvivex.leads.communication.Base64;
import com.alvivex.leads.communication.BasicNameValuePair;
import com.alvivex.leads.communication.WebServiceHandler;
import com.alvivex.leads.screen.common.LoginScreen;
import com.alvivex.leads.screen.common.MenuScreen;
import com.alvivex.leads.screen.common.MyDashboardScreen;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric against the stub web service that the build starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app keeps these in statics, which live as long as its process.
        setStatic(MyPreference.class, "ThePref", null);
        setStatic(MenuScreen.class, "navItemIndex", 0.0);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Lets the main looper and the app's background tasks run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Lines the stub web service has logged so far, one a call it received. */
    protected static List<String> serverCalls() throws Exception {
        return Files.readAllLines(Paths.get("target/stub-server/calls.log"));
    }

    /** Calls a web method of the stub service directly, as the app does, and returns its reply. */
    protected static String serverCall(String method, String json) {
        return WebServiceHandler.MakeServiceCall(method, Collections.singletonList(
                new BasicNameValuePair("Request", Base64.encodeBytes(json.getBytes()))),
                "https://leads-service.example/Service/LeadsService.asmx");
    }

    /** Runs the body with the service out of reach: connections go to a closed port instead. */
    protected static void withoutServer(Runnable body) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            body.run();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Signs in on the login screen with the given credentials and returns the screen. */
    protected static LoginScreen signIn(String email, String employeeId, String password) {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.txtUserEmailId)).setText(email);
        ((EditText) login.findViewById(R.id.txtEmployeeId)).setText(employeeId);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Signs in as the first seeded user and opens the dashboard that the login screen starts. */
    protected static MyDashboardScreen dashboard() throws Exception {
        LoginScreen login = signIn("ravi.mehta@example.com", "E1001", "secret1");
        waitFor("the dashboard", () -> shadowOf(login).peekNextStartedActivity() != null);
        return loaded(AppTest.<MyDashboardScreen>next(login).get());
    }

    /** Waits until the screen has its data: its loading layer is hidden again. */
    protected static <T extends Activity> T loaded(T screen) {
        waitFor("the data of " + screen.getClass().getSimpleName(),
                () -> screen.findViewById(R.id.lyrLoadingMain).getVisibility() == View.GONE);
        return screen;
    }

    /** Taps the view and waits for what it loads. */
    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        loaded(screen);
    }

    /** Opens a screen from the drawer of the given one, as the user would, and waits for its data. */
    protected static <T extends Activity> T open(MenuScreen from, int item) throws Exception {
        return loaded(AppTest.<T>start(from, item).get());
    }

    /** Opens a screen from the drawer of the given one and returns its lifecycle. */
    protected static <T extends Activity> ActivityController<T> start(MenuScreen from, int item) throws Exception {
        ((NavigationView) from.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return next(from);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
