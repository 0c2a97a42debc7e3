/*
 * Declares one no-argument update method for implementers to provide.
 */
package unnamed;

public interface Updatable {
    void update();
}
