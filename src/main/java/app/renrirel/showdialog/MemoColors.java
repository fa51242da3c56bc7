/*
 * Shared defaults for memo colors and text scale, held in public static fields that any class can
 * read or change.
 */
package app.renrirel.showdialog;

import android.graphics.Color;

public class MemoColors {
    static public int textMemoTextColor= Color.BLACK;
    static public int textMemoBackgroundColor = 0xfff0f0f0;
    static public int defaultPenColorBackgroundColor = 0xfff8f8f8;
    static public int defaultTextColorBackgroundColor = 0xfff8f8f8;
    static public int textMemoTextScale = 6;
}
