/*
 * One no-argument callback signalling that cloud storage authentication has ended.
 */
package com.quasavo.excelcontacts;

public interface CloudStorageEndAuthListener {
	void endAuthentication();
}
