/*
 * Two shared RouteBuilder kinds, both built with the same code 26.
 */
package unnamed;

public final class TagKind extends RouteBuilder {
   public static final TagKind KIND_A = new TagKind(26);
   public static final TagKind KIND_B = new TagKind(26);

   public TagKind(int i) {
      super(i);
   }
}
