// Stand-in for the host game's ConnectedClientData.
package net.minecraft;

public class class_8792 {
}
