/*
 * Groups app-wide helpers: calendar arithmetic between two dates, a lookup of which of twelve
 * fixed date ranges a day falls in, toast shortcuts and a configurable alert dialog. The static
 * fields capture today's date once, as a Date and as yyyyMMdd text. They also hold a public
 * position and deletion flag that other code reads and writes.
 */
package com.br.fentenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

// Classe de utilidades gerais do aplicativo

public class Utilidades {

	/**
	 * These are evaluated once, when the class is first loaded, so sHoje keeps that day's text for
	 * the rest of the process.
	 */
	public static Date dhoje = new Date();
	public static SimpleDateFormat dateFormDB = new SimpleDateFormat("yyyyMMdd");
	public static String sHoje = dateFormDB.format(dhoje);

	public static int position = 0;
	public static boolean bDeletou = false;

	/**
	 * Compares only the year and month fields, ignoring days, and subtracts one; "m" or "a" in any
	 * case picks months or years, and any other text returns 0.
	 */
	public int diferencaEntreDuasDatas(Date data1, Date data2, String YearOrMonth) {

		Calendar calInicio = Calendar.getInstance();
		Calendar calFinal = Calendar.getInstance();

		calInicio.setTime(data1);
		calFinal.setTime(data2);

		int result = 0;

		switch (YearOrMonth.toLowerCase()) {
		
		case "m":
			// Folding each date into year*12+month makes year boundaries cancel: 15 Jan 2024 to 10
			// Apr 2024 gives 24291 - 24288 - 1 = 2.
			result = (calFinal.get(Calendar.YEAR) * 12 + calFinal.get(Calendar.MONTH)) - (calInicio.get(Calendar.YEAR) * 12 + calInicio.get(Calendar.MONTH)) -1;
			break;
		case "a":
			// Example: any day in 2020 to any day in 2024 gives 2024 - 2020 - 1 = 3.
			result = calFinal.get(Calendar.YEAR) - calInicio.get(Calendar.YEAR) - 1;
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Returns the index, 0 to 11, of the fixed range that holds dt. Ranges from 20 March through
	 * December are built in dt's year, and later ones in the next year.
	 */
	public int retIndexOfSign(Date dt){
		LocalDate compare = new LocalDate(dt);
		LocalDate[] inicioSigno = new LocalDate[12];
		LocalDate[] finalSigno= new LocalDate[12];


		inicioSigno[0] = new LocalDate(compare.getYear(), DateTimeConstants.MARCH , 20);
		inicioSigno[1] = new LocalDate(compare.getYear(), DateTimeConstants.APRIL , 21);
		inicioSigno[2] = new LocalDate(compare.getYear(), DateTimeConstants.MAY, 21);
		inicioSigno[3] = new LocalDate(compare.getYear(), DateTimeConstants.JUNE , 21);
		inicioSigno[4] = new LocalDate(compare.getYear(), DateTimeConstants.JULY , 22);
		inicioSigno[5] = new LocalDate(compare.getYear(), DateTimeConstants.AUGUST , 23);
		inicioSigno[6] = new LocalDate(compare.getYear(), DateTimeConstants.SEPTEMBER, 23);
		inicioSigno[7] = new LocalDate(compare.getYear(), DateTimeConstants.OCTOBER , 23);
		inicioSigno[8] = new LocalDate(compare.getYear(), DateTimeConstants.NOVEMBER , 22);
		inicioSigno[9] = new LocalDate(compare.getYear(), DateTimeConstants.DECEMBER , 22);
		inicioSigno[10] = new LocalDate(compare.getYear() + 1, DateTimeConstants.JANUARY , 21);
		inicioSigno[11] = new LocalDate(compare.getYear() + 1, DateTimeConstants.FEBRUARY, 19);


		finalSigno[0] = new LocalDate(compare.getYear(), DateTimeConstants.APRIL, 20);
		finalSigno[1] = new LocalDate(compare.getYear(), DateTimeConstants.MAY, 20);
		finalSigno[2] = new LocalDate(compare.getYear(), DateTimeConstants.JUNE, 20);
		finalSigno[3] = new LocalDate(compare.getYear(), DateTimeConstants.JULY, 21);
		finalSigno[4] = new LocalDate(compare.getYear(), DateTimeConstants.AUGUST, 22);
		finalSigno[5] = new LocalDate(compare.getYear(), DateTimeConstants.SEPTEMBER, 22);
		finalSigno[6] = new LocalDate(compare.getYear(), DateTimeConstants.OCTOBER, 22);
		finalSigno[7] = new LocalDate(compare.getYear(), DateTimeConstants.NOVEMBER, 21);
		finalSigno[8] = new LocalDate(compare.getYear(), DateTimeConstants.DECEMBER, 21);
		finalSigno[9] = new LocalDate(compare.getYear() + 1, DateTimeConstants.JANUARY, 20);
		finalSigno[10] = new LocalDate(compare.getYear() + 1, DateTimeConstants.FEBRUARY, 18);
		finalSigno[11] = new LocalDate(compare.getYear() + 1, DateTimeConstants.MARCH, 19);

		// Datas antes do inicio do primeiro signo passam para o ano seguinte
		if (compare.isBefore(inicioSigno[0])){
			// Example: 25 Jan 2023 becomes 25 Jan 2024 and lands in range 10, which runs from 21
			// Jan to 18 Feb 2024.
			compare = compare.plusYears(1); 
		}
		
		for (int i = 0; i < 12; i++) {

			// Both ends of a range count as inside it, so 20 April matches index 0 and 21 April
			// matches index 1.
			if ((compare.isAfter(inicioSigno[i]) && compare.isBefore(finalSigno[i])) ||
					compare.equals(inicioSigno[i]) || 
					compare.equals(finalSigno[i])) {
				return i;
			}

		}

		// This is the fallback when no range holds the date.
		return 0;

	}
	
	/**
	 * A duration of 0 is replaced by Toast.LENGTH_LONG; any other value goes straight to Toast.
	 */
	public void quickToast ( String sMsg, Context c, int duration){
		if (duration == 0)
			duration = Toast.LENGTH_LONG;
		Toast.makeText(c, sMsg, duration).show();
	}
	public void quickToast ( String sMsg, Context c){
		Toast.makeText(c, sMsg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The positive button is always added. The negative button appears only with a non-null
	 * negativeTitle, and the neutral one only when neutralTitle and neutralListener are both
	 * non-null. A null positiveListener or negativeListener becomes a no-op, so that button just
	 * dismisses the dialog.
	 */
	public static void showAlert(Activity activity, String title, String message,
			String positiveTitle, String negativeTitle, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener, String neutralTitle,
			DialogInterface.OnClickListener neutralListener) {
		if (negativeListener == null) {
			negativeListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// do nothing
				}
			};
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// A null or empty title or message is left off rather than set blank.
		if (title != null && !title.isEmpty()) {
			builder.setTitle(title);
		}

		if (message != null && !message.isEmpty()) {
			builder.setMessage(message);
		}

		if (positiveListener == null) {
			positiveListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// do nothing
				}
			};
		}

		builder.setPositiveButton(positiveTitle, positiveListener);

		if (negativeTitle != null) {
			builder.setNegativeButton(negativeTitle, negativeListener);
		}

		if (neutralTitle != null && neutralListener != null) {
			builder.setNeutralButton(neutralTitle, neutralListener);
		}
		// show() builds and displays the dialog in one step, so the activity must still be able to
		// show windows.
		builder.show();
	}

}
