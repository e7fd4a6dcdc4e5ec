/*
 * Holds a single index request: the action, document key, target index name, time, content and
 * code map, plus language and writer-close flags. The document fields are set only through
 * addDocument and deleteDocument. Each call overwrites what the previous one stored, so the object
 * describes one document at a time.
 */
package com.syrovia.trend.work.index;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.tms3.languageanalyzer.RawStream;

import java.util.Date;
import java.util.HashMap;

public class IndexDataSetInput extends WorkDataSet {

    private static final long serialVersionUID = 7969116488559200701L;

    public IndexDataSetInput() {
        FunctionName = "TrendIndex";
    }

    private String Action = "";
    private String Language = "KOR";
    private boolean CloseAtOnce = false;
    private String KeyField = "";
    private String KeyValue = "";
    private String IndexName = "";
    private long Time = 0;
    private boolean isRawStream = false;
    private String Content = "";
    // Record Data 추출할 카테고리 코드와 키 리스트 map
    HashMap<String, String> CodeList = null;

    public String getAction() {
        return Action;
    }

    public boolean getCloseAtOnce() {
        return CloseAtOnce;
    }

    public String getLanguage() {
        return Language;
    }

    public String getKeyField() {
        return KeyField;
    }

    public String getKeyValue() {
        return KeyValue;
    }

    public String getIndexName() {
        return IndexName;
    }

    public long getTime() {
        return Time;
    }

    public boolean getisRawStream() {
        return isRawStream;
    }

    public String getContents() {
        return Content;
    }

    public HashMap<String, String> getCodeList() {
        return CodeList;
    }

    public boolean addDocument(String KeyField, String KeyValue, java.util.Date date, String Contents,
            String IndexName, HashMap<String, String> CodeMap, String actionType) {
        return addDocument(KeyField, KeyValue, date, Contents, IndexName, CodeMap, actionType, false);
    }

    /**
     * The raw stream is kept in serialized form, so getContents always returns a String and
     * getisRawStream tells the two kinds apart.
     */
    public boolean addDocument(String KeyField, String KeyValue, java.util.Date date, RawStream ContentsRawStream,
            String Indexname, HashMap<String, String> CodeMap, String actionType) {
        String Contents = ContentsRawStream.serialize();
        return addDocument(KeyField, KeyValue, date, Contents, Indexname, CodeMap, actionType, true);
    }

    private boolean addDocument(String KeyField, String KeyValue, java.util.Date date, String Contents,
            String IndexName, HashMap<String, String> CodeMap, String actionType, boolean isRawStream) {

        // On a null key field, key value or date, no field changes and only ErrorMessage is set.
        if ((KeyField == null) || (KeyValue == null) || (date == null)) {
            ErrorMessage = "KeyField or KeyValue Or Date value is null";
            return false;
        }

        this.KeyField = KeyField;
        this.KeyValue = KeyValue;
        this.Time = date.getTime();
        this.Content = Contents;
        this.isRawStream = isRawStream;

        // A null index name keeps the previous value, which starts as the empty string.
        if (IndexName != null) {
            this.IndexName = IndexName;
        }
        this.CodeList = CodeMap;
        this.Action = actionType;

        return true;
    }

    // noop
    public void close() {
    }

    public void setCloseAtOnce(boolean bCloseAtOnce) {
        this.CloseAtOnce = bCloseAtOnce;
    }

    public void setLanguage(String language) {
        this.Language = language;
    }

    /**
     * Only the key, index name and action change; content, time and code list keep whatever an
     * earlier addDocument left. A null key or value returns false without setting ErrorMessage.
     */
    public boolean deleteDocument(String Key, String Value, String IndexName) {
        if ((Key == null) || (Value == null)) {
            return false;
        }

        this.KeyField = Key;
        this.KeyValue = Value;

        if (IndexName != null) {
            this.IndexName = IndexName;
        }

        this.Action = "D";

        return true;
    }
}
