package kim.uno.s8.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import kim.uno.app.util.DimenUtil;
import kim.uno.app.util.EdgeConfig;

public class EdgeMaskView
  extends View
{
  private Bitmap bitmap;
  private Paint paint;
  
  public EdgeMaskView(Context context)
  {
    super(context);
    Intrinsics.checkParameterIsNotNull(context, "context");
    initPaint();
  }
  
  public EdgeMaskView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(attrs, "attrs");
    initPaint();
  }
  
  public EdgeMaskView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(attrs, "attrs");
    initPaint();
  }
  
  /**
   * The color is read once, at construction, from the "color" key of the config store, defaulting
   * to black; a later change to the stored color shows up only in a new view.
   */
  public final void initPaint()
  {
    paint = new Paint();
    if (paint != null)
    {
      Context context = getContext();
      Intrinsics.checkExpressionValueIsNotNull(context, "context");
      paint.setColor(EdgeConfig.getInstance(context).getInt("color", Color.parseColor("#000000")));
    }
  }
  
  public final void createMask()
  {
    bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
    Canvas canvas = new Canvas(bitmap);
    Paint maskPaint = new Paint();
    Context context = getContext();
    Intrinsics.checkExpressionValueIsNotNull(context, "context");
    // The corner size is read in dp (default 10) and turned into pixels, so on a 3x density screen
    // the default gives cornerSize = 30 px.
    float cornerSize = DimenUtil.dpToPx(context, EdgeConfig.getInstance(context).getInt("size", 10));
    
    // Each corner is a wedge bounded by a line of length cornerSize along the two edges and a cubic curve
    // between them. The -0.4 offset pushes the shape just past the bitmap edge, so antialiasing
    // leaves no bare seam at the border.
    Path path = new Path();
    path.moveTo(-0.4F, -0.4F);
    path.lineTo(cornerSize, -0.4F);
    path.cubicTo(cornerSize, -0.4F, -0.4F, -0.4F, -0.4F, cornerSize);
    path.lineTo(-0.4F, -0.4F);
    canvas.drawPath(path, maskPaint);
    
    Path path2 = new Path();
    path2.moveTo(getWidth() - -0.4F, -0.4F);
    path2.lineTo(getWidth() - -0.4F, cornerSize);
    path2.cubicTo(getWidth() - -0.4F, cornerSize, getWidth() - -0.4F, -0.4F, getWidth() - -0.4F - cornerSize, -0.4F);
    path2.lineTo(getWidth() - -0.4F - cornerSize, -0.4F);
    canvas.drawPath(path2, maskPaint);
    
    path = new Path();
    path.moveTo(-0.4F, getHeight() - -0.4F);
    path.lineTo(-0.4F, getHeight() - cornerSize - -0.4F);
    path.cubicTo(-0.4F, getHeight() - cornerSize - -0.4F, -0.4F, getHeight() - -0.4F, cornerSize, getHeight() - -0.4F);
    path.lineTo(cornerSize, getHeight() - -0.4F);
    canvas.drawPath(path, maskPaint);
    
    path = new Path();
    path.moveTo(getWidth() - -0.4F, getHeight() - -0.4F);
    path.lineTo(getWidth() - -0.4F, getHeight() - cornerSize - -0.4F);
    path.cubicTo(getWidth() - -0.4F, getHeight() - cornerSize - -0.4F, getWidth() - -0.4F, getHeight() - -0.4F, getWidth() - -0.4F - cornerSize, getHeight() - -0.4F);
    path.lineTo(getWidth() - -0.4F - cornerSize, getHeight() - -0.4F);
    canvas.drawPath(path, maskPaint);
  }
  
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Attached again at an unchanged size, no size change fires: the mask is rebuilt here.
    if ((bitmap == null) && (getHeight() > 0) && (getWidth() > 0)) {
      try
      {
        createMask();
      }
      catch (Exception ignored) {}catch (Error ignoredError) {}
    }
  }
  
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Dropping the bitmap on detach frees the mask; it is rebuilt on the next attach or size
    // change.
    bitmap = null;
  }
  
  protected void onDraw(Canvas canvas)
  {
    Intrinsics.checkParameterIsNotNull(canvas, "canvas");
    if (bitmap != null) {
      canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
    }
  }
  
  /**
   * The mask is rebuilt on every size change, and only for a positive size, since a zero-sized
   * bitmap cannot be created. Any failure here, out-of-memory included, is swallowed and leaves
   * the previous bitmap, or none, in place.
   */
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    if ((height > 0) && (width > 0)) {
      try
      {
        createMask();
      }
      catch (Exception ignored) {}catch (Error ignoredError) {}
    }
  }
}
