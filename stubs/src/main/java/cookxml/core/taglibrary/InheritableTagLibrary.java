/*
 * Stand-in for CookXml's cookxml.core.taglibrary.InheritableTagLibrary (CookXml 3.x,
 * served by no registry): the creator of each tag, the setters of its attributes and
 * the adders of its children. A tag that inherits another one uses that tag's setters,
 * and its adders unless it has adders of its own.
 */
package cookxml.core.taglibrary;

import cookxml.core.interfaces.Adder;
import cookxml.core.interfaces.Creator;
import cookxml.core.interfaces.Setter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InheritableTagLibrary {
    private final Map<String, Creator> creators = new HashMap<String, Creator>();
    private final Map<String, Setter> setters = new HashMap<String, Setter>();
    private final Map<String, List<Adder>> adders = new HashMap<String, List<Adder>>();
    private final Map<String, String> inherited = new HashMap<String, String>();

    public void setCreator(String tag, Creator creator) {
        creators.put(tag, creator);
    }

    public void setSetter(String tag, String attr, Setter setter) {
        setters.put(tag + "@" + attr.toLowerCase(), setter);
    }

    public void addAdder(String tag, Adder adder) {
        List<Adder> list = adders.get(tag);
        if (list == null) {
            list = new ArrayList<Adder>();
            adders.put(tag, list);
        }
        list.add(adder);
    }

    /** Lets tag use the setters and adders of parentTag. */
    public void inheritTag(String parentTag, String tag) {
        inherited.put(tag, parentTag);
    }

    public Creator getCreator(String tag) {
        return creators.get(tag);
    }

    public String getInheritedTag(String tag) {
        return inherited.get(tag);
    }

    /** The setter of attr for tag or the tags it inherits; null if none. */
    public Setter getSetter(String tag, String attr) {
        for (String t = tag; t != null; t = inherited.get(t)) {
            Setter setter = setters.get(t + "@" + attr.toLowerCase());
            if (setter != null) {
                return setter;
            }
        }
        return null;
    }

    /** The adders of tag itself; null if it has none. */
    public List<Adder> getAdders(String tag) {
        return adders.get(tag);
    }
}
