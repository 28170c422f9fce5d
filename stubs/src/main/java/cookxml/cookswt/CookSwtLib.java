/*
 * Stand-in for CookSwt's cookxml.cookswt.CookSwtLib (served by no registry): adds
 * widget tags to a tag library.
 */
package cookxml.cookswt;

import cookxml.cookswt.creator.WidgetCreator;
import cookxml.core.taglibrary.InheritableTagLibrary;

public class CookSwtLib {
    private CookSwtLib() {
    }

    /** Adds the tag named by the class (lower case), made by WidgetCreator and inheriting parentTag. */
    public static void addWidgetTag(InheritableTagLibrary tagLibrary, Class<?> type, String parentTag) {
        String tag = type.getSimpleName().toLowerCase();
        tagLibrary.setCreator(tag, WidgetCreator.getCreator(type));
        tagLibrary.inheritTag(parentTag, tag);
    }
}
