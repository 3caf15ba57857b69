package StatusBarDialogs;

/**
 * Work handed to FrmStatusBar.run or SplashScreen.run. It deliberately declares nothing of its own:
 * anonymous subclasses use the caller's fields and methods, which any inherited member of the same
 * name would shadow.
 */
public interface ThreadRunner extends Runnable {
}
