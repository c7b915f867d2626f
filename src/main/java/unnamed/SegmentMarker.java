package unnamed;

/**
 * Has no members of its own; it tags implementors as segment markers.
 */
public interface SegmentMarker extends Marker {}
