// Stand-in for the game engine runtime's action of an extension: its parameters as the runtime
// evaluated them.
package Actions;

import RunLoop.CRun;

public class CActExtension {
    private final Object[] params;

    public CActExtension(Object... params) {
        this.params = params;
    }

    public int getParamExpression(CRun rh, int num) {
        return ((Number) params[num]).intValue();
    }

    public String getParamExpString(CRun rh, int num) {
        return (String) params[num];
    }
}
