// Stand-in for the host game's KeyBinding and KeyBinding.Category: counts presses not yet taken.
package net.minecraft;

public class class_304 {
    private final int code;
    private int presses;

    /**
     * Ignores translation key, key type and category; the game keeps them.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
    }

    public boolean method_1436() {
        if (presses == 0) {
            return false;
        }
        presses--;
        return true;
    }

    public int getCode() {
        return code;
    }

    public void press() {
        presses++;
    }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
