/*
 * Small text helpers: joining ids with a bar separator, turning HTML into a Spanned with the
 * Html.fromHtml call that fits the API level, and splitting a URL's query string into a key-value
 * map.
 */
package cc.speedin.tv.major2.common.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * HTML 文本转换，生成新的格式文本。
 * <br>
 * <br>
 */
public class HtmlUtil {
    /**
     * 将同一组id连接成一个字符串，各个id直接使用 | 分割
     * @param origIds
     * @return
     */
    public static String joinIds(List<Long> origIds){
        String rst = "";
        if(origIds != null && origIds.size() > 0){
            for(long id : origIds){
                rst += id + "|";
            }
            // Strips the trailing bar, e.g. [3, 7] builds "3|7|" and returns "3|7"; null or empty
            // input returns "".
            if(rst.length() > 0){
                rst = rst.substring(0, rst.length() - 1);
            }
        }
        return rst;
    }

    @SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html){
        Spanned rst = null;
	    if(html != null){
		    // Only CRLF pairs are removed; a lone \n or \r stays in the text.
		    html = html.trim().replaceAll("\r\n", "");
	    };
        // API 24 deprecated the one-argument fromHtml, and FROM_HTML_MODE_LEGACY keeps its old
        // rendering.
        if (Build.VERSION.SDK_INT >= 24) {
			rst = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            rst = Html.fromHtml(html);
        }
        return rst;
    }

    /**
     * parse query params
     * @param url
     * @return
     */
    public static Map<String, String> parseQuery(String url){
        if(url == null || url.length() <= 0){
            return null;
        }

        Map<String, String> result = null;
        int quesIdx = url.indexOf("?");
        String query = "";
        if(quesIdx == -1 || quesIdx + 1 >= url.length()){
            // 链接参数串中没有 ？
            return null;
        }else{
            query = url.substring(quesIdx+1);
        }

        if(query == null || query.length() <= 0){
            // 无参数
            return null;
        }

        String[] params = query.split("&");
        if(params == null || params.length <= 0){
            return null;
        }
        result = new HashMap<String, String>();
        for(int i=0;i<params.length;i++){
            // Each pair is split on every '=', so "x=1&y&z=2=3" maps x to "1" and y to "", and
            // drops z; a repeated key keeps its last value.
            String[] keyVal = params[i].split("=");
            if(keyVal.length == 2){
                result.put(keyVal[0], keyVal[1]);
            }else if(keyVal.length == 1){
                result.put(keyVal[0], "");
            }
        }
        // Callers get null, never an empty map, when nothing was parsed.
        if(result.size() <= 0){
            result = null;
        }

        return result;
    }
}
