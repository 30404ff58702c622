/*
 * Shows categories as RecyclerView rows, each with the category name, performer text and a rounded
 * cover loaded through Picasso. Tapping a row passes that CategoryModel to the listener set with
 * setCategoryAdapterInterface. The list given to the constructor is read directly for every count
 * and bind. The caller must set the listener before rows can be tapped, and must notify the
 * adapter after changing the list.
 */
package com.example.skabomusicapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.skabomusicapp.MainActivity;
import com.example.skabomusicapp.R;
import com.example.skabomusicapp.helper.PicassoRoundCorner;
import com.example.skabomusicapp.model.CategoryModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    /**
     * Replaced by the constructor argument, so this empty list is only a default. The adapter then
     * holds the caller's list by reference.
     */
    List<CategoryModel> categoryList = new ArrayList<>();
    Context context;
    /**
     * Each adapter keeps its own listener; clicks dispatch to it with no null check.
     */
    public CategoryAdapterInterface categoryAdapterInterface;

    public void setCategoryAdapterInterface(CategoryAdapterInterface cai)
    {
        categoryAdapterInterface = cai;
    }

    public interface  CategoryAdapterInterface
    {
        /**
         * Receives the model found at the tapped row's bound position.
         */
        void CategoryClicked(CategoryModel model);
    }

    public CategoryAdapter(List<CategoryModel> categoryModel, Context c)
    {
        categoryList = categoryModel;
        context = c;
    }

    @NonNull
    @Override
    public CategoryAdapter.CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_row, parent, false);
        return new CategoryAdapter.CategoryHolder(view);
    }

    /**
     * Binds the text and the click first. It then resolves the cover drawable by name with
     * getIdentifier, using the package name of MainActivity.activityInstance, so that static
     * instance must be set before any row binds.
     */
    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder,final int position)
    {
        holder.categoryName.setText(categoryList.get(position).getCategoryName());
        holder.categoryPerformer.setText(categoryList.get(position).getCategoryPerformer());
        // The click looks up the item at the position captured during this bind, so the list must
        // be rebound after it changes.
        holder.categoryWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                categoryAdapterInterface.CategoryClicked(categoryList.get(position));
            }
        });

        // cover photo "url" is the name of a drawable resource
        int imageInteger = context.getResources().getIdentifier(categoryList.get(position).getCategoryCoverPhotoUrl(), "drawable", MainActivity.activityInstance.getPackageName());
        // An unknown name yields 0, which Picasso refuses, so the placeholder is loaded instead.
        if (imageInteger == 0) imageInteger = R.drawable.placeholder;

        // Images are decoded at 512x512 (128 * 4) before rounding.
        Picasso.get().load(imageInteger).resize(128 * 4, 128 * 4).transform(new PicassoRoundCorner()).placeholder(R.drawable.placeholder).into(holder.categoryCoverImage);
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    /**
     * Caches the row's child views, looked up once per inflated categories_row and reused on each
     * bind.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder
    {
        TextView songsNumber;
        TextView categoryName;
        TextView categoryPerformer;
        ImageView categoryCoverImage;
        RelativeLayout categoryWrapper;

        public CategoryHolder (@NonNull View itemView)
        {
            super(itemView);

            categoryName = itemView.findViewById(R.id.category_name);
            songsNumber = itemView.findViewById(R.id.songs_number);
            categoryWrapper = itemView.findViewById(R.id.categoryWrapper);
            categoryPerformer = itemView.findViewById(R.id.category_description);
            categoryCoverImage = itemView.findViewById(R.id.categories_image);
        }

    }
}
