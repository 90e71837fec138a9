/*
 * Paints black wedges into the four corners of the view, covering whatever lies beneath outside a
 * rounded outline of the corner radius. The alpha-only mask is rebuilt on each positive size
 * change and on reattach at a positive size, and it is dropped on detach; until a mask exists,
 * onDraw paints nothing. Exceptions and errors raised while building the mask are swallowed, so
 * the view then draws whatever maskBitmap holds at that point.
 */
package kr.co.belvavan.lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import kr.co.belvavan.lib.util.DpUtils;

public class EdgeMaskView extends View {

    /**
     * ALPHA_8, so it stores only coverage; maskPaint's black supplies the colour when it is drawn.
     */
    Bitmap maskBitmap;
    Paint maskPaint;


    public EdgeMaskView(Context context) {
        super(context);
        init();
    }

    public EdgeMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#000000"));
    }

    void createMaskBitmap() {
        // Replaced on every call and built at the view's current size, so it lines up with the
        // view when drawn at the origin.
        this.maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(maskBitmap);
        Paint cornerPaint = new Paint();

        // A zero border anchors each wedge exactly on the view's corner point.
        float borderWidth = 0;
        float cornerRadius = DpUtils.dpToPx(getContext(), 5);

        // Top-left wedge: from the corner along the top edge to x = radius, back through a cubic
        // bowing toward the corner to y = radius on the left edge, then closed at the corner. With
        // a 15 px radius it fills the sliver between (0, 0) and the curve from (15, 0) to (0, 15).
        Path path = new Path();
        path.moveTo(borderWidth, borderWidth);
        path.lineTo(cornerRadius, borderWidth);
        path.cubicTo(cornerRadius, borderWidth, borderWidth, borderWidth, borderWidth, cornerRadius);
        path.lineTo(borderWidth, borderWidth);
        canvas.drawPath(path, cornerPaint);

        // The remaining three corners mirror the first, measured from the right and bottom edges
        // through getWidth() and getHeight().
        path = new Path();
        path.moveTo(getWidth() - borderWidth, borderWidth);
        path.lineTo(getWidth() - borderWidth, cornerRadius);
        path.cubicTo(getWidth() - borderWidth, cornerRadius, getWidth() - borderWidth, borderWidth, getWidth() - borderWidth - cornerRadius, borderWidth);
        path.lineTo(getWidth() - borderWidth - cornerRadius, borderWidth);
        canvas.drawPath(path, cornerPaint);

        path = new Path();
        path.moveTo(borderWidth, getHeight() - borderWidth);
        path.lineTo(borderWidth, getHeight() - cornerRadius - borderWidth);
        path.cubicTo(borderWidth, getHeight() - cornerRadius - borderWidth, borderWidth, getHeight() - borderWidth, cornerRadius, getHeight() - borderWidth);
        path.lineTo(cornerRadius, getHeight() - borderWidth);
        canvas.drawPath(path, cornerPaint);

        path = new Path();
        path.moveTo(getWidth() - borderWidth, getHeight() - borderWidth);
        path.lineTo(getWidth() - borderWidth, getHeight() - cornerRadius - borderWidth);
        path.cubicTo(getWidth() - borderWidth, getHeight() - cornerRadius - borderWidth, getWidth() - borderWidth, getHeight() - borderWidth, getWidth() - borderWidth - cornerRadius, getHeight() - borderWidth);
        path.lineTo(getWidth() - borderWidth - cornerRadius, getHeight() - borderWidth);
        canvas.drawPath(path, cornerPaint);
    }

    public EdgeMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again at an unchanged size, no size change fires: the mask that detaching
        // dropped is rebuilt here.
        if (getHeight() > 0 && getWidth() > 0) {
            try {
                // Errors, including allocation failures, are ignored, and onDraw then draws
                // whatever maskBitmap holds, possibly nothing.
                createMaskBitmap();
            } catch (Exception | Error e) {

            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the reference lets the bitmap be collected; onAttachedToWindow rebuilds it if
        // the view returns at a positive size.
        maskBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap rejects a zero width or height, so an empty size keeps the existing
        // mask.
        if (h > 0 && w > 0) {
            try{
                createMaskBitmap();
            }catch (Exception | Error e){

            }

        }
    }
}
