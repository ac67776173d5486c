package com.dorlebex.sdk.api.ui_views.parental_lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class StyleableButtonViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theShownSlotPlaysItsGifAndTheHiddenOneStops() throws Exception {
        StyleableButtonView button = new StyleableButtonView(RuntimeEnvironment.getApplication());
        GifDrawable first = gif();
        GifDrawable second = gif();
        ReflectionHelpers.setField(button, "firstGif", first);
        ReflectionHelpers.setField(button, "secondGif", second);
        second.start();

        button.showSlot(StyleableButtonView.ImageSlot.FIRST);
        assertTrue(first.isPlaying());
        assertFalse(second.isPlaying());

        button.showSlot(StyleableButtonView.ImageSlot.SECOND);
        assertFalse(first.isPlaying());
        assertTrue(second.isPlaying());
    }

    private GifDrawable gif() throws Exception {
        File file = folder.newFile();
        try (InputStream in = getClass().getResourceAsStream("/btn_animation.gif")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return new GifDrawable(file);
    }
}
