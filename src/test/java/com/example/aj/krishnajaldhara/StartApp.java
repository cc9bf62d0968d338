package com.example.aj.krishnajaldhara;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Not a test but the README's start: builds the real MainActivity under Robolectric and prints
 * what its screen shows. Surefire runs it only when asked by name (-Dtest=StartApp).
 */
@RunWith(AppTest.Runner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + a.getTitle() + " ==");
        print(a.findViewById(android.R.id.content));
    }

    static void print(View v) {
        if (v instanceof Button) {
            System.out.println("[ " + ((Button) v).getText() + " ]");
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            System.out.println(t.getHint() + ": " + t.getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
