package com.br.fentenix;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

// Adapter do Recycler View da Tela Inicial
public class DateRecAdapter extends RecyclerView.Adapter<DateRecAdapter.ViewHolder> {

    public List<DateRec> ldateRecs;
    private Context context;

    private SimpleDateFormat dateFormShow = new SimpleDateFormat("dd/MM/yyyy");
    private SimpleDateFormat dateFormDB = new SimpleDateFormat("yyyyMMdd");
    /**
     * These fields are scratch state shared by all rows and overwritten on every bind; they carry
     * nothing from one item to the next.
     */
    Period period;
    int anos = 0, meses = 0, dias = 0;
    /**
     * dtAte is set once, when the adapter is built, so every age and countdown is measured from
     * that moment and not from bind time.
     */
    Date dtDe = new Date(), dtAte = new Date();
    LocalDate dt1 = null, dt2 = null;

    public DateRecAdapter(List<DateRec> dateRecList, Context context) {
        this.ldateRecs = dateRecList;
        this.context = context;
        res = context.getResources();
    }

    Resources res;

    // O ViewHolder responsável por reter as views
    // Aqui se faz o mapeamento com os IDs das Views
    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        public TextView tvTitleRec, tvDateRec, tvTempo, tvDiasFal;

        public ViewHolder(View view) {
            super(view);
            tvTitleRec = view.findViewById(R.id.tv_title_rec);
            tvDateRec = view.findViewById(R.id.tv_date_rec);
            tvTempo = view.findViewById(R.id.tv_tempo);
            tvDiasFal = view.findViewById(R.id.tv_dias_fal);

            view.setOnClickListener(this);

        }

        // Abre a tela de cadastro do item clicado
        @Override
        public void onClick(View v) {
            int pos = getLayoutPosition();

            DateRec dateRec = ldateRecs.get(pos);
            String id = dateRec.getsId();
            // Rows with an empty id open nothing.
            if (!id.isEmpty()) {
                Utilidades.position = pos;

                MainActivity m = new MainActivity();
                m.openActivity(context, "xcadastro_main", id);
            }
        }

    }

    @Override
    // Este método cria a View
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // conectar o inflater com o layout do item
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // criacao da View a partir do layout row_item.xml
        View rowView = inflater.inflate(R.layout.row_item, parent, false);

        // Retorna uma nova instância de ViewHolder
        ViewHolder viewHolder = new ViewHolder(rowView);
        return viewHolder;

    }

    @Override
    // Este método é chamado para cada item da lista ldateRecs
    public void onBindViewHolder(ViewHolder holder, int position) {
        // cria a variável dateRec que representa o item que será mostrado na
        // na RecyclerView
        DateRec dateRec = ldateRecs.get(position);

        String title = dateRec.getsTitle();

        TextView tvTitleRec = holder.tvTitleRec;

        TextView tvDateRec = holder.tvDateRec;
        dtDe = dateRec.getdDate();
        // Without a date the other texts are cleared and only the title is set below.
        if (dtDe != null) {
            tvDateRec.setText(dateFormShow.format(dateRec.getdDate()));

            TextView tvTempo = holder.tvTempo;
            TextView tvDiasFal = holder.tvDiasFal;

            dt1 = new LocalDate(dtDe) ;
            dt2 = new LocalDate(dtAte) ;
            // Years, months and days are split so that only the largest non-zero unit is shown: an
            // age of 1 year, 2 months and 5 days shows just the year count. A future date gives
            // negative parts and leaves the text empty.
            period = new Period(dt1, dt2, PeriodType.yearMonthDay());

            anos = period.getYears();
            meses = period.getMonths();
            dias = period.getDays();

            String sRes = "";

            if(anos > 0){
                sRes = res.getQuantityString(R.plurals.resultadoIdadeAno, anos, anos);
            }
            else if(meses > 0)
                sRes = res.getQuantityString(R.plurals.resultadoIdadeMes, meses, meses);
            else if(dias > 0)
                sRes = res.getQuantityString(R.plurals.resultadoIdadeDias, dias, dias);


            tvTempo.setText(sRes);

            String sFal = "";
            // próximo aniversário: mesmo dia e mês no ano atual, ou no seguinte se já passou
            dt1 = dt1.withYear(dt2.getYear());
            // When the birthday is today the two dates are equal, not before, so the count below
            // is 0.
            if(dt1.isBefore(dt2)){
                //adiciona um ano
                dt1 = new LocalDate(dtDe).withYear(dt1.getYear() + 1);
            }

            // Whole days until the next birthday, from 0 up to the length of one year.
            period = new Period(dt2, dt1, PeriodType.days());

            dias = period.getDays();
            if(dias > 0)
                sFal = res.getQuantityString(R.plurals.falta_dias, dias, dias);

            // Zero days means the birthday is today: the title gets a party emoji and the greeting
            // is appended.
            if(dias == 0) {
                title = "\ud83e\udd73 " + title;
                if(!sFal.isEmpty()) sFal += "\n";
                sFal += res.getString(R.string.sParabensHoje) + " ";
            }

            tvDiasFal.setText(sFal);
        } else {
            tvDateRec.setText("");
            holder.tvTempo.setText("");
            holder.tvDiasFal.setText("");
        }

        tvTitleRec.setText(title);
    }

    @Override
    public int getItemCount() {
        return this.ldateRecs.size();
    }


}
