/*
 * Plays one of two roles, set by the constructor used. In the first role it wraps an Android
 * Paint: setters turn integer codes into Paint enums and remember the last blend mode, shader and
 * filters. In the second role it resolves type variables for an ApkScanner: the same Object fields
 * hold the scanner, an owner, an index map of type parameters and a memoized lookup. Each method
 * casts the fields to one role's types, so it works only on an instance built by that role's
 * constructor.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PaintWrapper implements TypeVariableResolver {
    public final Object paint;
    public int blendMode;
    public Object shader;
    public Object colorFilter;
    public Object pathEffect;

    @Override
    public TypeVariableDescriptor resolveTypeVariable(TypeVariableSource source) {
        // pathEffect holds the memoized lookup here. When it yields null, resolution falls back to
        // the scanner's own resolver.
        LazyTypeVariable resolved = (LazyTypeVariable) ((MemoizedFunction) this.pathEffect).invoke(source);
        if (resolved != null) {
            return resolved;
        }
        return ((TypeVariableResolver) ((ApkScanner) this.paint).resolver).resolveTypeVariable(source);
    }

    /**
     * Scales 0..1 to 0..255 with round-half-even, so 0.5 gives 127.5, which rounds to 128.
     */
    public void setAlpha2(float f) {
        ((Paint) this.paint).setAlpha((int) (float) Math.rint(f * 255.0f));
    }

    public void setBlendMode(int i) {
        // An unchanged mode returns early, so the Paint is not touched again.
        if (this.blendMode == i) {
            return;
        }
        this.blendMode = i;
        Paint paint = (Paint) this.paint;
        // API 29 and later take the blend mode directly; older versions get the equivalent
        // PorterDuffXfermode.
        if (Build.VERSION.SDK_INT >= 29) {
            paint.setBlendMode(Dialogs.toBlendMode(i));
        } else {
            paint.setXfermode(new PorterDuffXfermode(Dialogs.toPorterDuffMode(i)));
        }
    }

    /**
     * The packed long color is converted to an ARGB int, the form Paint accepts.
     */
    public void setColor2(long j) {
        ((Paint) this.paint).setColor(ColorConverter.toArgb(j));
    }

    public void setColorFilter2(Effect effect) {
        this.colorFilter = effect;
        ((Paint) this.paint).setColorFilter(effect != null ? effect.nativeFilter : null);
    }

    public void setFilterBitmap2(int i) {
        ((Paint) this.paint).setFilterBitmap(i != 0);
    }

    /**
     * Codes are 0 butt, 1 round, 2 square, matching setStrokeCap2; a null cap reads as 0.
     */
    public int getStrokeCap2() {
        Paint.Cap strokeCap = ((Paint) this.paint).getStrokeCap();
        if (strokeCap == null) {
            return 0;
        }
        switch (strokeCap) {
            case ROUND:
                return 1;
            case SQUARE:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Codes are 0 miter, 1 round, 2 bevel, matching setStrokeJoin2; a null join reads as 0.
     */
    public int getStrokeJoin2() {
        Paint.Join strokeJoin = ((Paint) this.paint).getStrokeJoin();
        if (strokeJoin == null) {
            return 0;
        }
        switch (strokeJoin) {
            case BEVEL:
                return 2;
            case ROUND:
                return 1;
            default:
                return 0;
        }
    }

    public void setPathEffect2(PathEffectHolder pathEffectHolder) {
        ((Paint) this.paint).setPathEffect(pathEffectHolder != null ? pathEffectHolder.nativeEffect : null);
        this.pathEffect = pathEffectHolder;
    }

    public void setShader2(Shader shader) {
        this.shader = shader;
        ((Paint) this.paint).setShader(shader);
    }

    /**
     * Codes other than 0, 1 and 2 fall back to BUTT.
     */
    public void setStrokeCap2(int i) {
        ((Paint) this.paint).setStrokeCap(i == 0 ? Paint.Cap.BUTT : i == 1 ? Paint.Cap.ROUND : i == 2 ? Paint.Cap.SQUARE : Paint.Cap.BUTT);
    }

    /**
     * Codes other than 0, 1 and 2 fall back to MITER.
     */
    public void setStrokeJoin2(int i) {
        ((Paint) this.paint).setStrokeJoin(i == 0 ? Paint.Join.MITER : i == 1 ? Paint.Join.ROUND : i == 2 ? Paint.Join.BEVEL : Paint.Join.MITER);
    }

    public void setStrokeWidth2(float f) {
        ((Paint) this.paint).setStrokeWidth(f);
    }

    /**
     * Only code 1 selects STROKE; every other code selects FILL.
     */
    public void setStyle2(int i) {
        ((Paint) this.paint).setStyle(i != 1 ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    public PaintWrapper(Paint paint) {
        this.paint = paint;
        // blendMode starts at 3, so a first setBlendMode(3) returns early without touching the
        // Paint.
        this.blendMode = 3;
    }

    public PaintWrapper(ApkScanner apkScanner, OwnerDescriptor owner, HasTypeParameters hasTypeParameters, int i) {
        this.paint = apkScanner;
        this.shader = owner;
        this.blendMode = i;
        ArrayList typeParameters = hasTypeParameters.getTypeParameters();
        // Maps each type parameter to its position in insertion order, so [T, U] gives {T=0, U=1};
        // a repeated parameter keeps its last index.
        Map map = new LinkedHashMap<>();
        int index = 0;
        for (Object typeParameter : typeParameters) {
            map.put(typeParameter, index);
            index++;
        }
        this.colorFilter = map;
        // The memoized function is built through the scanner's component storage, with this
        // instance as its argument.
        this.pathEffect = ((Wrapper) ((ApkScanner) this.paint).components).storage.memoize(new TaggedFunction(19, this));
    }
}
