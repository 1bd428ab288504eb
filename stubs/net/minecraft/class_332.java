// Stand-in for the host game's DrawContext: each draw call prints as one line with its arguments.
package net.minecraft;

import standin.Host;

public class class_332 {
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Host.print("fill " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + Integer.toHexString(color));
    }

    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        Host.print("drawTextWithShadow \"" + text + "\" " + x + " " + y + " " + Integer.toHexString(color));
    }
}
