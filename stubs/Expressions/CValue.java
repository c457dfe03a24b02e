// Stand-in for the game engine runtime's expression value: an int or a string.
package Expressions;

public class CValue {
    private int intValue;
    private String stringValue;

    public void forceInt(int value) {
        intValue = value;
        stringValue = null;
    }

    public void forceString(String value) {
        intValue = 0;
        stringValue = value;
    }

    public int getInt() {
        return intValue;
    }

    /** The value as the host shows it: the string, or the int as text. */
    public String getString() {
        return stringValue != null ? stringValue : Integer.toString(intValue);
    }
}
