/*
 * Works like TypefaceTextView, reading the same TypefaceTextView styleable, but it applies the
 * font whatever the locale. Its static cache is a separate map from TypefaceTextView's, so a font
 * used by both classes is loaded once for each.
 */
package midedor.oms_swine.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import midedor.oms_swine.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TypefaceTextView2 extends AppCompatTextView {
    private static Map<String, Typeface> mTypefaces;
    private Locale myLocale = getResources().getConfiguration().locale;

    public TypefaceTextView2(Context context) {
        this(context, null);
    }

    public TypefaceTextView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The map is created by the first constructor call, and every later instance reuses it.
        if (mTypefaces == null) {
            mTypefaces = new HashMap<String, Typeface>();
        }

        if (isInEditMode()) {
            return;
        }

        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TypefaceTextView);
        if (typedArray != null) {
            // first attribute of the TypefaceTextView styleable: asset path of the font
            String typefaceAssetPath = typedArray.getString(0);

            if (typefaceAssetPath != null) {
                Typeface typeface;

                if (mTypefaces.containsKey(typefaceAssetPath)) {
                    typeface = mTypefaces.get(typefaceAssetPath);
                } else {
                    typeface = Typeface.createFromAsset(context.getAssets(),
                            typefaceAssetPath);
                    mTypefaces.put(typefaceAssetPath, typeface);
                }

                // The font is applied without the language check that TypefaceTextView makes.
                setTypeface(typeface);
            }
            typedArray.recycle();
        }
    }
}
