/*
 * An Android screen that records a name with a birth date, shows the age up to a chosen date, and
 * saves, updates or deletes the entry through SQLConn. onCreate wires the views, sets the end-date
 * button to today, builds both date pickers and the banner ad. When started with an "id_data_rec"
 * extra, it loads that record and calculates at once. Otherwise it restores the texts saved on
 * rotation. Both dates live only as button text in the "EEE, dd/MM/yyyy" pattern: calculaIdade and
 * salvaNivDB re-parse that text each time, so every writer of the buttons must use dateFormatter.
 */
package com.br.fentenix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.br.fentenix.util.AdOperation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Months;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * A single onClick serves every registered button and tells them apart by comparing the clicked
 * view with the fields.
 */
public class XCadastro extends AppCompatActivity implements View.OnClickListener {

    TextView tvResult;
    TextView tvFalta;
    TextView tvSigno;
    TextView tvIdadeCao;
    TextView tvSearch;
    EditText etNome;
    /**
     * btnDtAte holds the end date and btnDtNasc the birth date, both as formatted display text
     * rather than as Date fields.
     */
    Button btnDtAte, btnDtNasc, btnSave, btnDtDoDia;
    /**
     * Set by calculaIdade from the aSignos array; while it is empty, a tap on the search view does
     * nothing.
     */
    String sSigno = "";
    private AdView adView;
    SQLConn dbConn;
    /**
     * Null while creating a new entry; non-null when editing, which decides the title, the save
     * path and whether deletion is offered.
     */
    DateRec oDateRec;
    /**
     * A field rather than a local so the replace dialog's listener can still read the id returned
     * by existTitle after salvaAniversario has returned.
     */
    int iDtRecId = 0;
    Utilidades oUtil = new Utilidades();

    private DatePickerDialog datePickerDtAte;
    private DatePickerDialog datePickerDtNasc;

    /**
     * Used both to show and to parse dates, so text that does not follow this exact pattern fails
     * to parse with ParseException.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "EEE, dd/MM/yyyy");
    /**
     * Storage form passed to SQLConn, e.g. 3 March 1990 becomes "19900303".
     */
    private SimpleDateFormat dateFormatterDB = new SimpleDateFormat("yyyyMMdd");

    /**
     * Computed once when the activity object is built; the today button and the birth picker
     * fallback both reuse this text.
     */
    String sDtDoDia = dateFormatter.format(Calendar.getInstance().getTime());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.x_cadastro);
        // Must run before any view field is used below, since the fields stay null until then.
        findViewsById();

        btnDtAte.setText(sDtDoDia);

        // Both pickers must exist before any click can call show or updateDate on them.
        setDateTimeField();

        setAds();

        // check if come from click in list
        Bundle b = getIntent().getExtras();
        // On the edit path the saved instance state is not read; the fields are rebuilt from the
        // stored record and recalculated.
        if (b != null) {
            // A missing extra makes getString return null, and Long.parseLong then throws
            // NumberFormatException.
            getDtRec(b.getString("id_data_rec"));
            if (oDateRec != null) {
                // The stored Date is formatted into the display pattern so that calculaIdade can
                // parse it back.
                btnDtNasc.setText(dateFormatter.format(oDateRec.getdDate()));
                etNome.setText(oDateRec.getsTitle());
                calculaIdade();
            }
        } else {
            // check if come from rotation change
            if (savedInstanceState != null) {
                // Keys must match those written in onSaveInstanceState.
                btnDtAte.setText(savedInstanceState.getString("btnDTATE"));
                btnDtNasc.setText(savedInstanceState.getString("btnDTNASC"));
                tvResult.setText(savedInstanceState.getString("tvResult"));
                tvFalta.setText(savedInstanceState.getString("tvFalta"));
                tvSigno.setText(savedInstanceState.getString("tvSigno"));
                tvIdadeCao.setText(savedInstanceState.getString("tvIdadeCao"));
                // The saved value is HTML markup, so it is parsed again to turn it back into a
                // tappable link.
                tvSearch.setText(Html.fromHtml(savedInstanceState.getString("tvSearch")));
                // The default keeps sSigno non-null for the isEmpty check in onClick.
                sSigno = savedInstanceState.getString("sSigno", "");
            }
        }

        if (oDateRec == null) {
            this.setTitle(R.string.tit_inclusao);
        } else {
            this.setTitle(R.string.tit_alteracao);
        }
    }


    /**
     * Opens a connection, replaces oDateRec with whatever getDtRec returns for the numeric id, and
     * closes the connection again.
     */
    public void getDtRec(String sDtRecId) {
        dbConn = new SQLConn(this);
        dbConn.open();
        oDateRec = dbConn.getDtRec(Long.parseLong(sDtRecId));
        dbConn.close();
    }

    private void findViewsById()

    {
        tvResult = findViewById(R.id.tvResultado);
        tvFalta = findViewById(R.id.tvFalta);
        tvSigno = findViewById(R.id.tvSigno);
        tvIdadeCao = findViewById(R.id.tv_idade_cao);
        tvSearch = findViewById(R.id.tvSearch);
        etNome = findViewById(R.id.etNome);
        btnDtAte = findViewById(R.id.etDtAte);
        btnDtNasc = findViewById(R.id.etDtNasc);
        btnSave = findViewById(R.id.btSalvar);

        btnDtDoDia = findViewById(R.id.btnDtDoDia);
        btnDtAte.setOnClickListener(this);
        btnDtNasc.setOnClickListener(this);

        btnDtDoDia.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // LinkMovementMethod makes the anchor span set by calculaIdade respond to taps.
        tvSearch.setMovementMethod(LinkMovementMethod.getInstance());
        tvSearch.setClickable(true);

    }

    /**
     * Initializes the ads SDK, then builds a banner, appends it to the footer layout and starts
     * loading it.
     */
    public void setAds() {
        // Ads
        AdOperation.initializeMobileAds(this);

        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.BANNER);
        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        RelativeLayout rLayFooter = this
                .findViewById(R.id.rLayFooter);
        rLayFooter.addView(adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that arrive before setAds has created the view.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The displayed texts and the sign are saved so that onCreate can restore them after rotation
     * without recalculating.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save all fields for the rotation change
        Resources res = getResources();
        outState.putString("btnDTATE", btnDtAte.getText().toString());
        outState.putString("btnDTNASC", btnDtNasc.getText().toString());
        outState.putString("tvResult", tvResult.getText().toString());
        outState.putString("tvFalta", tvFalta.getText().toString());
        outState.putString("tvSigno", tvSigno.getText().toString());
        outState.putString("tvIdadeCao", tvIdadeCao.getText().toString());
        // toString on the shown text would drop the URL span, so the anchor markup is rebuilt from
        // sSigno in the same form calculaIdade produces.
        String strLink = "<a href=" + "'" + res.getString(R.string.linkSearch)
                + " " + sSigno + "" + "'>"
                + res.getString(R.string.search_sign) + "</a>";
        outState.putString("tvSearch", strLink);
        // Saved separately because the search action needs the plain sign name, not the link text.
        outState.putString("sSigno", sSigno);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Both pickers start at today; onClick later moves each one to the date its button currently
     * shows.
     */
    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();

        datePickerDtAte = new DatePickerDialog(this,
                R.style.CustomDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Calendar months are zero-based, like monthOfYear from the picker, so the value
                // passes through unchanged; the time of day kept by set is dropped by the format.
                newDate.set(year, monthOfYear, dayOfMonth);
                btnDtAte.setText(dateFormatter.format(newDate.getTime()));
                // If the other button does not hold a parseable date yet, calculaIdade only shows
                // the invalid-date toast and leaves the results as they were.
                calculaIdade();
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH));


        datePickerDtNasc = new DatePickerDialog(this,
                R.style.CustomDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                btnDtNasc.setText(dateFormatter.format(newDate.getTime()));
                calculaIdade();
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
    public void onClick(View v) {

        // Hides the soft keyboard through the clicked view's window token before the click is
        // handled, so pickers and dialogs are not covered.
        if (v != this.etNome)
            ((InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);

        ((InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);

        if (v == btnDtAte) {

            Calendar newCalendar = Calendar.getInstance();
            try {

                // Reopens the picker at the shown end date; if that text fails to parse, the
                // picker keeps its previous date.
                newCalendar.setTime(dateFormatter
                        .parse(btnDtAte.getText().toString()));
                datePickerDtAte.updateDate(newCalendar.get(Calendar.YEAR),
                        newCalendar.get(Calendar.MONTH),
                        newCalendar.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {

                e.printStackTrace();
            }
            datePickerDtAte.show();
        } else if (v == btnDtNasc) {
            Calendar newCalendar = Calendar.getInstance();
            try {

                newCalendar.setTime(dateFormatter
                        .parse(btnDtNasc.getText().toString()));
                datePickerDtNasc.updateDate(newCalendar.get(Calendar.YEAR),
                        newCalendar.get(Calendar.MONTH),
                        newCalendar.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {

                e.printStackTrace();
                // When the birth text is not a date yet, the picker falls back to today's date.
                try {
                    newCalendar.setTime(dateFormatter
                            .parse(sDtDoDia));
                    datePickerDtNasc.updateDate(newCalendar.get(Calendar.YEAR),
                            newCalendar.get(Calendar.MONTH),
                            newCalendar.get(Calendar.DAY_OF_MONTH));

                } catch (ParseException e1) {

                    e1.printStackTrace();

                }

            }
            datePickerDtNasc.show();
        } else if (v == this.btnDtDoDia) {
            // Resets the end date to the day captured in sDtDoDia and recalculates.
            this.btnDtAte.setText(sDtDoDia);
            calculaIdade();
        } else if (v == this.tvSearch) {

            if (!sSigno.isEmpty()) {
                try {
                    // If no app handles ACTION_WEB_SEARCH, startActivity throws, and the catch
                    // keeps the screen running.
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    String termo = getString(R.string.termoPesquisa) + " " + sSigno;
                    intent.putExtra(SearchManager.QUERY, termo);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v == this.btnSave) {
            salvaAniversario();
        }

    }

    /**
     * Parses both button texts and fills the result, remaining time, sign, search link and dog age
     * views, and also sets sSigno. Example: birth 15/03/1990 and end date 10/01/2024 give 33
     * years, 9 months and 26 days; 405 total months; a next birthday in 2 months and 5 days; and a
     * dog age of 231.
     */
    private void calculaIdade() {

        String startDate = btnDtNasc.getText().toString();

        String endDate = btnDtAte.getText().toString();
        Date dateNasc = null;
        Date dateAte = null;
        boolean bDate = true;

        Resources res = getResources();
        try {

            // A failure on either date shows one toast and skips every update, so all views keep
            // their previous texts.
            dateNasc = dateFormatter.parse(startDate);
            dateAte = dateFormatter.parse(endDate);
        } catch (ParseException e) {
            bDate = false;

            Toast.makeText(getApplicationContext(),
                    getString(R.string.dataInvalida),
                    Toast.LENGTH_SHORT).show();

        }

        if (bDate) {
            // Converting to LocalDate drops the time of day, so only calendar dates count.
            LocalDate start = new LocalDate(dateNasc);
            LocalDate end = new LocalDate(dateAte);
            // Year-month-day fields: from 15/03/1990, 33 years reach 15/03/2023, 9 months reach
            // 15/12/2023, and 26 days reach 10/01/2024. If birth is after the end date, the fields
            // come out negative.
            Period p = new Period(start, end, PeriodType.yearMonthDay());

            int iYears = p.getYears();
            int iMonths = p.getMonths();
            int iDays = p.getDays();
            // Whole-span totals, e.g. 33 * 12 + 9 = 405 months; negative totals are skipped by the
            // checks below.
            int totalMonths = Months.monthsBetween(start, end).getMonths();
            int totalDias = Days.daysBetween(start, end).getDays();
            // The returned index must fall inside the aSignos resource array, or the lookup
            // throws.
            int idxSigno = oUtil.retIndexOfSign(dateNasc);

            String[] aSigno = res.getStringArray(R.array.aSignos);
            sSigno = aSigno[idxSigno];

            String sDataResultado = "";

            String sResultIdade = getString(R.string.sResultIdade);

            sDataResultado = sResultIdade + "\n";
            // Dog age is years * 7 once a full year has passed. Under a year with at least two
            // months it is months * 0.58 truncated, so 5 months give 2. Otherwise it stays 0.
            int iDogAge = 0;
            // add most important part: years, months or days
            if (iYears > 0) {
                // Dogs age
                iDogAge = iYears * 7;
                String sYears = res.getQuantityString(R.plurals.resultadoIdadeAno,
                        iYears, iYears);
                sDataResultado += sYears;

                // Parts are joined with the localized "and" only when a later part will follow, so
                // no dangling joiner is left.
                if (iMonths > 0 || iDays > 0)
                    sDataResultado += " " + getString(R.string.and)
                            + " ";
            } else if (iMonths >= 2) {
                // Dogs age
                iDogAge = (int) (iMonths * 0.58);
            }
            if (iMonths > 0) {
                String sMonths = res.getQuantityString(R.plurals.resultadoIdadeMes,
                        iMonths, iMonths);
                sDataResultado += sMonths;

                if (iDays > 0)
                    sDataResultado += " " + getString(R.string.and)
                            + " ";
            }
            if (iDays > 0) {

                String sDays = res.getQuantityString(
                        R.plurals.resultadoIdadeDias, iDays, iDays);
                sDataResultado += sDays;

            }

            // add totals
            if (totalMonths > 0) {

                String sTotMonths = res.getQuantityString(
                        R.plurals.resultadoIdadeMes, totalMonths, totalMonths);

                sDataResultado += "\n" + getString(R.string.or)
                        + " " + sTotMonths;
            }
            if (totalDias > 0) {

                String sTotDias = res.getQuantityString(
                        R.plurals.resultadoIdadeDias, totalDias, totalDias);
                sDataResultado += "\n" + getString(R.string.or)
                        + " " + sTotDias;
            }

            // Happy Birthday
            if (iMonths == 0 && iDays == 0) {
                sDataResultado += "\n" + "\uD83E\uDD73"
                        + " " + getString(R.string.sParabensHoje) + " ";
            }

            // create a new start month for next birthday
            LocalDate startMonthDay = start.withYear(end.getYear());
            if (startMonthDay.isBefore(end)) {
                startMonthDay = start.withYear(startMonthDay.getYear() + 1);
            }
            // calculate remaining time to birthday
            Period pNext = new Period(end, startMonthDay,
                    PeriodType.yearMonthDay());
            // pNext spans less than a year, so only months and days are read.
            int iMonthsNext = pNext.getMonths();
            int iDaysNext = pNext.getDays();
            String sNext = "";

            // On the birthday itself both values are zero, sNext stays empty, and tvFalta is
            // cleared.
            if (iMonthsNext > 0 || iDaysNext > 0)
                sNext = res.getString(R.string.resultadoIdadeFalta) + " ";

            if (iMonthsNext > 0) {
                String sMonth = res.getQuantityString(
                        R.plurals.resultadoIdadeMes, iMonthsNext, iMonthsNext)
                        + " ";
                sNext += sMonth;
                if (iDaysNext > 0)
                    sNext += getString(R.string.and) + " ";
            }
            if (iDaysNext > 0) {
                String sDay = res.getQuantityString(
                        R.plurals.resultadoIdadeDias, iDaysNext, iDaysNext)
                        + " ";
                sNext += sDay;
            }
            if (iMonthsNext > 0 || iDaysNext > 0) {
                sNext += res.getString(R.string.idadeFalta);
            }

            String sSignoVal = res.getString(R.string.sSigno) + " " + sSigno;
            // Href is the localized search prefix followed by the sign name; the same markup is
            // rebuilt in onSaveInstanceState.
            String strLink = "<a href=" + "'"
                    + res.getString(R.string.linkSearch) + " " + sSigno + ""
                    + "'>" + res.getString(R.string.search_sign) + "</a>";

            tvResult.setText(sDataResultado);
            tvFalta.setText(sNext);
            tvSigno.setText(sSignoVal);
            tvSearch.setText(Html.fromHtml(strLink));

            String sCao = res.getString(R.string.tv_idade_cao) + "\n";

            sCao += res.getQuantityString(R.plurals.resultadoIdadeAno,
                    iDogAge, iDogAge);
            tvIdadeCao.setText(sCao);

        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The delete item starts the confirmation, then still falls through to the default
        // handling.
        if (item.getItemId() == R.id.mnDeletar) {
            deletaDataRec();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only a loaded record can be deleted. On a new, unsaved entry the delete item just leaves the
     * screen.
     */
    public void deletaDataRec() {
        if (oDateRec != null) {

            AlertDialog.Builder oDeleteDialog = new AlertDialog.Builder(this);

            // Setting Dialog Title
            oDeleteDialog.setTitle(getString(R.string.delTitle));

            // Setting Dialog Message
            oDeleteDialog.setMessage(getString(R.string.delTitle));

            // Setting Positive "Yes" Button
            oDeleteDialog.setPositiveButton(getString(R.string.del_confirm),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // Deletion happens only on the confirm button; the cancel listener
                            // does nothing and the dialog just closes.
                            deletaDataRecdb();
                        }
                    });

            // Setting Negative "NO" Button
            oDeleteDialog.setNegativeButton(getString(R.string.del_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            // Showing Alert Message
            oDeleteDialog.show();
        } else {
            this.onBackPressed();
        }

    }

    /**
     * Deletes the loaded record by its id. A deleteEntry result of 0 or more counts as success,
     * which shows a toast, sets Utilidades.bDeletou to true and leaves the screen. A negative
     * result sets the flag to false and stays.
     */
    public void deletaDataRecdb() {

        dbConn = new SQLConn(this);
        dbConn.open();

        boolean bResult = false;
        // oDateRec is non-null here because this method is only reached from the dialog that
        // deletaDataRec shows for a loaded record.
        long iRes = dbConn.deleteEntry(Long.parseLong(oDateRec.getsId()));
        if (iRes >= 0) {
            bResult = true;

        } else {
            bResult = false;
        }

        if (bResult) {
            Toast.makeText(this, getString(R.string.delete_ok),
                    Toast.LENGTH_SHORT).show();

            Utilidades.bDeletou = true;
            this.onBackPressed();
        } else {
            Toast.makeText(this, getString(R.string.delete_erro),
                    Toast.LENGTH_SHORT).show();
            Utilidades.bDeletou = false;
        }
        dbConn.close();
    }

    /**
     * Checks that the name and the birth text are not empty, showing a toast for each one missing.
     * Text that is present but not a date is rejected later by salvaNivDB.
     */
    public void salvaAniversario() {

        boolean bTitle = true;
        boolean bDate = true;
        String sDtBirth = btnDtNasc.getText().toString();
        String sNome = etNome.getText().toString();
        if (sNome.isEmpty()) {
            bTitle = false;
            oUtil.quickToast(getString(R.string.nomeNaoVazio),
                    getApplicationContext());

        }

        if (sDtBirth.isEmpty()) {
            bDate = false;
            oUtil.quickToast(getString(R.string.dataInvalida),
                    getApplicationContext());

        }

        // Editing updates the loaded record in place by its id, parsed as an int, and the screen
        // closes only if the save succeeds.
        if (oDateRec != null && bTitle && bDate) {
            String sId = oDateRec.getsId();
            if (salvaNivDB(Integer.parseInt(sId), sNome, sDtBirth)) {
                this.onBackPressed();
            }
        } else if (bTitle && bDate) {

            // verifica se o titulo nao existe
            dbConn = new SQLConn(this);
            dbConn.open();

            // buscar na tabela item cadastrados com esse titulo
            iDtRecId = dbConn.existTitle(sNome);
            dbConn.close();
            // With a name clash the user chooses: replace updates the found record by iDtRecId,
            // create new inserts with id -1.
            if (iDtRecId >= 0) {

                AlertDialog.Builder oReplaceDialog = new AlertDialog.Builder(
                        this);

                // Setting Dialog Title
                oReplaceDialog.setTitle(getString(R.string.alertTit));

                // Setting Dialog Message
                oReplaceDialog.setMessage(getString(R.string.alertMsg));

                // Setting Positive "Yes" Button
                oReplaceDialog.setPositiveButton(
                        getString(R.string.alertBtnSubst),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {

                                if (salvaNivDB(iDtRecId, sNome, sDtBirth)) {
                                    XCadastro.this.onBackPressed();
                                }
                            }
                        });

                // Setting Negative "NO" Button
                oReplaceDialog.setNegativeButton(
                        getString(R.string.alertBtnCrNew),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (salvaNivDB(-1, sNome, sDtBirth)) {
                                    XCadastro.this.onBackPressed();
                                }
                            }
                        });

                // Showing Alert Message
                oReplaceDialog.show();

            } else {// caso nao exista cria um novo registro
                // No clash: insert a new entry.
                if (salvaNivDB(-1, sNome, sDtBirth)) {
                    this.onBackPressed();
                }
            }

        }

    }

    /**
     * Parses the display date and stores it as yyyyMMdd. A non-negative idCadastro updates that
     * row; a negative one inserts a new row. Returns true only when the SQLConn call returns more
     * than 0, so an unparseable date or a caught SQLException gives false and the callers stay on
     * the screen.
     */
    public boolean salvaNivDB(int idCadastro, String sNome, String sDtBirth) {
        boolean bResult = false;
        boolean bDate = true;
        Date dateNasc = null;
        try {

            dateNasc = this.dateFormatter.parse(sDtBirth);

        } catch (ParseException e) {
            bDate = false;

            oUtil.quickToast(getString(R.string.dataInvalida), this.getApplicationContext());
        }

        if (bDate) {

            try {

                long iRes;
                this.dbConn = new SQLConn(this);
                this.dbConn.open();

                // -1 is the insert marker passed by salvaAniversario; any id of 0 or more is sent
                // to updateEntry.
                if (idCadastro >= 0) {

                    iRes = this.dbConn.updateEntry(idCadastro, sNome,
                            this.dateFormatterDB.format(dateNasc));
                } else {
                    iRes = this.dbConn.createEntry(sNome,
                            this.dateFormatterDB.format(dateNasc));
                }

                this.dbConn.close();

                if (iRes > 0) {
                    bResult = true;
                    oUtil.quickToast(getString(R.string.pessoaSalva), XCadastro.this, 0);
                }
            } catch (android.database.SQLException oException) {
                oException.printStackTrace();
            }

        }

        return bResult;
    }

}
