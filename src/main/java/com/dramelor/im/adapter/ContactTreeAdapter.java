package com.dramelor.im.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.protocol.GroupInfo;
import com.dramelor.im.protocol.UserInfo;

import java.util.List;

/**
 * Expandable list of contact groups; each group's children are the UserInfo entries from its
 * getMembers().
 */
public class ContactTreeAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<GroupInfo> groups;
    private ColorMatrix saturationMatrix;
    /**
     * Reassigned on every getChildView call, so it holds the holder of the row bound most
     * recently, not of any particular contact.
     */
    public ContactHolder childHolder;

    public ContactTreeAdapter(Context context, List<GroupInfo> groups) {
        super();
        this.context = context;
        this.groups = groups;
    }

    /**
     * Only swaps the reference; callers must notify the adapter for the tree to redraw.
     */
    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        // A null group list shows as an empty tree.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose member list is null counts as having no children.
        return groups.get(groupPosition).getMembers() == null ? 0 : groups.get(groupPosition).getMembers().size();
    }

    @Override
    public GroupInfo getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public UserInfo getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getMembers().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.group_tree, null);

            holder = new GroupHolder(convertView);

            convertView.setPadding(10, 5, 0, 0);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        GroupInfo group = getGroup(groupPosition);
        if (StringUtils.isNotEmpty(group.getOwner())) {
            holder.getTitle().setText(group.getOwner());
        } else {
            holder.getTitle().setText("");
        }
        if (null != group.getMembers()) {
            // Shows "(count/members)", e.g. getCount() of 3 with 10 members gives "(3/10)"; with
            // no member list it reads "(0/0)".
            holder.getOnlineCount().setText("(" + group.getCount() + "/" + group.getMembers().size() + ")");
        } else
            holder.getOnlineCount().setText("(" + 0 + "/" + 0 + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.contact_tree, null);
            childHolder = new ContactHolder(convertView);
            convertView.setPadding(10, 5, 0, 0);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ContactHolder) convertView.getTag();
        }

        UserInfo userInfo = getChild(groupPosition, childPosition);
        // An empty avatar key or the key "0" falls back to the bundled default header image.
        if (StringUtils.isNotEmpty(userInfo.getAvatarKey()) && !userInfo.getAvatarKey().equals("0")) {
            ImageLoaderUtils.displayImage(childHolder.getAvatar(), IMManager.getInstance().buildAvatarUrl(userInfo.getAvatarKey()),
                    ImageLoaderUtils.getHeadImgOptions());
        } else {
            childHolder.getAvatar().setImageResource(R.drawable.header);
        }

        // Statuses 10, 20 and 30 keep the avatar in color and show the online, busy or leave
        // badge; 40 and 50 gray the avatar and hide the badge.
        switch (userInfo.getStatus()) {
            case 10:
                setImageGrayed(childHolder.getAvatar(), false);
                childHolder.getUserStatus().setVisibility(View.VISIBLE);
                childHolder.getUserStatus().setBackgroundResource(R.drawable.status_online);
                break;
            case 20:
                setImageGrayed(childHolder.getAvatar(), false);
                childHolder.getUserStatus().setVisibility(View.VISIBLE);
                childHolder.getUserStatus().setBackgroundResource(R.drawable.status_busy);
                break;
            case 30:
                setImageGrayed(childHolder.getAvatar(), false);
                childHolder.getUserStatus().setVisibility(View.VISIBLE);
                childHolder.getUserStatus().setBackgroundResource(R.drawable.status_leave);
                break;
            case 40:
                setImageGrayed(childHolder.getAvatar(), true);
                childHolder.getUserStatus().setVisibility(View.GONE);
                break;
            case 50:
                setImageGrayed(childHolder.getAvatar(), true);
                childHolder.getUserStatus().setVisibility(View.GONE);
                break;
        }
        // A non-empty remark takes precedence as the display name; otherwise getAvatar() is shown.
        if (StringUtils.isNotEmpty(userInfo.getRemark())) {
            childHolder.getTitle().setText(userInfo.getRemark());
        } else {
            childHolder.getTitle().setText(userInfo.getAvatar());
        }

        childHolder.getInfo().setText(userInfo.getQq());
        return convertView;
    }


    /**
     * One ColorMatrix is reused for every row: saturation 0 renders the avatar in grayscale, 1
     * restores full color.
     */
    private void setImageGrayed(ImageView img, boolean grayed) {
        if (saturationMatrix == null) {
            saturationMatrix = new ColorMatrix();
        }
        if (grayed) {
            saturationMatrix.setSaturation(0);
        } else {
            saturationMatrix.setSaturation(1);
        }
        img.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Looks up the title and online-count views on first use and caches them for the recycled row.
     */
    class GroupHolder {
        private View rootView;
        private TextView titleView;
        private TextView onlineCountView;

        public GroupHolder(View rootView) {
            this.rootView = rootView;
        }

        public TextView getTitle() {
            if (titleView == null) {
                titleView = (TextView) rootView.findViewById(R.id.title);
            }
            return titleView;
        }

        public TextView getOnlineCount() {
            if (onlineCountView == null) {
                onlineCountView = (TextView) rootView.findViewById(R.id.title_online_count);
            }
            return onlineCountView;
        }
    }
}
