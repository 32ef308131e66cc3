/*
 * Parses INI-style text line by line into an IneRule. A bracketed header that matches one of
 * IneRule's five section names opens a new Leaf and makes it current. Later lines go to the
 * current Leaf according to its section: URL Rewrite keeps every line, Rule keeps only well-formed
 * rules plus the first FINAL line, and the other sections store key=value pairs in options. Null
 * or empty input, or any exception while reading, yields null.
 */
package cc.speedin.tv.major2.iniResolve;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniUtil {
    private static String TAG = "IniUtil";


    /**
     * 解析 ruleStr 为 IneRule 对象，解析失败返回 null
     */
    public static IneRule parse(String ruleStr){
        if(ruleStr != null && ruleStr.length() > 0){
            try {
                StringReader reader=new StringReader(ruleStr);
                BufferedReader buffReader=new BufferedReader(reader);
                String line ;
                IneRule ruleIni = new IneRule();
                // Matched against the trimmed line, so "  [Rule]  " counts as a header. Any
                // bracketed line is treated as a header, even if its name is unknown.
                Pattern patternSection = Pattern.compile("^\\[.*\\]$");
                // 判断是否能读取finalRule
                boolean canSetFinal = true;

                // 当前正在读取的 section 和 key-value 集合
                Leaf currentLeaf = null;
                while((line = buffReader.readLine()) != null){
                    Matcher section = patternSection.matcher(line.trim());
                    // An unknown header such as "[Host]" leaves currentLeaf unchanged, so the
                    // lines after it are read into the last known section. A repeated known header
                    // creates a fresh Leaf that replaces the earlier one in the map.
                    if(section.find()){
                        String group = section.group();
                        if(group.equals(IneRule.SECTION_GENERAL)
                                || group.equals(IneRule.SECTION_PROXY)
                                || group.equals(IneRule.SECTION_PROXY_LOGO)
                                || group.equals(IneRule.SECTION_RULE)
                                || group.equals(IneRule.SECTION_URL_REWRITE)){
                            currentLeaf = new Leaf(group);
                            ruleIni.putLeaf(group,currentLeaf);
                        }
                    }else{
                        // Lines before the first known header have no Leaf and are dropped.
                        if(currentLeaf != null){
                            String item = line.trim();
                            // Only lines starting with '#' after trimming are skipped; other
                            // comment styles fall through to the section handlers.
                            if(item.startsWith("#")){
                                continue;
                            }
                            // 空白过滤
                            if(item.length() > 0){
                                // URL 重写 读取
                                if(IneRule.SECTION_URL_REWRITE.equals(currentLeaf.getName())){
                                    currentLeaf.rules.add(item);
                                }
                                // 规则读取
                                if(IneRule.SECTION_RULE.equals(currentLeaf.getName())){
                                    // Fields are compared after trimming, but the whole trimmed
                                    // line is stored, so "GEOIP, CN ,DIRECT" is kept with its
                                    // inner spaces. Type and policy must match exactly and
                                    // case-sensitively. Any other field count, or an unknown type
                                    // or policy, drops the line.
                                    String[] split = item.split(",");
                                    if(split != null && split.length == 3){
                                        if((split[0].trim().equals(Leaf.RULE_DOMAIN)
                                                || split[0].trim().equals(Leaf.RULE_DOMAIN_SUFFIX)
                                                || split[0].trim().equals(Leaf.RULE_DOMAIN_KEYWORD)
                                                || split[0].trim().equals(Leaf.RULE_GEOIP)
                                                || split[0].trim().equals(Leaf.RULE_IP_CIDR))
                                                &&(split[2].trim().equals(Leaf.POLICY_PROXY)
                                            || split[2].trim().equals(Leaf.POLICY_DIRECT)
                                            || split[2].trim().equals(Leaf.POLICY_REJECT))){
                                            currentLeaf.rules.add(item);
                                        }
                                    }else if(split != null && split.length == 2 && canSetFinal && split[0].trim().equals(Leaf.RULE_FINAL) && (split[1].trim().equals(Leaf.POLICY_PROXY) || split[1].trim().equals(Leaf.POLICY_DIRECT) || split[1].trim().equals(Leaf.POLICY_REJECT))){
                                        currentLeaf.finalRule = item;
                                        canSetFinal = false;
                                    }

                                }else if(!IneRule.SECTION_URL_REWRITE.equals(currentLeaf.getName())){
                                    if(item.contains("=")){
                                        // The split is at the first '=' only, so "k=a=b" stores
                                        // "a=b" and "k=" stores "".
                                        String[] keyValue = item.split("=", 2);
                                        currentLeaf.options.put(keyValue[0].trim(),keyValue[1].trim());
                                    }
                                }
                            }
                        }
                    }
                }
                buffReader.close();
                return ruleIni;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
