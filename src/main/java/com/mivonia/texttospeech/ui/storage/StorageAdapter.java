/*
 * Shows saved audio items in a RecyclerView list, grouped by the calendar day each was added, and
 * implements SectionIndexer over those day groups. Row clicks and long presses reach the adapter
 * through ItemViewHolder callbacks. They either start playback, open a popup menu, or switch a
 * multi-select mode whose chosen positions sit in selectedPositions. Bookmark, more-menu, play and
 * selection events go out to optional listeners, and the owner changes the data through
 * insertItem, updateItem, removeItemById and setItems. A row shows a date header only when it
 * starts a new day, so most edits also rebind the row after the one that changed.
 */
package com.mivonia.texttospeech.ui.storage;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.texttospeech.R;

import format.FileSizeFormatter;

import app.storage.DateUtils;
import app.storage.MenuUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StorageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    /**
     * Builds the size and type parts of each row's subtitle in bindSubtitle.
     */
    public final FileSizeFormatter formatter;
    public PlayListener playListener;
    public boolean selectionMode = false;
    public boolean sectionsEnabled = true;
    public BookmarkListener bookmarkListener = null;
    public MoreMenuListener moreMenuListener = null;
    public SelectionListener selectionListener = null;
    /**
     * Kept in display order. The day sections come from comparing neighbouring items, so the order
     * decides where date headers appear.
     */
    public List<ListItem> items = new ArrayList<>();
    /**
     * Adapter indexes of the rows picked in selection mode, in the order they were picked. It is
     * separate from the single highlighted row in selectedPosition.
     */
    public List<Integer> selectedPositions = new ArrayList<>();

    public StorageAdapter(@NonNull FileSizeFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * @return new ViewHolder for a list item
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item, parent, false);
        // The click lambda captures the inflated row view, so the play listener gets the row that
        // was tapped. The holder passes the position it reads at click time, not at bind time.
        return new ItemViewHolder(view, position -> onItemClick(view, position),
                this::onItemLongClick);
    }

    /**
     * Fill view with data of one list item.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        // Mapping the adapter position to its section and back gives the first index of that
        // day's run. Both calls scan the whole list, so each bind costs O(n).
        int sectionStart = getPositionForSection(getSectionForPosition(position));
        ItemViewHolder holder = (ItemViewHolder) vh;
        int adaptPos = holder.getBindingAdapterPosition();
        ListItem item = items.get(adaptPos);
        holder.nameView.setText(item.getName());
        holder.descriptionView.setText(item.getDurationStr());
        holder.dateView.setText(item.getAddedTimeStr());
        if (item.isBookmarked()) {
            holder.bookmarkButton.setImageResource(R.drawable.ic_bookmark_small);
        } else {
            holder.bookmarkButton.setImageResource(R.drawable.ic_bookmark_bordered_small);
        }
        // A row is highlighted either when it is the single selectedPosition or when it is in the
        // multi-selection. Both cases use the same colour.
        if (vh.getLayoutPosition() == selectedPosition) {
            holder.contentView.setBackgroundResource(R.color.grey_200_a70);
        } else {
            if (selectedPositions.contains(adaptPos)) {
                holder.contentView.setBackgroundResource(R.color.grey_200_a70);
            } else {
                holder.contentView.setBackgroundResource(android.R.color.transparent);
            }
        }
        // These lambdas capture adaptPos and item from this bind. The rebinds that insertItem,
        // updateItem and removeItemById trigger keep them current.
        holder.bookmarkButton.setOnClickListener(v -> onBookmarkClick(adaptPos, item, v));
        holder.moreButton.setOnClickListener(v -> onMoreClick(adaptPos, v));
        if (selectionMode) {
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
        }
        bindSubtitle(holder.infoView, item.getFormat(), item.getTtsRoleName(), item.getSize());
        // Only the first row of each run of same-day items shows the date header. For days A,A,B
        // at positions 0,1,2, the headers show at positions 0 and 2.
        if (sectionStart == position) {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.headerView.setText(DateUtils.formatDate(item.getAdded(), holder.rootView.getContext()));
        } else {
            holder.headerView.setVisibility(View.GONE);
        }
    }

    public void insertItem(ListItem item, int position) {
        // Does nothing when the list is empty or position is greater than the size. A position
        // equal to the size appends.
        if (items.size() > 0 && items.size() >= position) {
            items.add(position, item);
            notifyItemInserted(position);
            // The rows after it are rebound too: the next row's date header depends on this item's
            // date, and every moved row's buttons hold the position of its last bind.
            if (position < items.size() - 1) {
                notifyItemRangeChanged(position + 1, items.size() - position - 1);
            }
        }
    }

    /**
     * Uses a full refresh because leaving selection mode can change every row's background and the
     * visibility of its more button.
     */
    public void clearSelection() {
        selectedPositions.clear();
        selectionMode = false;
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onModeChanged(false);
        }
    }

    public void removeItemById(long audioId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == audioId) {
                items.remove(i);
                // If the list is now empty, it does a full refresh. Otherwise it also rebinds the
                // rows from index i on: the first one's date header depends on its new
                // predecessor, and every moved row's buttons hold the position of its last bind.
                // Only the first matching id is removed.
                if (getItemCount() == 0) {
                    items.clear();
                    notifyDataSetChanged();
                } else {
                    notifyItemRemoved(i);
                    notifyItemRangeChanged(i, items.size() - i);
                }
                break;
            }
        }
    }

    /**
     * Compares by reference, not equals, so an equal but different instance is not found. Returns
     * -1 for null or when the item is absent.
     */
    public int indexOfItem(ListItem item) {
        int index = -1;
        if (item != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == item) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live backing list, so changes made through it skip the notify calls.
     */
    public List<ListItem> getItems() {
        return items;
    }

    public ListItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns a copy, so callers cannot change the selection without the matching row refreshes.
     */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selectedPositions);
    }

    public final void bindSubtitle(TextView view, String format, String ttsRoleName,
                              long size) {
        // Produces "size, type, role". For example, with a formatted size of "1 MB", a type of
        // "MP3" and a role "Anna", it shows "1 MB, MP3, Anna".
        view.setText(String.format("%s%s%s%s%s", formatter.formatSize(size),
                ", ", formatter.formatType(format), ", ", ttsRoleName));
    }

    /**
     * In selection mode a tap toggles the row. Removing the last selected row ends selection mode
     * and reports false to the listener. Outside selection mode a tap plays the item if the
     * position is still inside the list.
     */
    private void onItemClick(View view, int position) {
        if (selectionMode) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position);
            } else {
                int index = selectedPositions.indexOf(position);
                if (index != -1) {
                    selectedPositions.remove(index);
                    if (selectedPositions.size() == 0) {
                        // Only reached in selection mode, so this always sets the flag to false.
                        selectionMode = !selectionMode;
                        notifyDataSetChanged();
                        if (selectionListener != null) {
                            selectionListener.onModeChanged(false);
                        }
                    }
                }
            }
            if (selectionListener != null) {
                selectionListener.onCountChanged(selectedPositions.size());
            }
            notifyItemChanged(position);
        } else {
            if (playListener != null && items.size() > position) {
                playListener.onPlay(view, items.get(position).getId(), items.get(position).getPath(), position);
            }
        }
    }

    public interface PlayListener {
        void onPlay(View view, long id, String path, int position);
    }

    public interface MoreMenuListener {
        void onMoreAction(int id, ListItem item);
    }

    public interface BookmarkListener {
        void onBookmark(long id);

        void onUnbookmark(long id);
    }

    public interface SelectionListener {
        void onModeChanged(boolean mode);

        void onCountChanged(int count);
    }

    /**
     * A long press toggles selection mode. Entering the mode selects the pressed row. Leaving it
     * clears every selection, whichever row was pressed. The new count is reported either way.
     */
    private void onItemLongClick(int position) {
        selectionMode = !selectionMode;
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onModeChanged(selectionMode);
        }

        if (selectionMode) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position);
                notifyItemChanged(position);
            }
        } else {
            selectedPositions.clear();
            if (selectionListener != null) {
                selectionListener.onModeChanged(false);
            }
            notifyDataSetChanged();
        }
        if (selectionListener != null) {
            selectionListener.onCountChanged(selectedPositions.size());
        }
    }

    public void setItems(List<ListItem> items, int order) {
        // Copies the passed list, so later changes to the caller's list do not reach the adapter
        // without another call.
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The single highlighted row, or -1 for none. It is independent of selection mode.
     */
    public int selectedPosition = -1;

    /**
     * Refreshes only the old and new rows. A negative position clears the highlight without
     * rebinding any row for it.
     */
    public void setSelectedPosition(int position) {
        if (position == selectedPosition)
            return;
        int prev = selectedPosition;
        selectedPosition = position;
        if (prev >= 0)
            notifyItemChanged(prev);
        if (position >= 0)
            notifyItemChanged(position);
    }

    private void onMoreClick(int position, View view) {
        showMoreMenu(view, position);
    }

    /**
     * Only reports the tap. The adapter does not flip the bookmark state itself, so the icon
     * changes only when the owner updates the item and rebinds it.
     */
    private void onBookmarkClick(int position, ListItem item, View view) {
        if (bookmarkListener != null && items.size() > position) {
            if (item.isBookmarked()) {
                bookmarkListener.onUnbookmark(item.getId());
            } else {
                bookmarkListener.onBookmark(item.getId());
            }
        }
    }

    public void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    public void setSelectionMode(boolean selectionMode) {
        this. selectionMode = selectionMode;
    }

    public void setBookmarkListener(BookmarkListener bookmarkListener) {
        this.bookmarkListener = bookmarkListener;
    }

    public void setMoreMenuListener(MoreMenuListener moreMenuListener) {
        this.moreMenuListener = moreMenuListener;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Treats null as an empty selection. It refreshes only the rows whose state changes. For
     * example, old [1,3] and new [3,5] give diffs [5,1], and row 3 is not rebound.
     */
    public void setSelectedPositions(List<Integer> positions) {
        ArrayList<Integer> diffs = new ArrayList<>();
        if (positions == null) {
            positions = new ArrayList<>();
        }
        for (Integer integer : positions) {
            if (!selectedPositions.contains(integer))
                diffs.add(integer);
        }
        for (Integer integer : selectedPositions) {
            if (!positions.contains(integer))
                diffs.add(integer);
        }
        selectedPositions.clear();
        selectedPositions.addAll(positions);
        for (Integer diff : diffs) {
            notifyItemChanged(diff);
        }
    }

    /**
     * The menu keeps the position from the moment it opened. The chosen action is looked up again
     * in onMoreMenuItem.
     */
    public final void showMoreMenu(View v, int position) {
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.setOnMenuItemClickListener(item -> {
            return onMoreMenuItem(position, item);
        });
        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());
        MenuUtils.addIconSpaces(v.getContext(), popupMenu);
        popupMenu.show();
    }

    private boolean onMoreMenuItem(int position, MenuItem item) {
        // The range check skips the action if the list has shrunk below the position since the
        // menu opened. Returning false leaves the menu event unconsumed.
        if (moreMenuListener != null && items.size() > position) {
            moreMenuListener.onMoreAction(item.getItemId(), items.get(position));
        }
        return false;
    }

    public void updateItem(ListItem item, int position) {
        if (items.size() > 0 && items.size() > position) {
            items.set(position, item);
            // The next row is rebound too, because its date header depends on this item's date.
            // For the last item there is no next row. With 5 items and position 4, count becomes
            // 1.
            int count = 2;
            if (position == items.size() - 1) {
                count = 1;
            }
            notifyItemRangeChanged(position, count);
        }
    }

    @Override
    public Object[] getSections() {
        // Each section is the Calendar of the first item in a run of same-day neighbours. A day
        // that comes back later in the list starts another section, so days A,A,B,A give three
        // sections.
        if (items == null || items.size() == 0) {
            return new Calendar[0];
        }
        List<Calendar> sections = new ArrayList<>();
        Calendar dCal = Calendar.getInstance();
        dCal.setTimeInMillis(items.get(0).getAdded());
        Calendar tmpCal = Calendar.getInstance();
        sections.add((Calendar) dCal.clone());
        for (int i = 1; i < items.size(); i++) {
            dCal.setTimeInMillis(items.get(i - 1).getAdded());
            tmpCal.setTimeInMillis(items.get(i).getAdded());
            if (!DateUtils.isSameDay(dCal, tmpCal)) {
                sections.add((Calendar) tmpCal.clone());
            }
        }
        return sections.toArray(new Calendar[sections.size()]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Counts day changes from the start and returns the index where the count first reaches
        // sectionIndex. For days A,A,B,B,C, section 2 is reached at i=4. A section index past the
        // last one falls through and returns 0.
        if (items == null || items.size() <= 1 || sectionIndex == 0) {
            return 0;
        }
        int lastSection = 0;
        Calendar dCal = Calendar.getInstance();
        Calendar tmpCal = Calendar.getInstance();
        for (int i = 1; i < items.size(); i++) {
            dCal.setTimeInMillis(items.get(i - 1).getAdded());
            tmpCal.setTimeInMillis(items.get(i).getAdded());
            if (!DateUtils.isSameDay(dCal, tmpCal)) {
                lastSection++;
            }
            if (sectionIndex == lastSection) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Counts the day changes up to and including position. For days A,A,B,B,C, position 3
        // gives 1 and position 4 gives 2. A position past the end returns the total count of
        // changes.
        if (items == null || items.size() <= 1 || position == 0) {
            return 0;
        }
        int lastSection = 0;
        Calendar dCal = Calendar.getInstance();
        Calendar tmpCal = Calendar.getInstance();
        for (int i = 1; i < items.size(); i++) {
            dCal.setTimeInMillis(items.get(i - 1).getAdded());
            tmpCal.setTimeInMillis(items.get(i).getAdded());
            if (!DateUtils.isSameDay(dCal, tmpCal)) {
                lastSection++;
            }
            if (position == i) {
                return lastSection;
            }
        }
        return lastSection;
    }

    /**
     * Looks up every child view once, when the holder is created. Its click handlers forward the
     * holder's current adapter position to the adapter.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public View contentView;
        public TextView nameView;
        public TextView descriptionView;
        public TextView dateView;
        public TextView infoView;
        public ImageButton bookmarkButton;
        public ImageButton moreButton;
        public TextView headerView;

        public ItemViewHolder(View v, final ItemClickListener clickListener,
                   final ItemLongClickListener longClickListener
        ) {
            super(v);
            rootView = v;
            contentView = v.findViewById(R.id.list_item_content);
            nameView = v.findViewById(R.id.list_item_name);
            descriptionView = v.findViewById(R.id.list_item_description);
            dateView = v.findViewById(R.id.list_item_date);
            infoView = v.findViewById(R.id.list_item_info);
            bookmarkButton = v.findViewById(R.id.list_item_bookmark);
            moreButton = v.findViewById(R.id.list_item_more);
            headerView = v.findViewById(R.id.tv_head);

            contentView.setOnClickListener(view -> onContentClick(clickListener, view));
            contentView.setOnLongClickListener(view -> onContentLongClick(longClickListener, view));
        }

        private void onContentClick(final ItemClickListener clickListener, View view) {
            // Reading the position at click time skips clicks on rows that have NO_POSITION, such
            // as a row being removed. It also reports the row's current index after inserts or
            // removals.
            int currentPosition = getBindingAdapterPosition();
            if (currentPosition != RecyclerView.NO_POSITION && clickListener != null) {
                clickListener.onItemClick(currentPosition);
            }
        }

        private boolean onContentLongClick(final ItemLongClickListener longClickListener, View view) {
            int currentPosition = getBindingAdapterPosition();
            if (currentPosition != RecyclerView.NO_POSITION && longClickListener != null) {
                longClickListener.onItemLongClick(currentPosition);
            }
            // Returns true, so the long press is consumed and no click follows on release.
            return true;
        }

    }

    public interface ItemClickListener {
        void onItemClick(int position);

    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position);
    }
}
