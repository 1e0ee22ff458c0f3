/*
 * Immutable value holding a separator's thickness and style, with equality, hashing and text form
 * based on both fields.
 */
package app.layout;

import app.style.SeparatorStyle;

import kotlin.jvm.internal.Intrinsics;

public final class LayoutSeparator {
   private final int thickness;
   /**
    * The constructor rejects null, so this field is never null.
    */
   private final SeparatorStyle style;

   public LayoutSeparator(int thickness, SeparatorStyle style) {
      Intrinsics.checkNotNullParameter(style, "style");
      super();
      this.thickness = thickness;
      this.style = style;
   }

   public final int getThickness() {
      return this.thickness;
   }

   public SeparatorStyle getStyle() {
      return this.style;
   }

   /**
    * Two separators are equal only when the thickness matches and the styles are equal by their
    * own equals.
    */
   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof LayoutSeparator)) {
         return false;
      } else {
         LayoutSeparator separator = (LayoutSeparator)other;
         if (this.thickness != separator.thickness) {
            return false;
         } else {
            return Intrinsics.areEqual(this.style, separator.style);
         }
      }
   }

   /**
    * Thickness 2 gives 2 * 31 + style.hashCode(); style can be called directly because it is never
    * null.
    */
   @Override
   public int hashCode() {
      return Integer.hashCode(this.thickness) * 31 + this.style.hashCode();
   }

   @Override
   public String toString() {
      return "LayoutSeparator(thickness=" + this.thickness + ", style=" + this.style + ')';
   }
}
