/*
 * Drives the chapter reader's text to speech through Robolectric's shadow engine. Each test
 * installs, opens Genesis 1 and presses sound or a verse's listen item, then calls started to
 * deliver onInit; only after that does the reader queue text. Assertions read the shadow's spoken
 * text, language and voice, and the rate and pitch kept in the engine's mParams bundle. The tests
 * cover default and stored settings, resuming after reported progress, a new engine after the
 * reader comes back from the next chapter, shutdown on leaving, and the toast on a failed engine
 * or an open search.
 */
package easy.to.read.bible.with.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

import easy.to.read.bible.with.audio.activities.ChapterActivity;

/**
 * The reader reads Genesis 1 or one verse aloud. Robolectric's engine starts only when the
 * test reports its onInit.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {

    /** Presses the reader's sound button; returns the engine it creates. */
    static TextToSpeech pressSound(ListView list) {
        ((ChapterActivity) list.getContext()).findViewById(R.id.sound).performClick();
        // This returns the most recently built engine; if the press builds none, it is the earlier
        // one.
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    static void started(TextToSpeech engine, int status) {
        // The status passed, SUCCESS or ERROR, decides whether the reader queues speech or shows
        // its toast.
        shadowOf(engine).getOnInitListener().onInit(status);
    }

    /** The rate and pitch the engine was set to, in hundredths. */
    static Bundle rateAndPitch(TextToSpeech engine) {
        // mParams is a private field of the framework's TextToSpeech, read by reflection; getField
        // fails if that field is absent.
        return ReflectionHelpers.getField(engine, "mParams");
    }

    @Test
    public void theChapterIsReadWithTheDefaultSettings() throws Exception {
        VerseActionsTest.install();
        ListView list = VerseActionsTest.openGenesis1();
        TextToSpeech engine = pressSound(list);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is shown from the press until the engine reports its start.
        assertTrue(progress.isShowing());

        started(engine, TextToSpeech.SUCCESS);
        List<String> spoken = shadowOf(engine).getSpokenTextList();
        assertEquals("Genesis 1", spoken.get(0));
        assertEquals("The Creation", spoken.get(1));
        assertEquals(VerseActionsTest.column(list, 0, "texto"), spoken.get(2));
        // The queue holds the reference, the subheading and one text per verse, so its size is two
        // plus the adapter count.
        assertEquals(2 + list.getAdapter().getCount(), spoken.size());
        assertEquals(new Locale("en"), shadowOf(engine).getCurrentLanguage());
        // With no stored settings the reader asks for English, rate 110 and pitch 80.
        assertEquals(110, rateAndPitch(engine).getInt("rate"));
        assertEquals(80, rateAndPitch(engine).getInt("pitch"));
        // Dismissing the dialog is queued main-thread work, so it closes only after idling.
        Jobs.idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void aVerseIsReadWithTheLanguageVoiceSpeedAndPitchOfTheSettings() throws Exception {
        VerseActionsTest.install();
        // The stored speed and voice ints reach the engine multiplied by ten: 15 gives rate 150,
        // 12 gives pitch 120. The voice string starts with the voice name and its locale,
        // separated by semicolons.
        PreferenceManager.getDefaultSharedPreferences(Jobs.app()).edit()
                .putString("pref_audio_lang", "es_MX")
                .putString("pref_audio_voices", "es-es-x-eea-local;es_ES;400;200;false;[networkTimeoutMs]")
                .putInt("pref_audio_speed", 15)
                .putInt("pref_audio_voice", 12)
                .commit();
        ListView list = VerseActionsTest.openGenesis1();
        VerseActionsTest.menu(list, 0, R.id.listen);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        started(engine, TextToSpeech.SUCCESS);

        // One verse queues three items: the reference with the verse number first and the verse
        // text last.
        assertEquals(3, shadowOf(engine).getSpokenTextList().size());
        assertEquals("Genesis 1 1", shadowOf(engine).getSpokenTextList().get(0));
        assertEquals(VerseActionsTest.column(list, 0, "texto"), shadowOf(engine).getLastSpokenText());
        // The language comes from pref_audio_lang, while the chosen voice keeps its own es_ES
        // locale.
        assertEquals(new Locale("es", "MX"), shadowOf(engine).getCurrentLanguage());
        assertEquals("es-es-x-eea-local", shadowOf(engine).getCurrentVoice().getName());
        assertEquals(new Locale("es", "ES"), shadowOf(engine).getCurrentVoice().getLocale());
        assertEquals(150, rateAndPitch(engine).getInt("rate"));
        assertEquals(120, rateAndPitch(engine).getInt("pitch"));
    }

    /**
     * Presses play with the engine ready; returns what it queued. Robolectric's engine throws on
     * the null text the reader queues after the chapter.
     */
    static List<String> playAgain(ListView list, TextToSpeech engine) {
        // The size before the press is kept so that only the text this press queues is returned.
        int before = shadowOf(engine).getSpokenTextList().size();
        try {
            pressSound(list);
        } catch (NullPointerException afterTheChapter) {
        }
        List<String> spoken = shadowOf(engine).getSpokenTextList();
        // subList is a view over the shadow's list, read right after the press.
        return spoken.subList(before, spoken.size());
    }

    @Test
    public void playResumesAtTheNextUnreadVerseAndAfterTheEndStartsWithTheTitle() throws Exception {
        VerseActionsTest.install();
        ListView list = VerseActionsTest.openGenesis1();
        TextToSpeech engine = pressSound(list);
        started(engine, TextToSpeech.SUCCESS);
        // The test reports the engine's progress itself.
        UtteranceProgressListener progress = shadowOf(engine).getUtteranceProgressListener();
        // The reader's listener is saved and then detached from the engine, so only the test's own
        // onDone calls move the reader's position.
        engine.setOnUtteranceProgressListener(null);
        // Two "Chapter" completions mark verses 1 and 2 as read, so the next play starts at verse
        // 3, which is adapter row 2.
        for (String done : new String[] {"Header", "Silence", "Silence", "Chapter", "Silence", "Chapter", "Silence"}) {
            progress.onDone(done);
        }
        List<String> again = playAgain(list, engine);
        assertEquals(VerseActionsTest.column(list, 2, "texto"), again.get(0));
        // Completing verses 3 to the last one finishes the chapter, so the next play starts again
        // with the reference.
        for (int verse = 3; verse <= list.getAdapter().getCount(); verse++) {
            progress.onDone("Chapter");
        }
        assertEquals("Genesis 1", playAgain(list, engine).get(0));

        // An engine error arrives off the main thread: its message waits for the screen.
        Thread engineThread = new Thread(() -> progress.onError("Chapter"));
        // join waits for the error callback to finish before idling, so the toast it posts to the
        // main thread is already queued.
        engineThread.start();
        engineThread.join();
        // The toast waits for the main looper; idling shows it, with the first string of
        // rhebrewBusine.
        Jobs.idle();
        assertEquals(Jobs.app().getResources().getStringArray(R.array.rhebrewBusine)[0],
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterBackFromTheNextChapterPlayStartsANewEngine() throws Exception {
        VerseActionsTest.install();
        ListView list = VerseActionsTest.openGenesis1();
        TextToSpeech engine = pressSound(list);
        started(engine, TextToSpeech.SUCCESS);
        // Returning from chapter 2 shuts down the engine of the reader that stayed open.
        Jobs.open(ReaderTest.chapter(1, 2, 50, "Genesis")).onBackPressed();
        assertTrue(shadowOf(engine).isShutdown());

        TextToSpeech next = pressSound(list);
        // The shut-down engine is not reused: the press builds a new one, and it starts from the
        // reference.
        assertNotSame(engine, next);
        started(next, TextToSpeech.SUCCESS);
        assertEquals("Genesis 1", shadowOf(next).getSpokenTextList().get(0));
    }

    @Test
    public void leavingTheReaderStopsTheSpeech() throws Exception {
        VerseActionsTest.install();
        ListView list = VerseActionsTest.openGenesis1();
        TextToSpeech engine = pressSound(list);
        started(engine, TextToSpeech.SUCCESS);
        ((ChapterActivity) list.getContext()).onBackPressed();
        // Back both stops the speech in progress and shuts the engine down.
        assertTrue(shadowOf(engine).isStopped());
        assertTrue(shadowOf(engine).isShutdown());
    }

    @Test
    public void anEngineThatFailsOrAnOpenSearchShowsTheToast() throws Exception {
        VerseActionsTest.install();
        ListView list = VerseActionsTest.openGenesis1();
        TextToSpeech engine = pressSound(list);
        started(engine, TextToSpeech.ERROR);
        String notAvailable = Jobs.app().getResources().getStringArray(R.array.rhebrewBusine)[0];
        // With ERROR the reader shows the first rhebrewBusine string, closes the progress dialog
        // and queues nothing.
        assertEquals(notAvailable, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(engine).getSpokenTextList().isEmpty());

        // typing in the search box filters the chapter, and speech is refused while it does
        ((ChapterActivity) list.getContext()).onQueryTextChange("light");
        engine = pressSound(list);
        started(engine, TextToSpeech.SUCCESS);
        // The count of two includes the toast of the failed engine; the new engine starts but
        // queues nothing while the search is active.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(shadowOf(engine).getSpokenTextList().isEmpty());
    }
}
