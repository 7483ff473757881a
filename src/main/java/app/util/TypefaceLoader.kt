/*
 * Loads a font from the app's assets and writes it into a static field of
 * android.graphics.Typeface named by fieldName, using reflection. Code that reads that field
 * afterwards gets the custom font.
 */
package app.util

import android.content.Context
import android.graphics.Typeface

import java.lang.reflect.Field

object TypefaceLoader {
    @JvmStatic
    fun applyFontAsset(context: Context, fieldName: String?, assetPath: String?) {
        // A font that cannot be loaded from assetPath fails here, before any field is changed.
        val customFont = Typeface.createFromAsset(context.assets, assetPath)
        setStaticTypeface(fieldName, customFont)
    }

    // replaces a static Typeface field through reflection
    fun setStaticTypeface(fieldName: String?, typeface: Typeface?) {
        try {
            // A null fieldName throws through !!. A missing or inaccessible field is only printed,
            // and the field keeps its old value.
            val field: Field = Typeface::class.java.getDeclaredField(fieldName!!)
            field.isAccessible = true
            // The receiver is null because the target is a static field.
            field.set(null, typeface)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
