/*
 * Records a short front-camera video of the user's face and sends it for a liveness check. onStart
 * shows the instructions and starts face tracking. A click on the record button, or
 * onCountdownStart after a one-second delay, calls startRecording, which builds a MediaRecorder
 * through initRecorder that writes to a private mp4 file. When the duration or size limit is hit,
 * infoListener stops and releases the recorder and calls uploadRecording, which Base64-encodes the
 * file into a data URI for ApiRequester. The result or error goes to AppState.faceCallback. The
 * recorder, the recording flag and videoFile are shared by these steps, and the camera is unlocked
 * for the recorder and locked again by releaseRecorder.
 */
package com.valvano.reader.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.valvano.api.ApiRequester;
import app.valvano.api.AppState;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.CaptureCallback;
import com.valvano.reader.Camera.CameraMotionPreview;
import com.valvano.reader.Dialog.ProgressDialogHelper;
import com.valvano.reader.Graphic.FaceTracker;
import com.valvano.reader.Graphic.GraphicOverlay;
import com.valvano.reader.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.support.AppUtils;

/**
 * Subclasses supply every screen change through the abstract UI hooks, while this class owns the
 * preview, the recorder and the upload.
 */
abstract public class XFaceRecordActivity extends Activity implements View.OnClickListener, CaptureCallback {
    private MediaRecorder recorder;
    /**
     * Encoder, bit rate, frame rate and frame size in initRecorder all come from the device's 480p
     * camcorder profile, looked up once when the activity is constructed.
     */
    private final CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
    private CameraMotionPreview cameraPreview;
    private File videoFile;

    /**
     * True from startRecording until a limit, a media server error or onPause ends the take; it
     * stops a second start and decides whether a stopped file is uploaded.
     */
    private boolean recording = false;

    private GraphicOverlay overlayView;

    /**
     * Posts to the UI thread, tears the screen down through resetUi and cancelCapture, then hands
     * the decoded best frame and the pass flag and score to the face callback.
     */
    private void reportResult(final boolean passed, final double score, final String bestFrame) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetUi();
                cancelCapture();

                AppState.getInstance(XFaceRecordActivity.this).putInt("valvano_local_counter", 0);

                final Bitmap image = AppUtils.decodeBase64Image(bestFrame);
                // The metadata string passed to both callbacks is always empty here.
                final String data = "";

                // Save output data.
                AppState.faceCallback.faceMatchMetaResult(image, data);
                AppState.faceCallback.faceMatchResult(passed, score, data);
                // Clearing the callback after use means each capture delivers its success result
                // only once.
                AppState.faceCallback = null;
            }
        });
    }

    /**
     * Returns null after a log and a toast when the folder under the app's internal files
     * directory can't be made; otherwise it returns the same file name every time, so each take
     * overwrites the last.
     */
    private File createVideoFile() {
        File file = null;

        File dir = new File(getFilesDir(), XFaceRecordActivity.class.getPackage().getName());

        if (!dir.exists() && !dir.mkdirs()) {
            Log.wtf("ValvanoSDK", "Failed to create storage directory: " + dir.getAbsolutePath());
            Toast.makeText(this, "Local Storage is inaccessible.", Toast.LENGTH_SHORT).show();
        } else {
            file = new File(dir.getAbsolutePath(), "InputVideoRecord.mp4");
        }

        return file;
    }

    /**
     * MediaRecorder needs the camera unlocked before setCamera, and its setters must come in this
     * order: sources, output format, encoder and size settings, output file, then prepare.
     */
    private void initRecorder() {
        recorder = new MediaRecorder();

        cameraPreview.camera.unlock();
        recorder.setCamera(cameraPreview.camera);
        // The second value from getCameraInfo(true) becomes the rotation hint stored in the mp4.
        recorder.setOrientationHint(cameraPreview.getCameraInfo(true).second);

        recorder.setOnInfoListener(infoListener);
        recorder.setOnErrorListener(errorListener);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(profile.videoCodec);
        recorder.setVideoEncodingBitRate(profile.videoBitRate);
        recorder.setVideoFrameRate(profile.videoFrameRate);
        recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);

        videoFile = createVideoFile();
        Log.w("ValvanoSDK", "initRecorder: " + videoFile.getAbsolutePath());
        recorder.setOutputFile(videoFile.getAbsolutePath());
        // A take ends at 3000 ms or 4,500,000 bytes, whichever comes first; either limit reaches
        // infoListener.
        recorder.setMaxDuration(3000);
        recorder.setMaxFileSize(4500000L);
        recorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());

        try {
            recorder.prepare();
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when prepare threw, so a screen that cannot record closes instead.
        finish();

    }

    /**
     * Runs on the thread that delivered the recorder's info event. It reads the whole file into
     * memory, and both callback paths delete the file and dismiss the progress dialog.
     */
    private void uploadRecording() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showUploading();
            }
        });

        try {
            FileInputStream fileInputStream = new FileInputStream(videoFile);

            // Reading file entries and saving them in a bytes array
            int dataLength = fileInputStream.available();
            byte[] videoBytes = new byte[dataLength];
            BufferedInputStream bufferedStream = new BufferedInputStream(fileInputStream);
            bufferedStream.read(videoBytes, 0, videoBytes.length);
            bufferedStream.close();

            // Base64.DEFAULT breaks the output into lines, so the newlines are stripped to leave
            // one continuous data URI.
            String base64String = Base64.encodeToString(videoBytes, Base64.DEFAULT);
            base64String = "data:video/mp4;base64," + base64String;
            base64String = base64String.replaceAll("\n", "");

            ProgressDialogHelper.show(this);
            // Send Captured Video to Verify Liveness.
            ApiRequester.getInstance(this).uploadLiveness(base64String, new ApiCallback() {
                @Override
                public void onLivenessResult(final boolean passed, final double score, final String bestFrame) {
                    boolean deleted = false;
                    if (videoFile.exists())
                        deleted = videoFile.delete();
                    if (deleted)
                        Log.w("ValvanoSDK", "completeUploadLiveness: Recorder Complete Process.");

                    ProgressDialogHelper.dismiss();
                    // Reports liveness result.
                    reportResult(passed, score, bestFrame);
                }

                @Override
                public void onError(String error) {
                    ProgressDialogHelper.dismiss();
                    boolean deleted = false;
                    if (videoFile.exists())
                        deleted = videoFile.delete();

                    if (deleted)
                        Log.w("ValvanoSDK", "completeUploadLiveness: Recorder Complete Process.");
                    cancelCapture();
                    // The failure reports passed false and score 0.0, with the server error
                    // appended after the fixed message.
                    AppState.faceCallback.faceMatchResult(false, 0.0, "314-Unable to process Face Liveness.\n" + error);
                }
            });

        } catch (final IOException io) {
            io.printStackTrace();
        }

    }

    /**
     * A second call does nothing because the field is nulled. Relocking takes the camera back from
     * the recorder so the preview keeps it and a later initRecorder can unlock it again.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            // initRecorder builds a new recorder for the next recording.
            recorder = null;
            Camera camera = cameraPreview.camera;
            if (camera != null)
                camera.lock();
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.recordButton).setOnClickListener(this);
    }

    @Override
    public void onCountdownStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCountdown();
                // Add small delay and execute the record start.
                Handler handler = new Handler();
                // The Handler is made inside the UI-thread runnable, so it uses the main looper
                // and the recording starts on the UI thread 1000 ms after the countdown appears.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // A screen cancelled meanwhile has released its camera and records nothing.
                        if (isFinishing())
                            return;
                        // Locking reclaims the camera for this process; initRecorder unlocks it
                        // again when handing it to the new recorder.
                        cameraPreview.camera.lock();
                        startRecording();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onPrepare() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPrepareUi();
            }
        });
    }

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
            Log.w("ValvanoSDK", "Warning: " + what + ", " + extra);
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ||
                    what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {

                recorder.stop();
                releaseRecorder();

                // Only a take that startRecording began is uploaded, and the flag is cleared
                // either way so the next start can proceed.
                if (recording) {
                    uploadRecording();
                }

                recording = false;
            }
        }
    };

    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mediaRecorder, int what, int extra) {
            Log.w("ValvanoSDK", "Error: " + what + ", " + extra);
            // Only a media server death ends the take here, and its file is not uploaded; other
            // errors are just logged.
            if (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
                recorder.stop();
                releaseRecorder();
                recording = false;
            }
        }
    };

    /**
     * Builds a new FaceTracker for each face the detector reports, handing it the overlay view and
     * this activity.
     */
    private MultiProcessor.Factory<Face> trackerFactory = new MultiProcessor.Factory<Face>() {
        @Override
        public Tracker<Face> create(Face face) {
            return new FaceTracker(overlayView, XFaceRecordActivity.this, XFaceRecordActivity.this);
        }
    };

    // UI Methods
    abstract protected void showInstructions();

    abstract protected void showUploading();

    abstract protected void onPrepareUi();

    abstract protected void showCountdown();

    abstract protected void resetUi();

    // Record Callback Methods.
    abstract protected void onRecordStarted();

    /**
     * Used by the cancel button, by reportResult and by the upload error path; the recorder and
     * the preview are released before the screen finishes.
     */
    protected void cancelCapture() {
        // Release the Recorder.
        releaseRecorder();
        cameraPreview.release();
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancelButton) {
            cancelCapture();
        } else if (view.getId() == R.id.recordButton) {
            startRecording();
        }
    }

    /**
     * Ignored while a take is running. Each start builds a fresh recorder, because releaseRecorder
     * discards the previous one.
     */
    protected void startRecording() {
        if (!recording) {
            initRecorder();
            // initRecorder finishes the screen when the recorder cannot be prepared.
            if (isFinishing())
                return;
            recording = true;
            // The subclass is told before recorder.start begins capturing.
            onRecordStarted();
            recorder.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xfacerecord);

        cameraPreview = findViewById(R.id.cameraPreview);
        overlayView = findViewById(R.id.graphicOverlay);

        bindClickListeners();

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (recorder != null) {
            // The recording ends with its recorder, which releaseRecorder lets go of and whose
            // camera it locks again, so a new recording may start once the screen is back.
            releaseRecorder();
            recording = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        showInstructions();
        // Runs on every start, so returning to the screen shows the instructions again and
        // restarts front-camera tracking with trackerFactory.
        cameraPreview.startTracking(Camera.CameraInfo.CAMERA_FACING_FRONT, "infinity", trackerFactory);
    }
}
