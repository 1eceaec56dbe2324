/*
 * A flag shared between the parts of one Bluetooth search.
 */
package unnamed;

public final class BooleanHolder {
    public boolean value;
}
