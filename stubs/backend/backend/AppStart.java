/*
 * The start command (see README): launches the app as its host does, from SplashScreenActivity
 * under Robolectric, with the backend stand-in running on this machine and the app pointed at it.
 * It grants the permissions the splash asks for, prints each screen it reaches (the activity and
 * its visible texts) and writes a PNG of it to target/screens/. With -Dstart.user and
 * -Dstart.password it then signs in through the sign-in screen and shows the home screen.
 * -Dstart.entry=admin launches the "School Admin" launcher entry (the super admin's sign-in) instead.
 */
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilatia.ut.tarbiyah.R;
import com.prilatia.ut.tarbiyah.ui.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    static {
        // On a device Retrofit answers on the main thread; it knows the device by the VM's name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Test
    public void start() throws Exception {
        Backend.get();
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class);
        boolean admin = "admin".equals(System.getProperty("start.entry"));
        Class<? extends Activity> entry = admin ? com.prilatia.ut.tarbiyah.ui.SuperAdmin.SignInActivity.class
                : SplashScreenActivity.class;
        Activity screen = Robolectric.buildActivity(entry).setup().get();
        show(screen);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        String[] asked = request == null ? null : request.requestedPermissions;
        if (asked != null) {
            System.out.println(screen.getClass().getSimpleName() + " asks for: " + String.join(", ", asked) + " -> granted");
            shadowOf(screen.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            shadowOf(screen).getNextStartedActivity();
            screen.onRequestPermissionsResult(request.requestCode, asked, granted);
        }
        if (!admin) screen = follow(screen);
        String user = System.getProperty("start.user");
        if (user != null && screen.findViewById(R.id.etUser) != null) {
            ((EditText) screen.findViewById(R.id.etUser)).setText(user);
            ((EditText) screen.findViewById(R.id.etPassword)).setText(System.getProperty("start.password", ""));
            screen.findViewById(R.id.btnLogIn).performClick();
            follow(screen);
        }
    }

    /** Waits (up to 10 s) for the screen to start the next one, then shows that one. */
    private Activity follow(Activity from) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (next == null) return from;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        SystemClock.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        show(screen);
        return screen;
    }

    private void show(Activity screen) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + screen.getClass().getSimpleName() + ":" + texts);
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            texts.append(" [").append(((TextView) view).getHint()).append("...]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
