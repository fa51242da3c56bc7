/*
 * Checks RecentEmojisManager's order, deduplication and saving. Each push puts an emoji at the
 * front, and a repeat moves the existing entry forward instead of adding a copy. saveRecents
 * stores the list, so an instance for another application context loads the saved order without
 * later pushes.
 */
package emoji;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecentEmojisManagerTest {

    @Test
    public void newestFirstWithoutDuplicatesAndTheSavedListLoadsInANewProcess() {
        Application app = RuntimeEnvironment.getApplication();
        RecentEmojisManager recents = RecentEmojisManager.getInstance(app);
        EmojiUtils smile = EmojiUtils.fromCodePoint(0x1F600);
        EmojiUtils burger = EmojiUtils.fromCodePoint(0x1F354);
        EmojiUtils cat = EmojiUtils.fromCodePoint(0x1F431);
        recents.push(smile);
        recents.push(burger);
        recents.push(cat);
        // A new EmojiUtils for the burger still counts as a repeat, so equality decides: pushing
        // smile, burger, cat, burger gives burger, cat, smile.
        recents.push(EmojiUtils.fromCodePoint(0x1F354));
        assertEquals(Arrays.asList(burger, cat, smile), recents);
        recents.saveRecents();
        recents.push(smile); // not saved

        // Another process: a new application context over the same preferences.
        Context process = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        assertEquals(Arrays.asList(burger, cat, smile), RecentEmojisManager.getInstance(process));
    }
}
