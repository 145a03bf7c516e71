package selrinor.co.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.Random;

import selrinor.co.R;

/**
 * Two-level menu. Groups are the strings in laptops, and children are the strings that
 * laptopCollections maps to a group's name.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private int[] badgeBackgrounds = {
            R.drawable.circle_red,
            R.drawable.circle_blue,
            R.drawable.circle_green,
            R.drawable.circle_purple,
            R.drawable.circle_purple,
            R.drawable.circle_grey
    };
    private Activity context;
    private Map<String, List<String>> laptopCollections;
    private List<String> laptops;
    /**
     * Keyed by group position rather than name. Each list is indexed by child position, in
     * parallel with laptopCollections.
     */
    private Map<Integer,List<Integer>> categoryIdList;

    public ExpandableListAdapter(Activity context, List<String> laptops,
                                 Map<String, List<String>> laptopCollections,
                                 Map<Integer,List<Integer>> categoryIdList) {
        this.context = context;
        this.laptopCollections = laptopCollections;
        this.laptops = laptops;
        this.categoryIdList=categoryIdList;
    }

    @SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "UnusedDeclaration"})
    public Object getChild(int groupPosition, int childPosition) {
        return laptopCollections.get(laptops.get(groupPosition)).get(childPosition);
    }

    @SuppressWarnings("UnusedReturnValue")
    public int getCategoryId(int groupPosition, int childPosition){
        // categoryIdList must hold a list for groupPosition, and its order must match that group's
        // children.
        return categoryIdList.get(groupPosition).get(childPosition);
    }

    @SuppressWarnings({"UnusedDeclaration", "UnusedAssignment", "ConstantConditions"})
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // When the group has no child list, convertView is handed back unchanged.
        if (laptopCollections.get(laptops.get(groupPosition)) != null) {
            String laptop = (String) getChild(groupPosition, childPosition);
            LayoutInflater inflater = context.getLayoutInflater();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sub_menu_item, null);
            }
            TextView item = convertView.findViewById(R.id.laptop);
            // fonts/OpenSans-Light.ttf must exist in assets, since createFromAsset throws when the
            // font is not found.
            item.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf"));
            item.setText(Html.fromHtml(laptop));
        }
        return convertView;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getChildrenCount(int groupPosition) {
        if (laptopCollections.get(laptops.get(groupPosition)) != null) {
            return laptopCollections.get(laptops.get(groupPosition)).size();
        } else return 0;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Object getGroup(int groupPosition) {
        return laptops.get(groupPosition);
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getGroupCount() {
        return laptops.size();
    }

    @SuppressWarnings({"UnusedDeclaration", "UnusedAssignment", "ConstantConditions"})
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String laptopName = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.menu_group_item, null);
        }

        TextView item = convertView.findViewById(R.id.laptop);
        ImageView menuIndicator = convertView.findViewById(R.id.menu_indicator);
        TextView item2 = convertView.findViewById(R.id.menu_badge);
        // A new colour is picked on each call, so a group's badge can change colour whenever the
        // list redraws it, for example on expand or collapse.
        Random ran = new Random();
        int cel = ran.nextInt(badgeBackgrounds.length);


        item2.setBackgroundResource(badgeBackgrounds[cel]);

        if (getChildrenCount(groupPosition) == 0) {
            // INVISIBLE rather than GONE keeps the indicator's space, so groups without children
            // keep the same layout.
            menuIndicator.setVisibility(View.INVISIBLE);
        } else {
            menuIndicator.setVisibility(View.VISIBLE);
            int resource = isExpanded ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp;
            menuIndicator.setImageResource(resource);
        }
        item.setText(Html.fromHtml(laptopName));
        // The badge shows the first character of the rendered name. The name must render to at
        // least one character, or charAt(0) throws.
        char badge = Html.fromHtml(laptopName).charAt(0);
        item2.setText(badge + "");
        return convertView;
    }

    /**
     * IDs equal positions. With hasStableIds true, they stay valid only while groups and children
     * keep their order.
     */
    @SuppressWarnings("UnusedDeclaration")
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressWarnings("UnusedDeclaration")
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean hasStableIds() {
        return true;
    }

    @SuppressWarnings("UnusedDeclaration")
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
