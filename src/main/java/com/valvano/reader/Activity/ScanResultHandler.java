package com.valvano.reader.Activity;

import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.view.recognition.ScanResultListener;
import com.valvano.reader.Dialog.HintDialogHelper;
import com.valvano.reader.Model.Enum.ErrorCode;
import com.valvano.reader.R;
import com.valvano.reader.core.scanner.ScanSessionManager;

/**
 * Scan results of the card scanner's recognizer view. A read frame pauses scanning, so no
 * further result arrives, and goes to the scan session. A card that was seen but could not be
 * read gets a hint, and scanning goes on.
 */
class ScanResultHandler implements ScanResultListener {
    private final XScannerActivity activity;

    ScanResultHandler(XScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanningDone(RecognitionSuccessType successType) {
        if (successType == RecognitionSuccessType.UNSUCCESSFUL) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HintDialogHelper.show(activity, R.string.hint_card_unreadable);
                }
            });
            return;
        }
        activity.recognizerRunnerView.pauseScanning();
        ScanSessionManager.handleRecognition(activity.recognizerRunnerView);
    }

    @Override
    public void onUnrecoverableError(Throwable throwable) {
        ScanSessionManager.fail(ErrorCode.SDK_RESPONSE_SCANNER_RESULTS_ERROR);
    }
}
