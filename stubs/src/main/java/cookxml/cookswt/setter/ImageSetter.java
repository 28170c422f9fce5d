/*
 * Stand-in for CookSwt's cookxml.cookswt.setter.ImageSetter (served by no registry):
 * sets an image attribute from an image file path, or from a variable given as "#name".
 */
package cookxml.cookswt.setter;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.CookXmlException;
import cookxml.core.interfaces.Setter;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ImageSetter implements Setter {
    private static final ImageSetter INSTANCE = new ImageSetter();

    public static ImageSetter getInstance() {
        return INSTANCE;
    }

    public void setAttribute(Object obj, String attr, String value, DecodeEngine engine) throws CookXmlException {
        if (value.startsWith("#")) {
            engine.setAttribute(obj, attr, value);
        } else {
            engine.setAttribute(obj, attr, new Image(Display.getCurrent(), value));
        }
    }
}
