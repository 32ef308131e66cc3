/*
 * Sorts app beans by display name using the default-locale Collator, so ordering follows language
 * rules rather than raw char codes, and it accepts either of the two AppInfo bean types.
 */
package cc.speedin.tv.major2.common.util;

import cc.speedin.tv.major2.entity.AppInfo;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

public class AppNameComparator implements Comparator {
    Collator collator = Collator.getInstance();

    @Override
    public int compare(Object lhs, Object rhs) {
        // Any argument that is not an entity.AppInfo is cast to the javaBean type, so an object of
        // another type makes compare throw ClassCastException.
        CollationKey lhsKey = collator.getCollationKey(nameOf(lhs));
        CollationKey rhsKey = collator.getCollationKey(nameOf(rhs));
        return lhsKey.compareTo(rhsKey);
    }

    // Sorts both app beans: entity.AppInfo (smart mode) and javaBean.AppInfo (common apps).
    private static String nameOf(Object app) {
        return app instanceof AppInfo ? ((AppInfo) app).getAppName() : ((cc.speedin.tv.major2.javaBean.AppInfo) app).getAppName();
    }
}
