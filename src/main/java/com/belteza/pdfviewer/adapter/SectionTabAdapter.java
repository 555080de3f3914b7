package com.belteza.pdfviewer.adapter;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belteza.pdfviewer.R;
import com.nshmura.recyclertablayout.RecyclerTabLayout;

public class SectionTabAdapter extends RecyclerTabLayout.a_2<SectionTabAdapter.SectionTabViewHolder>
{
    public SectionTabAdapter(ViewPager viewPager) {
        super(viewPager);
    }

    /**
     * The count and titles both come through b().getAdapter(), so tabs stay in step with that
     * adapter's entries.
     */
    @Override
    public int a() {
        return b().getAdapter().b();
    }

    @Override
    public SectionTabViewHolder b(ViewGroup parent, int viewType) {
        return new SectionTabViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.pdf_contents_section_tab_text_view, parent, false));
    }

    @Override
    public void a(SectionTabViewHolder sectionViewHolder, int position) {
        sectionViewHolder.titleView.setText(b().getAdapter().c(position));
        // Only the row whose position equals c() is marked selected; every other row is cleared on
        // rebind.
        sectionViewHolder.titleView.setSelected(c() == position);
    }

    public class SectionTabViewHolder extends RecyclerView.x
    {
        public TextView titleView;
        public SectionTabViewHolder(View itemView)
        {
            super(itemView);
            titleView=(TextView)itemView.findViewById(R.id.text);
            // The position comes from f() at click time, not at bind time, so it follows the
            // holder if rows shift.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SectionTabAdapter.this.b().setCurrentItem(SectionTabViewHolder.this.f());
                }
            });
        }
    }
}
