package com.valvano.reader.Activity;

/**
 * Placeholder of the direct scan screen until the scan flow fills it.
 */
public abstract class XScannerDirectActivity extends XScannerActivity {
}
