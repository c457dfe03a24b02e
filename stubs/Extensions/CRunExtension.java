// Stand-in for the game engine runtime's extension base class: only what CRunGPGPlayers uses.
package Extensions;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import RunLoop.CCreateObjectInfo;
import RunLoop.CRun;
import Services.CBinaryFile;

import android.content.Intent;

public abstract class CRunExtension {
    /** Returned by handleRunObject: the object asks to be drawn again. */
    public static final int REFLAG_DISPLAY = 1;

    /** The object that hosts this extension, and the runtime that runs it; set by CExtension. */
    public CExtension ho;
    public CRun rh;

    public int getNumberOfConditions() {
        return 0;
    }

    public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version) {
        return false;
    }

    public void destroyRunObject(boolean bFast) {
    }

    public int handleRunObject() {
        return 0;
    }

    public void pauseRunObject() {
    }

    public void continueRunObject() {
    }

    public void onStop() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean condition(int num, CCndExtension cnd) {
        return false;
    }

    public void action(int num, CActExtension act) {
    }

    public CValue expression(int num) {
        return null;
    }
}
