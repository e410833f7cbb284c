package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

enum BorderType {
    Simple,
    Round,
    Colorful
}
