/*
 * Holds one parsed section: its header name, key=value options for plain sections, and, for the
 * [Rule] and [URL Rewrite] sections, a list of rule lines plus one FINAL line. The constants are
 * the option keys, rule types and policies that IniUtil.parse and IneRule check against. toString
 * turns the section back into config text.
 */
package cc.speedin.tv.major2.iniResolve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 叶子节点
 */
public class Leaf {
    /**
     * section 名称，例如 [Rule]
     */
    public String name;

    public static final String KEY_DNS_SERVER = "dns-server";
    public static final String KEY_BYPASS_TUN = "bypass-tun";


    public static final String RULE_DOMAIN = "DOMAIN";
    public static final String RULE_DOMAIN_SUFFIX = "DOMAIN-SUFFIX";
    public static final String RULE_DOMAIN_KEYWORD = "DOMAIN-KEYWORD";
    public static final String RULE_GEOIP = "GEOIP";
    public static final String RULE_IP_CIDR = "IP-CIDR";
    public static final String RULE_FINAL = "FINAL";

    public static final String POLICY_PROXY = "PROXY";
    public static final String POLICY_DIRECT = "DIRECT";
    public static final String POLICY_REJECT = "REJECT";

    /**
     * key-value类型配置
     * 例如：
     * dns-server = 114.114.114.114
     */
    public Map<String,String> options = new HashMap<>();

    /**
     * 规则配置，从文本读取时能识别格式的规则会加入此列表
     *
     * 例如：
     * DOMAIN-KEYWORD,google,PROXY
     * GEOIP,CN,DIRECT
     */
    public List<String> rules = new ArrayList<>();
    /**
     * FINAL 规则，解析时只取第一条
     */
    public String finalRule = null;

    public Leaf(String name){
        this.name = name;
    }

    /**
     * Returns only the first entry of a comma-separated dns-server value, so "a, b" gives "a"; a
     * single value is returned trimmed. Returns null when the option is absent.
     */
    public String getDnsServer(){
        if(options != null && options.size() > 0){
            String serversStr = options.get(KEY_DNS_SERVER);
            if(serversStr != null){
                serversStr = serversStr.trim();
                if(serversStr.contains(",")){
                    String[] servers = serversStr.split(",");
                    return servers[0].trim();
                }else{
                    return serversStr;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append("\n");
        // Rule and URL Rewrite sections print their rules, then the FINAL line. finalRule is
        // written only when rules is non-empty and finalRule begins with "FINAL", so a section
        // holding only a FINAL line prints just its header.
        if(name.equals(IneRule.SECTION_RULE) || name.equals(IneRule.SECTION_URL_REWRITE)){
            if(rules != null && rules.size() > 0){
                for(String rule : rules){
                    sb.append(rule);
                    sb.append("\n");
                }
                if(finalRule != null && finalRule.startsWith(RULE_FINAL)){
                    sb.append(finalRule);
                    sb.append("\n");
                }
            }
        }else{
            // Other sections print "key = value" lines in HashMap iteration order, which need not
            // match the input order.
            if(options != null && options.size() > 0){
                for(String key : options.keySet()){
                    sb.append(key+" = "+options.get(key));
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }

    public String getName(){
        return name;
    }
}
