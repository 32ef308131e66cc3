/*
 * Holds a country's name, phone prefix and index. Only firstPinYin can be set, because it is
 * filled in locally instead of coming with the rest.
 */
package cc.speedin.tv.major2.javaBean;

/**
 * A country and its phone prefix (fields.countries).
 */
public class NationPrefix {
    private String name;
    private String prefix;
    private String index;
    private String firstPinYin;    //本地: 索引首字母

    public String getFirstPinYin() {
        return firstPinYin;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }
}
