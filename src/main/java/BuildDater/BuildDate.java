/*
 * Builds a cached build string from the manifest version and this class file's time stamp, and
 * shows a modal About box. showBuildDialog moves itself onto the event thread, finds the owning
 * window, stacks labels and addLink buttons, and returns only after the box is closed. The build
 * string is a static field that is read and written only inside the synchronized getBuild.
 */
package BuildDater;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The program's build string and its About box.
 */
public final class BuildDate {

    /**
     * Null until the first getBuild call, which fills it once for the life of the class.
     */
    private static String build;

    private BuildDate() {
    }

    /**
     * The build string: the jar manifest's Implementation-Version, when there is one, followed by
     * the build time, taken from the time stamp of this class file (in the jar or on disk), for
     * example "1.0 (2024.05.01 14:30)". Worked out once and then cached.
     */
    public static synchronized String getBuild() {
        if (build == null) {
            // The package is checked for null before asking it; the version is null when the
            // manifest has no Implementation-Version.
            String version = BuildDate.class.getPackage() == null ? null : BuildDate.class.getPackage().getImplementationVersion();
            long time = 0;
            try {
                URL url = BuildDate.class.getResource("BuildDate.class");
                if (url != null) {
                    // Caching is turned off so the connection reports the resource's own time
                    // stamp; getLastModified gives 0 when no time is known.
                    URLConnection con = url.openConnection();
                    con.setUseCaches(false);
                    time = con.getLastModified();
                    // Opening and then closing the stream lets go of the file that the connection
                    // opened.
                    con.getInputStream().close();
                }
            } catch (Exception ex) {
                // Any failure falls back to 0, which the next step shows as "unknown".
                time = 0;
            }
            String date = time > 0 ? new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(time)) : "unknown";
            // For example, a null version gives "2024.05.01 14:30", version "1.0" gives "1.0
            // (2024.05.01 14:30)", and no time stamp gives "1.0 (unknown)".
            build = version == null || version.isEmpty() ? date : version + " (" + date + ")";
        }
        return build;
    }

    /**
     * Shows the About box, modal over parent: the icon, the application name, the version and
     * copyright lines, and up to two links. A link whose title or address is null is left out; a
     * link is opened in the browser through java.awt.Desktop. May be called from any thread.
     */
    public static void showBuildDialog(Component parent, String appName, String version, String copyright,
            String urlTitle1, String link1, String urlTitle2, String link2, ImageIcon icon) {
        // Off the event thread the method runs itself again on that thread and waits; because the
        // box is modal, the caller blocks until it is closed.
        if (!EventQueue.isDispatchThread()) {
            try {
                EventQueue.invokeAndWait(() -> showBuildDialog(parent, appName, version, copyright, urlTitle1, link1, urlTitle2, link2, icon));
            } catch (InterruptedException ex) {
                // The interrupt flag is set again so that callers further up still see the
                // interrupt.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException ex) {
                ex.printStackTrace();
            }
            return;
        }
        // A parent that is itself a window owns the dialog directly; any other component lends its
        // enclosing window, and a null parent gives an ownerless dialog.
        Window owner = parent == null ? null
                : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        JDialog dialog = new JDialog(owner, "About " + (appName == null ? "" : appName), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        JPanel text = new JPanel();
        text.setLayout(new BoxLayout(text, BoxLayout.PAGE_AXIS));
        JLabel name = new JLabel(appName == null ? "" : appName);
        // The name is bold and four points larger than the default label font.
        name.setFont(name.getFont().deriveFont(Font.BOLD, name.getFont().getSize2D() + 4f));
        text.add(name);
        text.add(Box.createVerticalStrut(8));
        if (version != null) {
            text.add(new JLabel(version));
        }
        if (copyright != null) {
            text.add(new JLabel(copyright));
        }
        text.add(Box.createVerticalStrut(8));
        // A link appears only when both its title and its address are non-null, so zero, one or
        // two links may show.
        addLink(text, dialog, urlTitle1, link1);
        addLink(text, dialog, urlTitle2, link2);

        JPanel main = new JPanel(new BorderLayout(15, 10));
        main.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        if (icon != null) {
            JLabel lblIcon = new JLabel(icon);
            lblIcon.setVerticalAlignment(JLabel.TOP);
            main.add(lblIcon, BorderLayout.WEST);
        }
        main.add(text, BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel();
        buttons.add(ok);
        main.add(buttons, BorderLayout.SOUTH);

        dialog.setContentPane(main);
        // Pressing Enter acts as OK and closes the box.
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(parent);
        // Because the dialog is application modal, this call blocks until dispose runs from OK or
        // the close box.
        dialog.setVisible(true);
    }

    /**
     * Adds a button drawn as an underlined link that opens the address in the browser.
     */
    private static void addLink(JPanel panel, Component owner, String title, String link) {
        if (title == null || link == null) {
            return;
        }
        // The HTML text underlines the title, and the tooltip shows the address.
        JButton button = new JButton("<html><u>" + title + "</u></html>");
        button.setToolTipText(link);
        button.setForeground(new java.awt.Color(0, 0, 238));
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setHorizontalAlignment(JButton.LEADING);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.addActionListener(e -> {
            try {
                // Checking support first means that a missing browser reaches the same warning as
                // a bad address or a failed launch.
                if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    throw new UnsupportedOperationException("No browser is available.");
                }
                Desktop.getDesktop().browse(new URI(link));
            } catch (Exception ex) {
                // The warning shows the address with the exception message and uses the link's
                // title as its caption.
                JOptionPane.showMessageDialog(owner, "Could not open " + link + "\n" + ex.getMessage(),
                        title, JOptionPane.WARNING_MESSAGE);
            }
        });
        panel.add(button);
    }
}
