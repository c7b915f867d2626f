/*
 * Resolves classes from its own URLs before a fallback loader, while every resource lookup goes to
 * the fallback alone.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;

public final class ChildFirstClassLoader extends URLClassLoader {
    public final ClassLoader fallback;

    public ChildFirstClassLoader(URL[] urlArr, ClassLoader classLoader) {
        // Passing null as parent means only bootstrap classes are resolved ahead of this loader's
        // URLs; the fallback is consulted solely from findClass.
        super(urlArr, null);
        urlArr.getClass();
        this.fallback = classLoader;
    }

    // Looks in the own URLs first and only then asks the fallback loader.
    @Override // java.net.URLClassLoader, java.lang.ClassLoader
    public final Class<?> findClass(String str) throws ClassNotFoundException {
        str.getClass();
        // A class this loader has already defined is returned as is, since defining the same name
        // twice would fail.
        Class<?> findLoadedClass = findLoadedClass(str);
        if (findLoadedClass != null) {
            return findLoadedClass;
        }
        try {
            Class<?> findClass = super.findClass(str);
            findClass.getClass();
            return findClass;
        } catch (ClassNotFoundException unused) {
            // On a miss in the own URLs the fallback decides, and its ClassNotFoundException
            // propagates to the caller.
            Class<?> loadClass = this.fallback.loadClass(str);
            loadClass.getClass();
            return loadClass;
        }
    }

    @Override // java.net.URLClassLoader, java.lang.ClassLoader
    public final URL findResource(String str) {
        // Resources inside the own URLs are never exposed: these two return nothing, and the
        // public getters below go straight to the fallback.
        return null;
    }

    @Override // java.net.URLClassLoader, java.lang.ClassLoader
    public final Enumeration<URL> findResources(String str) {
        Enumeration<URL> emptyEnumeration = Collections.emptyEnumeration();
        emptyEnumeration.getClass();
        return emptyEnumeration;
    }

    @Override // java.lang.ClassLoader
    public final URL getResource(String str) {
        return this.fallback.getResource(str);
    }

    @Override // java.net.URLClassLoader, java.lang.ClassLoader
    public final InputStream getResourceAsStream(String str) {
        return this.fallback.getResourceAsStream(str);
    }

    @Override // java.lang.ClassLoader
    public final Enumeration<URL> getResources(String str) throws IOException {
        Enumeration<URL> resources = this.fallback.getResources(str);
        resources.getClass();
        return resources;
    }
}
