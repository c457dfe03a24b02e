// Stand-in for the game engine runtime's object that hosts an extension (its ho): events and
// expression parameters only.
package Extensions;

import Conditions.CCndExtension;
import Expressions.CValue;
import RunLoop.CRun;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class CExtension {
    /** Flag 2 is set while a triggered event runs the extension's condition. */
    public int hoFlags;
    /** The codes of the events that fired (their condition was true), in order. */
    public final List<Integer> fired = new ArrayList<>();

    private final CRunExtension ext;
    private final CRun rh;
    private final ArrayDeque<CValue> expParams = new ArrayDeque<>();

    public CExtension(CRunExtension ext, CRun rh) {
        this.ext = ext;
        this.rh = rh;
        ext.ho = this;
        ext.rh = rh;
    }

    public void generateEvent(int code, int param) {
        hoFlags |= 2;
        try {
            if (ext.condition(code, new CCndExtension()))
                fired.add(code);
        } finally {
            hoFlags &= ~2;
        }
    }

    public void pushEvent(final int code, final int param) {
        rh.push(() -> generateEvent(code, param));
    }

    public CValue getExpParam() {
        return expParams.poll();
    }

    /** The runtime evaluates expression num of the extension with these parameters. */
    public CValue expression(int num, int... params) {
        expParams.clear();
        for (int p : params) {
            CValue v = new CValue();
            v.forceInt(p);
            expParams.add(v);
        }
        return ext.expression(num);
    }
}
