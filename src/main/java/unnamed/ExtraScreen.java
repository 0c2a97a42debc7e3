/*
 * Declares a BaseScreen subtype that adds no members of its own.
 */
package unnamed;

public class ExtraScreen extends BaseScreen
{
}
