/*
 * Holds one entry from a cloud folder listing, as filled in by the storage helpers. Its comparator
 * puts folders before files, orders folders by name from Z to A, and orders files by modified
 * time.
 */
package com.quasavo.excelcontacts;

import java.util.Comparator;
import java.util.Date;

public class CloudStorageFile {
	public String parentId;
	public String fileName;
	public String fileId;
	public String fileUrl;		// Mainly use for Google Drive, URL to download file content
	public long fileBytes;
	public Date modified;
	/**
	 * Boxed, so a null value makes compare throw, and the pair is then treated as equal.
	 */
	Boolean isDir;
	
	public static class CompareModified implements Comparator<CloudStorageFile>
	{
		/**
		 * With -1, older files sort first; descending changes it to 1 so newer files come first.
		 */
		private int mod = -1;
		
		public CompareModified(boolean descending)
		{
			if (descending)
			{
				mod = 1;
			}
		}
		
		@Override
		public int compare(CloudStorageFile file1, CloudStorageFile file2)
		{
			try
			{
				if (file2.isDir && !file1.isDir)
				{
					return 1;
				}
				else if (!file2.isDir && file1.isDir)
				{
					return -1;
				}
				else if (file2.isDir && file1.isDir)
				{
					return file2.fileName.compareToIgnoreCase(file1.fileName);
				}

				Date createdDate1 = file1.modified;
				Date createdDate2 = file2.modified;
				if (createdDate2.getTime() > createdDate1.getTime())
				{
					return mod;
				}
				else if (createdDate2.getTime() < createdDate1.getTime())
				{
					return -mod;
				}				
				else
				{
					return 0;
				}
			}
			catch (Exception e)
			{
				return 0;
			}
		}
	}
}
