/*
 * Holds a category's id and name as Gson fills them; read-only.
 */
package cc.speedin.tv.major2.entity;

/**
 * 商品分类 (fields.categorys of the category list).
 */
public class Category {
    private long categoryId;
    private String name;

    public long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }
}
