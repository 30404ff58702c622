/*
 * Plain mutable holder for one category's display data (name, song count, performer, cover photo
 * reference and year), with a getter and setter per field and no validation or derived values.
 */
package com.example.skabomusicapp.model;

public class CategoryModel {

    private String categoryName;
    /**
     * Both int fields start at 0 until their setters run, so an unset song count or year reads as
     * 0, while the String fields read as null.
     */
    private int categorySongsNumber;
    private String categoryPerformer;
    private String categoryCoverPhotoUrl;
    private int year;



    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategorySongsNumber() {
        return categorySongsNumber;
    }

    public void setCategorySongsNumber(int categorySongsNumber) {
        this.categorySongsNumber = categorySongsNumber;
    }

    public String getCategoryPerformer() {
        return categoryPerformer;
    }

    public void setCategoryPerformer(String categoryPerformer) {
        this.categoryPerformer = categoryPerformer;
    }

    public String getCategoryCoverPhotoUrl() {
        return categoryCoverPhotoUrl;
    }

    public void setCategoryCoverPhotoUrl(String categoryCoverPhotoUrl) {
        this.categoryCoverPhotoUrl = categoryCoverPhotoUrl;
    }


    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
