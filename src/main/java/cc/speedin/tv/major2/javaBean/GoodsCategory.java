package cc.speedin.tv.major2.javaBean;

/**
 * 商品分类 (fields.categorys).
 */
public class GoodsCategory {
    private long categoryId;
    private String name;

    public long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
