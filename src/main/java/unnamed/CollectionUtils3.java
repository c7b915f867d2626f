/*
 * Static helpers over java.util collections: adding any Iterable to a collection, removing every
 * list element a predicate accepts, and dropping a list's last element. removeAllMatching compacts
 * RandomAccess lists in place and removes through the iterator for other lists; the predicate is
 * an Invokable whose result is cast to Boolean.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

public abstract class CollectionUtils3 extends CollectionUtilsBase {
    public static void addAllTo(Collection collection, Iterable iterable) {
        // A Collection source goes through a single addAll call; any other Iterable is walked
        // element by element.
        if (iterable instanceof Collection) {
            collection.addAll((Collection) iterable);
            return;
        }
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            collection.add(it.next());
        }
    }

    public static boolean removeAllMatching(List list, Invokable invokable) {
        // Kept elements slide left over matched ones, then the leftover tail is removed from the
        // end backwards. Example: [a,b,c,d] with only b matching copies c to index 1 and d to
        // index 2, leaves i at 3, then removes index 3, giving [a,c,d].
        if (list instanceof RandomAccess) {
            int lastIndex = list.size() - 1;
            int i = 0;
            if (lastIndex >= 0) {
                int i2 = 0;
                while (true) {
                    Object obj = list.get(i);
                    if (!((Boolean) invokable.invoke(obj)).booleanValue()) {
                        if (i2 != i) {
                            list.set(i2, obj);
                        }
                        i2++;
                    }
                    if (i == lastIndex) {
                        break;
                    }
                    i++;
                }
                i = i2;
            }
            // i equals the size when nothing matched, and stays 0 for an empty list, so false is
            // returned and nothing is removed.
            if (i >= list.size()) {
                return false;
            }
            int lastIndex2 = list.size() - 1;
            if (i > lastIndex2) {
                return true;
            }
            while (true) {
                list.remove(lastIndex2);
                if (lastIndex2 == i) {
                    return true;
                }
                lastIndex2--;
            }
        } else {
            // A list carrying the iterable marker without the list marker goes to
            // CoroutineLauncher.throwCastError, and the throw null after it ends the method either
            // way.
            if ((list instanceof MutableIterableMarker) && !(list instanceof MutableListMarker)) {
                CoroutineLauncher.throwCastError("kotlin.collections.MutableIterable", list);
                throw null;
            }
            Iterator it = list.iterator();
            boolean z = false;
            while (it.hasNext()) {
                if (((Boolean) invokable.invoke(it.next())).booleanValue()) {
                    it.remove();
                    z = true;
                }
            }
            return z;
        }
    }

    public static void removeLast(ArrayList arrayList) {
        if (!arrayList.isEmpty()) {
            arrayList.remove(arrayList.size() - 1);
        } else {
            ErrorReporter.report("List is empty.");
        }
    }
}
