/*
 * Package-private Drawable subclass that adds nothing to Drawable itself.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

abstract class DrawableBase extends Drawable {
}
