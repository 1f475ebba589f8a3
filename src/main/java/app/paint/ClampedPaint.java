/*
 * Paint whose setAlpha clamps its argument to 0..255 and which ignores text-locale changes, with
 * constructors that set flags and a PorterDuff transfer mode.
 */
package app.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import com.airbnb.lottie.utils.MiscUtils;

public class ClampedPaint extends Paint {
    public ClampedPaint() {
    }

    @Override
    public void setAlpha(int alpha) {
        // For example, setAlpha(300) stores 255 and setAlpha(-5) stores 0; below API R, a color of
        // 0x80FF0000 with alpha 300 becomes 0xFFFF0000.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Older platforms: write the clamped alpha into the color's top byte
            setColor((getColor() & 0x00ffffff) | MiscUtils.clamp(alpha, 0, 255) << 24);
        } else {
            super.setAlpha(MiscUtils.clamp(alpha, 0, 255));
        }
    }

    @Override
    public void setTextLocales(LocaleList locales) {
        // Text locales are ignored
    }

    public ClampedPaint(int flags) {
        super(flags);
    }

    public ClampedPaint(PorterDuff.Mode mode) {
        setXfermode(new PorterDuffXfermode(mode));
    }

    public ClampedPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }
}
