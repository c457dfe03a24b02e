// Stand-in for the game engine runtime's log.
package Runtime;

public class Log {
    public static void Log(String line) {
        System.out.println(line);
    }
}
