package Plugins;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads plugins of type T from jar files.
 */
public class PluginLoader<T> {

    private final Class<T> type;

    public PluginLoader(Class<T> type) {
        this.type = type;
    }

    /**
     * Opens the jar with its own class loader, whose parent is the loader of T, and returns a new
     * instance of every public, non-abstract class in it that is a T and has a public no-argument
     * constructor. Classes that fail to load or to construct are skipped. A file that cannot be
     * read gives an empty list. The class loader stays open, because the plugins load further
     * classes from the jar when they run.
     */
    public ArrayList<T> loadPluginsFromFile(File jar) {
        ArrayList<T> found = new ArrayList<>();
        if (jar == null || !jar.isFile()) {
            return found;
        }
        ArrayList<String> classNames = new ArrayList<>();
        try (JarFile jarFile = new JarFile(jar)) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.endsWith(".class") && !name.endsWith("module-info.class") && !name.startsWith("META-INF/")) {
                    classNames.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                }
            }
        } catch (Exception ex) {
            return found;
        }
        URLClassLoader loader;
        try {
            loader = new URLClassLoader(new URL[]{ jar.toURI().toURL() }, type.getClassLoader());
        } catch (Exception ex) {
            return found;
        }
        for (String className : classNames) {
            try {
                Class<?> c = Class.forName(className, false, loader);
                int mod = c.getModifiers();
                if (!type.isAssignableFrom(c) || !Modifier.isPublic(mod) || Modifier.isAbstract(mod) || c.isInterface()) {
                    continue;
                }
                Constructor<?> constructor = c.getConstructor();
                found.add(type.cast(constructor.newInstance()));
            } catch (Exception | LinkageError ex) {
                // An entry that cannot be loaded or built is passed over.
            }
        }
        if (found.isEmpty()) {
            try {
                loader.close();
            } catch (Exception ex) {
                // Nothing was loaded from it.
            }
        }
        return found;
    }
}
