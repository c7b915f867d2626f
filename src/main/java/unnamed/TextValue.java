/*
 * Text value whose string form is whatever the subclass's render returns.
 */
package unnamed;

public abstract class TextValue extends ValueBase {

    public static final TextValueCompanion Companion = new TextValueCompanion();

    public abstract String render();

    @Override
    public String toString()
    {
        return render();
    }
}
