/*
 * Boots the app under Robolectric, then reads one command a line from standard input and drives
 * the phone or a device with it. main runs the single test method through JUnitCore and turns the
 * result into the exit code. run launches the app and prints a first screen. It skips blank and #
 * lines and stops at quit or at end of input. It catches each Throwable a command throws, so one
 * bad line only prints a message. Verbs the switch doesn't know go to Devices. Apart from type,
 * wait and unknown verbs, each command ends by printing the screen.
 */
package com.velmenia.mobile.host;

import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start: boots the app under Robolectric at its LAUNCHER activity, as a phone would, then
 * serves as the phone's screen, touch, keys and devices. Commands, one a line, on standard input
 * (README lists them). Run by `mvn -Pstart` (see README); surefire leaves it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppHost {

    /**
     * Exit status 0 only when the run test passed; a failing command is caught inside run and does
     * not fail it.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    private final Phone phone = new Phone();
    private final Devices devices = new Devices(phone);
    /**
     * Counts the pictures written, so each shot gets the next file name, starting at
     * screen-001.png.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        phone.launch();
        phone.waitMs(300);
        shot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        System.out.print("> ");
        System.out.flush();
        // readLine gives null at end of input, which ends the session just as quit does.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                System.out.print("> ");
                System.out.flush();
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            try {
                command(line);
            } catch (Throwable e) {
                System.out.println("[host] " + e.getClass().getSimpleName() + ": " + e.getMessage());
            }
            System.out.print("> ");
            System.out.flush();
        }
    }

    private void command(String line) throws Exception {
        // At most three parts: verb, first word, and the rest left unsplit. For example, "swipe
        // delete Pump P-02" gives verb swipe, arg delete, rest "Pump P-02".
        String[] words = line.split("\\s+", 3);
        String verb = words[0];
        String arg = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        switch (verb) {
            case "tap":
                // a text may have spaces: all of the rest of the line
                phone.tap(line.substring(verb.length()).trim());
                phone.waitMs(200);
                shot();
                break;
            case "swipe":
                // swipe ACTION TEXT: the row showing TEXT, swiped open, its action ACTION tapped
                phone.swipeAction(rest, arg);
                phone.waitMs(200);
                shot();
                break;
            case "draw":
                phone.draw(arg);
                phone.waitMs(200);
                shot();
                break;
            case "scroll":
                phone.scroll(arg);
                phone.waitMs(200);
                shot();
                break;
            case "pull":
                phone.pull(arg);
                phone.waitMs(200);
                shot();
                break;
            case "type": {
                // type ID TEXT, or type "LABEL" TEXT: a field by its label or hint, spaces included
                java.util.regex.Matcher quoted = java.util.regex.Pattern.compile("type\\s+\"([^\"]*)\"\\s*(.*)").matcher(line);
                if (quoted.matches()) {
                    phone.type(quoted.group(1), quoted.group(2));
                } else {
                    phone.type(arg, rest);
                }
                break;
            }
            case "done":
                phone.imeAction(arg, EditorInfo.IME_ACTION_DONE);
                phone.waitMs(200);
                shot();
                break;
            case "back":
                phone.back();
                phone.waitMs(200);
                shot();
                break;
            case "rotate":
                phone.rotate();
                phone.waitMs(200);
                shot();
                break;
            case "menu":
                // substring(5) drops "menu" and the space after it, so "menu form_save" gives
                // "form_save".
                phone.menu(line.substring(5).trim());
                phone.waitMs(200);
                shot();
                break;
            case "wait":
                // With no argument it waits 1000 ms. A non-number throws NumberFormatException,
                // which run reports.
                phone.waitMs(arg.isEmpty() ? 1000 : Long.parseLong(arg));
                break;
            case "shot":
                shot();
                break;
            default:
                // Devices gets everything after the verb as a single string and answers false for
                // a verb it does not know; nothing is then printed but the message.
                if (!devices.command(verb, line.substring(verb.length()).trim())) {
                    System.out.println("[host] unknown command: " + verb);
                    return;
                }
                // Device events get a longer 300 ms wait than touches before the screen is
                // printed.
                phone.waitMs(300);
                shot();
        }
    }

    private void shot() {
        // Each toast is printed once, then cleared, so the next shot lists only new ones.
        for (String toast : phone.toasts()) {
            System.out.println("[toast] " + toast);
        }
        phone.toasts().clear();
        System.out.print(phone.screen());
        File dir = new File("target/screens");
        dir.mkdirs();
        // %03d pads the counter, so the seventh shot is written to screen-007.png.
        File png = new File(dir, String.format("screen-%03d.png", ++shots));
        // The path is printed only when png reports that a picture was written.
        if (phone.png(png)) {
            System.out.println("[host] picture: " + png.getPath());
        }
        System.out.flush();
    }
}
