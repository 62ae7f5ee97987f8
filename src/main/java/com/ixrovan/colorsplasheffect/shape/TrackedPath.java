/*
 * A Path that also records the end point of each moveTo and quadTo and keeps a running bounding
 * box of those points. It also holds drawing attributes (style, fill flag, color, mode, size) that
 * callers set and read back. reset clears the points and puts the bounds back to their unset
 * values.
 */
package com.ixrovan.colorsplasheffect.shape;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class TrackedPath extends Path {
	private int style = 1;

	private boolean filled = false;

	private int color = 16777215;
	private int mode = 1;

	private List<PointF> points = new ArrayList<PointF>();

	float maxX = 0;
	float maxY = 0;
	/**
	 * -1 marks a minimum as not yet set; the first moveTo or quadTo replaces it.
	 */
	float minX = -1;
	float minY = -1;
	private float size = 30;

	public int getMode() {
		return mode;
	}

	public void setSize(float size) {
		this.size = size;
	}

	/**
	 * Unlike moveTo, this never fills in an unset -1 minimum and ignores negative values for the
	 * minimums; a value that lowers a minimum is not also checked against the maximum.
	 */
	public void extendBounds(float x, float y) {
		if (x < minX && x >= 0)
			minX = x;
		else if (x > maxX)
			maxX = x;

		if (y < minY && y >= 0)
			minY = y;
		else if (y > maxY)
			maxY = y;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public float getSize() {
		return size;
	}

	public void setColor(int color) {
		this.color = color;

	}

	public int getColor() {
		return color;
	}

	public void setStyle(int i) {
		style = i;
	}

	public int getStyle() {
		return style;
	}

	public boolean isFilled() {
		return filled;
	}

	@Override
	public void moveTo(float x, float y) {
		super.moveTo(x, y);

		points.add(new PointF(x, y));

		// First point (10, 20): minX becomes 10, the test 10 < 10 fails, and 10 > maxX of 0 sets
		// maxX to 10, so a single point gives a box of zero size.
		if (minX == -1) {
			minX = x;
		}
		if (minY == -1) {
			minY = y;
		}

		if (x < minX)
			minX = x;
		else if (x > maxX)
			maxX = x;

		if (y < minY)
			minY = y;
		else if (y > maxY)
			maxY = y;
	}

	@Override
	public void quadTo(float x1, float y1, float x2, float y2) {
		super.quadTo(x1, y1, x2, y2);

		// Only the end point is recorded, not the control point, so the bounds can be smaller than
		// the drawn curve.
		points.add(new PointF(x2, y2));

		if (minX == -1) {
			minX = x2;
		}
		if (minY == -1) {
			minY = y2;
		}

		if (x2 < minX)
			minX = x2;
		else if (x2 > maxX)
			maxX = x2;

		if (y2 < minY)
			minY = y2;
		else if (y2 > maxY)
			maxY = y2;
	}

	@Override
	public void reset() {
		super.reset();

		points.clear();
		minX = -1;
		minY = -1;
		maxX = 0;
		maxY = 0;
	}

}
