package unnamed;

/**
 * Single-method contract; update() is its only member.
 */
public abstract interface Updatable {
    public abstract void update();
}
