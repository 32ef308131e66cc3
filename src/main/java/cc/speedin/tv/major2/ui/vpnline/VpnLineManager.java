/*
 * Keeps the VPN line catalogue as domestic and abroad line lists plus their group lists. It fills
 * them from memory, the SharedPreferences cache, a bundled encrypted asset or a backend request,
 * and saves them back. After a successful request it reclassifies the lines, saves them, corrects
 * the stored selection mode, probes latency in the background and queues rule file downloads.
 * autoSelectLine filters candidate lines, pings them in parallel under a random token, and after a
 * two-second timer reports the fastest group plus the fastest lines through LineSelectCallback,
 * falling back to server delay order. Ping bookkeeping shared between pool threads and the timer
 * is guarded by the VpnLineManager.class monitor.
 */
package cc.speedin.tv.major2.ui.vpnline;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.common.net.HttpApiClient;
import cc.speedin.tv.major2.common.util.AnalyticsUtils;
import cc.speedin.tv.major2.common.util.AppConstants;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.AuthUtils;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.DeviceInfoUtils;
import cc.speedin.tv.major2.common.util.FixedThreadPool;
import cc.speedin.tv.major2.common.util.JsonUtils;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.db.DbUtils;
import cc.speedin.tv.major2.entity.GroupLine;
import cc.speedin.tv.major2.entity.RepMsg;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.entity.VpnLine;
import cc.speedin.tv.major2.entity.VpnLineName;

import com.net.test.NetPinger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton created eagerly; all instance state below is shared by every caller of getInstance and
 * mutated from pool and timer threads.
 */
public class VpnLineManager {
    /**
     * Any tag other than FRAGMENT_A, including null, selects the abroad lists in getLines,
     * getGroups and testLineLatency.
     */
    public static final String FRAGMENT_A = "fragmentA";// 国内节点
    public static final String FRAGMENT_B = "fragmentB";// 国外节点

    public static final String MODE_FREE = "free";
    public static final String MODE_VIP = "vip";

    /**
     * onLinesSelected codes used here: 1 with the chosen lines, 0 for a null context, -1 when no
     * lines are available or the candidate list is empty, -2 when free auto mode has no free auto
     * lines. onLineCount is reported before pinging starts.
     */
    public interface LineSelectCallback {
        void onLinesSelected(int exeCode, List<VpnLine> linesList);

        void onLineCount(int number);
    }

    private final String LOG_TAG = VpnLineManager.class.getSimpleName();
    /**
     * Re-entry guard for updateRuleFiles; it is not volatile and covers only the synchronous scan.
     */
    private boolean isRuleUpdating = false;
    private static String SELECT_MODE_KEY = "user_select_mode";
    private static String SELECT_LINE_KEY = "user_select_line";
    /**
     * Copy-on-write lists let ping threads and readers iterate while classifyLines clears and
     * refills them; the group lists are plain ArrayLists.
     */
    private List<VpnLine> chinaLines = new CopyOnWriteArrayList<>();
    private List<VpnLine> otherLines = new CopyOnWriteArrayList<>();
    private List<GroupLine> chinaGroups = new ArrayList<>();
    private List<GroupLine> otherGroups = new ArrayList<>();
    private static VpnLineManager instance = new VpnLineManager();
    /**
     * Set by classifyLines from domestic lines only, and read by applySelectMode to decide which
     * auto mode can stay.
     */
    private boolean hasAutoFreeLine = false;
    private boolean hasAutoVipLine = false;
    /**
     * Per-fragment completion counters; each finished latency probe takes the next value as its
     * client signal, and testLineLatency resets them to zero.
     */
    private int signalCountA;
    private int signalCountB;
    /**
     * Mode values stored under SELECT_MODE_KEY; MODE_SMART is 0, which getSelectMode also treats
     * as "not loaded yet".
     */
    public static int MODE_SMART = 0;// 智能选路
    public static int MODE_FREE_AUTO = 1;// 免费自动选路
    public static int MODE_VIP_AUTO = 2;// 会员自动选路
    public static int MODE_MANUAL = 3;// 人工选择
    /**
     * Only reloaded from preferences while it equals MODE_SMART, so any other value set in this
     * process sticks until setSelectMode changes it.
     */
    private static int cachedMode = MODE_SMART;
    /**
     * Lines that answered a ping in the current auto-select round; workers append and the timer
     * reads, both under the class lock.
     */
    private List<VpnLine> pingResults = null;
    private int selectedGroupId = -1;
    /**
     * Random id of the current ping round; workers and timers carrying an older value drop their
     * results.
     */
    private int pingToken = 0;
    /**
     * Set by the timer so late ping workers of the same round stop adding to pingResults.
     */
    private boolean pingTimeout = false;
    /**
     * Shared by all pingLineWithToken tasks, while pingLine creates its own NetPinger per task.
     */
    private NetPinger pinger = new NetPinger();

    public static VpnLineManager getInstance() {
        return instance;
    }

    /**
     * 两个线路 列表 刷新
     *
     * @param fragmentTag
     * @return
     */
    public List<VpnLine> getLines(String fragmentTag) {
        // Returns the live field, not a copy, so callers see later reclassification and latency
        // updates.
        List<VpnLine> refreshLines = null;
        if (FRAGMENT_A.equals(fragmentTag)) {
            refreshLines = chinaLines;
        } else {
            refreshLines = otherLines;
        }
        return refreshLines;
    }

    /**
     * 两个线路组 列表 刷新
     *
     * @param fragmentTag
     * @return
     */
    public List<GroupLine> getGroups(String fragmentTag) {
        // Like getLines, hands out the live group list, which classifyLines clears and rebuilds in
        // place.
        List<GroupLine> refreshGroups = null;
        if (FRAGMENT_A.equals(fragmentTag)) {
            refreshGroups = chinaGroups;
        } else {
            refreshGroups = otherGroups;
        }
        return refreshGroups;
    }

    /**
     * 刷新线路和线路组
     *
     * @param context
     */
    public void refreshLinesAsync(final Context context) {
        // Fire-and-forget: the boolean result of requestLines is dropped.
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                requestLines(context);
            }
        });
    }

    /**
     * Runs on the caller's thread. Returns true only when the response is valid and at least one
     * Android line survives the filter; a valid response with no Android lines returns false
     * without a failure event.
     */
    public boolean requestLines(Context context) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("os", "ANDROID");
        params.put("clientVersion", DeviceInfoUtils.getVersionName(context));
        params.put("time", DeviceInfoUtils.getTimestampString());
        params.put("userId", UserCache.getInstance().getUserId(context));
        params.put("token", UserCache.getInstance().getToken(context));
        params.put("lang", CommonUtils.getLanguage(context));
        params.put("edition", "TVGG1");

        // The request carries platform, version, timestamp, user credentials, language and a fixed
        // edition string.
        ServiceData data = new BackendService().requestService(context, ServicePath.UrlTypeEnum.VpnLines, params);

        AppLogger.logDebug(LOG_TAG, "test data:" + data);

        // 成功获取并保存
        if (data != null && data.getStatus() == 1 && data.getFields() != null && data.getFields().getLines() != null && data.getFields().getLines().size() > 0 && data.getFields().getGroups() != null && data.getFields().getGroups().size() > 0) {
            List<VpnLine> temps = data.getFields().getLines();
            // 去重
            List<VpnLine> androidData = new ArrayList<>();
            for (VpnLine vpnLine : temps) {
                // Keeps Android lines only, case-insensitively, and drops duplicates by
                // VpnLine.equals, so the first occurrence wins.
                if ("android".equalsIgnoreCase(vpnLine.getOs()) && !androidData.contains(vpnLine)) {
                    AppLogger.logDebug(LOG_TAG, "获取到的线路  " + vpnLine.getLineNameString(vpnLine.getLineName()));
                    // While InvpnApplication.isEnabled is set, latency probing is skipped below,
                    // so the previous signal and speed are copied from the matching domestic line
                    // to keep them on the new objects.
                    if (InvpnApplication.isEnabled && chinaLines.contains(vpnLine)) {
                        for (VpnLine chinaLine : chinaLines) {
                            if (chinaLine.equals(vpnLine)) {
                                vpnLine.setClientSignal(chinaLine.getClientSignal());
                                vpnLine.setClientTestSpeed(chinaLine.getClientTestSpeed());
                            }
                        }
                    }
                    androidData.add(vpnLine);
                }
            }
            if (androidData.size() > 0) {
                // classifyLines clears and refills all four lists and the auto flags, so the saves
                // and applySelectMode below see the new data.
                classifyLines(androidData, data.getFields().getGroups());

                saveLines(context);

                saveGroups(context);
                // Timestamp read by isLineRequestExpired for its 24-hour check.
                CommonUtils.saveLongPreference(context, "lasttime_request_line", System.currentTimeMillis());

                // 通知智能模式的管理
                applySelectMode(context, androidData);

                // 测试两个分区的线路延迟
                if (!InvpnApplication.isEnabled) {
                    // Each call resets its fragment counter and starts one background probe per
                    // line; both return before the probes finish.
                    testLineLatency(FRAGMENT_A);
                    testLineLatency(FRAGMENT_B);
                }

                // 下载规则
                CachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        updateRuleFiles(context);
                    }
                });

                return true;
            }
        } else { // 请求失败时统计
            // Failure event payload: status 0 and an empty message when there was no response at
            // all, otherwise the server status and message with null turned into an empty string.
            Map<String, Object> failParams = new HashMap<>();
            failParams.put("smart_mode", AuthUtils.isSmartModelsEnabled(context) ? 1 : 0);
            if (data == null) {
                failParams.put("status", 0);
                failParams.put("msg", "");
            } else {
                String msg = data.getMsg();
                failParams.put("status", data.getStatus());
                failParams.put("msg", msg == null ? "" : msg);
            }

            AnalyticsUtils.track(context, "FailRequestLine", failParams);
        }
        return false;
    }

    /**
     * 保存线路列表
     *
     * @param context
     */
    public void saveLines(Context context) {
        // One buffer list is reused; it is cleared before the abroad list is copied so the two
        // JSON values do not mix.
        List<VpnLine> linesDistance = new ArrayList<>();
        if (chinaLines != null) {
            linesDistance.addAll(chinaLines);
            CommonUtils.saveStringPreference(context, "managered_line_china", JsonUtils.toJson(linesDistance));
        }
        if (otherLines != null) {
            linesDistance.clear();
            linesDistance.addAll(otherLines);
            CommonUtils.saveStringPreference(context, "managered_line_ohter", JsonUtils.toJson(linesDistance));
        }
    }

    /**
     * 保存线路组信息
     *
     * @param context
     */
    private void saveGroups(Context context) {
        // Serializes copies of the group lists under separate preference keys, which
        // loadGroupsFromCache reads back.
        if (chinaGroups != null) {
            List<GroupLine> dataGroup = new ArrayList<>();
            dataGroup.addAll(chinaGroups);
            CommonUtils.saveStringPreference(context, "line_group_china", JsonUtils.toJson(dataGroup));
        }
        if (chinaGroups != null) {
            List<GroupLine> dataGroup = new ArrayList<>();
            dataGroup.addAll(otherGroups);
            CommonUtils.saveStringPreference(context, "line_group_other", JsonUtils.toJson(dataGroup));
        }
    }

    /**
     * 读取线路组缓存
     *
     * @param context
     */
    private void loadGroupsFromCache(Context context) {
        // Cache is read only when both group lists are empty; otherwise memory is treated as
        // current.
        if (chinaGroups.size() > 0 || otherGroups.size() > 0) {
            // 现在list里面有数据，不需要再去读缓存了
        } else {
            String nodeA = CommonUtils.getStringPreference(context, "line_group_china", "");
            if (!TextUtils.isEmpty(nodeA)) {
                List<GroupLine> cachedChinaGroups = JsonUtils.fromJsonToList(nodeA, GroupLine[].class);
                if (cachedChinaGroups != null && cachedChinaGroups.size() > 0) {
                    chinaGroups.addAll(cachedChinaGroups);
                }
            }
            String nodeB = CommonUtils.getStringPreference(context, "line_group_other", "");
            if (!TextUtils.isEmpty(nodeB)) {
                List<GroupLine> cachedOtherGroups = JsonUtils.fromJsonToList(nodeB, GroupLine[].class);
                if (cachedOtherGroups != null && cachedOtherGroups.size() > 0) {
                    otherGroups.addAll(cachedOtherGroups);
                }
            }
        }
    }

    /**
     * 距上次请求线路是否已超过一天
     *
     * @param context
     * @return
     */
    private boolean isLineRequestExpired(Context context) {
        // A missing timestamp defaults to 0, so a device that never fetched counts as expired.
        // 86400000 ms is 24 hours.
        long lastTime = CommonUtils.getLongPreference(context, "lasttime_request_line", 0L);
        return System.currentTimeMillis() - lastTime > 86400000L;
    }

    /**
     * 安卓里面读取asset下的文件
     *
     * @param fileName
     * @param context
     * @return
     */
    public List<String> readAssetLines(String fileName, Context context) {
        // Returns the lines read so far; a missing asset or read error is printed and yields an
        // empty or partial list, never null.
        List<String> list = new ArrayList<>();

        BufferedReader bufReader = null;
        Context runContext = context;
        if (context == null) {
            // A null context falls back to the application instance so assets can still be opened.
            runContext = InvpnApplication.getInstance();
        }

        try {
            AssetManager assetManager = runContext.getAssets();
            bufReader = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));

            String line = "";
            while ((line = bufReader.readLine()) != null)
                list.add(line);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufReader != null) bufReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * 启动的时候取本地assets线路
     *
     * @param context
     */
    public void loadLocalLines(Context context) {
        // hasCachedLines also loads cached lines and groups into memory as a side effect, so when
        // it returns true nothing more is needed.
        if (hasCachedLines(context)) {
            // 如果有缓存这里不需要了
            return;
        }

        AppLogger.logDebug(LOG_TAG, "current line length:" + chinaLines.size() + ",groupSize:" + chinaGroups.size());
        if (chinaLines.size() > 0 || chinaGroups.size() > 0) {
            // 证明从内存里面拿不用再去缓存拿了
            return;
        }
        // The asset holds two lines: the encrypted line list JSON, then the encrypted group list
        // JSON. Without it there is no seed, and the lines come from the server.
        List<String> localData = readAssetLines("initLines.txt", context);

        AppLogger.logDebug(LOG_TAG, "local dat:" + localData);
        // Fewer than two asset lines means no group data, so nothing is seeded.
        if (localData.size() < 2) {
            return;
        }

        String lineString = localData.get(0);
        List<VpnLine> localLines = null;
        if (!TextUtils.isEmpty(lineString)) {
            lineString = CommonUtils.decryptString(lineString, true);
            AppLogger.logDebug(LOG_TAG, "线路 解密密数据 " + lineString);

            if (!TextUtils.isEmpty(lineString)) {
                localLines = JsonUtils.fromJsonToList(lineString, VpnLine[].class);
            }
        }
        // Decrypted lines go straight into chinaLines; if the group line is missing or fails to
        // parse they stay there unclassified.
        if (chinaLines.size() <= 0 && localLines != null && localLines.size() > 0) {
            chinaLines.addAll(localLines);
        }
        String groupString = localData.get(1);
        if (!TextUtils.isEmpty(groupString)) {
            groupString = CommonUtils.decryptString(groupString, true);
            AppLogger.logDebug(LOG_TAG, "线路组 解密密数据 " + groupString);
            if (!TextUtils.isEmpty(groupString)) {
                List<GroupLine> localgroups = JsonUtils.fromJsonToList(groupString, GroupLine[].class);
                // With both lists present, classifyLines clears chinaLines and sorts the lines
                // into domestic and abroad lists, then the stored mode is corrected against them.
                if (localLines != null && localLines.size() > 0 && localgroups != null && localgroups.size() > 0) {
                    // 分开国内国外列表
                    classifyLines(localLines, localgroups);
                    applySelectMode(context, localLines);
                }
            }
        }
        AppLogger.logDebug(LOG_TAG, "线路 linesA.size()=" + chinaLines.size() + "   groupA.size()=" + chinaGroups.size());
    }

    /**
     * 判断线路是否缓存
     *
     * @param context
     * @return
     */
    public boolean hasCachedLines(Context context) {
        // Lines are read from the cache only when both in-memory line lists are empty; groups are
        // then loaded separately by loadGroupsFromCache.
        if (chinaLines.size() > 0 || otherLines.size() > 0) {
            // 有数据就不去读缓存了
        } else {
            String nodeChina = CommonUtils.getStringPreference(context, "managered_line_china", "");
            if (!TextUtils.isEmpty(nodeChina)) {
                List<VpnLine> cachedChinaLines = JsonUtils.fromJsonToList(nodeChina, VpnLine[].class);
                if (cachedChinaLines != null && cachedChinaLines.size() > 0) {
                    chinaLines.addAll(cachedChinaLines);
                }
            }
            String nodeOhter = CommonUtils.getStringPreference(context, "managered_line_ohter", "");
            if (!TextUtils.isEmpty(nodeOhter)) {
                List<VpnLine> cachedOtherLines = JsonUtils.fromJsonToList(nodeOhter, VpnLine[].class);
                if (cachedOtherLines != null && cachedOtherLines.size() > 0) {
                    otherLines.addAll(cachedOtherLines);
                }
            }
        }
        loadGroupsFromCache(context);

        // True when either line list holds data and chinaGroups is non-empty.
        return chinaLines.size() > 0 && chinaGroups.size() > 0 || otherLines.size() > 0 && chinaGroups.size() > 0;
    }

    /**
     * 根据 线路组Id 找到线路组对象
     *
     * @param groupId
     * @return
     */
    public GroupLine findGroupById(int groupId) {
        // Searches domestic, then abroad groups. Unknown ids return null.
        for (GroupLine groupLine : chinaGroups) {
            if (groupLine.getGroupId() == groupId) {
                return groupLine;
            }
        }
        for (GroupLine groupLine : otherGroups) {
            if (groupLine.getGroupId() == groupId) {
                return groupLine;
            }
        }
        return null;
    }

    /**
     * 根据GroupId 获取里面线路
     *
     * @param flLines
     * @param groupId
     * @param privilege
     * @return
     */
    public List<VpnLine> filterLinesByGroup(List<VpnLine> flLines, int groupId, boolean privilege) {
        // privilege true keeps mode 1 lines of the group, false keeps mode 0 lines; a null or
        // empty input gives a new empty list.
        List<VpnLine> lineList = new ArrayList<>();
        if (flLines != null && flLines.size() > 0) {
            if (privilege) {
                for (VpnLine vpnLine : flLines) {
                    if (vpnLine.getMode() == 1 && vpnLine.getGroupId() == groupId) {
                        lineList.add(vpnLine);
                    }
                }
            } else {
                for (VpnLine vpnLine : flLines) {
                    if (vpnLine.getMode() == 0 && vpnLine.getGroupId() == groupId) {
                        lineList.add(vpnLine);
                    }
                }
            }
        }
        return lineList;
    }

    /**
     * 筛选VIP模式的线路
     *
     * @param flLines
     * @return
     */
    public List<VpnLine> filterMode1Lines(List<VpnLine> flLines) {
        // Keeps lines whose mode is 1 in a new list; null input gives an empty list.
        List<VpnLine> vipLines = new ArrayList<>();
        if (flLines != null && flLines.size() > 0) {
            for (VpnLine line : flLines) {
                if (line.getMode() == 1) {
                    vipLines.add(line);
                }
            }
        }
        return vipLines;
    }


    /**
     * 查询是否有线路参与VIP自动选路
     *
     * @param flLines
     * @return
     */
    public List<VpnLine> filterVipAutoLines(List<VpnLine> flLines) {
        // A line qualifies only if it is mode 1, has auto above 0, and a domestic group with the
        // same id has privilege 1; lines whose group sits only in otherGroups are never included.
        List<VpnLine> vipLines = new ArrayList<>();
        if (flLines != null && flLines.size() > 0) {
            //查询是否有会员权限 的只用这一类
            for (VpnLine vpnLine : flLines) {
                if (vpnLine.getMode() == 1 && vpnLine.getAuto() > 0) {
                    for (GroupLine groupLine : chinaGroups) {
                        if (groupLine.getGroupId() == vpnLine.getGroupId()) {
                            if (groupLine.getPrivilege() == 1) {
                                vipLines.add(vpnLine);
                            } else {
                                AppLogger.logDebug(LOG_TAG, "排除掉无权限线路 line： " + vpnLine.toString());
                            }
                        }
                    }
                }
            }


        }
        return vipLines;
    }

    /**
     * 从说有的国内列表里面获取免费并参与自动选路的线路
     *
     * @param flLines
     * @return
     */
    public List<VpnLine> filterFreeAutoLines(List<VpnLine> flLines) {
        // Keeps mode 0 lines with auto above 0; a null or empty input gives an empty list.
        List<VpnLine> freeLines = new ArrayList<>();
        if (flLines != null && flLines.size() > 0) {
            for (VpnLine line : flLines) {
                if (line.getMode() == 0 && line.getAuto() > 0) {
                    freeLines.add(line);
                }
            }
        }
        return freeLines;
    }

    /**
     * 组内随机选路
     *
     * @param groupFastLineNumber
     * @param flLines
     * @param setResult
     * @return
     */
    private HashSet<VpnLine> pickRandomLines(int groupFastLineNumber, ArrayList<VpnLine> flLines, HashSet<VpnLine> setResult) {
        // Adds the whole group when it has at most groupFastLineNumber lines, otherwise draws that
        // many distinct lines by removing them from flLines. Example: 5 lines and a count of 3
        // draws from 5, then 4, then 3 remaining. The argument list is consumed and duplicates
        // already in setResult collapse.
        AppLogger.logDebug(LOG_TAG, "组内线路使用数量：" + groupFastLineNumber + "组内线路数量：" + flLines.size());
        if (flLines.size() <= groupFastLineNumber) {
            for (VpnLine line : flLines) {
                setResult.add(line);
            }
        } else {
            Random random = new Random();
            int randomint = 0;
            for (int j = 0; j < groupFastLineNumber; j++) {
                randomint = random.nextInt(flLines.size());
                VpnLine choosed = flLines.remove(randomint);
                AppLogger.logDebug(LOG_TAG, "随机数：" + randomint + "  " + choosed.getHost());
                setResult.add(choosed);
            }
        }
        return setResult;
    }

    /**
     * 按模式排序后回调选择的线路
     *
     * @param callback
     * @param setResult
     */
    private void sortAndDeliver(LineSelectCallback callback, HashSet<VpnLine> setResult) {
        // Copies the set into a list and sorts it by mode descending, so mode 1 lines come before
        // mode 0; lines of equal mode keep the set's iteration order, not delay order.
        List<VpnLine> resultLines = new ArrayList<>();
        Iterator<VpnLine> iterator = setResult.iterator();
        while (iterator.hasNext()) {
            VpnLine next = iterator.next();
            resultLines.add(next);
        }
        Collections.sort(resultLines, new Comparator<VpnLine>() {
            @Override
            public int compare(VpnLine lhs, VpnLine rhs) {
                return rhs.getMode() - lhs.getMode();
            }
        });

        // Code 1 is used even when the set is empty.
        callback.onLinesSelected(1, resultLines);
    }

    /**
     * freeLines 内部排序，封装成实例列表，排序，确定 》 (相同组）线路，按确定的 线路组选择
     *
     * @param fastLineNumber     组外线路数量
     * @param groupFastLineNumber 组内选择数量
     * @param callback
     */
    private void pickByDelay(List<VpnLine> freeLines, int fastLineNumber, int groupFastLineNumber, LineSelectCallback callback) {
        // 先根据延迟排序
        Collections.sort(freeLines, new Comparator<VpnLine>() {
            @Override
            public int compare(VpnLine lhs, VpnLine rhs) {
                return lhs.getDelay() - rhs.getDelay();
            }
        });
        VpnLine fastLine = freeLines.get(0);
        // The lowest server delay decides the group, recorded in the shared selectedGroupId.
        selectedGroupId = fastLine.getGroupId();
        // 同组选
        HashSet<VpnLine> setResult = selectLinesForGroup(freeLines, groupFastLineNumber, selectedGroupId);

        // 选出排在前面的线路列表（不同组）
        //总数量不宜大于列表尺寸
        if (fastLineNumber > freeLines.size()) {
            // Clamp example: 3 requested from a 2-line list takes 2; lines already picked for the
            // group are merged by the set.
            fastLineNumber = freeLines.size();
        }
        for (int i = 0; i < fastLineNumber; i++) {
            VpnLine fLine = freeLines.get(i);
            setResult.add(fLine);//放入结果里面
            AppLogger.logDebug(LOG_TAG, fLine.getHost() + "  " + fLine.getMode() + "  " + fLine.getDelay() + "  " + fLine.getGroupId());
        }

        //section 发放线路
        sortAndDeliver(callback, setResult);
    }

    /**
     * 测试 指定分区下线路的延迟
     *
     * @param fragTag
     */
    public void testLineLatency(String fragTag) {
        // Dispatches by tag, resetting that fragment's completion counter before the probes start.
        AppLogger.logDebug("#####", "开始测试线路延迟");
        if (FRAGMENT_A.equals(fragTag)) {
            signalCountA = 0;
            testLatencies(fragTag, chinaLines);
        } else {
            signalCountB = 0;
            testLatencies(fragTag, otherLines);
        }
    }

    /**
     * Speeds are blanked first so lines show no stale value until their own probe finishes.
     */
    private void testLatencies(String tag, List<VpnLine> lines) {
        // 先清理数据
        for (VpnLine line : lines) {
            if (line != null) {
                line.setClientTestSpeed("");
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            VpnLine vpnLine = lines.get(i);
            if (vpnLine != null)
                pingLine(tag, vpnLine);
        }
    }

    private void pingLine(final String tag, final VpnLine vpnLine) {
        // 起一个线程测试
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                NetPinger pinger = new NetPinger();
                // ICMP is tried first; -1 means failure and triggers a TCP probe to the host at
                // the fixed port with a 5000 ms timeout.
                long pingIcmp = pinger.pingIcmp(vpnLine.getHost());
                long netDelay = -1;
                if (pingIcmp == -1) {
                    netDelay = pinger.pingTcp("http://" + vpnLine.getHost() + ":61002", 5000);
                } else {
                    netDelay = pingIcmp;
                }
                // test speed
                if (netDelay == -1) {
                    vpnLine.setClientTestSpeed("超时P");
                } else {
                    // The line's server delay is added to the measured time and also slept before
                    // reporting. Example: 40 ms measured and a delay of 100 sleeps 100 ms, then
                    // shows "140P".
                    int wait = vpnLine.getDelay();
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    netDelay += wait;
                    vpnLine.setClientTestSpeed(netDelay + "P");
                }

                // The class lock serializes the counters, so the first probe to finish in a
                // fragment gets signal 1, the next 2, and so on.
                synchronized (VpnLineManager.class) {
                    if (tag != null) {
                        if (tag.equalsIgnoreCase(FRAGMENT_A)) {
                            signalCountA++;
                            vpnLine.setClientSignal(signalCountA);
                        } else if (tag.equalsIgnoreCase(FRAGMENT_B)) {
                            signalCountB++;
                            vpnLine.setClientSignal(signalCountB);
                        }
                    }
                }
            }
        });
    }

    /**
     * 租内部自动选择线路
     *
     * @param flLines            线路列表
     * @param fastLineNumber     组外线路数量
     * @param groupFastLineNumber 组内选择数量
     * @param callback
     */
    private void startAutoSelect(List<VpnLine> flLines, int fastLineNumber, int groupFastLineNumber, LineSelectCallback callback) {
        // Starts one ping task per candidate, then a two-second timer decides with whatever
        // results arrived by then.
        AppLogger.logDebug(LOG_TAG, "needNumber = " + fastLineNumber + " , groupFastLineNumber = " + groupFastLineNumber);
        if (flLines != null && flLines.size() > 0) {
            selectedGroupId = -1;
            // A fresh token makes workers and timers from any earlier round ignore themselves.
            pingToken = new Random().nextInt();
            pingResults = new ArrayList<>();
            FixedThreadPool.getPool();
            for (int i = 0; i < flLines.size(); i++) {
                pingLineWithToken(flLines.get(i), pingToken);
            }

            AppLogger.logDebug(LOG_TAG, "---------------------开始计时----------------------");
            scheduleTimeout(flLines, pingToken, fastLineNumber, groupFastLineNumber, callback);
        } else {
            // An empty or null candidate list reports -1 at once and starts no pings.
            callback.onLinesSelected(-1, null);
        }
    }

    private void scheduleTimeout(final List<VpnLine> flLines, final int weSelfToken, final int needNumber, final int groupNumber, final LineSelectCallback callback) {
        // Cleared before the timer starts; each round creates its own daemon Timer that fires once
        // after 2000 ms.
        pingTimeout = false;
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A timer from an older round finds a different token and does nothing.
                if (weSelfToken == pingToken) {
                    // Set under the workers' lock, so that none adds to pingResults after it.
                    synchronized (VpnLineManager.class) {
                        pingTimeout = true;
                    }
                    AppLogger.logDebug(LOG_TAG, "---------------结束计时----------" + pingResults.size());
                    pickFastestLines(flLines, groupNumber, needNumber, callback);
                } else {
                    AppLogger.logDebug(LOG_TAG, "计时器token不正确");
                }
            }
        }, 2000);
    }

    /**
     * 1、选出最快一组
     * 2、选出指定数量线路
     *
     * @param flLines            线路列表
     * @param fastLineNumber     组外线路数量
     * @param groupFastLineNumber 组内选择数量
     * @param callback
     */
    private void pickFastestLines(List<VpnLine> flLines, int groupFastLineNumber, int fastLineNumber, LineSelectCallback callback) {
        // Parameter order here is group count first, then extra count, matching the call in
        // scheduleTimeout.
        if (pingResults != null && pingResults.size() > 0) {
            // The single fastest answering line picks the group whose lines are drawn first.
            Collections.sort(pingResults, new Comparator<VpnLine>() {
                @Override
                public int compare(VpnLine lhs, VpnLine rhs) {
                    return lhs.getPingDelay() - rhs.getPingDelay();
                }
            });
            VpnLine fastestLine = pingResults.get(0);


            // 得到最快一组
            selectedGroupId = fastestLine.getGroupId();
            AppLogger.logDebug(LOG_TAG, "最快的线路组id=" + fastestLine.getGroupId() + "   PingDelay=" + fastestLine.getPingDelay());
            //选组内线路
            HashSet<VpnLine> setResult = selectLinesForGroup(flLines, groupFastLineNumber, selectedGroupId);

            // Extra lines are ranked by ping plus server delay. Example: ping 30 with delay 100
            // scores 130, ping 80 with delay 0 scores 80, so the second ranks first.
            Collections.sort(pingResults, new Comparator<VpnLine>() {
                @Override
                public int compare(VpnLine lhs, VpnLine rhs) {
                    int score1 = lhs.getPingDelay() + lhs.getDelay();
                    int score2 = rhs.getPingDelay() + rhs.getDelay();
                    return score1 - score2;
                }
            });
            //做容错
            int needNumber = fastLineNumber;
            if (needNumber > pingResults.size()) {
                needNumber = pingResults.size();
            }

            for (int i = 0; i < needNumber; i++) {
                VpnLine vpnLine = pingResults.get(i);
                AppLogger.logDebug(LOG_TAG, "i=" + i + "  " + vpnLine.getHost() + "  " + (vpnLine.getPingDelay() + vpnLine.getDelay()));
                setResult.add(vpnLine);
            }
            //发放线路
            sortAndDeliver(callback, setResult);
        } else { // 全部超时了
            AppLogger.logDebug(LOG_TAG, "线路测试延迟，全部超时");
            // When no ping answered in time, the choice falls back to server delay order over the
            // full candidate list.
            pickByDelay(flLines, fastLineNumber, groupFastLineNumber, callback);
        }
    }

    /**
     * 组内选择线路
     *
     * @param flLines
     * @param groupFastLineNumber
     * @param selectedGroupId
     * @return
     */
    private HashSet<VpnLine> selectLinesForGroup(List<VpnLine> flLines, int groupFastLineNumber, int selectedGroupId) {
        // Lines with auto equal to 2 are added whatever their group; lines of the chosen group are
        // then added in full or by random draw.
        HashSet<VpnLine> setResult = new HashSet<>();
        ArrayList<VpnLine> sameGroupLines = new ArrayList<>();
        // Group by group
        for (VpnLine vpnLine : flLines) {
            if (vpnLine.getAuto() == 2) {//这个模式固定在里边
                setResult.add(vpnLine);
            }
            if (vpnLine.getGroupId() == selectedGroupId) {
                sameGroupLines.add(vpnLine);//这个组取指定的
            }
        }

        // 取组内线路中的全部或部分
        setResult = pickRandomLines(groupFastLineNumber, sameGroupLines, setResult);
        return setResult;
    }

    /**
     * 使用指定的token
     *
     * @param vpnLine
     * @param testToken
     */
    private void pingLineWithToken(final VpnLine vpnLine, final long testToken) {


        // Runs on the fixed pool and shares the pinger field with every other round's workers.
        FixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int icmpPing = pinger.pingIcmp(vpnLine.getHost());
                if (icmpPing == -1) {
                    AppLogger.logDebug(LOG_TAG, "ICMPPing 失败 换tcpPing");
                    icmpPing = pinger.pingTcp("http://" + vpnLine.getHost() + ":61002", 5000);
                }
                synchronized (VpnLineManager.class) {
                    // Token and timeout are checked under the same lock the timer uses, so nothing
                    // is added after the timer's cutoff; failed probes are not recorded.
                    if (testToken == pingToken) {

                        if (pingTimeout) {
                            return;
                        }
                        AppLogger.logDebug(LOG_TAG, "------->>>>  line:" + vpnLine.getHost() + ",delay:" + icmpPing);
                        if (icmpPing != -1) {
                            vpnLine.setPingDelay(icmpPing);
                            pingResults.add(vpnLine);
                        }
                    } else {
                        AppLogger.logDebug(LOG_TAG, "----->令牌不对：" + vpnLine.getHost() + ",delay:" + icmpPing + " testToken:" + pingToken + ",selfToken," + testToken);
                    }
                }
            }
        });
    }

    /**
     * 自动选择线路 调闭包见工类{@link LineSelectCallback #onLinesSelected}
     *
     * @param appContext
     * @param callback
     */
    public void autoSelectLine(final Context appContext, final LineSelectCallback callback) {
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Without a callback there is no one to report to, so no work is done.
                if (callback == null) return;

                if (appContext == null) {
                    callback.onLinesSelected(0, null);
                    return;
                }
                // The server is asked only when memory and cache are both empty; the second check
                // reflects whether that request filled the lists.
                if (!hasCachedLines(appContext)) {
                    requestLines(appContext);
                }
                if (!hasCachedLines(appContext)) {
                    callback.onLinesSelected(-1, null);
                    return;
                }

                //从线路列表里面过滤出 免费并且参与自动选路的
                int mode = getSelectMode(appContext);

                // Free auto candidates are computed before the mode branch because the first
                // branch tests them.
                List<VpnLine> freeLines = filterFreeAutoLines(chinaLines);


                // Smart, manual and free auto modes with free lines all take the final free
                // branch.
                if (mode == MODE_FREE_AUTO && (freeLines == null || freeLines.size() <= 0)) {
                    AppLogger.logDebug(LOG_TAG, "freeLines位空，跳VIP页面");
                    callback.onLinesSelected(-2, null);
                } else if (mode == MODE_VIP_AUTO) {
                    AppLogger.logDebug(LOG_TAG, "用户选中了vip的自动选路");
                    // Reports the size of the whole domestic list, not the filtered VIP candidate
                    // count.
                    callback.onLineCount(chinaLines.size());

                    List<VpnLine> vipLines = filterVipAutoLines(chinaLines);

                    // 组内选3条
                    int fastLineNumber = CommonUtils.getIntPreference(appContext,
                            "autoConnectionLinesVip",
                            1);
                    int groupFastLineNumber = 3;

                    // 最快的一组 + 数量线路
                    startAutoSelect(vipLines, fastLineNumber, groupFastLineNumber, callback);
                } else { // 免费自动模式选路
                    AppLogger.logDebug(LOG_TAG, "用户选中了free的自动选路");
                    //我们手上已经有符合要求的线路列表了
                    callback.onLineCount(freeLines.size());

                    int fastLineNumber = CommonUtils.getIntPreference(appContext,
                            "autoConnectionLinesFree",
                            1);
                    // 计算出最合适的一组
                    int groupFastLineNumber = CommonUtils.getIntPreference(appContext,
                            "autoConnectionLinesGroup",
                            0);
                    //最快的一组 + 数量线路
                    startAutoSelect(freeLines, fastLineNumber, groupFastLineNumber, callback);
                }
            }
        });
    }

    /**
     * 分类 国内、国外 的线路线路组
     *
     * @param lines
     * @param groups
     */
    private void classifyLines(List<VpnLine> lines, List<GroupLine> groups) {
        // Rebuilds everything from scratch, so the lists and flags reflect only the lines and
        // groups passed in.
        otherLines.clear();
        chinaLines.clear();
        chinaGroups.clear();
        otherGroups.clear();
        hasAutoFreeLine = false;
        hasAutoVipLine = false;
        List<Integer> chinaFreeGids = new ArrayList<>();
        List<Integer> chinaVipGids = new ArrayList<>();
        List<Integer> otherFreeGids = new ArrayList<>();
        List<Integer> otherVipGids = new ArrayList<>();

        //collect country group
        for (VpnLine vpnLine : lines) {
            // 按照国内国外进行分类
            if (vpnLine.getAbroad() == 1) {
                // defaultOrder is the 1-based position within the target list; lines whose abroad
                // value is neither 0 nor 1 join neither list.
                vpnLine.setDefaultOrder(otherLines.size() + 1);
                otherLines.add(vpnLine);
            } else if (vpnLine.getAbroad() == 0) {
                // 查询是否有自动选路免费线路 和 查询是否有自动选路
                if (!hasAutoFreeLine && vpnLine.getMode() == 0 && vpnLine.getAuto() > 0) {
                    hasAutoFreeLine = true;
                }
                if (!hasAutoVipLine && vpnLine.getMode() == 1 && vpnLine.getAuto() > 0) {
                    hasAutoVipLine = true;
                }

                vpnLine.setDefaultOrder(chinaLines.size() + 1);
                chinaLines.add(vpnLine);
            }
            // The first group with the line's id is marked with setClientParentZ, and its id goes
            // into one of four buckets by abroad flag and mode; break stops at the first match.
            for (GroupLine groupLine : groups) {
                if (groupLine.getGroupId() == vpnLine.getGroupId()) {
                    groupLine.setClientParentZ(true);
                    if (vpnLine.getAbroad() == 1) {
                        if (vpnLine.getMode() == 0) {
                            if (!otherFreeGids.contains(groupLine.getGroupId())) {
                                otherFreeGids.add(groupLine.getGroupId());
                            }
                        } else {
                            if (!otherVipGids.contains(groupLine.getGroupId())) {
                                otherVipGids.add(groupLine.getGroupId());
                            }
                        }
                    } else if (vpnLine.getAbroad() == 0) {
                        if (vpnLine.getMode() == 0) {
                            if (!chinaFreeGids.contains(groupLine.getGroupId())) {
                                chinaFreeGids.add(groupLine.getGroupId());
                            }
                        } else {
                            if (!chinaVipGids.contains(groupLine.getGroupId())) {
                                chinaVipGids.add(groupLine.getGroupId());
                            }
                        }
                    }
                    break;
                }
            }
        }

        // 做分类
        // 国内VIP组
        for (GroupLine groupLine : groups) {
            if (chinaVipGids.contains(groupLine.getGroupId())) {
                GroupLine chinaGroup = new GroupLine();
                chinaGroup.setAbroad(false);
                chinaGroup.setVIP(true);
                chinaGroup.setExtra(false);
                chinaGroup.setGroupId(groupLine.getGroupId());
                chinaGroup.setGroupName(groupLine.getGroupName());
                chinaGroup.setGroupDesc(groupLine.getGroupDesc());
                chinaGroup.setIconUrl(groupLine.getIconUrl());
                chinaGroup.setPrivilege(groupLine.getPrivilege());
                chinaGroups.add(chinaGroup);
            }
            // 国外免费组
            if (otherFreeGids.contains(groupLine.getGroupId())) {
                GroupLine otherGroup = new GroupLine();
                otherGroup.setAbroad(true);
                otherGroup.setVIP(false);
                otherGroup.setExtra(false);
                otherGroup.setGroupId(groupLine.getGroupId());
                otherGroup.setGroupName(groupLine.getGroupName());
                otherGroup.setGroupDesc(groupLine.getGroupDesc());
                otherGroup.setIconUrl(groupLine.getIconUrl());
                otherGroup.setPrivilege(groupLine.getPrivilege());
                // Abroad free groups are inserted at the front, so they come before abroad VIP
                // groups and appear in reverse server order.
                otherGroups.add(0, otherGroup);
            }
            // 国外VIP组
            if (otherVipGids.contains(groupLine.getGroupId())) {
                GroupLine otherVipGroup = new GroupLine();
                otherVipGroup.setAbroad(true);
                otherVipGroup.setVIP(true);
                otherVipGroup.setExtra(false);
                otherVipGroup.setGroupId(groupLine.getGroupId());
                otherVipGroup.setGroupName(groupLine.getGroupName());
                otherVipGroup.setGroupDesc(groupLine.getGroupDesc());
                otherVipGroup.setIconUrl(groupLine.getIconUrl());
                otherVipGroup.setPrivilege(groupLine.getPrivilege());
                otherGroups.add(otherVipGroup);
            }
        }
        // 增加特殊组
        if (chinaVipGids.size() > 0) {
            GroupLine smartVipLine = new GroupLine();
            smartVipLine.setAbroad(false);
            smartVipLine.setVIP(true);
            smartVipLine.setExtra(true);
            chinaGroups.add(0, smartVipLine);
        }
        if (chinaFreeGids.size() > 0) {
            GroupLine smartFreeLine = new GroupLine();
            smartFreeLine.setAbroad(false);
            smartFreeLine.setVIP(false);
            smartFreeLine.setExtra(true);
            chinaGroups.add(0, smartFreeLine);
        }
        if (otherVipGids.size() > 0) {
            // Abroad uses no placeholder: the first VIP group and the first free group get the
            // extra flag instead.
            for (GroupLine smartGroup : otherGroups) {
                if (smartGroup.isVIP()) {
                    smartGroup.setExtra(true);
                    break;
                }
            }
        }
        if (otherFreeGids.size() > 0) {
            for (GroupLine smartGroup : otherGroups) {
                if (!smartGroup.isVIP()) {
                    smartGroup.setExtra(true);
                    break;
                }
            }
        }
    }

    /**
     * 上报 下载失败
     *
     * @param context
     * @param line
     * @param url
     * @param msg
     */
    private void reportRuleFailure(Context context, VpnLine line, String url, RepMsg msg) {
        // The message field depends on the state: state 200 with an empty body adds a fixed
        // empty-content message, 200 with content adds none, 4097 uses strA as set by
        // markRuleUrlEmpty, and any other state reports the code.
        Map<String, Object> params = new HashMap<>();
        if (msg.getState() == 200) {
            String content = msg.getStrA();
            if (TextUtils.isEmpty(content)) {
                params.put("msg", "内容为空");
            }
        } else if (msg.getState() == 4097) {
            params.put("msg", msg.getStrA());
        } else {
            params.put("msg", msg.getState());
        }
        params.put("smart_mode", AuthUtils.isSmartModelsEnabled(context) ? 1 : 0);
        params.put("line", line.getHost());
        params.put("port", line.getPort());
        params.put("line_name", AnalyticsUtils.getChineseLineName(line.getLineName()));
        params.put("download_url", url);

        AnalyticsUtils.track(context, "FailDownloadRulesFile", params);
    }

    /**
     * 下载规则文件
     *
     * @param context
     */
    private void updateRuleFiles(final Context context) {
        // single case
        if (isRuleUpdating) {
            // The flag covers only this synchronous scan; it is cleared once the download task is
            // queued, not when the downloads end.
            return;
        }
        isRuleUpdating = true;

        final DbUtils dbUtils = new DbUtils(context, AppConstants.DB_PATH_FORMAT);
        List<VpnLine> allLines = new ArrayList<>();
        Map<String, VpnLine> urlMap = new HashMap<>();
        allLines.addAll(chinaLines);
        allLines.addAll(otherLines);
        // 校验一遍url，重复的合并到map里面，如果db已经有这个路径的记录了，就不要重复下载了
        for (VpnLine vpnLine : allLines) {
            if (vpnLine != null) {
                if (!TextUtils.isEmpty(vpnLine.getRuleUrl())) {
                    if (!urlMap.containsKey(vpnLine.getRuleUrl())) {
                        urlMap.put(vpnLine.getRuleUrl(), vpnLine);
                    }
                } else {
                    markRuleUrlEmpty(context, vpnLine);
                }
                if (!TextUtils.isEmpty(vpnLine.getDefaultRuleUrl())) {
                    if (!urlMap.containsKey(vpnLine.getDefaultRuleUrl())) {
                        urlMap.put(vpnLine.getDefaultRuleUrl(), vpnLine);
                    }
                } else {
                    markRuleUrlEmpty(context, vpnLine);
                }
            }
        }

        // Only the URLs in the DbUtils result are fetched.
        final Map<String, VpnLine> urls = dbUtils.getChangedLineRules(urlMap);
        AppLogger.logDebug(LOG_TAG, "需要跟新规则文件urls:" + urls);
        //需要跟新的文件数量
        if (urls != null && urls.size() > 0) {
            CachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // 下载文件并且校验保存
                    Set<String> rulesKeyset = urls.keySet();
                    for (String key : rulesKeyset) {
                        HttpApiClient httpclient = new HttpApiClient();
                        RepMsg repMsg = httpclient.fetchPage(key);
                        // A file is saved only for HTTP 200 with a non-empty body, stamped with
                        // the owning line's updateTime; otherwise a failure event is sent.
                        if (repMsg.getState() == 200 && !TextUtils.isEmpty(repMsg.getStrA())) {
                            dbUtils.saveLineRuleFile(key, repMsg.getStrA(), urls.get(key).getUpdateTime());
                        } else {
                            reportRuleFailure(context, urls.get(key), key, repMsg);
                        }
                    }
                }
            });
        }
        isRuleUpdating = false;
    }

    /**
     * Reports an empty rule URL with the 4097 state, so reportRuleFailure uses the strA text as
     * the message.
     */
    private void markRuleUrlEmpty(Context context, VpnLine vpnLine) {
        RepMsg repMsg = new RepMsg();
        repMsg.setState(4097);
        repMsg.setStrA("地址为空");
        reportRuleFailure(context, vpnLine, "", repMsg);
    }

    public static String getSelectModeLabel(Context context) {
        int mode = getSelectMode(context);
        // Smart mode, or any mode without a specific label, keeps the "please choose" text.
        String selectModeLabel = context.getResources().getString(R.string.please_choose);

        if (mode == MODE_FREE_AUTO) {
            selectModeLabel = context.getResources().getString(R.string.line_free_auto);
        } else if (mode == MODE_VIP_AUTO) {
            selectModeLabel = context.getResources().getString(R.string.line_vip_auto);
        } else if (mode == MODE_MANUAL) {
            // Manual mode with no line saved by saveSelectedLine keeps the "please choose" label.
            VpnLine selectedLine = getSelectedLine(context);
            if (selectedLine == null) {
                return selectModeLabel;
            }
            List<VpnLineName> names = selectedLine.getLineName();
            if (names != null && names.size() > 0) {
                String currentLangName = null;
                // The last name matching the default language wins; with no match the first name
                // is used, and a line with no names shows its host.
                for (VpnLineName name : names) {
                    if (CommonUtils.getDefaultLanguage(context).equals(name.getLanguage())) {
                        currentLangName = name.getName();
                    }
                }
                selectModeLabel = currentLangName != null ? currentLangName : names.get(0).getName();
            } else {
                selectModeLabel = selectedLine.getHost();
            }
        }
        return selectModeLabel;
    }

    public static int getSelectMode(Context context) {
        // Preferences are read only while the cached value is MODE_SMART, so a stored smart mode
        // is reread on every call.
        if (cachedMode == MODE_SMART) {
            cachedMode = CommonUtils.getIntPreference(context, SELECT_MODE_KEY, MODE_SMART);
        }
        return cachedMode;
    }

    public static void setSelectMode(Context context, int mode) {
        // Updates the static cache and the preference together so getSelectMode and later
        // processes agree.
        cachedMode = mode;
        CommonUtils.saveIntPreference(context, SELECT_MODE_KEY, mode);
    }

    /**
     * Called after classifyLines, so the auto flags describe the new line set; smart becomes free
     * auto when free auto lines exist, and free or VIP auto fall back to smart when their lines
     * are gone.
     */
    private void applySelectMode(Context context, List<VpnLine> rawLines) {
        int mode = getSelectMode(context);
        if (mode == MODE_SMART && hasAutoFreeLine) {
            setSelectMode(context, MODE_FREE_AUTO);
        } else if (mode == MODE_FREE_AUTO && !hasAutoFreeLine) {
            setSelectMode(context, MODE_SMART);
            // 判断当前用户是否还选择会员线路
        } else if (mode == MODE_VIP_AUTO && !hasAutoVipLine) {
            setSelectMode(context, MODE_SMART);
        } else if (mode == MODE_MANUAL) {
            VpnLine selectedLine = getSelectedLine(context);
            // The saved line is a deserialized copy, so the contains check relies on
            // VpnLine.equals.
            if (selectedLine != null && rawLines.contains(selectedLine)) {
                // 如果当前有渠道 总之不用修改模式了吧，这个渠道的问题用户手动再换一个吧
            } else {
                // Otherwise the result is VIP auto when the user is VIP and VIP auto lines exist,
                // and free auto in every other case.
                if (UserCache.getInstance().isVip(context) && hasAutoVipLine) {
                    setSelectMode(context, MODE_VIP_AUTO);
                } else if (UserCache.getInstance().isVip(context) || hasAutoFreeLine) {
                    setSelectMode(context, MODE_FREE_AUTO);
                } else if (UserCache.getInstance().isVip(context) && !hasAutoFreeLine) {
                    setSelectMode(context, MODE_SMART);
                } else {
                    setSelectMode(context, MODE_FREE_AUTO);
                }
            }
        }
    }

    public static VpnLine getSelectedLine(Context context) {
        // Each call deserializes a new object from preferences, or returns null when nothing was
        // saved.
        String lineString = CommonUtils.getStringPreference(context, SELECT_LINE_KEY, "");
        if (!TextUtils.isEmpty(lineString)) {
            return JsonUtils.fromJson(lineString, VpnLine.class);
        }
        return null;
    }

    public static void saveSelectedLine(Context context, VpnLine newValue) {
        // Null context or line is ignored, leaving any earlier saved line in place.
        if (context == null || newValue == null) return;
        CommonUtils.saveStringPreference(context, SELECT_LINE_KEY, JsonUtils.toJson(newValue));
    }

    public static boolean isAutoMode(Context context) {
        int mode = getSelectMode(context);
        // Only the two auto modes count; smart and manual return false.
        return mode == MODE_VIP_AUTO || mode == MODE_FREE_AUTO;
    }

    // 线路所在的线路组（国内、国外）是否有权限
    public boolean hasPrivilegeForLine(VpnLine selectedLine) {
        // Checks domestic and abroad groups, and selectedLine must be non-null. Any matching group
        // with privilege 1 is enough; a missing group gives false.
        List<GroupLine> allGroups = new ArrayList<>(chinaGroups);
        allGroups.addAll(otherGroups);
        if (allGroups.size() > 0) {
            for (GroupLine groupLine : allGroups) {
                if (groupLine.getGroupId() == selectedLine.getGroupId()) {
                    AppLogger.logDebug(LOG_TAG, groupLine.toString());
                    if (groupLine.getPrivilege() == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
