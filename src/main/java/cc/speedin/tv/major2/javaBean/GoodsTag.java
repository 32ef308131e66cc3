/*
 * Describes a tag attached to goods: an id, a title, two image URLs, a numeric type, and a name,
 * icon URL and description. Each field is a plain value with a getter and setter and no
 * validation, and toString lists all eight fields for logging. Being Serializable, an instance can
 * travel inside serialized data.
 */
package cc.speedin.tv.major2.javaBean;

import java.io.Serializable;

public class GoodsTag implements Serializable {
    private long id;
    private String title;
    private String titleImageUrl;
    private String headImageUrl;
    /**
     * The code gives no meaning to particular values; it is 0 when never set.
     */
    private int type; // 类型
    private String name; // 名称
    private String imageUrl; // 图标
    /**
     * The field is named desc, so its accessors are getDesc and setDesc and bean tools see the
     * property as desc.
     */
    private String desc; // 描述

    public String getDesc() {
        return desc;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImageUrl() {
        return titleImageUrl;
    }

    public int getType() {
        return type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleImageUrl(String titleImageUrl) {
        this.titleImageUrl = titleImageUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Quotes every string field and leaves id and type unquoted; null strings print as 'null'.
     */
    @Override
    public String toString() {
        return "GoodsTag{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", titleImageUrl='" + titleImageUrl + '\'' +
                ", headImageUrl='" + headImageUrl + '\'' +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
