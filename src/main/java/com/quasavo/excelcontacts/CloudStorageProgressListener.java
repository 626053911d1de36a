/*
 * One callback that receives cloud storage progress as a float value.
 */
package com.quasavo.excelcontacts;

public interface CloudStorageProgressListener {
	void onProgress(float progress);
}
