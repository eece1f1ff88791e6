/*
 * Sizes and places this view so that it spans the rectangle between the centres of two
 * NumberButtons, measured in the coordinate space of a given parent view. The constructors add no
 * setup beyond the framework ones. All the work happens in position, which also makes the view
 * visible.
 */
package com.renbevio.addx.frontend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ArrowLayout extends RelativeLayout {
	
	public ArrowLayout(Context context) {
		super(context);
		init();
	}

	public ArrowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ArrowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	/**
	 * Window locations and sizes are read at call time, so this should run after both buttons have
	 * been laid out; before layout their widths and heights read as zero.
	 */
	public void position(View parentLayout, NumberButton startButton, NumberButton endButton) {

		setVisibility(View.VISIBLE);
		
		int[] dragLayoutPosition = new int[2];
		parentLayout.getLocationInWindow(dragLayoutPosition);
		int[] button1Position = new int[2];
		int[] button2Position = new int[2];
		startButton.getLocationInWindow(button1Position);
		endButton.getLocationInWindow(button2Position);
		
		// Subtracting the parent's window location turns each button's window position into the
		// parent's coordinate space.
		int[] button1Offset = 
			{button1Position[0] - dragLayoutPosition[0], button1Position[1] - dragLayoutPosition[1]};
		int[] button2Offset = 
			{button2Position[0] - dragLayoutPosition[0], button2Position[1] - dragLayoutPosition[1]};

		// centres of both buttons relative to the parent layout
		int startX = (button1Offset[0]) + startButton.getWidth()/2;
		int startY = (button1Offset[1]) + startButton.getHeight()/2;
		int endX = (button2Offset[0]) + endButton.getWidth()/2;
		int endY = (button2Offset[1]) + endButton.getHeight()/2;
		
		
		// The top-left corner takes the smaller coordinate on each axis and the size is the
		// absolute difference, so the box is the same whichever button is the start. For example,
		// centres (100,300) and (250,120) give corner (100,120) and size 150 by 180. Equal
		// coordinates on an axis give zero size.
		setX(Math.min(startX, endX));
		setY(Math.min(startY, endY));
		ConstraintLayout.LayoutParams params =
				new ConstraintLayout.LayoutParams(Math.abs(startX - endX), Math.abs(endY - startY));
		
		setLayoutParams(params);

		
	}

	private void init(){}

}
