/*
 * Computes a sort-index key for each of a contact's group, first, middle and last names.
 * genInitialLetter fills the four ...InitLetter fields from the matching name fields through
 * initialLetter, so it must run after those names are set. When the UI language is zh-Hans,
 * non-ASCII characters are placed into letter buckets by collating them against a table of
 * boundary characters.
 */
package com.quasavo.excelcontacts;

import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.Locale;

public class BriefContactObject {
	long contactId;
	String fullName;
	String groupName;
	String firstName;
	String middleName;
	String lastName;
	long modifiedTimeStamp;
	String lookupKey;
	
	String groupNameInitLetter;
	String firstNameInitLetter;
	String middleNameInitLetter;
	String lastNameInitLetter;

	/**
	 * Null or empty input gives "#". If the first character encodes to one UTF-8 byte, or the
	 * language is not zh-Hans, or the character does not take exactly three bytes, the result is
	 * the whole string uppercased, not only its first character.
	 */
	private String initialLetter(String wordstr) {
		String result;
		
		if (wordstr == null) {
			result = "#";
		} else if (wordstr.length() == 0) {
			result = "#";
		} else {
			String firstLetter = wordstr.substring(0, 1);
			byte[] strbytes = null;
			try {
				strbytes = firstLetter.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			int wordstrLen = strbytes.length;
			if (wordstrLen == 1) {
				result = wordstr.toUpperCase();
			} else {
				String curLang = CommonUtil.getCurrentLanguage();
				if (curLang.compareToIgnoreCase("zh-Hans") != 0) {
					result = wordstr.toUpperCase();
				} else {
					// Three-byte characters are placed by China-locale collation: pinyins[i] and
					// pinyins[i+1] bound a range mapped to letters[i], and only the final range
					// includes its end. A character sorting between pinyins[1] and pinyins[2]
					// gives "B#"; one in no range leaves i at 23 and gives "##".
					if (wordstrLen == 3) {
						Collator col = Collator.getInstance(Locale.CHINA);
			        	String pinyins[] = { "阿", "八", "嚓", "咑", "妸", "发", "旮", "哈", "讥", "咔", "垃", "呒", "哪", "喔", "妑", "七", "呥", "仨", "他", "穵", "夕", "丫", "帀", "做"};
			        	String letters[] = { "A", "B",  "C",  "D",  "E",  "F",  "G",  "H",  "J",  "K",  "L",  "M",  "N",  "O",  "P",  "Q",  "R",  "S", "T",  "W",  "X",  "Y",  "Z",  "#" };
			        	int i = 0;
			        	for (i = 0; i < pinyins.length - 1; i++) {
			        		String begin = pinyins[i];
			        		String end = pinyins[i+1];
			        		if (i < pinyins.length - 2) {		// 中间的字母, 不包括last
			            		if ((col.compare(firstLetter.toLowerCase(), begin.toLowerCase()) >= 0) && (col.compare(firstLetter.toLowerCase(), end.toLowerCase()) < 0))
			            			break;
			        		} else {							// last字母, 包含该段
			            		if ((col.compare(firstLetter.toLowerCase(), begin.toLowerCase()) >= 0) && (col.compare(firstLetter.toLowerCase(), end.toLowerCase()) <= 0))
			            			break;
			        		}
			        	}
						result = letters[i] + "#";
					} else {
						result = wordstr.toUpperCase();
					}
				}
			}
		}
		
		return result;
	}
	
	public void genInitialLetter() {
		groupNameInitLetter = initialLetter(groupName);
		firstNameInitLetter = initialLetter(firstName);
		middleNameInitLetter = initialLetter(middleName);
		lastNameInitLetter = initialLetter(lastName);
	}
}
