/*
 * Reuses VipFragment unchanged, only passing its category id up to it.
 */
package cc.speedin.tv.major2.ui;

/**
 * The SVIP page of VipActivityNew: the goods of its category, listed as VipFragment lists them.
 */
public class SvipFragment extends VipFragment {

    public SvipFragment(long categoryId) {
        super(categoryId);
    }
}
