// Stand-in for the host game's EntityAttribute: an id and the base value a new entity gets.
package net.minecraft;

public record class_1320(String id, double fallback) {
}
