// Stand-in for the host game's RenderTickCounter.
package net.minecraft;

public class class_9779 {
}
