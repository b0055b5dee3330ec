/*
 * Runs a two-step camera face check, blink then smile, as an abstract activity that subclasses
 * finish by supplying scales, scan length, progress display and pass/fail hooks. A Play Services
 * vision pipeline feeds camera frames through a MultiDetector to one FaceTracker per face, whose
 * FaceGraphic receives promptListener. onEyeBlink and onSmile take a picture, cropFace cuts the
 * face out, createImage uploads it, and uploadSelfie compares the upload with imageRef. The shared
 * processing flag lets only one capture through that chain at a time. Every reported outcome goes
 * through sendResult, which informs AppState.faceCallback and finishes the activity, while a
 * countdown calls onScanTimeout when the scan time runs out.
 */
package com.valvano.reader.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.valvano.api.ApiRequester;
import app.valvano.api.AppState;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiDetector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.material.snackbar.Snackbar;
import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Camera.XCameraFaceSourcePreview;
import com.valvano.reader.Dialog.ProgressDialogHelper;
import com.valvano.reader.Graphic.FaceGraphic;
import com.valvano.reader.Graphic.GraphicOverlay;
import com.valvano.reader.Model.UploadRequest;
import com.valvano.reader.R;
import com.valvano.reader.listener.PromptListener;

import app.support.AppUtils;

import java.io.IOException;
import java.util.Locale;

/**
 * Base activity for a two-step face match: the user blinks, then smiles. Each captured face is
 * uploaded and compared against a reference image.
 */
public abstract class XFaceMatchActivity extends Activity {
    private XCameraFaceSourcePreview cameraPreview;
    private GraphicOverlay graphicOverlay;

    private RelativeLayout rootLayout;
    private ImageView firstImage;
    private ImageView secondImage;

    private TextView firstLabel;
    private TextView secondLabel;

    private TextView countdownText;
    /**
     * Holds at most one live timer, because startCountdown cancels the previous one before
     * replacing it.
     */
    private CountDownTimer countdownTimer;

    private View retryButton;

    /**
     * The value is handed to every FaceGraphic as its horizontal scale; getScaleY does the same
     * for the vertical scale.
     */
    protected abstract float getScaleX();

    protected abstract float getScaleY();

    /**
     * Length of the scan countdown in milliseconds, read once into remainingTime by
     * readIntentExtras.
     */
    protected abstract long getScanDuration();

    /**
     * Any of these may be null, since MediaPlayer.create returns null when it cannot build a
     * player, so every use is null-checked.
     */
    private MediaPlayer stepSound;
    private MediaPlayer successSound;
    private MediaPlayer resetSound;

    private CameraSource cameraSource;
    /**
     * Set by setupDetector to the factory wired into the wrapper detector, so its tracker field is
     * the latest tracker that receives frames.
     */
    private FaceTrackerFactory faceTrackerHolder = null;

    /**
     * Counts cropFace calls and is only used in the log written after a failed crop.
     */
    private double processedFrames = 0;

    /**
     * True from the moment a picture is accepted until its crop fails, its upload fails, or its
     * match answers. A second picture arriving in that window is dropped by both picture
     * callbacks.
     */
    private boolean processing = false;
    /**
     * Milliseconds of scan left, starting at getScanDuration and updated on each countdown tick,
     * so a pause and resume continues the countdown instead of starting it over.
     */
    private long remainingTime = 0;
    /**
     * Reference id that each uploaded selfie is compared against, taken from the "image_ref" extra
     * and passed on again by restart.
     */
    private String imageRef = "";

    //==============================================================================================
    // Activity Methods
    //==============================================================================================

    /**
     * Initializes the UI and initiates the creation of a face detector.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        processedFrames = 0;

        setContentView(R.layout.activity_xfacematch);

        // On a missing reference or missing access this already reports a failure and finishes,
        // but onCreate still goes on to build the views and the detector.
        readIntentExtras();

        cameraPreview = findViewById(R.id.cameraPreview);
        graphicOverlay = findViewById(R.id.graphicOverlay);

        rootLayout = findViewById(R.id.rootLayout);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int rc2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both camera and storage must be granted before the detector is built; otherwise the
        // request is made, and onRequestPermissionsResult builds the detector once the camera is
        // granted.
        if (rc == PackageManager.PERMISSION_GRANTED && rc2 == PackageManager.PERMISSION_GRANTED) {
            setupDetector();
        } else {
            requestCameraPermission();
        }

        stepSound = MediaPlayer.create(this, R.raw.step_sound);
        successSound = MediaPlayer.create(this, R.raw.success_sound);
        resetSound = MediaPlayer.create(this, R.raw.reset_sound);
    }

    /**
     * Called when the countdown ends, or at once from startCameraSource when no countdown view has
     * been bound.
     */
    protected abstract void onScanTimeout();

    /**
     * Handles the requesting of the camera permission.  This includes
     * showing a "Snackbar" message of why the permission is needed then
     * sending the request.
     */
    private void requestCameraPermission() {
        Log.w("XFaceMatchActivity", "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        // With no rationale needed, the request goes out directly; otherwise the Snackbar's OK
        // action sends the same request. Both use code 2, which onRequestPermissionsResult
        // expects.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, 2);
            return;
        }

        final XFaceMatchActivity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions, 2);
            }
        };

        Snackbar.make(graphicOverlay, R.string.camera_permission_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, listener).show();
    }

    /**
     * Starts a fresh instance of the same concrete subclass through AppState.activityRef. Passing
     * allowed_access true lets the new readIntentExtras pass its access check, and the new
     * instance starts with remainingTime back at getScanDuration.
     */
    protected void restart() {
        // Recreate the activity
        this.finish();

        Intent intent = new Intent(AppState.activityRef.get(), getClass());
        intent.putExtra("image_ref", imageRef);
        intent.putExtra("allowed_access", true);

        AppState.activityRef.get().startActivity(intent);
    }

    /**
     * Binds the step views and buttons; until this runs the view fields are null, which is why
     * onStep and startCameraSource test them. It ends by resetting the display to step 0.
     */
    protected void initViews() {
        firstImage = findViewById(R.id.firstImage);
        secondImage = findViewById(R.id.secondImage);

        firstLabel = findViewById(R.id.firstLabel);
        secondLabel = findViewById(R.id.secondLabel);

        countdownText = findViewById(R.id.countdownText);

        retryButton = findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restart();
            }
        });

        View cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        promptListener.onStep(0);
    }

    /**
     * Steps on the display are 0 start, 1 blink passed, 2 both passed, 3 failed at the blink, and
     * 4 failed at the smile or cancelled.
     */
    private PromptListener promptListener = new PromptListener() {
        @Override
        public void onEyeBlink() {
            // The picture goes to eyeBlinkListener; onSmile sends its picture to smileListener.
            // The only difference is whether uploadSelfie later treats the capture as the first or
            // the second step.
            cameraSource.takePicture(null, eyeBlinkListener);
        }

        @Override
        public void onSmile() {
            cameraSource.takePicture(null, smileListener);
        }

        @Override
        public void onStep(int step) {
            // Do not change image if a session already finished
            if (retryButton != null && retryButton.isShown()) return;

            // A step value outside 0 to 4 changes nothing in the switch, though the final
            // failed-image check below still runs.
            switch (step) {
                case 0:
                    if (firstImage != null) {
                        firstImage.setImageResource(R.drawable.step_idle);
                        firstImage.setVisibility(View.INVISIBLE);
                    }
                    if (secondImage != null) {
                        secondImage.setImageResource(R.drawable.step_idle);
                        secondImage.setVisibility(View.INVISIBLE);
                    }
                    if (retryButton != null) retryButton.setVisibility(View.GONE);
                    if (firstLabel != null) firstLabel.setVisibility(View.VISIBLE);
                    if (secondLabel != null) secondLabel.setVisibility(View.INVISIBLE);
                    if (resetSound != null) resetSound.start();
                    break;
                case 1:
                    if (firstImage != null) {
                        firstImage.setImageResource(R.drawable.step_passed);
                        firstImage.setVisibility(View.VISIBLE);
                    }
                    if (secondImage != null) {
                        secondImage.setImageResource(R.drawable.step_idle);
                        secondImage.setVisibility(View.INVISIBLE);
                    }
                    if (retryButton != null) retryButton.setVisibility(View.GONE);
                    if (firstLabel != null) firstLabel.setVisibility(View.VISIBLE);
                    if (secondLabel != null) secondLabel.setVisibility(View.VISIBLE);

                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (faceTrackerHolder != null && faceTrackerHolder.tracker != null)
                                faceTrackerHolder.tracker.faceGraphic.delayElapsed = true;
                        }
                    }, 12000);

                    if (stepSound != null) stepSound.start();
                    break;
                case 2:
                    if (firstImage != null) {
                        firstImage.setImageResource(R.drawable.step_passed);
                        firstImage.setVisibility(View.VISIBLE);
                    }
                    if (secondImage != null) {
                        secondImage.setImageResource(R.drawable.step_passed);
                        secondImage.setVisibility(View.VISIBLE);
                    }
                    if (retryButton != null) retryButton.setVisibility(View.GONE);
                    if (firstLabel != null) firstLabel.setVisibility(View.VISIBLE);
                    if (secondLabel != null) secondLabel.setVisibility(View.VISIBLE);
                    break;
                // Shows the retry button, so the isShown guard at the top of onStep ignores later
                // steps until a restart.
                case 3:
                    if (successSound != null) successSound.start();
                    if (firstImage != null) {
                        firstImage.setImageResource(R.drawable.step_failed);
                        firstImage.setVisibility(View.VISIBLE);
                    }
                    if (secondImage != null) {
                        secondImage.setImageResource(R.drawable.step_passed);
                        secondImage.setVisibility(View.INVISIBLE);
                    }
                    if (retryButton != null) retryButton.setVisibility(View.VISIBLE);
                    if (firstLabel != null) firstLabel.setVisibility(View.VISIBLE);
                    if (secondLabel != null) secondLabel.setVisibility(View.INVISIBLE);
                    break;
                // Same as step 3, except the second image is also marked failed; onCancelClicked
                // uses this step too.
                case 4:
                    if (successSound != null) successSound.start();
                    if (firstImage != null) {
                        firstImage.setImageResource(R.drawable.step_failed);
                        firstImage.setVisibility(View.VISIBLE);
                    }
                    if (secondImage != null) {
                        secondImage.setImageResource(R.drawable.step_failed);
                        secondImage.setVisibility(View.INVISIBLE);
                    }
                    if (retryButton != null) retryButton.setVisibility(View.VISIBLE);
                    if (firstLabel != null) firstLabel.setVisibility(View.VISIBLE);
                    if (secondLabel != null) secondLabel.setVisibility(View.INVISIBLE);
                    break;
            }

            // Once retry is showing, both images end up marked failed whatever the case above set,
            // so for example step 3's passed second image becomes failed.
            if (retryButton != null && retryButton.isShown()) {
                if (firstImage != null) firstImage.setImageResource(R.drawable.step_failed);
                if (secondImage != null) secondImage.setImageResource(R.drawable.step_failed);
            }
        }
    };

    /**
     * Blink capture: crop the face, upload it, then match it as step 1. Progress goes to 50 after
     * the crop, 75 after the upload, and 100 in uploadSelfie once the match passes.
     */
    private CameraSource.PictureCallback eyeBlinkListener = new CameraSource.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes) {
            // A picture that arrives while an earlier capture is still being processed is dropped.
            if (processing)
                return;

            // Set before the crop so a picture arriving while this one is decoded and uploaded is
            // dropped.
            processing = true;

            final Bitmap face = cropFace(bytes);

            // cropFace returns null when no face is found or decoding fails; processing is then
            // cleared so the next picture can try again.
            if (face != null) {
                setFirstProgress(50);

                UploadRequest request = new UploadRequest();
                request.apiKey = AppState.getInstance(XFaceMatchActivity.this).getString("valvano_local_api_key");
                request.imageData = AppUtils.encodeJpegBase64(face, 100);
                // Both capture listeners send type 4 together with AppState.faceReference.
                request.type = 4;
                request.reference = AppState.faceReference;

                ProgressDialogHelper.show(XFaceMatchActivity.this);

                ApiRequester.getInstance(XFaceMatchActivity.this).createImage(request, new ApiCallback() {
                    @Override
                    public void onImageCreated(String refId, String url) {
                        ProgressDialogHelper.dismiss();

                        setFirstProgress(75);

                        AppState.faceCallback.faceMatchMetaResult(face, refId);

                        // processing stays true here, and uploadSelfie clears it when the match
                        // answers or fails.
                        uploadSelfie(refId, true, 1);
                    }

                    @Override
                    public void onError(String message) {
                        // An upload failure reports a failed result with score 0 and finishes
                        // through sendResult without changing the step display.
                        processing = false;
                        ProgressDialogHelper.dismiss();

                        String pm = String.format("306-Unable to upload %s Image to server for processing.", "Eye Blink");
                        pm += "\n" + message;
                        sendResult(false, 0, pm);
                    }
                });
            } else {
                processing = false;
            }
        }
    };

    /**
     * Smile capture, the second step: the same path as the blink, but with the second progress bar
     * and step 2 in uploadSelfie.
     */
    private CameraSource.PictureCallback smileListener = new CameraSource.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes) {
            if (processing)
                return;

            processing = true;

            final Bitmap face = cropFace(bytes);

            if (face != null) {
                setSecondProgress(50);

                UploadRequest request = new UploadRequest();
                request.apiKey = AppState.getInstance(XFaceMatchActivity.this).getString("valvano_local_api_key");
                request.imageData = AppUtils.encodeJpegBase64(face, 100);
                request.type = 4;
                request.reference = AppState.faceReference;

                ProgressDialogHelper.show(XFaceMatchActivity.this);

                ApiRequester.getInstance(XFaceMatchActivity.this).createImage(request, new ApiCallback() {
                    @Override
                    public void onImageCreated(String refId, String url) {
                        ProgressDialogHelper.dismiss();

                        setSecondProgress(75);

                        AppState.faceCallback.faceMatchMetaResult(face, refId);

                        uploadSelfie(refId, false, 2);
                    }

                    @Override
                    public void onError(String message) {
                        processing = false;
                        ProgressDialogHelper.dismiss();

                        String pm = String.format("306-Unable to upload %s Image to server for processing.", "Smile");
                        pm += "\n" + message;
                        sendResult(false, 0, pm);
                    }
                });
            } else {
                processing = false;
            }
        }
    };

    //==============================================================================================
    // Camera Source Preview
    //==============================================================================================

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        // When Play Services is unavailable its error dialog is shown, yet the code still tries to
        // start the camera below.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001);
            dlg.show();
        }

        // cameraSource is null until setupDetector runs, or after a failed start, so nothing
        // starts in those cases, including the countdown.
        if (cameraSource != null) {
            try {
                // Checked again on every start because the camera permission can be revoked while
                // the activity is paused.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                    return;
                }

                cameraPreview.start(cameraSource, graphicOverlay);

                // Example: with a duration of 30000 and a pause just after the 17500 tick,
                // resuming calls startCountdown(17500).
                if (countdownText == null) {
                    onScanTimeout();
                } else {
                    startCountdown(remainingTime);
                }
            } catch (IOException e) {
                Log.e("XFaceMatchActivity", "Unable to start camera source.", e);
                // Releasing and nulling the source makes later resumes skip the start entirely.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        // The countdown stops before the camera, and remainingTime keeps the last tick so onResume
        // can continue from there.
        cancelCountdown();

        super.onPause();
        cameraPreview.stop();
    }

    /**
     * Releases the camera preview and the sounds.
     */
    @Override
    protected void onDestroy() {
        // Cancels the timer first so a pending onFinish cannot call onScanTimeout after the
        // activity is destroyed.
        cancelCountdown();

        super.onDestroy();

        cameraPreview.release();

        if (stepSound != null) stepSound.release();
        if (successSound != null) successSound.release();
        if (resetSound != null) resetSound.release();
    }

    /**
     * Receives 50, 75 or 100 as the first capture moves through crop, upload and match;
     * setSecondProgress does the same for the smile.
     */
    protected abstract void setFirstProgress(float f);
    protected abstract void setSecondProgress(float f);

    private void startCountdown(long time) {
        if (countdownText != null) {
            countdownText.setVisibility(View.VISIBLE);
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        // Ticks every 500 ms. startCountdown is called only when countdownText is set, which is
        // why onTick and onFinish use it unchecked.
        countdownTimer = new CountDownTimer(time, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;

                Log.w("XFaceMatchActivity", "Scan Time Remaining: " + remainingTime);

                // Shows whole seconds left, rounded down: 17500 ms shows "17".
                countdownText.setText(String.format(Locale.getDefault(), "%1d", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // The timer is already finished at this point; cancel also leaves it unable to
                // fire again.
                cancel();
                countdownText.setVisibility(View.INVISIBLE);
                onScanTimeout();
            }
        }.start();
    }

    private void cancelCountdown() {
        if (countdownTimer != null) countdownTimer.cancel();
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 comes from requestCameraPermission; any other code is passed on to the
        // default handling.
        if (requestCode != 2) {
            Log.w("XFaceMatchActivity", "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Only the first result, the camera, is checked. Granting it builds the detector, so the
        // camera source can start on the next resume.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.w("XFaceMatchActivity", "Camera permission granted - initialize the camera source");
            setupDetector();
            return;
        }

        Log.e("XFaceMatchActivity", "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // On denial, OK on the dialog finishes the activity without sending any result.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Face Tracker sample")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    //==============================================================================================
    // Graphic Face Tracker
    //==============================================================================================

    /**
     * Factory for creating a face tracker to be associated with a new face.  The multiprocessor
     * uses this factory to create face trackers as needed -- one for each individual.
     */
    private class FaceTrackerFactory implements MultiProcessor.Factory<Face> {
        /**
         * Replaced by each create call, so it always points to the tracker made for the newest
         * face.
         */
        FaceTracker tracker = null;

        @Override
        public Tracker<Face> create(Face face) {
            // Each tracker builds its own FaceGraphic, so a new face id gets a new graphic with
            // delayElapsed not yet set.
            tracker = new FaceTracker(graphicOverlay);
            return tracker;
        }
    }

    /**
     * Decodes the JPEG bytes, normalises orientation and size, runs a one-off detector and returns
     * the crop of the last face found. It returns null when no face is found or any step throws.
     */
    private Bitmap cropFace(byte[] data) {
        processedFrames++;
        try {
            Bitmap srcBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Landscape images are rotated by 270 degrees, then scaled to fit 300 by 300, so face
            // coordinates below refer to this scaled bitmap.
            Bitmap bmp = AppUtils.rotateIfLandscape(srcBmp, 270);
            srcBmp = AppUtils.scaleToFit(bmp, 300, 300);

            // A separate still-image detector, with tracking off and landmark type 1, so the live
            // tracking detector is left untouched.
            FaceDetector gdetector = new FaceDetector.Builder(this)
                    .setTrackingEnabled(false)
                    .setLandmarkType(1)
                    .build();

            Frame frame = new Frame.Builder()
                    .setBitmap(srcBmp)
                    .build();

            SparseArray<Face> faces = gdetector.detect(frame);

            Canvas canvas;
            Bitmap temp = null;
            // temp is overwritten on each pass, so with several faces only the last one in the
            // SparseArray is returned, and with none temp stays null.
            for (int i = 0; i < faces.size(); i++) {
                Face thisFace = faces.valueAt(i);
                // Crop the face with a 10 px margin on each side
                temp = Bitmap.createBitmap((int) thisFace.getWidth() + 20, (int) thisFace.getHeight() + 20, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(temp);
                // Shifting the source by the face position plus 10 puts the face's top-left corner
                // at (10,10). Example: a 120 by 140 face at (50,60) gives a 140 by 160 bitmap that
                // starts at source pixel (40,50).
                canvas.drawBitmap(srcBmp, -thisFace.getPosition().x + 10, -thisFace.getPosition().y + 10, new Paint());

                // The crop is scaled to fit 200 by 200 before being encoded and uploaded.
                temp = AppUtils.scaleToFit(temp, 200, 200);
                Log.w("XFaceMatchActivity", "getRectCropSelfie: Crop Image Size -> " + temp.getByteCount());
            }

            gdetector.release();
            Log.w("XFaceMatchActivity", "getRectCropSelfie: Cut base on hightlighed rect");
            return temp;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("XFaceMatchActivity", "getRectCropSelfie: Error Cut base on hightlighed rect", ex);
        }

        Log.w("XFaceMatchActivity", "getRectCropSelfie: Process Frame " + processedFrames);

        return null;
    }

    /**
     * Face tracker for each detected individual. This maintains a face graphic within the app's
     * associated face overlay.
     */
    private class FaceTracker extends Tracker<Face> {
        private GraphicOverlay overlay;
        FaceGraphic faceGraphic;

        FaceTracker(GraphicOverlay overlay) {
            // The condition can be read off the code: when it is false, the subclass's getScaleX
            // and getScaleY values go to the graphic unchanged.
            float scaleX = getScaleX() > 1 && getScaleX() < 0 ? 0.85F : getScaleX();
            float scaleY = getScaleY() > 1 && getScaleY() < 0 ? 0.80F : getScaleY();

            this.overlay = overlay;
            this.faceGraphic = new FaceGraphic(overlay, scaleX, scaleY, XFaceMatchActivity.this, promptListener);
        }

        /**
         * Remove the graphic when the face is gone.
         */
        @Override
        public void onDone() {
            overlay.remove(faceGraphic);
        }

        /**
         * Hide the graphic while the face is not detected.
         */
        @Override
        public void onMissing(Detector.Detections<Face> detections) {
            // A face that is only briefly lost keeps its tracker; the graphic is added again on
            // the next onUpdate.
            overlay.remove(faceGraphic);
        }

        /**
         * Show the graphic and update it with the face's current position/characteristics.
         */
        @Override
        public void onUpdate(Detector.Detections<Face> detections, Face face) {
            // Adding the graphic again on each update shows it again after onMissing removed it.
            overlay.add(faceGraphic);
            faceGraphic.updateFace(face);
        }

        /**
         * Pass the id of a newly detected face to the graphic.
         */
        @Override
        public void onNewItem(int id, Face face) {
            faceGraphic.setId(id);
        }
    }

    /**
     * Passes detection, readiness and release straight to the wrapped detector while keeping its
     * own processor, so frames are routed to the processor set on the wrapper.
     */
    private class FaceDetectorWrapper extends Detector<Face> {
        private Detector<Face> delegate;

        FaceDetectorWrapper(Detector<Face> detector) {
            delegate = detector;
        }

        @Override
        public SparseArray<Face> detect(Frame frame) {
            return delegate.detect(frame);
        }

        @Override
        public boolean isOperational() {
            return delegate.isOperational();
        }

        @Override
        public void release() {
            // super.release also releases the processor attached to the wrapper itself.
            delegate.release();
            super.release();
        }
    }

    /**
     * Builds the live pipeline: camera source, then MultiDetector, then the wrapper, then a
     * MultiProcessor with one FaceTracker per face. The source is only built here;
     * startCameraSource starts it on resume.
     */
    private void setupDetector() {
        Context context = getApplicationContext();

        // All classifications give each Face eye-open and smiling probabilities, which reach the
        // graphics through updateFace.
        FaceDetector gdetector = new FaceDetector.Builder(context)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .build();

        faceTrackerHolder = new FaceTrackerFactory();

        // A detector that is not yet operational is still wired up; it only logs the state here.
        if (!gdetector.isOperational()) {
            Log.w("XFaceMatchActivity", "Face detector dependencies are not yet available.");
        }

        gdetector.setProcessor(new MultiProcessor.Builder<>(faceTrackerHolder).build());

        // The wrapper passes detection, readiness and release straight to gdetector, but it
        // carries its own processor. Only the wrapper goes into the MultiDetector, so each face
        // gets one tracker, from the factory faceTrackerHolder ends up holding, which the
        // 12-second flag set at step 1 reaches.
        Detector<Face> customDetector = new FaceDetectorWrapper(gdetector);
        customDetector.setProcessor(new MultiProcessor.Builder<>(faceTrackerHolder = new FaceTrackerFactory()).build());

        MultiDetector detector = new MultiDetector.Builder()
                .add(customDetector)
                .build();

        // Facing 1 is the front camera in CameraSource; the 640 by 480 preview and 15 fps are
        // requests the camera may adjust.
        cameraSource = new CameraSource.Builder(context, detector)
                .setRequestedPreviewSize(640, 480)
                .setFacing(1)
                .setRequestedFps(15.0f)
                .build();
    }

    private void readIntentExtras() {
        imageRef = getIntent().getStringExtra("image_ref");

        // Null and empty are treated alike: both fail at once with code 312, and remainingTime
        // then stays 0.
        if (imageRef == null || imageRef.isEmpty()) {
            submitResult(false, 0, "312-Missing Reference Image to be compared against Selfie.");
            return;
        }

        // Defaults to false, so launching without the extra fails with code 401.
        boolean allowedAccess = getIntent().getBooleanExtra("allowed_access", false);
        if (!allowedAccess) {
            submitResult(false, 0, String.format("401-No Access Granted to %s. Please contact Acmeware Admin.", "Face Match Feature"));
            return;
        }

        // Reached only when both checks pass.
        remainingTime = getScanDuration();
    }

    /**
     * Asks the server to match the uploaded image img against imageRef for the given step. Every
     * answer clears processing and updates the step display, and only a first-step match leaves
     * the activity running for the smile.
     */
    private void uploadSelfie(final String img, final boolean first, int step) {
        ProgressDialogHelper.show(this);

        ApiRequester.getInstance(this).faceMatch(imageRef, img, step, new ApiCallback() {
            @Override
            public void onError(String message) {
                ProgressDialogHelper.dismiss();
                processing = false;
                // The step display changes only when views have been bound, but the failure is
                // reported and the activity finishes either way.
                if (countdownText != null) promptListener.onStep(first ? 3 : 4);
                onSelfieFailed();
                sendResult(false, 0, "313-Unable to process Selfie Image for Face Match.\n" + message);
            }

            @Override
            public void onFaceMatchResult(boolean isMatch, double score, String serviceReferenceId) {
                ProgressDialogHelper.dismiss();

                processing = false;
                // Only a passed blink waits for the smile; a passed smile reports success with the
                // server's score and finishes.
                if (isMatch && first) {
                    setFirstProgress(100);
                    promptListener.onStep(1);
                    onFirstMatchPassed();
                } else if(isMatch){
                    setSecondProgress(100);
                    promptListener.onStep(2);
                    onSecondMatchPassed();
                    submitResult(true, score, "");
                } else {
                    // A non-match reports isMatch, which is false here, together with the real
                    // score, and the failed step follows the capture: 3 for the blink, 4 for the
                    // smile.
                    promptListener.onStep(first ? 3 : 4);
                    onSelfieFailed();
                    sendResult(isMatch, score, "");
                }
            }
        });
    }

    /**
     * Forwards unchanged to sendResult.
     */
    private void submitResult(boolean isMatch, double score, String reason) {
        sendResult(isMatch, score, reason);
    }

    /**
     * Cancelling shows the failed state and finishes without going through sendResult, so no
     * result is reported and faceReference is kept.
     */
    protected void onCancelClicked() {
        // Step 4 shows the retry button, so any step change arriving afterwards is ignored.
        promptListener.onStep(4);
        ProgressDialogHelper.dismiss();

        finish();
    }

    /**
     * Every path clears faceReference and finishes the activity. The local counter is reset only
     * when the result is reported as given, not when committing it to the server fails.
     */
    private void sendResult(final boolean isMatch, final double score, final String msg) {
        // With the local API enabled, the result is saved before it is reported. A save failure
        // turns any result into a failure with score 0, keeping the original message after the
        // server message.
        if(AppState.localApiEnabled) {
            ApiRequester.getInstance(XFaceMatchActivity.this).saveFaceResult(isMatch, score, new ApiCallback() {
                @Override
                public void onFaceSaved() {
                    AppState.getInstance(XFaceMatchActivity.this).putInt("valvano_local_counter", 0);
                    AppState.faceCallback.faceMatchResult(isMatch, score, msg);
                    AppState.faceReference = "";
                    finish();
                }

                @Override
                public void onError(String message) {
                    AppState.faceCallback.faceMatchResult(false, 0, "315-Unable to commit Face Match Result to Server.\n" + message + "\n" + msg);
                    AppState.faceReference = "";
                    finish();
                }
            });
        } else {
            AppState.getInstance(XFaceMatchActivity.this).putInt("valvano_local_counter", 0);
            AppState.faceCallback.faceMatchResult(isMatch, score, msg);
            AppState.faceReference = "";
            finish();
        }
    }

    /**
     * Called after the blink match passes and the display moves to step 1.
     */
    protected abstract void onFirstMatchPassed();

    /**
     * Called after the smile match passes, just before the success result is sent.
     */
    protected abstract void onSecondMatchPassed();

    /**
     * Called on a failed match or a failed match request, before the failure result is sent.
     */
    protected abstract void onSelfieFailed();
}
