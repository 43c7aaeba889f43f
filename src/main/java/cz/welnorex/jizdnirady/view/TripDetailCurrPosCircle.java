/*
 * Draws a current-position marker: a white filled dot with a colored ring, centered horizontally
 * at a Y coordinate supplied from outside. Nothing is drawn until setState provides a Y, and
 * setState redraws only when the Y or the ring color changes.
 */
package cz.welnorex.jizdnirady.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cz.welnorex.jizdnirady.R;

import app.util.DimensionUtils;

public class TripDetailCurrPosCircle extends View {
	
	public final Paint centerPaint;
	public final int centerRadius;
	
	public final Paint ringPaint;
	public final int ringRadius;
	
	/**
	 * Integer.MIN_VALUE means no position has been set yet, and onDraw skips drawing.
	 */
	public int currentY = Integer.MIN_VALUE;
	
	public TripDetailCurrPosCircle(Context context) {
	    this(context, null);
    }
	
	public TripDetailCurrPosCircle(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
    }
	
	public TripDetailCurrPosCircle(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    
	    ringPaint = new Paint();
	    ringPaint.setDither(true);
	    ringPaint.setAntiAlias(true);
	    ringPaint.setStyle(Paint.Style.STROKE);
	    ringPaint.setStrokeWidth(DimensionUtils.dpToPx(context, 2.2f));

	    centerPaint = new Paint();
	    centerPaint.setDither(true);
	    centerPaint.setAntiAlias(true);
	    centerPaint.setStyle(Paint.Style.FILL);
	    centerPaint.setColor(context.getResources().getColor(R.color.white));
	    
	    centerRadius = DimensionUtils.dpToPx(context, 4.2f);
	    
	    // The ring uses the same 4.2 dp radius as the dot; its 2.2 dp stroke is centered on that
	    // radius, so it overlaps the dot's edge.
	    ringRadius = DimensionUtils.dpToPx(context, 4.2f);
	    
    }
	
	@Override
	public void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    
	    if(currentY == Integer.MIN_VALUE)
	    	return;
	    
	    // Integer division happens before the conversion to float, so a width of 25 gives x = 12.
	    float x = getWidth() / 2;
	    
	    canvas.drawCircle(x, currentY, centerRadius, centerPaint);
	    canvas.drawCircle(x, currentY, ringRadius, ringPaint);
    }
	
	public void setState(int currentY, int color) {
		if(this.currentY == currentY && color == ringPaint.getColor())
			return;
		
		this.currentY = currentY;
		ringPaint.setColor(color);
		invalidate();
	}
}
