// Stand-in for the host game's Window: a 854 x 480 window at GUI scale 2.
package net.minecraft;

public class class_1041 {
    public int method_4486() {
        return 854 / 2;
    }
}
