// Stand-in for the host game's EntityType: toString() is its translation key.
package net.minecraft;

public record class_1299(String id) {
    public static final class_1299 PLAYER = new class_1299("player");

    @Override
    public String toString() {
        return "entity.minecraft." + id;
    }
}
