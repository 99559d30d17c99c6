/*
 * Sets this text view's font from an asset path given in its XML attributes, but only when the
 * device language is in Helper.getLanguages(). Loaded fonts are kept in a static map keyed by
 * asset path. Each font file is therefore read from assets once per process and shared by every
 * instance of this class.
 */
package midedor.oms_swine.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import midedor.oms_swine.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TypefaceTextView extends AppCompatTextView {
    private static Map<String, Typeface> mTypefaces;
    /**
     * This is read during construction, after the superclass constructor has returned, so
     * getResources() is usable; it is not refreshed afterwards.
     */
    private Locale myLocale = getResources().getConfiguration().locale;

    public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (mTypefaces == null) {
            mTypefaces = new HashMap<String, Typeface>();
        }

        // In the layout editor preview the constructor stops here, before reading attributes or
        // loading assets.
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

                // For a language outside the list, the font is still loaded and cached but not
                // applied, so the default typeface stays.
                String [] languages = Helper.getLanguages();
                if(Arrays.asList(languages).contains(myLocale.getLanguage())) {
                    setTypeface(typeface);
                }
            }
            typedArray.recycle();
        }
    }
}
