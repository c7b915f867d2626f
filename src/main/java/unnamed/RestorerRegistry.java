/*
 * Registers itself as a saved-state provider under "androidx.savedstate.Restarter" when
 * constructed. When state is saved, it writes the providers set, in insertion order, as a string
 * list under "classes_to_restore".
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public final class RestorerRegistry implements SavedStateProvider {
    public final LinkedHashSet providers = new LinkedHashSet();

    public RestorerRegistry(Holder2 holder2) {
        holder2.registerSavedStateProvider("androidx.savedstate.Restarter", this);
    }

    @Override // unnamed.SavedStateProvider
    public final Bundle saveState() {
        Bundle bundle = Hasher.bundleOf(Arrays.copyOf(new Pair2[0], 0));
        List list = ListUtil.toList(this.providers);
        // putStringArrayList takes an ArrayList, so any other List is copied into one.
        bundle.putStringArrayList("classes_to_restore",
                list instanceof ArrayList ? (ArrayList) list : new ArrayList(list));
        return bundle;
    }
}
