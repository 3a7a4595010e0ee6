/*
 * Callback that writes its own data to a supplied DataOutputStream and may throw IOException.
 */
package com.dradefen.sudokuduel.utilities.util;

import java.io.DataOutputStream;
import java.io.IOException;

public interface OutputStreamProcessor {
    void process(DataOutputStream outputStream) throws IOException;
}
