package com.valvano.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.valvano.reader.Activity.XSignatureActivity;
import com.valvano.reader.ValvanoSDK;

/**
 * A host app's part, and no more: it initialises the SDK with its API key and shows what the SDK
 * reports, then asks for a signature screen.
 */
public class ExampleActivity extends Activity {
    public static final String EXTRA_DOMAIN = "domain";

    private TextView output;

    /**
     * The host's own signature screen, as a host app would subclass it.
     */
    public static class SignatureScreen extends XSignatureActivity {
        @Override
        protected void showInstructions() {
        }

        @Override
        protected void resetUi() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        output = new TextView(this);
        setContentView(output);

        ValvanoSDK.initSDK("example-api-key", getIntent().getStringExtra(EXTRA_DOMAIN), this, false, (status, message) -> {
            show("initSDK: status=" + status + ", message=" + message);
            ValvanoSDK.deploySignatureScanner("", this, SignatureScreen.class,
                    (Bitmap image, String msg, String tid) -> show("deploySignatureScanner: " + tid));
        });
    }

    private void show(String line) {
        output.append(line + "\n");
    }

    public String getOutput() {
        return output.getText().toString();
    }
}
