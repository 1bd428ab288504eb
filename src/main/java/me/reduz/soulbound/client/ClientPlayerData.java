/*
 * Static holder of the latest synced hearts, killstreak and abilities values, with defaults.
 */
package me.reduz.soulbound.client;

public class ClientPlayerData {
	public static int hearts = 10;
	public static int killstreak = 0;
	public static int abilities = 0;
}
