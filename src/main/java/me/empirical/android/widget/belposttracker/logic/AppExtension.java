/*
 * Static setup that runs once when AppExtension is initialized: it installs PostTracker as
 * App.logic and gives FieldValidator two tracking-code patterns, either two letters, nine digits
 * and two letters, or fourteen digits.
 */
package me.empirical.android.widget.belposttracker.logic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.utils.FieldValidator;

public class AppExtension extends App {
    private static List<String> TRACKING_PATTERNS = new ArrayList<>(Arrays.asList(
            "[A-Za-z]{2}\\d{9}[A-Za-z]{2}",
            "\\d{14}"
    ));

    static {
        logic = new PostTracker();
        FieldValidator.patterns = TRACKING_PATTERNS;
    }
}
