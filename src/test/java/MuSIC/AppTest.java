package MuSIC;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the tests that drive the running program. The program is started once through
 * FrmMain.main, as the start command does, and each test begins with a new, empty project.
 */
public abstract class AppTest {
    protected static FrmMain app;
    protected static File dir;

    @BeforeAll
    static void startProgram() throws Exception {
        if (app == null) {
            dir = Files.createTempDirectory("music").toFile();
            FrmMain.main(new String[0]);
            waitUntil(() -> Globals.mainForm != null && Globals.mainForm.isShowing() && Globals.titleFont != null);
            app = Globals.mainForm;
        }
    }

    @BeforeEach
    void newProject() throws Exception {
        edt(() -> {
            for (Window w : Window.getWindows()) if (w != app && w != Globals.frmStatus && w.isShowing() && !(w instanceof Dialog)) w.dispose();
            call(app, "clearAll");
        });
    }

    /** Runs on the event thread and waits for it. */
    protected static void edt(ThrowingRunnable r) throws Exception {
        AtomicReference<Throwable> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try { r.run(); } catch (Throwable t) { error.set(t); }
        });
        if (error.get() instanceof Exception) throw (Exception) error.get();
        if (error.get() != null) throw new RuntimeException(error.get());
    }

    protected static <T> T edtGet(Callable<T> c) throws Exception {
        AtomicReference<T> out = new AtomicReference<>();
        edt(() -> out.set(c.call()));
        return out.get();
    }

    /** Runs on the event thread without waiting, for actions that open modal dialogs. */
    protected static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            Thread.sleep(50);
        }
    }

    /** Lets queued events run. */
    protected static void settle() throws Exception {
        edt(() -> { });
        Thread.sleep(100);
        edt(() -> { });
    }

    /** The menu item reached by the menu bar captions in path, e.g. "Project", "Save". */
    protected static JMenuItem menuItem(String... path) {
        MenuElement current = app.getJMenuBar();
        for (String caption : path) {
            MenuElement next = null;
            for (MenuElement e : subElements(current)) {
                if (e instanceof JMenuItem && caption.equals(((JMenuItem) e).getText())) next = e;
            }
            if (next == null) throw new AssertionError("No menu item " + caption);
            current = next;
        }
        return (JMenuItem) current;
    }

    private static MenuElement[] subElements(MenuElement e) {
        return (e instanceof JMenu) ? ((JMenu) e).getPopupMenu().getSubElements() : e.getSubElements();
    }

    /** Clicks a menu item later on the event thread. */
    protected static void clickMenu(String... path) {
        JMenuItem item = menuItem(path);
        later(item::doClick);
    }

    /** Waits for a modal dialog (optionally with the given title) and returns it. */
    protected static Dialog dialog(String title) throws InterruptedException {
        AtomicReference<Dialog> found = new AtomicReference<>();
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && (title == null || title.equals(((Dialog) w).getTitle()))) {
                    found.set((Dialog) w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Clicks the button with this text in the next dialog. */
    protected static void answer(String buttonText) throws Exception {
        Dialog d = dialog(null);
        AbstractButton b = find(d, AbstractButton.class, x -> buttonText.equals(x.getText()));
        edt(b::doClick);
        waitUntil(() -> !d.isShowing());
    }

    /** Picks the files in the next file dialog. */
    protected static void choose(File... files) throws Exception {
        AtomicReference<JFileChooser> chooser = new AtomicReference<>();
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    JFileChooser c = find(w, JFileChooser.class, x -> true);
                    if (c != null) { chooser.set(c); return true; }
                }
            }
            return false;
        });
        edt(() -> {
            JFileChooser c = chooser.get();
            if (c.isMultiSelectionEnabled()) c.setSelectedFiles(files);
            c.setSelectedFile(files[0]);
            c.approveSelection();
        });
    }

    /** The first component of that type under root that passes the test, or null. */
    @SuppressWarnings("unchecked")
    protected static <T> T find(Component root, Class<T> type, java.util.function.Predicate<T> test) {
        if (type.isInstance(root) && test.test((T) root)) return (T) root;
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                T t = find(c, type, test);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Calls a method of the program by name, private ones included. */
    protected static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (IllegalArgumentException wrongOverload) {
                        // try the next overload
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Reads a field of the program by name, private ones included. */
    protected static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException next) {
                // look higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    protected static File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }
}
