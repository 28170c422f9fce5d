/*
 * Stand-in for CookSwt's cookxml.cookswt.ui.XmlDialog (served by no registry). The
 * project only names it as the type of a field that nothing sets (gui/CompilerInfo);
 * its dialogs use its own gui.XmlDialog.
 */
package cookxml.cookswt.ui;

public class XmlDialog {
}
