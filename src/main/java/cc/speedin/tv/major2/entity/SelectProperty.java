package cc.speedin.tv.major2.entity;

import java.io.Serializable;

/**
 * An element of PropertyValue.vauleList.
 */
public class SelectProperty implements Serializable {
}
