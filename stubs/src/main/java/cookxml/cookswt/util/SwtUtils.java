/*
 * Stand-in for CookSwt's cookxml.cookswt.util.SwtUtils (served by no registry).
 */
package cookxml.cookswt.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SwtUtils {
    private SwtUtils() {
    }

    /** Opens the display's shells and runs its event loop until they are all gone, then disposes it. */
    public static void showDisplay(Display display) {
        for (Shell shell : display.getShells()) {
            shell.open();
        }
        while (!display.isDisposed() && display.getShells().length > 0) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        if (!display.isDisposed()) {
            display.dispose();
        }
    }
}
