/*
 * Callbacks for ImageDownloader: progress steps, then the decoded bitmap or null.
 */
package com.obdemex.main.Control;

import android.graphics.Bitmap;

public interface AsyncResultInterface {
	void onProgress(Integer progress);
	void onResult(Bitmap result);
}
