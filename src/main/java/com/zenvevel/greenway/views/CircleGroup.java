/*
 * Turns each child of this LinearLayout into a single-choice option once inflation ends. A click
 * clears the option circled before, sets an oval DeepSkyBlue stroke as the tapped child's
 * background and records the child in circled. circled is the one piece of state that getValue and
 * reset also read. The listener therefore hears onCleared for the old text before onCircled for
 * the new. Children must be TextViews, since the click handler casts the tapped view.
 */
package com.zenvevel.greenway.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvevel.journeymap.R;

/**
 * A row of options, its child TextViews. Tapping an option draws a circle round it and clears the
 * option circled before; the listener is told of both.
 */
public class CircleGroup extends LinearLayout {

    public interface OnCustomEventListener {
        void onCircled(String circledValue);

        void onCleared(String clearedValue);
    }

    OnCustomEventListener listener;
    TextView circled;

    public CircleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present when inflation finishes become options; a view added later gets no
        // click handler.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    // The stroke width is in pixels, so its thickness does not scale with screen
                    // density.
                    circle.setStroke(6, getResources().getColor(R.color.DeepSkyBlue));
                    v.setBackground(circle);
                    circled = (TextView) v;
                    if (listener != null) {
                        listener.onCircled(getValue());
                    }
                }
            });
        }
    }

    /** The circled option's text, or null when none is circled. */
    public String getValue() {
        return circled == null ? null : circled.getText().toString();
    }

    public void reset() {
        if (circled == null) {
            return;
        }
        // Read before circled is nulled, because getValue reads circled. Tapping the circled
        // option again clears it and circles it anew, firing onCleared and then onCircled with the
        // same text.
        String value = getValue();
        circled.setBackground(null);
        circled = null;
        if (listener != null) {
            listener.onCleared(value);
        }
    }

    public void setCustomEventListener(OnCustomEventListener listener) {
        this.listener = listener;
    }
}
