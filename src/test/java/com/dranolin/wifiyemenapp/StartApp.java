package com.dranolin.wifiyemenapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.router.RouterStandIn;

/**
 * The README's start command: the server stand-in runs with its seed data, the app starts from its
 * launcher, goes on to the home screen (a network owner's router settings point at the router
 * stand-in), saves a picture of it and prints the texts it shows.
 * Sign in with -Dphone=... -Dpass=... (seed accounts are listed in the README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        ActivityAnwarWelcome welcome = Robolectric.buildActivity(ActivityAnwarWelcome.class).setup().get();
        click(welcome, R.id.btn_skip);
        main = opened(welcome, MainActivity.class);
        RouterStandIn router = RouterStandIn.start(0, "admin", "admin");
        if (System.getProperty("phone") != null) {
            login(System.getProperty("phone"), System.getProperty("pass"));
            main.onStart();
            if (MainActivity.permissions.isPer7()) {
                // a network owner's router: the stand-in, set on the app's own router settings screen
                click(main, R.id.imgMikrotikSetting);
                ActivityAnAppMikrotik settings = opened(main, ActivityAnAppMikrotik.class);
                type(settings, R.id.eTxtIP, "127.0.0.1");
                type(settings, R.id.eTxtPort, String.valueOf(router.port()));
                type(settings, R.id.eTxtUserName, "admin");
                type(settings, R.id.eTxtPass, "admin");
                type(settings, R.id.eTxtUserManagerName, "admin");
                click(settings, R.id.btnSave);
                waitFor(settings::isFinishing);
                System.out.println("Router stand-in on 127.0.0.1:" + router.port() + " saved in the router settings");
            }
        }
        waitFor(() -> MainActivity.DoneGetNews);
        View root = main.getWindow().getDecorView();
        // tall enough for every tile of the home screen's scrolling column
        View tiles = (View) main.findViewById(R.id.txtTitle).getParent();
        int height = 800;
        for (int pass = 0; pass < 2; pass++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, height);
            height += Math.max(0, tiles.getHeight() - ((View) tiles.getParent()).getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(480, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath() + "; it shows:");
        print(root);
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
