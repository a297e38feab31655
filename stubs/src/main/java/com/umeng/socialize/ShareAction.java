// Stand-in for the share SDK (no registry here serves it): shows the share board and hands the
// share to the chosen platform's app with an ACTION_SEND intent.
package com.umeng.socialize;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.IOException;

/**
 * Collects the link, image, text and listener through chained setters, then open shows a bottom
 * popup with one button per listed platform. A choice closes the popup without firing the config's
 * dismiss listener and calls onStart. It then reports onError when the app is missing or the image
 * cannot be prepared; otherwise the send waits in UMShareAPI for its result code.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = {};
    private UMWeb web;
    private UMImage image;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the board with a button for each platform of the display list. */
    public void open(ShareBoardConfig config) {
        LinearLayout board = new LinearLayout(activity);
        PopupWindow popup = new PopupWindow(board, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (SHARE_MEDIA platform : displayList) {
            Button button = new Button(activity);
            button.setText(platform.name());
            button.setOnClickListener(v -> {
                popup.setOnDismissListener(null);
                popup.dismiss();
                share(platform);
            });
            board.addView(button);
        }
        popup.setOnDismissListener(config.dismissListener);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void share(SHARE_MEDIA platform) {
        listener.onStart(platform);
        String app = platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE ? "com.tencent.mobileqq" : "com.tencent.mm";
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(app).setType("text/plain");
        try {
            activity.getPackageManager().getPackageInfo(app, 0);
            if (web != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, web.title)
                        .putExtra(Intent.EXTRA_TEXT, web.description + "\n" + web.url);
            }
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (image != null) {
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    throw new IOException("SQ10004: sharing an image needs WRITE_EXTERNAL_STORAGE");
                }
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image.toFile()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(platform, new Throwable(app + " is not installed"));
            return;
        } catch (IOException e) {
            listener.onError(platform, e);
            return;
        }
        activity.startActivityForResult(intent, UMShareAPI.get(activity).await(platform, listener));
    }
}
