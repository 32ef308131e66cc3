/*
 * Holds parsed INI-style config sections as Leaf objects, keyed by their bracketed header such as
 * "[Rule]". IniUtil.parse fills the map through putLeaf. Callers read sections with getLeaf or
 * change the fallback policy with setFinalPolicy. toString writes the known sections back out as
 * text in a fixed order.
 */
package cc.speedin.tv.major2.iniResolve;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Surge规则节点
 */
public class IneRule {
    /**
     * These are exact header strings, brackets included. IniUtil.parse keeps only sections whose
     * trimmed header equals one of these, and toString emits only these.
     */
    public static String SECTION_GENERAL = "[General]";
    public static String SECTION_PROXY = "[Proxy]";
    public static String SECTION_PROXY_LOGO = "[Proxy logo_long_png]";
    public static String SECTION_RULE = "[Rule]";
    public static String SECTION_URL_REWRITE = "[URL Rewrite]";

    /**
     * Keyed by header. A put with a header already present replaces the earlier Leaf.
     */
    Map<String,Leaf> leaves = new HashMap<>();


    public Leaf getLeaf(String name){
        if(leaves != null && leaves.size() > 0){
            return leaves.get(name);
        }
        return null;
    }

    /**
     * Looks only at the Leaf's finalRule field, which parse sets from the first valid FINAL line.
     * setFinalPolicy writes to the rules list instead, so it does not change this result.
     */
    public boolean hasFinalRule(){
        Leaf leaf = leaves.get(SECTION_RULE);
        if(leaf != null && leaf.finalRule != null){
            return true;
        }
        return false;
    }

    /**
     * Accepts only PROXY, DIRECT or REJECT, case-sensitive, and returns false for anything else; a
     * null policy throws. It removes existing "FINAL,<policy>" entries by exact string match with
     * no spaces, then appends the new one so it comes last. With no [Rule] section, it creates one
     * holding just that line.
     */
    public boolean setFinalPolicy(String policy){
        if(policy.equals(Leaf.POLICY_PROXY) || policy.equals(Leaf.POLICY_DIRECT) || policy.equals(Leaf.POLICY_REJECT)){
            Leaf leaf = getLeaf(SECTION_RULE);
            if(leaf != null){
                leaf.rules.remove("FINAL,"+Leaf.POLICY_PROXY);
                leaf.rules.remove("FINAL,"+Leaf.POLICY_DIRECT);
                leaf.rules.remove("FINAL,"+Leaf.POLICY_REJECT);
                leaf.rules.add("FINAL,"+policy);
            }else{
                leaf = new Leaf(SECTION_RULE);
                leaf.rules.add("FINAL,"+policy);
                putLeaf(SECTION_RULE, leaf);
            }
            return true;
        }
        return false;
    }

    /**
     * Output order is General, Proxy, Proxy logo, Rule, URL Rewrite, whatever order the text was
     * parsed in. Absent sections are skipped, and an empty map gives "".
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Leaf leaf_general = leaves.get(SECTION_GENERAL);
        if(leaf_general != null){
            sb.append(leaf_general.toString());
        }
        Leaf leaf_proxy = leaves.get(SECTION_PROXY);
        if(leaf_proxy != null){
            sb.append(leaf_proxy.toString());
        }
        Leaf leaf_proxy_logo = leaves.get(SECTION_PROXY_LOGO);
        if(leaf_proxy_logo != null){
            sb.append(leaf_proxy_logo.toString());
        }
        Leaf leaf_rule = leaves.get(SECTION_RULE);
        if(leaf_rule != null){
            sb.append(leaf_rule.toString());
        }
        Leaf leaf_url_rewrite = leaves.get(SECTION_URL_REWRITE);
        if(leaf_url_rewrite != null){
            sb.append(leaf_url_rewrite.toString());
        }
        return sb.toString();
    }

    public void putLeaf(String section,Leaf leaf) {
        this.leaves.put(section,leaf);
    }
}
