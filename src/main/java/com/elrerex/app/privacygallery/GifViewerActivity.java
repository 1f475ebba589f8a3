/*
 * Shows a GIF from a local file by loading a small HTML page into a WebView, since the page's img
 * tag lets the WebView play the animation. The static start method puts the path in the "filePath"
 * extra, which is injected into filePath and kept across recreation. setupActionBar then sets up
 * an overlay action bar, and loadContent builds the base URL and the page from that path.
 */
package com.elrerex.app.privacygallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;

import com.elrerex.app.util.ActivityUtils;
import app.log.AppLog;

import java.io.File;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(value = R.layout.gif_viewer)
public class GifViewerActivity extends Activity {

    @InstanceState
    @Extra(value = "filePath")
    String filePath;

    @ViewById
    WebView webView;

    @AfterInject
    void setupActionBar() {
        // show back button on Action bar
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.overlay_actionbar_bg_black));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
    }

    @AfterViews
    void loadContent() {
        // A color of 0 is fully transparent, so the activity background shows around the image.
        webView.setBackgroundColor(0);
        String baseUrl = getBaseUrl(filePath);
        String htmlpage = buildHtmlPage(filePath);
        AppLog.debug("GifViewerActivity", "baseUrl: " + baseUrl + ", htmlpage: " + htmlpage);
        // The page refers to the image only by its file name, so the base URL must be the file's
        // directory for the relative src to resolve.
        webView.loadDataWithBaseURL(baseUrl, htmlpage, "text/html", "utf-8", null);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroying the WebView releases its native resources along with the activity.
            webView.destroy();
        }
        super.onDestroy();
    }

    private String getBaseUrl(String gifPath) {
        StringBuilder sb = new StringBuilder();
        sb.append("file://").append(new File(gifPath).getParentFile().getAbsolutePath()).append("/");
        return sb.toString();
    }

    private String buildHtmlPage(String gifPath) {
        File f = new File(gifPath);

        StringBuffer sb = new StringBuffer();
        sb.append("<html><body>");
        // The name is HTML-encoded so quotes or angle brackets in it cannot end the src attribute
        // early.
        sb.append("<center>").append("<img src=\"" + TextUtils.htmlEncode(f.getName()) + "\" >").append("</center>");
        sb.append("</body></html>");
        return sb.toString();
    }

    @OptionsItem(android.R.id.home)
    void onHomeClicked() {
        finish();
    }

    public static void start(Context context, String path) {
        ActivityUtils.beforeStartActivity(context);
        // GifViewerActivity_ is the subclass generated by AndroidAnnotations, and only it performs
        // the injection.
        final Intent i = new Intent(context, GifViewerActivity_.class);
        i.putExtra("filePath", path);
        context.startActivity(i);
    }
}
