/*
 * Copies a GIF from the test resources into the SDK's asset cache under the fixed button animation
 * URL, replacing any earlier copy.
 */
package com.dorlebex.testing;

import android.content.Context;

import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Puts the "more" button's animation (a placeholder GIF: "MORE" on orange, then on green) in the SDK's file
 * cache, as an earlier download would have: DorlebexButtonView's GIF address is a fixed outside one, which no
 * run calls.
 */
public final class ButtonGif {

    public static final String URL = "https://cdn.example/sdk/btn_animation.gif";

    private ButtonGif() {
    }

    public static void cache(Context context) throws IOException {
        // The resource is read from the classpath root, and REPLACE_EXISTING lets repeated calls
        // overwrite the cached file.
        try (InputStream in = ButtonGif.class.getResourceAsStream("/btn_animation.gif")) {
            Files.copy(in, AssetUtil.getAssetFile(context, URL).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
