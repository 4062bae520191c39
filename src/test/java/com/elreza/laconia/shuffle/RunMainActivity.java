/*
 * Plays the host and the user for MainActivity under Robolectric. launch builds the activity and
 * points its native library folder at stubs/, open answers its chooser with a file Uri, and trim
 * presses a trim button and pumps the main looper until the run is done. run chains these for each
 * video in the video property, presses Preview when it is enabled, and calls print after every
 * step to log the buttons, any new toast, the text, the started intents and the output file.
 * MainActivityTest imports these same helpers, so a change to one changes both.
 */
package com.elreza.laconia.shuffle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the host's and the user's part for MainActivity and prints what the screen shows.
 * mvn -q test -Dtest=RunMainActivity -Dvideo=/abs/clip.mp4[,/abs/other.mp4] -Dbutton=forward|shuffle|reverse
 * The tests reuse its steps.
 */
@RunWith(RobolectricTestRunner.class)
public class RunMainActivity {
    /**
     * Open, Forward, Shuffle, Reverse, Preview: assertButtons and print rely on this order.
     */
    static final int[] BUTTONS = {R.id.button3, R.id.button7, R.id.button6, R.id.button1, R.id.button2};

    /** Launches MainActivity with the stubs/ folder as the app's native library folder. */
    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The folder is set after setup has run, so only work started later, such as a trim, sees
        // it. The relative path resolves against the working directory.
        activity.getApplicationInfo().nativeLibraryDir = new File("stubs").getAbsolutePath();
        return activity;
    }

    /** Clicks Open and answers the chooser with the video's file Uri. */
    static void open(MainActivity activity, File video) {
        activity.findViewById(R.id.button3).performClick();
        // If the click started nothing, the result is null and reading .intent throws.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    /** Clicks the button and returns the threads that the click started. */
    static Set<Thread> press(MainActivity activity, int buttonId) {
        // Snapshots the live threads before and after the click; the new ones are taken to be the
        // click's workers. A thread that starts and ends between the two snapshots is not caught.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        activity.findViewById(buttonId).performClick();
        Set<Thread> workers = new HashSet<>(Thread.getAllStackTraces().keySet());
        workers.removeAll(before);
        return workers;
    }

    /** Clicks the button and idles the main looper until the bar reaches 100 and the worker has ended. */
    static void trim(MainActivity activity, int buttonId) throws InterruptedException {
        Set<Thread> workers = press(activity, buttonId);
        ProgressBar bar = activity.findViewById(R.id.progressBar2);
        // Both conditions are needed: the bar can reach 100 while a worker still runs, and a
        // worker can end with updates still queued on the looper.
        while (bar.getProgress() < 100 || workers.stream().anyMatch(Thread::isAlive)) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the workers time to post more updates between passes.
            Thread.sleep(50);
        }
    }

    static File output(File video) {
        // For /dir/clip.mp4 this gives /dir/trimmed_clip.mp4.mp4.
        return new File(video.getParent(), "trimmed_" + video.getName() + ".mp4");
    }

    /**
     * The number of toasts already reported, so print shows each toast once. It is static, so it
     * carries over between calls within one JVM.
     */
    private static int toastsPrinted;

    static void print(MainActivity activity, String step, File video) {
        System.out.println("== " + step);
        for (int id : BUTTONS) {
            Button button = activity.findViewById(id);
            System.out.println("  " + button.getText() + (button.isEnabled() ? ": enabled" : ": disabled"));
        }
        if (ShadowToast.shownToastCount() > toastsPrinted) {
            toastsPrinted = ShadowToast.shownToastCount();
            System.out.println("  latest toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("  textView01: " + ((TextView) activity.findViewById(R.id.textView01)).getText());
        Intent started;
        // Draining the started-activity queue prints each intent once.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("  started: " + started.getAction() + " " + started.getData() + " " + started.getType());
        }
        File out = output(video);
        System.out.println("  output: " + out + (out.exists() ? " (" + out.length() + " bytes)" : " (absent)"));
    }

    @Test
    public void run() throws Exception {
        String name = System.getProperty("button", "shuffle");
        // Any name other than forward or reverse, the default included, presses Shuffle (button6).
        int buttonId = name.equals("forward") ? R.id.button7 : name.equals("reverse") ? R.id.button1 : R.id.button6;
        MainActivity activity = launch();
        // The video property is required: without it getProperty returns null and split throws.
        String[] videos = System.getProperty("video").split(",");
        print(activity, "launched", new File(videos[0]).getAbsoluteFile());
        for (String path : videos) {
            File video = new File(path).getAbsoluteFile();
            open(activity, video);
            print(activity, "opened " + video, video);
            Button button = activity.findViewById(buttonId);
            if (!button.isEnabled()) {
                System.out.println("== " + button.getText() + " is disabled: not pressed");
                continue;
            }
            trim(activity, buttonId);
            print(activity, "trimmed with " + button.getText(), video);
            // Preview is pressed only when the trim left it enabled, which happens after an output
            // has been written.
            if (activity.findViewById(R.id.button2).isEnabled()) {
                activity.findViewById(R.id.button2).performClick();
                print(activity, "preview", video);
            }
        }
    }
}
