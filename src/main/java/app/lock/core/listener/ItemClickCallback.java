package app.lock.core.listener;

import android.view.View;

import com.zenranor.lockapps.activity.ItemActivity;

public class ItemClickCallback implements ItemActivity.ItemClickListener {
    public ItemClickCallback(ItemActivity activity) {
    }

    public void onItemClick(View view, int position) {
    }

    public void onItemLongClick(View view, int position) {
    }
}
