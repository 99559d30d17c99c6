/*
 * Declares a single no-argument update() callback with no result.
 */
package midedor.oms_swine.helper;

public interface Updateable {
    void update();
}
