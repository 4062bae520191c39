/*
 * Drives MainActivity under Robolectric against real clips that ffmpeg builds in a temporary
 * folder. It checks which buttons are enabled, the progress steps, the trimmed output and the
 * signal lists the activity fills. clip makes a tone that is loud for 1.2 s of every 2 s, so a
 * clip of n seconds has a known set of loud parts, and copy and seconds re-encode and measure
 * files through ffmpeg and ffprobe on the PATH. Most tests call RunMainActivity's launch, open and
 * trim in that order, since trim needs an opened video and open needs a launched activity. scan
 * skips the audio altogether and feeds signalDefinition hand-made rows, to test the signal search
 * on its own.
 */
package com.elreza.laconia.shuffle;

import static com.elreza.laconia.shuffle.RunMainActivity.launch;
import static com.elreza.laconia.shuffle.RunMainActivity.open;
import static com.elreza.laconia.shuffle.RunMainActivity.output;
import static com.elreza.laconia.shuffle.RunMainActivity.trim;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a fresh folder before each test and deletes it after, so clips and outputs from
     * one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A clip of the given length whose sound is loud for the first 1.2 s of every 2 s. */
    private File clip(String name, int seconds) throws Exception {
        File clip = new File(folder.getRoot(), name);
        // Two lavfi inputs: a 30 fps test pattern, and a 440 Hz sine times lt(mod(t,2),1.2), which
        // is 1 while t mod 2 is under 1.2 and 0 otherwise. The commas are escaped with \\, because
        // the filter syntax would split on them, and -shortest ends the file with the shorter
        // stream.
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=30",
                "-f", "lavfi", "-i", "aevalsrc=0.5*sin(2*PI*440*t)*lt(mod(t\\,2)\\,1.2):s=44100:d=" + seconds,
                "-c:v", "libx264", "-c:a", "aac", "-shortest", clip.getPath()).inheritIO().start();
        // A non-zero exit fails the test here, rather than later on a broken clip.
        assertEquals(0, process.waitFor());
        return clip;
    }

    /** A copy of the video with the same picture, made with the given ffmpeg options for its sound. */
    private File copy(File video, String name, String... options) throws Exception {
        // -c:v copy keeps the picture stream as it is, so only the options passed in change the
        // sound. No -y is given, so the name must not already exist in the folder.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-i", video.getPath(), "-c:v", "copy"));
        command.addAll(Arrays.asList(options));
        command.add(new File(folder.getRoot(), name).getPath());
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return new File(folder.getRoot(), name);
    }

    private static double seconds(File video) throws Exception {
        // csv=p=0 prints only the duration number, for example 8.000000 for an 8 s clip, so the
        // whole output parses as a double.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", video.getPath()).start();
        // The output is read before waitFor, so the pipe is drained before the process is awaited.
        String text = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return Double.parseDouble(text);
    }

    private static boolean enabled(Activity activity, int id) {
        return activity.findViewById(id).isEnabled();
    }

    /** Buttons in the order Open, Forward, Shuffle, Reverse, Preview. */
    private static void assertButtons(Activity activity, boolean... expected) {
        // BUTTONS fixes the order, so the expected booleans line up with Open, Forward, Shuffle,
        // Reverse and Preview.
        boolean[] actual = new boolean[RunMainActivity.BUTTONS.length];
        for (int i = 0; i < actual.length; i++) {
            actual[i] = enabled(activity, RunMainActivity.BUTTONS[i]);
        }
        // Comparing the string forms shows all five states in a failure message, not just the
        // first mismatch.
        assertEquals(Arrays.toString(expected), Arrays.toString(actual));
    }

    /** Trims the clip with the button; the output is shorter than the clip and as long as the parts found. */
    private MainActivity assertTrims(int buttonId) throws Exception {
        // At a 2 s period, an 8 s clip has loud stretches starting at 0, 2, 4 and 6 s, each 1.2 s
        // long: four parts and about 4.8 s in all, which clears the found > 3 check.
        File video = clip("clip.mp4", 8);
        MainActivity activity = launch();
        open(activity, video);
        assertTrue(enabled(activity, buttonId));
        trim(activity, buttonId);
        // found is the sum of the detected part lengths, and the output's ffprobe duration must
        // match it within 0.3 s.
        double found = activity.durationSignalList.stream().mapToDouble(Double::doubleValue).sum();
        assertEquals(4, activity.signalNumberList.size());
        assertTrue(found > 3);
        assertEquals(found, seconds(output(video)), 0.3);
        return activity;
    }

    @Test
    public void launchShowsOpenOnlyAndTheAdBanner() {
        // setup() takes the activity through create, start and resume until it is visible, as a
        // user first sees it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertButtons(activity, true, false, false, false, false);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar2)).getMax());
        // Alpha 0 hides the progressBar3 spinner; during a run it is 1.
        assertEquals(0f, activity.findViewById(R.id.progressBar3).getAlpha(), 0);
        LinearLayout layout = activity.findViewById(R.id.linearLayout);
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
        // Runs the lifecycle on past a second pause and resume and ends in destroy; the test fails
        // if any of these throws.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void openAsksTheChooserAndEnablesTheTrims() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.button3).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1234, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent content = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());

        // A cancelled result must leave only Open enabled, and so must a content Uri whose local
        // path cannot be resolved.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertButtons(activity, true, false, false, false, false);
        Intent noLocalFile = new Intent().setData(Uri.parse("content://media/external/video/1"));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, noLocalFile);
        assertButtons(activity, true, false, false, false, false);

        // The file need not exist. Opening toasts its name, turns Open off and enables the three
        // trims.
        open(activity, new File(folder.getRoot(), "talk.mp4"));
        assertEquals("talk.mp4", ShadowToast.getTextOfLatestToast());
        assertButtons(activity, false, true, true, true, false);
    }

    @Test
    public void forwardKeepsTheLoudPartsInTimeOrder() throws Exception {
        // button7 is Forward, the second entry in BUTTONS.
        assertTrims(R.id.button7);
    }

    @Test
    public void shuffleJoinsTheLoudParts() throws Exception {
        // button6 is Shuffle.
        assertTrims(R.id.button6);
    }

    @Test
    public void reverseJoinsTheLoudParts() throws Exception {
        // button1 is Reverse.
        assertTrims(R.id.button1);
    }

    @Test
    public void progressRunsToTheResultMessage() throws Exception {
        File video = clip("clip.mp4", 4);
        MainActivity activity = launch();
        open(activity, video);
        // Runs what open posted before the press, so the tasks drained below come only from the
        // trim.
        shadowOf(Looper.getMainLooper()).idle();
        // Joining the workers first leaves every progress update queued on the main looper. Each
        // update can then run one at a time and have its value recorded.
        for (Thread worker : RunMainActivity.press(activity, R.id.button6)) {
            worker.join();
        }
        ProgressBar bar = activity.findViewById(R.id.progressBar2);
        ProgressBar spinner = activity.findViewById(R.id.progressBar3);
        List<Integer> seen = new ArrayList<>();
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            // A value is recorded only when it changes, so repeated posts of the same progress
            // count once.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != bar.getProgress()) {
                seen.add(bar.getProgress());
            }
            // While the bar is at 0 the run is underway: the spinner shows and every button is
            // off.
            if (bar.getProgress() == 0) {
                assertEquals(1f, spinner.getAlpha(), 0);
                assertButtons(activity, false, false, false, false, false);
            }
        }
        // These are the exact steps one shuffle run posts, from 0 to 100; adding or removing a
        // step in the activity changes this list.
        assertEquals(Arrays.asList(0, 5, 10, 50, 60, 70, 75, 85, 90, 95, 98, 100), seen);
        assertEquals(0f, spinner.getAlpha(), 0);
        // output names the result trimmed_clip.mp4.mp4: the original name, extension included,
        // with another .mp4 after it.
        String message = "File trimmed to trimmed_clip.mp4.mp4";
        assertEquals(message, ((TextView) activity.findViewById(R.id.textView01)).getText().toString());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(output(video).exists());
        // tempFolder sits beside the video and must be gone once the run ends.
        assertFalse(new File(folder.getRoot(), activity.tempFolder).exists());
        // After a run, Open and Preview are on and the trims stay off until another video is
        // opened.
        assertButtons(activity, true, false, false, false, true);
    }

    @Test
    public void anEncoderWritingMuchDoesNotStallTheRun() throws Exception {
        MainActivity activity = launch();
        // The file is named libffmpeg1.2.so and put in nativeLibraryDir. The script writes
        // 1,000,000 zero bytes to its error stream, and preConvert has to consume that stream or
        // the process blocks on a full pipe and never exits.
        File encoder = folder.newFile("libffmpeg1.2.so");
        Files.writeString(encoder.toPath(), "#!/bin/sh\nhead -c 1000000 /dev/zero >&2\n");
        assertTrue(encoder.setExecutable(true));
        activity.getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        Thread run = new Thread(() -> {
            try {
                activity.preConvert();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Making the thread a daemon keeps a hung run from holding the JVM open; the 20 s join
        // then fails the test instead of blocking it.
        run.setDaemon(true);
        run.start();
        run.join(20000);
        assertFalse(run.isAlive());
    }

    @Test
    public void previewOpensTheResultAsVideo() throws Exception {
        MainActivity activity = assertTrims(R.id.button1);
        // Drops the chooser intent that open started, so the next started activity is the one from
        // Preview.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.button2).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The preview Uri must be the file Uri of output, the same trimmed_ name derived for
        // clip.mp4.
        assertEquals(Uri.fromFile(output(new File(folder.getRoot(), "clip.mp4"))), view.getData());
        assertButtons(activity, true, false, false, false, true);
    }

    @Test
    public void aSecondVideoIsCutFromItsOwnSignalsAlone() throws Exception {
        // The 12 s clip fills the lists with six parts first. The counts of 2 checked below show
        // that the second video's run replaced them and did not append to them.
        File first = clip("first.mp4", 12);
        File second = clip("second.mp4", 4);
        MainActivity activity = launch();
        open(activity, first);
        trim(activity, R.id.button6);
        open(activity, second);
        trim(activity, R.id.button6);
        assertEquals(2, activity.signalNumberList.size());
        assertEquals(2, activity.startSignalList.size());
        // Two 1.2 s parts give about 2.4 s, while the first clip's six parts would be far longer.
        assertTrue(seconds(output(second)) < 3);
        // One copy has no audio stream (-an) and one has its audio at zero volume. Both must give
        // the "File not trimmed" toast, no output and only Open enabled.
        for (File noSignal : new File[] {copy(second, "mute.mp4", "-an"), copy(second, "silent.mp4", "-af", "volume=0")}) {
            open(activity, noSignal);
            trim(activity, R.id.button6);
            assertEquals("File not trimmed", ShadowToast.getTextOfLatestToast());
            assertFalse(output(noSignal).exists());
            assertButtons(activity, true, false, false, false, false);
        }
    }

    /**
     * Scans data shaped as datToString and normalizeArray leave it: 1000 rows a second, squared volume,
     * 400 rows a cluster.
     */
    private static MainActivity scan(boolean... loudClusters) throws Exception {
        MainActivity activity = launch();
        // With freq 1000 and one row per millisecond, each 400-row cluster spans 0.4 s.
        activity.freq = 1000;
        activity.floatarray = new Float[loudClusters.length * 400][];
        for (int i = 0; i < activity.floatarray.length; i++) {
            // Each row is time, squared volume and 0; 0.25 is 0.5 squared, 0.5 being the sine's
            // amplitude in clip.
            activity.floatarray[i] = new Float[] {i / 1000f, loudClusters[i / 400] ? 0.25f : 0f, 0f};
        }
        // signalDefinition reads floatarray and fills startSignalList, durationSignalList and
        // signalNumberList.
        activity.signalDefinition();
        return activity;
    }

    @Test
    public void aStretchLoudFromTheFirstSecondStartsAtZero() throws Exception {
        // With 0.4 s clusters, the loud stretches are 0–1.2 s and 2.0–3.2 s. So the first start is
        // 0.0 and the first length is 3 × 0.4 = 1.2 s.
        MainActivity activity = scan(true, true, true, false, false, true, true, true, false, false);
        assertEquals(Arrays.asList(0.0, 2.0), activity.startSignalList);
        assertEquals(1.2, activity.durationSignalList.get(0), 0.01);
    }

    @Test
    public void everyPartGetsItsOwnNumber() throws Exception {
        // 1501 clusters repeating loud, loud, quiet make 500 two-cluster parts. The last cluster,
        // index 1500, is loud on its own and must not become a 501st part.
        boolean[] clusters = new boolean[1501];
        for (int i = 0; i < clusters.length; i++) {
            clusters[i] = i % 3 != 2;
        }
        MainActivity activity = scan(clusters);
        assertEquals(500, activity.signalNumberList.size());
        assertEquals(500, activity.signalNumberList.stream().distinct().count());
    }

    @Test
    public void aSignalNeedsItsOwnLoudClustersAndMayEndInTheLastCluster() throws Exception {
        // The lone loud fourth cluster makes no signal, so only the two-cluster stretch at 0.0 is
        // found.
        assertEquals(Arrays.asList(0.0), scan(true, true, false, true, false, false).startSignalList);
        // Loud clusters 1 and 2 give a start of 0.4 s and a length of 2 × 0.4 = 0.8 s.
        MainActivity activity = scan(false, true, true, false);
        assertEquals(1, activity.startSignalList.size());
        assertEquals(0.4, activity.startSignalList.get(0), 0.01);
        assertEquals(0.8, activity.durationSignalList.get(0), 0.01);
    }

    private static List<String> concatList(MainActivity activity) throws Exception {
        List<String> parts = new ArrayList<>();
        for (String line : Files.readAllLines(new File(activity.origFolder + "/" + activity.tempFolder, "input.txt").toPath())) {
            // Each line of input.txt ends in part<number>.mp4 and a closing quote; the regex keeps
            // only the number, so a line naming part30.mp4 yields 30.
            parts.add(line.replaceAll(".*/part(\\d+)\\.mp4'", "$1"));
        }
        return parts;
    }

    @Test
    public void concatListsFollowTheStyle() throws Exception {
        MainActivity activity = launch();
        activity.origFolder = folder.getRoot().getPath();
        activity.origFileName = "clip.mp4";
        activity.tempFolder = folder.newFolder("temp").getName();
        // With the numbers out of order, the three styles can be told apart. Each call rewrites
        // input.txt: concat keeps list order, concatReverce reverses it, and concatShuffle must
        // give 10, 20, 30 here.
        activity.signalNumberList.addAll(Arrays.asList(30, 10, 20));
        activity.concat();
        assertEquals(Arrays.asList("30", "10", "20"), concatList(activity));
        activity.concatReverce();
        assertEquals(Arrays.asList("20", "10", "30"), concatList(activity));
        activity.concatShuffle();
        assertEquals(Arrays.asList("10", "20", "30"), concatList(activity));
    }
}
