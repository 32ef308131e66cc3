/*
 * Serializable stock-keeping record with an id, a pipe-separated propIds string, inventory and two
 * price strings. convertPropIdArr parses propIds into the numeric list clientPropIdsZ, so it has
 * to run after setPropIds before that list is read; otherwise clientPropIdsZ keeps its earlier
 * value, null by default.
 */
package cc.speedin.tv.major2.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Sku implements Serializable {

    private long id;//sku的唯一ID号
    private String propIds;//关联的属性
    private int inventory;//该属性下的商品库存
    private String originalPrice;//原始价格
    private String discountPrice;//折扣价
    private List<Long> clientPropIdsZ;

    /**
     * Splits on a literal pipe and parses each piece with Long.valueOf, storing the list only if
     * every piece parsed. Example: "12|34" gives [12, 34]; "12|x" adds 12, throws on x and clears,
     * so size 0 differs from 2 and nothing is stored. split drops trailing empty pieces, so "12|"
     * gives [12] and "|" yields none and returns early. On any early return or failure the
     * previous clientPropIdsZ is left untouched.
     */
    public void convertPropIdArr() {
        if (propIds == null || propIds.length() <= 0) {
            return;
        }
        String[] arr = propIds.split("\\|");
        if (arr == null || arr.length <= 0) {
            return;
        }
        List<Long> proIdList = new ArrayList<>();
        try {
            for (String propId : arr) {
                proIdList.add(Long.valueOf(propId));
            }
        } catch (Exception e) {
            proIdList.clear();
        }
        if (arr.length == proIdList.size()) {
            setClientPropIdsZ(proIdList);
        }
    }

    public List<Long> getClientPropIdsZ() {
        return clientPropIdsZ;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public long getId() {
        return id;
    }

    public int getInventory() {
        return inventory;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getPropIds() {
        return propIds;
    }

    public void setClientPropIdsZ(List<Long> clientPropIdsZ) {
        this.clientPropIdsZ = clientPropIdsZ;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPropIds(String propIds) {
        this.propIds = propIds;
    }

    @Override
    public String toString() {
        return "Sku{" +
                "id=" + id +
                ", propIds='" + propIds + '\'' +
                ", inventory=" + inventory +
                ", originalPrice='" + originalPrice + '\'' +
                ", discountPrice='" + discountPrice + '\'' +
                ", clientPropIdsZ=" + clientPropIdsZ +
                '}';
    }
}
