/*
 * ViewPager whose page-change animation always lasts 500 ms and decelerates. Each constructor uses
 * reflection to replace ViewPager's private mScroller field with a FixedSpeedScroller. If the
 * field cannot be found or set, the error is logged and the default scroller stays in place.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import app.util.Logger;

public class SlowerViewPager extends ViewPager {

    public SlowerViewPager(Context context)
    {
        super(context);
        installScroller();
    }

    public SlowerViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        installScroller();
    }

    public final void installScroller()
    {
        try
        {
            Class<?> viewpager = ViewPager.class;
            // Depends on the field name inside the ViewPager library. A missing field throws
            // NoSuchFieldException, which the catch below handles.
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedSpeedScroller(getContext()));
        }
        catch (Exception e)
        {
            Logger.logError("SlowerViewPager", "setSlowScroller() failed with: " + e);
        }
    }

    public static class FixedSpeedScroller extends Scroller
    {
        /**
         * In milliseconds. Both startScroll overloads use this value instead of any duration the
         * caller requests.
         */
        public final int duration = 500;


        public FixedSpeedScroller(Context context)
        {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration)
        {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy)
        {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
