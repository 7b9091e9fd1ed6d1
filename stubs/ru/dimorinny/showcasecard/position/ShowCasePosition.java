// Stand-in for ShowCaseCard: where on screen a showcase points.
package ru.dimorinny.showcasecard.position;

import android.graphics.PointF;

public abstract class ShowCasePosition {
    /** The target point in window coordinates. */
    public abstract PointF getPosition();
}
