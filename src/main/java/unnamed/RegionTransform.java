/*
 * Declares three callbacks: a test of whether a block qualifies, application to an exception
 * region, and finishing a block.
 */
package unnamed;

public interface RegionTransform {

  boolean canApply(MethodContext2 method, BlockState block);

  void applyTo(MethodContext2 method, ExceptionRegion region);

  void finishRegion(BlockState block);
}
