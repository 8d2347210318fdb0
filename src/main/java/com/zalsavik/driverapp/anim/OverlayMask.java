/*
 * Paints the whole view in the mask color, then, when the mask is on and the radius is positive,
 * erases a rounded window so whatever lies beneath shows through. Margin, color and radius come
 * from XML attributes at construction, and each setter stores its value and calls invalidate() so
 * the next onDraw uses it. A software layer is set so the CLEAR xfermode clears this view's own
 * pixels.
 */
package com.zalsavik.driverapp.anim;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.zalsavik.driverapp.R;

public class OverlayMask extends View {

	private int maskRadius = 0;
	private int maskMargin = 0;
	private int maskColor = 0;
	private boolean maskOn = true;

	Paint paint;
	RectF circleRect;

	PorterDuffXfermode clearMode =  new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

	
	public OverlayMask(Context context) {
		this(context, null);
	}

	public OverlayMask(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OverlayMask(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// CLEAR xfermode needs a software layer
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// Passing style as defStyleAttr lets a theme supply defaults; the TypedArray must be
		// recycled once read, as done below.
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OverlayMask, style, 0);

		// styleable indices: 0 = margin, 1 = color, 2 = radius
		maskMargin  = attributes.getDimensionPixelSize(0, 0);
		maskColor  = attributes.getColor(1, 0);
		maskRadius  = attributes.getDimensionPixelSize(2, 0);

		attributes.recycle();
		
		initPainters();
	}

	private void initPainters()
	{
		// Paint and rect are built once and reused on every draw, so onDraw does not allocate.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);	
		circleRect = new RectF();
	}

	/**
	 * @return radius of the mask in pixels
	 */
	public int getMaskRadius() {
		return maskRadius;
	}

	/**
	 * @param maskRadius the radius in pixels
	 */
	public void setMaskRadius(int maskRadius) {
		this.maskRadius = maskRadius;
		invalidate();
	}

	public int getMaskMargin() {
		return maskMargin;
	}

	public void setMaskMargin(int maskMargin) {
		this.maskMargin = maskMargin;
		invalidate();
	}

	public int getMaskColor() {
		return maskColor;
	}

	public void setMaskColor(int maskColor) {
		this.maskColor = maskColor;
		invalidate();
	}
	
	public boolean getMaskOn() {
		return maskOn;
	}

	public void setMaskOn(boolean on) {
		this.maskOn = on;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		// The shared paint still carries CLEAR from the previous draw; without this reset the
		// background fill would erase instead of paint.
		paint.setXfermode(null);

		paint.setColor(getMaskColor());
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPaint(paint);

		// maskRadius only gates the cut-out here; the radius actually drawn is recomputed below
		// from width and margin.
		float radius = getMaskRadius();

		if (getMaskOn() && radius > 0){
			int width = getWidth();
			int height = getHeight();
			int margin = getMaskMargin();

			//assuming width > height
			radius = width / 2 - margin;
			// Example: width 400, height 400, margin 20 gives radius 180 and rect (20, 20, 380,
			// 380), a circle centred on the view.
			circleRect.set(margin, height/2 - radius, width - margin, height/2 + radius);

			paint.setXfermode(clearMode);
			canvas.drawRoundRect(circleRect, radius, radius, paint);
		}

	}
}
