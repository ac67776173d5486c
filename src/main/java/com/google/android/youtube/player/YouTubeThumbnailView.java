/*
 * Shows YouTube thumbnails as an ImageView. When the view is finalized, it calls c() on its field
 * a, if that field is set, and clears it before the normal finalization.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class YouTubeThumbnailView extends ImageView
{
    private com.google.android.youtube.player.internal.a a;

    public YouTubeThumbnailView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    protected final void finalize() throws Throwable
    {
        if (this.a != null)
        {
            this.a.c();
            this.a = null;
        }
        super.finalize();
    }
}
