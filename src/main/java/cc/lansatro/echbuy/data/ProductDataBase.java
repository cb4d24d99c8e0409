/*
 * Opens the products SQLite database and defines three tables: product categories, shopping car
 * entries with a count, and favorites. The constructor opens a writable database at once, so
 * onCreate or onUpgrade runs before it returns on first use or a version change. Both work from
 * createMap, which pairs each table name with its create statement. onUpgrade drops every mapped
 * table and recreates it, so stored rows are lost. cleanTable uses the same map to empty one table
 * by dropping and recreating it.
 */
package cc.lansatro.echbuy.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class ProductDataBase extends SQLiteOpenHelper {
	/**
	 * Every table starts with this autoincrement _id key; the other columns are declared without
	 * types, which SQLite allows.
	 */
	public static final String ID_INTEGER_PRIMARY_KEY = "_id integer primary key autoincrement";
	
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String JSON = "json";
	
	public static final String SYSTEM_TYPE = "system_type";
	public static final String PARENT = "parent";
	public static final String IS_PROMO = "is_promo";

	public static final String PRODUCTS_CATEGORY_TABLE = "ProductsCategory";
	public static final String CREATE_PRODUCTS_CATEGORY_TABLE = "create table " + PRODUCTS_CATEGORY_TABLE + " ("
			+ ID_INTEGER_PRIMARY_KEY 
			+ "," + SYSTEM_TYPE 
			+ "," + PARENT 
			+ "," + ID 
			+ "," + NAME 
			+ "," + IS_PROMO 
			+ "," + JSON 
			+ ");";
	
	public static final String COUNT = "count";
	public static final String PRODUCTS_SHOPPING_CAR_TABLE = "ProductsShoppingCar";
	public static final String CREATE_PRODUCTS_SHOPPING_CAR_TABLE = "create table " + PRODUCTS_SHOPPING_CAR_TABLE + " ("
			+ ID_INTEGER_PRIMARY_KEY
			+ "," + ID
			+ "," + COUNT
			+ ");";

	public static final String PRODUCTS_FAVORITE_TABLE = "ProductFavorites";
	public static final String CREATE_PRODUCTS_FAVORITE_TABLE = "create table " + PRODUCTS_FAVORITE_TABLE + " ("
			+ ID_INTEGER_PRIMARY_KEY 
			+ "," + ID 
			+ ");";

	private static final String DATABASE_NAME = "products.db";
	private SQLiteDatabase db;

	/**
	 * Table name to create statement; its keys are what onUpgrade drops and what cleanTable can
	 * rebuild.
	 */
	private static final Map<String,String> createMap = new HashMap<String, String>(); 
	static{
		createMap.put(PRODUCTS_CATEGORY_TABLE, CREATE_PRODUCTS_CATEGORY_TABLE);
		createMap.put(PRODUCTS_SHOPPING_CAR_TABLE, CREATE_PRODUCTS_SHOPPING_CAR_TABLE);
		createMap.put(PRODUCTS_FAVORITE_TABLE, CREATE_PRODUCTS_FAVORITE_TABLE);
	}
	
	public ProductDataBase(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
		// The handle kept here is what dropTable, cleanTable and getDb use.
		db = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Map.Entry<String,String> entry: createMap.entrySet()) {
			db.execSQL(entry.getValue());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Map.Entry<String,String> entry: createMap.entrySet()) {
			db.execSQL("DROP TABLE IF EXISTS " + entry.getKey());
		}
		onCreate(db);
	}
	
	public void dropTable(String table_name){
		db.execSQL("DROP TABLE IF EXISTS " + table_name);
	}
	
	/**
	 * A name missing from createMap is dropped but not recreated, so that table is gone
	 * afterwards.
	 */
	public void cleanTable(String table_name){
		dropTable(table_name);
		String create = createMap.get(table_name);
		if(create != null) db.execSQL(create);
	}
	
	public SQLiteDatabase getDb() {
		return db;
	}

}
