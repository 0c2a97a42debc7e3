package unnamed;

/**
 * Notified by a FillBar when its animation has finished.
 */
public interface CompletionListener 
{
	/**
	 * Called when the animation has finished
	 * @param source the animation that has completed
	 */
	void onFinished(FillBar source);

}
