package unnamed;

/**
 * Pairs a Timeline with the ValueType returned as its style.
 */
public interface TimelineStyleProvider {
    Timeline getTimeline();
    ValueType getStyle();
}
