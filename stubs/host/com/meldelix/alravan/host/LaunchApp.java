package com.meldelix.alravan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command's host, not a test (Surefire's name patterns skip it): boots Robolectric as the
 * device, starts the manifest's LAUNCHER activity, follows each activity it starts, then prints the
 * view tree and dialogs of the screen it ends on and writes target/screen.png.
 * Run with: mvn -q test-compile exec:exec@run-app
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        if (Boolean.getBoolean("launch.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(intent, 0);
        System.out.println("== application " + ctx.getClass().getName());
        Activity a = null;
        for (int hop = 0; intent != null && hop < 5; hop++) {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : ri.activityInfo.name;
            System.out.println("== activity " + name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            a = Robolectric.buildActivity(cls, intent.setClassName(ctx, name)).setup().get();
            intent = null;
            for (int i = 0; i < 100 && intent == null; i++) {   // let the screen's tasks and timers run
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                for (Intent next; intent == null && (next = shadowOf(a).getNextStartedActivity()) != null; )
                    if (next.getComponent() != null && next.getComponent().getPackageName().equals(ctx.getPackageName())) intent = next;
            }
        }
        View root = a.getWindow().getDecorView();
        dump(root, "");
        screenshot(root, "target/screen.png");
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            System.out.println("== dialog " + d.getClass().getName());
            dump(d.getWindow().getDecorView(), "  ");
            screenshot(d.getWindow().getDecorView(), "target/dialog" + (n++) + ".png");
        }
    }

    private static void screenshot(View v, String png) {
        try {
            Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream(png)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
            System.out.println("== screenshot " + png + " " + b.getWidth() + "x" + b.getHeight());
        } catch (Throwable t) {
            System.out.println("== no screenshot: " + t);
        }
    }

    private static void dump(View v, String indent) {
        String id = "";
        try { if (v.getId() > 0) id = " @" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v.getVisibility() != View.VISIBLE) return;
        System.out.println(indent + v.getClass().getSimpleName() + id + text + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
