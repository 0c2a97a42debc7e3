/*
 * Callback through which a menu reports the Button that was activated.
 */
package unnamed;

public interface ButtonListener {
	void onButtonPressed(Button button);
}
