/*
 * Runnable as a single test: it starts from the reset state that WizardTest gives, follows the
 * first intent the launch sends, and dumps that screen as text and as a PNG.
 */
package com.android.LGSetupWizard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: launches SetupHomeInit for the operator in -Doperator (none by default), opens the
 * screen it starts, prints what it shows and saves its picture to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWizard extends WizardTest {

    @Test
    public void start() throws IOException {
        // With -Doperator absent the operator is empty, and TargetInfo.sOperator is empty as well.
        Device.setOperator(System.getProperty("operator", ""));
        Device.launch();
        Activity screen = Device.follow().visible().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View decor = screen.getWindow().getDecorView();
        print(decor);
        // The decor view's laid-out size sets the bitmap's size; a width or height of zero would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons print in brackets and other text views print indented by two spaces; for
            // example, a Next button prints as [Next].
            System.out.println((view instanceof Button ? "[" : "  ")
                    + ((TextView) view).getText() + (view instanceof Button ? "]" : ""));
        }
        if (view instanceof ViewGroup) {
            // Depth-first, in child order, so the lines follow the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
