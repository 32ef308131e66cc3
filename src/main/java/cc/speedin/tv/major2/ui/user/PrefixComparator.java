/*
 * Orders phone prefixes for the list. Entries whose firstPinYin is "#" go after all lettered ones.
 * The rest sort by firstPinYin, then by index ignoring case.
 */
package cc.speedin.tv.major2.ui.user;

import cc.speedin.tv.major2.javaBean.NationPrefix;

import java.util.Comparator;

/**
 * 国家前缀排序: by index letter (firstPinYin), "#" last, then by index.
 */
public class PrefixComparator implements Comparator<NationPrefix> {

    @Override
    public int compare(NationPrefix a, NationPrefix b) {
        boolean aOther = "#".equals(a.getFirstPinYin());
        boolean bOther = "#".equals(b.getFirstPinYin());
        // Exactly one side is "#". Returning 1 when a is "#" puts it last, e.g. "#" against "B"
        // gives 1 and "B" against "#" gives -1.
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        int c = a.getFirstPinYin().compareTo(b.getFirstPinYin());
        // Equal letters fall back to index, so two "C" entries keep a stable case-blind order.
        return c != 0 ? c : a.getIndex().compareToIgnoreCase(b.getIndex());
    }
}
