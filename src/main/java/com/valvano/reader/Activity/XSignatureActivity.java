package com.valvano.reader.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import app.valvano.api.AppState;

import com.valvano.reader.Callback.ValvanoSignatureCallback;
import com.valvano.reader.Graphic.SignaturePad;
import com.valvano.reader.Model.Enum.ErrorCode;
import com.valvano.reader.R;

/**
 * Base screen on which the user signs. Done reports the signature as a bitmap through the static
 * callback, with the session's onboarding ID as the message and its transaction ID; Clear starts
 * over. Subclasses supply the UI steps.
 */
public abstract class XSignatureActivity extends Activity implements View.OnClickListener {
    /**
     * Static because an Intent cannot carry it; ValvanoSDK sets it before the screen starts.
     */
    public static ValvanoSignatureCallback callback;

    private SignaturePad signaturePad;

    // UI Methods
    abstract protected void showInstructions();

    abstract protected void resetUi();

    /**
     * An empty pad, or one with no size yet, is reported as 317 in the place ValvanoSDK puts its
     * errors for this callback. The screen closes either way.
     */
    private void reportSignature() {
        Bitmap signature = signaturePad.isEmpty() ? null : signaturePad.getSignatureBitmap();
        if (signature == null)
            callback.signatureResult(null, "", ErrorCode.SDK_RESPONSE_SIGNATURE_ERROR);
        else
            callback.signatureResult(signature, AppState.onboardingId, AppState.transactionId);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.clearButton) {
            signaturePad.clear();
            resetUi();
        } else if (view.getId() == R.id.doneButton) {
            reportSignature();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsignature);

        signaturePad = findViewById(R.id.signaturePad);
        findViewById(R.id.clearButton).setOnClickListener(this);
        findViewById(R.id.doneButton).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        showInstructions();
    }
}
