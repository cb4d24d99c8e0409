package cc.lansatro.echbuy.custom_ui;

/**
 * 決定Adapter繫結物件之標記，一個空的介面用於定義Adapter使用的繫結資料
 */
public interface AdapterBinder {
}
