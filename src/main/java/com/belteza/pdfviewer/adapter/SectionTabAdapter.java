package com.belteza.pdfviewer.adapter;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belteza.pdfviewer.R;
import com.nshmura.recyclertablayout.RecyclerTabLayout;

public class SectionTabAdapter extends RecyclerTabLayout.Adapter<SectionTabAdapter.SectionTabViewHolder>
{
    public SectionTabAdapter(ViewPager viewPager) {
        super(viewPager);
    }

    /**
     * The count and titles both come through getViewPager().getAdapter(), so tabs stay in step with that
     * adapter's entries.
     */
    @Override
    public int getItemCount() {
        return getViewPager().getAdapter().getCount();
    }

    @Override
    public SectionTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SectionTabViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.pdf_contents_section_tab_text_view, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionTabViewHolder sectionViewHolder, int position) {
        sectionViewHolder.titleView.setText(getViewPager().getAdapter().getPageTitle(position));
        // Only the row whose position equals getCurrentIndicatorPosition() is marked selected; every other row is cleared on
        // rebind.
        sectionViewHolder.titleView.setSelected(getCurrentIndicatorPosition() == position);
    }

    public class SectionTabViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public SectionTabViewHolder(View itemView)
        {
            super(itemView);
            titleView=(TextView)itemView.findViewById(R.id.text);
            // The position comes from getAdapterPosition() at click time, not at bind time, so it follows the
            // holder if rows shift.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SectionTabAdapter.this.getViewPager().setCurrentItem(SectionTabViewHolder.this.getAdapterPosition());
                }
            });
        }
    }
}
