// Stand-in for mcgui.cGUIController, the main class of the external MC2 memory compiler program.
// It runs no compiler: it reports each argument it received on one "[INFO]: " line.
package mcgui;

public class cGUIController {
    public static void main(String[] args) {
        for (String arg : args) {
            System.out.println("[INFO]: " + arg);
        }
    }
}
