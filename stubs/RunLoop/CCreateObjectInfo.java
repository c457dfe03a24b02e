// Stand-in for the game engine runtime's object creation info; CRunGPGPlayers reads nothing of it.
package RunLoop;

public class CCreateObjectInfo {
}
