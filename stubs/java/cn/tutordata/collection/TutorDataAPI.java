// Stand-in for the TutorData analytics SDK's TutorDataAPI (SDK not available here): records and sends nothing.
package cn.tutordata.collection;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

/**
 * One shared instance per process; every call is accepted and nothing is sent.
 */
public class TutorDataAPI {

    public enum DebugMode {
        DEBUG_OFF,
        DEBUG_AND_TRACK
    }

    public enum AutoTrackEventType {
        APP_START,
        APP_END,
        APP_CLICK,
        APP_VIEW_SCREEN
    }

    private static TutorDataAPI instance;

    private TutorDataAPI() {
    }

    public static synchronized TutorDataAPI sharedInstance(Context context) {
        if (instance == null) {
            instance = new TutorDataAPI();
        }
        return instance;
    }

    public static synchronized TutorDataAPI sharedInstance(Context context, String serverUrl, DebugMode debugMode) {
        return sharedInstance(context);
    }

    public void registerSuperProperties(JSONObject properties) {
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
    }

    public void trackInstallation(String eventName, JSONObject properties) {
    }

    public void login(String loginId) {
    }

    public void profileSet(JSONObject properties) {
    }

    public void track(String eventName, JSONObject properties) {
    }
}
