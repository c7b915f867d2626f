/*
 * Keeps one HashMap in which a key maps either to a set of direct successors added by addEdge or
 * to itself as a canonical copy stored by intern. addEdge skips self-loops and creates the
 * successor set on first use. intern returns an equal key that is already stored, or else stores
 * and returns its argument. forEachEdge passes each key and its value, cast to Set, to the
 * consumer.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

public final class ObjectGraph {
    public HashMap edges;

    public ObjectGraph() {
        edges = new HashMap<>();
    }

    public void addEdge(AbstractLogger v1, AbstractLogger v2) {
        if (v1 == v2) {
            return;
        }
        Set children = (Set) edges.computeIfAbsent(v1, s -> new HashSet<>());
        children.add(v2);
    }

    public CanonicalValue intern(CanonicalValue ins) {
        HashMap edges = this.edges;
        CanonicalValue prev = (CanonicalValue) edges.get(ins);
        if (prev != null) {
            return prev;
        }
        edges.put(ins, ins);
        return ins;
    }

    public void forEachEdge(BiConsumer consumer) {
        for (Map.Entry edge : (Set<Map.Entry>) edges.entrySet()) {
            consumer.accept(edge.getKey(), (Set) edge.getValue());
        }
    }

    public ObjectGraph(int unused) {
    }
}
