/*
 * Checks the UMengShare plug-in from the share board to Lua. A share call opens the board,
 * Engine.shareBoard clicks a platform, and the test reads the intent the plug-in started for a
 * result. Feeding back a result or dismissing the board then produces the Lua messages and toasts.
 * Each test starts a fresh activity, and which permissions are granted and which packages are
 * installed decide the outcome.
 */
package plugin.UMeng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tatfook.paracraft.ParaEngineActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import plugin.Engine;

@RunWith(RobolectricTestRunner.class)
public class UMengShareTest {
    private static final String LUA = "(gl)Mod/CodePkuCommon/util/Share.lua";
    /**
     * The plug-in asks for these in onCreate; a request lists the missing ones in this order.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.SET_DEBUG_APP,
            Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.WRITE_APN_SETTINGS};

    private ParaEngineActivity activity;

    private void start(String... granted) {
        // Granted before the activity starts so onCreate sees them; grants from an earlier start
        // in the same test stay.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        activity = Engine.start(UMengShare.class).get();
    }

    private ShadowActivity.IntentForResult sent() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void onCreateRequestsOnlyTheMissingPermissions() {
        // With 0 and 2 granted, the request holds 1, 3, 4, 5 and 6 in that order, with request
        // code 311.
        start(PERMISSIONS[0], PERMISSIONS[2]);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(311, request.requestCode);
        assertArrayEquals(new String[]{PERMISSIONS[1], PERMISSIONS[3], PERMISSIONS[4], PERMISSIONS[5], PERMISSIONS[6]},
                request.requestedPermissions);
        // All seven are now granted, so the second activity asks for nothing.
        start(PERMISSIONS);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void textGoesToTheChosenPlatform() {
        start();
        Engine.install("com.tencent.mm");
        UMengShare.text("hello");
        // The board lists the four platforms in this order even though only one package is
        // installed; both WEIXIN labels send to the same package.
        assertEquals(List.of("WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE"), Engine.shareBoard("WEIXIN_CIRCLE"));
        assertEquals(List.of("msg = [[onStart_{\"platform\":\"WEIXIN_CIRCLE\"}]]"), Engine.lua(LUA));
        Intent sent = sent().intent;
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void urlGoesWithItsTitleAndDescription() {
        start();
        Engine.install("com.tencent.mobileqq");
        UMengShare.url("https://example.org/p", "Title", "About", "icon.png");
        Engine.shareBoard("QZONE");
        assertEquals(List.of("msg = [[onStart_{\"platform\":\"QZONE\"}]]"), Engine.lua(LUA));
        Intent sent = sent().intent;
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("Title", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the description, a newline, then the link.
        assertEquals("About\nhttps://example.org/p", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void imageSharesTheDecodedFileOrThePath() throws Exception {
        start(PERMISSIONS[0]);
        Engine.install("com.tencent.mobileqq");
        File file = File.createTempFile("creation", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 4 by 4 PNG, so the plug-in can decode it.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UMengShare.image(file.getPath(), "hash");
        Engine.shareBoard("QQ");
        assertEquals(List.of("msg = [[onStart_{\"platform\":\"QQ\"}]]"), Engine.lua(LUA));
        Intent sent = sent().intent;
        assertEquals("hash", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri decoded = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file that decodes is shared as a new, non-empty file at a different path.
        assertNotEquals(file.getPath(), decoded.getPath());
        assertTrue(new File(decoded.getPath()).length() > 0);

        UMengShare.image("/missing.png", "hash");
        Engine.shareBoard("QQ");
        // A file that cannot be read is shared by its own path rather than failing.
        assertEquals("/missing.png", sent().intent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
    }

    @Test
    public void outcomesReachLuaAndTheUser() {
        start();
        Engine.install("com.tencent.mm");
        UMengShare.text("hello");
        Engine.shareBoard("WEIXIN");
        shadowOf(activity).receiveResult(sent().intent, Activity.RESULT_OK, null);
        UMengShare.text("hello");
        Engine.shareBoard("WEIXIN");
        shadowOf(activity).receiveResult(sent().intent, Activity.RESULT_CANCELED, null);
        // The cancel shows a toast while the success showed none, as the count of two below
        // (cancel and dismiss) confirms.
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        String start = "msg = [[onStart_{\"platform\":\"WEIXIN\"}]]";
        assertEquals(List.of(start, "msg = [[onResult_{\"platform\":\"WEIXIN\"}]]",
                start, "msg = [[onCancel_{\"platform\":\"WEIXIN\"}]]"), Engine.lua(LUA));

        UMengShare.text("hello");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // A dismissed board cancels with no platform, so onCancel_ carries no JSON.
        assertEquals(List.of("msg = [[onCancel_]]"), Engine.lua(LUA));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorsReachLuaAndTheUser() {
        // No package is installed, so QQ fails once clicked.
        start();
        UMengShare.text("hello");
        Engine.shareBoard("QQ");
        // The toast puts a fixed failure label before the error text, and Lua gets the same text
        // in the error field.
        assertEquals("分享失败：com.tencent.mobileqq is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("msg = [[onStart_{\"platform\":\"QQ\"}]]",
                        "msg = [[onError_{\"platform\":\"QQ\",\"error\":\"com.tencent.mobileqq is not installed\"}]]"),
                Engine.lua(LUA));

        Engine.install("com.tencent.mobileqq");
        UMengShare.image("/missing.png", "hash");
        Engine.shareBoard("QQ");
        // With no storage permission the image fails on the permission; a missing file alone would
        // be shared by its path.
        assertEquals("分享失败：分享需要开启存储权限，请开启权限再使用分享功能。设置路径：设置->应用->玩学世界->权限。",
                ShadowToast.getTextOfLatestToast());
        assertEquals("msg = [[onError_{\"platform\":\"QQ\",\"error\":\"SQ10004: sharing an image needs WRITE_EXTERNAL_STORAGE\"}]]",
                Engine.lua(LUA).get(1));
    }
}
