// Stand-in for ShowCaseCard: points a showcase at the centre of a view.
package ru.dimorinny.showcasecard.position;

import android.graphics.PointF;
import android.view.View;

public class ViewPosition extends ShowCasePosition {
    private final View view;

    public ViewPosition(View view) {
        this.view = view;
    }

    @Override
    public PointF getPosition() {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new PointF(location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f);
    }
}
