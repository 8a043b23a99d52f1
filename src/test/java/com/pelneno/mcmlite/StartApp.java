package com.pelneno.mcmlite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as its launcher would, with the backend stand-in, under Robolectric; prints the
 * visible texts of each screen it reaches and saves a PNG of the last one (target/screen.png, or
 * -Dscreenshot=...). -Dsteps="..." runs a user's steps, separated by ';':
 * type ID=TEXT, click ID-OR-TEXT, select ID=ITEM-TEXT, back [N], wait TEXT, web LINK-TEXT-OR-URL,
 * allow PERMISSION (e.g. android.permission.CAMERA), pick FILE (answers the last picker), shared
 * (prints what was last sent to another app), url ID (a web view's address), scroll LIST-ID (to its end),
 * tap ID-OR-TEXT (its clickable self or parent, e.g. a tab), longclick ID-OR-TEXT, clickin ROW-TEXT=ID-OR-TEXT
 * (inside the list row showing ROW-TEXT), suggest ID=TEXT (types, then taps the first suggestion), pull ID
 * (a swipe-to-refresh layout), restart (launches the app again; what it stored stays).
 * Run through the README's start command; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver app = AppDriver.launch(true).settle(2500);
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            String verb = step.split(" ", 2)[0];
            String arg = step.substring(verb.length()).trim();
            String[] pair = arg.split("=", 2);
            switch (verb) {
                case "type": app.type(pair[0], pair[1]); break;
                case "click": app.click(arg); break;
                case "select": app.select(pair[0], pair[1]); break;
                case "back": app.back(arg.isEmpty() ? 1 : Integer.parseInt(arg)); break;
                case "wait": app.waitForText(arg); break;
                case "web": app.web(arg); break;
                case "shared": System.out.print(new String(app.shared(), java.nio.charset.StandardCharsets.ISO_8859_1)); break;
                case "url": System.out.println("url " + arg + ": " + app.loadedUrl(arg)); break; // a web view's address
                case "allow": app.allow(arg); break;
                case "pick": app.pick(new File(arg)); break;
                case "scroll": app.scroll(arg); break;
                case "tap": app.tap(arg); break;
                case "longclick": app.longClick(arg); break;
                case "clickin": app.clickIn(pair[0], pair[1]); break;
                case "suggest": app.suggest(pair[0], pair[1]); break;
                case "pull": app.pull(arg); break;
                case "restart": app = AppDriver.launch(true); break;
                default: throw new IllegalArgumentException("Unknown step: " + step);
            }
            app.settle(2500);
        }
        if (app.current() == null) {
            System.out.println("(the app has closed)");
            return;
        }
        File png = new File(System.getProperty("screenshot", "target/screen.png"));
        app.screenshot(png);
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
