package unnamed;

/**
 * Dimension bounds that also expose a schema text sequence and a name.
 */
public interface SchemaHolder extends DimensionBounds {
   TextSequence getSchema();

   String getName();
}
