/*
 * Draws a translucent dark overlay on top of its children, with a transparent oval cut out around
 * two target NumberButtons. setTargetButtons stores the pair, and dispatchDraw builds the overlay
 * bitmap on demand through createWindowFrame and paints it after the children. onLayout discards
 * the bitmap, so the next draw rebuilds it for the new size and button positions. Until both
 * targets are set, no overlay is drawn.
 */
package com.renbevio.addx.frontend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renbevio.addx.R;

public class GuiderLayout extends LinearLayout {

	private NumberButton firstButton;
	private NumberButton secondButton;

	/**
	 * Cached overlay at the view's full size; null means it must be rebuilt on the next draw.
	 */
	private Bitmap windowFrame;

	public GuiderLayout(Context context) {
		super(context);
		init();
	}

	public GuiderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GuiderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * An overlay that already exists is not discarded here, so new targets show only once a layout
	 * clears windowFrame.
	 */
	public void setTargetButtons(NumberButton button1, NumberButton button2) {
		firstButton = button1;
		secondButton = button2;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
	    // Children are drawn first so that the overlay darkens them.
	    super.dispatchDraw(canvas);

	    // Built lazily so the bitmap uses the final laid-out width and height.
	    if (windowFrame == null) {
	        createWindowFrame();
	    }

	    // Still null when the targets are unset, in which case only the children are drawn.
	    if (windowFrame != null) {
	        canvas.drawBitmap(windowFrame, 0, 0, null);
	    }
	}
	
	// Darkens the whole layout and cuts out an oval spanning both target buttons
	protected void createWindowFrame() {
		
		// The early return leaves windowFrame null, so creation is retried on every draw until
		// both buttons are set.
		if (firstButton == null || secondButton == null) {
			return;
		}

	    windowFrame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas osCanvas = new Canvas(windowFrame);

	    RectF outerRectangle = new RectF(0, 0, getWidth(), getHeight());

	    Paint outerRectanglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    // An alpha of 90 out of 255 gives a partial darkening.
	    outerRectanglePaint.setColor(Color.argb(90, 0, 0, 0));
	    osCanvas.drawRect(outerRectangle, outerRectanglePaint);

	    Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    eraserPaint.setColor(Color.argb(0, 0, 0, 0));
	    // SRC_OUT with a fully transparent source yields zero alpha where the oval is drawn, which
	    // clears the darkening there.
	    eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

		int[] startLocation = new int[2];
		int[] endLocation = new int[2];
		firstButton.getLocationInWindow(startLocation);
		secondButton.getLocationInWindow(endLocation);

		// The offsets are measured from the view with id guider_layout, found by searching from
		// this view through its subtree.
		GuiderLayout guiderLayout = findViewById(R.id.guider_layout);
		int[] guiderLayoutLocation = new int[2];
		guiderLayout.getLocationInWindow(guiderLayoutLocation);

		int[] button1Offset =
				{startLocation[0] - guiderLayoutLocation[0], startLocation[1] - guiderLayoutLocation[1]};
		int[] button2Offset =
				{endLocation[0] - guiderLayoutLocation[0], endLocation[1] - guiderLayoutLocation[1]};

		// For offsets (300,500) and (100,100), width is 200 and height is 400, so the angle is
		// atan(0.5), about 26.6 degrees. If height is 0, the double division gives an infinity and
		// the angle becomes 90 or -90 degrees.
		double width = button1Offset[0] - button2Offset[0];
		double height = button1Offset[1] - button2Offset[1];
		float angle;
		angle = (float) (180f * ((float) Math.atan(width/height)) / Math.PI);
		// The midpoint of the two top-left corners plus half the first button's size; both buttons
		// are assumed to share that size. With 100-pixel buttons and the offsets above, the centre
		// is (250,350).
		float centerX = (button1Offset[0] + button2Offset[0]) / 2 + firstButton.getWidth()/2;
		float centerY = (button1Offset[1] + button2Offset[1]) / 2 + firstButton.getHeight()/2;


		// The oval is one button wide plus 60 pixels on each side, here 140 to 360.
		float leftX = centerX - firstButton.getWidth()/2 - 60;
		float rightX = centerX + firstButton.getWidth()/2 + 60;
		// Extending each axis by one button size, in the direction of the gap, makes the oval's
		// length reach the far edges of both buttons. For the example this gives sqrt(300²+500²),
		// about 583.
		double a_len = (width > 0 ? firstButton.getWidth() : -1* firstButton.getWidth());
		double b_len = (height > 0 ? firstButton.getHeight() : -1* firstButton.getHeight());
		double diameter = Math.sqrt((Math.pow((width+a_len), 2)) + (Math.pow(height+b_len, 2)));
		RectF cutOutRectangle2Save = new RectF(leftX, (float)(centerY - (diameter/2)),
				rightX, (float)(centerY + (diameter/2)));
	    // The rotation is undone by restore so it affects only the cut-out oval.
	    osCanvas.save();
	    osCanvas.rotate(-angle, centerX, centerY);
	    osCanvas.drawOval(cutOutRectangle2Save, eraserPaint);
		osCanvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    super.onLayout(changed, left, top, right, bottom);
	    // Dropping the bitmap makes dispatchDraw rebuild it for the new bounds and button
	    // positions.
	    windowFrame = null;
	}

	/**
	 * Always reported as disabled and not clickable, whatever state the framework sets.
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isClickable() {
		return false;
	}

	@Override
	public boolean isInEditMode() {
		return true;
	}

	private void init(){}

}
