package com.pelronix.embedded.SubView;

public enum EPxFontInfo {
    EPxFontInfoAscent,
    EPxFontInfoDescent,
    EPxFontInfoHeight,
    EPxFontInfoDrawSpaces,
    EPxFontInfoXHeight
}
