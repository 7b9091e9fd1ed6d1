// Stand-in for ShowCaseCard: a dimmed overlay over the activity with a lighter circle at the target
// and the content text next to it; a tap removes it.
package ru.dimorinny.showcasecard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.dimorinny.showcasecard.position.ShowCasePosition;
import ru.dimorinny.showcasecard.radius.Radius;

public class ShowCaseView extends FrameLayout {
    private static final int PADDING = 32;
    private final ShowCasePosition position;
    private final float radius;
    private final TextView contentView;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ShowCaseView(Context context, ShowCasePosition position, Radius radius, String content) {
        super(context);
        this.position = position;
        this.radius = radius == null ? 0f : radius.getValue();
        setWillNotDraw(false);
        setClickable(true);
        circlePaint.setColor(Color.argb(70, 255, 255, 255));
        contentView = new TextView(context);
        contentView.setText(content);
        contentView.setTextColor(Color.WHITE);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(PADDING, 0, PADDING, 0);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) parent.removeView(ShowCaseView.this);
            }
        });
    }

    public void show(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The target point relative to this overlay (known only once the screen is laid out). */
    private PointF target() {
        if (position == null) return new PointF(getWidth() / 2f, getHeight() / 2f);
        PointF point = position.getPosition();
        int[] own = new int[2];
        getLocationInWindow(own);
        return new PointF(point.x - own[0], point.y - own[1]);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        PointF point = target();
        // Text below the circle, or above it when it would not fit below.
        float y = point.y + radius + PADDING;
        if (y + contentView.getHeight() > getHeight()) y = point.y - radius - PADDING - contentView.getHeight();
        contentView.setY(Math.max(0, y));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(190, 0, 0, 0));
        PointF point = target();
        canvas.drawCircle(point.x, point.y, radius, circlePaint);
    }

    public static class Builder {
        private final Context context;
        private ShowCasePosition position;
        private Radius radius;
        private String content;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withTypedPosition(ShowCasePosition position) {
            this.position = position;
            return this;
        }

        public Builder withTypedRadius(Radius radius) {
            this.radius = radius;
            return this;
        }

        public Builder withContent(String content) {
            this.content = content;
            return this;
        }

        public ShowCaseView build() {
            return new ShowCaseView(context, position, radius, content);
        }
    }
}
