package examples;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxView;
import com.pelronix.standin.ShadowPxEmbedNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static com.pelronix.standin.ShadowPxEmbedNative.Concat;
import static com.pelronix.standin.ShadowPxEmbedNative.FillRect;
import static com.pelronix.standin.ShadowPxEmbedNative.Image;
import static com.pelronix.standin.ShadowPxEmbedNative.Line;
import static com.pelronix.standin.ShadowPxEmbedNative.Text;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the embedded UI engine in an activity, opens a view on a page, feeds the view one draw
 * packet as the native renderer would, and shows what the view's canvas drew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PelronixExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("StartUp: " + PxEmbedMgr.StartUp(activity, 20) + ", engine version " + PxEmbedMgr.Version());

        PxView view = new PxView(activity);
        view.InitPxView(true, false);
        view.SetPxViewListener(new IPxViewListener() {
            public Boolean OnEventConfirm(String message) { return null; }
            public String OnEventPrompt(String message, String defaultValue) { return null; }
            public void OnEventTransform(EPxTransformType eventType, int xInfo, int yInfo) {}
            public void OnExternalClose() {}
            public void OnExternalOpen(String url, String target, String features, boolean justWebView, IPxExternOpenListener openListener) {}
            public void OnInternalError(int errorCode, String message) {}
            public void OnLoadComplete(String url, int statusCode) { System.out.println("view: loaded " + url + " (" + statusCode + ")"); }
            public void OnMessage(String message) {}
            public void OnSetWindowPass(boolean pass) {}
            public void OnSetWindowPriority(int priority) {}
            public void OnViewDestroy() { System.out.println("view: destroyed"); }
            public void OnViewLoaded(int code, String message) { System.out.println("view: created (" + code + " " + message + ")"); }
        });
        view.LoadUrl("asset://pages/hello.pxml");
        activity.addContentView(view, new FrameLayout.LayoutParams(120, 60));
        shadowOf(getMainLooper()).idle();
        int viewId = view.GetPxViewId();
        System.out.println("view id " + viewId + "; the core was asked: " + ShadowPxEmbedNative.calls);

        Bitmap green = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF00C000);
        File greenPng = new File(activity.getFilesDir(), "green.png");
        try (FileOutputStream out = new FileOutputStream(greenPng)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int image = com.pelronix.embedded.Native.PxEmbedNative.CallJavaViewResCreateImage(viewId, greenPng.getPath());
        System.out.println("image " + image + " made from the file " + greenPng + ": "
                + com.pelronix.embedded.Native.PxEmbedNative.CallJavaViewResGetImageSize(viewId, image, 0) + "x"
                + com.pelronix.embedded.Native.PxEmbedNative.CallJavaViewResGetImageSize(viewId, image, 1));

        System.out.println("draw packet for view " + viewId + ": fill 0,0-120,60 grey; fill 10,10-50,40 red; line 60,50-110,10 blue, 3 wide; text \"Px\" at 70,2 black; the green image at 10,44-50,56");
        ShadowPxEmbedNative.Paint(viewId, Concat(
                FillRect(0, 0, 120, 60, 0xFFDDDDDD),
                FillRect(10, 10, 50, 40, 0xFFFF0000),
                Line(3, 0xFF0000FF, 60, 50, 110, 10),
                Text(PxEmbedNativeFont(viewId), "Px", 70, 2, 110, 30, 0xFF000000),
                Image(image, new int[]{10, 44, 50, 56}, new int[]{0, 0, 1, 1})));

        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        System.out.println("what the view drew (. grey, R red, G green, B blue, # black):");
        for (int y = 2; y < 60; y += 4) {
            StringBuilder row = new StringBuilder();
            for (int x = 1; x < 120; x += 2) {
                int c = bitmap.getPixel(x, y);
                row.append(Color.red(c) > 200 && Color.green(c) < 100 ? 'R' : Color.blue(c) > 200 && Color.red(c) < 100 ? 'B'
                        : Color.green(c) > 150 && Color.red(c) < 100 ? 'G'
                        : Color.red(c) < 100 ? '#' : Color.red(c) > 200 ? '.' : ' ');
            }
            System.out.println(row);
        }
        File png = new File("target/pelronix-example.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved as " + png.getPath());

        ((FrameLayout) view.getParent()).removeView(view);
        shadowOf(getMainLooper()).idle();
        System.out.println("ShutDown: " + PxEmbedMgr.ShutDown());
    }

    /** A font made for the view the way the core asks for one. */
    private static int PxEmbedNativeFont(int viewId) throws Exception {
        return com.pelronix.embedded.Native.PxEmbedNative.CallJavaViewResCreateFont(viewId, "sans-serif", 24, 700, 0, 0);
    }
}
