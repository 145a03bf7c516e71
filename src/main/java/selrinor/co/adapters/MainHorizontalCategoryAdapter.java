/*
 * Renders a horizontal strip of category chips in which one category is highlighted as selected.
 * Selection is held in each WpCategory's flag plus two static fields, so every instance of this
 * adapter shares the same current index and first-creation state. A tap moves the selected flag
 * from the stored index to the tapped row and reports the category and position to
 * OnCategorySelectedListener.
 */
package selrinor.co.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import selrinor.co.R;
import selrinor.co.wpmodels.WpCategory;

public class MainHorizontalCategoryAdapter extends RecyclerView.Adapter<MainHorizontalCategoryAdapter.HorizontalHolder> {

    private List<WpCategory> categories;
    private OnCategorySelectedListener onCategorySelectedListener;
    /**
     * Static, so it outlives any one adapter and indexes whichever category list is current; it
     * starts at 0 to match the default highlight on row 0.
     */
    public static int currentSelectedHorizontalCategory = 0;
    private Context context;
    /**
     * True until the first tap; while it is set, row 0 is drawn highlighted whatever its flag
     * says.
     */
    public static boolean adapterFirstCreated = true;

    public MainHorizontalCategoryAdapter(List<WpCategory> categories, OnCategorySelectedListener onCategorySelectedListener) {
        this.categories = categories;
        this.onCategorySelectedListener = onCategorySelectedListener;
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener onCategorySelectedListener) {
        this.onCategorySelectedListener = onCategorySelectedListener;
    }

    @Override
    public HorizontalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homehorizontalitem, parent, false);
        return new HorizontalHolder(view);
    }

    @Override
    public void onBindViewHolder(final HorizontalHolder holder, final int position) {

        holder.nameTxt.setText(Html.fromHtml(String.valueOf(categories.get(position).getName())));
        // The background follows the category's flag on each bind; the first-creation override
        // further down may then repaint row 0.
        if (categories.get(position).isCategorySelected()) {
            holder.nameTxt.setBackgroundResource(R.drawable.clickbutton);
        } else {
            holder.nameTxt.setBackgroundResource(R.drawable.disablebutton);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous category and marks the tapped one.
                // currentSelectedHorizontalCategory must be a valid index in this list. Nothing
                // here notifies the adapter, so backgrounds change only when rows are bound again.
                if (!categories.get(position).isCategorySelected()) {
                    // Example: with row 2 selected, tapping row 5 clears row 2's flag, sets row
                    // 5's flag and stores 5.
                    categories.get(currentSelectedHorizontalCategory).setCategorySelected(false);
                    categories.get(position).setCategorySelected(true);
                    currentSelectedHorizontalCategory = position;
                    adapterFirstCreated = false;
                    onCategorySelectedListener.onCategorySelected(categories.get(position), position);
                } else {
                    // Tapping the row that is already selected changes no flags but still reports
                    // it to the listener.
                    currentSelectedHorizontalCategory = position;
                    adapterFirstCreated = false;
                    onCategorySelectedListener.onCategorySelected(categories.get(position), position);
                }
            }
        });
        // Checked after the flag-based background, so on first display row 0 ends up highlighted
        // even if its flag is false.
        if (adapterFirstCreated) {
            if (position==0) {
                // first one is always selected as default
                    holder.nameTxt.setBackgroundResource(R.drawable.clickbutton);
            }
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class HorizontalHolder extends RecyclerView.ViewHolder {
        TextView nameTxt;

        public HorizontalHolder(View itemView) {
            super(itemView);
            nameTxt = itemView.findViewById(R.id.main_category_item_name);
        }
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(WpCategory wpCategory, int position);
    }
}
