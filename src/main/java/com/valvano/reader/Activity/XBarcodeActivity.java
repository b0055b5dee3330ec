package com.valvano.reader.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.microblink.entities.recognizers.BarcodeRecognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.microblink.view.recognition.ScanResultListener;
import com.valvano.reader.Callback.ValvanoBarcodeCallback;
import com.valvano.reader.Model.Enum.ErrorCode;
import com.valvano.reader.R;

/**
 * Base screen of the barcode scan. It reads one barcode from the camera and reports it through
 * barcodeResults: the document type (the barcode's text up to its first "|", all of it when it
 * has none), the camera frame, the barcode's whole text as the document's metadata, and an empty
 * debug log. A barcode that is seen but cannot be read is reported as 316. Either way the screen
 * then closes.
 */
public abstract class XBarcodeActivity extends Activity {
    /**
     * Static because an Intent cannot carry it; ValvanoSDK sets it before the screen starts.
     */
    public static ValvanoBarcodeCallback callback;

    private RecognizerRunnerView recognizerView;
    private final BarcodeRecognizer barcodeRecognizer = new BarcodeRecognizer();

    private final ScanResultListener scanListener = new ScanResultListener() {
        @Override
        public void onScanningDone(RecognitionSuccessType result) {
            recognizerView.pauseScanning();
            if (result == RecognitionSuccessType.UNSUCCESSFUL) {
                callback.barcodeResults("", null, "", ErrorCode.SDK_RESPONSE_BARCODE_ERROR);
            } else {
                String data = barcodeRecognizer.getStringData();
                callback.barcodeResults(data.split("\\|")[0], barcodeRecognizer.getFullDocumentImage(), data, "");
            }
            finish();
        }

        @Override
        public void onUnrecoverableError(Throwable error) {
            callback.barcodeResults("", null, "", ErrorCode.SDK_RESPONSE_BARCODE_ERROR);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xbarcode);
        recognizerView = findViewById(R.id.scanner_recognizer_view);
        recognizerView.setRecognizerBundle(new RecognizerBundle(barcodeRecognizer));
        recognizerView.setScanResultListener(scanListener);
        recognizerView.create();
    }

    @Override
    protected void onStart() {
        super.onStart();
        recognizerView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        recognizerView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        recognizerView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        recognizerView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recognizerView.destroy();
    }
}
