package unnamed;

/**
 * Receives events from a ScrollText.
 */
public interface MenuListener 
{
	/**
	 * Called by the ScrollText this listener is registered with.
	 * 
	 * @param source	the ScrollText that raised the event
	 */
	void onMenuSelect(ScrollText source);
}
