/*
 * Checks the text screen that the remote screen opens with a leftward swipe, using the PC peer
 * `Pc` on the other end of the socket. Setup builds the `control` activity and lets `pc` accept
 * its connection. It swipes the remote from x 400 to x 50, pauses the remote as Android does when
 * another activity comes to the front, and then builds `tekstovninacin`. Each test then drives the
 * screen's views and reads or writes lines through `pc`. The tests share the static counters in
 * `Povezi` and `control`, so a test that depends on them sets them itself.
 */
package si.selredex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.selredex.R;

import si.selredex.util.Povezi;

/** The text screen, opened by the remote screen's swipe on the same TCP connection. */
@RunWith(RobolectricTestRunner.class)
public class TextScreenTest {

    private Pc pc;
    private ActivityController<control> remoteController;
    private tekstovninacin screen;

    @Before
    public void openFromTheRemote() throws Exception {
        pc = new Pc();
        remoteController = Robolectric.buildActivity(control.class).setup();
        // `pc` exists before the remote is set up and accepts only afterwards, which is the order
        // needed if the remote connects while it is being set up.
        pc.accept();
        Pc.swipe(remoteController.get().findViewById(R.id.parentControl), 400, 50);
        remoteController.pause();
        screen = Robolectric.buildActivity(tekstovninacin.class).setup().get();
    }

    @After
    public void disconnect() throws Exception {
        // Closing the peer after every test keeps one test's connection from reaching the next.
        pc.close();
    }

    private int playIcon() {
        // Robolectric's shadow gives the resource id the background drawable was inflated from, so
        // the icon can be compared with `R.drawable` ids.
        return shadowOf(screen.findViewById(R.id.playpause).getBackground()).getCreatedFromResId();
    }

    @Test
    public void notesFromThePcShowLarge() throws Exception {
        // Only the text before the first ":::" is shown; the 2 and 5 are the slide position and
        // count that `UtilTest` shows `Povezi` parsing.
        pc.send("Speak slowly here:::2:::5");
        TextView text = (TextView) screen.findViewById(R.id.text);
        // The notes arrive through the socket rather than on the test thread, so the test waits
        // for the condition instead of asserting once.
        Pc.waitFor(() -> "Speak slowly here".equals(text.getText().toString()));
    }

    @Test
    public void playPauseSendsStartAndEndAndSwapsItsIcon() throws Exception {
        assertEquals(R.drawable.playblue, playIcon());
        screen.findViewById(R.id.playpause).performClick();
        assertEquals("start", pc.readLine());
        assertEquals(R.drawable.stopblue, playIcon());
        screen.findViewById(R.id.playpause).performClick();
        assertEquals("end", pc.readLine());
        assertEquals(R.drawable.playblue, playIcon());
    }

    @Test
    public void nextAtTheLastSlideBringsBackPlay() throws Exception {
        screen.findViewById(R.id.playpause).performClick();
        assertEquals("start", pc.readLine());
        // These static fields persist between tests, so they are set here, after "start" has been
        // read, to put the screen at a known place in a three-slide show.
        Povezi.SLIDE_SHOW_LEGTH = 3;
        Povezi.CURRENT_SLIDE_INDEX = 2;
        screen.findViewById(R.id.bck).performClick();
        assertEquals("back", pc.readLine());
        screen.findViewById(R.id.nxt).performClick();
        assertEquals("next", pc.readLine());
        assertEquals(2, Povezi.CURRENT_SLIDE_INDEX);
        // With a length of 3 and the index at 2, this next counts as the end of the show: the
        // index drops to 1, the presentation flag clears and the icon reverts to play.
        screen.findViewById(R.id.nxt).performClick();
        assertEquals("next", pc.readLine());
        assertEquals(1, Povezi.CURRENT_SLIDE_INDEX);
        assertFalse(control.isPresentationStarted);
        assertEquals(R.drawable.playblue, playIcon());
    }

    @Test
    public void seekBarChangesTheTextSize() {
        TextView text = (TextView) screen.findViewById(R.id.text);
        float size = text.getTextSize();
        ((SeekBar) screen.findViewById(R.id.seekBar1)).setProgress(10);
        // The size is relative to the starting size, not cumulative: with a start size s, progress
        // 10 gives s + 10, and progress 4 afterwards gives s + 4, not s + 14.
        assertEquals(size + 10, text.getTextSize(), 0.01);
        ((SeekBar) screen.findViewById(R.id.seekBar1)).setProgress(4);
        assertEquals(size + 4, text.getTextSize(), 0.01);
    }

    @Test
    public void swipeRightReturnsToTheRemoteWhichTakesTheConnectionBack() throws Exception {
        // This is the reverse of the setup swipe, moving from x 50 to x 400, which finishes the
        // text screen.
        Pc.swipe(screen.findViewById(R.id.text), 50, 400);
        assertTrue(screen.isFinishing());
        remoteController.resume();
        // Notes sent after the resume appear on the remote, so the remote reads the same socket
        // again once it is back in front.
        pc.send("Back on the remote:::1:::2");
        TextView notes = (TextView) remoteController.get().findViewById(R.id.notes);
        Pc.waitFor(() -> "Back on the remote".equals(notes.getText().toString()));
    }
}
