package com.pelronix.embedded.SubView;

/**
 * Font styles, in the order of android.graphics.Typeface's NORMAL, BOLD, ITALIC and BOLD_ITALIC.
 */
public enum EPxFontStyle {
    EPxFontStyleNormal,
    EPxFontStyleBold,
    EPxFontStyleItalic,
    EPxFontStyleBoldItalic
}
