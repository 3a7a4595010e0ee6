/*
 * Callback that reads a data stream; FileUtil.loadFileSafe opens and closes it.
 */
package com.dradefen.sudokuduel.utilities.util;

import java.io.DataInputStream;
import java.io.IOException;

public interface InputStreamProcessor {
   public void process(DataInputStream dis) throws IOException;
}
