// Stand-in for the host game's GameOptions: field_1842 is true while F1 hides the HUD.
package net.minecraft;

public class class_315 {
    public boolean field_1842;
}
