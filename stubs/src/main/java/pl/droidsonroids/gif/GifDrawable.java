/* Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif): its aar's native decoder cannot load on the
 * JVM. Decodes the GIF with android.graphics.ImageDecoder (an AnimatedImageDrawable on a device; the first frame
 * under Robolectric) and plays it; only the members the SDK calls. */
package pl.droidsonroids.gif;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.DrawableWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

public class GifDrawable extends DrawableWrapper implements Animatable {

    private boolean playing;
    private boolean recycled;

    /** Throws IOException when the file cannot be read or is no image. */
    public GifDrawable(File file) throws IOException {
        // ImageDecoder also decodes PNG, JPEG and other formats, so a non-GIF file loads here,
        // while android-gif-drawable throws GifIOException.
        super(ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(Files.readAllBytes(file.toPath())))));
    }

    @Override
    public void start() {
        playing = !recycled;
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }

    @Override
    public void stop() {
        playing = false;
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Lets the frames go; the drawable draws nothing after. */
    public void recycle() {
        stop();
        recycled = true;
        setDrawable(null);
    }

    public boolean isRecycled() {
        return recycled;
    }
}
