/*
 * Uses zip4j to build a zip archive from files that are deflate-compressed at normal level and,
 * when a password has been set, AES-256 encrypted. It also reports whether an archive is encrypted
 * and extracts one with the current password. createZipFile must come before addFileToZip, and
 * setPassword after it, because createZipFile replaces the archive and clears the password.
 * Library errors print a stack trace and return false.
 */
package com.quasavo.excelcontacts;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipCompressEncrypt {

	private String zipPassword;
	private ZipFile zipFile;
	private String mZipFilePath = null;
	
	public Boolean createZipFile(String path)
	{
		mZipFilePath = path;
		
		try {
			zipFile = new ZipFile(path);
			// The password is reset for every new archive, so an earlier setPassword does not
			// carry over.
			zipPassword = null;
		} catch (ZipException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public void setPassword(String pwd) 
	{
		this.zipPassword = pwd;
	}
	
	// filePathInZip = like this : "folder/anotherfolder"
	public Boolean addFileToZip(String filePath, String fileNameInZip, String filePathInZip)
	{
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

		// A null folder places the file at the root of the archive.
		if (filePathInZip != null)
			parameters.setRootFolderInZip(filePathInZip);

		parameters.setFileNameInZip(fileNameInZip);

		// With no password the file is stored compressed but not encrypted.
		if (zipPassword != null) {
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			parameters.setPassword(zipPassword);
		}
		
		try {
			zipFile.addFile(new File(filePath), parameters);
		} catch (ZipException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	public Boolean closeZipFile()
	{
		return true;
	}
	
	public Boolean isEncrypted(String zipPath)
	{
		try {
			ZipFile zipFile = new ZipFile(zipPath);
			// An archive that cannot be opened or read also returns false here, the same result as
			// an unencrypted one.
			if (zipFile.isEncrypted())
				return true;
		} catch (ZipException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public Boolean unZipFile(String zipPath, String destPath)
	{
		try {
			// Opens its own ZipFile, independent of any archive from createZipFile; only the
			// password set by setPassword is shared.
			ZipFile zipFile = new ZipFile(zipPath);
			if (zipPassword != null)
				zipFile.setPassword(zipPassword);
			
			zipFile.extractAll(destPath);
		} catch (ZipException e) {
			e.printStackTrace();
			return false;
		} 
		
		return true;
	}	
}
