/*
 * Holds the paints, path and color values for a shadow that fades out. The constructor builds the
 * paints and calls setShadowColor, which derives three alpha steps of one color and gives the
 * shadow paint the strongest.
 */
package shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawer
{
  public static final int[] shadowColors = new int[3];
  /**
   * Three stops pair with the three shadowColors slots; cornerStops repeats 0 so that four corner
   * colors fit four positions.
   */
  public static final float[] shadowStops = new float[] { 0.0F, 0.5F, 1.0F };
  public static final int[] cornerColors = new int[4];
  public static final float[] cornerStops = new float[] { 0.0F, 0.0F, 0.5F, 1.0F };
  public int shadowColorEnd;
  public int shadowColorMid;
  public int shadowColorStart;
  public Paint backgroundPaint;
  public final Paint fillPaint;
  public final Path shadowPath = new Path();
  public final Paint outlinePaint;
  public final Paint shadowPaint;

  public ShadowDrawer()
  {
    // shadowPaint must exist before setShadowColor runs, since that method sets its color.
    this.shadowPaint = new Paint();
    this.backgroundPaint = new Paint();
    setShadowColor(Color.BLACK);
    this.backgroundPaint.setColor(Color.TRANSPARENT);
    this.fillPaint = new Paint(Paint.DITHER_FLAG);
    this.fillPaint.setStyle(Paint.Style.FILL);
    // Paint's copy constructor takes fillPaint's dither flag and FILL style as they are at this
    // point.
    this.outlinePaint = new Paint(this.fillPaint);
  }

  public void setShadowColor(int color)
  {
    // Start, middle and end shadow colors with falling alpha
    this.shadowColorStart = ColorUtils.setAlphaComponent(color, 68);
    // For Color.BLACK, start alpha 68 gives 0x44000000, mid alpha 20 gives 0x14000000, and end
    // gives fully transparent 0x00000000.
    this.shadowColorMid = ColorUtils.setAlphaComponent(color, 20);
    this.shadowColorEnd = ColorUtils.setAlphaComponent(color, 0);
    this.shadowPaint.setColor(this.shadowColorStart);
  }
}
