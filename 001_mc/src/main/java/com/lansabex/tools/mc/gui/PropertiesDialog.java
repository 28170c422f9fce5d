/*
 * Holds the text widgets of a properties view, which the GUI view fills by name. Each setter does
 * nothing when its widget is absent. The close listener delegates to `XmlDialog.closeAction`.
 */
package com.lansabex.tools.mc.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Text;

public class PropertiesDialog {
    /*do not rename to any variable except in this file, it's used in GUI view*/
    public Text nameText;
    public Text sizeText;
    public Text locationText;
    public Text modifiedText;

    public void setName(String text) {
        if (nameText == null) {
            return;
        }
        nameText.setText(text);
    }

    /**
     * Only sizes above 1 take the plural form: 2048 gives "2048 bytes", while 1 and 0 give "1
     * byte" and "0 byte".
     */
    public void setSize(long size) {
        if (sizeText == null) {
            return;
        }
        if (size > 1) {
            sizeText.setText(size + " bytes");
        } else {
            sizeText.setText(size + " byte");
        }
    }

    public void setLocation(String text) {
        if (locationText == null) {
            return;
        }
        locationText.setText(text);
    }

    public void setModified(String text) {
        if (modifiedText == null) {
            return;
        }
        modifiedText.setText(text);
    }

    /**
     * Closing behaves exactly like `XmlDialog`'s close action on the same event.
     */
    public SelectionListener disposePropertiesAction = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            XmlDialog.closeAction.widgetSelected(e);
        }
    };

}
