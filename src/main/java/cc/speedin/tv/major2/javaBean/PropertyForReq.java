package cc.speedin.tv.major2.javaBean;

import java.io.Serializable;

/**
 * An element of GoodsForReq.properties.
 */
public class PropertyForReq implements Serializable {
}
