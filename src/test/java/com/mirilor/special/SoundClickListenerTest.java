/*
 * Checks which SoundActionListener callback SoundClickListener calls for a clicked row view,
 * judged only by the view's tags. These are the sound under R.id.VIEW or R.id.ACTiON, the PLAY and
 * SET_SOUND values, and the row index under R.id.IDX. click builds one tagged view and returns the
 * first recorded call, or "none". tearDown clears the static listener so it cannot carry over into
 * other tests.
 */
package com.mirilor.special;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.mirilor.objects.SoundInfo;
import com.mirilor.parallaxlw.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which row view does what, by the tags SoundListAdapter puts on it. */
@RunWith(RobolectricTestRunner.class)
public class SoundClickListenerTest {
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        SoundListAdapter.setSoundActionListener(null);
    }

    private String click(SoundInfo.Status status, int soundTag, Object play, Object set) {
        // Only the status and the tags vary between cases; the other sound fields stay fixed.
        SoundInfo sound = new SoundInfo(1, "Beep", "beep.wav", "", "", true, false, 0, 0);
        sound.status = status;
        View view = new View(RuntimeEnvironment.getApplication());
        view.setTag(R.id.IDX, 4);
        view.setTag(soundTag, sound);
        view.setTag(R.id.PLAY, play);
        view.setTag(R.id.SET_SOUND, set);
        calls.clear();
        // The listener is built with null, so the click paths checked here need nothing from that
        // argument.
        new SoundClickListener(null).onClick(view);
        // Only the first recorded call counts; "none" means no callback ran.
        return calls.isEmpty() ? "none" : calls.get(0);
    }

    @Test
    public void tagsChooseTheAction() {
        SoundListAdapter.setSoundActionListener(new SoundListAdapter.SoundActionListener() {
            public void onSetSound(SoundInfo s, int i) { calls.add("set" + i); }
            public void onRemoveSound(SoundInfo s, int i) { calls.add("remove" + i); }
            public void onPlaySound(SoundInfo s, int i) { calls.add("play" + i); }
        });
        SoundInfo.Status in = SoundInfo.Status.INSTALLED, out = SoundInfo.Status.MISSING;
        // The 4 in each expected call is the row index from the IDX tag.
        assertEquals("play4", click(in, R.id.VIEW, true, true));      // PLAY wins over SET_SOUND
        assertEquals("set4", click(in, R.id.VIEW, null, true));
        assertEquals("remove4", click(in, R.id.ACTiON, null, null));  // action button of an installed sound
        assertEquals("play4", click(out, R.id.ACTiON, null, null));   // ... of a missing one downloads it
        assertEquals("none", click(in, R.id.VIEW, null, null));

        SoundListAdapter.setSoundActionListener(null); // screen paused
        // With no listener, even a view tagged to play records nothing.
        assertEquals("none", click(out, R.id.VIEW, true, null));
    }
}
