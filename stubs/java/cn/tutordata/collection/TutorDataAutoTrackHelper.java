// Stand-in for the TutorData analytics SDK's TutorDataAutoTrackHelper (SDK not available here): the auto-track hooks do nothing.
package cn.tutordata.collection;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

/**
 * Hooks the app calls after a click, a list pick, a dialog button, a fragment change or a page
 * load. Every caller has already done the work itself (loadUrl2 always follows the caller's own
 * loadUrl), so the hooks only observe and change nothing.
 */
public class TutorDataAutoTrackHelper {

    public static void trackViewOnClick(View view) {
    }

    public static void trackListView(AdapterView<?> adapterView, View view, int position) {
    }

    public static void trackDialog(DialogInterface dialogInterface, int whichButton) {
    }

    public static void loadUrl2(WebView webView, String url) {
    }

    public static void onFragmentViewCreated(Fragment fragment, View rootView, Bundle savedInstanceState) {
    }

    public static void trackFragmentSetUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
    }

    public static void trackOnHiddenChanged(Fragment fragment, boolean hidden) {
    }

    public static void trackFragmentResume(Fragment fragment) {
    }
}
