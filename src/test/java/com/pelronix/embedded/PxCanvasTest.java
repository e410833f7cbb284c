package com.pelronix.embedded;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.standin.ShadowPxEmbedNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static com.pelronix.standin.ShadowPxEmbedNative.ClipPop;
import static com.pelronix.standin.ShadowPxEmbedNative.ClipPush;
import static com.pelronix.standin.ShadowPxEmbedNative.Concat;
import static com.pelronix.standin.ShadowPxEmbedNative.FillRect;
import static com.pelronix.standin.ShadowPxEmbedNative.Image;
import static com.pelronix.standin.ShadowPxEmbedNative.Line;
import static com.pelronix.standin.ShadowPxEmbedNative.Record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PxCanvasTest {
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;
    private Activity activity;

    @Before
    public void setUp() {
        ShadowPxEmbedNative.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PxEmbedMgr.StartUp(activity, 20);
    }

    @After
    public void tearDown() {
        PxEmbedMgr.ShutDown();
    }

    private PxView AddView() {
        PxView view = new PxView(activity);
        view.InitPxView(true, false);
        activity.addContentView(view, new FrameLayout.LayoutParams(100, 50));
        shadowOf(getMainLooper()).idle();
        return view;
    }

    private static Bitmap Draw(PxView view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void onePacketDrawsEachViewItsOwnItems() throws Exception {
        PxView first = AddView();
        PxView second = AddView();
        byte[] packet = Concat(
                Record(first.GetPxViewId(), Concat(ClipPush(0, 0, 20, 20), FillRect(0, 0, 50, 50, RED), ClipPop(), Line(4, GREEN, 0, 40, 100, 40))),
                Record(99, FillRect(0, 0, 50, 50, GREEN)),
                Record(second.GetPxViewId(), FillRect(0, 0, 50, 50, BLUE)));
        PxEmbedNative.CallJavaMgrViewPaintData(packet, packet.length);

        Bitmap drawn = Draw(first);
        assertEquals(RED, drawn.getPixel(10, 10));
        assertEquals(0, drawn.getPixel(30, 30));
        assertEquals(GREEN, drawn.getPixel(60, 40));
        assertEquals(BLUE, Draw(second).getPixel(10, 10));
    }

    @Test
    public void fontsAndImagesAreMadeForTheCore() throws Exception {
        PxView pxView = AddView();
        int view = pxView.GetPxViewId();
        int font = PxEmbedNative.CallJavaViewResCreateFont(view, "serif", 20, 700, 0, 0);
        assertTrue(font > 0);
        assertTrue(PxEmbedNative.CallJavaViewResTextWidth(view, font, "abc") > PxEmbedNative.CallJavaViewResTextWidth(view, font, "a"));
        assertTrue(PxEmbedNative.CallJavaViewResGetFontInfo(view, font, 0) > 0);
        assertTrue(PxEmbedNative.CallJavaViewResDeleteFont(view, font));
        assertFalse(PxEmbedNative.CallJavaViewResDeleteFont(view, font));

        int image = PxEmbedNative.CallJavaViewResCreateImage(view, "generated-by-core");
        assertFalse(PxEmbedNative.CallJavaViewResIsExternalImage(view, image));
        // two pixels, red then blue, as b g r a
        byte[] pixels = {0, 0, (byte) 255, (byte) 255, (byte) 255, 0, 0, (byte) 255};
        assertTrue(PxEmbedNative.CallJavaViewResUpdateImageByRawData(view, image, 2, 1, 8, 1, pixels));
        assertEquals(2, PxEmbedNative.CallJavaViewResGetImageSize(view, image, 0));
        ShadowPxEmbedNative.Paint(view, Image(image, new int[]{0, 0, 100, 50}, new int[]{0, 0, 2, 1}));
        Bitmap drawn = Draw(pxView);
        assertEquals(RED, drawn.getPixel(10, 10));
        assertEquals(BLUE, drawn.getPixel(90, 40));

        PxEmbedNative.CallJavaViewResRegisterFont(view, 5, "Missing", "/no/such/font.ttf", "ttf", 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowPxEmbedNative.calls.contains("nativeFontRegister 5 " + view + " false"));
    }

    @Test
    public void anImageFromAFilePathDrawsItsPixels() throws Exception {
        PxView pxView = AddView();
        int view = pxView.GetPxViewId();
        Bitmap png = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        png.setPixel(0, 0, GREEN);
        png.setPixel(1, 0, BLUE);
        File file = new File(activity.getFilesDir(), "two.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        int image = PxEmbedNative.CallJavaViewResCreateImage(view, file.getPath());
        assertTrue(PxEmbedNative.CallJavaViewResIsExternalImage(view, image));
        assertEquals(2, PxEmbedNative.CallJavaViewResGetImageSize(view, image, 0));
        ShadowPxEmbedNative.Paint(view, Image(image, new int[]{0, 0, 100, 50}, new int[]{0, 0, 2, 1}));
        Bitmap drawn = Draw(pxView);
        assertEquals(GREEN, drawn.getPixel(10, 10));
        assertEquals(BLUE, drawn.getPixel(90, 40));
    }
}
