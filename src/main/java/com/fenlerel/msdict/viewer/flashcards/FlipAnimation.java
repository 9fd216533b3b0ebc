/*
 * Computes each frame's transformation matrix from a Camera rotation.
 */
package com.fenlerel.msdict.viewer.flashcards;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view about its Y axis through (centerX, centerY) from start to end degrees.
 */
public class FlipAnimation extends Animation
{
	private final float start;
	private final float end;
	private final float centerX;
	private final float centerY;
	private final Camera camera = new Camera();

	public FlipAnimation(float start, float end, float centerX, float centerY)
	{
		this.start = start;
		this.end = end;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// The angle is linear between start and end: start 0, end 90 and interpolatedTime 0.5 give
		// 45 degrees.
		float degrees = start + (end - start) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// Saving and restoring keeps rotations from piling up across frames on the shared Camera.
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the center to the origin first and back afterwards makes the rotation pivot on
		// (centerX, centerY) rather than on the view's corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
