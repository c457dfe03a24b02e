// Stand-in for the game engine runtime's run loop (the extension's rh).
package RunLoop;

import java.util.ArrayDeque;

public class CRun {
    /** The count of the runtime's event loops. */
    public int rh4EventCount;

    private final ArrayDeque<Runnable> pushed = new ArrayDeque<>();

    /** An event to run at the end of the current frame. */
    public void push(Runnable event) {
        pushed.add(event);
    }

    /** Ends the frame: the pushed events run, then the next event loop begins. */
    public void endFrame() {
        Runnable event;
        while ((event = pushed.poll()) != null)
            event.run();
        rh4EventCount++;
    }
}
