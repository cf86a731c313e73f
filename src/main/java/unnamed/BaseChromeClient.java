/*
 * When a page asks for files, onShowFileChooser keeps the WebView's callback and starts a picker
 * activity with FILE_CHOOSER as the request code. The host activity must forward onActivityResult
 * to handleActivityResult. That method turns the picked Uris into an array and hands it back. At
 * most one callback is pending at a time, and each is answered once, with null on cancel.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that serves the page's file inputs (<input type="file">).
 */
public class BaseChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER = 0x3e1;

    public Activity activity;
    /**
     * The pending callback, or null when no chooser is open; each one taken is answered once,
     * either here or in handleActivityResult.
     */
    public ValueCallback<Uri[]> filePathCallback;

    public BaseChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
        // 取消上一次未完成的选择
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        Intent intent = null;
        try {
            // If createIntent throws, the error is ignored and the generic image picker below is
            // used instead.
            intent = fileChooserParams != null ? fileChooserParams.createIntent() : null;
        } catch (RuntimeException ignored) {
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }
        // Multiple selection is asked for only when the page's input allows it; the results then
        // arrive as ClipData.
        if (fileChooserParams != null && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            activity.startActivityForResult(intent, FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            // With no picker app, false hands the request back to WebView, so this client keeps no
            // callback to answer.
            filePathCallback = null;
            return false;
        }
        return true;
    }

    // 把选中的文件交给页面，取消时传 null
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes, or a result with no pending callback, are left for the caller to
        // handle.
        if (requestCode != FILE_CHOOSER || filePathCallback == null) {
            return false;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            ClipData clip = intent.getClipData();
            // Multi-select results come in ClipData, and a single pick may carry only getData; for
            // example, three images give a three-element array.
            if (clip != null && clip.getItemCount() > 0) {
                result = new Uri[clip.getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = clip.getItemAt(i).getUri();
                }
            } else if (intent.getData() != null) {
                result = new Uri[]{intent.getData()};
            }
        }
        // The field is cleared before the callback runs, so a chooser opened from inside the
        // callback is not wiped afterwards.
        ValueCallback<Uri[]> callback = filePathCallback;
        filePathCallback = null;
        callback.onReceiveValue(result);
        return true;
    }
}
