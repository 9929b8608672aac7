// Stand-in for FancyShowCaseView (not served): a plain overlay over the whole activity that shows
// its title; a tap dismisses it.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private Runnable dismissListener;

    private FancyShowCaseView(Activity activity, String title, int titleSizeUnit, int titleSize) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(Color.argb(0xCC, 0x10, 0x10, 0x30));
        setClickable(true);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        if (titleSize > 0) {
            titleView.setTextSize(titleSizeUnit, titleSize);
        }
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> hide());
    }

    public void show() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (dismissListener != null) {
            dismissListener.run();
        }
    }

    void setDismissListener(Runnable listener) {
        dismissListener = listener;
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private int titleSize = -1;
        private int titleSizeUnit = TypedValue.COMPLEX_UNIT_SP;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleSize(int size, int unit) {
            this.titleSize = size;
            this.titleSizeUnit = unit;
            return this;
        }

        /**
         * In this stub the view, shape and radius are all ignored, so nothing is highlighted,
         * whereas the real library cuts a lit hole around the focused view.
         */
        public Builder focusOn(View view) {
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            return this;
        }

        public Builder roundRectRadius(int radius) {
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(activity, title, titleSizeUnit, titleSize);
        }
    }
}
