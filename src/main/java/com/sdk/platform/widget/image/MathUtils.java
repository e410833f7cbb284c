package com.sdk.platform.widget.image;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * A set of utility methods for math accuracies.
 */
public class MathUtils {

	/**
	 * Calculates the distance between two points that touch the screen.
	 * @param event the motion event received when touching the screen
	 */
	public static float distance(MotionEvent event) {
		// The event must hold at least two pointers; only the first two are used.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
	    return (float)Math.sqrt(x * x + y * y);
	}

    /**
     * Computes the distance between two points.
     * @param source source point
     * @param target target point
     * @return a float value representing the distance
     */
    public static float distance(PointF source, PointF target) {
        float x = source.x - target.x;
        float y = source.y - target.y;
        // Straight-line distance: (0,0) to (3,4) gives 5.
        return (float)Math.sqrt(x * x + y * y);
    }
	
	/**
     * Computes the distance between two points.
     * @param x1 source x position
     * @param y1 source y position
     * @param x2 target x position
     * @param y2 target y position
     * @return a float value representing the distance
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Computes the midpoint of the first two pointers of a <code>MotionEvent</code>.
     * @param event motion information
     * @param result output point
     */
    public static void midpoint(MotionEvent event, PointF result) {
        midpoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1), result);
    }

    /**
     * Computes the midpoint between two points.
     * @param x1 source x position
     * @param y1 source y position
     * @param x2 target x position
     * @param y2 target y position
     * @param result output point
     */
    public static void midpoint(float x1, float y1, float x2, float y2, PointF result) {
        // Halves the sums: (0,0) and (4,2) give (2,1).
        result.x = (x1 + x2) / 2f;
        result.y = (y1 + y2) / 2f;
    }
    
    /**
     * Rotates a point within a coordinate system by the specified number of radians.
     * @param point an object holding a point's x and y coordinates
     * @param center an object holding a center point's x and y coordinates
     * @param radians a floating value representing the number of radians to rotate the point
     */
    public void rotate(PointF point, PointF center, float radians) {
    	// Coordinates are copied first because point is overwritten in place and both results need
    	// the old values.
    	float x1 = point.x;
    	float y1 = point.y;
    	
    	float x2 = center.x;
        float y2 = center.y;
    	
        // Rotating (1,0) about (0,0) by pi/2 gives about (0,1). With screen y pointing down, a
        // positive angle turns clockwise on screen.
        point.x = (float)(Math.cos(radians) * (x1 - x2) - Math.sin(radians) * (y1 - y2) + x2);
        point.y = (float)(Math.sin(radians) * (x1 - x2) + Math.cos(radians) * (y1 - y2) + y2);
    }

    /**
     * Computes the rotation in radians between two points
     * @param source a point object
     * @param target another point object
     * @return a floating value representing the angle between two points in radians
     */
    public static float angle(PointF source, PointF target) {
        return angle(source.x, source.y, target.x, target.y);
    }

    /**
     * Computes the rotation in radians between two points
     * @param x1 source x position
     * @param y1 source y position
     * @param x2 target x position
     * @param y2 target y position
     * @return a floating value representing the angle between two points in radians
     */
    public static float angle(float x1, float y1, float x2, float y2) {
        // Angle from source to target in the range -pi to pi. (0,0) to (0,1) gives pi/2, and
        // identical points give 0.
        return (float)Math.atan2(y2-y1, x2-x1);
    }
}
