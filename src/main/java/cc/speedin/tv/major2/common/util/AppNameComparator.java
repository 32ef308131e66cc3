package cc.speedin.tv.major2.common.util;

import cc.speedin.tv.major2.entity.AppInfo;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

public class AppNameComparator implements Comparator {
    Collator collator = Collator.getInstance();

    @Override
    public int compare(Object lhs, Object rhs) {
        CollationKey lhsKey = collator.getCollationKey(((AppInfo) lhs).getAppName());
        CollationKey rhsKey = collator.getCollationKey(((AppInfo) rhs).getAppName());
        return lhsKey.compareTo(rhsKey);
    }
}
