/*
 * Serializable pairing of a property name string with its list of SelectProperty options; the list
 * field and its accessors keep the spelling vauleList, so code referring to it must use that
 * spelling.
 */
package cc.speedin.tv.major2.entity;

import java.io.Serializable;
import java.util.List;

public class PropertyValue implements Serializable {
    private String valueA;//属性名字
    private List<SelectProperty> vauleList;

    public String getValueA() {
        return valueA;
    }

    public List<SelectProperty> getVauleList() {
        return vauleList;
    }

    public void setValueA(String valueA) {
        this.valueA = valueA;
    }

    public void setVauleList(List<SelectProperty> vauleList) {
        this.vauleList = vauleList;
    }

    @Override
    public String toString() {
        return "PropertyValue{" +
                "valueA='" + valueA + '\'' +
                ", vauleList=" + vauleList +
                '}';
    }
}
