/*
 * Translates contact-spreadsheet column headers and field labels between several languages and a
 * shared numeric property ID, in both directions. The constructor fills three parallel tables: an
 * index-to-ID array, per-language lists of property names (57 entries each), and per-language
 * lists of labels (29 entries each), plus a map of words that end a custom phone header.
 * nativeProperty2NameID parses a header into an ID, a trailing sequence number and, for custom
 * phones, a custom prefix. propertyNameID2Native turns an ID back into a header. The label methods
 * swap a label between a language and English by list position. Each method writes its result into
 * an instance field, which the matching getter then returns.
 */
package com.quasavo.excelcontacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance builds its own copy of every table and also holds mutable result fields. Read a
 * result through its getter right after the call that set it, because the next call on the same
 * instance overwrites it.
 */
public class NativePropertyObject {
    /**
     * Only list position carries meaning in these tables. Each add must stay in the same slot in
     * every language, or the index-to-ID mapping and the label translation will pair the wrong
     * entries.
     */
    public NativePropertyObject () {
        // Slot i of propertyNameIDs is the ID for entry i of each language's property list.
        // Lookups go from list index to ID in nativeProperty2NameID, and from ID back to the first
        // matching index in propertyNameID2Native.
        propertyNameIDs[0] = 0;
        propertyNameIDs[1] = 1;
        propertyNameIDs[2] = 2;
        propertyNameIDs[3] = 3;
        propertyNameIDs[4] = 4;
        // Slots 5 and 6 hold swapped IDs. For example, English entry 5, "LastnamePhonetic",
        // resolves to ID 6, and ID 6 maps back to slot 5.
        propertyNameIDs[5] = 6;
        propertyNameIDs[6] = 5;
        propertyNameIDs[7] = 7;
        propertyNameIDs[8] = 8;
        propertyNameIDs[9] = 9;
        // Slots 10 to 12 hold IDs 12, 11 and 10 in reverse order. So "Jobtitle" (slot 10) becomes
        // ID 12 and "Company" (slot 12) becomes ID 10.
        propertyNameIDs[10] = 12;
        propertyNameIDs[11] = 11;
        propertyNameIDs[12] = 10;
        // Slots 13 and 14, Birthday and Note in the English list, take IDs 56 and 57, well above
        // the neighbouring slots.
        propertyNameIDs[13] = 56;
        propertyNameIDs[14] = 57;
        // The eight all-values slots 15 to 22 use IDs 13 to 20 in a permuted order. Position and
        // ID must be read together here, not assumed equal.
        propertyNameIDs[15] = 14; // Emails
        propertyNameIDs[16] = 15; // Addresses
        propertyNameIDs[17] = 13; // Phones
        propertyNameIDs[18] = 16; // IMs
        propertyNameIDs[19] = 17; // URLs
        propertyNameIDs[20] = 19; // RelatedNames
        propertyNameIDs[21] = 18; // AssociatedDates
        propertyNameIDs[22] = 20; // SocialProfiles
        // Image and Modified, at slots 23 and 24, take the two highest IDs, 58 and 59.
        propertyNameIDs[23] = 58;
        propertyNameIDs[24] = 59;
        propertyNameIDs[25] = 21;
        propertyNameIDs[26] = 22;
        propertyNameIDs[27] = 23;
        propertyNameIDs[28] = 24;
        propertyNameIDs[29] = 25;
        propertyNameIDs[30] = 26;
        propertyNameIDs[31] = 27;
        propertyNameIDs[32] = 28;
        // Slots 33 and 36 both hold 30. Reverse lookup stops at the first slot holding an ID, so
        // ID 30 always maps back to slot 33.
        propertyNameIDs[33] = 30;
        propertyNameIDs[34] = 31;
        propertyNameIDs[35] = 32;
        propertyNameIDs[36] = 30;
        // The home-address slots 37 to 41 take IDs 41 to 45, and the work-address slots 42 to 46
        // take IDs 36 to 40. The two blocks trade ID ranges.
        propertyNameIDs[37] = 41;
        propertyNameIDs[38] = 42;
        propertyNameIDs[39] = 43;
        propertyNameIDs[40] = 44;
        propertyNameIDs[41] = 45;
        propertyNameIDs[42] = 36;
        propertyNameIDs[43] = 37;
        propertyNameIDs[44] = 38;
        propertyNameIDs[45] = 39;
        propertyNameIDs[46] = 40;
        propertyNameIDs[47] = 46;
        propertyNameIDs[48] = 47;
        propertyNameIDs[49] = 48;
        propertyNameIDs[50] = 49;
        propertyNameIDs[51] = 50;
        // Slots 52 and 53 take IDs 52 and 51, a swap. Slots 54 to 56 then continue with 53 to 55.
        propertyNameIDs[52] = 52;
        propertyNameIDs[53] = 51;
        propertyNameIDs[54] = 53;
        propertyNameIDs[55] = 54;
        propertyNameIDs[56] = 55;
        // Slot 57 lies past the end of every language list, which all hold 57 entries (0 to 56).
        // ID 29 therefore never yields a listed name. propertyNameID2Native sends it down the
        // custom-phone path, and isCustomProperty assigns the same 29.
        propertyNameIDs[57] = 29;

        // Keys are language tags such as "en" or "zh-Hans", and values are ArrayList<String>
        // stored as Object. The lookup methods cast each value back, so any value put here must be
        // such a list.
        nativeProperties = new HashMap<String, Object>();
        // English
        ArrayList<String> propertiesEn = new ArrayList<String>();
        // The English list is the reference order for every other language. Entry n of every list
        // gets the ID in propertyNameIDs[n].
        propertiesEn.add("Groupname"); // 0
        propertiesEn.add("Firstname");
        propertiesEn.add("Middlename");
        propertiesEn.add("Lastname");
        propertiesEn.add("FirstnamePhonetic"); // 4
        propertiesEn.add("LastnamePhonetic"); // 5
        propertiesEn.add("MiddlenamePhonetic"); // 6
        propertiesEn.add("Nickname"); // 7
        propertiesEn.add("Prefix"); // 8
        propertiesEn.add("Suffix"); // 9
        propertiesEn.add("Jobtitle"); // 10
        propertiesEn.add("Department"); // 11
        propertiesEn.add("Company"); // 12
        propertiesEn.add("Birthday"); // 13
        propertiesEn.add("Note"); // 14
        propertiesEn.add("Emailaddresses"); // 15
        propertiesEn.add("Addresses"); // 16
        propertiesEn.add("Phonenumbers"); // 17
        propertiesEn.add("InstantMessageIDs"); // 18
        propertiesEn.add("WebsiteURLs"); // 19
        propertiesEn.add("RelatedNames"); // 20
        propertiesEn.add("AssociatedDates"); // 21
        propertiesEn.add("SocialProfiles"); // 22
        propertiesEn.add("Image"); // 23
        propertiesEn.add("Modified"); // 24
        propertiesEn.add("Mobile"); // 25
        propertiesEn.add("iPhone"); // 26
        propertiesEn.add("WorkPhone"); // 27
        propertiesEn.add("HomePhone"); // 28
        propertiesEn.add("WorkFax"); // 29
        propertiesEn.add("HomeFax"); // 30
        propertiesEn.add("OtherPhone"); // 31
        propertiesEn.add("Pager"); // 32
        propertiesEn.add("WorkEmailAddress"); // 33
        propertiesEn.add("HomeEmailAddress"); // 34
        propertiesEn.add("OtherEmailAddress"); // 35
        propertiesEn.add("EmailAddress"); // 36
        propertiesEn.add("HomeStreet"); // 37
        propertiesEn.add("HomeCity"); // 38
        propertiesEn.add("HomeState"); // 39
        propertiesEn.add("HomeZIP"); // 40
        propertiesEn.add("HomeCountry"); // 41
        propertiesEn.add("WorkStreet"); // 42
        propertiesEn.add("WorkCity"); // 43
        propertiesEn.add("WorkState"); // 44
        propertiesEn.add("WorkZIP"); // 45
        propertiesEn.add("WorkCountry"); // 46
        propertiesEn.add("OtherStreet"); // 47
        propertiesEn.add("OtherCity"); // 48
        propertiesEn.add("OtherState"); // 49
        propertiesEn.add("OtherZIP"); // 50
        propertiesEn.add("OtherCountry"); // 51
        propertiesEn.add("WebsiteURL"); // 52
        propertiesEn.add("InstantMessageID"); // 53
        propertiesEn.add("AssociatedDate"); // 54
        propertiesEn.add("SocialProfile"); // 55
        propertiesEn.add("RelatedName"); // 56
        // "en" must be present because both property methods fall back to it when the requested
        // language has no entry in this map.
        nativeProperties.put("en", propertiesEn);
        // Japanese
        ArrayList<String> propertiesJa = new ArrayList<String>();
        // Matching later strips only ASCII space, underscore, slash, parentheses, colon and
        // period. The full-width parentheses in entries such as "敬称（前）" are kept, so a header must
        // contain them to match.
        propertiesJa.add("グループ"); // 0
        propertiesJa.add("名前"); // 1
        propertiesJa.add("ミドルネーム"); // 2
        propertiesJa.add("苗字"); // 3
        propertiesJa.add("名の読み"); // 4
        propertiesJa.add("姓の読み"); // 5
        propertiesJa.add("ミドルネームの読み"); // 6
        propertiesJa.add("ニックネーム"); // 7
        propertiesJa.add("敬称（前）"); // 8
        propertiesJa.add("敬称（後）"); // 9
        propertiesJa.add("役職"); // 10
        propertiesJa.add("部署"); // 11
        propertiesJa.add("会社"); // 12
        propertiesJa.add("誕生日"); // 13
        propertiesJa.add("メモ"); // 14
        propertiesJa.add("すべて電子メールアドレス"); // 15
        propertiesJa.add("すべての住所"); // 16
        propertiesJa.add("すべての電話番号"); // 17
        propertiesJa.add("すべてのインスタントメッセージング"); // 18
        propertiesJa.add("すべてのウェブサイト"); // 19
        propertiesJa.add("すべての関係者"); // 20
        propertiesJa.add("すべての日付"); // 21
        propertiesJa.add("すべてのプロファイル"); // 22
        propertiesJa.add("写真"); // 23
        propertiesJa.add("変更日"); // 24
        propertiesJa.add("携帯"); // 25
        // "iPhone" sits at slot 26 in every language, so an English-looking header still matches
        // inside a non-English list without falling back.
        propertiesJa.add("iPhone"); // 26
        propertiesJa.add("勤務先電話"); // 27
        propertiesJa.add("自宅電話"); // 28
        propertiesJa.add("勤務先ファクス"); // 29
        propertiesJa.add("自宅ファクス"); // 30
        propertiesJa.add("その他の電話"); // 31
        propertiesJa.add("ポケベル"); // 32
        propertiesJa.add("勤務先電子メールアドレス"); // 33
        propertiesJa.add("自宅電子メールアドレス"); // 34
        propertiesJa.add("その他電子メールアドレス"); // 35
        propertiesJa.add("電子メールアドレス"); // 36
        propertiesJa.add("番地（自宅）"); // 37
        propertiesJa.add("市町村（自宅）"); // 38
        propertiesJa.add("都道府県（自宅）"); // 39
        propertiesJa.add("郵便番号（自宅）"); // 40
        propertiesJa.add("国（自宅）"); // 41
        propertiesJa.add("番地（勤務先）"); // 42
        propertiesJa.add("市町村（勤務先）"); // 43
        propertiesJa.add("都道府県（勤務先）"); // 44
        propertiesJa.add("郵便番号（勤務先）"); // 45
        propertiesJa.add("国（勤務先）"); // 46
        propertiesJa.add("番地（その他）"); // 47
        propertiesJa.add("市町村（その他）"); // 48
        propertiesJa.add("都道府県（その他）"); // 49
        propertiesJa.add("郵便番号（その他）"); // 50
        propertiesJa.add("国（その他）"); // 51
        propertiesJa.add("ウェブサイト"); // 52
        propertiesJa.add("インスタントメッセージ"); // 53
        propertiesJa.add("日付"); // 54
        propertiesJa.add("プロフィール"); // 55
        propertiesJa.add("関係者"); // 56
        nativeProperties.put("ja", propertiesJa);
        // Traditional Chinese
        ArrayList<String> propertiesZhHant = new ArrayList<String>();
        // This list carries no index comments, but it follows the English order entry for entry:
        // 25 entries up to 修改日期, then 32 more from slot 25.
        propertiesZhHant.add("群組");
        propertiesZhHant.add("名字");
        propertiesZhHant.add("中間名");
        propertiesZhHant.add("姓氏");
        propertiesZhHant.add("名字拼音");
        propertiesZhHant.add("姓氏拼音");
        propertiesZhHant.add("中間拼音");
        propertiesZhHant.add("別名");
        propertiesZhHant.add("稱謂");
        propertiesZhHant.add("其他稱謂");
        propertiesZhHant.add("職稱");
        propertiesZhHant.add("部門");
        propertiesZhHant.add("公司");
        propertiesZhHant.add("生日");
        propertiesZhHant.add("附註");
        propertiesZhHant.add("所有電子郵件");
        propertiesZhHant.add("所有地址");
        propertiesZhHant.add("所有電話");
        propertiesZhHant.add("所有即時訊息");
        propertiesZhHant.add("所有網址");
        propertiesZhHant.add("所有相關聯絡人");
        propertiesZhHant.add("所有相關日期");
        propertiesZhHant.add("所有個人資料");
        propertiesZhHant.add("照片");
        propertiesZhHant.add("修改日期");
        // From here on, the trailing comments give the list position, which must equal the English
        // slot with the same meaning.
        propertiesZhHant.add("行動電話"); // 25
        propertiesZhHant.add("iPhone"); // 26
        propertiesZhHant.add("公司電話"); // 27
        propertiesZhHant.add("住家電話"); // 28
        propertiesZhHant.add("公司傳真"); // 29
        propertiesZhHant.add("家用傳真"); // 30
        propertiesZhHant.add("其他傳真"); // 31
        propertiesZhHant.add("傳呼機"); // 32
        propertiesZhHant.add("工作電子郵件"); // 33
        propertiesZhHant.add("住家電子郵件"); // 34
        propertiesZhHant.add("其他電子郵件"); // 35
        propertiesZhHant.add("電子郵件"); // 36
        propertiesZhHant.add("住家街名"); // 37
        propertiesZhHant.add("住家市鎮"); // 38
        propertiesZhHant.add("住家縣市"); // 39
        propertiesZhHant.add("住家郵遞區號"); // 40
        propertiesZhHant.add("住家國家或地區"); // 41
        propertiesZhHant.add("公司街名"); // 42
        propertiesZhHant.add("公司市鎮"); // 43
        propertiesZhHant.add("公司縣市"); // 44
        propertiesZhHant.add("公司郵遞區號"); // 45
        propertiesZhHant.add("公司國家或地區"); // 46
        propertiesZhHant.add("其他街名"); // 47
        propertiesZhHant.add("其他市鎮"); // 48
        propertiesZhHant.add("其他縣市"); // 49
        propertiesZhHant.add("其他郵遞區號"); // 50
        propertiesZhHant.add("其他國家或地區"); // 51
        propertiesZhHant.add("網址"); // 52
        propertiesZhHant.add("即時訊息"); // 53
        propertiesZhHant.add("相關日期"); // 54
        propertiesZhHant.add("個人資料"); // 55
        propertiesZhHant.add("相關聯絡人"); // 56
        nativeProperties.put("zh-Hant", propertiesZhHant);
        // Simple Chinese
        ArrayList<String> propertiesZhHans = new ArrayList<String>();
        // The Simplified Chinese list is also 57 entries long, split around a blank line after
        // slot 24. The blank line does not affect positions.
        propertiesZhHans.add("群组");
        propertiesZhHans.add("名字");
        propertiesZhHans.add("中间名");
        propertiesZhHans.add("姓氏");
        propertiesZhHans.add("名字拼音");
        propertiesZhHans.add("姓氏拼音");
        propertiesZhHans.add("中间拼音");
        propertiesZhHans.add("昵称");
        propertiesZhHans.add("前缀");
        propertiesZhHans.add("后缀");
        propertiesZhHans.add("职务");
        propertiesZhHans.add("部门");
        propertiesZhHans.add("公司");
        propertiesZhHans.add("生日");
        propertiesZhHans.add("备忘录");
        propertiesZhHans.add("所有电子邮件");
        propertiesZhHans.add("地址");
        propertiesZhHans.add("所有电话");
        propertiesZhHans.add("所有即时信息");
        propertiesZhHans.add("所有网站网址");
        propertiesZhHans.add("所有相关联系人");
        propertiesZhHans.add("所有相关日期");
        propertiesZhHans.add("所有描述文件");
        propertiesZhHans.add("照片");
        propertiesZhHans.add("修改日期");

        // The first add after the blank line is slot 25, continuing directly from 修改日期 at slot 24.
        propertiesZhHans.add("移动电话"); // 25
        propertiesZhHans.add("iPhone"); // 26
        propertiesZhHans.add("工作电话"); // 27
        propertiesZhHans.add("住宅电话"); // 28
        propertiesZhHans.add("工作传真"); // 29
        propertiesZhHans.add("住宅传真"); // 30
        propertiesZhHans.add("其他电话"); // 31
        propertiesZhHans.add("传呼"); // 32
        propertiesZhHans.add("工作电子邮件"); // 33
        propertiesZhHans.add("住宅电子邮件"); // 34
        propertiesZhHans.add("其他电子邮件"); // 35
        propertiesZhHans.add("电子邮件"); // 36
        propertiesZhHans.add("住宅街道"); // 37
        propertiesZhHans.add("住宅城市"); // 38
        propertiesZhHans.add("住宅省份"); // 39
        propertiesZhHans.add("住宅邮政编码"); // 40
        propertiesZhHans.add("住宅国家或地区"); // 41
        propertiesZhHans.add("工作街道"); // 42
        propertiesZhHans.add("工作城市"); // 43
        propertiesZhHans.add("工作省份"); // 44
        propertiesZhHans.add("工作邮政编码"); // 45
        propertiesZhHans.add("工作国家或地区"); // 46
        propertiesZhHans.add("其他街道"); // 47
        propertiesZhHans.add("其他城市"); // 48
        propertiesZhHans.add("其他省份"); // 49
        propertiesZhHans.add("其他邮政编码"); // 50
        propertiesZhHans.add("其他国家或地区"); // 51
        propertiesZhHans.add("网站网址"); // 52
        propertiesZhHans.add("即时信息"); // 53
        propertiesZhHans.add("相关日期"); // 54
        propertiesZhHans.add("描述文件"); // 55
        propertiesZhHans.add("相关联系人"); // 56
        nativeProperties.put("zh-Hans", propertiesZhHans);
        // German
        ArrayList<String> propertiesDe = new ArrayList<String>();
        // Several German entries contain spaces. For example, "Zweiter Vorname" is compared as
        // "ZweiterVorname", so a header written without the space still reaches slot 2.
        propertiesDe.add("Gruppen");
        propertiesDe.add("Vorname");
        propertiesDe.add("Zweiter Vorname");
        propertiesDe.add("Nachname");
        propertiesDe.add("Vorname Aussprache");
        propertiesDe.add("Nachname Aussprache");
        propertiesDe.add("Zweiter Vorname Aussprache");
        propertiesDe.add("Spitzname");
        propertiesDe.add("Titel");
        propertiesDe.add("Namenszusatz");
        propertiesDe.add("Position");
        propertiesDe.add("Abteilung");
        propertiesDe.add("Firma");
        propertiesDe.add("Geburtstag");
        propertiesDe.add("Notizen");
        // Hyphens are not in the stripped set, so "E-Mail-Adressen" matches only a header that
        // keeps both hyphens.
        propertiesDe.add("E-Mail-Adressen");
        propertiesDe.add("Adressen");
        propertiesDe.add("Telefonnummern");
        propertiesDe.add("Alle Instant Messages");
        propertiesDe.add("Website-URLs");
        propertiesDe.add("Alle Dazugehörigen Personen");
        propertiesDe.add("Termine");
        propertiesDe.add("Alle Profile");
        propertiesDe.add("Foto");
        propertiesDe.add("Änderungsdatum");
        propertiesDe.add("Mobil"); // 25
        propertiesDe.add("iPhone"); // 26
        propertiesDe.add("Telefon Arbeit"); // 27
        propertiesDe.add("Telefon Privat"); // 28
        // The comma in "Fax, Arbeit" survives stripping while the space does not. The comparable
        // form is "Fax,Arbeit", and a header without the comma falls through to the custom and
        // English checks.
        propertiesDe.add("Fax, Arbeit"); // 29
        propertiesDe.add("Fax, Privat"); // 30
        propertiesDe.add("Anderes Telefon"); // 31
        propertiesDe.add("Pager"); // 32
        propertiesDe.add("Arbeit E-mail-Adresse"); // 33
        propertiesDe.add("Privat E-mail-Adresse"); // 34
        propertiesDe.add("Andere E-mail-Adresse"); // 35
        propertiesDe.add("E-mail-Adresse"); // 36
        propertiesDe.add("Straße Privat"); // 37
        propertiesDe.add("Ort Privat"); // 38
        propertiesDe.add("Region Privat"); // 39
        propertiesDe.add("Postleitzahl Privat"); // 40
        propertiesDe.add("Land Privat"); // 41
        propertiesDe.add("Straße Arbeit"); // 42
        propertiesDe.add("Ort Arbeit"); // 43
        propertiesDe.add("Region Arbeit"); // 44
        propertiesDe.add("Postleitzahl Arbeit"); // 45
        propertiesDe.add("Land Arbeit"); // 46
        propertiesDe.add("Anderes Straße"); // 47
        propertiesDe.add("Anderes Ort"); // 48
        propertiesDe.add("Anderes Region"); // 49
        propertiesDe.add("Anderes Postleitzahl"); // 50
        propertiesDe.add("Anderes Land"); // 51
        propertiesDe.add("Website-URL"); // 52
        propertiesDe.add("Instant Message"); // 53
        propertiesDe.add("Datum"); // 54
        propertiesDe.add("Profil"); // 55
        propertiesDe.add("Zugehörige Personen"); // 56
        nativeProperties.put("de", propertiesDe);
        // Portuguese
        ArrayList<String> propertiesPt = new ArrayList<String>();
        // The Portuguese list follows the same 57-slot order. Only its position relative to
        // English matters to the lookups.
        propertiesPt.add("Groupo");
        propertiesPt.add("Nome");
        propertiesPt.add("Segundo nome");
        propertiesPt.add("Sobrenome");
        propertiesPt.add("Nome fonético");
        propertiesPt.add("Sobrenome fonético");
        propertiesPt.add("Segundo nome fonético");
        propertiesPt.add("Apelido");
        propertiesPt.add("Prefixo");
        propertiesPt.add("Sufixo");
        propertiesPt.add("Cargo");
        propertiesPt.add("Departamento");
        propertiesPt.add("Empresa");
        propertiesPt.add("Aniversário");
        propertiesPt.add("Notas");
        propertiesPt.add("Todos e-mail");
        propertiesPt.add("Endereços");
        propertiesPt.add("Números de telefone");
        propertiesPt.add("Mensagens instantâneas");
        propertiesPt.add("URLs");
        propertiesPt.add("Pessoas relacionadas");
        propertiesPt.add("Datas associadas");
        propertiesPt.add("Todos os perfis");
        propertiesPt.add("Foto");
        propertiesPt.add("Data de Modificação");
        // Slots 25 to 32 are the individual phone columns. Their IDs are 21 to 28, following slot
        // 24's 59.
        propertiesPt.add("Celular"); // 25
        propertiesPt.add("iPhone"); // 26
        propertiesPt.add("Telefone trabalhar"); // 27
        propertiesPt.add("Telefone residencial"); // 28
        propertiesPt.add("Fax trabalhar"); // 29
        propertiesPt.add("Fax residencial"); // 30
        propertiesPt.add("Outro telefone"); // 31
        propertiesPt.add("Pager"); // 32
        propertiesPt.add("Trabalhar e-mail"); // 33
        propertiesPt.add("Estado e-mail"); // 34
        propertiesPt.add("Outro e-mail"); // 35
        propertiesPt.add("E-mail"); // 36
        propertiesPt.add("Rua do endereço residencial"); // 37
        propertiesPt.add("Cidade do endereço residencial"); // 38
        propertiesPt.add("Estado do endereço residencial"); // 39
        propertiesPt.add("CEP do endereço residencial"); // 40
        propertiesPt.add("País do endereço residencial"); // 41
        propertiesPt.add("Rua do endereço trabalhar"); // 42
        propertiesPt.add("Cidade do endereço trabalhar"); // 43
        propertiesPt.add("Estado do endereço trabalhar"); // 44
        propertiesPt.add("CEP do endereço trabalhar"); // 45
        propertiesPt.add("País do endereço trabalhar"); // 46
        propertiesPt.add("Rua do outro endereço"); // 47
        propertiesPt.add("Cidade do outro endereço"); // 48
        propertiesPt.add("Estado do outro endereço"); // 49
        propertiesPt.add("CEP do outro endereço"); // 50
        propertiesPt.add("País do outro endereço"); // 51
        propertiesPt.add("URL"); // 52
        propertiesPt.add("Mensagem instantânea"); // 53
        propertiesPt.add("Data associada"); // 54
        propertiesPt.add("Perfil"); // 55
        propertiesPt.add("Pessoa relacionada"); // 56
        nativeProperties.put("pt", propertiesPt);
        // Spanish
        ArrayList<String> propertiesEs = new ArrayList<String>();
        // The Spanish list keeps the shared order, so slot 3 here pairs with English "Lastname"
        // however the text reads.
        propertiesEs.add("Grupo");
        propertiesEs.add("Nombre");
        propertiesEs.add("Segundo nombre");
        propertiesEs.add("Apellidos");
        propertiesEs.add("Apellidos fonético");
        propertiesEs.add("Nombre fonético");
        propertiesEs.add("Segundo nombre fonético");
        propertiesEs.add("Sobrenombre");
        propertiesEs.add("Prefijo");
        propertiesEs.add("Sufijo");
        propertiesEs.add("Cargo");
        propertiesEs.add("Departamento");
        propertiesEs.add("Empresa");
        propertiesEs.add("Cumpleaños");
        propertiesEs.add("Notas");
        propertiesEs.add("Direcciones de correo electrónico");
        propertiesEs.add("Direcciones");
        propertiesEs.add("Números de teléfono");
        propertiesEs.add("IM IDs");
        propertiesEs.add("Sitio web de URLs");
        propertiesEs.add("Personas relacionadas");
        propertiesEs.add("Fechas associtaed");
        propertiesEs.add("Perfiles sociales");
        propertiesEs.add("Foto");
        propertiesEs.add("Fecha de modificación");
        propertiesEs.add("Móvil"); // 25
        propertiesEs.add("iPhone"); // 26
        propertiesEs.add("Teléfono del trabajo"); // 27
        propertiesEs.add("Teléfono particular"); // 28
        propertiesEs.add("Fax trabajo"); // 29
        propertiesEs.add("Fax casa"); // 30
        propertiesEs.add("Otro número de teléfono"); // 31
        propertiesEs.add("Busca"); // 32
        propertiesEs.add("Correo electrónico del trabajo"); // 33
        propertiesEs.add("Correo electrónico del casa"); // 34
        propertiesEs.add("Otro correo electrónico"); // 35
        propertiesEs.add("Correo electrónico"); // 36
        propertiesEs.add("Calle del domicilio"); // 37
        propertiesEs.add("Ciudad de residencia"); // 38
        propertiesEs.add("Provincia o estado de residencia"); // 39
        propertiesEs.add("Código postal del domicilio"); // 40
        propertiesEs.add("País de residencia"); // 41
        propertiesEs.add("Calle del trabajo"); // 42
        propertiesEs.add("Ciudad de trabajo"); // 43
        propertiesEs.add("Provincia o estado de trabajo"); // 44
        propertiesEs.add("Código postal del trabajo"); // 45
        propertiesEs.add("País de trabajo"); // 46
        propertiesEs.add("Otra calle"); // 47
        propertiesEs.add("Otra ciudad"); // 48
        propertiesEs.add("Otra provincia o estado"); // 49
        propertiesEs.add("Otra código postal"); // 50
        propertiesEs.add("Otra país"); // 51
        propertiesEs.add("URL del sitio web"); // 52
        propertiesEs.add("IM ID"); // 53
        propertiesEs.add("Fecha de associtaed"); // 54
        propertiesEs.add("Perfil social"); // 55
        propertiesEs.add("Pessoa relacionada"); // 56
        nativeProperties.put("es", propertiesEs);
        // Russian
        ArrayList<String> propertiesRu = new ArrayList<String>();
        // Periods are stripped before comparison. "Раб.факс" at slot 29 therefore matches the
        // header "Рабфакс", as well as the dotted form only if the caller has already removed the
        // dot.
        propertiesRu.add("Группы");
        propertiesRu.add("Имя");
        propertiesRu.add("Отчество");
        propertiesRu.add("Фамилия");
        propertiesRu.add("Произношение имени");
        propertiesRu.add("Произношение фамилия");
        propertiesRu.add("Произношение отчества");
        propertiesRu.add("Псевдоним");
        propertiesRu.add("Обращение");
        propertiesRu.add("Суффикс");
        propertiesRu.add("Должность");
        propertiesRu.add("Отдел");
        propertiesRu.add("Компания");
        propertiesRu.add("День рождения");
        propertiesRu.add("Заметки");
        propertiesRu.add("Все адреса электронной почты");
        propertiesRu.add("Адреса");
        propertiesRu.add("Телефон");
        propertiesRu.add("IM IDs");
        propertiesRu.add("Адреса веб-сайта");
        propertiesRu.add("Все связанные лица");
        propertiesRu.add("Все даты");
        propertiesRu.add("Профили");
        propertiesRu.add("Фото");
        propertiesRu.add("Дата изменения");
        propertiesRu.add("Сотовый"); // 25
        propertiesRu.add("iPhone"); // 26
        propertiesRu.add("Рабочий телефон"); // 27
        propertiesRu.add("Домашний телефон"); // 28
        propertiesRu.add("Раб.факс"); // 29
        propertiesRu.add("Дом.факс"); // 30
        propertiesRu.add("Другой телефон"); // 31
        propertiesRu.add("Пейджер"); // 32
        propertiesRu.add("Рабочий адрес электронной почты"); // 33
        propertiesRu.add("Домашний адрес электронной почты"); // 34
        propertiesRu.add("Другой адрес электронной почты"); // 35
        propertiesRu.add("Адрес электронной почты"); // 36
        propertiesRu.add("Улица домадрес"); // 37
        propertiesRu.add("Город домадрес"); // 38
        propertiesRu.add("Область домадрес"); // 39
        propertiesRu.add("Индекс домадрес"); // 40
        propertiesRu.add("Страна домадрес"); // 41
        propertiesRu.add("Улица рабадрес"); // 42
        propertiesRu.add("Город рабадрес"); // 43
        propertiesRu.add("Область рабадрес"); // 44
        propertiesRu.add("Индекс рабадрес"); // 45
        propertiesRu.add("Страна рабадрес"); // 46
        propertiesRu.add("Улица другой адрес"); // 47
        propertiesRu.add("Город другой адрес"); // 48
        propertiesRu.add("Область другой адрес"); // 49
        propertiesRu.add("Индекс другой адрес"); // 50
        propertiesRu.add("Страна другой адрес"); // 51
        propertiesRu.add("Адрес веб-сайта"); // 52
        propertiesRu.add("IM ID"); // 53
        propertiesRu.add("Дата"); // 54
        propertiesRu.add("Профиля"); // 55
        propertiesRu.add("Связанные лица"); // 56
        nativeProperties.put("ru", propertiesRu);
        // French
        ArrayList<String> propertiesFr = new ArrayList<String>();
        // French entries mix letter case. Comparison uses equalsIgnoreCase, so "date de
        // modification" at slot 24 matches "DateDeModification" once spaces are removed.
        propertiesFr.add("Groupe");
        propertiesFr.add("Prénom");
        propertiesFr.add("Second Prénom");
        propertiesFr.add("Nom De Famille");
        propertiesFr.add("Prénom Phonétique");
        propertiesFr.add("Nom De Famille Phonétique");
        propertiesFr.add("Second Prénom Phonétique");
        propertiesFr.add("Surnom");
        propertiesFr.add("Titre");
        propertiesFr.add("Suffixe");
        propertiesFr.add("Profession");
        propertiesFr.add("Service");
        propertiesFr.add("Société");
        propertiesFr.add("Anniversaire");
        propertiesFr.add("Notes");
        propertiesFr.add("Adresses Électroniques");
        propertiesFr.add("Adresses");
        propertiesFr.add("Numéros De Téléphone");
        propertiesFr.add("Messageries");
        propertiesFr.add("URL Des Sites Web");
        propertiesFr.add("Personnes Associées");
        propertiesFr.add("Dates Associées");
        propertiesFr.add("Profils Sociaux");
        propertiesFr.add("Photo");
        propertiesFr.add("date de modification");
        propertiesFr.add("Mobile"); // 25
        propertiesFr.add("iPhone"); // 26
        propertiesFr.add("Téléphone Bureau"); // 27
        propertiesFr.add("Téléphone Domicile"); // 28
        propertiesFr.add("Fax Bureau"); // 29
        propertiesFr.add("Fax Domicile"); // 30
        propertiesFr.add("Autre Téléphone"); // 31
        propertiesFr.add("Bipeur"); // 32
        propertiesFr.add("Adresse Électronique Bureau"); // 33
        propertiesFr.add("Adresse Électronique Domicile"); // 34
        propertiesFr.add("Autre Adresse Électronique"); // 35
        propertiesFr.add("Adresse Électronique"); // 36
        propertiesFr.add("Rue (Domicile)"); // 37
        propertiesFr.add("Ville (Domicile)"); // 38
        propertiesFr.add("Région (Domicile)"); // 39
        propertiesFr.add("Code Postal (Domicile)"); // 40
        // Parentheses and spaces are both stripped, so "Pays(Domicile)" and "Pays (Bureau)" reduce
        // to the same shapes, "PaysDomicile" and "PaysBureau".
        propertiesFr.add("Pays(Domicile)"); // 41
        propertiesFr.add("Rue (Bureau)"); // 42
        propertiesFr.add("Ville (Bureau)"); // 43
        propertiesFr.add("Région (Bureau)"); // 44
        propertiesFr.add("Code Postal (Bureau)"); // 45
        propertiesFr.add("Pays (Bureau)"); // 46
        propertiesFr.add("Rue (Autre)"); // 47
        propertiesFr.add("Ville (Autre)"); // 48
        propertiesFr.add("Région (Autre)"); // 49
        propertiesFr.add("Code Postal (Autre)"); // 50
        propertiesFr.add("Pays (Autre)"); // 51
        propertiesFr.add("URL Du Site Web"); // 52
        propertiesFr.add("Messagerie"); // 53
        propertiesFr.add("Date Associée"); // 54
        propertiesFr.add("Profil Social"); // 55
        propertiesFr.add("Personne Associée"); // 56
        nativeProperties.put("fr", propertiesFr);
        // Italian
        ArrayList<String> propertiesIt = new ArrayList<String>();
        // The Italian list is 57 entries long, with a blank line after slot 32 that does not shift
        // positions.
        propertiesIt.add("Gruppi");
        propertiesIt.add("Primo Nome");
        propertiesIt.add("Secondo Nome");
        propertiesIt.add("Ultimo Nome");
        propertiesIt.add("Cognome Fonetico");
        propertiesIt.add("Nome Fonetico Fonetico");
        propertiesIt.add("Secondo Nome Fonetico");
        propertiesIt.add("Soprannome");
        propertiesIt.add("Prefisso");
        propertiesIt.add("Suffisso");
        propertiesIt.add("Qualifica");
        propertiesIt.add("Dipartimento");
        propertiesIt.add("Azienda");
        propertiesIt.add("Compleanno");
        propertiesIt.add("Note");
        propertiesIt.add("Indirizzi E-mail");
        propertiesIt.add("Indirizzi");
        propertiesIt.add("Telefono");
        propertiesIt.add("IDs Messaggi Istantanei");
        propertiesIt.add("Sito Web URLs");
        propertiesIt.add("Persone Associate");
        propertiesIt.add("Tutte Le Date");
        propertiesIt.add("Profili");
        propertiesIt.add("Foto");
        propertiesIt.add("Data modifica");
        propertiesIt.add("Cellulare"); // 25
        propertiesIt.add("iPhone"); // 26
        propertiesIt.add("Telefono Ufficio"); // 27
        propertiesIt.add("Telefono Casa"); // 28
        propertiesIt.add("Fax Ufficio"); // 29
        propertiesIt.add("Fax Casa"); // 30
        propertiesIt.add("Altro Telefono"); // 31
        propertiesIt.add("Cercapers"); // 32

        // The first add after the blank line is slot 33, continuing directly from slot 32.
        propertiesIt.add("Ufficio E-mail"); // 33
        propertiesIt.add("Casa E-mail"); // 34
        propertiesIt.add("Altro E-mail"); // 35
        propertiesIt.add("Indirizzo E-mail"); // 36
        propertiesIt.add("Via (casa)"); // 37
        propertiesIt.add("Città (casa)"); // 38
        propertiesIt.add("Provincia (casa)"); // 39
        propertiesIt.add("CAP (casa)"); // 40
        propertiesIt.add("Paese (casa)"); // 41
        propertiesIt.add("Via (ufficio)"); // 42
        propertiesIt.add("Città (ufficio)"); // 43
        propertiesIt.add("Provincia (ufficio)"); // 44
        propertiesIt.add("CAP (ufficio)"); // 45
        propertiesIt.add("Paese (ufficio)"); // 46
        // Slots 47 to 51 are single words without spaces, so headers must match them letter for
        // letter, ignoring case only.
        propertiesIt.add("Altravia"); // 47
        propertiesIt.add("Altracittà"); // 48
        propertiesIt.add("Altraprovincia"); // 49
        propertiesIt.add("AltroCAP"); // 50
        propertiesIt.add("Altropaese"); // 51
        propertiesIt.add("URL Del Sito Web"); // 52
        propertiesIt.add("ID messaggio istantaneo"); // 53
        propertiesIt.add("Data"); // 54
        propertiesIt.add("Profilo"); // 55
        propertiesIt.add("Persona Associata"); // 56
        nativeProperties.put("it", propertiesIt);
        // Labels
        nativeLabels = new HashMap<String, Object>();
        // English
        ArrayList<String> labelsEn = new ArrayList<String>();
        // This English label list fixes the order for all ten label languages, each 29 entries
        // long. The label methods translate purely by index, so entry i here is the English form
        // of entry i in every other list.
        labelsEn.add("Work");
        labelsEn.add("Home");
        labelsEn.add("Other");
        labelsEn.add("Anniversary");
        labelsEn.add("Mobile");
        labelsEn.add("iPhone");
        labelsEn.add("Main");
        labelsEn.add("Homefax");
        labelsEn.add("Workfax");
        labelsEn.add("Pager");
        labelsEn.add("Homepage");
        labelsEn.add("Father");
        labelsEn.add("Mother");
        labelsEn.add("Parent");
        labelsEn.add("Brother");
        labelsEn.add("Sister");
        labelsEn.add("Child");
        labelsEn.add("Friend");
        labelsEn.add("Spouse");
        labelsEn.add("Partner");
        labelsEn.add("Assistant");
        labelsEn.add("Manager");
        labelsEn.add("Service");
        labelsEn.add("Street");
        labelsEn.add("City");
        labelsEn.add("ZIP");
        labelsEn.add("State");
        labelsEn.add("Country");
        // CountryCode is the last label, index 28. Each non-English list ends with its own form at
        // the same index.
        labelsEn.add("CountryCode");
        nativeLabels.put("en", labelsEn);
        // Simple Chinese
        ArrayList<String> labelsZhHans = new ArrayList<String>();
        // Simplified Chinese labels. Unlike property names, labels are compared whole, ignoring
        // case but not stripping spaces or punctuation.
        labelsZhHans.add("工作");
        labelsZhHans.add("住宅");
        labelsZhHans.add("其他");
        labelsZhHans.add("周年");
        labelsZhHans.add("移动电话"); // 4
        labelsZhHans.add("iPhone"); // 5
        labelsZhHans.add("主要"); // 6
        labelsZhHans.add("住宅传真"); // 7
        labelsZhHans.add("工作传真"); // 8
        labelsZhHans.add("传呼"); // 9
        labelsZhHans.add("首页"); // 10 (HomepageLabel)
        labelsZhHans.add("父亲"); // 11
        labelsZhHans.add("母亲"); // 12
        labelsZhHans.add("父母"); // 13
        labelsZhHans.add("兄弟"); // 14
        labelsZhHans.add("姐妹"); // 15
        labelsZhHans.add("子女"); // 16
        labelsZhHans.add("朋友"); // 17
        labelsZhHans.add("配偶"); // 18
        labelsZhHans.add("搭档"); // 19
        labelsZhHans.add("助理"); // 20 (AssistantLabel)
        labelsZhHans.add("上司"); // 21
        labelsZhHans.add("服务"); // 22
        labelsZhHans.add("街道"); // 23
        labelsZhHans.add("城市"); // 24
        labelsZhHans.add("邮政编码"); // 25
        labelsZhHans.add("省份"); // 26
        // Indices 27 and 28 pair with English Country and CountryCode.
        labelsZhHans.add("国家");
        labelsZhHans.add("国家代码");
        nativeLabels.put("zh-Hans", labelsZhHans);
        // Japanese
        ArrayList<String> labelsJa = new ArrayList<String>();
        // Japanese labels. Index 10 holds "Web", so it translates to English "Homepage" by
        // position.
        labelsJa.add("勤務先");
        labelsJa.add("自宅");
        labelsJa.add("その他");
        labelsJa.add("記念日");
        labelsJa.add("携帯"); // 4
        labelsJa.add("iPhone"); // 5
        labelsJa.add("主番号"); // 6
        labelsJa.add("自宅ファクス"); // 7
        labelsJa.add("勤務先ファクス"); // 8
        labelsJa.add("ポケベル"); // 9
        labelsJa.add("Web"); // 10 (HomepageLabel)
        labelsJa.add("父"); // 11
        labelsJa.add("母"); // 12
        labelsJa.add("親"); // 13
        labelsJa.add("兄弟"); // 14
        labelsJa.add("姉妹"); // 15
        labelsJa.add("子供"); // 16
        labelsJa.add("友人"); // 17
        labelsJa.add("配偶者"); // 18
        labelsJa.add("パートナー"); // 19
        labelsJa.add("アシスタント"); // 20 (AssistantLabel)
        labelsJa.add("マネージャー"); // 21
        labelsJa.add("サービス"); // 22
        labelsJa.add("番地"); // 23
        labelsJa.add("市町村"); // 24
        labelsJa.add("郵便番号"); // 25
        labelsJa.add("都道府県"); // 26
        labelsJa.add("国");
        labelsJa.add("国コード");
        nativeLabels.put("ja", labelsJa);
        // Traditional Chinese
        ArrayList<String> labelsZhHant = new ArrayList<String>();
        labelsZhHant.add("公司");
        labelsZhHant.add("住家");
        labelsZhHant.add("其他");
        labelsZhHant.add("紀念日");
        labelsZhHant.add("行動電話"); // 4
        labelsZhHant.add("iPhone"); // 5
        labelsZhHant.add("主要"); // 6
        labelsZhHant.add("家用傳真"); // 7
        labelsZhHant.add("公司傳真"); // 8
        labelsZhHant.add("傳呼機"); // 9
        labelsZhHant.add("首頁"); // 10 (HomepageLabel)
        labelsZhHant.add("爸爸"); // 11
        labelsZhHant.add("媽媽"); // 12
        labelsZhHant.add("父母"); // 13
        labelsZhHant.add("兄弟"); // 14
        labelsZhHant.add("妹妹"); // 15
        labelsZhHant.add("小孩"); // 16
        labelsZhHant.add("朋友"); // 17
        labelsZhHant.add("配偶"); // 18
        labelsZhHant.add("伴侶"); // 19
        labelsZhHant.add("助理"); // 20 (AssistantLabel)
        labelsZhHant.add("經歷"); // 21
        labelsZhHant.add("服務"); // 22
        labelsZhHant.add("街名"); // 23
        labelsZhHant.add("市鎮"); // 24
        labelsZhHant.add("郵遞區號"); // 25
        labelsZhHant.add("縣市"); // 26
        labelsZhHant.add("國家");
        labelsZhHant.add("國家代碼");
        nativeLabels.put("zh-Hant", labelsZhHant);
        // Deutsch
        ArrayList<String> labelsDe = new ArrayList<String>();
        // Some German labels equal their English forms, such as "Partner", "Manager" and
        // "Service". nativeLabel2English stops at the first case-insensitive match, and here each
        // of these appears once.
        labelsDe.add("Arbeit"); // 0
        labelsDe.add("Privat"); // 1
        labelsDe.add("Andere"); // 2
        labelsDe.add("Jahrestag");
        labelsDe.add("Mobil"); // 4
        labelsDe.add("iPhone"); // 5
        labelsDe.add("Zentrale"); // 6
        labelsDe.add("FaxPrivat"); // 7
        labelsDe.add("FaxArbeit"); // 8
        labelsDe.add("Pager"); // 9
        labelsDe.add("HomePage"); // 10 (HomepageLabel)
        labelsDe.add("Vater"); // 11
        labelsDe.add("Mutter"); // 12
        labelsDe.add("Elternteil"); // 13
        labelsDe.add("Bruder"); // 14
        labelsDe.add("Schwester"); // 15
        labelsDe.add("Kind"); // 16
        // Index 17 "Kontakt" translates to English "Friend" purely by position.
        labelsDe.add("Kontakt"); // 17
        labelsDe.add("Ehepartner"); // 18
        labelsDe.add("Partner"); // 19
        labelsDe.add("Assistant"); // 20 (AssistantLabel)
        labelsDe.add("Manager"); // 21
        labelsDe.add("Service"); // 22
        labelsDe.add("Straße"); // 23
        labelsDe.add("Ort"); // 24
        labelsDe.add("Postleitzahl"); // 25
        labelsDe.add("Region"); // 26
        labelsDe.add("Land"); // 27
        labelsDe.add("Landesvorwahl");
        nativeLabels.put("de", labelsDe);
        // Portugues
        ArrayList<String> labelsPt = new ArrayList<String>();
        // Portuguese labels follow the same 29-index order.
        labelsPt.add("Trabalho");
        labelsPt.add("Casa");
        labelsPt.add("Outro");
        labelsPt.add("Aniversário");
        labelsPt.add("Celular"); // 4
        labelsPt.add("iPhone"); // 5
        labelsPt.add("Principal"); // 6
        labelsPt.add("FaxResidencial"); // 7
        labelsPt.add("FaxTrabalhar"); // 8
        labelsPt.add("Pager"); // 9
        labelsPt.add("HomePage"); // 10 (HomepageLabel)
        labelsPt.add("Pai"); // 11
        labelsPt.add("Mãe"); // 12
        labelsPt.add("Mãe/Pai"); // 13
        labelsPt.add("Irmão"); // 14
        labelsPt.add("Irmã"); // 15
        labelsPt.add("Filho"); // 16
        labelsPt.add("Amigo"); // 17
        labelsPt.add("Cônjuge"); // 18
        labelsPt.add("Parceiro"); // 19
        labelsPt.add("Assistente"); // 20 (AssistantLabel)
        labelsPt.add("Gerente"); // 21
        labelsPt.add("Service"); // 22
        labelsPt.add("Rua"); // 23
        labelsPt.add("Cidade"); // 24
        labelsPt.add("CEP"); // 25
        labelsPt.add("Estado"); // 26
        labelsPt.add("País"); // 27
        // Underscores in labels such as "Código_do_país" are part of the string. Label matching
        // never strips them, so the caller's label must contain the underscore.
        labelsPt.add("Código_do_país");
        nativeLabels.put("pt", labelsPt);
        // Espanol
        ArrayList<String> labelsEs = new ArrayList<String>();
        // Spanish labels have no index comments but keep the same order, ending with
        // Código_del_país at index 28.
        labelsEs.add("Trabajo");
        labelsEs.add("Casa");
        labelsEs.add("Otro");
        labelsEs.add("Aniversario");
        labelsEs.add("Móvil"); // 4
        labelsEs.add("iPhone"); // 5
        labelsEs.add("Principal"); // 6
        labelsEs.add("FaxCasa"); // 7
        labelsEs.add("FaxTrabajo"); // 8
        labelsEs.add("Busca"); // 9
        labelsEs.add("PáginaWeb"); // 10
        labelsEs.add("Padre");
        labelsEs.add("Madre");
        labelsEs.add("Padres");
        labelsEs.add("Hermano");
        labelsEs.add("Hermana");
        labelsEs.add("Hijo(a)");
        labelsEs.add("Amigo");
        labelsEs.add("Cónyuge");
        labelsEs.add("Pareja");
        labelsEs.add("Asistente");
        labelsEs.add("Jefe");
        labelsEs.add("Servicio");
        labelsEs.add("Calle");
        labelsEs.add("Ciudad");
        labelsEs.add("Código_postal");
        labelsEs.add("Provincia");
        labelsEs.add("País");
        labelsEs.add("Código_del_país");
        nativeLabels.put("es", labelsEs);
        // Russian
        ArrayList<String> labelsRu = new ArrayList<String>();
        // Russian labels. Index 9 "Пейджер" translates to English "Pager".
        labelsRu.add("Рабочий"); // 0
        labelsRu.add("Домашний"); // 1
        labelsRu.add("Другой"); // 2
        labelsRu.add("Юбилей"); // 3
        labelsRu.add("Сотовый"); // 4
        labelsRu.add("iPhone"); // 5
        labelsRu.add("Основной"); // 6
        labelsRu.add("Дом.факс"); // 7
        labelsRu.add("Раб.факс"); // 8
        labelsRu.add("Пейджер"); // 9
        labelsRu.add("Веб-Сайт"); // 10
        labelsRu.add("Отец"); // 11
        labelsRu.add("Мать"); // 12
        labelsRu.add("Родитель"); // 13
        labelsRu.add("Брат"); // 14
        labelsRu.add("Сестра"); // 15
        labelsRu.add("Ребенок"); // 16
        labelsRu.add("Друг"); // 17
        labelsRu.add("Супруга"); // 18
        labelsRu.add("Партнер"); // 19
        labelsRu.add("Ассистент"); // 20
        labelsRu.add("Менеджер"); // 21
        labelsRu.add("Служба"); // 22
        labelsRu.add("Улица"); // 23
        labelsRu.add("Город"); // 24
        labelsRu.add("Почтовый_Индекс"); // 25
        labelsRu.add("Область"); // 26
        labelsRu.add("Страна"); // 27
        labelsRu.add("Код_Страны");
        nativeLabels.put("ru", labelsRu);
        // French
        ArrayList<String> labelsFr = new ArrayList<String>();
        // French labels. The ligature in "Sœur" at index 15 must appear as written, since no
        // normalisation is applied.
        labelsFr.add("Bureau"); // 0
        labelsFr.add("Domicile"); // 1
        labelsFr.add("Autre"); // 2
        labelsFr.add("Anniversaire");
        labelsFr.add("Mobile"); // 4
        labelsFr.add("iPhone"); // 5
        labelsFr.add("Principal"); // 6
        labelsFr.add("FaxDomicile"); // 7
        labelsFr.add("FaxBureau"); // 8
        labelsFr.add("Bipeur"); // 9
        labelsFr.add("SiteWeb"); // 10 (HomepageLabel)
        labelsFr.add("Père"); // 11
        labelsFr.add("Mère"); // 12
        labelsFr.add("Parent"); // 13
        labelsFr.add("Frère"); // 14
        labelsFr.add("Sœur"); // 15
        labelsFr.add("Enfant"); // 16
        labelsFr.add("Ami"); // 17
        labelsFr.add("Conjoint"); // 18
        labelsFr.add("Partenaire"); // 19
        labelsFr.add("Assistant"); // 20 (AssistantLabel)
        labelsFr.add("Directeur"); // 21
        labelsFr.add("Service"); // 22
        labelsFr.add("Rue"); // 23
        labelsFr.add("Ville"); // 24
        labelsFr.add("Code_Postal"); // 25
        labelsFr.add("Région"); // 26
        labelsFr.add("Pays"); // 27
        labelsFr.add("Code_Du_Pays");
        nativeLabels.put("fr", labelsFr);
        // Italian
        ArrayList<String> labelsIt = new ArrayList<String>();
        // Italian labels. Index 4 translates to English "Mobile" by position, whatever its
        // spelling.
        labelsIt.add("Ufficio");
        labelsIt.add("Casa");
        labelsIt.add("Altro");
        labelsIt.add("Anniversario");
        labelsIt.add("Celllulare"); // 4
        labelsIt.add("iPhone"); // 5
        labelsIt.add("Principale"); // 6
        labelsIt.add("FaxCasa"); // 7
        labelsIt.add("FaxUfficio"); // 8
        labelsIt.add("Cercapers"); // 9
        labelsIt.add("HomePage"); // 10
        labelsIt.add("Padre"); // 11
        labelsIt.add("Madre"); // 12
        labelsIt.add("Genitore"); // 13
        labelsIt.add("Fratello"); // 14
        labelsIt.add("Sorella"); // 15
        labelsIt.add("Figlio(a)"); // 16
        labelsIt.add("Amico(a)"); // 17
        labelsIt.add("Coniuge"); // 18
        labelsIt.add("Partner"); // 19
        labelsIt.add("Assistente"); // 20
        labelsIt.add("Manager"); // 21
        labelsIt.add("Servizio"); // 22
        labelsIt.add("Via"); // 23
        labelsIt.add("Città"); // 24
        labelsIt.add("CAP"); // 25
        labelsIt.add("Provincia"); // 26
        labelsIt.add("Paese"); // 27
        labelsIt.add("Prefisso_Internazionale");
        nativeLabels.put("it", labelsIt);
        // suffix that marks a custom phone property
        nativePhoneSuffixes = new HashMap<String, Object>();
        // There is one suffix per language in nativeProperties, so the tag the property methods
        // settle on always finds a suffix here. "en-GB" is not a key in either map: it falls back
        // to "en" and uses "Phone".
        nativePhoneSuffixes.put("en", "Phone");
        nativePhoneSuffixes.put("fr", "Téléphone");
        nativePhoneSuffixes.put("de", "Telefon");
        nativePhoneSuffixes.put("ja", "電話");
        nativePhoneSuffixes.put("it", "Telefono");
        nativePhoneSuffixes.put("es", "Teléfono");
        nativePhoneSuffixes.put("zh-Hans", "电话");
        nativePhoneSuffixes.put("zh-Hant", "電話");
        nativePhoneSuffixes.put("ru", "Телефон");
        nativePhoneSuffixes.put("pt", "Telefone");
    }

    /**
     * The array has 58 slots, one more than each 57-entry language list. Slot 57 is reachable only
     * by ID.
     */
    private int[] propertyNameIDs = new int[58];

    // for property ID to property name and vice versa
    private Map<String, Object> nativeProperties;

    /**
     * Label lists keyed by language tag. Values are ArrayList<String> stored as Object and cast
     * back by the label methods.
     */
    private Map<String, Object> nativeLabels;

    /**
     * Suffix strings keyed by language tag. A header ending with the suffix for its language is
     * treated as a custom phone column.
     */
    private Map<String, Object> nativePhoneSuffixes;

    /**
     * Holds the ID set by the last successful nativeProperty2NameID or isCustomProperty. It is not
     * cleared on failure, so after a -1 the getter still returns the earlier value.
     */
    private int _propertyNameID;

    /**
     * Holds the custom prefix found by the last successful isCustomProperty. A header that matches
     * a listed name leaves it unchanged.
     */
    private String _customValue;

    /**
     * Written by every path of nativeLabel2English: the English label on success, or the input
     * unchanged on pass-through or failure.
     */
    private String _englishLabelName;

    /**
     * Written by every path of englishLabel2Native: the translated label on success, or the input
     * unchanged otherwise.
     */
    private String _nativeLabelName;

    /**
     * Set by propertyNameID2Native or isCustomPropertyNameID. It keeps its previous value when the
     * ID is unknown.
     */
    private String _nativePropertyName;

    /**
     * Set to the trailing number of the last header parsed, or 0 when there is none. An empty
     * header returns before reset, so the old value remains.
     */
    private int _seqNo;

    /**
     * Returns true when propertyName ends with the phone suffix of nativeLanguage, compared
     * without case. On true it sets the ID to 29 and stores the trimmed text before the suffix. On
     * false it changes no field.
     */
    public boolean isCustomProperty(String propertyName, String nativeLanguage) {
        Boolean isCustom = false;

        // Map keys differ even when case is ignored, so at most one entry passes the language
        // test. The unordered HashMap iteration cannot change the outcome.
        Iterator<Map.Entry<String, Object>> entryKeyIterator = nativePhoneSuffixes.entrySet().iterator();
        while (entryKeyIterator.hasNext()) {
            Map.Entry<String, Object> e = entryKeyIterator.next();
            String key = e.getKey();
            if (!nativeLanguage.equalsIgnoreCase(key))
                continue;
            String customSuffix = (String) e.getValue();
            // Upper-casing both the suffix and the name gives a case-insensitive endsWith.
            // "carPHONE" matches "Phone" for "en".
            customSuffix = customSuffix.toUpperCase(); // in case
            if (!propertyName.toUpperCase().endsWith(customSuffix))
                continue;
            isCustom = true;
            // 29 is the only ID isCustomPropertyNameID accepts, so a header parsed here can be
            // written back through propertyNameID2Native with the stored custom value.
            _propertyNameID = 29; // warning: hardcode!

            // get custom name
            String value = propertyName.substring(0, propertyName.length() - customSuffix.length());
            // The suffix length is cut from the original name. For example, "CarPhone" under "en"
            // (suffix length 5) gives "Car". A name that is exactly "Phone" still returns true,
            // with an empty custom value.
            _customValue = value.trim();
            break; // stop at first one
        }

        // Returns false without touching any field when the language has no suffix entry or the
        // name does not end with it.
        return isCustom;
    }

    /**
     * Valid after nativeProperty2NameID returns 0. On -1 it reports the value from an earlier
     * call.
     */
    public int getPropertyNameID() {
        return _propertyNameID;
    }

    /**
     * Meaningful only when the last successful parse took the custom path. Otherwise it holds
     * whatever an earlier call stored.
     */
    public String getCustomValue() {
        return _customValue;
    }

    /**
     * Writes customValue, the language's suffix, and seqNo when above 1 into the native property
     * name, but only for ID 29 and a language with a suffix entry. It returns false, leaving the
     * field alone, for any other ID.
     */
    Boolean isCustomPropertyNameID(int propertyNameID, String nativeLanguage, String customValue, int seqNo) {
        Boolean isCustom = false;
        Iterator<Map.Entry<String, Object>> entryKeyIterator = nativePhoneSuffixes.entrySet().iterator();
        while (entryKeyIterator.hasNext()) {
            Map.Entry<String, Object> e = entryKeyIterator.next();
            String key = e.getKey();
            if (!nativeLanguage.equalsIgnoreCase(key))
                continue;
            String customSuffix = (String) e.getValue();
            // The ID test runs only after the language matches. With any other ID the loop finds
            // no further matching key and ends with false.
            if (propertyNameID != 29) // warning -- hardcode!!!!
                continue;
            isCustom = true;
            // Sequence numbers 0 and 1 are both written without digits, so "Car", "en" and 2 give
            // "CarPhone2", while seqNo 1 gives "CarPhone". The parse side reads "CarPhone1" as
            // seqNo 1.
            if (seqNo > 1)
                _nativePropertyName = String.format(Locale.US, "%s%s%d", customValue, customSuffix, seqNo);
            else
                _nativePropertyName = String.format(Locale.US, "%s%s", customValue, customSuffix);

            break; // stop at first one
        }

        return isCustom;
    }

    /**
     * Returns the header built by the last successful propertyNameID2Native or
     * isCustomPropertyNameID call.
     */
    public String getNativePropertyName() {
        return _nativePropertyName;
    }

    /**
     * Returns the trailing number parsed by the last nativeProperty2NameID call. After an English
     * fallback this is still the number found on the first pass.
     */
    public int getSeqNo() {
        return _seqNo;
    }

    /**
     * Parses one column header in three stages. It strips a trailing number into _seqNo, looks the
     * remainder up in the language's list, then tries the custom-phone suffix, then retries in
     * English. It returns 0 with the ID in _propertyNameID, or -1 when nothing matches. Callers
     * pass the header without the spaces and punctuation the list comparison strips.
     */
    public int nativeProperty2NameID(String propertyName, String nativeLanguage) {
        final String EnglishLanguage = "en";
        String actualNativeLanguage = nativeLanguage;
        // An unknown language tag yields null from the map. The method then works in English, and
        // both the custom check and the later English-retry test use that fallback tag.
        ArrayList<String> properties = (ArrayList<String>) nativeProperties.get(actualNativeLanguage);
        if (properties == null) {
            actualNativeLanguage = EnglishLanguage;
            properties = (ArrayList<String>) nativeProperties.get(actualNativeLanguage);
        }

        // The empty header is rejected before any field changes, so every field keeps its previous
        // value.
        int len = propertyName.length();
        if (len < 1)
            return -1;
        // look for sequence number
        _seqNo = 0;
        // The last character is tested as a one-character string. compareTo between
        // single-character strings compares code units, so only ASCII 0 to 9 count as digits.
        String lastChar = propertyName.substring(len - 1, len);
        // When the header ends in a digit, len first drops past that digit, then the loop walks
        // left over further digits. For example, "WorkPhone12" (length 11) ends with len 9,
        // pointing at the first digit.
        if (lastChar.compareTo("0") >= 0 && lastChar.compareTo("9") <= 0) {
            len--;
            // The loop stops at i equal to 1. An all-digit header such as "12" leaves len at 0 and
            // an empty name, which matches no entry and finally returns -1.
            for (int i = len; i > 0; i--) {
                lastChar = propertyName.substring(i - 1, i);
                if (lastChar.compareTo("0") < 0 || lastChar.compareTo("9") > 0) {
                    break;
                }
                len--; // back off
            }
            // A run of digits too large for an int throws NumberFormatException. The catch leaves
            // the name whole and _seqNo at 0, so the header is then matched with its digits still
            // attached.
            try {
                _seqNo = Integer.parseInt(propertyName.substring(len, propertyName.length()));
                // Only after a successful parse is the number removed. "WorkPhone12" becomes
                // "WorkPhone" with _seqNo 12.
                propertyName = propertyName.substring(0, len);
            } catch (NumberFormatException e) {
            }
        }
        // French: map misspelled header names to the listed ones
        if (nativeLanguage.equalsIgnoreCase("fr")) {
            // These checks use the caller's tag, not the fallback one, and compare the header
            // after digit removal. Each replacement is already in the stripped form of a listed
            // French entry. For example, "AutreFax" becomes "AutreTéléphone", which matches slot
            // 31.
            if (propertyName.equalsIgnoreCase("SecondPhonétique")) {
                propertyName = "SecondPrénomPhonétique";
            } else if (propertyName.equalsIgnoreCase("AutreFax")) {
                propertyName = "AutreTéléphone";
            } else if (propertyName.equalsIgnoreCase("BureauAdressesÉlectroniques")) {
                propertyName = "AdresseÉlectroniqueBureau";
            } else if (propertyName.equalsIgnoreCase("DomicileAdressesÉlectroniques")) {
                propertyName = "AdresseÉlectroniqueDomicile";
            } else if (propertyName.equalsIgnoreCase("AutreAdressesÉlectroniques")) {
                propertyName = "AutreAdresseÉlectronique";
            } else if (propertyName.equalsIgnoreCase("Peupleassociés")) {
                propertyName = "PersonneAssociée";
            } else if (propertyName.equalsIgnoreCase("ProilSocail")) {
                propertyName = "ProfilSocial";
            } else if (propertyName.equalsIgnoreCase("DatesAssocié")) {
                propertyName = "DateAssociée";
            }
        }
        // compare ignoring spaces and punctuation
        int n;
        // Linear search over the chosen list. The first entry whose stripped form equals the
        // header, ignoring case, wins, and n is its slot.
        for (n = 0; n < properties.size(); n++) {
            String name = properties.get(n);
            // The character class removes space, underscore, slash, parentheses, colon and period
            // only. Hyphens, commas and full-width punctuation stay part of the comparison.
            name = name.trim().replaceAll("[ _/():.]", "");
            // The header itself is not stripped, so "Work Phone" with a space never matches
            // "WorkPhone". Normalising the input is the caller's task.
            if (propertyName.equalsIgnoreCase(name))
                break;
        }
        // No listed name matched. The custom test comes after the list search, so names such as
        // "WorkPhone" that end in the suffix still resolve to their listed IDs.
        if (n >= properties.size()) {
            // A custom match returns 0 with ID 29 and the stored prefix. The sequence number
            // parsed above stays in _seqNo.
            if (isCustomProperty(propertyName, actualNativeLanguage))
                return 0; // no error
            // if english already, nothing can be done
            if (actualNativeLanguage.equalsIgnoreCase(EnglishLanguage))
                // no English name found
                return -1;
            // try backoff to English, keeping the sequence number found here
            int seqNo = _seqNo;
            // The recursive call receives the name with its digits already removed. It resets
            // _seqNo to 0 and finds no digits to parse, unless the earlier parse overflowed, in
            // which case the same digits fail again.
            int result = nativeProperty2NameID(propertyName, EnglishLanguage);
            // Restores the number parsed from the original header, which the recursive call had
            // cleared.
            _seqNo = seqNo;
            return result;
        }
        // On a list match the ID comes from the slot. For example, "WorkPhone" at English slot 27
        // gives ID 23. _customValue is not cleared here.
        _propertyNameID = propertyNameIDs[n];

        return 0;
    }

    /**
     * Builds the native header for an ID: the listed name when the ID sits in a slot below the
     * list length, or the custom phone form for ID 29. It returns 0 and stores the name, or -1 for
     * an ID absent from propertyNameIDs.
     */
    public int propertyNameID2Native(int propertyNameID, String nativeLanguage, String customValue, int seqNo) {
        int i;

        String actualNativeLanguage = nativeLanguage;
        // As in parsing, an unknown language tag falls back to English. That tag is then passed on
        // to the custom builder, so the English suffix is used.
        ArrayList<String> properties = (ArrayList<String>) nativeProperties.get(actualNativeLanguage);
        if (properties == null) {
            final String DefaultNativeLanguage = "en";
            actualNativeLanguage = DefaultNativeLanguage;
            properties = (ArrayList<String>) nativeProperties.get(actualNativeLanguage);
        }

        // The first slot holding the ID decides the name, so an ID stored in two slots always
        // comes back as the lower one.
        for (i = 0; i < propertyNameIDs.length; i++)
            if (propertyNameID == propertyNameIDs[i])
                break;
        // An ID not in the array leaves _nativePropertyName at its previous value.
        if (i >= propertyNameIDs.length)
            // no such ID
            return -1;
        // With 57-entry lists, every slot except 57 passes this test. Slot 57, holding ID 29,
        // moves on to the custom builder.
        if (i < properties.size()) {
            // The name is returned exactly as listed, spaces and punctuation included. "Telefon
            // Arbeit" comes back with its space, even though parsing expects the stripped
            // "TelefonArbeit".
            _nativePropertyName = properties.get(i);
            // Only numbers above 1 are appended. ID 23 in English with seqNo 3 gives "WorkPhone3",
            // while seqNo 0 or 1 gives "WorkPhone".
            if (seqNo > 1)
                _nativePropertyName = String.format(Locale.US, "%s%d", _nativePropertyName, seqNo);
            return 0; // no error
        }
        // check if it is a custom name
        if (isCustomPropertyNameID(propertyNameID, actualNativeLanguage, customValue, seqNo))
            return 0;

        return -1;
    }

    public String getEnglishLabelName() {
        return _englishLabelName;
    }

    public String getNativeLabelName() {
        return _nativeLabelName;
    }

    /**
     * Maps a label in nativeLanguage to English by finding its index in that language's list and
     * reading the English list at the same index. It returns 0 on success or pass-through, and -1
     * when the label is not in the list. Either way the English label field is set.
     */
    public int nativeLabel2English(String labelName, String nativeLanguage) {
        int i;
        // if English, no conversion
        if (nativeLanguage.equalsIgnoreCase("en") || nativeLanguage.equalsIgnoreCase("en-GB")) {
            _englishLabelName = labelName;
            return 0;
        }
        // The map lookup is case-sensitive on the tag. "DE" is not "de", so it takes the
        // pass-through branch below.
        ArrayList<String> labels = (ArrayList<String>) nativeLabels.get(nativeLanguage);
        // A language without a label list copies the label through and still returns 0, the same
        // as English.
        if (labels == null) {
            // assume English when no such native language in the list
            _englishLabelName = labelName;
            return 0;
        }
        // Case-insensitive linear search. The first equal entry decides the index.
        for (i = 0; i < labels.size(); i++) {
            if (labelName.equalsIgnoreCase(labels.get(i)))
                break;
        }
        // An unknown label is copied through unchanged but reported with -1, unlike the
        // unknown-language case.
        if (i >= labels.size()) {
            _englishLabelName = labelName;
            return -1;
        }
        // labels array is in the same order between English and other
        // languages
        ArrayList<String> englishLabels = (ArrayList<String>) nativeLabels.get("en");
        // The index is reused in the English list. For example, "de" with "Privat" is found at
        // index 1 and becomes "Home".
        _englishLabelName = englishLabels.get(i);
        return 0;
    }

    /**
     * The reverse of nativeLabel2English: it finds the label's index in the English list and reads
     * the native list at that index. It returns 0 or -1 under the same pass-through rules, always
     * setting the native label field.
     */
    public int englishLabel2Native(String labelName, String nativeLanguage) {
        int i;
        // if English, no conversion
        if (nativeLanguage.equalsIgnoreCase("en") || nativeLanguage.equalsIgnoreCase("en-GB")) {
            _nativeLabelName = labelName;
            return 0;
        }
        // As in the forward method, the tag lookup is case-sensitive, and a missing tag passes the
        // label through with 0.
        ArrayList<String> labels = (ArrayList<String>) nativeLabels.get(nativeLanguage);
        if (labels == null) {
            // assume no change when no such native language in the list
            _nativeLabelName = labelName;
            return 0;
        }
        // get the index in English
        ArrayList<String> englishLabels = (ArrayList<String>) nativeLabels.get("en");
        // The search runs over the English list, so the input must be one of the 29 English
        // labels, matched ignoring case.
        for (i = 0; i < englishLabels.size(); i++) {
            if (labelName.equalsIgnoreCase(englishLabels.get(i)))
                break;
        }
        // A label not in the English list is passed through unchanged and reported with -1.
        if (i >= englishLabels.size()) {
            _nativeLabelName = labelName;
            return -1;
        }
        // labels array is in the same order between English and other
        // languages
        // Reads the native list at the English index, so a native list shorter than English would
        // throw here.
        _nativeLabelName = labels.get(i);
        // Success leaves the native label at the English index. For example, "Home" to "fr" is
        // index 1, which gives "Domicile".
        return 0;
    }
}
