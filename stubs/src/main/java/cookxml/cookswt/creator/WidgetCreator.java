/*
 * Stand-in for CookSwt's cookxml.cookswt.creator.WidgetCreator (served by no
 * registry): makes a widget or dialog with its (parent, style) or (parent)
 * constructor; the style attribute holds SWT constant names such as "BORDER|MULTI".
 * A dialog inside a control gets the control's shell; no parent means the display.
 */
package cookxml.cookswt.creator;

import cookxml.core.DecodeEngine;
import cookxml.core.exception.CookXmlException;
import cookxml.core.interfaces.Creator;
import cookxml.core.setter.ConstantSetter;

import java.lang.reflect.Constructor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class WidgetCreator implements Creator {
    private final Class<?> type;

    private WidgetCreator(Class<?> type) {
        this.type = type;
    }

    public static WidgetCreator getCreator(Class<?> type) {
        return new WidgetCreator(type);
    }

    public Object create(Object parent, DecodeEngine engine) throws CookXmlException {
        String style = engine.getAttribute("style");
        int bits = style == null ? SWT.NONE : ConstantSetter.getValue(SWT.class, style);
        if (parent == null) {
            parent = Display.getDefault();
        }
        Object widget = construct(parent, bits);
        if (widget == null && parent instanceof Control) {
            widget = construct(((Control) parent).getShell(), bits);
        }
        if (widget == null) {
            throw new CookXmlException(type.getName() + " cannot be made in " + parent);
        }
        return widget;
    }

    private Object construct(Object parent, int style) throws CookXmlException {
        Constructor<?> single = null;
        try {
            for (Constructor<?> c : type.getConstructors()) {
                Class<?>[] params = c.getParameterTypes();
                if (params.length == 2 && params[0].isInstance(parent) && params[1] == int.class) {
                    return c.newInstance(parent, Integer.valueOf(style));
                }
                if (params.length == 1 && params[0].isInstance(parent)) {
                    single = c;
                }
            }
            return single == null ? null : single.newInstance(parent);
        } catch (Exception e) {
            throw new CookXmlException("cannot make " + type.getName(), e);
        }
    }
}
