/*
 * Checks that StyleableButtonView.showSlot starts the GIF in the chosen slot and stops the other
 * one, using two GIFs decoded from the same cached asset.
 */
package com.dorlebex.sdk.api.ui_views.parental_lock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.testing.ButtonGif;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class StyleableButtonViewTest {

    @Test
    public void theShownSlotPlaysItsGifAndTheHiddenOneStops() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Must run before getAssetFile reads ButtonGif.URL.
        ButtonGif.cache(context);
        StyleableButtonView button = new StyleableButtonView(context);
        GifDrawable first = new GifDrawable(AssetUtil.getAssetFile(context, ButtonGif.URL));
        GifDrawable second = new GifDrawable(AssetUtil.getAssetFile(context, ButtonGif.URL));
        // Puts the drawables into the fields by name, so renaming firstGif or secondGif breaks
        // this test.
        ReflectionHelpers.setField(button, "firstGif", first);
        ReflectionHelpers.setField(button, "secondGif", second);
        // Starting second first shows that showing FIRST actively stops it.
        second.start();

        button.showSlot(StyleableButtonView.ImageSlot.FIRST);
        assertTrue(first.isPlaying());
        assertFalse(second.isPlaying());

        button.showSlot(StyleableButtonView.ImageSlot.SECOND);
        assertFalse(first.isPlaying());
        assertTrue(second.isPlaying());
    }
}
