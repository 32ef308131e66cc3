/*
 * Walks the app from its launch intent as a user would, for at most six screens. Each screen gets
 * 3 s to settle, is dumped, and is followed by whatever activity it starts next. Every showing
 * dialog is dumped too, and on ActivityXieYi the dialog's confirm button is pressed so the walk
 * can get past the protocol. The shot counter numbers the images so their file names sort in the
 * order they were taken.
 */
package cc.speedin.tv.major2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the host's part only. The TV launcher starts the app's launcher
 * activity from the manifest; each screen the app opens is created as the system would, its
 * visible text printed and a PNG of it written to target/screens/. On the protocol screen the
 * user presses OK. Not part of the test run: `mvn test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    /**
     * Running count of images written, giving each PNG its two-digit prefix.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class is looked up by name from the launch intent's component, so the walk begins
        // wherever the manifest points.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Six rounds caps the walk; it ends earlier when a screen starts nothing, which startNext
        // shows by returning null.
        for (int i = 0; i < 6 && screen != null; i++) {
            idle(3000);
            show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
            // getShownDialogs also keeps dialogs that were already dismissed, so only the ones
            // still showing are dumped.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    show(screen.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView());
                    View ok = dialog.findViewById(R.id.id_common_dlg_confirm);
                    // Only the protocol screen's confirm is pressed; dialogs on other screens are
                    // recorded and left open.
                    if (screen instanceof ActivityXieYi && ok != null) {
                        System.out.println("[the user presses " + ((TextView) ok).getText() + "]");
                        ok.performClick();
                        idle(1000);
                    }
                }
            }
            Activity next = startNext();
            if (next == null) {
                break;
            }
            screen = next;
        }
    }

    private void show(String name, View root) throws Exception {
        System.out.println("=== " + name);
        printText(root);
        // A view without a measured size cannot back a bitmap, so such a screen gets its text
        // only.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // For example, the third shot, named "SplashActivity dialog", becomes
            // 03-SplashActivity-dialog.png, with the space turned into a dash.
            File file = new File("target/screens", String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
            // Creates target/screens on first use; when the folder already exists, mkdirs changes
            // nothing.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(" + file + ")");
        }
    }

    private static void printText(View view) {
        // A hidden view ends the walk down that branch, so text inside invisible or gone parts is
        // never printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
