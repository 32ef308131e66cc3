/*
 * Wraps a list of NationPrefix entries under the single field countries, with a plain getter and
 * setter.
 */
package cc.speedin.tv.major2.javaBean;

import java.util.List;

public class Countries {
    private List<NationPrefix> countries;

    public List<NationPrefix> getCountries() {
        return countries;
    }

    public void setCountries(List<NationPrefix> countries) {
        this.countries = countries;
    }
}
