/*
 * Wraps a list of Bound accounts under the single field bound.
 */
package cc.speedin.tv.major2.javaBean;

import java.util.List;

public class BindList {
    private List<Bound> bound;

    public List<Bound> getBound() {
        return bound;
    }

    public void setBound(List<Bound> bound) {
        this.bound = bound;
    }
}
