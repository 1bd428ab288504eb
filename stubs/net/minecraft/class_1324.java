// Stand-in for the host game's EntityAttributeInstance: one attribute's value on one entity.
package net.minecraft;

public class class_1324 {
    private double baseValue;

    public class_1324(double baseValue) {
        this.baseValue = baseValue;
    }

    public void method_6192(double value) {
        baseValue = value;
    }

    public double getValue() {
        return baseValue;
    }
}
