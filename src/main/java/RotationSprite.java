/*
 * Holds a sprite sheet cut into six equal-width frames and computes six points spaced evenly
 * around a circle using fixed-point maths. The constructor fixes the frame size and a 60-degree
 * step. computePoints must run before xPoints or yPoints are read, because both start out null.
 */
import javax.microedition.lcdui.Image;

// Six-frame sprite sheet whose frames are placed around a circle
public final class RotationSprite {
    Image sheet;
    int[] xPoints;
    int[] yPoints;
    int startAngle;
    int radius;
    private int angleStep;
    int frameWidth;
    int frameHeight;

    public RotationSprite(Image image, int angle, int maxConcurrent, int maxLength) {
        this.startAngle = angle;
        this.radius = 89;
        this.sheet = image;
        this.angleStep = 60;
        this.frameWidth = image.getWidth() / 6;
        this.frameHeight = image.getHeight();
    }

    public final void computePoints(int centerX, int baseAngle) {
        // Clearing both arrays makes each call build a fresh set of points instead of appending to
        // the previous one.
        this.xPoints = null;
        this.yPoints = null;
        // Stepping 60 degrees from baseAngle up to one full turn gives six angles; base 30 gives
        // 30, 90, 150, 210, 270 and 330. Each angle goes to fixed point, then to radians, and
        // centerX is scaled by its cosine and sine.
        for (int i = baseAngle; i < baseAngle + 360; i += this.angleStep) {
            int x = FixedMath.mul(FixedMath.toFixed(centerX), FixedMath.cos(FixedMath.toRadians(FixedMath.toFixed(i))));
            this.xPoints = TextUtil.append(this.xPoints, FixedMath.toInt(x));
            int y = FixedMath.mul(FixedMath.toFixed(centerX), FixedMath.sin(FixedMath.toRadians(FixedMath.toFixed(i))));
            this.yPoints = TextUtil.append(this.yPoints, FixedMath.toInt(y));
        }
    }
}
