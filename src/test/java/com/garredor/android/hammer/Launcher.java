package com.garredor.android.hammer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garredor.android.hammer.rest.models.SelectedCategory;

import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: launches MainActivity as a device would, lets
 * it settle and prints the text that the screen shows. -Dselect=A,B stands for categories that
 * the user chose in an earlier run. Run it with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws InterruptedException {
        for (String category : System.getProperty("select", "").split(",")) {
            if (!category.isEmpty()) {
                SelectedCategory selected = new SelectedCategory();
                selected.setCategory(category);
                selected.save();
            }
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        System.out.println("---- screen ----");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), view instanceof TwoWayView ? indent + "  " : indent);
            }
        }
    }
}
