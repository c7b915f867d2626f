/*
 * Holder of two values of any type, set once in the constructor, either of which may be null.
 */
package unnamed;

// Immutable pair compared and hashed by both components
public final class Pair3
{
    public final Object first;
    public final Object second;

    public Pair3(Object first, Object second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * Requires the exact class Pair3 rather than an instanceof match. Each component is then
     * compared null-safely: two nulls match, a null never matches a non-null, and otherwise the
     * component's own equals decides.
     */
    @Override
    public final boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null)
        {
            return false;
        }
        Class type = o.getClass();
        if(Pair3.class != type)
        {
            return false;
        }
        Pair3 other = (Pair3) o;
        Object otherFirst = other.first;
        Object firstValue = this.first;
        if(firstValue == null)
        {
            if(otherFirst != null)
            {
                return false;
            }
        }
        else if(!firstValue.equals(otherFirst))
        {
            return false;
        }
        Object otherSecond = other.second;
        Object secondValue = this.second;
        if(secondValue == null)
        {
            if(otherSecond != null)
            {
                return false;
            }
        }
        else if(!secondValue.equals(otherSecond))
        {
            return false;
        }
        return true;
    }

    /**
     * Same scheme as a two-element List hash. Starting from 1, each step multiplies by 31 and adds
     * the component's hash, or 0 for null. So (null, null) gives 31*31 = 961, and in general the
     * result is 961 + 31*hash(first) + hash(second).
     */
    @Override
    public final int hashCode()
    {
        int h = 1;
        Object first = this.first;
        h = 31 * h + (first == null ? 0 : first.hashCode());
        Object second = this.second;
        h = 31 * h + (second == null ? 0 : second.hashCode());
        return h;
    }
}
