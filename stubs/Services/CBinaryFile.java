// Stand-in for the game engine runtime's binary file of object data; CRunGPGPlayers reads nothing of it.
package Services;

public class CBinaryFile {
}
