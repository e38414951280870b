/*
 * Drives the album path of the scan screen. The album button must start an ACTION_PICK request,
 * and the test answers it with a generated PNG. useSystemClip delivers the pick straight away, a
 * null config expects one more activity result that the test answers with the same picture, and
 * openClipImage opens ClipImageActivity, where cancel, rotate, OK and an unreadable file are
 * tried. The double-side case checks that a first side from the album still lets the second side
 * be detected from preview frames.
 */
package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.clip.ClipImageActivity;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * TemporaryFolder.newFile refuses a name that already exists, so picture() can be called only
     * once per test; the folder is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final ScanHarness harness = new ScanHarness();

    /**
     * The PNG is 800 by 500, wider than tall, so width and height can be told apart after a
     * quarter turn.
     */
    private Uri picture() throws Exception {
        File file = folder.newFile("card.png");
        ImageIO.write(new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    /** Presses the album button and answers the picker with the picture. */
    private void pick(Uri picture) {
        Activity screen = harness.controller.get();
        screen.findViewById(R.id.album_image_button).performClick();
        // receiveResult answers the very request the screen started with RESULT_OK and the
        // picture's file Uri as data; idling afterwards runs what the screen posted in response.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ScanHarness.idle();
    }

    @Test
    public void aPickedImageIsDelivered() throws Exception {
        // With useSystemClip set the pick alone is enough: one image arrives and the scan screen
        // is finishing.
        harness.config.useSystemClip = true;
        harness.startSingle(OcrType.BankCardOCR, null);
        pick(picture());
        assertEquals(1, harness.images.size());
        assertTrue(harness.controller.get().isFinishing());
    }

    @Test
    public void aPickedImageIsDeliveredWithoutAConfig() throws Exception {
        OcrSDKKit.getInstance().initWithConfig(harness.host, null);
        OcrSDKKit.getInstance().startProcessOcrBaseImage(harness.host, OcrType.BankCardOCR, null, harness);
        Activity screen = harness.open();
        Uri picture = picture();
        pick(picture);
        // Without a config the pick is followed by another started activity for result, and
        // answering it with the same Uri is what makes the single image arrive.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(1, harness.images.size());
    }

    @Test
    public void aFirstSideFromTheAlbumLetsTheSecondBeDetected() throws Exception {
        harness.config.useSystemClip = true;
        harness.startDouble(OcrType.IDCardOCR_INDONESIA, OcrType.COMMON_OCR);
        harness.startCamera(true);
        harness.startFramework(2, 20000);
        pick(picture());
        // Once the first side is done, a dialog offers to go on; its left button continues to the
        // second side, which is then detected from fed frames.
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.txy_remind_left).performClick();
        harness.feedUntil(() -> !harness.doubleResults.isEmpty());
        assertFalse(harness.doubleResults.get(0).get("onSuccessSecondImage").isEmpty());
    }

    @Test
    public void aClipThatCannotReadThePictureFails() throws Exception {
        harness.config.openClipImage = true;
        harness.startSingle(OcrType.BankCardOCR, null);
        Uri picture = picture();
        pick(picture);
        ClipImageActivity clip = openClip();
        // Deleting the file after the clip screen has loaded it but before OK makes the clip step
        // fail: the code is OcrSdk.InnerOcrErrorClipError, the loading dialog is hidden and the
        // scan screen finishes.
        new File(picture.getPath()).delete();
        clip.findViewById(R.id.txy_clip_ok).performClick();
        ScanHarness.waitFor(() -> !harness.failures.isEmpty());
        ScanHarness.idle();
        harness.assertFailedWith("OcrSdk.InnerOcrErrorClipError");
        assertFalse(harness.fragment().loadingDialog.isShowing());
        assertTrue(harness.controller.get().isFinishing());
    }

    @Test
    public void theClipScreenCancelsOrRotatesAndCrops() throws Exception {
        harness.config.openClipImage = true;
        harness.startSingle(OcrType.BankCardOCR, null);
        Uri picture = picture();

        pick(picture);
        ClipImageActivity clip = openClip();
        // Cancel closes only the clip screen and shows a toast; the scan screen stays open, which
        // is why the same picture can be picked again below.
        clip.findViewById(R.id.txy_clip_cancel).performClick();
        assertTrue(clip.isFinishing());
        assertEquals("Cropping cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(harness.controller.get().isFinishing());

        pick(picture);
        clip = openClip();
        float width = clip.cropBox.cropRect.width();
        float height = clip.cropBox.cropRect.height();
        clip.findViewById(R.id.txy_clip_rotate).performClick();
        // clip is reassigned above, so the lambda needs this effectively final copy.
        ClipImageActivity rotated = clip;
        ScanHarness.waitFor(() -> rotated.cropBox != null);
        // After a quarter turn the crop box's width and height swap, within one pixel, and the
        // JPEG delivered on OK carries the same swapped size.
        assertEquals(90, clip.rotation);
        assertEquals(height, clip.cropBox.cropRect.width(), 1f);
        assertEquals(width, clip.cropBox.cropRect.height(), 1f);

        clip.findViewById(R.id.txy_clip_ok).performClick();
        assertTrue(clip.isFinishing());
        ScanHarness.waitFor(() -> !harness.images.isEmpty());
        byte[] jpeg = Base64.decode(harness.images.get(0), Base64.NO_WRAP);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(height, image.getWidth(), 1f);
        assertEquals(width, image.getHeight(), 1f);
        assertTrue(harness.failures.isEmpty());
        assertTrue(harness.controller.get().isFinishing());
    }

    /**
     * Reads the activity the scan screen started, checks that it targets ClipImageActivity, builds
     * it with that intent and waits until cropBox is set before returning.
     */
    private ClipImageActivity openClip() {
        Intent intent = shadowOf(harness.controller.get()).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ClipImageActivity> controller = Robolectric.buildActivity(ClipImageActivity.class, intent).setup();
        ClipImageActivity clip = controller.get();
        ScanHarness.waitFor(() -> clip.cropBox != null);
        return clip;
    }
}
