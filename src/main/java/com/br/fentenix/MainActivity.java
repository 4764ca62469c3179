/*
 * Home screen that lists the stored date records in a RecyclerView, filters them by title through
 * the toolbar search view, reorders them by name, age or birthday, and shows a banner ad in the
 * footer. Records are read from SQLConn on every resume, sorted by the "pref_order" preference and
 * handed to a fresh DateRecAdapter; the sort menu writes that preference back. lDateRecsAll holds
 * the loaded list that searches start from, while lDateRecs is whatever the adapter currently
 * shows. The screen also passes lifecycle events to the AdView and asks for notification
 * permission when notifications are enabled.
 */
package com.br.fentenix;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.br.fentenix.util.AdOperation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//Tela de criação da Activity "MAIN" (Tela Inicial)
public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    RecyclerView rvDateRecs;
    private DateRecAdapter adapter;
    /**
     * Both names can point to the same list object: onResume assigns one to the other, and only a
     * search replaces lDateRecs with a new filtered list.
     */
    private List<DateRec> lDateRecs, lDateRecsAll;
    private SQLConn dbConn;
    private SharedPreferences getPrefs;
    private String sOrder;

    private AdView adView;

    InputMethodManager imm;
    /**
     * Set by each search keystroke and cleared by the list's touch listener, so the keyboard is
     * hidden only on the first touch after typing.
     */
    boolean hideKeyboard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Settings settings = new Settings();
        settings.setContext(this);
        // Runs on every creation of this screen, before any view or data setup.
        settings.defineAlarm();

        setAds();
        rvDateRecs = findViewById(R.id.rv_dates);

        getPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        sOrder = getPrefs.getString("pref_order", "NAME");

        // Loads the unsorted records so the adapter has data at creation; onResume then reloads
        // them, sorts them and replaces the adapter.
        getRecs();

        //Instanciar o adapter do RecyclerView e adicionar cada um dos
        //itens do ArrayList e chamar o construtor do Adapter
        adapter = new DateRecAdapter(lDateRecs, this);
        // setar o adpater no recyclerview
        rvDateRecs.setAdapter(adapter);
        //criar o layout manager
        rvDateRecs.setLayoutManager(new LinearLayoutManager(this));

        // adicionar a linha
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL_LIST);
        rvDateRecs
                .addItemDecoration(dividerItemDecoration);

        //Esconder o teclado ao tocar na lista após uma pesquisa
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rvDateRecs.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(hideKeyboard){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    hideKeyboard = false;
                }

                // Returning false leaves the touch unconsumed, so scrolling and row clicks still
                // work.
                return false;
            }
        });
    }

    private void getRecs(){
        this.dbConn = new SQLConn(this);
        this.dbConn.open();
        this.lDateRecs = dbConn.getAllRecs(null);
        this.dbConn.close();
    }

    //Cria as opções do menu da tela
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) menu.findItem(R.id.mn_search).getActionView();

        // Links the search view to this activity's searchable configuration; text changes come
        // back to onQueryTextChange.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);

        return true;
    }

    //Trata a ação tomada para cada opção do menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mnRate) {
            Uri uri = Uri.parse(getString(R.string.url_play_store));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } else if(id == R.id.mn_add_date){
            Intent xCadastroIn = new Intent(this, XCadastro.class);
            startActivity(xCadastroIn);
        } else if(id == R.id.mn_pref_order){
            // Re-reads the stored order each time the sort submenu opens so that its check mark
            // matches the preference; an unknown value leaves the checks as they are.
            this.sOrder = getPrefs.getString("pref_order", "NAME");
            switch (sOrder) {
                case "NAME":
                    item.getSubMenu().findItem(R.id.mn_order_age).setChecked(false);
                    item.getSubMenu().findItem(R.id.mn_order_niver).setChecked(false);
                    item.getSubMenu().findItem(R.id.mn_order_name).setChecked(true);
                    break;
                case "AGE":
                    item.getSubMenu().findItem(R.id.mn_order_niver).setChecked(false);
                    item.getSubMenu().findItem(R.id.mn_order_name).setChecked(false);
                    item.getSubMenu().findItem(R.id.mn_order_age).setChecked(true);
                    break;
                case "NIVER":
                    item.getSubMenu().findItem(R.id.mn_order_name).setChecked(false);
                    item.getSubMenu().findItem(R.id.mn_order_age).setChecked(false);
                    item.getSubMenu().findItem(R.id.mn_order_niver).setChecked(true);
                    break;
            }
        } else if(id == R.id.action_settings){
            Intent settings = new Intent(this, Settings.class);
            startActivity(settings);
        } else if(id == R.id.mnSair){
            finish();
        } else if(id == R.id.mn_backup){
            Intent backup = new Intent(this, Backup.class);
            startActivity(backup);
        } else if(id == R.id.mn_order_name || id == R.id.mn_order_age || id == R.id.mn_order_niver) {
            changeOrder(item);
        }

        // Every item falls through to the superclass, including the ones handled above, so its
        // return value decides whether the event counts as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    // Ao abrir a Tela
    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        // While notifications are enabled in the settings, the permission prompt appears on each
        // resume until the permission is granted.
        if(getPrefs.getBoolean("pref_habilita_notification", false)){
            checkNotificationPermission(this, this);
        }

        sOrder = getPrefs.getString("pref_order", "NAME");

        this.dbConn = new SQLConn(this);
        this.dbConn.open();
        lDateRecs = dbConn.getAllRecs(null);

        // lDateRecsAll guarda a lista completa usada como base da pesquisa
        lDateRecsAll = lDateRecs;

        this.dbConn.close();
        // The list is sorted in place before the placeholder is added, so a later search filters a
        // list that is already ordered.
        if (!lDateRecs.isEmpty()) {
            switch (sOrder) {
                case "NAME":
                    Collections.sort(lDateRecs);
                    break;
                case "AGE":
                    Collections.sort(lDateRecs, DateRec.drAgeComparator);
                    break;
                case "NIVER":
                    Collections.sort(lDateRecs, DateRec.drNiverComparator);
                    break;
            }
        }

        // With no records a single placeholder row carrying the empty-list text is shown;
        // lDateRecsAll is the same list, so the placeholder also takes part in searches.
        if(lDateRecs.isEmpty())
            lDateRecs.add(new DateRec(getString(R.string.arq_vazio), "", ""));

        // A new adapter is built on every resume instead of notifying the old one, so records
        // changed in other screens appear.
        adapter = new DateRecAdapter(lDateRecs, this);
        rvDateRecs = findViewById(R.id.rv_dates);
        rvDateRecs.setAdapter(adapter);
        rvDateRecs.setLayoutManager(new LinearLayoutManager(this));
    }

    //Método para chamada de Actvity com reserva de Parâmetro Extra para utilização interna
    public void openActivity(Context context, String activity, String idRec){
        // Only the "xcadastro_main" key is handled, and any other name does nothing. The passed
        // context starts the activity, so this works even on an instance that never went through
        // onCreate, as in DateRecAdapter's click handler.
        if(activity.equals("xcadastro_main")) {
            Intent xCadastro = new Intent(context, XCadastro.class);
            // The record id travels to the editor screen in the "id_data_rec" extra.
            xCadastro.putExtra("id_data_rec", idRec);
            context.startActivity(xCadastro);
        }
    }

    //Método para Tratar a ordenação da lista em cada Row selecionada
    public boolean changeOrder(MenuItem item){
        int radioButtonID = item.getItemId();
        SharedPreferences.Editor editor = getPrefs.edit();

        // Sorts in place the list the current adapter holds, so after a search only the filtered
        // rows are reordered; the choice is stored for the next resume.
        switch(radioButtonID)
        {
            case R.id.mn_order_name:
                Collections.sort(lDateRecs);
                editor.putString("pref_order","NAME");
                break;

            case R.id.mn_order_age:
                Collections.sort(lDateRecs, DateRec.drAgeComparator);
                editor.putString("pref_order","AGE");
                break;

            case R.id.mn_order_niver:
                Collections.sort(lDateRecs, DateRec.drNiverComparator);
                editor.putString("pref_order","NIVER");
                break;
        }

        editor.apply();

        // The adapter shares this list, so after the in-place sort every bound row is redrawn; an
        // empty list skips the call.
        if(!lDateRecs.isEmpty())
            adapter.notifyItemRangeChanged(0, lDateRecs.size());

        return false;
    }

    //Configurar ADs
    public void setAds() {
        AdOperation.initializeMobileAds(this);

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_id_banner));
        adView.setAdSize(AdSize.BANNER);

        RelativeLayout rlAdView = findViewById(R.id.rl_footer);
        rlAdView.addView(adView);

        Bundle b = new Bundle();
        // Asks for the collapsible banner format, anchored to the bottom edge, through the AdMob
        // network extras.
        b.putString("collapsible", "bottom");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, b)
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing to the filtering already done while typing; returning true marks
        // the query as handled, so the search view takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        List<DateRec> lSearchRes = new ArrayList<>();

        hideKeyboard = true;

        String sTitle = "";

        // Case-insensitive substring match on the title over the full list, keeping its order;
        // e.g. "ana" matches "Mariana", and empty text matches every record.
        for(DateRec dr : lDateRecsAll){
            sTitle = dr.getsTitle();
            if(sTitle.toUpperCase().contains(newText.toUpperCase())){
                lSearchRes.add(dr);
            }

        }

        // lDateRecs now refers to the filtered list, so later sort changes act on these rows only,
        // until the next resume reloads everything.
        lDateRecs = lSearchRes;

        //Instanciar o adapter do RecyclerView e adicionar cada um dos
        //itens do ArrayList e chamar o construtor do Adapter
        adapter = new DateRecAdapter(lDateRecs, this);
        // setar o adpater no recyclerview
        rvDateRecs.setAdapter(adapter);
        //criar o layout manager
        rvDateRecs.setLayoutManager(new LinearLayoutManager(this));

        return true;
    }

    public static void checkNotificationPermission(final Activity activity, final Context context) {
        // Notification permission is a runtime permission only from Android 13 (TIRAMISU) on, so
        // older versions return without prompting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Utilidades.showAlert(activity,
                    context.getString(R.string.permission_request),
                    context.getString(R.string.permission_request_msg_notification),
                    context.getString(R.string.ok),
                    context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the dialog starts the system permission request with
                            // request code 1.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                    1);
                        }
                    },
                    null, null, null);
        }
    }
}
