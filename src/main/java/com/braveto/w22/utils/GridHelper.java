/*
 * Draws grid lines over the area from the origin to (xAxis, lowerXAxis), either split into given
 * rows and columns or spaced at a fixed step.
 */
package com.braveto.w22.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

public class GridHelper {

	public static void drawGrids(Canvas canvas, float lowerXAxis, float xAxis, int rows, int cols, Paint paint) {

		// With lowerXAxis 300 and rows 3, stepLen is 100, so horizontal lines fall at y 0, 100,
		// 200 and 300.
		float stepLen = lowerXAxis / rows;
		float stepLen2 = xAxis / cols;

		for (int i = 0; i <= rows; i++) {
			canvas.drawLine(0, i * stepLen, xAxis, i * stepLen, paint); // 横线
		}

		// Stops before cols; the vertical line at xAxis comes from the separate call below.
		for (int i = 0; i < cols; i++) {
			float sx = i * stepLen2;
			canvas.drawLine(sx, 0, sx, rows * stepLen, paint);
		}
		canvas.drawLine(xAxis, 0, xAxis, lowerXAxis, paint); // 补上最后一条纵线

	}
	
	public static void drawGrids(Canvas canvas, float lowerXAxis, float xAxis, float stepSize, Paint paint) {

		// Truncation drops the remainder: xAxis 250 with stepSize 100 gives cols 2, lines at 0,
		// 100 and 200, plus the edge at 250.
		int cols = (int) (xAxis / stepSize);
		int rows = (int) (lowerXAxis / stepSize);

		for (int i = 0; i <= rows; i++) {
			// Horizontal lines use their own rows count, derived from lowerXAxis and truncated
			// the same way.
			canvas.drawLine(0, i * stepSize, xAxis, i * stepSize, paint); // 横线
		}
		for (int i = 0; i <= cols; i++) {
			float sx = i * stepSize;
			canvas.drawLine(sx, 0, sx, lowerXAxis, paint);
		}
		canvas.drawLine(xAxis, 0, xAxis, lowerXAxis, paint); // 补上最后一条纵线

	}

}
