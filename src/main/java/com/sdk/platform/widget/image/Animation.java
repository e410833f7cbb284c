/*
 * One animation step; update returns whether the animation keeps running.
 */
package com.sdk.platform.widget.image;

public interface Animation {

    boolean update(GestureImageView imageView, long millisPassed);

}
