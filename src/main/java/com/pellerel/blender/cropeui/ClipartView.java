package com.pellerel.blender.cropeui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellerel.blender.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shape list of the crop screen: shows each asset image of the list it is given, and a tap on item
 * N reports N as the new portrait mode. The list is the caller's own and is read at each bind.
 */
public class ClipartView extends RecyclerView.Adapter<ClipartView.ShapeViewHolder> {

    private final Context context;
    private final ArrayList<String> shapeFiles;
    private OnPortraitModeListener listener;

    public ClipartView(Context context, ArrayList<String> shapeFiles) {
        this.context = context;
        this.shapeFiles = shapeFiles;
    }

    public void setOnPortraitModeListener(OnPortraitModeListener listener) {
        this.listener = listener;
    }

    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShapeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shape, parent, false));
    }

    @Override
    public void onBindViewHolder(ShapeViewHolder holder, final int position) {
        try (InputStream stream = context.getAssets().open(shapeFiles.get(position))) {
            holder.shapeImage.setImageBitmap(BitmapFactory.decodeStream(stream));
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.shapeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPortraitModeChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shapeFiles.size();
    }

    static class ShapeViewHolder extends RecyclerView.ViewHolder {

        final ImageView shapeImage;

        ShapeViewHolder(View itemView) {
            super(itemView);
            shapeImage = itemView.findViewById(R.id.shape_image);
        }
    }
}
