/*
 * Toggles an image's selection for an ItemActivity on tap or long press. It keeps the shared
 * selection set, the per-position check flags and the on-screen count in step, then redraws only
 * the changed row.
 */
package app.lock.core.listener;

import android.view.View;

import com.zenranor.lockapps.activity.ItemActivity;

public class ItemClickCallback implements ItemActivity.ItemClickListener {
    public ItemActivity activity;

    public ItemClickCallback(ItemActivity activity) {
        this.activity = activity;
    }

    // Selects the image at that position, or unselects it when it was selected
    @Override
    public void onItemClick(View view, int position) {
        String path = activity.imageNames.get(position);
        // The selection is keyed by path and the check flags by position, so both must change
        // together or the check mark and the count disagree.
        if (ItemActivity.selectedPaths.contains(path)) {
            ItemActivity.selectedPaths.remove(path);
            ItemActivity.checkedStates.set(position, false);
        } else {
            ItemActivity.selectedPaths.add(path);
            ItemActivity.checkedStates.set(position, true);
        }
        activity.imageAdapter.notifyItemChanged(position);
        activity.countText.setText(String.valueOf(ItemActivity.selectedPaths.size()));
    }

    @Override
    public void onItemLongClick(View view, int position) {
        onItemClick(view, position);
    }
}
