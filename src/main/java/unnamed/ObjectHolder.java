/*
 * A value shared between the parts of one search or permission request; it lets a receiver reach
 * itself once it is built.
 */
package unnamed;

public final class ObjectHolder {
    public Object value;
}
