// Stand-in for the game engine runtime's condition of an extension; CRunGPGPlayers reads nothing of it.
package Conditions;

public class CCndExtension {
}
