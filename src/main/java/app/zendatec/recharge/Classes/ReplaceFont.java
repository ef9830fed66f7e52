/*
 * Loads a font file from the assets and writes it into a static Typeface field by reflection.
 */
package app.zendatec.recharge.Classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Puts a font from the assets in place of one of Typeface's static defaults (SERIF, MONOSPACE, ...), so
 * every view that uses that default draws with it.
 */
public class ReplaceFont {

    public static void ReplaceDefaultFont(Context context, String typefaceField, String assetPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            // typefaceField must name a field declared in Typeface, such as SERIF; an unknown
            // name, a missing asset or refused access only logs the exception and leaves the old
            // font.
            Field field = Typeface.class.getDeclaredField(typefaceField);
            field.setAccessible(true);
            // The receiver is null because the field is static, so the change holds for the whole
            // process.
            field.set(null, typeface);
        } catch (Exception e) {
            Log.e("ReplaceFont", "Could not replace " + typefaceField + " with " + assetPath, e);
        }
    }
}
