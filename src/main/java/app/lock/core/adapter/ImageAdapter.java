/*
 * Shows images by file path, each row with a check mark when its position is selected. Both lists
 * are read by position and kept by reference, so whoever changes them must call a notify method
 * for rows to redraw; ItemClickCallback does this after toggling a selection.
 */
package app.lock.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenranor.lockapps.R;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    /**
     * Parallel to checked: entry i of both lists describes row i. The row count comes from this
     * list alone, so checked must be at least as long.
     */
    public List<String> paths;
    public List<Boolean> checked;
    public Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View checkMark;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            checkMark = view.findViewById(R.id.check_mark);
        }
    }

    public ImageAdapter(List<String> paths, List<Boolean> checked, Context context) {
        this.paths = paths;
        this.checked = checked;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(context).load(paths.get(position)).into(holder.imageView);
        holder.checkMark.setVisibility(checked.get(position) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
