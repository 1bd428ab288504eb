// Stand-in for the host game's TextRenderer.
package net.minecraft;

public class class_327 {
}
