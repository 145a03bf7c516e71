/*
 * Feeds a two-level ExpandableListView menu from group titles, per-group child titles and parallel
 * per-group category IDs. A group row shows its HTML-decoded title, a colored badge holding the
 * title's first character, and an expand or collapse arrow when the group has children; a child
 * row shows only its decoded title, in an asset font. Every lookup goes through groupNames first:
 * a group's position selects its name, the name selects its children, and the same position
 * selects its IDs in categoryIdList.
 */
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
 * Two-level menu. Groups are the strings in groupNames, and children are the strings that
 * childNames maps to a group's name.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Badge circles chosen at random for each group row; purple is listed twice, so it comes up
     * twice as often as each other color.
     */
    private int[] badgeBackgrounds = {
            R.drawable.circle_red,
            R.drawable.circle_blue,
            R.drawable.circle_green,
            R.drawable.circle_purple,
            R.drawable.circle_purple,
            R.drawable.circle_grey
    };
    /**
     * An Activity rather than a plain Context, because child rows use its getLayoutInflater() and
     * asset manager.
     */
    private Activity context;
    private Map<String, List<String>> childNames;
    private List<String> groupNames;
    /**
     * Keyed by group position rather than name. Each list is indexed by child position, in
     * parallel with childNames.
     */
    private Map<Integer,List<Integer>> categoryIdList;

    public ExpandableListAdapter(Activity context, List<String> groupNames,
                                 Map<String, List<String>> childNames,
                                 Map<Integer,List<Integer>> categoryIdList) {
        this.context = context;
        this.childNames = childNames;
        this.groupNames = groupNames;
        this.categoryIdList=categoryIdList;
    }

    @SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "UnusedDeclaration"})
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the group's name first, then the child list stored under that name; a group
        // with no map entry makes this throw, which is why getChildView checks for the entry
        // before calling.
        return childNames.get(groupNames.get(groupPosition)).get(childPosition);
    }

    @SuppressWarnings("UnusedReturnValue")
    public int getCategoryId(int groupPosition, int childPosition){
        // Example: groupPosition 1 and childPosition 2 return the third ID in the list stored
        // under key 1, which is the category behind the third child of the second group.
        return categoryIdList.get(groupPosition).get(childPosition);
    }

    @SuppressWarnings({"UnusedDeclaration", "UnusedAssignment", "ConstantConditions"})
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // When this group has no child list, the row is returned as the convertView that was
        // passed in, unchanged.
        if (childNames.get(groupNames.get(groupPosition)) != null) {
            String childName = (String) getChild(groupPosition, childPosition);
            LayoutInflater inflater = context.getLayoutInflater();
            if (convertView == null) {
                // A recycled convertView is reused as it is; only the typeface and text are set
                // again below.
                convertView = inflater.inflate(R.layout.sub_menu_item, null);
            }
            TextView item = convertView.findViewById(R.id.laptop);
            // The font is loaded from assets on each bind of a child row.
            item.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf"));
            item.setText(Html.fromHtml(childName));
        }
        return convertView;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getChildrenCount(int groupPosition) {
        // A group missing from childNames counts as having no children, and getGroupView uses that
        // count to hide the arrow.
        if (childNames.get(groupNames.get(groupPosition)) != null) {
            return childNames.get(groupNames.get(groupPosition)).size();
        } else return 0;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getGroupCount() {
        return groupNames.size();
    }

    @SuppressWarnings({"UnusedDeclaration", "UnusedAssignment", "ConstantConditions"})
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_group_item, null);
        }

        TextView item = convertView.findViewById(R.id.laptop);
        ImageView menuIndicator = convertView.findViewById(R.id.menu_indicator);
        TextView badgeView = convertView.findViewById(R.id.menu_badge);
        Random random = new Random();
        // A new random color is drawn on every getGroupView call, so a group's badge color may
        // change whenever the list redraws, e.g. on expand or collapse.
        int badgeIndex = random.nextInt(badgeBackgrounds.length);


        badgeView.setBackgroundResource(badgeBackgrounds[badgeIndex]);

        if (getChildrenCount(groupPosition) == 0) {
            // INVISIBLE rather than GONE keeps the arrow's space, so titles stay aligned between
            // groups with and without children.
            menuIndicator.setVisibility(View.INVISIBLE);
        } else {
            menuIndicator.setVisibility(View.VISIBLE);
            int resource = isExpanded ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp;
            menuIndicator.setImageResource(resource);
        }
        item.setText(Html.fromHtml(groupName));
        // The badge is the first character of the decoded title, e.g. "<b>Sports</b>" gives 'S';
        // an empty title makes charAt(0) throw.
        char badge = Html.fromHtml(groupName).charAt(0);
        badgeView.setText(badge + "");
        return convertView;
    }

    @SuppressWarnings("UnusedDeclaration")
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are plain positions; because hasStableIds returns true, the list treats a position
        // as the identity of its row.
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
