/*
 * Reads a whole stream into a String in 4 KB chunks, giving up with null on an IOException or,
 * when handleServes is set, once the task is null or cancelled; both streams are closed
 * afterwards.
 */
package com.dorlebex.sdk.api.server_connect;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class StreamUtils {
	public static String readStream(BufferedInputStream inStream, ServerRequestHandler.RequestTask task, boolean handleServes) {
		ByteArrayOutputStream outStream = null;
		boolean taskCanceled = false;
		try {
			byte[] tempData = new byte[4096];
			int count;
			outStream = new ByteArrayOutputStream(inStream.available());

			count = inStream.read(tempData);
			while (count > 0) {

				// Checked after each read and before the chunk is kept, so cancelling discards
				// everything read so far.
				if (handleServes && (task == null || task.isCancelled())) {
					taskCanceled = true;
					break;
				}

				outStream.write(tempData, 0, count);
				count = inStream.read(tempData);
			}

			if (!taskCanceled) {
				return outStream.toString();
			} else {
				// Task canceled
				return null;
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException ioe) {
				// Ignore
			}
		}
	}

}
