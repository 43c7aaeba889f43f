/*
 * Turns a color int into "#RRGGBB" text. The mask drops the alpha byte, so 0xFF00FF80 gives
 * "#00FF80".
 */
package app.util;

public abstract class ColorFormat {

  public static String toHexColor(int col) {
    return "#" + String.format("%06X", 0xFFFFFF & col);
  }

}
