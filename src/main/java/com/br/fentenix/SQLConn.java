/*
 * Stores people as a name plus a birth-date text in one SQLite table and reads them back in
 * several shapes. The nested helper creates the table the first time the database is opened, and
 * drops and recreates it when DB_VERSION rises. open() builds that helper and keeps its writable
 * database, which every insert, query, update and delete then uses until close() shuts the helper.
 * Reads that return many rows sort by name. Single-row reads look up an exact row id or name and
 * answer a missing row with an empty string, null or -1.
 */
package com.br.fentenix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the single ps_pessoas table. open() must run before any query method, because
 * dbFenteNix stays null until then.
 */
public class SQLConn {
		
		
	 /**
	  * The three column names feed the CREATE TABLE statement and every projection, but the
	  * selections in getAllRecs, getName, existTitle, getDtRec and getDtBirht spell ps_id, ps_name
	  * and ps_dt_birth as literals, so a rename must touch those strings too.
	  */
	 public static final String COL_ROWID = "ps_id";
	 public static final String COL_NAME  = "ps_name";
	 public static final String COL_DT_BIRTH = "ps_dt_birth";
	
	 private static final String DB_QUANTOS_ANOS_TENHO = "FenteNix";
	 private static final int DB_VERSION = 1;
	 private static final String TB_PESSOAS = "ps_pessoas";
	    
	  private DbHelper ourHelper;
	  private final Context ourContext;
	  private SQLiteDatabase dbFenteNix;
	    
	  private static class DbHelper extends SQLiteOpenHelper{

		public DbHelper(Context context) {	
			super(context, DB_QUANTOS_ANOS_TENHO, null, DB_VERSION);
		}
	
		@Override
		public void onCreate(SQLiteDatabase db) {

			// AUTOINCREMENT keeps ids of deleted rows from being handed out again, and both text
			// columns reject null.
			db.execSQL("CREATE TABLE " + TB_PESSOAS + " (" +
	        		COL_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        		COL_NAME +  " TEXT NOT NULL , " + 
	         		COL_DT_BIRTH + " TEXT NOT NULL); ");
	        
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// There is no migration step: whatever the two versions are, the table and every
			// stored row are discarded and rebuilt empty.
			db.execSQL("DROP TABLE IF EXISTS " + TB_PESSOAS);
	        onCreate(db);		
		}
		
	
	}
	
	// - - - - - - - - - - - - - - - 
	// Constructor
	// - - - - - - - - - - - - - - -
	public SQLConn(Context c){
		ourContext=c;
	}
	
	// - - - - - - - - - - - - - - - 
	// Abre o banco
	// - - - - - - - - - - - - - - -
	public SQLConn open() throws SQLException{
		ourHelper = new DbHelper(ourContext);
		// The first call creates the file and runs onCreate; when the stored version is below
		// DB_VERSION it runs onUpgrade instead.
		dbFenteNix = ourHelper.getWritableDatabase();
		return this;
	}
	
	// - - - - - - - - - - - - - - - 
	// Fecha o Banco
	// - - - - - - - - - - - - - - -
	public void close(){
		// Closing the helper also closes the database held in dbFenteNix, so open() must run again
		// before any further query.
		ourHelper.close();	
	}
	
	// - - - - - - - - - - - - - - - 
	// Cria Entrada
	// - - - - - - - - - - - - - - -
	public long createEntry (String name, String birth) throws SQLException{

		ContentValues cv = new ContentValues();
		cv.put(COL_NAME,name );
		cv.put(COL_DT_BIRTH, birth);
		
		// Returns the new ps_id, or -1 when the insert fails, for example when a null name or
		// birth breaks a NOT NULL column.
		return dbFenteNix.insert(TB_PESSOAS, null, cv);
	}
	
	// - - - - - - - - - - - - - - - 
	// Recebe todos os Dados do banco
	// - - - - - - - - - - - - - - -
	public List<DateRec> getAllRecs (String sPar) throws SQLException {
		List<DateRec> filtro = new ArrayList<DateRec>();

		Cursor c;
		String[] colunas = new String[]{COL_ROWID,COL_NAME, COL_DT_BIRTH};
		
		// A null filter returns every row. Otherwise a row is kept when characters 5 to 8 of its
		// birth text (SUBSTR counts from 1) equal the last four characters of sPar.
		if (sPar == null){
			c = dbFenteNix.query(TB_PESSOAS, colunas, null, null, null, null, COL_NAME);
		} else {
			// sPar needs at least four characters or substring throws. Example: sPar "20240315"
			// gives "0315", which matches a stored "19900315".
			String[] args = {sPar.substring(sPar.length() - 4)};
			c = dbFenteNix.query(TB_PESSOAS, colunas, "SUBSTR(ps_dt_birth,5,4) = ? " , args, null, null, COL_NAME);
		}
		
		
		int iId = c.getColumnIndex(COL_ROWID);
		int iName = c.getColumnIndex(COL_NAME);
		int iData = c.getColumnIndex(COL_DT_BIRTH);
		
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list comes back.
		c.moveToFirst();
		
		while(!c.isAfterLast()){
	        filtro.add(new DateRec( c.getString(iName), c.getString(iData), c.getString(iId) ));
	        c.moveToNext();
	    }

	    c.close();
		
		return filtro;
		
	}

	// - - - - - - - - - - - - - - - 
	// Retorna todos os dados do banco
	// - - - - - - - - - - - - - - -
	public String[][] getData() throws SQLException {
		
		String[] colunas = new String[]{COL_ROWID, COL_NAME, COL_DT_BIRTH};
		Cursor c = dbFenteNix.query(TB_PESSOAS, colunas, null, null, null, null, COL_NAME);
		
		int iId = c.getColumnIndex(COL_ROWID);
		int iName = c.getColumnIndex(COL_NAME);
		int iData = c.getColumnIndex(COL_DT_BIRTH);
		
		// The array is indexed [field][row]: index 0 holds names, 1 ids and 2 birth texts, each as
		// long as the row count; zero rows give three empty arrays.
		String[][] result= new String[3][c.getCount()];
				
		c.moveToFirst();
		while (!c.isAfterLast()){
			// The cursor position serves as the array slot, so every field array keeps the name
			// order of the query.
			result[0][c.getPosition()] =  c.getString(iName);
			result[1][c.getPosition()] = c.getString(iId);
			result[2][c.getPosition()] = c.getString(iData);
			c.moveToNext();
		}
		
		c.close();
		
		return result;
	}
	
	// - - - - - - - - - - - - - - - 
	// Retorna o nome do registro. Recebe como parâmetro o Id
	// - - - - - - - - - - - - - - -
	public String getName(long lId) throws SQLException {	
		
		String[] colunas = new String[]{COL_ROWID, COL_NAME, COL_DT_BIRTH};
		String[] args = { String.valueOf(lId) }; 
		Cursor c = dbFenteNix.query(TB_PESSOAS, colunas, "ps_id = ? ", args, null, null, null);
		
		String name = ""; 
		
		int iName = c.getColumnIndex(COL_NAME);
		
		c.moveToFirst();
		
		// An unknown id yields the empty string rather than null; getDtBirht follows the same
		// rule.
		if (c.isAfterLast()){
			name = ""; }
		else {
			name = c.getString(iName);
		}
		c.close();
		return name;
	}
	
	// - - - - - - - - - - - - - - - 
	// Retorna o Id do registro. Recebendo como parâmetro o Name
	// - - - - - - - - - - - - - - -
	public int existTitle(String title) throws SQLException {
		
		int iId = 0;

		String[] colunas = new String[]{COL_ROWID, COL_NAME, COL_DT_BIRTH};
		String[] args = { title }; 
		// ps_name is not unique, so with duplicates the id of whichever matching row the cursor
		// returns first is used; no match gives -1.
		Cursor c = dbFenteNix.query(TB_PESSOAS, colunas, "ps_name = ? ", args, null, null, null);
		
		int ind = c.getColumnIndex(COL_ROWID);
		
		 
		
		c.moveToFirst();
		if (c.isAfterLast())
		{iId = -1;}
		else
		{iId =  c.getInt(ind); }
		c.close();
		
		return iId;
		
	}
	
	// - - - - - - - - - - - - - - - 
	// Retorna os dados do registro. Recebe como parâmetro o Id
	// - - - - - - - - - - - - - - -
	public DateRec getDtRec (long lId) throws SQLException {
		
		String[] colunas = new String[]{COL_ROWID, COL_NAME, COL_DT_BIRTH};
		String[] args = { String.valueOf(lId) }; 
		Cursor c = dbFenteNix.query(TB_PESSOAS, colunas, "ps_id = ? ", args, null, null, null);
		
		DateRec dtRet = null;
		
		
		int iId = c.getColumnIndex(COL_ROWID);
		int iName = c.getColumnIndex(COL_NAME);
		int iData = c.getColumnIndex(COL_DT_BIRTH);
		
		c.moveToFirst();
		
		// An unknown id returns null, so callers must check before use.
		if (c.isAfterLast()){
			dtRet = null; }
		else {
			dtRet = new DateRec( c.getString(iName), c.getString(iData), c.getString(iId) );
		}
		c.close();
		return dtRet;
	}
	
	// - - - - - - - - - - - - - - - 
	// Retorna a data de aniversário. Recebe como parâmetro o Id
	// - - - - - - - - - - - - - - -
	public String getDtBirht (long rowId) throws SQLException{
		String[] colunas =  new String[]{ COL_ROWID, COL_NAME, COL_DT_BIRTH};
		String[] args = {String.valueOf(rowId)};
		Cursor c = dbFenteNix.query(TB_PESSOAS, colunas, "ps_id = ? ", args, null, null, null);
		
		String sDt = "";
		
		int iData = c.getColumnIndex(COL_DT_BIRTH);
		
		c.moveToFirst();
		
		if (c.isAfterLast())
		{sDt = "";}
		else {
			sDt = c.getString(iData);
		}
		
		c.close();
		
        return sDt;
	}
	
	// - - - - - - - - - - - - - - - 
	// Edita o Nome e a Data de aniversário de acordo com o Id
	// - - - - - - - - - - - - - - -
	public int updateEntry (int lRowId, String name, String birth) throws SQLException {
		ContentValues cvUp = new ContentValues();
		cvUp.put(COL_NAME, name);
		cvUp.put(COL_DT_BIRTH, birth);
		String [] args = {String.valueOf(lRowId)};
		// Returns how many rows changed: 1 for an existing id, 0 when no row has it.
		int i = dbFenteNix.update(TB_PESSOAS, cvUp, COL_ROWID + " = ?", args);
		return i;
	}
	
	// - - - - - - - - - - - - - - - 
	// Deleta o registro de acordo com o Id
	// - - - - - - - - - - - - - - -
	public int deleteEntry (long lRowId) throws SQLException {
		String [] args = {String.valueOf(lRowId)};
		// Returns the number of deleted rows, 0 for an unknown id.
		int i = dbFenteNix.delete(TB_PESSOAS, COL_ROWID + " = ? " , args);
		return i;
	}
	
}
