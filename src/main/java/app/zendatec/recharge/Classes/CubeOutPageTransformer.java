/*
 * Drives a ViewPager page animation by setting each page's pivot and Y rotation from its offset to
 * the current page.
 */
package app.zendatec.recharge.Classes;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns the pages like the faces of a cube seen from outside: each page rotates about its edge by
 * 90 degrees per page of distance from the centre.
 */
public class CubeOutPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // A page left of centre (position below 0) hinges on its right edge and one to the right
        // on its left edge, so neighbours turn about the edge they share; at position -0.5 the
        // page turns -45 degrees.
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
