package cc.speedin.tv.major2.javaBean;

import java.util.List;

/**
 * The "fields" of the category list.
 */
public class GoodsCategoryFields {
    private List<GoodsCategory> categorys;

    public List<GoodsCategory> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<GoodsCategory> categorys) {
        this.categorys = categorys;
    }
}
