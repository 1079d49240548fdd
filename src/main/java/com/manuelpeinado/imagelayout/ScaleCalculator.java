/*
 * Computes where a bitmap should be drawn inside a width by height area while keeping its aspect
 * ratio. computeRect chooses a strategy from scaleType. Every strategy ends in one of two helpers:
 * one matches the area's width and places the scaled height by vertical gravity, the other matches
 * the height and places the scaled width by horizontal gravity.
 */
package com.manuelpeinado.imagelayout;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;

class ScaleCalculator {
	private int scaleType;
	private int gravity;

	ScaleCalculator(int scaleType, int gravity) {
		super();
		this.scaleType = scaleType;
		this.gravity = gravity;
	}
	
	private static float getAspectRatio(Bitmap source) {
		// Width over height as a float; a zero-height bitmap gives Infinity or NaN.
		return source.getWidth() / (float)source.getHeight();
	}
	
	/**
	 * Example: a 300x400 area with ratio 1.5 gives a height of 200; with CENTER_VERTICAL, top =
	 * 200 - 100 = 100, giving Rect(0,100,300,300). Gravity.CENTER also matches this test, while
	 * TOP or no vertical gravity keeps top at 0.
	 */
	private Rect verticalGravityRect(int width, int height, float aspectRatio) {
		int finalWidth = width;
		int finalHeight = (int)(width / aspectRatio);
		int top = 0;
		int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (verticalGravity == Gravity.CENTER_VERTICAL) {
			top = (height / 2) - (finalHeight / 2);
		} else if (verticalGravity == Gravity.BOTTOM) {
			top = height - finalHeight;
		}
		return new Rect(0, top, finalWidth, top + finalHeight);
	}
	
	/**
	 * Example: a 400x300 area with ratio 0.5 gives a width of 150; with CENTER_HORIZONTAL, left =
	 * 200 - 75 = 125, giving Rect(125,0,275,300), and with RIGHT, left = 250.
	 */
	private Rect horizontalGravityRect(int width, int height, float aspectRatio) {
		int finalHeight = height;
		int finalWidth = (int)(height * aspectRatio);
		int left = 0;
		int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
			left  = (width / 2) - (finalWidth / 2);
		} else if (horizontalGravity == Gravity.RIGHT) {
			left  = width - finalWidth;
		} 
		return new Rect(left, 0, left + finalWidth, finalHeight);
	}
	
	/**
	 * Always matches the area's width, whatever its height, so a tall bitmap can extend past the
	 * top or bottom.
	 */
	private Rect fitVertical(Bitmap source, int width, int height) {
		float aspectRatio = getAspectRatio(source);
		return verticalGravityRect(width, height, aspectRatio);
	}

	/**
	 * Always matches the area's height, so a wide bitmap can extend past the left or right side.
	 */
	private Rect fitHorizontal(Bitmap source, int width, int height) {
		float aspectRatio = getAspectRatio(source);
		return horizontalGravityRect(width, height, aspectRatio);
	}

	/**
	 * Uses the width-matched rect when the bitmap ratio is above the view's, and the
	 * height-matched rect otherwise.
	 */
	private Rect fitInside(Bitmap source, int width, int height) {
		float aspectRatio = getAspectRatio(source);
		Rect rect = null;
		// Example: ratio 2 in a 300x300 area (area ratio 1) takes the width-matched branch and
		// gives 300x150, which fits fully inside.
		if (aspectRatio > width / (float)height) {
			rect = verticalGravityRect(width, height, aspectRatio);
		} else {
			rect = horizontalGravityRect(width, height, aspectRatio);
		}
		return rect;
	}

	private Rect fillView(Bitmap source, int width, int height) {
		float aspectRatio = getAspectRatio(source);
		Rect rect = null;
		// The comparison is the reverse of fitInside, so the rect covers the whole area and
		// overflows one side. Example: ratio 2 in 300x300 gives 600x300, with left = -150 under
		// center gravity.
		if (aspectRatio < width / (float)height) {
			rect = verticalGravityRect(width, height, aspectRatio);
		} else {
			rect = horizontalGravityRect(width, height, aspectRatio);
		}
		return rect;
	}

	Rect computeRect(Bitmap source, int width, int height) {
		Rect rect = null;
		// Any scaleType other than 0, 1 or 2 falls to fillView, so an unknown value still produces
		// a rect and never null.
		switch (scaleType) {
		case 0:
			rect = fitHorizontal(source, width, height);
			break;
		case 2:
			rect = fitInside(source, width, height);
			break;
		case 1:
			rect = fitVertical(source, width, height);
			break;
		default:
			rect = fillView(source, width, height);
			break;
		}
		return rect;
	}
	
}
