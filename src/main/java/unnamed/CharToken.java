/*
 * Token holding one char, stored entirely through the CharElement constructor.
 */
package unnamed;

public final class CharToken extends CharElement implements Token
{
    public CharToken(char c)
    {
        super(c);
    }
}
