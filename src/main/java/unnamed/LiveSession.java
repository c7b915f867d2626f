/*
 * Value holder for one session: the emulator, VM, module and backend objects, the architecture
 * name, the file path and the backend factory name. It also owns a lock object and mutable
 * collections for breakpoints, objects, trace hooks and trace events. Callers supply the fixed
 * parts, and the constructor creates the rest. equals, hashCode and toString cover all twelve
 * fields, the collections included.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LiveSession
{
    public final Object emulator;
    public final Object vm;
    public final Object module;
    public final Object backend;
    public final String arch;
    public final File path;
    public final String backendFactory;
    public final Object lock;
    /**
     * These are raw, untyped maps and a raw list, so nothing here restricts their keys or values.
     * LinkedHashMap keeps insertion order for iteration and toString.
     */
    public final Map breakpoints;
    public final Map objects;
    public final Map traceHooks;
    public final List traceEvents;

    /**
     * The lock and the four collections are created here before the fields are assigned, so every
     * session starts with empty collections and a lock object that no other session shares.
     */
    public LiveSession(Object emulator, Object vm, Object module, Object backend, String arch, File path, String backendFactory)
    {
        Object lock = new Object();
        LinkedHashMap breakpoints = new LinkedHashMap();
        LinkedHashMap objects = new LinkedHashMap();
        LinkedHashMap traceHooks = new LinkedHashMap();
        ArrayList traceEvents = new ArrayList();
        this.emulator = emulator;
        this.vm = vm;
        this.module = module;
        this.backend = backend;
        this.arch = arch;
        this.path = path;
        this.backendFactory = backendFactory;
        this.lock = lock;
        this.breakpoints = breakpoints;
        this.objects = objects;
        this.traceHooks = traceHooks;
        this.traceEvents = traceEvents;
    }

    /**
     * Compares all twelve fields in declaration order through Objects2.equal and returns false at
     * the first one that differs. A null argument or any other type gives false through the
     * instanceof check.
     */
    @Override
    public final boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(!(o instanceof LiveSession))
        {
            return false;
        }
        LiveSession s = (LiveSession) o;
        if(!Objects2.equal(this.emulator, s.emulator))
        {
            return false;
        }
        if(!Objects2.equal(this.vm, s.vm))
        {
            return false;
        }
        if(!Objects2.equal(this.module, s.module))
        {
            return false;
        }
        if(!Objects2.equal(this.backend, s.backend))
        {
            return false;
        }
        if(!Objects2.equal(this.arch, s.arch))
        {
            return false;
        }
        if(!Objects2.equal(this.path, s.path))
        {
            return false;
        }
        if(!Objects2.equal(this.backendFactory, s.backendFactory))
        {
            return false;
        }
        if(!Objects2.equal(this.lock, s.lock))
        {
            return false;
        }
        if(!Objects2.equal(this.breakpoints, s.breakpoints))
        {
            return false;
        }
        if(!Objects2.equal(this.objects, s.objects))
        {
            return false;
        }
        if(!Objects2.equal(this.traceHooks, s.traceHooks))
        {
            return false;
        }
        if(!Objects2.equal(this.traceEvents, s.traceEvents))
        {
            return false;
        }
        return true;
    }

    /**
     * Combines the fields in the same order as equals, multiplying by 31 at each step. vm and
     * backend count as 0 when null, but emulator, module and path are dereferenced directly, so
     * those must be non-null. LinkedHashMap and ArrayList hash by content, so the result changes
     * whenever an entry is added to any collection.
     */
    @Override
    public final int hashCode()
    {
        int h = this.emulator.hashCode() * 31;
        Object vmValue = this.vm;
        int h1 = (h + (vmValue == null ? 0 : vmValue.hashCode())) * 31;
        int h2 = (h1 + this.module.hashCode()) * 31;
        Object backendValue = this.backend;
        int h3 = (h2 + (backendValue != null ? backendValue.hashCode() : 0)) * 31;
        // arch and backendFactory are folded in through HashCombiner.combine, which takes the
        // running hash and the multiplier 31, instead of being added inline.
        int h4 = HashCombiner.combine(this.arch, h3, 31);
        int h5 = (h4 + this.path.hashCode()) * 31;
        int h6 = HashCombiner.combine(this.backendFactory, h5, 31);
        int h7 = (h6 + this.lock.hashCode()) * 31;
        int h8 = (h7 + this.breakpoints.hashCode()) * 31;
        int h9 = (h8 + this.objects.hashCode()) * 31;
        int h10 = (h9 + this.traceHooks.hashCode()) * 31;
        return h10 + this.traceEvents.hashCode();
    }

    /**
     * Concatenates every field, collections included, so the string grows with each recorded trace
     * event and breakpoint.
     */
    @Override
    public final String toString()
    {
        return "LiveSession(emulator=" + this.emulator + ", vm=" + this.vm + ", module=" + this.module + ", backend=" + this.backend + ", arch=" + this.arch + ", path=" + this.path + ", backendFactory=" + this.backendFactory + ", lock=" + this.lock + ", breakpoints=" + this.breakpoints + ", objects=" + this.objects + ", traceHooks=" + this.traceHooks + ", traceEvents=" + this.traceEvents + ")";
    }
}
