/*
 * Stand-in for CookXml's cookxml.core.DecodeEngine (CookXml 3.x, served by no registry):
 * reads an XML document and builds one object per element with a tag library. The
 * tag's creator makes the object; each attribute is applied by the library's setter
 * for it, else by the object's public set or add method or public field of that name
 * (case ignored); "id" binds the object to the var object's variable of that name and
 * "style" is read by the creator; the adders of the parent's tag then add the object.
 * A value "#name" is the var object's variable name; so is a plain value given for a
 * parameter that has no text form (a listener, an image).
 */
package cookxml.core;

import cookxml.core.exception.CookXmlException;
import cookxml.core.interfaces.Adder;
import cookxml.core.interfaces.Creator;
import cookxml.core.interfaces.Setter;
import cookxml.core.interfaces.VarLookup;
import cookxml.core.setter.ConstantSetter;
import cookxml.core.taglibrary.InheritableTagLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DecodeEngine extends DefaultHandler {
    private final InheritableTagLibrary tagLibrary;
    private final Object varObj;
    private final Class<?> constants;
    private final LinkedList<Object[]> parents = new LinkedList<Object[]>();
    private Attributes attributes;
    private Locator locator;
    private String adderTag;
    private Object root;

    /** constants: the class whose int constants attribute values may name. */
    public DecodeEngine(InheritableTagLibrary tagLibrary, Object varObj, Class<?> constants) {
        this.tagLibrary = tagLibrary;
        this.varObj = varObj;
        this.constants = constants;
    }

    /** Decodes the document under parentObj (made by parentTag, may be null); returns the root's object. */
    public Object decode(InputStream in, String parentTag, Object parentObj) throws IOException, CookXmlException {
        parents.push(new Object[] { parentTag, parentObj });
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, this);
        } catch (SAXException e) {
            if (e.getException() instanceof CookXmlException) {
                throw (CookXmlException) e.getException();
            }
            throw new CookXmlException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new CookXmlException(e.getMessage(), e);
        }
        return root;
    }

    public InheritableTagLibrary getTagLibrary() {
        return tagLibrary;
    }

    /** The value of an attribute of the element being decoded; null if it has none. */
    public String getAttribute(String name) {
        return attributes.getValue(name);
    }

    /** The tag whose adders are running. */
    public String getAdderTag() {
        return adderTag;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    @Override
    public void startElement(String uri, String localName, String tag, Attributes attrs) throws SAXException {
        Object[] parent = parents.peek();
        try {
            Creator creator = tagLibrary.getCreator(tag);
            if (creator == null) {
                throw new CookXmlException("unknown tag <" + tag + ">");
            }
            attributes = attrs;
            Object obj = creator.create(parent[1], this);
            for (int i = 0; i < attrs.getLength(); i++) {
                String name = attrs.getQName(i);
                String value = attrs.getValue(i);
                if (name.equals("id")) {
                    setVariable(value, obj);
                } else if (!name.equals("style")) {
                    Setter setter = tagLibrary.getSetter(tag, name);
                    if (setter != null) {
                        setter.setAttribute(obj, name, value, this);
                    } else {
                        setAttribute(obj, name, value);
                    }
                }
            }
            if (parent[1] != null && !addChild((String) parent[0], parent[1], obj)) {
                throw new CookXmlException("<" + tag + "> cannot be added to " + parent[1]);
            }
            if (root == null) {
                root = obj;
            }
            parents.push(new Object[] { tag, obj });
        } catch (Exception e) {
            throw new SAXException(new CookXmlException("line " + locator.getLineNumber() + ": " + e.getMessage(), e));
        }
    }

    @Override
    public void endElement(String uri, String localName, String tag) {
        parents.pop();
    }

    /** Adds child to parent with the adders of tag or, if it has none, of the nearest tag it inherits. */
    public boolean addChild(String tag, Object parent, Object child) throws CookXmlException {
        String t = tag;
        while (t != null && tagLibrary.getAdders(t) == null) {
            t = tagLibrary.getInheritedTag(t);
        }
        if (t == null) {
            return false;
        }
        String outer = adderTag;
        adderTag = t;
        try {
            for (Adder adder : tagLibrary.getAdders(t)) {
                if (adder.add(parent, child, this)) {
                    return true;
                }
            }
            return false;
        } finally {
            adderTag = outer;
        }
    }

    public Object getVariable(String name) throws CookXmlException {
        if (varObj instanceof VarLookup) {
            return ((VarLookup) varObj).getVariable(name, this);
        }
        try {
            return varObj.getClass().getField(name).get(varObj);
        } catch (Exception e) {
            throw new CookXmlException("no variable " + name + " in " + varObj.getClass().getName(), e);
        }
    }

    public void setVariable(String name, Object value) throws CookXmlException {
        if (varObj instanceof VarLookup) {
            ((VarLookup) varObj).setVariable(name, value, this);
            return;
        }
        try {
            varObj.getClass().getField(name).set(varObj, value);
        } catch (NoSuchFieldException e) {
            // an id that is no variable only names the element
        } catch (IllegalAccessException e) {
            throw new CookXmlException("cannot set variable " + name, e);
        }
    }

    /** Applies value (text, or an object already made) through obj's set/add method or public field attr. */
    public void setAttribute(Object obj, String attr, Object value) throws CookXmlException {
        if (value instanceof String && ((String) value).matches("#[A-Za-z_$][\\w$]*")) {
            value = getVariable(((String) value).substring(1));
        }
        Method[] methods = obj.getClass().getMethods();
        for (int pass = 0; pass < 3; pass++) {
            for (Method m : methods) {
                if (m.getName().equalsIgnoreCase("set" + attr) || m.getName().equalsIgnoreCase("add" + attr)) {
                    Object[] args = convert(m.getParameterTypes(), value, pass);
                    if (args != null) {
                        try {
                            m.invoke(obj, args);
                        } catch (Exception e) {
                            throw new CookXmlException("cannot set " + attr + " of " + obj, e);
                        }
                        return;
                    }
                }
            }
        }
        for (Field f : obj.getClass().getFields()) {
            if (f.getName().equalsIgnoreCase(attr)) {
                for (int pass = 0; pass < 3; pass++) {
                    Object[] args = convert(new Class<?>[] { f.getType() }, value, pass);
                    if (args != null) {
                        try {
                            f.set(obj, args[0]);
                        } catch (IllegalAccessException e) {
                            throw new CookXmlException("cannot set " + attr + " of " + obj, e);
                        }
                        return;
                    }
                }
            }
        }
        throw new CookXmlException("cannot set " + attr + "=\"" + value + "\" of " + obj.getClass().getName());
    }

    /** Arguments for parameter types from value; pass 0: numbers, constants, booleans, objects; 1: text; 2: variables. */
    private Object[] convert(Class<?>[] types, Object value, int pass) {
        if (!(value instanceof String)) {
            return pass == 0 && types.length == 1 && box(types[0]).isInstance(value) ? new Object[] { value } : null;
        }
        String s = (String) value;
        if (pass == 1) {
            return types.length == 1 && types[0] == String.class ? new Object[] { s } : null;
        }
        if (pass == 2) {
            if (types.length != 1 || types[0].isPrimitive() || types[0] == String.class) {
                return null;
            }
            try {
                Object var = getVariable(s);
                return types[0].isInstance(var) ? new Object[] { var } : null;
            } catch (CookXmlException e) {
                return null;
            }
        }
        if (types.length == 1 && types[0] == boolean.class) {
            return s.equals("true") || s.equals("false") ? new Object[] { Boolean.valueOf(s) } : null;
        }
        String[] parts = s.split(",");
        if (types.length != parts.length) {
            return null;
        }
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] != int.class) {
                return null;
            }
            try {
                args[i] = Integer.valueOf(ConstantSetter.getValue(constants, parts[i]));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return args;
    }

    private static Class<?> box(Class<?> type) {
        if (type == int.class) {
            return Integer.class;
        }
        return type == boolean.class ? Boolean.class : type;
    }
}
