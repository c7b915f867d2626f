package unnamed;

/**
 * Looks up an artifact by its string name and returns a Logger4.
 */
public interface ArtifactLookup {
    Logger4 findArtifact(String str);
}
