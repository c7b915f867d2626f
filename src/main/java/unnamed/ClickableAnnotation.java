/*
 * Value object pairing a tag with an optional link target; equals and hashCode use both fields,
 * while toString shows only the tag.
 */
package unnamed;

public final class ClickableAnnotation extends AnnotationBase {
    public final String tag;
    public final LinkTarget link;

    public ClickableAnnotation(String tag, LinkTarget link) {
        super();
        this.tag = tag;
        this.link = link;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ClickableAnnotation)) {
            return false;
        } else {
            ClickableAnnotation that = (ClickableAnnotation) other;

            if (!Objects2.areEqual(this.tag, that.tag)) {
                return false;
            }
            return Objects2.areEqual(this.link, that.link);
        }
    }

    @Override
    public final int hashCode() {
        // tag must be non-null here, unlike in equals. Example: tag "a" (hash 97) with a null link
        // gives 97*31 = 3007, plus 0, times 31 = 93217.
        int result = this.tag.hashCode();
        result = result * 31;

        // null hash code is 0
        LinkTarget linkTarget = this.link;
        result += linkTarget != null ? linkTarget.hashCode() : 0;

        result = result * 31;
        return result;
    }

    @Override
    public final String toString() {
        String tag = this.tag;
        return HashCombiner.appendAndBuild(new StringBuilder("LinkAnnotation.Clickable(tag="), tag, ')');
    }
}
