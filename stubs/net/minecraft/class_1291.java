// Stand-in for the host game's StatusEffect: one kind of effect.
package net.minecraft;

public record class_1291(String id) {
}
