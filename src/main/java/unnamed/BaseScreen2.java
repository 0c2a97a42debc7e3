package unnamed;

public abstract class BaseScreen2 extends ThreadedCanvas {
    /**
     * Empty by default; subclasses may override it.
     */
    public void tick() {
    }
}
