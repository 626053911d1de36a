/*
 * Holds the field vocabulary for contact header rows: an English header name for each of 50
 * fields, an index from 0 to 49 for each of those fields, a separate numbering of 56 columns, and
 * a table of translated header labels for each language. The constructor places the English names
 * into an array by index. It then creates a map from language tag to a 50-entry String array,
 * where every array uses the same index order. To find a header label, a caller picks a language
 * array and indexes it with an OUTLOOK_ constant. Each constructor call builds all of this again.
 */
package com.quasavo.excelcontacts;

import java.util.HashMap;
import java.util.Map;

/**
 * All constants are public static final, so callers can use the index values and English names
 * without an instance; only the English array and the language map need a constructed object.
 */
public class OutlookPropertyObject {
    /**
     * These are the English header texts. The constructor writes each one into outlookProperties
     * at the index of the OUTLOOK_ constant with the matching suffix, and that same array is what
     * the map returns for "en". Editing one of these strings changes the English label a lookup
     * yields, while the translated arrays stay unchanged.
     */
    public static final String PROPERTY_OUTLOOK_CATEGORIES = "Categories";
    
    public static final String PROPERTY_OUTLOOK_TITLE = "Title";
    public static final String PROPERTY_OUTLOOK_FIRSTNAME = "First Name";	
    public static final String PROPERTY_OUTLOOK_MIDDLENAME = "Middle Name";	
    public static final String PROPERTY_OUTLOOK_LASTNAME = "Last Name";	
    public static final String PROPERTY_OUTLOOK_SUFFIX = "Suffix";	
    public static final String PROPERTY_OUTLOOK_COMPANY = "Company";
    public static final String PROPERTY_OUTLOOK_DEPARTMENT = "Department";
    public static final String PROPERTY_OUTLOOK_JOBTITLE = "JobTitle";
    public static final String PROPERTY_OUTLOOK_BUSINESSSTREET = "Business Street";
    public static final String PROPERTY_OUTLOOK_BUSINESSSTREET2 = "Business Street 2";
    public static final String PROPERTY_OUTLOOK_BUSINESSSTREET3 = "Business Street 3";
    public static final String PROPERTY_OUTLOOK_BUSINESSCITY = "Business City";
    public static final String PROPERTY_OUTLOOK_BUSINESSSTATE = "Business State";
    public static final String PROPERTY_OUTLOOK_BUSINESSPOSTALCODE = "Business PostalCode";
    public static final String PROPERTY_OUTLOOK_BUSINESSCOUNTRYREGION = "Business Country";
    public static final String PROPERTY_OUTLOOK_HOMESTREET = "Home Street";
    public static final String PROPERTY_OUTLOOK_HOMESTREET2 = "Home Street 2";
    public static final String PROPERTY_OUTLOOK_HOMESTREET3 = "Home Street 3";
    public static final String PROPERTY_OUTLOOK_HOMECITY = "Home City";
    public static final String PROPERTY_OUTLOOK_HOMESTATE = "Home State";
    public static final String PROPERTY_OUTLOOK_HOMEPOSTALCODE = "Home PostalCode";
    public static final String PROPERTY_OUTLOOK_HOMECOUNTRYREGION = "Home Country";
    
    /**
     * The "Other" address block has the same shape as the business and home blocks: street, two
     * extra street lines, city, state, postal code and country. Its OUTLOOK_ indices run 23
     * through 29 in that order.
     */
    public static final String PROPERTY_OUTLOOK_OTHERSTREET = "Other Street";
    public static final String PROPERTY_OUTLOOK_OTHERSTREET2 = "Other Street 2";
    public static final String PROPERTY_OUTLOOK_OTHERSTREET3 = "Other Street 3";
    public static final String PROPERTY_OUTLOOK_OTHERCITY = "Other City";
    public static final String PROPERTY_OUTLOOK_OTHERSTATE = "Other State";
    public static final String PROPERTY_OUTLOOK_OTHERPOSTALCODE = "Other PostalCode";
    public static final String PROPERTY_OUTLOOK_OTHERCOUNTRYREGION = "Other Country";
    
    /**
     * The phone and fax names follow. Their OUTLOOK_ indices run 30 to 42 in this same order, and
     * every language array lists the matching labels in that order too.
     */
    public static final String PROPERTY_OUTLOOK_BUSINESSFAX = "Business Fax";
    public static final String PROPERTY_OUTLOOK_BUSINESSPHONE = "Business Phone";
    public static final String PROPERTY_OUTLOOK_BUSINESSPHONE2 = "Business Phone 2";
    public static final String PROPERTY_OUTLOOK_CARPHONE = "Car Phone";
    public static final String PROPERTY_OUTLOOK_COMPANYMAINPHONE = "Company Main Phone";
    public static final String PROPERTY_OUTLOOK_HOMEFAX = "Home Fax";
    public static final String PROPERTY_OUTLOOK_HOMEPHONE = "Home Phone";
    public static final String PROPERTY_OUTLOOK_HOMEPHONE2 = "Home Phone 2";
    public static final String PROPERTY_OUTLOOK_MOBILEPHONE = "Mobile Phone";
    public static final String PROPERTY_OUTLOOK_OTHERFAX = "Other Fax";
    public static final String PROPERTY_OUTLOOK_OTHERPHONE = "Other Phone";
    public static final String PROPERTY_OUTLOOK_PRIMARYPHONE = "Primary Phone";
    public static final String PROPERTY_OUTLOOK_PAGER = "Pager";
    /**
     * Anniversary and birthday are neighbours at indices 43 and 44. In the French array both
     * labels begin with "Anniversaire", so code that matches these labels must compare whole
     * strings, not prefixes.
     */
    public static final String PROPERTY_OUTLOOK_ANNIVERSARY = "Anniversary";
    public static final String PROPERTY_OUTLOOK_BIRTHDAY = "Birthday";
    public static final String PROPERTY_OUTLOOK_EMAILADDRESS = "E-mail Address";
    public static final String PROPERTY_OUTLOOK_EMAIL2ADDRESS = "E-mail 2 Address";
    public static final String PROPERTY_OUTLOOK_EMAIL3ADDRESS = "E-mail 3 Address";
    
    public static final String PROPERTY_OUTLOOK_NOTES = "Notes";
    public static final String PROPERTY_OUTLOOK_WEBPAGE = "Web Page";
    
    /**
     * These are the positions 0 to 49 in outlookProperties and in every language array of
     * nativeOutlookProperties. They run without gaps, which is why the arrays have length 50. To
     * insert a field, shift the later constants, enlarge the arrays, and add a label at the same
     * position in the English array and in all nine translated arrays. Otherwise every label after
     * the insert point pairs with the wrong field.
     */
    public static final int OUTLOOK_CATEGORIES = 0;

    public static final int OUTLOOK_TITLE = 1;
    public static final int OUTLOOK_FIRSTNAME = 2;
    public static final int OUTLOOK_MIDDLENAME = 3;
    public static final int OUTLOOK_LASTNAME = 4;
    public static final int OUTLOOK_SUFFIX = 5;
    public static final int OUTLOOK_COMPANY = 6;
    public static final int OUTLOOK_DEPARTMENT = 7 ;
    public static final int OUTLOOK_JOBTITLE = 8;
    public static final int OUTLOOK_BUSINESSSTREET = 9 ;
    public static final int OUTLOOK_BUSINESSSTREET2 = 10 ;
    public static final int OUTLOOK_BUSINESSSTREET3 = 11 ;
    public static final int OUTLOOK_BUSINESSCITY = 12 ;
    public static final int OUTLOOK_BUSINESSSTATE = 13 ;
    public static final int OUTLOOK_BUSINESSPOSTALCODE = 14 ;
    public static final int OUTLOOK_BUSINESSCOUNTRYREGION = 15 ;
    /**
     * The home block from 16 to 22 has the same seven-slot shape as business (9 to 15) and other
     * (23 to 29). So the home slot for an address part is the business slot plus 7, and the other
     * slot is the business slot plus 14. For example, business city is 12, home city is 19 and
     * other city is 26.
     */
    public static final int OUTLOOK_HOMESTREET = 16 ;
    public static final int OUTLOOK_HOMESTREET2 = 17 ;
    public static final int OUTLOOK_HOMESTREET3 = 18 ;
    public static final int OUTLOOK_HOMECITY = 19 ;
    public static final int OUTLOOK_HOMESTATE = 20 ;
    public static final int OUTLOOK_HOMEPOSTALCODE = 21 ;
    public static final int OUTLOOK_HOMECOUNTRYREGION = 22 ;
    public static final int OUTLOOK_OTHERSTREET = 23 ;
    public static final int OUTLOOK_OTHERSTREET2 = 24 ;
    public static final int OUTLOOK_OTHERSTREET3 = 25 ;
    public static final int OUTLOOK_OTHERCITY = 26 ;
    public static final int OUTLOOK_OTHERSTATE = 27 ;
    public static final int OUTLOOK_OTHERPOSTALCODE = 28 ;
    public static final int OUTLOOK_OTHERCOUNTRYREGION = 29 ;
    public static final int OUTLOOK_BUSINESSFAX = 30 ;
    public static final int OUTLOOK_BUSINESSPHONE = 31 ;
    public static final int OUTLOOK_BUSINESSPHONE2 = 32 ;
    public static final int OUTLOOK_CARPHONE = 33 ;
    public static final int OUTLOOK_COMPANYMAINPHONE = 34 ;
    public static final int OUTLOOK_HOMEFAX = 35 ;
    public static final int OUTLOOK_HOMEPHONE = 36 ;
    public static final int OUTLOOK_HOMEPHONE2 = 37 ;
    public static final int OUTLOOK_MOBILEPHONE = 38 ;
    public static final int OUTLOOK_OTHERFAX = 39 ;
    public static final int OUTLOOK_OTHERPHONE = 40 ;
    public static final int OUTLOOK_PRIMARYPHONE = 41 ;
    public static final int OUTLOOK_PAGER = 42 ;
    public static final int OUTLOOK_ANNIVERSARY = 43 ;
    public static final int OUTLOOK_BIRTHDAY = 44 ;
    public static final int OUTLOOK_EMAILADDRESS = 45 ;
    public static final int OUTLOOK_EMAIL2ADDRESS = 46;
    public static final int OUTLOOK_EMAIL3ADDRESS = 47;
    
    /**
     * Notes and the web page take slots 48 and 49. Slot 49 is the highest index a length-50 array
     * can hold, so a field added after it needs larger arrays.
     */
    public static final int OUTLOOK_NOTES = 48;
    public static final int OUTLOOK_WEBPAGE = 49;
    
    /**
     * This is a second, separate numbering of 56 columns, 0 to 55, in an order that differs from
     * the OUTLOOK_ indices. For example, first name is 1 here but 2 above, and categories has no
     * column here. These values are not positions in outlookProperties or the language arrays.
     * Indexing those length-50 arrays with OUTLOOKCSV_WEBPAGE (55) would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int OUTLOOKCSV_TITLE = 0;
    public static final int OUTLOOKCSV_FIRST_NAME = 1;
    public static final int OUTLOOKCSV_MIDDLE_NAME = 2;
    public static final int OUTLOOKCSV_LAST_NAME = 3;
    public static final int OUTLOOKCSV_SUFFIX = 4;
    /**
     * Several columns in this numbering have no counterpart among the OUTLOOK_ indices, so no
     * language array holds a label for them. These are GIVEN_NAME_YOMI and FAMILY_NAME_YOMI,
     * office location, the assistant's, callback, ISDN, radio, TTY/TDD and telex phones, the
     * e-mail type columns, and spouse.
     */
    public static final int OUTLOOKCSV_GIVEN_NAME_YOMI = 5;
    public static final int OUTLOOKCSV_FAMILY_NAME_YOMI = 6;
    /**
     * Home street has a single column here (7), while the OUTLOOK_ numbering has three home street
     * slots (16 to 18). The same holds for business and other streets.
     */
    public static final int OUTLOOKCSV_HOME_STREET = 7;
    public static final int OUTLOOKCSV_HOME_CITY = 8;
    public static final int OUTLOOKCSV_HOME_STATE = 9;
    public static final int OUTLOOKCSV_HOME_POSTALCODE = 10;
    public static final int OUTLOOKCSV_HOME_COUNTRY = 11;
    public static final int OUTLOOKCSV_COMPANY = 12;
    public static final int OUTLOOKCSV_DEPARTMENT = 13;
    public static final int OUTLOOKCSV_JOBTITLE = 14;
    public static final int OUTLOOKCSV_OFFICE_LOCATION = 15;
    public static final int OUTLOOKCSV_BUSINESS_STREET = 16;
    public static final int OUTLOOKCSV_BUSINESS_CITY = 17;
    public static final int OUTLOOKCSV_BUSINESS_STATE = 18;
    public static final int OUTLOOKCSV_BUSINESS_POSTALCODE = 19;
    public static final int OUTLOOKCSV_BUSINESS_COUNTRY = 20;
    public static final int OUTLOOKCSV_OTHER_STREET = 21;
    public static final int OUTLOOKCSV_OTHER_CITY = 22;
    public static final int OUTLOOKCSV_OTHER_STATE = 23;
    public static final int OUTLOOKCSV_OTHER_POSTALCODE = 24;
    public static final int OUTLOOKCSV_OTHER_COUNTRY = 25;
    public static final int OUTLOOKCSV_ASSISTANTS_PHONE = 26;
    public static final int OUTLOOKCSV_BUSINESS_FAX = 27;
    public static final int OUTLOOKCSV_BUSINESS_PHONE = 28;
    public static final int OUTLOOKCSV_BUSINESS_PHONE2 = 29;
    public static final int OUTLOOKCSV_CALLBACK = 30;
    public static final int OUTLOOKCSV_CARPHONE = 31;
    public static final int OUTLOOKCSV_COMPANY_MAINPHONE = 32;
    public static final int OUTLOOKCSV_HOMEFAX = 33;
    public static final int OUTLOOKCSV_HOMEPHONE = 34;
    public static final int OUTLOOKCSV_HOMEPHONE2 = 35;
    public static final int OUTLOOKCSV_ISDN = 36;
    public static final int OUTLOOKCSV_MOBILEPHONE = 37;
    public static final int OUTLOOKCSV_OTHERFAX = 38;
    public static final int OUTLOOKCSV_OTHERPHONE = 39;
    public static final int OUTLOOKCSV_PAGER = 40;
    public static final int OUTLOOKCSV_PRIMARYPHONE = 41;
    public static final int OUTLOOKCSV_RADIOPHONE = 42;
    public static final int OUTLOOKCSV_TTYTDD_Phone = 43;
    public static final int OUTLOOKCSV_TELEX = 44;
    /**
     * The same field carries different numbers in the two schemes. OUTLOOK_ANNIVERSARY is 43 but
     * OUTLOOKCSV_ANNIVERSARY is 45, and birthday is 44 versus 46. The gap between the two numbers
     * also varies from field to field, so converting between the schemes needs a lookup per field,
     * not a fixed offset.
     */
    public static final int OUTLOOKCSV_ANNIVERSARY = 45;
    public static final int OUTLOOKCSV_BIRTHDAY = 46;
    public static final int OUTLOOKCSV_EMAILADDRESS = 47;
    /**
     * Each e-mail address column is followed by its type column. So the address columns are 47, 49
     * and 51, not consecutive as OUTLOOK_ 45 to 47 are.
     */
    public static final int OUTLOOKCSV_EMAILTYPE = 48;
    public static final int OUTLOOKCSV_EMAIL2ADDRESS = 49;
    public static final int OUTLOOKCSV_EMAIL2TYPE = 50;
    public static final int OUTLOOKCSV_EMAIL3ADDRESS = 51;
    public static final int OUTLOOKCSV_EMAIL3TYPE = 52;
    public static final int OUTLOOKCSV_NOTES = 53;
    public static final int OUTLOOKCSV_SPOUSE = 54;
    public static final int OUTLOOKCSV_WEBPAGE = 55;
    
	/**
	 * Maps a language tag to that language's header labels. The values are stored as Object, so
	 * callers must cast a value to String[] before indexing it with an OUTLOOK_ constant. HashMap
	 * matches keys exactly, and the ten keys are "zh-Hans", "zh-Hant", "ja", "fr", "de", "en",
	 * "it", "pt", "es" and "ru". A tag such as "de-DE" therefore gets null. The field is public
	 * and not final, so any holder of the instance can replace it or change its entries.
	 */
	public Map <String, Object> nativeOutlookProperties;
	
	public int [] outlookPropertyID = new int [50];
	/**
	 * English labels, indexed by the OUTLOOK_ constants and sized 50 to cover indices 0 through 49
	 * exactly. The same array object is stored in the map under "en", so a later write to one of
	 * its elements is also seen through the map.
	 */
	public String [] outlookProperties = new String [50];
	
	/**
	 * Works in a fixed order: first it fills the English array, then it creates the map and
	 * registers the nine translated arrays plus the English one. It takes no arguments and reads
	 * nothing from outside. Each call allocates new arrays and a new map, so two instances share
	 * no mutable state.
	 */
	public OutlookPropertyObject()
	{
        
        // Each assignment pairs an index constant with the name constant of the same suffix. A
        // slot left out would stay null, and the "en" entry would then hand that null to callers
        // as a header label.
        outlookProperties[OUTLOOK_CATEGORIES] = PROPERTY_OUTLOOK_CATEGORIES;
        
        outlookProperties[OUTLOOK_TITLE] = PROPERTY_OUTLOOK_TITLE;
        outlookProperties[OUTLOOK_FIRSTNAME] = PROPERTY_OUTLOOK_FIRSTNAME;
        outlookProperties[OUTLOOK_MIDDLENAME] = PROPERTY_OUTLOOK_MIDDLENAME;
        outlookProperties[OUTLOOK_LASTNAME] = PROPERTY_OUTLOOK_LASTNAME;
        outlookProperties[OUTLOOK_SUFFIX] = PROPERTY_OUTLOOK_SUFFIX;
        outlookProperties[OUTLOOK_COMPANY] = PROPERTY_OUTLOOK_COMPANY;
        outlookProperties[OUTLOOK_DEPARTMENT] = PROPERTY_OUTLOOK_DEPARTMENT;
        outlookProperties[OUTLOOK_JOBTITLE] = PROPERTY_OUTLOOK_JOBTITLE;
        outlookProperties[OUTLOOK_BUSINESSSTREET] = PROPERTY_OUTLOOK_BUSINESSSTREET;
        outlookProperties[OUTLOOK_BUSINESSSTREET2] = PROPERTY_OUTLOOK_BUSINESSSTREET2;
        outlookProperties[OUTLOOK_BUSINESSSTREET3] = PROPERTY_OUTLOOK_BUSINESSSTREET3;
        outlookProperties[OUTLOOK_BUSINESSCITY] = PROPERTY_OUTLOOK_BUSINESSCITY;
        outlookProperties[OUTLOOK_BUSINESSSTATE] = PROPERTY_OUTLOOK_BUSINESSSTATE;
        outlookProperties[OUTLOOK_BUSINESSPOSTALCODE] = PROPERTY_OUTLOOK_BUSINESSPOSTALCODE;
        outlookProperties[OUTLOOK_BUSINESSCOUNTRYREGION] = PROPERTY_OUTLOOK_BUSINESSCOUNTRYREGION;
        outlookProperties[OUTLOOK_HOMESTREET] = PROPERTY_OUTLOOK_HOMESTREET;
        outlookProperties[OUTLOOK_HOMESTREET2] = PROPERTY_OUTLOOK_HOMESTREET2;
        outlookProperties[OUTLOOK_HOMESTREET3] = PROPERTY_OUTLOOK_HOMESTREET3;
        outlookProperties[OUTLOOK_HOMECITY] = PROPERTY_OUTLOOK_HOMECITY;
        outlookProperties[OUTLOOK_HOMESTATE] = PROPERTY_OUTLOOK_HOMESTATE;
        outlookProperties[OUTLOOK_HOMEPOSTALCODE] = PROPERTY_OUTLOOK_HOMEPOSTALCODE;
        outlookProperties[OUTLOOK_HOMECOUNTRYREGION] = PROPERTY_OUTLOOK_HOMECOUNTRYREGION;
        outlookProperties[OUTLOOK_OTHERSTREET] = PROPERTY_OUTLOOK_OTHERSTREET;
        outlookProperties[OUTLOOK_OTHERSTREET2] = PROPERTY_OUTLOOK_OTHERSTREET2;
        outlookProperties[OUTLOOK_OTHERSTREET3] = PROPERTY_OUTLOOK_OTHERSTREET3;
        outlookProperties[OUTLOOK_OTHERCITY] = PROPERTY_OUTLOOK_OTHERCITY;
        outlookProperties[OUTLOOK_OTHERSTATE] = PROPERTY_OUTLOOK_OTHERSTATE;
        outlookProperties[OUTLOOK_OTHERPOSTALCODE] = PROPERTY_OUTLOOK_OTHERPOSTALCODE;
        outlookProperties[OUTLOOK_OTHERCOUNTRYREGION] = PROPERTY_OUTLOOK_OTHERCOUNTRYREGION;
        outlookProperties[OUTLOOK_BUSINESSFAX] = PROPERTY_OUTLOOK_BUSINESSFAX;
        outlookProperties[OUTLOOK_BUSINESSPHONE] = PROPERTY_OUTLOOK_BUSINESSPHONE;
        outlookProperties[OUTLOOK_BUSINESSPHONE2] = PROPERTY_OUTLOOK_BUSINESSPHONE2;
        outlookProperties[OUTLOOK_CARPHONE] = PROPERTY_OUTLOOK_CARPHONE;
        outlookProperties[OUTLOOK_COMPANYMAINPHONE] = PROPERTY_OUTLOOK_COMPANYMAINPHONE;
        outlookProperties[OUTLOOK_HOMEFAX] = PROPERTY_OUTLOOK_HOMEFAX;
        outlookProperties[OUTLOOK_HOMEPHONE] = PROPERTY_OUTLOOK_HOMEPHONE;
        outlookProperties[OUTLOOK_HOMEPHONE2] = PROPERTY_OUTLOOK_HOMEPHONE2;
        outlookProperties[OUTLOOK_MOBILEPHONE] = PROPERTY_OUTLOOK_MOBILEPHONE;
        outlookProperties[OUTLOOK_OTHERFAX] = PROPERTY_OUTLOOK_OTHERFAX;
        outlookProperties[OUTLOOK_OTHERPHONE] = PROPERTY_OUTLOOK_OTHERPHONE;
        outlookProperties[OUTLOOK_PRIMARYPHONE] = PROPERTY_OUTLOOK_PRIMARYPHONE;
        outlookProperties[OUTLOOK_PAGER] = PROPERTY_OUTLOOK_PAGER;
        outlookProperties[OUTLOOK_ANNIVERSARY] = PROPERTY_OUTLOOK_ANNIVERSARY;
        outlookProperties[OUTLOOK_BIRTHDAY] = PROPERTY_OUTLOOK_BIRTHDAY;
        outlookProperties[OUTLOOK_EMAILADDRESS] = PROPERTY_OUTLOOK_EMAILADDRESS;
        outlookProperties[OUTLOOK_EMAIL2ADDRESS] = PROPERTY_OUTLOOK_EMAIL2ADDRESS;
        outlookProperties[OUTLOOK_EMAIL3ADDRESS] = PROPERTY_OUTLOOK_EMAIL3ADDRESS;
        
        // After these two lines every slot from 0 through 49 holds a name, because the assignments
        // above cover each OUTLOOK_ index exactly once.
        outlookProperties[OUTLOOK_NOTES] = PROPERTY_OUTLOOK_NOTES;
        outlookProperties[OUTLOOK_WEBPAGE] = PROPERTY_OUTLOOK_WEBPAGE;
        
        // The map is created only here, so nativeOutlookProperties is null until construction
        // reaches this line.
        nativeOutlookProperties = new HashMap<String, Object>();

        // Simplified Chinese labels, one per field and 50 in all, listed in OUTLOOK_ index order.
        // Entry 0 is the categories label and entry 49 the web page label, matching
        // OUTLOOK_CATEGORIES and OUTLOOK_WEBPAGE. The entries carry no keys, so their meaning
        // rests entirely on this order; swapping two lines silently swaps the headers of two
        // fields.
        String [] zh = {
                "类别",
                "英文称谓",
                "名",
                "中间名",
                "姓",
                "中文称谓",
                "单位",
                "部门",
                "职务",
                "商务地址 街道",
                "商务地址 街道 2",
                "商务地址 街道 3",
                "商务地址 市/县",
                "商务地址 省/市/自治区",
                "商务地址 邮政编码",
                "商务地址 国家/地区",
                "住宅地址 街道",
                "住宅地址 街道 2",
                "住宅地址 街道 3",
                "住宅地址 市/县",
                "住宅地址 省/市/自治区",
                "住宅地址 邮政编码",
                "住宅地址 国家/地区",
                "其他地址 街道",
                "其他地址 街道 2",
                "其他地址 街道 3",
                "其他地址 市/县",
                "其他地址 省/市/自治区",
                "其他地址 邮政编码",
                "其他地址 国家地区",
                "商务传真",
                "商务电话",
                "商务电话 2",
                "车载电话",
                "单位主要电话",
                "住宅传真",
                "住宅电话",
                "住宅电话 2",
                "移动电话",
                "其他传真",
                "其他电话",
                "主要电话",
                "寻呼机",
                "纪念日",
                "生日",
                "电子邮件地址",
                "电子邮件 2 地址",
                "电子邮件 3 地址",
                "附注",
                "网页"};
        
        // Keyed with the script subtag "zh-Hans", not a bare "zh". A caller holding only "zh" or a
        // region form like "zh-CN" finds no entry.
        nativeOutlookProperties.put("zh-Hans", zh);
        
        // Traditional Chinese labels in the same 50-slot order. For example, slot 2
        // (OUTLOOK_FIRSTNAME) is "名字" and slot 4 (OUTLOOK_LASTNAME) is "姓氏".
        String [] zh_tw = {
                "類別",
                "頭銜",
                "名字",
                "中間名",
                "姓氏",
                "稱謂",
                "公司",
                "部門",
                "職稱",
                "商務 街",
                "商務 街 2",
                "商務 街 3",
                "商務 市/鎮",
                "商務 縣/市",
                "商務 郵遞區號",
                "商務 國家/地區",
                "住家 街",
                "住家 街 2",
                "住家 街 3",                
                "住家 市/鎮",
                "住家 縣/市",                    
                "住家 郵遞區號",
                "住家 國家/地區",
                "其他 街",
                "其他 街 2",
                "其他 街 3",                    
                "其他 市/鎮",
                "其他 縣/市",
                "其他 郵遞區號",
                "其他 國家/地區",
                "商務傳真",
                "商務電話",
                "商務電話 2",
                "汽車電話",
                "公司代表線",
                "住家傳真",
                "住家電話",
                "住家電話 2",
                "行動電話",
                "其他傳真",
                "其他電話",
                "代表電話",
                "呼叫器",                    
                "紀念日",
                "生日",
                "電子郵件地址",
                "電子郵件 2 地址",
                "電子郵件 3 地址",
                "記事",
                "網頁"
                };
        
        // Stored under "zh-Hant", the second script-tagged key. Only this subtag tells the
        // traditional array apart from the simplified one registered just before.
        nativeOutlookProperties.put("zh-Hant", zh_tw);

        // Japanese labels in the same order. Address labels put the address kind in a trailing
        // parenthesis, so slot 9 (OUTLOOK_BUSINESSSTREET) is "番地 (会社)" and slot 16
        // (OUTLOOK_HOMESTREET) is "番地 (自宅)".
        String [] ja = {
                "分類",
                "肩書き",
                "名",
                "ミドル ネーム",
                "姓",
                "敬称",
                "会社名",
                "部署",
                "役職",
                "番地 (会社)",
                "住所 2 (会社)",
                "住所 3 (会社)",
                "市町村 (会社)",
                "都道府県 (会社)",
                "郵便番号 (会社)",
                "国/地域 (会社)",
                "番地 (自宅)",
                "住所 2 (自宅)",
                "住所 3 (自宅)",
                "市町村 (自宅)",
                "都道府県 (自宅)",
                "郵便番号 (自宅)",
                "国/地域 (自宅)",
                "番地 (その他)",
                "住所 2 (その他)",
                "住所 3 (その他)",
                "市町村 (その他)",
                "都道府県 (その他)",
                "郵便番号 (その他)",
                "国/地域 (その他)",
                "会社 FAX",
                "会社電話",
                "会社電話 2",
                "自動車電話",
                "会社代表電話",
                "自宅 FAX",
                "自宅電話",
                "自宅電話 2",
                "携帯電話",
                "その他の FAX",
                "その他の電話",
                "通常の電話",
                "ポケットベル",
                "記念日",
                "誕生日",
                "電子メール アドレス",
                "電子メール 2 アドレス",
                "電子メール 3 アドレス",
                "メモ",
                "Web ページ"};
        
        // Keyed by the bare language code "ja", like every entry registered after it.
        nativeOutlookProperties.put("ja", ja);

        // French labels in the same order. For example, slot 45 (OUTLOOK_EMAILADDRESS) is "Adresse
        // de messagerie", and slots 46 and 47 add " 2" and " 3" to it.
        String [] fr = {
                "Catégories",
                "Titre",
                "Prénom",
                "Deuxième prénom",
                "Nom",
                "Suffixe",
                "Société",
                "Service",
                "Titre Du Travail",
                "Rue (bureau)",
                "Rue (bureau) 2",
                "Rue (bureau) 3",
                "Ville (bureau)",
                "Dép/Région (bureau)",
                "Code postal (bureau)",
                "Pays (bureau)",
                "Rue (domicile)",
                "Rue (domicile) 2",
                "Rue (domicile) 3",
                "Ville (domicile)",
                "Dép/Région (domicile)",
                "Code postal (domicile)",
                "Pays (domicile)",
                "Rue (autre)",
                "Rue (autre) 2",
                "Rue (autre) 3",
                "Ville (autre)",
                "Dép/Région (autre)",
                "Code postal (autre)",
                "Pays (autre)",
                "Télécopie (bureau)",
                "Téléphone (bureau)",
                "Téléphone 2 (bureau)",
                "Tél. Voiture",
                "Téléphone société",
                "Télécopie (domicile)",
                "Téléphone (domicile)",
                "Téléphone 2 (domicile)",
                "Téléphone mobile",
                "Télécopie (autre)",
                "Téléphone (autre)",
                "Téléphone principal",
                "Récepteur de radiomessagerie",
                "Anniversaire de mariage ou fête",
                "Anniversaire",
                "Adresse de messagerie",
                "Adresse de messagerie 2",
                "Adresse de messagerie 3",
                "Notes",
                "Page Web" };
        
        // A caller holding "fr-FR" or "fr-CA" has to drop the region before looking up this entry,
        // since the key is only "fr".
        nativeOutlookProperties.put("fr", fr);

        // German labels in the same order. Slot 2 is "Vorname" and slot 45 is "E-Mail-Adresse",
        // but slots 46 and 47 follow a different pattern: "E-Mail 2: Adresse" and "E-Mail 3:
        // Adresse". So the three address labels cannot be built from one another by appending a
        // number.
        String [] de = {
                "Kategorien",
                "Anrede",
                "Vorname",
                "Weitere Vornamen",
                "Nachname",
                "Suffix",
                "Firma",
                "Abteilung",
                "Position",
                "Straße geschäftlich",
                "Straße geschäftlich 2",
                "Straße geschäftlich 3",
                "Ort geschäftlich",
                "Region geschäftlich",
                "Postleitzahl geschäftlich",
                "Land geschäftlich",
                "Straße privat",
                "Straße privat 2",
                "Straße privat 3",
                "Ort privat",
                "Region privat",
                "Postleitzahl privat",
                "Land privat",
                "Weitere Straße",
                "Weitere Straße 2",
                "Weitere Straße 3",
                "Weitere Ort",
                "Weitere Region",
                "Weitere Postleitzahl",
                "Weitere Land",
                "Fax geschäftlich",
                "Telefon geschäftlich",
                "Telefon geschäftlich 2",
                "Autotelefon",
                "Telefon Firma",
                "Fax privat",
                "Telefon privat",
                "Telefon privat 2",
                "Mobiltelefon",
                "Weiteres Fax",
                "Weiteres Telefon",
                "Haupttelefon",
                "Pager",
                "Jahrestag",
                "Geburtstag",
                "E-Mail-Adresse",
                "E-Mail 2: Adresse",
                "E-Mail 3: Adresse",
                "Notizen",
                "Webseite"};
        
        nativeOutlookProperties.put("de", de);

        // Registers the English array by reference rather than as a separate literal list. The
        // "en" entry therefore shows the PROPERTY_OUTLOOK_ names as the assignments at the top of
        // the constructor placed them.
        nativeOutlookProperties.put("en", outlookProperties);

        // Italian labels in the same order, stored under "it" even though the variable is named
        // it_IT. Slot 48 (OUTLOOK_NOTES) is "Notes" here, as it is in French and English, so one
        // label string can appear under several language keys.
        String [] it_IT = {
                "Categorie",
                "Titolo",
                "Nome",
                "Secondo nome",
                "Cognome",
                "Titolo straniero",
                "Società",
                "Reparto",
                "Posizione",
                "Via (uff.)",
                "Via (uff.) 2",
                "Via (uff.) 3",
                "Città (uff.)",
                "Provincia (uff.)",
                "CAP (uff.)",
                "Paese (uff.)",
                "Via (ab.)",
                "Via (ab.) 2",
                "Via (ab.) 3",
                "Città (ab.)",
                "Provincia (ab.)",
                "CAP (ab.)",
                "Paese (ab.)",
                "Altravia",
                "Altravia 2",
                "Altravia 3",
                "Altracittà",
                "Altraprovincia",
                "AltroCAP",
                "Altropaese",
                "Fax (uff.)",
                "Ufficio",
                "Ufficio 2",
                "Telefonoauto",
                "Telefono principale società",
                "Fax (ab.)",
                "Abitazione",
                "Abitazione 2",
                "Cellulare",
                "Altro fax",
                "Altro telefono",
                "Telefono principale",
                "Cercapersone",
                "Anniversario",
                "Compleanno",
                "Indirizzo posta elettronica",
                "Indirizzo posta elettronica 2",
                "Indirizzo posta elettronica 3",
                "Notes",
                "Pagina Web"};
        
        nativeOutlookProperties.put("it", it_IT);

        // Portuguese labels in the same order. Address labels name the part first and the address
        // kind after it, for example slot 12 (OUTLOOK_BUSINESSCITY) is "Cidade do endereço
        // comercial".
        String [] pt_BR = {
                "Categorias",
                "Tratamento",
                "Nome",
                "Segundo nome",
                "Sobrenome",
                "Sufixo",
                "Empresa",
                "Departamento",
                "Cargo",
                "Rua do endereço comercial",
                "Rua do endereço comercial 2",
                "Rua do endereço comercial 3",
                "Cidade do endereço comercial",
                "Estado do endereço comercial",
                "CEP do endereço comercial",
                "País do endereço comercial",
                "Rua do endereço residencial",
                "Rua do endereço residencial 2",
                "Rua do endereço residencial 3",
                "Cidade do endereço residencial",
                "Estado do endereço residencial",
                "CEP do endereço residencial",
                "País do endereço residencial",
                "Rua do outro endereço",
                "Rua do outro endereço 2",
                "Rua do outro endereço 3",
                "Cidade do outro endereço",
                "Estado do outro endereço",
                "CEP do outro endereço",
                "País do outro endereço",
                "Fax comercial",
                "Telefone comercial",
                "Telefone comercial 2",
                "Telefone do carro",
                "Telefone principal da empresa",
                "Fax residencial",
                "Telefone residencial",
                "Telefone residencial 2",
                "Telefone celular",
                "Outro fax",
                "Outro telefone",
                "Telefone principal",
                "Pager",
                "Aniversário",
                "Data de nascimento",
                "Email",
                "Email 2",
                "Email 3",
                "Notas",
                "Página da Web"};

        // Stored under the bare "pt" even though the variable is pt_BR, so a lookup with "pt-BR"
        // returns null.
        nativeOutlookProperties.put("pt", pt_BR);
        
        // Spanish labels in the same order. Slot 2 (OUTLOOK_FIRSTNAME) is "Nombre" and slot 4
        // (OUTLOOK_LASTNAME) is "Apellidos".
        String [] es = {
                "Categorías",
                "Tratamiento",
                "Nombre",
                "Segundo nombre",
                "Apellidos",
                "Posnombre",
                "Organización",
                "Departamento",
                "Puesto",
                "Calle del trabajo",
                "Calle del trabajo 2",
                "Calle del trabajo 3",
                "Ciudad de trabajo",
                "Provincia o estado de trabajo",
                "Código postal del trabajo",
                "País de trabajo",
                "Calle del domicilio",
                "Calle del domicilio 2",
                "Calle del domicilio 3",
                "Ciudad de residencia",
                "Provincia o estado de residencia",
                "Código postal del domicilio",
                "País de residencia",
                "Otra calle",
                "Otra calle 2",
                "Otra calle 3",
                "Otra ciudad",
                "Otra provincia o estado",
                "Otro código postal",
                "Otro país",
                "Fax del trabajo",
                "Teléfono del trabajo",
                "Teléfono del trabajo 2",
                "Teléfono del automóvil",
                "CTNExtensión",
                "Fax particular",
                "Teléfono particular",
                "Teléfono particular 2",
                "Teléfono móvil",
                "OtroFax",
                "Otro número de teléfono",
                "Teléfono principal",
                "Pager",
                "Aniversario",
                "Cumpleaños",
                "Correo electrónico",
                "Correo electrónico 2",
                "Correo electrónico 3",
                "Notas",
                "Página Web" };
        
        nativeOutlookProperties.put("es", es);

        // Russian labels in the same order and count. Slot 0 (OUTLOOK_CATEGORIES) is "Категории"
        // and slot 49 (OUTLOOK_WEBPAGE) is "Веб страница".
        String [] ru = {
                "Категории",
                "Обращение",
                "Имя",
                "отчество",
                "Фамилия",
                "Суффикс",
                "Организация",
                "Отдел",
                "Должность",
                "Улица рабадрес",
                "Улица 2 рабадрес",
                "Улица 3 рабадрес",
                "Город рабадрес",
                "Область рабадрес",
                "Индекс рабадрес",
                "Страна или регион рабадрес",
                "Улица домадрес",
                "Улица 2 домадрес",
                "Улица 3 домадрес",
                "Город домадрес",
                "Область домадрес",
                "Потовыйкоддом",
                "Страна или регион домадрес",
                "Улица другой адрес",
                "Улица 2 другой адрес",
                "Улица 3 другой адрес",
                "Город другой адрес",
                "Область другой адрес",
                "Индекс другой адрес",
                "Страна или регион другой адрес",
                "Рабоий факс",
                "Рабоий телефон",
                "Телефон раб 2",
                "Телефон в машине",
                "Основной телефон организации",
                "Домашний факс",
                "Домашний телефон",
                "Телефон дом 2",
                "Телефон переносной",
                "Другой факс",
                "Другой телефон",
                "Основной телефон",
                "пейджер",
                "Годовщина",
                "День рождения",
                "Адресэлпоты",
                "Адрес2элпоты",
                "Адрес3элпоты",
                "Заметки",
                "Веб страница" };
        
        // This is the last registration. Once it runs the map holds ten entries and construction
        // is complete; before this line a lookup of "ru" would return null.
        nativeOutlookProperties.put("ru", ru);

	}
	
}
