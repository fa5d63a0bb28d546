// Stand-in for the vendor refresh library's arrow drawable (no registry serves that library):
// one solid downward arrow filling its bounds, in the colour given to a(int).
package com.sobot.widget.refresh.layout.footer;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import ui.drawable.BaseSpinnerDrawable;

public class a_2 extends BaseSpinnerDrawable {
    public void a(int color) {
        setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float w = r.width(), h = r.height();
        Path arrow = new Path();
        arrow.moveTo(r.left + w * 0.35f, r.top);
        arrow.lineTo(r.left + w * 0.65f, r.top);
        arrow.lineTo(r.left + w * 0.65f, r.top + h * 0.5f);
        arrow.lineTo(r.right, r.top + h * 0.5f);
        arrow.lineTo(r.left + w * 0.5f, r.bottom);
        arrow.lineTo(r.left, r.top + h * 0.5f);
        arrow.lineTo(r.left + w * 0.35f, r.top + h * 0.5f);
        arrow.close();
        canvas.drawPath(arrow, paint);
    }
}
