/*
 * Three fixed shades, white, gray and black, in that declared order.
 */
package unnamed;

public enum Color2 {
   WHITE,
   GRAY,
   BLACK
}
